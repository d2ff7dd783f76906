/*
 * Shows the users in mFollowing, each row filled live from that user's Lectores node in Firebase.
 * Each bind removes the holder's previous value listener and attaches a new one for the row's id.
 * Every snapshot then writes the adapter-wide string fields and sets the handle, name, badge and
 * photo on that holder. It also sets the button's click handler to open OtherUserActivity. A row
 * shows nothing new until its first snapshot arrives, and a node that does not exist leaves the
 * row as it was.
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
import com.fennoria.hogwartsbooksv2.Models.UsersFollowing;
import com.fennoria.hogwartsbooksv2.OtherUserActivity;
import com.fennoria.hogwartsbooksv2.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UsersFollowingAdapter extends RecyclerView.Adapter<UsersFollowingAdapter.MyViewHolder> {
    /**
     * The root reference is taken once, when the adapter is built, and shared by every bind.
     */
    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
    Context context;
    List<UsersFollowing> mFollowing;

    public UsersFollowingAdapter(Context mContext, List<UsersFollowing> mFollowing) {
        this.context = mContext;
        this.mFollowing = mFollowing;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view =  inflater.inflate(R.layout.row_user, parent,false);

        return new UsersFollowingAdapter.MyViewHolder(view);
    }

    /**
     * These fields are shared by every row and overwritten by whichever snapshot arrived last;
     * name and image are read back inside the same callback that writes them.
     */
    String myName;
    String name;
    String descrip;
    String userName;
    String image;
    String portadaImage;
    String verificacion;
    String myUid;

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull UsersFollowingAdapter.MyViewHolder holder, int position) {
        // Each bind replaces the holder's persistent listener, so a recycled holder is updated only
        // for its current position.
        if (holder.userListener != null) holder.userRef.removeEventListener(holder.userListener);
        // The node key is the followed user's id from the list item at this bind's position.
        holder.userRef = mDatabase.child("Lectores").child(mFollowing.get(position).getId());
        holder.userListener = holder.userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    //get data
                    String verificado = ""+dataSnapshot.child("verificado").getValue();
                    name = ""+dataSnapshot.child("nameandlastname").getValue();
                    descrip = ""+dataSnapshot.child("typingTo").getValue();
                    image = ""+dataSnapshot.child("image").getValue();
                    portadaImage = ""+dataSnapshot.child("imagePortada").getValue();
                    myUid = ""+dataSnapshot.child("uid").getValue();
                    String username = ""+dataSnapshot.child("username").getValue();

                    holder.txtUsername.setText("@"+username);
                    holder.txtName.setText(name);

                    if(verificado.trim().equals("true")) {
                        holder.verificado.setVisibility(View.VISIBLE);
                    } else {
                        holder.verificado.setVisibility(View.GONE);
                    }

                    // If loading the URL text throws, the default perfil drawable is loaded
                    // instead.
                    try {
                        Picasso.get().load(image).into(holder.imgUser);
                    } catch (Exception e) {
                        Picasso.get().load(R.drawable.perfil).into(holder.imgUser);
                    }

                    // This handler is replaced on every snapshot and uses the position from this
                    // bind; hisUid and userKey both receive the followed user's id.
                    holder.showMessage.setOnClickListener(view -> {
                        Intent intent = new Intent(context, OtherUserActivity.class);
                        intent.putExtra("hisUid",mFollowing.get(position).getId());
                        intent.putExtra("userKey",mFollowing.get(position).getId());

                        context.startActivity(intent);
                    });

                }

            }

            // A cancelled or denied read is ignored, and the row keeps its current content.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mFollowing.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtName, txtUsername;
        RoundedImageView imgUser;
        FloatingActionButton showMessage;
        ImageView verificado;
        /**
         * The holder owns these, so the next bind can detach exactly the listener it added; both
         * are null until the first bind.
         */
        Query userRef;
        ValueEventListener userListener;

        public MyViewHolder(@NonNull View THATVIEW) {
            super(THATVIEW);

            imgUser = THATVIEW.findViewById(R.id.profile_image);
            verificado = THATVIEW.findViewById(R.id.verified);
            txtName = THATVIEW.findViewById(R.id.name_text);
            txtUsername = THATVIEW.findViewById(R.id.username_Text);
            showMessage = THATVIEW.findViewById(R.id.showMessage);


        }
    }

}
