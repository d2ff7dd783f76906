/*
 * Lists users with their name, handle and a verified badge, and opens OtherUserActivity for the
 * user that is tapped. It also supports filtering through a UserFilter that is created on first
 * request. The constructor stores the same list object in both userList and filterList, so the
 * filter receives the list that binding and clicks read. Binding fills the text and the badge from
 * userList at the given position. The click listener, set once per holder, looks the user up again
 * by its current adapter position and passes each field as a string extra.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoria.hogwartsbooksv2.Models.UsersModel;
import com.fennoria.hogwartsbooksv2.OtherUserActivity;
import com.fennoria.hogwartsbooksv2.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter  extends RecyclerView.Adapter<UserListAdapter.MyHolder> implements Filterable {

    private Context context;
    /**
     * Public, so code outside the adapter can replace or edit the rows; getItemCount, binding and
     * clicks all read this field.
     */
    public List<UsersModel> userList;

    private UserFilter filter;
    public ArrayList<UsersModel> filterList;

    //constructor
    public UserListAdapter(Context context, List<UsersModel> userList) {
        this.context = context;
        this.userList = userList;
        // The cast needs userList to be an ArrayList at runtime, else it throws
        // ClassCastException; a cast makes no copy, so filterList and userList are the same list
        // object.
        this.filterList = (ArrayList<UsersModel>) userList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout row_user_list.xml
        View view = LayoutInflater.from(context).inflate(R.layout.row_user_list,parent,false);

        return new MyHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        //get data
        final String uid = userList.get(position).getUid();
        String nameandlastname = userList.get(position).getNameandlastname();
        String username = userList.get(position).getUsername();
        String verificado = userList.get(position).getVerificado();

        //set
        holder.mNameTvList.setText(nameandlastname);
        // A null username shows as @null because of the string concatenation.
        holder.mUsernameList.setText("@"+username);


        // Only the exact lowercase text "true" shows the badge; any other value, or none, hides it,
        // which also resets recycled rows.
        if ("true".equals(verificado)){
            holder.verificadoList.setVisibility(View.VISIBLE);
        } else {
            holder.verificadoList.setVisibility(View.GONE);
        }


        try {
            // Every row loads the fixed drawable hb with perfil as placeholder; the user's own
            // image field is not read here, and any exception from Picasso is caught and ignored.
            Picasso.get().load(R.drawable.hb).placeholder(R.drawable.perfil).into(holder.mProfileIvList);
        }catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return userList.size(); //size of list
    }

    class MyHolder extends RecyclerView.ViewHolder{

        //views from row_user_list.xml
        RoundedImageView mProfileIvList;
        TextView mNameTvList, mUsernameList, numLectoresList;
        ImageView verificadoList;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            //init views
            mProfileIvList = itemView.findViewById(R.id.profile_image_list);
            mNameTvList = itemView.findViewById(R.id.name_text_list);
            mUsernameList = itemView.findViewById(R.id.username_Text_list);
            verificadoList = itemView.findViewById(R.id.verified_list);

            //item click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //get data
                    Intent intent = new Intent(context, OtherUserActivity.class);
                    // getAdapterPosition returns NO_POSITION (-1) while the row is being removed
                    // or rebound; the tap is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // Each value is prefixed with an empty string, so a null field arrives as the
                    // text null rather than a null extra; userKey and hisUid both carry the uid.
                    intent.putExtra("nameUser",""+userList.get(position).getNameandlastname());
                    intent.putExtra("profileImage",""+userList.get(position).getImage());
                    intent.putExtra("portadaImage",""+userList.get(position).getImagePortada());
                    intent.putExtra("userKey",""+userList.get(position).getUid());
                    intent.putExtra("descriptionUser",""+userList.get(position).getTypingTo());
                    intent.putExtra("verificadoUser",""+userList.get(position).getVerificado());
                    intent.putExtra("username",""+userList.get(position).getUsername());
                    intent.putExtra("hisUid",""+userList.get(position).getUid());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        // The filter is built on the first call and reused afterwards, so it keeps the filterList
        // reference it received then, even if that field is later reassigned.
        if (filter ==null) {
            filter = new UserFilter(this, filterList);
        }

        return filter;
    }
}
