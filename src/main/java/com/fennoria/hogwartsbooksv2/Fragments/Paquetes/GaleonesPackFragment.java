/*
 * Shows five galleon pack cards. The first two only show a not-available toast, and the other
 * three open a purchase dialog priced at 1.49, 2.49 or 4.49. That dialog loads every child of the
 * Socios node into a list shown by SociosAdapter. It also offers a card that opens an external
 * payment link with the chosen amount appended. The amount travels as a string and is used only in
 * that link.
 */
package com.fennoria.hogwartsbooksv2.Fragments.Paquetes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Adapters.SociosAdapter;
import com.fennoria.hogwartsbooksv2.Models.Socios;
import com.fennoria.hogwartsbooksv2.R;

import java.util.ArrayList;
import java.util.List;

public class GaleonesPackFragment extends Fragment {

    /**
     * Factory that takes no arguments, so each caller gets a fresh fragment with nothing to
     * configure.
     */
    public static GaleonesPackFragment getInstance(){
        return new GaleonesPackFragment();
    }

    /**
     * Bound in onCreateView from the inflated layout; each card maps either to one fixed price or
     * to the not-available notice.
     */
    CardView cardViewGaleonOne, cardViewGaleonTwo, cardViewGaleonThree,
            cardViewGaleonFour, cardViewGaleonFive;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_galeones_pack, container, false);

        cardViewGaleonOne = view.findViewById(R.id.cardViewGaleonOne);
        cardViewGaleonTwo = view.findViewById(R.id.cardViewGaleonTwo);
        cardViewGaleonThree = view.findViewById(R.id.cardViewGaleonTree);
        cardViewGaleonFour = view.findViewById(R.id.cardViewGaleonFour);
        cardViewGaleonFive = view.findViewById(R.id.cardViewGaleonFive);

        cardViewGaleonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Por el momento esta opción no está disponible.", Toast.LENGTH_SHORT).show();
            }
        });
        cardViewGaleonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Por el momento esta opción no está disponible.", Toast.LENGTH_SHORT).show();
            }
        });
        cardViewGaleonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Amounts are kept in the exact text form they take in the payment link, so this
                // card's link ends in 1.49.
                showBuy("1.49");
            }
        });
        cardViewGaleonFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBuy("2.49");
            }
        });
        cardViewGaleonFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBuy("4.49");
            }
        });

        return view;
    }

    /**
     * Builds and shows a new dialog on each call; monto is effectively final, so the click
     * listener below can capture it.
     */
    private void showBuy( String monto){
        // Inflated with a null parent because the dialog window, not an existing view tree, hosts
        // this layout.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_socios, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(v);

        RecyclerView postRecyclerView = v.findViewById(R.id.recyclerViewListSocios);

        CardView cardViewBuyPaypal = v.findViewById(R.id.cardViewBuyPaypal);


        // A persistent listener: it fires once with the current Socios data and again on every
        // later change, rebuilding the list and adapter each time.
        FirebaseDatabase.getInstance().getReference("Socios")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // A new list and adapter per snapshot, so the dialog shows exactly the
                        // children present in that snapshot, in the database's key order.
                        List<Socios> sociosUserList = new ArrayList<>();
                        for (DataSnapshot dataSnapshot1 : snapshot.getChildren()){
                            Socios sociosModel = dataSnapshot1.getValue(Socios.class);
                            sociosUserList.add(sociosModel);
                        }
                        SociosAdapter sociosAdapter = new SociosAdapter(getActivity(), sociosUserList);
                        postRecyclerView.setAdapter(sociosAdapter);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        cardViewBuyPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is concatenated onto the link path, so a click after choosing the
                // 2.49 card opens a link ending in /2.49 in whatever app handles ACTION_VIEW for
                // web URLs.
                Uri uri = Uri.parse("https://www.paypal.com/paypalme/tiendaejemplo/"+monto);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });



        AlertDialog dialog = builder.create();
        dialog.show();

        // Applied after show(); the transparent background lets the inflated layout's own shape
        // show instead of the default dialog frame, and the window is centred.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
    }


}
