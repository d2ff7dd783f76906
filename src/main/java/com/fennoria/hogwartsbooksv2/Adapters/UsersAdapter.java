/*
 * Shows a list of users by display name and opens OtherUserActivity for the user that is tapped.
 * Binding sets only the name text; the profile image, handle and badge views are looked up in the
 * holder but not filled here. The click listener is attached once per holder and finds the user in
 * userList at the holder's current adapter position.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoria.hogwartsbooksv2.Models.UsersModel;
import com.fennoria.hogwartsbooksv2.OtherUserActivity;
import com.fennoria.hogwartsbooksv2.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.MyHolder> {

    Context context;
    /**
     * Read at bind, count and click time and not copied, so changes to the caller's list appear
     * only after the adapter is notified.
     */
    List<UsersModel> userList;

    //constructor
    public UsersAdapter(Context context, List<UsersModel> userList) {
        this.context = context;
        this.userList = userList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout row_user.xml
        View view = LayoutInflater.from(context).inflate(R.layout.row_user,parent,false);

        return new MyHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        //get data
        final String name = userList.get(position).getName();

        //set
        holder.mNameTv.setText(name);

    }

    @Override
    public int getItemCount() {
        return userList.size(); //size of list
    }

    class MyHolder extends RecyclerView.ViewHolder{

        //views from row_user.xml
        RoundedImageView mProfileIv;
        TextView mNameTv, mUsername, numLectores;
        ImageView verificado;

        /**
         * Click handling is set up in the constructor, so each holder gets exactly one listener,
         * which reads the position at tap time instead of a bind-time index.
         */
        public MyHolder(@NonNull View itemView) {
            super(itemView);

            //init views
            mProfileIv = itemView.findViewById(R.id.profile_image);
            mNameTv = itemView.findViewById(R.id.name_text);
            mUsername = itemView.findViewById(R.id.username_Text);
            verificado = itemView.findViewById(R.id.verified);

            //item click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OtherUserActivity.class);
                    // NO_POSITION (-1) during removal or rebinding ignores the tap.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // Values are passed as returned, so a null field becomes a null extra; userKey
                    // and hisUid both carry the uid.
                    intent.putExtra("nameUser",userList.get(position).getNameandlastname());
                    intent.putExtra("profileImage",userList.get(position).getImage());
                    intent.putExtra("portadaImage",userList.get(position).getImagePortada());
                    intent.putExtra("userKey",userList.get(position).getUid());
                    intent.putExtra("descriptionUser",userList.get(position).getTypingTo());
                    intent.putExtra("verificadoUser",userList.get(position).getVerificado());
                    intent.putExtra("username",userList.get(position).getUsername());
                    intent.putExtra("hisUid",userList.get(position).getUid());
                    context.startActivity(intent);
                }
            });
        }
    }
}
