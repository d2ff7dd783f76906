/*
 * Shows a list of posts as rows with an image and live like and comment counts, backed by Firebase
 * Realtime Database nodes under Publicaciones/<key>. Each bind attaches value listeners through
 * the holder, and one of them fills the shared myName field, which the comment sheet later uses
 * when it writes a new comment. Tapping a row opens an action sheet with four paths: a comments
 * sheet with posting, a switch that writes messageAdmited, a dialog listing the likes, and a
 * delete confirmation. The listeners opened for a dialog or sheet are removed when it is
 * dismissed.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Models.Comment;
import com.fennoria.hogwartsbooksv2.Models.MyPublicaciones;
import com.fennoria.hogwartsbooksv2.Models.UsersLikesMyPublicacion;
import com.fennoria.hogwartsbooksv2.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPostAdapter extends RecyclerView.Adapter<MyPostAdapter.MyViewHolder> {

    /**
     * Used for inflating, for Glide and for Toasts and dialogs. The dialogs are built on it, so it
     * has to be able to host windows.
     */
    Context context;
    List<MyPublicaciones> myPublicacionesList;
    /**
     * The likes dialog replaces both of these on each data change. They are adapter fields, so if
     * two likes dialogs were ever open, the last update would win.
     */
    UsersLikesAdapter usersLikesAdapter;
    List<UsersLikesMyPublicacion> usersLikesMyPublicacions;
    FirebaseAuth firebaseAuth;
    /**
     * myName is written by the reader listener of every bind and read when a comment is sent.
     * commentsNum is written by the comments sheet's counter listener.
     */
    String myName,commentsNum;

    /**
     * The list is kept by reference. getItemCount and every handler index into it, so any change
     * to it must be reported to the adapter before rows are clicked again.
     */
    public MyPostAdapter(Context context, List<MyPublicaciones> myPublicacionesList) {
        this.context=context;
        this.myPublicacionesList=myPublicacionesList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view= LayoutInflater.from(context).inflate(R.layout.row_my_post,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Glide's into(view) cancels any earlier request on the same ImageView, so a recycled row
        // does not show the previous post's picture once the new load takes over.
        Glide.with(context)
                .load(myPublicacionesList.get(position).getPicture())
                .into(holder.imgMyPost);

        // Every bind attaches three value listeners that the holder keeps; the next bind of the
        // holder removes them, so a recycled row shows only its current post's counts.
        firebaseAuth=FirebaseAuth.getInstance();
        // The database root is shared by the three listeners below. Each builds its own child path
        // from it.
        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference();
        // On the first bind of a holder the listener is null, so there is nothing to remove. On
        // later binds the old post's listener is detached before its reference is overwritten.
        if (holder.likesListener != null) holder.likesRef.removeEventListener(holder.likesListener);
        holder.likesRef = databaseReference.child("Publicaciones")
                .child(myPublicacionesList.get(position).getPublicacionKey())
                .child("Likes");
        holder.likesListener = holder.likesRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing Likes node shows "0". Otherwise each child counts as one like,
                        // so a node with two children shows "2".
                        if(snapshot.exists()){
                            holder.txtMyCountHeart.setText(String.valueOf(snapshot.getChildrenCount()));
                        }else{
                            holder.txtMyCountHeart.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });

        if (holder.commentsListener != null) holder.commentsRef.removeEventListener(holder.commentsListener);
        holder.commentsRef = databaseReference.child("Publicaciones")
                .child(myPublicacionesList.get(position).getPublicacionKey())
                .child("Comentarios");
        holder.commentsListener = holder.commentsRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // This is counted the same way as the likes. Three children under
                        // Comentarios show "3".
                        if(snapshot.exists()){
                            holder.txtMyCountComments.setText(String.valueOf(snapshot.getChildrenCount()));
                        }else{
                            holder.txtMyCountComments.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        if (holder.meListener != null) holder.meRef.removeEventListener(holder.meListener);
        // The path uses the signed-in user's id. When no user is signed in, getUid() gives null
        // and the concatenation builds the key "null".
        holder.meRef = databaseReference.child("Lectores").child(""+firebaseAuth.getUid());
        holder.meListener = holder.meRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the reader node does not exist, myName keeps whatever value it had before.
                if (snapshot.exists()){
                    myName=""+snapshot.child("username").getValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list element. An empty list shows no rows, and no listeners are attached.
        return myPublicacionesList.size();
    }

    /**
     * Holds the row views and the Firebase references and listeners of its current bind. The click
     * handler set in the constructor serves every post this holder is later bound to.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView imgMyPost;
        TextView txtMyCountHeart,txtMyCountComments;
        /**
         * Both sheets are kept as fields so that the nested handlers, such as delete's success
         * callback, can dismiss them.
         */
        BottomSheetDialog bottomSheetDialog,bottomSheetDialogComments;
        // The listeners of the current bind, removed when the holder is bound again.
        Query likesRef,commentsRef,meRef;
        ValueEventListener likesListener,commentsListener,meListener;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imgMyPost=itemView.findViewById(R.id.imgMyPost);
            txtMyCountHeart=itemView.findViewById(R.id.txtMyCountHeart);
            txtMyCountComments=itemView.findViewById(R.id.txtMyCountComment);

            // The listener is set once per holder. It reads the adapter position at click time, so
            // it always acts on the post currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position=getAdapterPosition();
                    // NO_POSITION means the holder is not tied to a list element right now. In
                    // that case nothing opens, instead of calling get(-1) on the list.
                    if (position == RecyclerView.NO_POSITION) return;
                    bottomSheetDialog=new BottomSheetDialog(context,R.style.BottomSheetTheme);
                    View bottomSheetView= LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.bottom_sheet,
                                    itemView.findViewById(R.id.bottom_sheet_new));

                    LinearLayout commentLayout,likesLayout,deleteLayout,notCommentLayout;

                    commentLayout=bottomSheetView.findViewById(R.id.comment_layout);
                    likesLayout=bottomSheetView.findViewById(R.id.likes_layout);
                    deleteLayout=bottomSheetView.findViewById(R.id.delete_layout);
                    notCommentLayout=bottomSheetView.findViewById(R.id.not_comment_layout);

                    // The action sheet is dismissed first, so only the comments sheet stays on
                    // screen.
                    commentLayout.setOnClickListener(v1 -> {
                        bottomSheetDialog.dismiss();

                        bottomSheetDialogComments=new BottomSheetDialog(context,R.style.BottomSheetTheme);
                        View commentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.bottom_sheet_layout_mycomments,
                                itemView.findViewById(R.id.bottom_sheet_mycomments));

                        DatabaseReference databaseReferenceRead=FirebaseDatabase.getInstance().getReference("Publicaciones");

                        EditText commentEt = commentView.findViewById(R.id.commentEt_mycomments);
                        AppCompatButton sendBtn=commentView.findViewById(R.id.sendBtnComment_mycomments);
                        TextView comentariosTv=commentView.findViewById(R.id.comentariosTv_mycomments);
                        RecyclerView rvComment=commentView.findViewById(R.id.rv_comment_mycomments);
                        LinearLayout linearComment = commentView.findViewById(R.id.linearComment_mycomments);
                        LinearLayout linearVacio = commentView.findViewById(R.id.linearVacio_mycomments);
                        View viewLine=commentView.findViewById(R.id.view_line_mycomments);

                        // Only the exact value "permitido" shows the input, divider and list. Any
                        // other value hides them and shows the empty panel. The value is read from
                        // the list element, which must not be null because equals is called on it.
                        if(myPublicacionesList.get(position).getMessageAdmited().equals("permitido")) {
                            linearComment.setVisibility(View.VISIBLE);
                            viewLine.setVisibility(View.VISIBLE);
                            linearVacio.setVisibility(View.GONE);
                            rvComment.setVisibility(View.VISIBLE);
                        }
                        else{
                            linearComment.setVisibility(View.GONE);
                            viewLine.setVisibility(View.GONE);
                            linearVacio.setVisibility(View.VISIBLE);
                            rvComment.setVisibility(View.GONE);
                        }

                        // The layout manager is set once here. The adapter is set later, by each
                        // list update.
                        rvComment.setLayoutManager(new LinearLayoutManager(context));

                        DatabaseReference sheetCountRef=FirebaseDatabase.getInstance().getReference().child("Publicaciones")
                                .child(myPublicacionesList.get(position).getPublicacionKey())
                                .child("Comentarios");
                        ValueEventListener sheetCountListener=sheetCountRef
                                .addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // The text counts children, so five comments show "5
                                        // comentarios". commentsNum stores the value of a child
                                        // named "comments", or the text "null" if there is none.
                                        if(snapshot.exists()){
                                            commentsNum=""+snapshot.child("comments").getValue();
                                            comentariosTv.setText(snapshot.getChildrenCount()+" comentarios");
                                        }else{
                                            comentariosTv.setText("0 comentarios");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                        // The comment list is rebuilt from scratch on every change, and a new
                        // CommentAdapter is set each time, so the list is never patched in place.
                        // Both listeners of the sheet are removed when it is dismissed.
                        DatabaseReference sheetListRef=databaseReferenceRead.child(myPublicacionesList.get(position).getPublicacionKey())
                                .child("Comentarios");
                        ValueEventListener sheetListListener=sheetListRef
                                .addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        List<Comment> listData=new ArrayList<>();
                                        // getValue(Comment.class) maps each child onto a new
                                        // Comment. This needs Comment to have a no-argument
                                        // constructor and fields or setters matching the stored
                                        // keys.
                                        for(DataSnapshot comment:snapshot.getChildren()){
                                            Comment myCom=comment.getValue(Comment.class);
                                            listData.add(myCom);
                                        }

                                        // The application context is passed to the comment
                                        // adapter, while the sheet itself uses the adapter's
                                        // context.
                                        CommentAdapter commentAdapter=new  CommentAdapter(context.getApplicationContext(),listData);
                                        rvComment.setAdapter(commentAdapter);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                        commentEt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // The text is trimmed before the check, so input that is only
                                // spaces keeps the send button disabled and shows the inactive
                                // icon.
                                String comment=s.toString().trim();

                                if(comment.length() == 0){
                                    sendBtn.setEnabled(false);
                                    sendBtn.setBackgroundResource(R.drawable.ic_action_send_now);
                                }else{
                                    sendBtn.setEnabled(true);
                                    sendBtn.setBackgroundResource(R.drawable.ic_action_send_activated);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        sendBtn.setOnClickListener(v2 -> {
                            // The same millisecond value is the database key and the comment's
                            // uid. Two sends in the same millisecond write to the same key, and
                            // the later one replaces the earlier.
                            String timeStamp = ""+System.currentTimeMillis();

                            Comment comment = new Comment();
                            comment.setUid(""+timeStamp);
                            // The content is stored untrimmed, exactly as typed.
                            comment.setContent(commentEt.getText().toString());
                            // If the reader listener has not delivered a name yet, myName is null
                            // and the concatenation stores the text "null".
                            comment.setUname(""+myName);
                            // firebaseAuth is set in onBindViewHolder, which always runs before a
                            // row can be clicked.
                            comment.setUserId(""+firebaseAuth.getUid());

                            databaseReferenceRead.child(myPublicacionesList.get(position).getPublicacionKey())
                                    .child("Comentarios")
                                    .child(timeStamp)
                                    .setValue(comment)
                                    .addOnSuccessListener(unused -> {
                                        // The keyboard is hidden and the field cleared only on
                                        // success. After a failure the text stays, so the user can
                                        // send it again.
                                        InputMethodManager inputManager = (InputMethodManager) v2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(v2.getWindowToken(),0);

                                        commentEt.setText("");
                                        Toast.makeText(context,"Tu comentario fue agregado",Toast.LENGTH_SHORT).show();
                                    })
                                    .addOnFailureListener(e -> Toast.makeText(context,""+e.getMessage(),Toast.LENGTH_SHORT).show());
                        });
                        bottomSheetDialogComments.setOnDismissListener(dialog -> {
                            sheetCountRef.removeEventListener(sheetCountListener);
                            sheetListRef.removeEventListener(sheetListListener);
                        });
                        bottomSheetDialogComments.setContentView(commentView);
                        bottomSheetDialogComments.show();
                    });

                    // Unlike the other actions, this one leaves the action sheet open under the
                    // dialog.
                    notCommentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // There is no parent view, so the layout's root attributes are applied
                            // by the AlertDialog that hosts it.
                            View viewState=LayoutInflater.from(context).inflate(R.layout.layout_state_comment,null);


                            AlertDialog.Builder builder=new AlertDialog.Builder(context);
                            builder.setView(viewState);

                            Button btnClose=viewState.findViewById(R.id.btn_save_state_comment);
                            SwitchMaterial switchState=viewState.findViewById(R.id.switchStateComment);

                            // The switch starts from the list element's value. It is set before
                            // the change listener is attached, so this initial state causes no
                            // write.
                            if(myPublicacionesList.get(position).getMessageAdmited().equals("permitido")){
                                switchState.setChecked(true);
                            }else{
                                switchState.setChecked(false);
                            }

                            // Every toggle writes at once. updateChildren merges only
                            // messageAdmited into the post node and leaves its other fields,
                            // including Likes and Comentarios, unchanged.
                            switchState.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                if(isChecked){
                                    HashMap<String,Object> hashMap=new HashMap<>();
                                    // "permitido" is the exact value the comments sheet checks to
                                    // show its input.
                                    hashMap.put("messageAdmited","permitido");

                                    FirebaseDatabase.getInstance().getReference()
                                            .child("Publicaciones")
                                            .child(myPublicacionesList.get(position).getPublicacionKey())
                                            .updateChildren(hashMap)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    Toast.makeText(context,"Los comentarios fueron habilitados.",Toast.LENGTH_SHORT).show();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(context,"Ocurrió un error al habilitar los comentarios.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else{
                                    HashMap<String,Object> hashMap=new HashMap<>();
                                    // Any value other than "permitido" makes the comments sheet
                                    // hide its input and list.
                                    hashMap.put("messageAdmited","denegado");

                                    FirebaseDatabase.getInstance().getReference()
                                            .child("Publicaciones")
                                            .child(myPublicacionesList.get(position).getPublicacionKey())
                                            .updateChildren(hashMap)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    Toast.makeText(context,"Los comentarios fueron deshabilitados.",Toast.LENGTH_SHORT).show();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(context,"Ocurrió un error al deshabilitar los comentarios.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });

                            AlertDialog alertDialog= builder.create();
                            alertDialog.show();
                            // getWindow() is used after show(). The transparent background lets
                            // only the inflated layout's own drawing appear around the dialog.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.getWindow().setGravity(Gravity.CENTER);

                            // Closing only dismisses the dialog. The switch has already written
                            // its change.
                            btnClose.setOnClickListener(v3 -> {
                                alertDialog.dismiss();
                            });
                        }
                    });

                    // The action sheet is closed before the likes dialog opens.
                    likesLayout.setOnClickListener(v12 -> {
                        bottomSheetDialog.dismiss();
                        View likesView=LayoutInflater.from(context).inflate(R.layout.layout_likes_my_publication,null);
                        AlertDialog.Builder builder=new AlertDialog.Builder(context);
                        builder.setView(likesView);

                        Button btnClose=likesView.findViewById(R.id.btn_vovler);

                        // The list is vertical and filled only by the listener below. Until the
                        // first update arrives, it stays empty.
                        RecyclerView rvLikes=likesView.findViewById(R.id.recyclerViewMisLikes);
                        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
                        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        rvLikes.setLayoutManager(linearLayoutManager);

                        DatabaseReference databaseReferenceReferenceLikes=FirebaseDatabase.getInstance().getReference();

                        DatabaseReference dialogLikesRef=databaseReferenceReferenceLikes.child("Publicaciones")
                                .child(myPublicacionesList.get(position).getPublicacionKey())
                                .child("Likes");
                        ValueEventListener dialogLikesListener=dialogLikesRef
                                .addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        // A fresh list is made on every likes update. Each like
                                        // child is read as a UsersLikesMyPublicacion.
                                        usersLikesMyPublicacions=new ArrayList<>();
                                        UsersLikesMyPublicacion usersLikesMyPublicacion;

                                        for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                                            usersLikesMyPublicacion=dataSnapshot.getValue(UsersLikesMyPublicacion.class);
                                            usersLikesMyPublicacions.add(usersLikesMyPublicacion);
                                        }

                                        // Replacing the adapter on each update redraws the whole
                                        // list. If the Likes node has no children, the list is
                                        // empty.
                                        usersLikesAdapter=new UsersLikesAdapter(context,usersLikesMyPublicacions);
                                        rvLikes.setAdapter(usersLikesAdapter);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                        AlertDialog alertDialog= builder.create();
                        // The likes listener lives as long as the dialog.
                        alertDialog.setOnDismissListener(dialog -> dialogLikesRef.removeEventListener(dialogLikesListener));
                        alertDialog.show();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.getWindow().setGravity(Gravity.CENTER);

                        btnClose.setOnClickListener(v13 -> {
                            alertDialog.dismiss();
                        });
                    });

                    deleteLayout.setOnClickListener(v14 -> {
                        // The index of the tapped item selects the action. Index 0 is "Sí" and
                        // deletes the post, and index 1 only closes the dialog.
                        String[] items={"Sí","No"};

                        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(context);
                        // getDrawable(int, Theme) with a null theme loads the background without
                        // theme attributes.
                        builder.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_bg,null));

                        builder.setTitle("Desea eliminar esta publicación?")
                                .setItems(items, (dialog, which) -> {
                                    if(which==0){
                                        // removeValue deletes the whole post node, including the
                                        // Likes and Comentarios children nested under it. The
                                        // row's live listeners then receive a missing node and
                                        // show "0".
                                        FirebaseDatabase.getInstance()
                                                .getReference("Publicaciones")
                                                .child(myPublicacionesList.get(position).getPublicacionKey())
                                                .removeValue()
                                                .addOnSuccessListener(unused -> {
                                                    Toast.makeText(context,"Esta publicación fue eliminada",Toast.LENGTH_SHORT).show();
                                                    // The action sheet stays open under the confirmation
                                                    // and is closed only after a successful delete.
                                                    // After a failure it stays open and the error
                                                    // message is shown.
                                                    bottomSheetDialog.dismiss();
                                                })
                                                .addOnFailureListener(e -> Toast.makeText(context,""+e.getMessage(),Toast.LENGTH_SHORT).show());
                                    }else{
                                        dialog.dismiss();
                                    }
                                }).show();
                    });

                    // The content view is set after all four action handlers are wired, and the
                    // sheet is then shown.
                    bottomSheetDialog.setContentView(bottomSheetView);
                    bottomSheetDialog.show();
                }
            });
        }
    }
}
