/*
 * Binds each comment to a row showing its author's image, "@"-prefixed username and text, then
 * reads the author's reader record once to refresh the profile image and the verified badge. Rows
 * are inflated from row_comment in onCreateViewHolder and filled in onBindViewHolder, and
 * getItemCount follows the size of the list held from the constructor.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Models.Comment;
import com.fennoria.hogwartsbooksv2.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private Context mContext;
    private List<Comment> mData;

    public CommentAdapter(Context mContext, List<Comment> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public CommentAdapter.CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.row_comment,parent,false);

        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {

        // The image stored on the comment is shown at once; the reader lookup below may replace it
        // with the author's current profile image.
        Glide.with(mContext).load(mData.get(position).getUimg()).into(holder.img_user);
        holder.tv_name.setText("@"+ mData.get(position).getUname());
        holder.tv_content.setText(mData.get(position).getContent());

        // The lookup keys Lectores by the comment's userId and reads only once, so later profile
        // changes do not reach a row that is already bound.
        DatabaseReference userDatabase = FirebaseDatabase.getInstance().getReference().child("Lectores").child(mData.get(position).getUserId());
        userDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A holder rebound to another comment meanwhile keeps that comment's author.
                if (snapshot.exists() && holder.getAdapterPosition() == position) {
                    String image = "" + snapshot.child("image").getValue();
                    // Concatenating with "" turns a missing child into the text "null", so only a
                    // stored value that reads true after trimming shows the badge; anything else
                    // hides it, which also clears a badge left by the row's previous comment.
                    String verificado=""+snapshot.child("verificado").getValue();
                    if(verificado.trim().equals("true")){
                        holder.img_verificado.setVisibility(View.VISIBLE);
                    }else{
                        holder.img_verificado.setVisibility(View.GONE);

                    }

                    // If Picasso rejects the image path, the bundled perfil drawable is loaded
                    // instead.
                    try{
                        Picasso.get().load(image).into(holder.img_user);

                    }catch (Exception e){
                        Picasso.get().load(R.drawable.perfil).into(holder.img_user);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }



    public class CommentViewHolder extends RecyclerView.ViewHolder{
        ImageView img_user, img_verificado;
        TextView tv_name, tv_content;

    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);
        img_user = itemView.findViewById(R.id.comment_user_img);
        img_verificado=itemView.findViewById(R.id.verified_Comment);
        tv_name=itemView.findViewById(R.id.comment_username);
        tv_content=itemView.findViewById(R.id.comment_content);

    }
}
}
