/*
 * Lets a signed-in reader spend 1500 galleons to upgrade the account to PRO. On creation it shows
 * a blocking loading dialog and attaches a live listener to the reader's record under Lectores.
 * That listener keeps the cached balance current and hides the buy card for VIP or PRO accounts.
 * The buy button opens a confirmation dialog; confirming checks the last balance the listener saw.
 * If that balance covers the price, one updateChildren call writes the new account type, device
 * and phone fields and the reduced balance.
 */
package com.fennoria.hogwartsbooksv2.Fragments.Paquetes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.R;

import java.util.HashMap;

public class PROPackFragment extends Fragment {

    public static PROPackFragment getInstance(){

        return new PROPackFragment();
    }

    private Button btnBuyAccountPRO;
    private CardView cardViewBuyPRO;
    private TextView showMessagePRO;


    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseReference;

    private Dialog progressDialogThreeBounce;

    /**
     * Last known galleon balance, overwritten on every snapshot; it stays 0 until the first one
     * arrives, so an earlier purchase attempt fails the funds check.
     */
    private int misgaleones;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_p_r_o_pack, container, false);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        btnBuyAccountPRO = view.findViewById(R.id.btnBuyAccountPRO);
        cardViewBuyPRO = view.findViewById(R.id.cardViewBuyPRO);
        showMessagePRO = view.findViewById(R.id.showMessagePRO);

        // The dialog must be built before show(); it is not cancelable, so it stays up until the
        // snapshot branch below dismisses it.
        initThreeBounce();
        progressDialogThreeBounce.show();

        // Persistent listener on the current user's record; it also fires after this fragment's
        // own purchase write, which then hides the buy card and shows the PRO message.
        mDatabaseReference.child("Lectores").child(mAuth.getUid())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()){
                            // Concatenating with an empty string turns a missing account field
                            // into the text null, which falls through to the else branch and shows
                            // the buy card.
                            String compruebacuenta = ""+snapshot.child("account").getValue();

                            // money is read through its string form, so a stored number such as
                            // 2000 becomes the int 2000.
                            misgaleones = Integer.parseInt(String.valueOf(snapshot.child("money").getValue()));
                            if (compruebacuenta.equals("VIP")){
                                cardViewBuyPRO.setVisibility(View.GONE);
                                showMessagePRO.setVisibility(View.VISIBLE);
                                showMessagePRO.setText("Ya eres miembro VIP de nuestra aplicación 😊");
                            }else if (compruebacuenta.equals("PRO")){
                                cardViewBuyPRO.setVisibility(View.GONE);
                                showMessagePRO.setVisibility(View.VISIBLE);
                                showMessagePRO.setText("Tienes una cuenta PRO 😊");
                            }else {
                                cardViewBuyPRO.setVisibility(View.VISIBLE);
                                showMessagePRO.setVisibility(View.GONE);
                            }
                            // Dismissed only inside the exists branch; with no record the loading
                            // dialog stays up.
                            progressDialogThreeBounce.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        btnBuyAccountPRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
                alertDialogBuilder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg, null));
                alertDialogBuilder.setTitle("PACK PRO");
                alertDialogBuilder.setMessage(R.string.text_pack_pro_cuesta);
                alertDialogBuilder.setPositiveButton(R.string.text_btn_comprar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Funds check against the cached balance: with 2000 galleons the write
                        // stores 500, while with 1499 the difference is -1 and only the
                        // insufficient toast is shown.
                        if ((misgaleones-1500)>=0){
                            //cobrar
                            HashMap<String, Object> hashMap = new HashMap<>();
                            // Only these four children change; updateChildren leaves the record's
                            // other fields as they are.
                            hashMap.put("account","PRO");
                            hashMap.put("dispositivos", "1");
                            hashMap.put("phone", "0");
                            // Stored as an Integer, so money stays numeric for the parse in the
                            // listener above.
                            hashMap.put("money", (misgaleones-1500));

                            // The success toast runs once the write completes; the live listener
                            // then refreshes the card and the balance from the new values.
                            mDatabaseReference.child("Lectores").child(""+mAuth.getUid())
                                    .updateChildren(hashMap)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            Toast.makeText(getContext(), R.string.text_cuenta_actualizada_pro, Toast.LENGTH_SHORT).show();

                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(getContext(), R.string.text_error_compra, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                        }else {
                            Toast.makeText(getContext(), R.string.text_insuficiente, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(R.string.text_btn_cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

        return view;
    }

    /**
     * Builds the loading dialog: no title, a transparent window background so only the bounce
     * layout shows, and not cancelable by back or outside touches.
     */
    private void initThreeBounce(){

        progressDialogThreeBounce = new Dialog(getContext());
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }
}
