/*
 * Shows the VIP room: a list of the members under UsuariosVIP in random order, and an info button
 * that opens a dialog leading to PaquetesActivity. onCreateView first starts a live listener on
 * the signed-in reader's profile, which hides the button for VIP accounts. It then starts a live
 * listener on UsuariosVIP that rebuilds the list on each change. Both listeners are removed in
 * onDestroyView. When UsersVIPAdapter binds rows it may delete expired members from UsuariosVIP,
 * which fires that listener again and redraws the list without them.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.UsersVIPAdapter;
import com.fennoria.hogwartsbooksv2.Common.Common;
import com.fennoria.hogwartsbooksv2.Models.UsersVIP;
import com.fennoria.hogwartsbooksv2.PaquetesActivity;
import com.fennoria.hogwartsbooksv2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MembersVIPFragment extends Fragment {

    private RecyclerView rvUsersVIP;
    private List<UsersVIP> userList;
    private UsersVIPAdapter usersAdapter;
    /**
     * Name and uid from the profile, filled by the profile listener; a missing field becomes the
     * text "null".
     */
    String ident;
    String name;
    private ImageButton showInfoVIP;
    FirebaseAuth mAuth;
    private DatabaseReference mDatabaseReference;
    // The view's listeners, removed in onDestroyView
    private DatabaseReference vipRef, cuentaRef;
    private ValueEventListener vipListener, cuentaListener;

    public MembersVIPFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members_v_i_p, container, false);

        showInfoVIP = view.findViewById(R.id.showInfoVIP);
        rvUsersVIP = view.findViewById(R.id.rvUsersVIP);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        rvUsersVIP.setHasFixedSize(true);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        // Runs before the button gets its click listener, but the profile answer arrives later, so
        // the button's visibility is set only once the profile loads.
        retrieveDatos();
        showInfoVIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //inflamos la vista
                LayoutInflater myInflater = LayoutInflater.from(getContext());
                // Inflated with no parent, so the dialog decides how it is laid out.
                View myView = myInflater.inflate(R.layout.layout_members,null);
                //configuramos el dialog en que se mostrara
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(myView);

                Button confirmar = myView.findViewById(R.id.btnMemberVIP);

                // Opens the package screen with a zoom transition; nothing here dismisses the
                // dialog, so it stays open behind that screen.
                confirmar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), PaquetesActivity.class));
                        Animatoo.animateZoom(getContext());


                    }

                });
                // A new dialog is built on every tap, and its transparent window background lets
                // the shape of layout_members show without the dialog frame.
                AlertDialog confirmarPlay = builder.create();
                confirmarPlay.show();
                confirmarPlay.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmarPlay.getWindow().setGravity(Gravity.CENTER);
            }
        });

        // Starts the list listener, which stays active while the view exists.
        getUsers();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both refs were set in onCreateView, by retrieveDatos and getUsers.
        vipRef.removeEventListener(vipListener);
        cuentaRef.removeEventListener(cuentaListener);
    }

    /**
     * Returns true only when the package manager finds packageName; NameNotFoundException means it
     * is not installed.
     */
    private boolean appInstallOrNot(String packageName) {
        PackageManager packageManager = getContext().getPackageManager();
        boolean app_installed = false;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void getUsers() {
        // Listens to the whole VIP node, so adding, changing or removing any member triggers a
        // full reload.
        vipRef = FirebaseDatabase.getInstance().getReference(Common.NODO_USERS_VIP);
        vipListener = vipRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A new list on every change.
                userList = new ArrayList<>();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    UsersVIP data = dataSnapshot.getValue(UsersVIP.class);
                    userList.add(data);
                    // Shuffling after each add leaves the list in random order, so every reload
                    // reorders the rows, including reloads caused by a removal in the adapter.
                    Collections.shuffle(userList);
                }
                // A new adapter per change; notifyDataSetChanged after setAdapter redraws the list
                // with the new data.
                usersAdapter = new UsersVIPAdapter(getActivity(), userList);
                rvUsersVIP.setAdapter(usersAdapter);
                usersAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void retrieveDatos() {
        // Needs a signed-in user: getCurrentUser returns null when there is none, and getUid would
        // then throw.
        FirebaseUser user = mAuth.getCurrentUser();
        String uid = user.getUid();
        cuentaRef = mDatabaseReference.child(Common.NODO_LECTORES)
                .child(uid);
        cuentaListener = cuentaRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            name = "" + snapshot.child("nameandlastname").getValue();
                            ident = "" + snapshot.child("uid").getValue();
                            String accType = ""+snapshot.child("account").getValue();
                            // Only a VIP account hides the info button; PRO, any other value and a
                            // missing account field all show it. Example: account "VIP" gives
                            // GONE, and "PRO" gives VISIBLE.
                            if (snapshot.child("account").exists()) {
                                if (accType.equals("PRO")){
                                    showInfoVIP.setVisibility(View.VISIBLE);
                                }else if (accType.equals("VIP")){
                                    showInfoVIP.setVisibility(View.GONE);
                                }else{
                                    showInfoVIP.setVisibility(View.VISIBLE);
                                }
                            }else{
                                showInfoVIP.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }
}
