/*
 * Shows either a buy card for the VIP pack or a message that the reader is already VIP, depending
 * on the account field of the signed-in reader's record under Common.NODO_LECTORES. onCreateView
 * shows a loading dialog that cannot be cancelled and attaches a listener that switches between
 * the two views each time that record changes. It also wires the buy button to open
 * PantallaPagoActivity with Common.NODO_URL_PAGO as its url extra.
 */
package com.fennoria.hogwartsbooksv2.Fragments.Paquetes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Common.Common;
import com.fennoria.hogwartsbooksv2.PantallaPagoActivity;
import com.fennoria.hogwartsbooksv2.R;

/**
 * The VIP tab of PaquetesActivity: offers the VIP pack through the payment page; the upgrade itself
 * is not granted by the app.
 */
public class VIPPackFragment extends Fragment {

    /**
     * Factory used in place of the constructor; it takes no arguments and returns a new fragment
     * on each call.
     */
    public static VIPPackFragment getInstance(){

        return new VIPPackFragment();
    }

    private Button btnBuyAccountVIP;
    private CardView cardViewBuyVIP;
    private TextView showMessageVIP;


    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseReference;

    /**
     * Built by initThreeBounce before it is shown, and dismissed in onDataChange once the reader's
     * record has been read.
     */
    private Dialog progressDialogThreeBounce;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v_i_p_pack, container, false);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        btnBuyAccountVIP = view.findViewById(R.id.btnBuyAccountVIP);
        cardViewBuyVIP = view.findViewById(R.id.cardViewBuyVIP);
        showMessageVIP = view.findViewById(R.id.showMessageVIP);

        // initThreeBounce has to run before show(), because it creates the dialog that the next
        // line uses.
        initThreeBounce();
        progressDialogThreeBounce.show();

        // addValueEventListener keeps firing on later changes too, so the views follow the account
        // field if it changes while the fragment is open.
        mDatabaseReference.child(Common.NODO_LECTORES).child(mAuth.getUid())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()){
                            // Prefixing an empty string turns a missing field into the text "null"
                            // instead of a null reference, so the equals check below never meets
                            // null.
                            String compruebacuenta = ""+snapshot.child("account").getValue();

                            // Only the exact text VIP counts as a member; any other value,
                            // including PRO or a missing field, shows the buy card.
                            if (compruebacuenta.equals("VIP")){
                                cardViewBuyVIP.setVisibility(View.GONE);
                                showMessageVIP.setVisibility(View.VISIBLE);
                                showMessageVIP.setText("Ya eres miembro VIP de nuestra aplicación 😊");
                            }else {
                                cardViewBuyVIP.setVisibility(View.VISIBLE);
                                showMessageVIP.setVisibility(View.GONE);
                            }
                            // The dialog is dismissed only when the record exists. Calling dismiss
                            // on a dialog that is already closed does nothing, so later updates
                            // are harmless.
                            progressDialogThreeBounce.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        btnBuyAccountVIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PantallaPagoActivity.class);
                // The payment page reads its address from this extra, under the key url.
                intent.putExtra("url", Common.NODO_URL_PAGO);
                startActivity(intent);
                Animatoo.animateZoom(getContext());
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
}
