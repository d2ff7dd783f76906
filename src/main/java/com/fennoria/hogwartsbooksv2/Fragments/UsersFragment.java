/*
 * Lists readers from the Lectores node starting at a letter chosen in a spinner, with a live count
 * and a text filter. Each selection calls getAllUsers, which detaches the previous listener and
 * builds a query ordered by username starting at that letter. It then attaches a new live listener
 * that refills the shared userList in place and notifies the adapter. Typing filters through the
 * adapter's own filter, and onDestroyView detaches the last listener. A separate icon opens
 * ShareActivity.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.UserListAdapter;
import com.fennoria.hogwartsbooksv2.Models.UsersModel;
import com.fennoria.hogwartsbooksv2.R;
import com.fennoria.hogwartsbooksv2.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class UsersFragment extends Fragment {

    private UserListAdapter usersAdapter;
    private List<UsersModel> userList;
    private RecyclerView recyclerView;
    private EditText searchUserEt;
    private Spinner sp_letters;
    private TextView numLectores;
    /**
     * Start value for the query; the spinner's choice replaces it before a load runs.
     */
    private String selected = "a";
    private ImageView btnScanUsers;

    private Dialog progressDialogThreeBounce;

    FirebaseAuth mAuth;
    private DatabaseReference mDatabaseReference;
    // The chosen letter's listener, replaced on each pick and removed in onDestroyView
    private Query usersQuery;
    /**
     * Always assigned together with usersQuery, so a non-null listener implies a query to remove
     * it from.
     */
    private ValueEventListener usersListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_users, container, false);

        initThreeBounce();
        progressDialogThreeBounce.show();

        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        recyclerView = view.findViewById(R.id.result_list);
        recyclerView.setHasFixedSize(true);
        numLectores = view.findViewById(R.id.heading_label);
        btnScanUsers = view.findViewById(R.id.btnScanUsers);
        searchUserEt = view.findViewById(R.id.searchUserEt);
        sp_letters = view.findViewById(R.id.sp_letters);

        userList = new ArrayList<>();

        // The adapter holds this same list instance, so getAllUsers clears and refills it and
        // calls notifyDataSetChanged instead of creating a new adapter.
        usersAdapter = new UserListAdapter(getContext(), userList);
        recyclerView.setAdapter(usersAdapter);

        btnScanUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ShareActivity.class));
            }
        });


        // Spinner entries come from the list_atoz array resource; the selected item's text becomes
        // the query's start value.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.list_atoz, R.layout.modelos_spinner);
        adapter.setDropDownViewResource(R.layout.modelos_spinner);
        sp_letters.setAdapter(adapter);
        sp_letters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // A spinner reports its initial item once laid out, so this also performs the
                // first load with the array's first entry.
                selected = adapterView.getItemAtPosition(position).toString();
                searchUserEt.setEnabled(true);
                getAllUsers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        searchUserEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try{
                    // Each keystroke re-runs the adapter's filter with the full current text; any
                    // exception is printed instead of propagating.
                    usersAdapter.getFilter().filter(charSequence);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached here because the views this listener updates are gone; a later view gets its
        // own query through a new selection.
        if (usersListener != null) usersQuery.removeEventListener(usersListener);
    }


    private void initThreeBounce(){

        progressDialogThreeBounce = new Dialog(getContext());
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }


    private void getAllUsers(){
         // Removes the previous letter's listener first, so only one query ever updates the list.
         if (usersListener != null) usersQuery.removeEventListener(usersListener);
         usersQuery = FirebaseDatabase.getInstance().getReference("Lectores")
                 .orderByChild("username")
                .startAt(selected);
         usersListener = usersQuery
                 .addValueEventListener(new ValueEventListener() {
                     @Override
                     public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Cleared in place so the adapter's reference stays valid; each snapshot
                        // carries the complete result, not a change set.
                        userList.clear();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                            UsersModel model = dataSnapshot.getValue(UsersModel.class);
                            userList.add(model);

                        }
                        // The count is taken from the full query result, before any text filter
                        // applies.
                        numLectores.setText("Lectores ("+ userList.size()+")");
                        progressDialogThreeBounce.dismiss();
                        usersAdapter.notifyDataSetChanged();
                     }

                     @Override
                     public void onCancelled(@NonNull DatabaseError error) {
                        progressDialogThreeBounce.dismiss();
                        Toast.makeText(getContext(), "Ocurrió un error", Toast.LENGTH_SHORT).show();
                     }
                 });
    }
}
