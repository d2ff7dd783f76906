/*
 * Displays a book from the title, description, image, url and precio extras and decides whether
 * reading it costs galeones. A live listener on the reader's Lectores record keeps the balance and
 * account type in fields that both the price label and the read button depend on. Pressing read
 * either opens the url at once or, for a paid book, asks for confirmation first. After
 * confirmation it writes the reduced balance and opens the url only once that write succeeds.
 */
package com.fennoria.hogwartsbooksv2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Common.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the book PostAdapter passes in its extras. Reading is free for PRO and VIP readers and for
 * books of price 0; anyone else pays the price in galeones, as films are paid in PelisAdapter.
 */
public class PostDetailActivity extends AppCompatActivity {

    private ImageView imgPost;
    private TextView txtTitle, txtDescription, txtPrecio;
    private MaterialButton btnLeer;

    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;

    /**
     * eres holds the account text and miSaldoActual the balance, both set by the listener; until
     * its first callback they are null and 0.
     */
    private String url, eres;
    /**
     * precio comes from the intent and never changes, while miSaldoActual is updated each time the
     * record changes.
     */
    private int precio, miSaldoActual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        imgPost = findViewById(R.id.post_detail_img);
        txtTitle = findViewById(R.id.post_detail_title);
        txtDescription = findViewById(R.id.post_detail_desc);
        txtPrecio = findViewById(R.id.post_detail_precio);
        btnLeer = findViewById(R.id.btnLeer);

        Glide.with(this).load(getIntent().getStringExtra("postImage")).into(imgPost);
        txtTitle.setText(getIntent().getStringExtra("title"));
        txtDescription.setText(getIntent().getStringExtra("description"));
        url = getIntent().getStringExtra("url");
        // The price arrives as a string extra and is parsed here, so "25" becomes 25; a value of 0
        // marks the book free below.
        precio = Integer.parseInt(getIntent().getStringExtra("precio"));

        // addValueEventListener fires again on each change, so a balance spent here is reflected
        // in miSaldoActual once the write lands.
        mDatabase.child(Common.NODO_LECTORES).child("" + mAuth.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    miSaldoActual = Integer.parseInt(String.valueOf(snapshot.child("money").getValue()));
                    eres = "" + snapshot.child("account").getValue();
                    // The label reads GRATIS for PRO or VIP accounts or a zero price; otherwise it
                    // shows, for example, "25 G" for a price of 25.
                    if (eres.equals("PRO") || eres.equals("VIP") || precio == 0) {
                        txtPrecio.setText("GRATIS");
                    } else {
                        txtPrecio.setText(precio + " G");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        btnLeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the constant first, equals returns false while eres is still null, so a tap
                // before the record loads takes the paid path.
                if ("PRO".equals(eres) || "VIP".equals(eres) || precio == 0) {
                    leerLibro();
                } else {

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(PostDetailActivity.this);
                    builder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg, null));
                    builder.setTitle("ATENCIÓN");
                    builder.setMessage("La lectura de este libro cuesta " + precio + " Galeones");

                    builder.setPositiveButton("OKI DOKI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Balance and price are compared in whole galeones. With 30 in hand
                            // and a price of 25 the write stores 5; with 20 the toast below
                            // appears and nothing is written.
                            if (miSaldoActual >= precio) {
                                Map<String, Object> salida = new HashMap<>();
                                // Only money is written; updateChildren leaves the record's other
                                // fields untouched.
                                salida.put("money", miSaldoActual - precio);
                                mDatabase.child(Common.NODO_LECTORES).child("" + mAuth.getUid()).updateChildren(salida)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                // The book opens only after the new balance has been
                                                // saved, so a failed write charges nothing and opens
                                                // nothing.
                                                leerLibro();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(PostDetailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(PostDetailActivity.this, "Tus Galeones son insuficientes", Toast.LENGTH_SHORT).show();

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

    private void leerLibro() {
        // Hands the url to whichever app is registered to view it through ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
