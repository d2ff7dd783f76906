/*
 * Shows a list of Post items as rows with a cover image and a price label, and opens the detail
 * screen when a row is tapped. The image comes straight from the post, but the label depends on
 * the signed-in reader's "account" field, which is read live from that reader's "Lectores" node in
 * Firebase Realtime Database. Each holder keeps its own query and listener, and every bind swaps
 * them for new ones. The click handler is set once per holder and reads the adapter position at
 * tap time. It copies the tapped post's fields into Intent extras for PostDetailActivity.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Models.Post;
import com.fennoria.hogwartsbooksv2.PostDetailActivity;
import com.fennoria.hogwartsbooksv2.R;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {

    /**
     * mData is the list the rows index into; getItemCount and every click or bind read it by
     * adapter position.
     */
    Context mContext;
    List<Post> mData;
    /**
     * Holds the database root; it is fetched again on every bind and is used only to build the
     * reader's reference.
     */
    DatabaseReference data;

    public PostAdapter(Context mContext, List<Post> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Inflated against the parent for layout params but not attached (false), because
        // RecyclerView attaches the view itself.
        view = mInflater.inflate(R.layout.row_post_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Glide loads whatever getPicture returns into the cover image, cancelling any earlier
        // load into the same recycled view.
        Glide.with(mContext)
                .load(mData.get(position).getPicture())
                .into(holder.imgPost);

        // Each bind replaces the holder's persistent listener on the signed-in reader's node, so a
        // recycled holder is updated only for the position it shows now.
        data = FirebaseDatabase.getInstance().getReference();
        if (holder.readerListener != null) holder.readerRef.removeEventListener(holder.readerListener);
        // The key is built by string concatenation, so with no signed-in user the child key is the
        // text "null".
        holder.readerRef = data.child("Lectores")
                .child("" + FirebaseAuth.getInstance().getUid());
        holder.readerListener = holder.readerRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // When the reader's node is missing, nothing is set, so the label keeps
                        // the text and visibility it had before.
                        if (snapshot.exists()){
                            if (snapshot.child("account").exists()){
                                String accountType = "" + snapshot.child("account").getValue();
                                // PRO and VIP both show "GRATIS" whatever the price; any other
                                // account value falls through to the price rule below.
                                if (accountType.equals("PRO")){
                                    holder.imgPrice.setVisibility(View.VISIBLE);
                                    holder.imgPrice.setText("GRATIS");
                                } else if (accountType.equals("VIP")){
                                    holder.imgPrice.setVisibility(View.VISIBLE);
                                    holder.imgPrice.setText("GRATIS");
                                }
                                else {
                                    // Price rule: precio 0 shows "GRATIS", and precio 25 shows "25
                                    // G". The position used is the one captured when this bind
                                    // ran.
                                    if(mData.get(position).getPrecio() == 0){
                                        holder.imgPrice.setVisibility(View.VISIBLE);
                                        holder.imgPrice.setText("GRATIS");
                                    } else {
                                        holder.imgPrice.setVisibility(View.VISIBLE);
                                        holder.imgPrice.setText(mData.get(position).getPrecio() + " G");
                                    }
                                }
                            } else {
                                // Same price rule for readers whose record has no "account" child.
                                if(mData.get(position).getPrecio() == 0){
                                    holder.imgPrice.setVisibility(View.VISIBLE);
                                    holder.imgPrice.setText("GRATIS");
                                } else {
                                    holder.imgPrice.setVisibility(View.VISIBLE);
                                    holder.imgPrice.setText(mData.get(position).getPrecio() + " G");
                                }
                            }
                        }
                    }

                    // Read errors are ignored, leaving the label unchanged.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the row views and the reader query and listener from the latest bind, so the next bind
     * can detach them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPost;
        TextView imgPrice;
        Query readerRef;
        ValueEventListener readerListener;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgPost = itemView.findViewById(R.id.row_post_img);
            imgPrice = itemView.findViewById(R.id.priceNotetv);

            // Set once per holder; the post is looked up at tap time, so a recycled holder opens
            // whatever post it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going to detail view
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    // getAdapterPosition can return NO_POSITION (-1) during layout changes; the
                    // tap is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    intent.putExtra("title", mData.get(position).getTitle());
                    intent.putExtra("postImage", mData.get(position).getPicture());
                    intent.putExtra("description", mData.get(position).getDescription());
                    intent.putExtra("postKey", mData.get(position).getPostKey());
                    intent.putExtra("url", mData.get(position).getUrl());
                    // precio is sent as its String form, while the other extras keep the types
                    // their getters return.
                    intent.putExtra("precio", String.valueOf(mData.get(position).getPrecio()));
                    intent.putExtra("lecturas", mData.get(position).getLecturas());
                    intent.putExtra("postDate", mData.get(position).getFechaPublicacion());

                    mContext.startActivity(intent);
                    // Applies Animatoo's zoom transition to the activity start just requested.
                    Animatoo.animateZoom(mContext);
                }
            });
        }
    }


}
