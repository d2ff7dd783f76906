/*
 * Shows a feed of Publicaciones rows, each with picture, description, Spanish "time ago" text,
 * author profile, like and comment counts, liked state and a follow button. Every bind attaches
 * six live Realtime Database listeners (author, follow state, likes, comments, own like, signed-in
 * reader). It stores them on the holder and detaches them on the next bind. Clicks write back to
 * the same tree: like and unlike touch Publicaciones/<key>/Likes/<uid>, and follow writes under
 * both readers' "Lectores" nodes. The comments button opens a bottom sheet with a live comment
 * list and a send box. The adapter fields myName and myUid are shared by all rows and filled by
 * the reader listener; likes, follows and new comments all read them.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.github.marlonlom.utilities.timeago.TimeAgoMessages;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Models.Comment;
import com.fennoria.hogwartsbooksv2.Models.Publicaciones;
import com.fennoria.hogwartsbooksv2.OtherUserActivity;
import com.fennoria.hogwartsbooksv2.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PublicacionAdapter extends RecyclerView.Adapter<PublicacionAdapter.MyViewHolderPost> {

    Context mContext;
    List<Publicaciones> mData;
    /**
     * Root reference shared by every bind and click; child paths are built from it per use.
     */
    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
    FirebaseAuth autenti = FirebaseAuth.getInstance();
    /**
     * Shared state: name holds the author of the most recently loaded row; each holder keeps its
     * own row's author in authorName for the follow click.
     */
    String likesNum, myName, myUid, commentsNum, name, userName, image, verificacion;
    long numHijos;


    /**
     * myUid starts as the auth uid and is later overwritten by the "uid" child of the reader's
     * record. myName stays null until that record arrives.
     */
    public PublicacionAdapter(Context mContext, List<Publicaciones> mData) {
        this.mContext = mContext;
        this.mData = mData;
        // The reader's uid is known at once, so like and follow do not wait for the reader's record.
        this.myUid = autenti.getUid();
    }

    @NonNull
    @Override
    public MyViewHolderPost onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        view = mInflater.inflate(R.layout.row_publicacion_item, parent, false);
        return new MyViewHolderPost(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolderPost holder, int position) {


        Glide.with(mContext)
                .load(mData.get(position).getPicture())
                .into(holder.imgPublicacion);

        holder.descriptionPublicacion.setText(mData.get(position).getDescription());

        // Transformar la fecha de publicación a Hace cuanto tiempo publicó...
        Locale locale = Locale.forLanguageTag("es");
        // Built with the "es" locale so TimeAgo phrases its output in Spanish.
        TimeAgoMessages message = new TimeAgoMessages.Builder().withLocale(locale).build();

        // fechaPublicacion must be a numeric string of epoch milliseconds; Long.parseLong throws
        // NumberFormatException for any other text, including null.
        String timeAgo = TimeAgo.using(Long.parseLong(mData.get(position).getFechaPublicacion()),  message);
        // The escape is the bullet character "•", put in front of the relative time.
        holder.timePublicacion.setText("\u2022 " + timeAgo);

        // Each bind attaches listeners (this one and the five below) that the holder keeps; the
        // next bind of the holder removes them, so a recycled row hears only its current post.
        if (holder.authorListener != null) holder.authorRef.removeEventListener(holder.authorListener);
        // Path Lectores/<author uid>. It supplies the author's username, name, verification flag
        // and profile image for this row.
        holder.authorRef = mDatabase.child("Lectores").child(mData.get(position).getUserId());
        holder.authorListener = holder.authorRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            // Each value is turned into a string with ""+, so a missing child
                            // becomes the text "null".
                            image = ""+snapshot.child("image").getValue();
                            verificacion = ""+snapshot.child("verificado").getValue();
                            userName = ""+snapshot.child("username").getValue();
                            name = ""+snapshot.child("nameandlastname").getValue();
                            // Kept on the holder so the follow click names this row's author
                            // rather than whichever row loaded last.
                            holder.authorName = name;
                            holder.usernamePublicacion.setText("@"+userName);
                            // After trimming, only the text "true" shows the badge; a Boolean true
                            // child also prints as "true".
                            if (verificacion.trim().equals("true")){
                                holder.userVerified.setVisibility(View.VISIBLE);
                            } else {
                                holder.userVerified.setVisibility(View.GONE);
                            }
                            // If Picasso throws while starting the load, the catch shows the
                            // default profile drawable instead.
                            try {
                                Picasso.get().load(image).into(holder.profileImage);
                            } catch (Exception e){
                                Picasso.get().load(R.drawable.perfil).into(holder.profileImage);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        if (holder.followListener != null) holder.followRef.removeEventListener(holder.followListener);
        // Looks in the signed-in reader's Siguiendo entries for one whose "id" equals this row's
        // author uid.
        holder.followRef = FirebaseDatabase.getInstance().getReference("Lectores")
                .child(FirebaseAuth.getInstance().getUid())
                .child("Siguiendo").orderByChild("id").equalTo(""+mData.get(position).getUserId());
        holder.followListener = holder.followRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Any match hides the follow button. With no match the loop never runs,
                        // and the visibility set synchronously further down in the bind stays as
                        // it is.
                        for(DataSnapshot snapitem: snapshot.getChildren()){
                            holder.imgFollowUserPublicacion.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        // Cantidad de likes
        if (holder.likesListener != null) holder.likesRef.removeEventListener(holder.likesListener);
        // Live count of children under this post's Likes node; each liker has one child keyed by
        // uid.
        holder.likesRef = FirebaseDatabase.getInstance().getReference()
                .child("Publicaciones").child(mData.get(position).getPublicacionKey())
                .child("Likes");
        holder.likesListener = holder.likesRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            // likesNum is shared by all rows and keeps the count from the last
                            // post whose likes changed.
                            likesNum = String.valueOf(snapshot.getChildrenCount());
                            holder.likeCount.setText(String.valueOf(snapshot.getChildrenCount()));
                        } else {
                            // No Likes node at all means zero likes.
                            holder.likeCount.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // Obtener la cantidad de comentario de la publicación

        if (holder.commentsListener != null) holder.commentsRef.removeEventListener(holder.commentsListener);
        // The label shows the number of children under Comentarios. The separate commentsNum field
        // reads a child literally named "comments".
        holder.commentsRef = FirebaseDatabase.getInstance().getReference()
                .child("Publicaciones").child(mData.get(position).getPublicacionKey())
                .child("Comentarios");
        holder.commentsListener = holder.commentsRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            commentsNum = ""+snapshot.child("comments").getValue();
                            holder.commentsCount.setText(String.valueOf(snapshot.getChildrenCount()));
                        } else {
                            holder.commentsCount.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        if (holder.likedListener != null) holder.likedRef.removeEventListener(holder.likedListener);
        // Matches Likes entries whose "id" is the signed-in reader's uid. Existence decides which
        // of the two like views is visible.
        holder.likedRef = FirebaseDatabase.getInstance().getReference("Publicaciones")
                .child(mData.get(position).getPublicacionKey())
                .child("Likes").orderByChild("id").equalTo(""+FirebaseAuth.getInstance().getUid());
        holder.likedListener = holder.likedRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Liked: the filled icon (likeActive) shows and the animation is hidden.
                        // Not liked: the reverse.
                        if (snapshot.exists()){

                            holder.likeAnimationView.setVisibility(View.GONE);
                            holder.likeActive.setVisibility(View.VISIBLE);
                        } else {
                            holder.likeAnimationView.setVisibility(View.VISIBLE);
                            holder.likeActive.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


        // Obtener el nombre y el uid del usuario logueado
        if (holder.meListener != null) holder.meRef.removeEventListener(holder.meListener);
        // Every bound holder adds its own listener on the same reader node, and each one writes
        // the shared myName and myUid.
        holder.meRef = mDatabase.child("Lectores")
                .child(FirebaseAuth.getInstance().getUid());
        holder.meListener = holder.meRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            myName = ""+snapshot.child("username").getValue();
                            myUid = ""+snapshot.child("uid").getValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // Runs right away on each bind and resets the follow button. The follow query's async
        // result can still hide it later.
        if(mData.get(position).getUserId().equals(autenti.getUid())){
            holder.imgFollowUserPublicacion.setVisibility(View.GONE);
        } else {
            holder.imgFollowUserPublicacion.setVisibility(View.VISIBLE);
        }

        // The captured position picks the post. A tap on one's own post only shows a toast;
        // otherwise the author uid is passed as both "userKey" and "hisUid".
        holder.usernamePublicacion.setOnClickListener(view -> {
            if(mData.get(position).getUserId().equals(autenti.getUid())){
                Toast.makeText(mContext, "Para ver sus datos ingrese a su perfil", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mContext, OtherUserActivity.class);
                intent.putExtra("userKey", mData.get(position).getUserId());
                intent.putExtra("hisUid", mData.get(position).getUserId());
                mContext.startActivity(intent);
            }
        });


        // listener para seguir a un usuario
        holder.imgFollowUserPublicacion.setOnClickListener(view -> {
            // Follow writes Lectores/<myUid>/Siguiendo/<author> = {id, names}. Because the key is
            // the author uid, repeated taps overwrite one entry.
            String hisId =mData.get(position).getUserId() ;
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("id", hisId);
            // authorName is whatever the author listener last stored for this holder; it stays
            // null if that read has not completed.
            hashMap.put("names", holder.authorName);
            mDatabase.child("Lectores").child(myUid).child("Siguiendo").child(hisId).setValue(hashMap)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            Toast.makeText(mContext, "Estás siguiendo a "+holder.authorName, Toast.LENGTH_SHORT).show();
                            Map<String, Object> hashMap2 = new HashMap<>();
                            hashMap2.put("id", myUid);
                            hashMap2.put("names", myName);
                            // Agregar el id del que da follow al seguidor
                            mDatabase.child("Lectores").child(hisId).child("Seguidores").child(myUid).setValue(hashMap2);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(mContext, "Ocurrió un error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

        });

        // listener para like de una publicación
        holder.likeAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like is stored under Likes/<myUid> with the reader's uid and username, so
                // two taps leave one child and a count of 1.
                Map<String, Object> hashmap = new HashMap<>();
                hashmap.put("id", myUid);
                hashmap.put("names", myName);
                mDatabase.child("Publicaciones").child(mData.get(position).getPublicacionKey())
                        .child("Likes").child(myUid)
                        .setValue(hashmap)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                // Switches the views right away. likedListener will report the
                                // same state once the write reaches it.
                                holder.likeActive.setVisibility(View.VISIBLE);
                                holder.likeAnimationView.setVisibility(View.GONE);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                            }
                        });
            }
        });

        // listener para remover el like de una publicación
        holder.likeActive.setOnClickListener(view -> {
            // Unlike deletes Likes/<myUid>; the likes and liked listeners then bring the count and
            // icons up to date.
            FirebaseDatabase.getInstance().getReference("Publicaciones")
                    .child(mData.get(position).getPublicacionKey())
                    .child("Likes").child(myUid)
                    .removeValue()
                    .addOnSuccessListener(aVoid -> {
                        holder.likeAnimationView.setVisibility(View.VISIBLE);
                        holder.likeActive.setVisibility(View.GONE);
                    })
                    .addOnFailureListener(e -> Toast.makeText(mContext, ""+e.getMessage(), Toast.LENGTH_SHORT).show());
        });

    }

    @Override
    public int getItemCount() {
        // One row per Publicaciones entry in mData.
        return mData.size();
    }


    /**
     * Holds the row views, the author name for the follow click, and the six queries and listeners
     * of the current bind.
     */
    public class MyViewHolderPost extends RecyclerView.ViewHolder {
        ImageView imgPublicacion;
        TextView descriptionPublicacion, likeCount, commentsCount, timePublicacion, usernamePublicacion;
        ImageView comments, likeActive, userVerified;
        LottieAnimationView likeAnimationView, imgFollowUserPublicacion;
        CircleImageView profileImage;
        /**
         * Replaced by a new dialog each time the comments button is tapped.
         */
        BottomSheetDialog bottomSheetDialog;
        String authorName;
        // The listeners of the current bind, removed when the holder is bound again.
        Query authorRef, followRef, likesRef, commentsRef, likedRef, meRef;
        ValueEventListener authorListener, followListener, likesListener, commentsListener, likedListener, meListener;

        public MyViewHolderPost(View itemView) {
            super(itemView);

            imgPublicacion = itemView.findViewById(R.id.row_publicacion_img);
            descriptionPublicacion = itemView.findViewById(R.id.descriptionPublicacion);
            likeCount = itemView.findViewById(R.id.likeCount);
            commentsCount = itemView.findViewById(R.id.messageCount);
            timePublicacion = itemView.findViewById(R.id.timePublicacion);
            comments = itemView.findViewById(R.id.commentsView);
            likeAnimationView = itemView.findViewById(R.id.likeAnimationView);
            likeActive = itemView.findViewById(R.id.likeActive);
            imgFollowUserPublicacion = itemView.findViewById(R.id.imgFollowUserPublicacion);
            profileImage = itemView.findViewById(R.id.imgUserPublicacion);
            usernamePublicacion = itemView.findViewById(R.id.usernamePublicacion);
            userVerified = itemView.findViewById(R.id.userVerified);



            // Set once per holder; the post is found from the adapter position at tap time.
            comments.setOnClickListener(view -> {
                // This can be NO_POSITION (-1) if the tap comes during a layout change; such a
                // tap is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetTheme);
                View sheetView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.bottom_sheet_layout, (ViewGroup) itemView.findViewById(R.id.bottom_sheet));
                final FirebaseAuth auth1 = FirebaseAuth.getInstance();
                final DatabaseReference mDataRef = FirebaseDatabase.getInstance().getReference("Publicaciones");

                final EditText commentEt = sheetView.findViewById(R.id.commentEt);
                final AppCompatButton commentSendBtn = sheetView.findViewById(R.id.sendBtnComment);
                final TextView commentarios = sheetView.findViewById(R.id.comentariosTv);
                final LinearLayout linearComment = sheetView.findViewById(R.id.linearComment);
                final LinearLayout linearVacio = sheetView.findViewById(R.id.linearVacio);
                final View line = sheetView.findViewById(R.id.view_line);

                final RecyclerView RvComment = sheetView.findViewById(R.id.rv_comment);

                // Only the text "permitido" shows the input row and divider; any other value shows
                // the empty-state layout instead.
                if(mData.get(position).getMessageAdmited().equals("permitido")){
                    linearComment.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    linearVacio.setVisibility(View.GONE);
                } else {
                    linearComment.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    linearVacio.setVisibility(View.VISIBLE);
                }
                RvComment.setLayoutManager(new LinearLayoutManager(mContext));

                // A fresh listener is added per sheet opening and removed when the sheet is
                // dismissed.
                final DatabaseReference sheetCommentsRef = mDataRef.child(mData.get(position).getPublicacionKey()).child("Comentarios");
                // Path Publicaciones/<key>/Comentarios. Each child is one comment, keyed by its
                // send timestamp.
                final ValueEventListener sheetCommentsListener = sheetCommentsRef
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // On every change the whole list is rebuilt and a new
                                // CommentAdapter is set, and the header shows e.g. "3
                                // comentarios".
                                List<Comment> commentList = new ArrayList<>();
                                for(DataSnapshot snap: snapshot.getChildren()){
                                    Comment comment = snap.getValue(Comment.class);
                                    commentList.add(comment);
                                }
                                CommentAdapter commentAdapter = new CommentAdapter(mContext.getApplicationContext(), commentList);
                                RvComment.setAdapter(commentAdapter);
                                commentarios.setText(commentAdapter.getItemCount() + " comentarios");

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                commentEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Send is enabled only when the trimmed text is non-empty, so "   " keeps
                        // it disabled.
                        if (charSequence.toString().trim().length() == 0){
                            commentSendBtn.setEnabled(false);
                            commentSendBtn.setBackgroundResource(R.drawable.ic_action_send_now);
                        } else {
                            commentSendBtn.setEnabled(true);
                            commentSendBtn.setBackgroundResource(R.drawable.ic_action_send_activated);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                commentSendBtn.setOnClickListener(view1 -> {
                    // The millisecond timestamp is both the comment's key and its uid, so two
                    // sends in the same millisecond write to one child.
                    String timestamp = ""+System.currentTimeMillis();
                    Comment comment = new Comment();
                    comment.setUid(""+timestamp);
                    comment.setContent(commentEt.getText().toString());
                    // The author name is the shared myName as it stands at send time.
                    comment.setUname(""+myName);
                    comment.setUserId(""+auth1.getUid());

                    mDataRef.child(mData.get(position).getPublicacionKey())
                            .child("Comentarios")
                            .child(timestamp)
                            .setValue(comment)
                            .addOnSuccessListener(aVoid -> {
                                // On success the keyboard is hidden and the box cleared. Clearing
                                // it fires onTextChanged, which disables the send button again.
                                InputMethodManager imm = (InputMethodManager) view1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                                commentEt.setText("");
                                Toast.makeText(mContext, "Tu comentario fue agregado", Toast.LENGTH_SHORT).show();
                            })
                            .addOnFailureListener(e -> Toast.makeText(mContext, ""+e.getMessage(), Toast.LENGTH_SHORT).show());

                });

                // Registered before show() so that dismissing the sheet always detaches its
                // comments listener.
                bottomSheetDialog.setOnDismissListener(dialog -> sheetCommentsRef.removeEventListener(sheetCommentsListener));
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();
            });


        }
    }
}
