/*
 * Shows the posts under Publicaciones as a snap-paged vertical feed in random order. cargarDatos
 * reads the node once, rebuilds the list and a new PublicacionAdapter, and wraps the read in the
 * blocking loading dialog. It runs from onCreateView, from onResume each time the fragment returns
 * to the foreground, and from a swipe-to-refresh gesture.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.PublicacionAdapter;
import com.fennoria.hogwartsbooksv2.Models.Publicaciones;
import com.fennoria.hogwartsbooksv2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostsFragment extends Fragment {

    RecyclerView publicacionRecyclerView;
    PublicacionAdapter publicacionAdapter;
    List<Publicaciones> publicacionesList;

    private Dialog progressDialogThreeBounce;


    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    FirebaseAuth mAuth;
    private DatabaseReference mDatabaseReference;

    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts, container, false);

        // Built and shown before the first load; cargarDatos calls show() again itself, which
        // simply keeps an already visible dialog up.
        initThreeBounce();
        progressDialogThreeBounce.show();

        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        publicacionRecyclerView = view.findViewById(R.id.publicacionRv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Reverse layout with stack-from-end anchors the list at its last item and lays items out
        // bottom to top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        publicacionRecyclerView.setLayoutManager(layoutManager);

        // Snaps each fling to a single item, so the feed moves one post per page.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(publicacionRecyclerView);

        // Init db
        firebaseDatabase = FirebaseDatabase.getInstance();
        // The node that every load reads from.
        databaseReference = firebaseDatabase. getReference("Publicaciones");

        cargarDatos();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                cargarDatos();
                // The swipe spinner is cleared at once; the loading dialog shown by cargarDatos
                // indicates progress instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    private void initThreeBounce(){

        progressDialogThreeBounce = new Dialog(getContext());
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }

    /**
     * A single-value read, so no listener stays attached; every call replaces the list and the
     * adapter rather than updating them.
     */
    private void cargarDatos(){
        progressDialogThreeBounce.show();
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                publicacionesList = new ArrayList<>();
                for (DataSnapshot itemSnapshot : snapshot.getChildren()){
                    Publicaciones model = itemSnapshot.getValue(Publicaciones.class);
                    publicacionesList.add(model);
                    // The list is reshuffled after each add, so the final order is random and does
                    // not follow the keys' order.
                    Collections.shuffle(publicacionesList);
                }

                publicacionAdapter = new PublicacionAdapter(getActivity(), publicacionesList);
                publicacionRecyclerView.setAdapter(publicacionAdapter);

                progressDialogThreeBounce.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Dismissed on failure too, since the dialog is not cancelable and would otherwise
                // cover the screen.
                progressDialogThreeBounce.dismiss();
                Toast.makeText(getContext(), "Ocurrió un error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display as well, right after onCreateView's load, and again on each return
        // to this screen.
        cargarDatos();
    }
}
