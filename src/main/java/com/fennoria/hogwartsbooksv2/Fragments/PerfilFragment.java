/*
 * Displays the signed-in reader's profile screen from Firebase Realtime Database and keeps it
 * live. onCreateView binds the views and shows a loading dialog. It then attaches realtime
 * listeners to the user's Lectores node, to its Siguiendo and Seguidores children, and to the
 * Publicaciones entries whose userId matches the user. Each callback rewrites its part of the
 * screen on every change, and onDestroyView detaches all five listeners. Tapping the follower or
 * following counter opens a dialog that lists those users through its own listener, which is
 * removed when the dialog closes.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.github.marlonlom.utilities.timeago.TimeAgoMessages;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.MyPostAdapter;
import com.fennoria.hogwartsbooksv2.Adapters.UsersFollowingAdapter;
import com.fennoria.hogwartsbooksv2.Models.MyPublicaciones;
import com.fennoria.hogwartsbooksv2.Models.UsersFollowing;
import com.fennoria.hogwartsbooksv2.PaquetesActivity;
import com.fennoria.hogwartsbooksv2.PerfilActivity;
import com.fennoria.hogwartsbooksv2.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Database paths are built from the uid of the user signed in through FirebaseAuth, so the
 * fragment expects a signed-in session whenever its view is created.
 */
public class PerfilFragment extends Fragment {

    //Firebase
    private FirebaseUser currentUser;
    /**
     * mAuth, firebaseAuth and mAuthBox all hold FirebaseAuth.getInstance(), the default instance,
     * so each of them reaches the same signed-in user.
     */
    private FirebaseAuth mAuth;
    private FirebaseAuth firebaseAuth;
    private FirebaseDatabase firebaseDatabase;
    /**
     * Points at the Lectores root; the two user-list dialogs append the uid and Siguiendo or
     * Seguidores to it.
     */
    private DatabaseReference databaseReferenceImage;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuthBox;
    // The view's listeners, removed in onDestroyView
    private DatabaseReference datosRef, razaRef, siguiendoRef, seguidoresRef;
    private Query publicacionesQuery;
    private ValueEventListener datosListener, razaListener, siguiendoListener, seguidoresListener,
            publicacionesListener;

    //XML
    private TextView mTextViewMyNames, mTextViewDescription, mCountFollowers, mCountFollowing,
            mAccountTitle, mTextViewFechaRegistro, mCountPost, mTextViewLevel;
    private CircleImageView imgUserPhoto;
    private ImageView mImageViewEditProfile, mImageViewVerified, mImageViewFire, mImageViewVIP,
            mImageViewLevel, mRazaImage, mImageViewPortada;
    private LinearLayout linearSeguidores, linearSiguiendo;
    /**
     * One loading overlay shared by the profile callback and the posts callback; either of them
     * can close it.
     */
    private Dialog progressDialogThreeBounce;

    //usuarios que siguen y a los que sigue el usuario
    private RecyclerView followersRecyclerView;
    private RecyclerView followingRecyclerView;
    /**
     * Both user-list dialogs write into this adapter and into usersFollowingList, so the values
     * reflect whichever dialog's callback ran last.
     */
    UsersFollowingAdapter usersFollowingAdapter;
    MyPostAdapter myPostAdapter;
    private RecyclerView myPostsRecyclerView;


    /**
     * Text copies of the latest values written by the listeners; each callback overwrites them.
     */
    private String account, raza, countFollowers, countFollowing;

    //Listas de usuarios y publicaciones
    List<UsersFollowing> usersFollowingList;
    /**
     * Replaced by a new list on every posts callback, so a deleted post drops out instead of
     * staying from an earlier snapshot.
     */
    List<MyPublicaciones> publicacionesList;

    private FloatingActionButton fabperfilmoney;

