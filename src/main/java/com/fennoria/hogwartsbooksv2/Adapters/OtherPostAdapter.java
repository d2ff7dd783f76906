/*
 * Shows a list of posts with their picture, a live like count and a live comment count, and opens
 * a bottom sheet for each post where the signed-in reader can read and add comments. Each bind
 * attaches three Realtime Database listeners to the holder: likes, comments and the current
 * reader's record. The reader listener stores the username in the adapter-wide myName, which the
 * sheet's send button copies into each new Comment. The sheet attaches its own two listeners on
 * the post's Comentarios node and detaches them when it is dismissed.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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
import com.fennoria.hogwartsbooksv2.Models.OtherPublicaciones;
import com.fennoria.hogwartsbooksv2.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class OtherPostAdapter extends RecyclerView.Adapter<OtherPostAdapter.MyViewHolder> {



    Context context;
    List<OtherPublicaciones> otherPublicacionesList;
    /**
     * Assigned on every bind; the send button in any open sheet reads it for the author's uid.
     */
    FirebaseAuth firebaseAuth;

    /**
     * Shared by all rows and set by the reader-record listener; the send button copies it into the
     * new comment's uname.
     */
    String myName;
    /**
     * Written by the sheet's count listener from the comments child of Comentarios.
     */
    String commentsNum;

    public OtherPostAdapter(Context context, List<OtherPublicaciones> otherPublicacionesList) {
        this.context = context;
        this.otherPublicacionesList = otherPublicacionesList;
    }

    @NonNull
    @Override
    public OtherPostAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Rows reuse the row_my_post layout.
        View view = LayoutInflater.from(context).inflate(R.layout.row_my_post, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherPostAdapter.MyViewHolder holder, int position) {
        Glide.with(context).load(otherPublicacionesList.get(position).getPicture()).into(holder.imgMyPost);
        firebaseAuth = FirebaseAuth.getInstance();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        // The holder keeps this bind's listeners; its next bind removes them.
        if (holder.likesListener != null) holder.likesRef.removeEventListener(holder.likesListener);
        // Likes are stored as one child per like, so the count shown is the child count: three
        // children show "3", and a missing node shows "0".
        holder.likesRef = databaseReference.child("Publicaciones").child(otherPublicacionesList.get(position).getPublicacionKey()).child("Likes");
        // The listener stays attached while the holder keeps this post, so likes added by other
        // readers update the row live.
        holder.likesListener = holder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    holder.txtMyCountHeart.setText(String.valueOf(snapshot.getChildrenCount()));
                } else {
                    holder.txtMyCountHeart.setText("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        if (holder.commentsListener != null) holder.commentsRef.removeEventListener(holder.commentsListener);
        // Counted the same way as likes, over the post's Comentarios children.
        holder.commentsRef = databaseReference.child("Publicaciones").child(otherPublicacionesList.get(position).getPublicacionKey()).child("Comentarios");
        holder.commentsListener = holder.commentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    holder.txtMyCountComments.setText(String.valueOf(snapshot.getChildrenCount()));
                } else {
                    holder.txtMyCountComments.setText("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        if (holder.meListener != null) holder.meRef.removeEventListener(holder.meListener);
        // Every holder listens to the signed-in reader's record, keyed by the uid concatenated
        // onto "", and each callback refreshes the shared myName.
        holder.meRef = databaseReference.child("Lectores").child("" + firebaseAuth.getUid());
        holder.meListener = holder.meRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    myName = "" + snapshot.child("username").getValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // One row for each post in the list given to the constructor.
        return otherPublicacionesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imgMyPost;
        TextView txtMyCountHeart, txtMyCountComments;

        /**
         * Recreated on each click of the row, so only the latest sheet is referenced.
         */
        BottomSheetDialog bottomSheetDialogOtherComments;
        /**
         * All null until the first bind; the null check on each listener guards that first detach.
         */
        Query likesRef, commentsRef, meRef;
        ValueEventListener likesListener, commentsListener, meListener;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgMyPost = itemView.findViewById(R.id.imgMyPost);
            txtMyCountHeart = itemView.findViewById(R.id.txtMyCountHeart);
            txtMyCountComments = itemView.findViewById(R.id.txtMyCountComment);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the row may have been rebound
                    // since construction; NO_POSITION means the row is being removed or the data
                    // changed before a layout pass.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    bottomSheetDialogOtherComments = new BottomSheetDialog(context, R.style.BottomSheetTheme);
                    View bottomSheetView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.bottom_sheet_layout_othercomment, (ViewGroup) itemView.findViewById(R.id.bottom_sheet_othercomment));

                    // Root ref for Publicaciones, reused by the comment list listener and the send
                    // button.
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Publicaciones");
                    EditText etComment = bottomSheetView.findViewById(R.id.commentEt_othercomments);
                    AppCompatButton btnSendComment = bottomSheetView.findViewById(R.id.sendBtnComment_othercomments);
                    TextView tvCommentsCount = bottomSheetView.findViewById(R.id.comentariosTv_othercomments);
                    RecyclerView RvComment = bottomSheetView.findViewById(R.id.rv_comment_othercomments);
                    LinearLayout linearComment = bottomSheetView.findViewById(R.id.linearComment_othercomments);
                    LinearLayout linearNoPermiso = bottomSheetView.findViewById(R.id.linearVacio_othercomments);
                    View viewLinea = bottomSheetView.findViewById(R.id.view_line_othercomments);

                    // Only a messageAdmited value of "permitido" shows the input, the divider and
                    // the comment list; any other value shows the no-permission panel instead.
                    if (otherPublicacionesList.get(position).getMessageAdmited().equals("permitido")) {
                        linearComment.setVisibility(View.VISIBLE);
                        viewLinea.setVisibility(View.VISIBLE);
                        linearNoPermiso.setVisibility(View.GONE);
                        RvComment.setVisibility(View.VISIBLE);
                    } else {
                        linearComment.setVisibility(View.GONE);
                        viewLinea.setVisibility(View.GONE);
                        linearNoPermiso.setVisibility(View.VISIBLE);
                        RvComment.setVisibility(View.GONE);
                    }
                    // The comment list stacks vertically; its adapter is set later by the list
                    // listener.
                    RvComment.setLayoutManager(new LinearLayoutManager(context));

                    // The sheet's two listeners are removed when it is dismissed.
                    DatabaseReference sheetCountRef = FirebaseDatabase.getInstance().getReference().child("Publicaciones").child(otherPublicacionesList.get(position).getPublicacionKey()).child("Comentarios");
                    ValueEventListener sheetCountListener = sheetCountRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Shows the number of comment children, so five stored comments give
                            // "5 comentarios".
                            if (snapshot.exists()) {
                                commentsNum = "" + snapshot.child("comments").getValue();
                                tvCommentsCount.setText(snapshot.getChildrenCount() + " comentarios");

                            } else {
                                // Reached when the post has no Comentarios node at all, that is,
                                // no comments yet.
                                tvCommentsCount.setText("0 comentarios");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                    DatabaseReference sheetListRef = databaseReference.child(otherPublicacionesList.get(position).getPublicacionKey()).child("Comentarios");
                    ValueEventListener sheetListListener = sheetListRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Each change rebuilds the whole list from the children in key order
                            // and sets a fresh CommentAdapter, so the sheet never keeps an
                            // outdated list.
                            List<Comment> commentList = new ArrayList<>();
                            for (DataSnapshot ds1: snapshot.getChildren()){
                                Comment comment = ds1.getValue(Comment.class);
                                commentList.add(comment);
                            }
                            CommentAdapter commentAdapter = new CommentAdapter(context.getApplicationContext(), commentList);
                            RvComment.setAdapter(commentAdapter);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                    etComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                            // Whitespace-only text counts as empty: the send button is disabled
                            // and shows the inactive icon until a non-blank character is typed.
                            if (s.toString().trim().length() == 0) {
                                btnSendComment.setEnabled(false);
                                btnSendComment.setBackgroundResource(R.drawable.ic_action_send_now);
                            } else {
                                btnSendComment.setEnabled(true);
                                btnSendComment.setBackgroundResource(R.drawable.ic_action_send_activated);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Puedo agregar coment a postando con el BootomSheetDialog
                    btnSendComment.setOnClickListener(v1 -> {

                        // The millisecond timestamp is both the comment's uid field and its key
                        // under the post's Comentarios node.
                        String timeStamp = String.valueOf(System.currentTimeMillis());

                        Comment comment = new Comment();
                        comment.setUid("" + timeStamp);
                        comment.setContent(etComment.getText().toString());
                        // myName comes from the reader listener attached during binding.
                        comment.setUname("" + myName);
                        comment.setUserId("" + firebaseAuth.getUid());

                        // The write fires both sheet listeners, so the count and the list refresh
                        // without extra code.
                        databaseReference.child(otherPublicacionesList.get(position).getPublicacionKey()).child("Comentarios").child(timeStamp).setValue(comment).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                InputMethodManager imm = (InputMethodManager) v1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);

                                // Clearing the text fires onTextChanged with empty input, which
                                // disables the send button again.
                                etComment.setText("");

                                Toast.makeText(context, "Tu comentario fue agregado", Toast.LENGTH_SHORT).show();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On failure the typed text stays in place, so it can be sent
                                // again.
                                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    });

                    // Set before show, so dismissing by swipe, back or an outside touch also
                    // detaches the sheet's listeners.
                    bottomSheetDialogOtherComments.setOnDismissListener(dialog -> {
                        sheetCountRef.removeEventListener(sheetCountListener);
                        sheetListRef.removeEventListener(sheetListListener);
                    });
                    bottomSheetDialogOtherComments.setContentView(bottomSheetView);
                    bottomSheetDialogOtherComments.show();
                }
            });
        }
    }
}
