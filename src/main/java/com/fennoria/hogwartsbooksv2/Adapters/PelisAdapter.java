/*
 * Lists movies with a cover and a price label. A tap either opens the movie's URL in
 * ViewPeliActivity straight away, or asks for confirmation and first charges the price against the
 * reader's Galeon balance. Binding listens to the signed-in reader's record to choose the label
 * and to set the adapter-wide eres to "VIP" or "FREE". Each holder also listens to that record's
 * money child and stores it in miSaldoActual. The click handler reads both shared fields, so its
 * outcome depends on the latest values those listeners delivered.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Models.Pelis;
import com.fennoria.hogwartsbooksv2.R;
import com.fennoria.hogwartsbooksv2.ViewPeliActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PelisAdapter extends RecyclerView.Adapter<PelisAdapter.MyViewHolder> {
    Context mContext;
    List<Pelis> mPelis;

    /**
     * Balance shared by all rows, overwritten by each holder's money listener and compared with
     * the price when a charge is confirmed.
     */
    int miSaldoActual;

    DatabaseReference mDatabase;
    /**
     * Null until a reader callback arrives; a null value takes the paid path because the click
     * compares with "VIP".equals.
     */
    String eres;
    DatabaseReference data;


    public PelisAdapter(Context mContext, List<Pelis> mPelis) {
        this.mContext = mContext;
        this.mPelis = mPelis;
    }


    @NonNull
    @Override
    public PelisAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Rows are built from row_pelis_item.
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.row_pelis_item, parent, false);
        return new PelisAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PelisAdapter.MyViewHolder holder, int position) {
        Glide.with(mContext).load(mPelis.get(position).getImage()).into(holder.imgPeli);

        data = FirebaseDatabase.getInstance().getReference();
        // A rebound holder first detaches the listener from its previous bind, so only one reader
        // listener per holder stays attached.
        if (holder.readerListener != null) holder.readerRef.removeEventListener(holder.readerListener);
        holder.readerRef = data.child("Lectores").child("" + FirebaseAuth.getInstance().getUid());
        holder.readerListener = holder.readerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the reader record is missing, the label is left as it was, including one set
                // for a previous movie in this holder.
                if (snapshot.exists()) {
                    // An account child equal to "VIP" marks the reader as VIP, and every movie
                    // then shows "GRATIS"; any other value, or no account child, means FREE.
                    if(snapshot.child("account").exists()){
                        String accountType=""+snapshot.child("account").getValue();
                        if(accountType.equals("VIP")){
                            eres="VIP";
                            holder.imgPricePeli.setVisibility(View.VISIBLE);
                            holder.imgPricePeli.setText("GRATIS");

                        }else{
                            eres="FREE";
                            // For FREE readers a price of 0 shows "GRATIS"; otherwise the price is
                            // shown with a G suffix, so 50 becomes "50 G".
                            if(mPelis.get(position).getPrice()==0){
                                holder.imgPricePeli.setVisibility(View.VISIBLE);
                                holder.imgPricePeli.setText("GRATIS");
                            }else{
                                holder.imgPricePeli.setVisibility(View.VISIBLE);
                                holder.imgPricePeli.setText(mPelis.get(position).getPrice() + " G");
                            }
                        }
                    }else{
                        eres="FREE";
                        if(mPelis.get(position).getPrice()==0){
                            holder.imgPricePeli.setVisibility(View.VISIBLE);
                            holder.imgPricePeli.setText("GRATIS");
                        }else{
                            holder.imgPricePeli.setVisibility(View.VISIBLE);
                            holder.imgPricePeli.setText(mPelis.get(position).getPrice() + " G");
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mPelis.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPeli;
        TextView imgPricePeli;
        Query readerRef;
        ValueEventListener readerListener;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPeli = itemView.findViewById(R.id.row_pelis_img);
            imgPricePeli = itemView.findViewById(R.id.priceNotetvPeli);

            // Each holder construction reassigns the shared mDatabase root, which the charge write
            // uses later.
            mDatabase = FirebaseDatabase.getInstance().getReference();

            // Added once per holder at construction, whichever movie the holder later shows.
            mDatabase.child("Lectores").child("" + FirebaseAuth.getInstance().getUid()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // The money value is parsed from its text form into an int.
                        miSaldoActual = Integer.parseInt(String.valueOf(snapshot.child("money").getValue()));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // The price is read at click time from the current position, so a rebound row
                    // charges for the movie it now shows.
                    final int money = mPelis.get(pos).getPrice();

                    // VIP readers skip the dialog and are never charged.
                    if ("VIP".equals(eres)) {
                        Toast.makeText(mContext, "Disfruta la película ♥", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, ViewPeliActivity.class);
                        intent.putExtra("url", mPelis.get(pos).getUrl());
                        mContext.startActivity(intent);
                        Animatoo.animateZoom(mContext);
                    } else {

                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
                        // The dialog uses alert_dialog_bg as its background, loaded with no theme.
                        builder.setBackground(mContext.getResources().getDrawable(R.drawable.alert_dialog_bg, null));
                        builder.setTitle("ATENCIÓN");
                        // Every non-VIP tap shows this dialog, even for a price of 0.
                        builder.setMessage("La reproducción de esta película cuesta " + money + " Galeones");

                        builder.setPositiveButton("OKI DOKI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The check uses the cached balance: with 120 Galeones and a price
                                // of 50, 70 is written; with 30 and a price of 50, nothing is
                                // written and a toast is shown.
                                if (miSaldoActual >= money) {
                                    Map<String, Object> salida = new HashMap<>();
                                    salida.put("money", miSaldoActual - money);
                                    // updateChildren writes only the money child and leaves the
                                    // rest of the reader record unchanged.
                                    mDatabase.child("Lectores").child("" + FirebaseAuth.getInstance().getUid()).updateChildren(salida)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    // The movie opens only after the write succeeds; on
                                                    // failure the error message is shown and nothing
                                                    // opens.
                                                    Intent intent = new Intent(mContext, ViewPeliActivity.class);
                                                    intent.putExtra("url", mPelis.get(pos).getUrl());
                                                    mContext.startActivity(intent);

                                                    // Animatoo applies its zoom transition to the
                                                    // activity start.
                                                    Animatoo.animateZoom(mContext);

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(mContext, "Tus Galeones son insuficientes", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                    }
                }
            });
        }
    }
}