    public PerfilFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);

        //Firebase
        mAuth = FirebaseAuth.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuthBox = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReferenceImage = firebaseDatabase.getReference("Lectores");

        myPostsRecyclerView = view.findViewById(R.id.myPostsRecyclerView);
        // Posts are laid out as a grid three cells wide.
        myPostsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        myPostsRecyclerView.setHasFixedSize(true);

        //XML
        mTextViewDescription = view.findViewById(R.id.txt_description);
        mTextViewLevel = view.findViewById(R.id.txtLevel);
        mTextViewMyNames = view.findViewById(R.id.txt_nombres_completos);
        mTextViewFechaRegistro = view.findViewById(R.id.txt_fecha_registro);
        mAccountTitle = view.findViewById(R.id.account_text);
        mCountFollowing = view.findViewById(R.id.countFollowing);
        mCountFollowers = view.findViewById(R.id.countFollowers);
        mCountPost = view.findViewById(R.id.countPost);
        mImageViewEditProfile = view.findViewById(R.id.editProfile);
        mImageViewLevel = view.findViewById(R.id.imgLevel);
        mImageViewPortada = view.findViewById(R.id.imgPortada);
        imgUserPhoto = view.findViewById(R.id.img_perfil_mis_datos);

        mImageViewVerified = view.findViewById(R.id.account_verified_profile);
        mImageViewFire = view.findViewById(R.id.account_pro_img);
        mImageViewVIP = view.findViewById(R.id.account_vip_img);
        mRazaImage = view.findViewById(R.id.myRazaImage);
        linearSeguidores = view.findViewById(R.id.linearSeguidores);
        linearSiguiendo = view.findViewById(R.id.linearSiguiendo);

        fabperfilmoney = view.findViewById(R.id.fabperfilmoney);
        // The overlay must exist before the listener methods below run, because their callbacks
        // call dismiss on it.
        initThreeBounce();
        progressDialogThreeBounce.show();
        mImageViewVerified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar snackbar = Snackbar.make(v,
                        "Esta cuenta está verificada",
                        Snackbar.LENGTH_SHORT);
                // Replaces the LENGTH_SHORT given to make with a fixed 3000 ms display time.
                snackbar.setDuration(3000);
                snackbar.setBackgroundTint(getResources().getColor(R.color.colorPrimaryDark));
                snackbar.show();
            }
        });

        // These calls only attach listeners, and their callbacks arrive later in whatever order
        // the data returns. Each listener is stored in a field that onDestroyView relies on.
        extraerDatosFirebase();
        loadRazaFromFirebase();
        countsFollows();
        mostrarPublicaciones();

        linearSeguidores.setOnClickListener(view1 -> showFollowers());
        linearSiguiendo.setOnClickListener(view1 -> showFollowings());

        fabperfilmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PaquetesActivity.class));
                // Called right after startActivity so that the zoom transition applies to this
                // launch.
                Animatoo.animateZoom(getContext());
            }
        });

        mImageViewEditProfile.setOnClickListener(view1 -> startActivity(new Intent(getContext(), PerfilActivity.class)));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removal relies on the five reference and listener fields set by the methods that
        // onCreateView calls; the dialogs' listeners are removed separately when each dialog is
        // dismissed.
        super.onDestroyView();
        // onCreateView attaches them again on the next visit.
        datosRef.removeEventListener(datosListener);
        razaRef.removeEventListener(razaListener);
        siguiendoRef.removeEventListener(siguiendoListener);
        seguidoresRef.removeEventListener(seguidoresListener);
        publicacionesQuery.removeEventListener(publicacionesListener);
    }

    /**
     * getActivity returns null once the fragment is detached, so the guard avoids calling finish
     * on nothing.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * Builds a borderless, non-cancelable loading dialog; because it cannot be cancelled, only the
     * database callbacks close it.
     */
    private void initThreeBounce() {
        // Built with the fragment's context, so it must be created while the fragment is attached.
        progressDialogThreeBounce = new Dialog(getContext());
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }

    private void extraerDatosFirebase() {

        // Reads the uid through getCurrentUser, which needs a signed-in user at this point.
        String uid = mAuth.getCurrentUser().getUid();
        datosRef = mDatabase.child("Lectores").child(uid);
        // addValueEventListener returns the listener it was given; storing it lets onDestroyView
        // detach it. The callback fires once with the current data and again after each change.
        datosListener = datosRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Every update first checks isAdded(); without it getContext() below could be null
                // and Glide or the views would be touched on a detached fragment.
                if (isAdded()) {

                    if (snapshot.exists()) {

                        // The node's children arrive as a map. The keys read here are later turned
                        // into text with toString, so each of them is expected to be present.
                        Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
                        Object nombre = map.get("name");
                        Object apellido = map.get("lastname");
                        Object imgPerfil = map.get("image");
                        Object imgPortada = map.get("imagePortada");
                        Object description = map.get("typingTo");
                        Object verificado = map.get("verificado");

                        String stringImg = imgPerfil.toString();
                        String stringBackground = imgPortada.toString();

                        //ACCOUNT
                        if (snapshot.child("account").exists()) {
                            // Concatenating with an empty string turns any stored type into text,
                            // so a stored "PRO" gives the string "PRO" for the comparisons below.
                            account = "" + snapshot.child("account").getValue();
                            //Validamos la cuenta del usuario registrado
                            if (account.equals("PRO")) {
                                mAccountTitle.setVisibility(View.VISIBLE);
                                mAccountTitle.setText("PRO");
                                mAccountTitle.setBackgroundResource(R.drawable.strokes_pro);
                                Glide.with(getContext()).load(R.raw.fire).into(mImageViewFire);
                                mImageViewVIP.setVisibility(View.GONE);

                            } else if (account.equals("VIP")) {
                                mImageViewVIP.setVisibility(View.VISIBLE);
                                mAccountTitle.setVisibility(View.GONE);
                                // VIP and FREE load the invisible resource into the fire view. The
                                // listener can fire again after the account changes, so an earlier
                                // fire animation has to be overwritten, not just left in place.
                                Glide.with(getContext()).load(R.raw.invisible).into(mImageViewFire);

                            } else {
                                mAccountTitle.setVisibility(View.VISIBLE);
                                mAccountTitle.setText("FREE");
                                mAccountTitle.setBackgroundResource(R.drawable.strokes);
                                mImageViewVIP.setVisibility(View.GONE);
                                Glide.with(getContext()).load(R.raw.invisible).into(mImageViewFire);

                            }
                        } else {
                            //Cuando no existe el campo account, le asignamos FREE
                            mAccountTitle.setVisibility(View.VISIBLE);
                            account = "FREE";
                            mAccountTitle.setText("FREE");
                            mAccountTitle.setBackgroundResource(R.drawable.strokes);
                            Glide.with(getContext()).load(R.raw.invisible).into(mImageViewFire);
                            mImageViewVIP.setVisibility(View.GONE);

                        }

                        // Builds the relative-time wording in Spanish, to match the "Miembro
                        // desde" prefix.
                        Locale language = Locale.forLanguageTag("es");
                        TimeAgoMessages timeAgoMessages = new TimeAgoMessages.Builder().withLocale(language).build();

                        // The creation time comes from the Firebase Auth account metadata in
                        // milliseconds, not from the database. An account created three days ago
                        // gives a three-day relative phrase.
                        long previous = mAuth.getCurrentUser().getMetadata().getCreationTimestamp();
                        String timeAgo = TimeAgo.using(previous, timeAgoMessages);

                        mTextViewFechaRegistro.setText("Miembro desde " + timeAgo);
                        mTextViewMyNames.setText(nombre.toString() + " " + apellido.toString());
                        mTextViewDescription.setText(description.toString());

                        // toString followed by trim accepts both a stored Boolean true and the
                        // string "true". Any other value, such as false, hides the badge.
                        if (verificado.toString().trim().equals("true")) {
                            mImageViewVerified.setVisibility(View.VISIBLE);
                        } else {
                            mImageViewVerified.setVisibility(View.GONE);
                        }
                        try {
                            // If the load call throws, the bundled perfil drawable is shown in its
                            // place.
                            Picasso.get().load(stringImg).into(imgUserPhoto);
                        } catch (Exception e) {
                            Picasso.get().load(R.drawable.perfil).into(imgUserPhoto);
                        }

                        try {
                            // A failed cover load is ignored, so the cover view keeps whatever it
                            // showed before.
                            Picasso.get().load(stringBackground).into(mImageViewPortada);
                        } catch (Exception e) {

                        }
                        // The overlay closes only when the node exists and the fragment is added.
                        // In any other case it stays open until the posts callback dismisses it.
                        progressDialogThreeBounce.dismiss();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Watches the same Lectores/uid node as extraerDatosFirebase through a second listener, but
     * reads only the "nivel" child to pick the house crest.
     */
    private void loadRazaFromFirebase() {

        razaRef = mDatabase.child("Lectores").child(firebaseAuth.getUid());
        razaListener = razaRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // A missing "nivel" child turns into the text "null", which matches none of
                    // the four houses, so the crest background stays unchanged.
                    raza = "" + snapshot.child("nivel").getValue();

                    if (raza.trim().equals("Gryffindor")) {
                        mRazaImage.setBackgroundResource(R.drawable.gryffindor);
                    } else if (raza.trim().equals("Hufflepuff")) {
                        mRazaImage.setBackgroundResource(R.drawable.hufflepuff);
                    } else if (raza.trim().equals("Ravenclaw")) {
                        mRazaImage.setBackgroundResource(R.drawable.ravenclaw);
                    } else if (raza.trim().equals("Slytherin")) {
                        mRazaImage.setBackgroundResource(R.drawable.slytherin);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Both counters count the direct children of a node under the user. Each node has its own
     * listener, so one counter updates without the other.
     */
    private void countsFollows() {

        siguiendoRef = mDatabase.child("Lectores").child(firebaseAuth.getUid()).child("Siguiendo");
        siguiendoListener = siguiendoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing Siguiendo node has zero children, so the counter shows "0" without a
                // special case.
                long follow = dataSnapshot.getChildrenCount();
                countFollowing = String.valueOf(follow);
                mCountFollowing.setText(countFollowing);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                System.out.println("Ocurrió un error: " + error.getCode());
            }
        });

        seguidoresRef = mDatabase.child("Lectores").child(firebaseAuth.getUid()).child("Seguidores");
        seguidoresListener = seguidoresRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // When "Seguidores" is absent the follower count goes back to 0 and the level to
                // the layout's Muggle, like the following count.
                if (dataSnapshot.exists()) {
                    long follow = dataSnapshot.getChildrenCount();
                    countFollowers = String.valueOf(follow);
                    mCountFollowers.setText(countFollowers);
                    // The count goes back to an int to choose the level. For example, 30 followers
                    // falls in 26 to 100 and shows Auror(a), while 600 shows Señor de la Muerte.
                    int numberFollow = Integer.parseInt(countFollowers);


                    // The ranges are 1–5, 6–25, 26–100, 101–500 and over 500. They do not overlap,
                    // so exactly one branch applies to any positive count.
                    if (numberFollow > 0 && numberFollow <= 5) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.muggle));
                        mTextViewLevel.setText("Muggle");
                    } else if (numberFollow > 5 && numberFollow <= 25) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.dragon));
                        mTextViewLevel.setText("Cuidador de Dragones");
                    } else if (numberFollow > 25 && numberFollow <= 100) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.auror));
                        mTextViewLevel.setText("Auror(a)");
                    } else if (numberFollow > 100 && numberFollow <= 500) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.mortifago));
                        mTextViewLevel.setText("Mortífago");
                    } else if (numberFollow > 500) {
                        mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.voldemort));
                        mTextViewLevel.setText("Señor de la Muerte");
                    }
                } else {
                    mCountFollowers.setText("0");
                    mImageViewLevel.setImageDrawable(getResources().getDrawable(R.drawable.muggle));
                    mTextViewLevel.setText("Muggle");
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                System.out.println("Ocurrió un error: " + error.getCode());

            }
        });

    }

    /**
     * Opens a dialog listing the users this account follows. A new listener is attached on each
     * opening and is removed when the dialog is dismissed.
     */
    private void showFollowings() {
        // Inflated without a parent because the AlertDialog supplies its own container once
        // setView is called.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_users_following, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        Button mButton = view.findViewById(R.id.btn_ok);

        followingRecyclerView = view.findViewById(R.id.recyclerViewFollowings);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        followingRecyclerView.setLayoutManager(linearLayoutManager);

        // Reads Lectores/uid/Siguiendo through the Lectores root reference. Each child becomes one
        // row.
        DatabaseReference ref = databaseReferenceImage.child(firebaseAuth.getUid()).child("Siguiendo");
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A new list and a new adapter are built on every change, so the dialog always
                // shows the current set of followed users.
                usersFollowingList = new ArrayList<>();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // Each child is mapped onto UsersFollowing by the database's bean mapping.
                    UsersFollowing users = ds.getValue(UsersFollowing.class);
                    usersFollowingList.add(users);
                }

                usersFollowingAdapter = new UsersFollowingAdapter(getActivity(), usersFollowingList);
                followingRecyclerView.setAdapter(usersFollowingAdapter);
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(dialog -> ref.removeEventListener(listener));
        alertDialog.show();

        // The window is styled after show. A transparent background leaves only the inflated
        // layout visible, centred on screen.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        mButton.setOnClickListener(view1 -> {
            // Dismissing here also triggers the dismiss listener, which detaches the database
            // listener.
            alertDialog.dismiss();
        });
    }

    /**
     * Works the same way as showFollowings but reads Lectores/uid/Seguidores, with its own layout
     * and button ids. It uses the same shared list and adapter fields.
     */
    private void showFollowers() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_users_followers, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        Button mButton = view.findViewById(R.id.btn_oks);

        followersRecyclerView = view.findViewById(R.id.recyclerViewFollowers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        followersRecyclerView.setLayoutManager(linearLayoutManager);

        // The followers path is read through the same Lectores root reference as the following
        // list.
        DatabaseReference ref = databaseReferenceImage.child(firebaseAuth.getUid()).child("Seguidores");
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                usersFollowingList = new ArrayList<>();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    UsersFollowing users = ds.getValue(UsersFollowing.class);
                    usersFollowingList.add(users);
                }

                usersFollowingAdapter = new UsersFollowingAdapter(getActivity(), usersFollowingList);
                followersRecyclerView.setAdapter(usersFollowingAdapter);
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        final AlertDialog alertDialog = builder.create();
        // The listener attached above is detached when this dialog is dismissed, whether by the
        // button or by another route.
        alertDialog.setOnDismissListener(dialog -> ref.removeEventListener(listener));
        alertDialog.show();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        mButton.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });


    }


    /**
     * Shows the same overlay instance that onCreateView already opened, so one dismiss from either
     * callback closes it.
     */
    private void mostrarPublicaciones() {
        progressDialogThreeBounce.show();

        // Sorting by userId and filtering with equalTo(uid) returns only the posts whose userId
        // child holds this user's uid.
        publicacionesQuery = FirebaseDatabase.getInstance().getReference("Publicaciones")
                .orderByChild("userId")
                .equalTo(firebaseAuth.getUid());
        publicacionesListener = publicacionesQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The list starts empty on every callback, so the grid matches the latest
                        // query result exactly.
                        publicacionesList = new ArrayList<>();

                        for (DataSnapshot ds : snapshot.getChildren()) {
                            MyPublicaciones publicaciones = ds.getValue(MyPublicaciones.class);
                            publicacionesList.add(publicaciones);
                        }

                        myPostAdapter = new MyPostAdapter(getActivity(), publicacionesList);
                        myPostsRecyclerView.setAdapter(myPostAdapter);
                        // The post counter shows the adapter's item count after the new adapter is
                        // attached.
                        mCountPost.setText(String.valueOf(myPostAdapter.getItemCount()));
                        progressDialogThreeBounce.dismiss();

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // An error closes the overlay so that it does not block the screen, then
                        // shows a short toast.
                        progressDialogThreeBounce.dismiss();
                        Toast.makeText(getContext(), "Ocurrió un error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Runs the same posts query and rebuilds the grid and counter like mostrarPublicaciones. It
     * keeps no reference to its query or listener and does not touch the loading overlay.
     */
    private void mostrarComentarios() {

        FirebaseDatabase.getInstance().getReference("Publicaciones")
                .orderByChild("userId")
                .equalTo(firebaseAuth.getUid())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Like the posts callback, it starts from a new list, so the grid shows
                        // exactly the posts in the latest snapshot.
                        publicacionesList = new ArrayList<>();

                        for (DataSnapshot ds : snapshot.getChildren()) {
                            MyPublicaciones publicaciones = ds.getValue(MyPublicaciones.class);
                            publicacionesList.add(publicaciones);
                        }

                        myPostAdapter = new MyPostAdapter(getActivity(), publicacionesList);
                        myPostsRecyclerView.setAdapter(myPostAdapter);
                        mCountPost.setText(String.valueOf(myPostAdapter.getItemCount()));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
    }

}
