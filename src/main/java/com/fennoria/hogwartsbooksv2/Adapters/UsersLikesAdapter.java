/*
 * Lists users who liked a post, each row filled live from that user's Lectores node in Firebase.
 * Binding detaches the holder's earlier value listener and subscribes to the node for the row's
 * id. Each snapshot is read as a key-value map and copied into adapter-wide string fields. The
 * values are then used to set the handle, name, badge, photo and the button that opens
 * OtherUserActivity. The fields are shared by all rows, so they hold whichever snapshot arrived
 * last, while the holder fields tie each subscription to one row.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Models.UsersLikesMyPublicacion;
import com.fennoria.hogwartsbooksv2.OtherUserActivity;
import com.fennoria.hogwartsbooksv2.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class UsersLikesAdapter extends RecyclerView.Adapter<UsersLikesAdapter.MyViewHolder> {

    /**
     * The root reference is taken once, when the adapter is built, and shared by every bind.
     */
    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
    Context context;
    List<UsersLikesMyPublicacion> mUsersLikes;

    public UsersLikesAdapter(Context mContext, List<UsersLikesMyPublicacion> UsersLikes) {
        this.context = mContext;
        this.mUsersLikes = UsersLikes;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view =  inflater.inflate(R.layout.row_user_likes, parent,false);

        return new UsersLikesAdapter.MyViewHolder(view);
    }

    /**
     * Every snapshot writes these fields, so they hold the values of the row that updated last;
     * name and image are read back in the same callback.
     */
    String myName;
    String name;
    String descrip;
    String userName;
    String image;
    String portadaImage;
    String verificacion;
    String myUid;

    /**
     * Suppresses lint warnings about concatenated text passed to setText in this method.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull UsersLikesAdapter.MyViewHolder holder, int position) {
        // Each bind replaces the holder's persistent listener, so a recycled holder gets updates
        // only for its current row.
        if (holder.likerListener != null) holder.likerRef.removeEventListener(holder.likerListener);
        // The node key is the id of the liking user at this bind's position.
        holder.likerRef = mDatabase.child("Lectores").child(mUsersLikes.get(position).getId());
        holder.likerListener = holder.likerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    //get data
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    Object username = map.get("username");
                    Object imageProfile = map.get("image");
                    Object portadaProfile = map.get("imagePortada");
                    Object verificado = map.get("verificado");

                    // A missing child among these reads as the text "null".
                    name = String.valueOf(map.get("nameandlastname"));
                    verificacion = String.valueOf(map.get("verificado"));
                    descrip = String.valueOf(map.get("typingTo"));
                    userName = String.valueOf(map.get("username"));
                    image = String.valueOf(imageProfile);
                    portadaImage = String.valueOf(portadaProfile);
                    myUid = String.valueOf(map.get("uid"));

                    // username comes from the map raw, so the label reads "@null" if it is absent.
                    holder.txtUsernameLikes.setText("@"+username);
                    holder.txtNameLikes.setText(name);

                    // String.valueOf turns an absent flag into the text null, and trim drops
                    // surrounding spaces, so only true with optional padding shows the badge; a
                    // recycled row is reset either way.
                    if (String.valueOf(verificado).trim().equals("true")) {
                        holder.verificadoLikes.setVisibility(View.VISIBLE);
                    } else {
                        holder.verificadoLikes.setVisibility(View.GONE);
                    }

                    try {
                        // If loading the stored URL text throws, the perfil drawable is loaded
                        // instead.
                        Picasso.get().load(image).into(holder.imgUserLikes);
                    } catch (Exception e) {
                        Picasso.get().load(R.drawable.perfil).into(holder.imgUserLikes);
                    }

                    // This handler is rebuilt on each snapshot with the bind-time position; both
                    // extras carry the liking user's id.
                    holder.showMessageLikes.setOnClickListener(view -> {
                        Intent intent = new Intent(context, OtherUserActivity.class);
                        intent.putExtra("hisUid",mUsersLikes.get(position).getId());
                        intent.putExtra("userKey",mUsersLikes.get(position).getId());

                        context.startActivity(intent);
                    });

                }

            }

            // Cancelled reads are ignored, and the row keeps its current content.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsersLikes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtNameLikes, txtUsernameLikes;
        RoundedImageView imgUserLikes;
        FloatingActionButton showMessageLikes;
        ImageView verificadoLikes;
        /**
         * These are kept on the holder so the next bind removes exactly the listener this holder
         * added; both are null before the first bind.
         */
        Query likerRef;
        ValueEventListener likerListener;

        public MyViewHolder(@NonNull View THATVIEW) {
            super(THATVIEW);

            imgUserLikes = THATVIEW.findViewById(R.id.profile_image_likes);
            verificadoLikes = THATVIEW.findViewById(R.id.verified_likes);
            txtNameLikes = THATVIEW.findViewById(R.id.name_text_likes);
            txtUsernameLikes = THATVIEW.findViewById(R.id.username_Text_likes);
            showMessageLikes = THATVIEW.findViewById(R.id.showMessage_likes);


        }
    }

}
