/*
 * Reads the signed-in reader's username from their Lectores record, shows it with an @ prefix, and
 * lets the share button send a line of text containing it through the system chooser. The listener
 * and the button share the uname field, so the shared text uses whatever value the last callback
 * stored.
 */
package com.fennoria.hogwartsbooksv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Common.Common;

/**
 * Shows the reader's @username and shares it through the system chooser.
 */
public class ShareActivity extends AppCompatActivity {

    private TextView mUsername;
    private MaterialButton btnShare;
    private FirebaseAuth mAuth;
    private DatabaseReference reference;
    private String uname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        reference = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        mUsername = findViewById(R.id.txt_username_share);
        btnShare = findViewById(R.id.btnShare);

        reference.child(Common.NODO_LECTORES).child("" + mAuth.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The empty-string prefix turns a missing username into the text "null"
                    // instead of a null reference.
                    uname = "" + snapshot.child("username").getValue();
                    mUsername.setText("@" + uname);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Búscame en la comunidad de lectores como @" + uname);
                // createChooser shows the app picker with the given title every time, instead of
                // reusing a default app.
                startActivity(Intent.createChooser(sendIntent, "Compartir con"));
            }
        });
    }
}
