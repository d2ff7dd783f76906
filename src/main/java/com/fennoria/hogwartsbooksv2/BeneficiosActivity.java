/*
 * Shows the signed-in reader's account benefits, read live from the database node Lectores/<uid>.
 * onCreate styles the window, shows a loading dialog the user cannot dismiss, binds seven benefit
 * text views and then calls retrieveAccount, which attaches a persistent listener. Each data
 * change rewrites the texts by tier: "PRO", "VIP", or anything else, which is treated as the free
 * tier, as is a missing account field. For VIP, the remaining days are computed from the salaVIP
 * timestamp over a 30-day window. The node reference and listener are kept in fields so onDestroy
 * can detach that same listener.
 */
package com.fennoria.hogwartsbooksv2;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BeneficiosActivity extends AppCompatActivity {

    /**
     * Benefit rows, rewritten on each account update; the string each one gets depends only on the
     * tier branch taken in retrieveAccount.
     */
    private TextView mBeneficioCuenta, mBeneficioPublicidad, mBeneficioLibros, mBeneficioPeliculas, mBeneficiosVerificacion, mBeneficioSalaVIP, mBeneficioDispositivos;
    private FirebaseAuth firebaseAuth;
    /**
     * reference is the database root; accountRef is the reader's node, stored with accountListener
     * so onDestroy removes exactly the listener that was added.
     */
    private DatabaseReference reference, accountRef;
    private ValueEventListener accountListener;
    private Dialog progressDialogThreeBounce;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setStatusBarColor(Color.WHITE);

        // The light-status-bar flag draws dark icons, so they stay visible on the white bar set
        // above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_beneficios);

        firebaseAuth = FirebaseAuth.getInstance();
        reference = FirebaseDatabase.getInstance().getReference();

        initThreeBounce();
        // The dialog is up before any data arrives; retrieveAccount's callbacks dismiss it in each
        // outcome, and since it is not cancelable, a path that skipped dismiss would leave the
        // screen blocked.
        progressDialogThreeBounce.show();
        mBeneficioCuenta = findViewById(R.id.txtBeneficioCuenta);
        mBeneficioPublicidad = findViewById(R.id.txtBeneficioPublicidad);
        mBeneficioLibros = findViewById(R.id.txtBeneficioLibros);
        mBeneficioPeliculas = findViewById(R.id.txtBeneficioPeliculas);
        mBeneficiosVerificacion = findViewById(R.id.txtBeneficiosVerificacion);
        mBeneficioSalaVIP = findViewById(R.id.txtBeneficiosSalaVIP);
        mBeneficioDispositivos = findViewById(R.id.txtBeneficioDispositivos);

        // Must run after the findViewById calls, because its callback writes into those views.
        retrieveAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops later database callbacks from writing into the views of a destroyed
        // activity.
        accountRef.removeEventListener(accountListener);
    }

    @Override
    public void onBackPressed() {
        finish();
        Animatoo.animateZoom(this);
    }

    private void initThreeBounce() {
        progressDialogThreeBounce = new Dialog(this);
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }

    private void retrieveAccount() {
        // String concatenation turns the uid into the path segment under Lectores.
        accountRef = reference.child("Lectores").child("" + firebaseAuth.getUid());
        // A value listener fires once with the current data and again on every change, so the
        // screen follows live edits to the tier.
        accountListener = accountRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the reader's node is absent, only the dialog is dismissed and the texts keep
                // their layout defaults.
                if (snapshot.exists()){
                    if (snapshot.child("account").exists()){
                        String account = "" + snapshot.child("account").getValue();
                        String dispositivos = "" + snapshot.child("dispositivos").getValue();

                        // Exact, case-sensitive comparison; any value other than "PRO" or "VIP"
                        // falls through to the free-tier texts.
                        if (account.equals("PRO")){
                            mBeneficioCuenta.setText(R.string.beneficio_cuenta_pro);
                            mBeneficioPublicidad.setText(R.string.beneficio_no_publicidad);
                            mBeneficioLibros.setText(R.string.beneficio_si_libro);
                            mBeneficioPeliculas.setText(R.string.beneficio_no_pelicula);
                            mBeneficiosVerificacion.setText(R.string.beneficio_no_verificacion);
                            mBeneficioSalaVIP.setText(R.string.beneficio_no_salavip);
                            mBeneficioDispositivos.setText("Máx 1.");

                        } else if (account.equals("VIP")){
                            String salaVIP = "" + snapshot.child("salaVIP").getValue();

                            long timestamp = System.currentTimeMillis();

                            // salaVIP must hold epoch milliseconds as a number string. Formatting
                            // both instants to "dd MM yyyy" and parsing them back drops the time
                            // of day, so the difference counts calendar days.
                            SimpleDateFormat formatDate = new SimpleDateFormat("dd MM yyyy");
                            String createDate = formatDate.format(Long.parseLong(salaVIP));
                            String currentDate = formatDate.format(timestamp);

                            try {
                                Date date3 = formatDate.parse(currentDate);
                                Date date4 = formatDate.parse(createDate);
                                long remains = date3.getTime() - date4.getTime();

                                // Example: salaVIP set 12 days ago gives 30 - 12 = 18, shown as
                                // "18 " plus the dias string; 30 days ago gives 0; 31 days ago
                                // gives -1 and shows the expired text.
                                int daysleft = 30 - Integer.parseInt(String.valueOf(TimeUnit.DAYS.convert(remains, TimeUnit.MILLISECONDS)));
                                String daysString = "";
                                if (daysleft >= 0){
                                    daysString = daysleft + " " + getString(R.string.dias);
                                } else {
                                    daysString = getString(R.string.expirado);
                                }

                                mBeneficioSalaVIP.setText(daysString);
                            }catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Any dispositivos value other than "1" or "2" leaves the account and
                            // device texts unchanged.
                            if (dispositivos.equals("1")){
                                mBeneficioCuenta.setText(R.string.text_pack_vip_personal);
                                mBeneficioDispositivos.setText("Máx 1.");
                            } else if (dispositivos.equals("2")){
                                mBeneficioCuenta.setText(R.string.text_pack_vip_duo);
                                mBeneficioDispositivos.setText("Máx 2.");
                            }
                            mBeneficioPublicidad.setText(R.string.beneficio_no_publicidad);
                            mBeneficioLibros.setText(R.string.beneficio_si_libro);
                            mBeneficioPeliculas.setText(R.string.beneficio_si_libro);
                            mBeneficiosVerificacion.setText(R.string.cuentaverificada);
                        } else {
                            mBeneficioCuenta.setText(R.string.cuentafree);
                            mBeneficioPublicidad.setText(R.string.beneficio_si_publicidad);
                            mBeneficioLibros.setText(R.string.beneficio_no_pelicula);
                            mBeneficioPeliculas.setText(R.string.beneficio_no_pelicula);
                            mBeneficiosVerificacion.setText(R.string.beneficio_no_verificacion);
                            mBeneficioSalaVIP.setText(R.string.beneficio_no_salavip);
                            mBeneficioDispositivos.setText("Máx 1.");
                        }
                        progressDialogThreeBounce.dismiss();
                    } else {
                        mBeneficioCuenta.setText(R.string.cuentafree);
                        mBeneficioPublicidad.setText(R.string.beneficio_si_publicidad);
                        mBeneficioLibros.setText(R.string.beneficio_no_pelicula);
                        mBeneficioPeliculas.setText(R.string.beneficio_no_pelicula);
                        mBeneficiosVerificacion.setText(R.string.beneficio_no_verificacion);
                        mBeneficioSalaVIP.setText(R.string.beneficio_no_salavip);
                        mBeneficioDispositivos.setText("Máx 1.");
                        progressDialogThreeBounce.dismiss();
                    }
                } else {
                    progressDialogThreeBounce.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read leaves the texts as they were and only reports a generic error
                // toast.
                progressDialogThreeBounce.dismiss();
                Toast.makeText(BeneficiosActivity.this, "Ocurrió un error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
