/*
 * Shows the book catalogue from the Libros node as a two-column grid, along with the signed-in
 * reader's money balance. onCreateView builds and shows a loading dialog and starts a live
 * listener on the reader's profile. onStart attaches a live listener to Libros, whose answer fills
 * the grid and closes the dialog. Each listener is removed in the lifecycle step that matches
 * where it was added, onStop or onDestroyView, and both callbacks write to views created in
 * onCreateView.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.PostAdapter;
import com.fennoria.hogwartsbooksv2.Common.Common;
import com.fennoria.hogwartsbooksv2.Models.Post;
import com.fennoria.hogwartsbooksv2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LibrosFragment extends Fragment {

    /**
     * Built by initThreeBounce before onCreateView shows it; only the books listener closes it.
     */
    private Dialog progressDialogThreeBounce;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    RecyclerView postRecyclerView;
    PostAdapter postAdapter;
    List<Post> postList;
    private DatabaseReference mDatabaseReference;
    private double ahorrado;
    /**
     * Last money value read from the profile, as text.
     */
    String misSolaris;
    TextView solarisH;
    FirebaseAuth mAuth;
    // The books listener lives from onStart to onStop, the balance one as long as the view
    ValueEventListener librosListener, saldoListener;
    private DatabaseReference saldoRef;

    public LibrosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_libros, container, false);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        postRecyclerView = view.findViewById(R.id.postRV);
        // Two books per row.
        postRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        postRecyclerView.setHasFixedSize(true);

        firebaseDatabase = FirebaseDatabase.getInstance();
        solarisH = view.findViewById(R.id.solarisHome);

        // The catalogue node, read whole on every change.
        databaseReference = firebaseDatabase.getReference("Libros");

        // initThreeBounce must run before show, because it creates the dialog.
        initThreeBounce();
        progressDialogThreeBounce.show();
        extraerDatosFirebase();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every onStart and removed in onStop, so a restart does not add another
        // listener; every change rebuilds the list and a new adapter.
        librosListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                postList = new ArrayList<>();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    // Each child is mapped onto Post by its field names, and the grid keeps the
                    // order the snapshot returns them in.
                    Post data = dataSnapshot.getValue(Post.class);
                    postList.add(data);
                }
                // A fresh adapter per change replaces the old one instead of updating it, with
                // getActivity as its context.
                postAdapter = new PostAdapter(getActivity(), postList);
                postRecyclerView.setAdapter(postAdapter);
                // Dismissed on data or in onCancelled, as the dialog is not cancelable.
                progressDialogThreeBounce.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialogThreeBounce.dismiss();
                Toast.makeText(getContext(), "Ocurrió un error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the add in onStart, so only one books listener is active while the fragment is
        // started.
        databaseReference.removeEventListener(librosListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // saldoRef and saldoListener are set in onCreateView, so they exist whenever a view was
        // created.
        saldoRef.removeEventListener(saldoListener);
    }

    private void extraerDatosFirebase() {
        // Needs a signed-in user: getCurrentUser returns null when there is none, and getUid would
        // then throw.
        FirebaseUser user = mAuth.getCurrentUser();
        String uid = user.getUid();
        saldoRef = mDatabaseReference.child(Common.NODO_LECTORES)
                .child(uid);
        saldoListener = saldoRef
                .addValueEventListener(new ValueEventListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // isAdded guards the text update after the fragment is detached.
                        if (isAdded()) {
                            if (snapshot.exists()) {
                                // The whole profile arrives as a map; a missing money key shows as
                                // "null G". Example: money 250 shows "250 G".
                                Map<String, Object> a = (Map<String, Object>) snapshot.getValue();
                                misSolaris = String.valueOf(a.get("money"));
                                solarisH.setText(misSolaris + " G");
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    private void initThreeBounce() {
        // Uses getContext, so it must run while the fragment is attached, as it does in
        // onCreateView.
        progressDialogThreeBounce = new Dialog(getContext());
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own content visible, without
        // the default dialog frame.
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        // Back presses and outside taps cannot close it.
        progressDialogThreeBounce.setCancelable(false);
    }

}
