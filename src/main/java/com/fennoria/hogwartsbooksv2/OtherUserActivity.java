/*
 * Shows another reader's profile, read from the "Lectores" node under the uid passed in the
 * "hisUid" extra, and lets the signed-in user follow or unfollow that reader. onCreate binds the
 * views, shows a loading dialog and then attaches six live database listeners: the profile node,
 * the signed-in user's own node, a follow check on the user's "Siguiendo", the profile's
 * "Siguiendo" and "Seguidores" counts, and the profile's posts in "Publicaciones". Each listener
 * keeps refreshing the views while it is attached, and onDestroy detaches all six. Following or
 * unfollowing writes or removes a pair of mirrored entries in both users' nodes.
 */
package com.fennoria.hogwartsbooksv2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.OtherPostAdapter;
import com.fennoria.hogwartsbooksv2.Models.OtherPublicaciones;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherUserActivity extends AppCompatActivity {


    /**
     * Filled by the listeners: the count views show the profile's posts, followers and following,
     * and the level views show a rank derived from the follower count.
     */
    private TextView mTextViewNames, mTextViewDescription, mCountPost, mCountFollowes,
            mCountFollowing, mTextViewLevel, mTextViewUsername;
    private ImageView mImageViewProfile, mImageViewPortada, mImageViewLevel, mImageViewVerified;
    /**
     * The follow listener and the click handlers switch these two buttons so that one of them is
     * visible: mButtonFollow while the user does not follow this profile, mButtonNotFollow while
     * they do.
     */
    MaterialButton mButtonFollow, mButtonNotFollow;
    RecyclerView otherPostsRecyclerView;
    private Dialog progressDialogThreeBounce;
    /**
     * Rebuilt from scratch on every posts snapshot.
     */
    List<OtherPublicaciones> otherPublicacionesList;
    OtherPostAdapter otherPostAdapter;
    FirebaseAuth firebaseAuth;
    DatabaseReference mDatabaseReference;
    // The screen's database listeners, removed in onDestroy.
    Query infoRef, actualRef, followRef, followingRef, followersRef, postsRef;
    /**
     * Each listener belongs to the Query with the same prefix, and both are assigned in the load
     * methods that onCreate calls.
     */
    ValueEventListener infoListener, actualListener, followListener, followingListener, followersListener, postsListener;

    /**
     * hisUID and keyUser both hold the "hisUid" extra. myUd holds the text of the signed-in user's
     * "uid" child.
     */
    private String verified, keyUser, hisUID, myUd;
    /**
     * actualName is the signed-in user's name, stored in the profile's "Seguidores" entry on
     * follow. nameUser is the profile's name, used in the "Siguiendo" entry and in the toasts.
     * Both stay null until their listener delivers its first snapshot.
     */
    String actualName, nameUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_other_user);

        //INICIOS
        mTextViewNames = findViewById(R.id.txt_nombres_completos_other);
        mTextViewDescription = findViewById(R.id.txt_description_other);
        mTextViewLevel = findViewById(R.id.txtLevelOther);
        mCountFollowes = findViewById(R.id.countFollowersOther);
        mCountFollowing = findViewById(R.id.countFollowingOther);
        mCountPost = findViewById(R.id.countPostOther);
        otherPostsRecyclerView = findViewById(R.id.otherPostsRecyclerView);
        mImageViewProfile = findViewById(R.id.img_perfil_mis_datos_other);
        mImageViewPortada = findViewById(R.id.imgPortadaOther);
        mImageViewLevel = findViewById(R.id.imgLevelOther);
        mImageViewVerified = findViewById(R.id.account_verified_other_profile);
        mTextViewUsername = findViewById(R.id.txt_usernameOther);

        // Shows the posts as a three-column grid.
        otherPostsRecyclerView.setLayoutManager(new GridLayoutManager(OtherUserActivity.this, 3));
        otherPostsRecyclerView.setHasFixedSize(true);

        //FIREBASE
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();
        firebaseAuth = FirebaseAuth.getInstance();
        // getExtras() is null if the activity was started without extras, so the caller must
        // always put "hisUid" in the intent.
        hisUID = getIntent().getExtras().getString("hisUid");
        keyUser = getIntent().getExtras().getString("hisUid");

        //THREE BOUNCE
        initThreeBounce();
        // The loading dialog is not cancelable; cargarInfoOtherUser dismisses it once the user's
        // node has been read, or the read has failed.
        progressDialogThreeBounce.show();

        //BOTONES
        mButtonFollow = findViewById(R.id.btnFollow);
        mButtonNotFollow = findViewById(R.id.btnNotFollow);

        //FOLLOWERS / FOLLOWING
        cargarInfoOtherUser();
        loadInfoActual();
        loadFollowOrNot();
        countsFollows();
        countPosts();


        // Writes {id, names} under my Siguiendo/<profile uid>. Only after that write succeeds does
        // it write the mirrored {id, names} under the profile's Seguidores/<my uid>.
        mButtonFollow.setOnClickListener(view -> {
            final String myId = firebaseAuth.getUid();
            final String userId = keyUser;

            Map<String, String> map = new HashMap<>();

            map.put("id", userId);
            map.put("names", nameUser);

            // The entry is keyed by the followed uid, so following again overwrites the same entry
            // and never adds a second one.
            mDatabaseReference.child("Lectores").child(firebaseAuth.getUid())
                    .child("Siguiendo").child(userId).setValue(map)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            mButtonFollow.setVisibility(View.GONE);
                            mButtonNotFollow.setVisibility(View.VISIBLE);
                            Toast.makeText(OtherUserActivity.this, "Estás siguiendo a " + nameUser, Toast.LENGTH_SHORT).show();

                            Map<String, String> map2 = new HashMap<>();

                            map2.put("id", myId);
                            map2.put("names", actualName);

                            // This change to the profile's Seguidores fires followersListener,
                            // which refreshes the follower count and the level.
                            mDatabaseReference.child("Lectores").child(userId)
                                    .child("Seguidores").child(myId).setValue(map2);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(OtherUserActivity.this, "Ocurrió un error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        });


        // Asks for confirmation with a two-item list, where index 0 is "Sí" and index 1 is "No".
        mButtonNotFollow.setOnClickListener(view -> {
            final String myId = firebaseAuth.getUid();
            final String userId = keyUser;


            String[] opciones = {"Sí", "No"};


            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
            alertDialog.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg, null));
            String txt = "Dejar de Seguir a " + nameUser + " ?";
            alertDialog.setTitle(txt).setItems(opciones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        // Removes my Siguiendo entry first. Only when that succeeds does it remove
                        // my entry from the profile's Seguidores, mirroring the follow order.
                        mDatabaseReference.child("Lectores").child(firebaseAuth.getUid())
                                .child("Siguiendo").child(userId).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                mButtonNotFollow.setVisibility(View.GONE);
                                mButtonFollow.setVisibility(View.VISIBLE);
                                Toast.makeText(OtherUserActivity.this, "Dejaste de seguir a " + nameUser, Toast.LENGTH_SHORT).show();

                                //DELETE ME FROM HIS FOLLOWERS

                                mDatabaseReference.child("Lectores").child(userId)
                                        .child("Seguidores").child(firebaseAuth.getUid()).removeValue();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(OtherUserActivity.this, "Ocurrió un error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The dialog closes at once while the removal runs. The success callback
                        // later swaps the buttons.
                        dialogInterface.dismiss();

                    } else {
                        dialogInterface.dismiss();
                    }

                }
            }).show();


        });


        mImageViewVerified.setOnClickListener(view -> {
            Snackbar snackbar = Snackbar.make(view, "Esta cuenta está verificada", Snackbar.LENGTH_SHORT);

            //CHANGE DURATION OF SNACKBAR
            snackbar.setDuration(3000);

            //SET THE BACKGROUND COLOR OF SNACKBAR
            snackbar.setBackgroundTint(getResources().getColor(R.color.colorPrimaryDark));
            snackbar.show();
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every listener so no callback touches the views of a destroyed activity. Each
        // Query and listener field must have been assigned in onCreate before this runs.
        infoRef.removeEventListener(infoListener);
        actualRef.removeEventListener(actualListener);
        followRef.removeEventListener(followListener);
        followingRef.removeEventListener(followingListener);
        followersRef.removeEventListener(followersListener);
        postsRef.removeEventListener(postsListener);
    }

    /**
     * Builds a dialog with no title and a transparent window, so that only the loading layout
     * shows.
     */
    private void initThreeBounce() {

        progressDialogThreeBounce = new Dialog(this);
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }

    private void cargarInfoOtherUser() {


        // A value listener, so this callback runs again whenever any child of the profile node
        // changes.
        infoRef = mDatabaseReference.child("Lectores").child(hisUID);
        infoListener = infoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // Concatenating with "" turns a missing child into the text "null" instead of
                    // a Java null; a missing image is read as the empty path.
                    String image = snapshot.child("image").exists() ? "" + snapshot.child("image").getValue() : "";
                    String imagePortada = snapshot.child("imagePortada").exists() ? "" + snapshot.child("imagePortada").getValue() : "";

                    // Reads as the text "null" when the name child is missing, and that text then
                    // shows in the name view and in the toasts.
                    nameUser = "" + snapshot.child("nameandlastname").getValue();

                    String description = "" + snapshot.child("typingTo").getValue();

                    // After the concatenation verified is a non-null string. The badge shows only
                    // when its text is exactly "true", as with a stored boolean true or the string
                    // "true".
                    verified = "" + snapshot.child("verificado").getValue();

                    String username = "" + snapshot.child("username").getValue();

                    // Picasso's load throws on an empty path, and the catch falls back to a
                    // default image.
                    try {
                        Picasso.get().load(image).into(mImageViewProfile);
                    } catch (Exception e) {
                        Picasso.get().load(R.drawable.perfil).into(mImageViewProfile);
                    }

                    try {
                        Picasso.get().load(imagePortada).into(mImageViewPortada);
                    } catch (Exception e) {
                        Picasso.get().load(R.color.color32).into(mImageViewPortada);
                    }


                    mTextViewNames.setText(nameUser);
                    mTextViewDescription.setText(description);
                    mTextViewUsername.setText("@" + username);
                    if (verified != null) {
                        if (verified.equals("true")) {
                            mImageViewVerified.setVisibility(View.VISIBLE);
                        } else {
                            mImageViewVerified.setVisibility(View.GONE);
                        }
                    }

                    // The dialog is dismissed on every outcome (found, missing or cancelled) so
                    // that the screen is not left blocked.
                    progressDialogThreeBounce.dismiss();
                } else {
                    progressDialogThreeBounce.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                progressDialogThreeBounce.dismiss();
                Toast.makeText(OtherUserActivity.this, "Ocurrió un error", Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void loadInfoActual() {

        // Reads the signed-in user's own node to get the name that the follow action writes into
        // the profile's followers.
        actualRef = mDatabaseReference.child("Lectores").child(firebaseAuth.getUid());
        actualListener = actualRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                if (snapshot.exists()) {

                    actualName = "" + snapshot.child("nameandlastname").getValue();
                    myUd = "" + snapshot.child("uid").getValue();

                    // Se cargan datos

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    //CARGAR FOLLOWING OR NOT
    private void loadFollowOrNot() {

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("Lectores")
                .child(firebaseAuth.getUid()).child("Siguiendo");
        followRef = myRef.orderByChild("id").equalTo(keyUser);
        followListener = followRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // On an empty result the loop does nothing, so the buttons keep their visibility.
                // After an unfollow, the unfollow success callback is what switches them back.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    //SI ENTRA EN LISTA, SIGNIFICA QUE LO SIGUE
                    mButtonFollow.setVisibility(View.GONE);
                    mButtonNotFollow.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void countsFollows() {
        // Counts the children of the profile's Siguiendo. A missing node gives a count of 0.
        followingRef = mDatabaseReference.child("Lectores").child(keyUser).child("Siguiendo");
        followingListener = followingRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                long numeroDeHijos = snapshot.getChildrenCount();
                mCountFollowing.setText(String.valueOf(numeroDeHijos));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.out.println("Ocurrió un error: " + error.getCode());
            }
        });


        followersRef = mDatabaseReference.child("Lectores").child(keyUser).child("Seguidores");
        followersListener = followersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // With zero followers the node does not exist: the count goes back to 0, the level
                // to the layout's Muggle, and a toast is shown.
                if (snapshot.exists()) {
                    // getChildrenCount returns a long, and the text round-trip converts it to an
                    // int for the range checks.
                    long numeroDeHijos = snapshot.getChildrenCount();
                    mCountFollowes.setText(String.valueOf(numeroDeHijos));

                    int foll = Integer.parseInt(String.valueOf(numeroDeHijos));

                    // The ranks by follower count are 1–5 Muggle, 6–25 Cuidador de Dragones,
                    // 26–100 Auror(a), 101–500 Mortífago and over 500 Señor de la Muerte. For
                    // example, 30 followers fails the first two checks and shows Auror(a).
                    if (foll > 0 && foll <= 5) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.muggle));
                        mTextViewLevel.setText("Muggle");
                    } else if (foll > 5 && foll <= 25) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.dragon));
                        mTextViewLevel.setText("Cuidador de Dragones");
                    } else if (foll > 25 && foll <= 100) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.auror));
                        mTextViewLevel.setText("Auror(a)");
                    } else if (foll > 100 && foll <= 500) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.mortifago));
                        mTextViewLevel.setText("Mortífago");
                    } else if (foll > 500) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.voldemort));
                        mTextViewLevel.setText("Señor de la Muerte");
                    }


                } else {
                    mCountFollowes.setText("0");
                    mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.muggle));
                    mTextViewLevel.setText("Muggle");
                    Toast.makeText(OtherUserActivity.this, nameUser + " aún no tiene seguidores", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.out.println("Ocurrió un error: " + error.getCode());
            }
        });


    }


    private void countPosts() {


        //CONSULTA A DATABASE
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("Publicaciones");
        // A live query over all posts, filtered to those whose "userId" equals the profile uid.
        postsRef = myRef.orderByChild("userId").equalTo(keyUser);
        postsListener = postsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A new list and adapter are built on every snapshot, so deleted posts drop out
                // and new ones appear.
                otherPublicacionesList = new ArrayList<>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    OtherPublicaciones otherPublicaciones = ds.getValue(OtherPublicaciones.class);

                    otherPublicacionesList.add(otherPublicaciones);

                }

                otherPostAdapter = new OtherPostAdapter(OtherUserActivity.this, otherPublicacionesList);

                otherPostsRecyclerView.setAdapter(otherPostAdapter);

                // The post count is the number of posts that matched the query.
                mCountPost.setText(String.valueOf(otherPostAdapter.getItemCount()));

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


    }
}
