/*
 * Shows the children of the "Peliculas" node of a Firebase Realtime Database as a two-column grid
 * of Pelis items. onCreateView inflates the layout, sets up the RecyclerView and the database
 * reference, and shows a modal loading dialog. onStart then attaches a value listener whose
 * callback rebuilds the list and adapter from each full snapshot and closes the dialog, and onStop
 * detaches that listener. The reference, dialog and recycler created in onCreateView are used by
 * the later lifecycle callbacks, so onCreateView must run before onStart.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.PelisAdapter;
import com.fennoria.hogwartsbooksv2.Models.Pelis;
import com.fennoria.hogwartsbooksv2.R;

import java.util.ArrayList;
import java.util.List;

public class OrdenFragment extends Fragment {
    //Thumb fire base
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    DatabaseReference ref;
    //Thumb
    RecyclerView peliRecyclerView;
    List<Pelis> pelisList;
    PelisAdapter pelisAdapter;

    //Usuarios
    private TextView clic;
    private Dialog progressDialogThreeBounce;
    private DatabaseReference mDatabaseReference;
    FirebaseAuth mAuth;
    /**
     * Holds the exact listener instance returned in onStart, because removeEventListener in onStop
     * needs that same object to detach it.
     */
    ValueEventListener pelisListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orden, container,false);

        //Usuarios
        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        //Thumb recycler
        peliRecyclerView = view.findViewById(R.id.pelisRV);
        // Two columns per row, so five movies fill three rows with one cell left empty in the last
        // row.
        peliRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        peliRecyclerView.setHasFixedSize(true);
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("Peliculas");
        initThreeBounce();
        // Shown before onStart attaches the listener, so the dialog covers the screen until the
        // first snapshot or an error arrives.
        progressDialogThreeBounce.show();

        return view;
    }

    // Builds the untitled, non-cancelable loading dialog shown until the list arrives
    private void initThreeBounce(){
        progressDialogThreeBounce = new Dialog(getContext());
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }


    @Override
    public void onStart() {
        super.onStart();

        // The listener is registered each time the fragment starts and removed in onStop, so it
        // does not fire while the fragment is stopped, and a restart does not add another one.
        pelisListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A value listener delivers the whole node on every change, so the list is rebuilt
                // from scratch; with three movies stored and one added, the next callback yields
                // four entries, not seven.
                pelisList = new ArrayList<>();
                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    // Each child is mapped onto a Pelis object through its fields; entries keep
                    // the node's child order.
                    Pelis peli = ds.getValue(Pelis.class);
                    pelisList.add(peli);
                }

                // A new adapter replaces the old one on every change, so the grid always shows
                // just the latest snapshot.
                pelisAdapter = new PelisAdapter(getActivity(), pelisList);
                peliRecyclerView.setAdapter(pelisAdapter);
                // The loading dialog is closed when data arrives or in onCancelled, since it is
                // not cancelable and the user cannot close it.
                progressDialogThreeBounce.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialogThreeBounce.dismiss();
                Toast.makeText(getContext(), "Ocurrió un error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart always runs before onStop, so pelisListener is set here to the listener added in
        // the matching start.
        databaseReference.removeEventListener(pelisListener);
    }
}
