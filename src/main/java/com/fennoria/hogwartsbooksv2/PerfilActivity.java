/*
 * Runs the signed-in user's profile settings screen on Firebase. Three realtime listeners, started
 * in onCreate, copy values into fields: the user's record under Lectores, the Permisos thresholds
 * and the count of Seguidores children. The card click handlers read those fields when they build
 * their dialogs. Each profile change is a partial updateChildren write to Lectores/<uid>, and the
 * open listener then brings the new values back. A picked image goes from the permission check to
 * the gallery, onActivityResult, compression, a Storage upload and a database write of its
 * download URL.
 */
package com.fennoria.hogwartsbooksv2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.iceteck.silicompressorr.FileUtils;
import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Cached profile values live in plain fields that only the listener callbacks fill, so a handler
 * can run before they are set.
 */
public class PerfilActivity extends AppCompatActivity {


    /**
     * All three hold the default instance returned by FirebaseAuth.getInstance(), so getUid() and
     * getCurrentUser() give the same user through any of them.
     */
    private FirebaseAuth mAuth, mAuthBox;
    FirebaseAuth firebaseAuth;

    /**
     * Only misSolaris has a starting value: "0" lets the house dialog parse it before the profile
     * arrives, while the three minimum strings stay null until the Permisos listener answers. mess
     * is rebuilt each time a WhatsApp message is composed.
     */
    String mess, minseguidores, minmegusta, minpublicaciones, misSolaris = "0";

    private FirebaseDatabase firebaseDatabase;
    /**
     * datosRef, requisitosRef and followersRef are kept next to their listeners so onDestroy can
     * detach exactly those registrations; databaseReferenceImage points at Lectores and receives
     * the uploaded image URLs.
     */
    private DatabaseReference mDatabase, databaseReferenceImage, datosRef, requisitosRef, followersRef;
    /**
     * searchListener and searchQuery belong to the galleon dialog: each search replaces them, and
     * closing that dialog detaches them.
     */
    private ValueEventListener datosListener, requisitosListener, followersListener, searchListener;
    private Query searchQuery;
    private StorageReference storageReference;

    private static final String TAG = "PerfilFragment";
    private static final String TOPIC_POST_NOTIFICATION = "Publicaciones";
    /**
     * Filled by extraerDatosFirebase, except nivel, which countFollowers derives from the follower
     * count, countFollowers, which holds that count as text, and descrip, which holds the last
     * submitted description.
     */
    private String names, nombre, apellido, countFollowers, nivel, intentos, account, descripretrieve, descrip;
    /**
     * Created once in initThreeBounce and reused as the loading overlay for every write; each
     * success and failure callback that follows a show() dismisses it.
     */
    Dialog progressDialogThreeBounce;

    /**
     * Upload paths append image_<uid> to these folders, so each user has one profile object and
     * one cover object, and a new upload to the same path replaces the stored file.
     */
    String storagePath = "Estudiantes_Profile_Imgs/";
    String storagePathPortada = "Estudiantes_Portada_Imgs/";

    /**
     * The profile pair uses 1 and the cover pair uses 100; onActivityResult tells the two picks
     * apart only by REQUESCODE and REQUESCODEPORTADA, so those two must stay different.
     */
    static int PReqCode = 1;
    static int REQUESCODE = 1;
    Uri pickedImgUri;

    static int PReqCodePortada = 100;
    static int REQUESCODEPORTADA = 100;
    Uri pickedImgUriPortada;

    //CARD_VIEW
    private CardView mPhoto, mPortada, mDescription, mLogout, mReport, mRaza, mSolaris,
            mVerification, mAccountPro, mGame, mContact, mNotifications, mUpdateName, mBeneficios,
            mNiveles;
    //IMAGES
    private ImageView imgRango, imgVIP;
    //TEXTVIEW
    private TextView txt_username, mAccount, seras, numFollowersProgress, numFollowersProgressDiscount;

    //PROGRESSBAR
    private ProgressBar progressBar;
    //SWITCH
    SwitchCompat postSwitch;
    //SHARED PREFERENCES
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar, paints the bar white and asks for dark status
        // icons so they stay visible on it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_perfil);

        //init Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        mAuthBox = FirebaseAuth.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        //init Databases
        mDatabase = FirebaseDatabase.getInstance().getReference();
        storageReference = FirebaseStorage.getInstance().getReference();
        firebaseDatabase = FirebaseDatabase.getInstance();
        // Lectores holds one child per user uid; every profile write in this screen targets
        // Lectores/<uid>.
        databaseReferenceImage = firebaseDatabase.getReference("Lectores");

        //EXTRAER USUARIO
        mAuthBox.getCurrentUser().getUid();

        //CARD-VIEW
        mPhoto = findViewById(R.id.cardViewEditPhotoProfile);
        mPortada = findViewById(R.id.cardViewEditPortadaProfile);
        mDescription = findViewById(R.id.cardViewEditDescriptionProfile);
        mRaza = findViewById(R.id.cardViewEditRazaProfile);
        mSolaris = findViewById(R.id.cardViewSolarisProfile);
        mNotifications = findViewById(R.id.cardViewEditNotificacionesProfile);
        mAccountPro = findViewById(R.id.cardViewAccountPro);
        mGame = findViewById(R.id.cardViewGame);
        mVerification = findViewById(R.id.cardViewVerificacionProfile);
        mReport = findViewById(R.id.cardViewEditReportProfile);
        mContact = findViewById(R.id.cardViewEditContactProfile);
        mUpdateName = findViewById(R.id.cardViewUpdateName);
        mLogout = findViewById(R.id.cardViewLogoutProfile);
        mBeneficios = findViewById(R.id.cardViewBeneficios);
        mNiveles = findViewById(R.id.cardViewNiveles);
        //TEXTVIEW
        txt_username = findViewById(R.id.txt_username);
        mAccount = findViewById(R.id.account_text_profile);
        //Progressbar
        numFollowersProgress = findViewById(R.id.numFollowersProgress);
        numFollowersProgressDiscount = findViewById(R.id.numFollowersProgressDiscount);
        //IMAGEVIEW
        imgRango = findViewById(R.id.imgRango);
        imgVIP = findViewById(R.id.account_vipimg);
        //TEXTVIEW
        seras = findViewById(R.id.seras);

        progressBar = findViewById(R.id.progress);
        // 501 matches the top of the last tier in countFollowers, so the bar is full at 501
        // followers; ProgressBar clamps larger counts to this maximum.
        progressBar.setMax(501);



        //initialise threebounce progressDialog, when click save button other wise not need initialize
        initThreeBounce();

        // The three listeners answer asynchronously, so a card tapped before their first callbacks
        // sees misSolaris as "0" and null fields, which print as the text "null" when
        // concatenated.
        extraerDatosFirebase();
        extraerRequisitos();
        countFollowers();


        //UPDATE PROFILE
        mPhoto.setOnClickListener(v -> {
            // Item 0 ("Sí") starts the pick and any other item only dismisses the dialog.
            String[] options = {"Sí", "No"};

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            Drawable rounded = getResources().getDrawable(R.drawable.alert_dialog_bg, null);
            builder.setBackground(rounded);

            builder.setTitle("Actualizar Imagen de Perfil")
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0){
                                // On API 22 and up the storage permission is checked first; on
                                // older versions the gallery opens at once.
                                if (Build.VERSION.SDK_INT >= 22) {
                                    checkAndRequestForPermission();
                                }
                                else {
                                    openGallery();
                                }
                            }
                            else {
                                dialog.dismiss();
                            }
                        }
                    }).show();
        });

        //UPDATE PORTADA
        mPortada.setOnClickListener(v -> {
            String[] options = {"Subir Imagen", "Quitar Imagen"};

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            Drawable rounded = getResources().getDrawable(R.drawable.alert_dialog_bg, null);
            builder.setBackground(rounded);

            builder.setTitle("Actualizar Imagen de Portada")
                    .setItems(options, (dialog, which) -> {
                        if (which == 0){
                            if (Build.VERSION.SDK_INT >= 22) {
                                checkAndRequestForPermissionPortada();
                            }
                            else {
                                openGalleryPortada();
                            }
                        }
                        else if (which == 1){
                            // Removing the cover only writes an empty string to imagePortada; no
                            // Storage call is made here.
                            progressDialogThreeBounce.show();
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("imagePortada", "");
                            //actualizar en la BD
                            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Lectores");
                            reference.child(firebaseAuth.getUid()).updateChildren(hashMap)
                                    .addOnSuccessListener(aVoid -> {
                                        //update
                                        progressDialogThreeBounce.dismiss();
                                        Toast.makeText(this, "Tu portada fue eliminada.", Toast.LENGTH_SHORT).show();
                                    })
                                    .addOnFailureListener(e -> {
                                        //failed
                                        progressDialogThreeBounce.dismiss();
                                        Toast.makeText(this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                                    });
                        }
                        else {
                            dialog.dismiss();
                        }
                    }).show();
        });

        //mGame
        mGame.setOnClickListener(v -> {
            // Opens the game screen with Animatoo's zoom transition.
            startActivity(new Intent(this, GameContainerActivity.class));
            Animatoo.animateZoom(this);
        });

        //UPDATE DESCRIPTION
        mDescription.setOnClickListener(v -> {
            showUpdateDialog();
        });

        //UPDATE NAMES
        mUpdateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateNames();
            }
        });

        //RAZA
        mRaza.setOnClickListener(v -> {
            showUpdateRaza();
        });

        //MIS SOLARISS
        mSolaris.setOnClickListener(v -> {
            // Galleon transfer dialog. The sender's balance comes from misSolaris, a username
            // search finds the recipient, and a match rebinds the send button to the transfer.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.layout_mis_solaris, null);
            //AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            //Button
            Button enviarSolaris = view.findViewById(R.id.btnEnviarSolaris);
            //EditText and search button
            EditText search = view.findViewById(R.id.EtSearchUser);
            EditText searchSolaris = view.findViewById(R.id.Et_solaris);
            ImageButton searchImgUser = view.findViewById(R.id.imgBtnSearch);
            //ImageButton reload;
            ImageButton imgReload = view.findViewById(R.id.imgReload);
            //TextView
            TextView nombre = view.findViewById(R.id.Tv_user_solaris);
            TextView solarisss = view.findViewById(R.id.misSolariss);
            //edit text layout
            RelativeLayout linearLayout = view.findViewById(R.id.linearEtSolaris);


            // Shows the balance as cached when the dialog opens; it does not follow later changes
            // until the reload button copies misSolaris again.
            solarisss.setText(misSolaris);

            //MOSTRAR O NO MOSTRAR EL LAYOUT
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The amount row is shown only while the search box holds non-blank text, so
                    // blanking the box after a send hides it again.
                    if (s.toString().trim().length() == 0)
                        linearLayout.setVisibility(View.GONE);
                    else
                        linearLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            searchImgUser.setOnClickListener(v1 -> {
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Lectores");
                // Only the latest search listens, until the next search or the dialog closes.
                if (searchListener != null) {
                    searchQuery.removeEventListener(searchListener);
                }
                // Matches the trimmed text exactly against each user's username child, so case and
                // inner spacing must be the same.
                searchQuery = reference.orderByChild("username").equalTo("" + search.getText().toString().trim());
                // A value listener, not a single read: it fires now and again whenever a matching
                // record changes. After a transfer, the recipient's new money rebinds the send
                // button with the fresh balance.
                searchListener = searchQuery
                        .addValueEventListener(new ValueEventListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()){
                                    // If several users share the username, each pass overwrites
                                    // the shown name and the send handler, so the last child in
                                    // the snapshot is the one used.
                                    for (DataSnapshot ds: snapshot.getChildren()){
                                        String current_user_nombre = "" + ds.child("nameandlastname").getValue();
                                        String usuario_uid = "" + ds.child("uid").getValue();
                                        // A recipient without a money child counts as 0.
                                        String sol = ds.child("money").exists() ? "" + ds.child("money").getValue() : "0";

                                        nombre.setText(current_user_nombre);
                                        searchSolaris.setEnabled(true);

                                        enviarSolaris.setOnClickListener(v2 -> {
                                            // Parsed at click time from the recipient balance
                                            // captured by this callback, not from a fresh read.
                                            int misSolarissInt = Integer.parseInt(sol);
                                            //Nuevo dinero del usuario; an empty or non-numeric amount counts as 0 and is refused
                                            String amount = searchSolaris.getText().toString().trim();
                                            // At most nine digits keeps the parse inside int,
                                            // since 999,999,999 is below Integer.MAX_VALUE
                                            // (2,147,483,647), so this parse cannot throw; "0",
                                            // "abc" or an empty box give 0 and reach the refusal
                                            // toast.
                                            int solarisPlus = amount.matches("\\d{1,9}") ? Integer.parseInt(amount) : 0;
                                            // Example: with misSolaris "120", an amount of "50"
                                            // passes (50 > 0 and 120 >= 50), while "200" shows the
                                            // insufficient-balance toast.
                                            if (solarisPlus > 0 && Integer.parseInt(misSolaris) >= solarisPlus){
                                                // Both balances go in one write, so neither changes without the other;
                                                // sent to oneself, the amount taken is added back and the balance stays.
                                                Map<String, Object> map = new HashMap();
                                                //ACTUALIZAR MIS SOLARISSSSS
                                                map.put(firebaseAuth.getUid() + "/money", Integer.parseInt(misSolaris) - solarisPlus);
                                                // Example, sending to another user who holds 30:
                                                // there is no key for them in the map yet, so the
                                                // default 30 is used and they get 80, while the
                                                // sender's 120 becomes 70. Both keys are paths
                                                // relative to Lectores.
                                                map.put(usuario_uid + "/money", (Integer) map.getOrDefault(usuario_uid + "/money", misSolarissInt) + solarisPlus);
                                                // A multi-path update on Lectores itself. The
                                                // sender's new balance reaches misSolaris only
                                                // through the profile listener, and reaches the
                                                // dialog's label only through the reload button.
                                                reference.updateChildren(map)
                                                        .addOnSuccessListener(unused -> {
                                                            //UPDATE PERFIL
                                                            searchSolaris.setText("");
                                                            // Blanking the search box also fires the text
                                                            // watcher, which hides the amount row as well.
                                                            search.setText("");
                                                            nombre.setText("");
                                                            searchSolaris.setEnabled(false);
                                                            linearLayout.setVisibility(View.GONE);
                                                            Toast.makeText(PerfilActivity.this, "Enviaste "+ solarisPlus +" Galeones con éxito", Toast.LENGTH_SHORT).show();
                                                        })
                                                        .addOnFailureListener(e -> {
                                                            Toast.makeText(PerfilActivity.this, "Ocurrió un error en el envío", Toast.LENGTH_SHORT).show();
                                                        });
                                            }
                                            else {
                                                Toast.makeText(PerfilActivity.this, "Tus galeones son insuficientes", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }else {
                                    // Shown on every data change with no match, including the
                                    // first call for a username that does not exist.
                                    Toast.makeText(PerfilActivity.this, "Este nombre de usuario no existe.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
            });

            imgReload.setOnClickListener(v1 -> {
                // Copies the latest misSolaris, which the profile listener keeps current, into the
                // dialog's balance label.
                solarisss.setText(misSolaris);
            });

            AlertDialog alertDialog = builder.create();
            // Any dismissal detaches the current search listener, so it stops rebinding views of a
            // closed dialog.
            alertDialog.setOnDismissListener(d -> {
                if (searchListener != null) {
                    searchQuery.removeEventListener(searchListener);
                }
            });
            alertDialog.show();

            //quitar el fondo de vista
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Colocar gravedad
            alertDialog.getWindow().setGravity(Gravity.CENTER);

            // Until a search finds a user, the send button only closes the dialog. This runs
            // before any query callback, and a view keeps one click listener, so a later
            // onDataChange replaces this handler with the transfer.
            enviarSolaris.setOnClickListener(v2 -> {
                alertDialog.dismiss();
            });
        });

        //NOTIFICACIONES
        mNotifications.setOnClickListener(v -> {
            //View
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.layout_notifications, null);
            //AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            //Button
            Button buttonN = view.findViewById(R.id.btn_okN);
            //switch
            postSwitch = view.findViewById(R.id.postSwitch);
            //sharedPreferences
            sp = getSharedPreferences("Notification_SP", MODE_PRIVATE);
            // Stored per device in Notification_SP, keyed by the topic name; a missing value means
            // notifications are off.
            boolean isPostEnabled = sp.getBoolean(TOPIC_POST_NOTIFICATION, false);
            if (isPostEnabled){
                postSwitch.setChecked(true);
            }
            else {
                postSwitch.setChecked(false);
            }

            // Attached after setChecked, so restoring the saved state does not subscribe or
            // unsubscribe again. Each flip saves the choice first and then calls the topic method,
            // so the saved value changes even if that call fails.
            postSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                editor = sp.edit();
                editor.putBoolean(TOPIC_POST_NOTIFICATION, isChecked);
                editor.apply();
                if (isChecked){
                    subscribePostNotification();
                }
                else {
                    unsubscribePostNotification();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().setGravity(Gravity.CENTER);

            buttonN.setOnClickListener(v1 -> alertDialog.dismiss());
        });

        mNiveles.setOnClickListener(v -> {
            // Information-only dialog on levels; its single button closes it.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            @SuppressLint("InflateParams") View v1 = getLayoutInflater().inflate(R.layout.dialog_niveles, null);
            builder1.setView(v1);

            AlertDialog dialog = builder1.create();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            MaterialButton button = v1.findViewById(R.id.dism);
            button.setOnClickListener(v2 -> {
                dialog.dismiss();
            });
            dialog.show();
        });

        //ACCOUNT VERIFY
        mVerification.setOnClickListener(v -> {
            showSendVerification();
        });

        //REPORTAR PROBLEMA
        mReport.setOnClickListener(v -> {
            // Opens a WhatsApp chat with a prefilled problem report when the app is installed;
            // otherwise it only shows a toast.
            boolean installed = appInstallOrNot("com.whatsapp");
            if (installed){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+"+15550100000"+"&text="+"Hola, quiero reportar el siguiente problema:"+"\n"));
                startActivity(intent);
            }
            else {
                Toast.makeText(this, "Whatsapp no está instalado", Toast.LENGTH_SHORT).show();
            }
        });

        //Beneficios
        mBeneficios.setOnClickListener(v -> {
            startActivity(new Intent(this, BeneficiosActivity.class));
            Animatoo.animateZoom(this);
        });

        //CONTACTAR ADMINISTRADOR
        mContact.setOnClickListener(v -> {
            // names comes from the profile listener and reads "null" before that listener answers;
            // the asterisks are WhatsApp's bold markers.
            mess = "Hola, soy *"+names+"*, me gustaría conversar con usted sobre:";
            // with WHATSAPP
            boolean installed = appInstallOrNot("com.whatsapp");
            if (installed){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+"+15550100000"+"&text="+mess));
                startActivity(intent);
            }
            else {
                Toast.makeText(this, "Whatsapp no está instalado", Toast.LENGTH_SHORT).show();
            }

        });

        //LOGOUT
        mLogout.setOnClickListener(v -> {
            String[] options = {"Sí", "No"};

            MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(this);
            builder1.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg, null));
            builder1.setTitle("Desea cerrar sesión?")
                    .setItems(options, (dialog, which) -> {
                        // The counter is written only once the profile has been read.
                        if (which == 0 && intentos != null){
                            // The phone child serves as a counter: "3" becomes "4" and is written
                            // back as a String. Sign-out happens only after the write succeeds;
                            // LoginActivity then starts and finish() closes this screen. On
                            // failure the user stays signed in and sees the error message.
                            int countIntentos = Integer.parseInt(intentos) + 1;
                            HashMap<String, Object> objectHashMap = new HashMap<>();
                            objectHashMap.put("phone", String.valueOf(countIntentos));

                            // Write to the database
                            mDatabase.child("Lectores").child(firebaseAuth.getUid()).updateChildren(objectHashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    FirebaseAuth.getInstance().signOut();
                                    Intent n = new Intent(PerfilActivity.this, LoginActivity.class);
                                    startActivity(n);
                                    finish();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(PerfilActivity.this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else {
                            dialog.dismiss();
                        }
                    })
                    .show();

        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three refs and listeners are assigned in onCreate, so this detach needs onCreate to
        // have reached them; the galleon search listener is detached by its own dialog.
        datosRef.removeEventListener(datosListener);
        requisitosRef.removeEventListener(requisitosListener);
        followersRef.removeEventListener(followersListener);
    }

    /**
     * Builds the verification request text when the dialog opens, from names, the follower tier in
     * nivel and the uid. The requirement lines come from the Permisos values, and the send button
     * passes the text to WhatsApp when it is installed.
     */
    private void showSendVerification() {
        @SuppressLint("InflateParams") View view1 = LayoutInflater.from(this).inflate(R.layout.layout_verification, null);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(view1);

        mess = "Hola, soy *"+names+"*, estoy solicitando la verificación para mi cuenta de *HOGWARTS BOOKS*. 🥳 \n" +
                "Mi nivel es: *"+nivel+"*\n"+"Mi código es: "+firebaseAuth.getUid();

        TextView lbminseguidores = view1.findViewById(R.id.lbminseguidores);
        TextView lbminmegusta = view1.findViewById(R.id.lbminmegusta);
        TextView lbminpublicaciones = view1.findViewById(R.id.lbminpublicaciones);

        Button btnsend = view1.findViewById(R.id.btnSendVerification);

        // Before the Permisos listener answers, these lines show "null" in place of each number.
        lbminseguidores.setText("* "+minseguidores+" Seguidores a más.");
        lbminmegusta.setText("* "+minmegusta+" Me gusta acumulados(Mínimo).");
        lbminpublicaciones.setText("* "+minpublicaciones+" Publicaciones como mínimo.");

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean installed = appInstallOrNot("com.whatsapp");
                if (installed){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+"+15550100000"+"&text="+mess));
                    startActivity(intent);
                }
                else {
                    Toast.makeText(PerfilActivity.this, "Whatsapp no está instalado", Toast.LENGTH_SHORT).show();
                }
            }
        });


        AlertDialog alertDialog1 = builder1.create();
        alertDialog1.show();

        //quitar el fondo de vista
        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Colocar gravedad
        alertDialog1.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Edit dialog for first and last name. It stays open after a save, so the user can save
     * several times.
     */
    private void showUpdateNames() {
        //View
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.layout_update_nameandlastname, null);
        //AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);

        EditText EtName = view.findViewById(R.id.EtUpdateName);
        EditText EtLastname = view.findViewById(R.id.EtUpdateLastname);
        Button updateNames = view.findViewById(R.id.btnUpdateNames);

        // Prefilled from the values cached by the profile listener.
        EtName.setText(nombre);
        EtLastname.setText(apellido);

        updateNames.setOnClickListener(v -> {
            progressDialogThreeBounce.show();

            String name = EtName.getText().toString().trim();
            String lastname = EtLastname.getText().toString().trim();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("name", name);
            hashMap.put("lastname", lastname);
            // The combined field joins the two with one space: "Ana" and "Ruiz" give "Ana Ruiz",
            // and an empty last name leaves a trailing space.
            hashMap.put("nameandlastname", name + " " + lastname);

            //actualizar en la BD
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Lectores");
            reference.child(firebaseAuth.getUid()).updateChildren(hashMap)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            progressDialogThreeBounce.dismiss();
                            Toast.makeText(PerfilActivity.this, "Tu nombre fue actualizado", Toast.LENGTH_SHORT).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialogThreeBounce.dismiss();
                            Toast.makeText(PerfilActivity.this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //quitar el fondo de vista
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Colocar gravedad
        alertDialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * Asks PackageManager for the package: finding it returns true, and a NameNotFoundException
     * returns false.
     */
    private boolean appInstallOrNot(String packageName){
        PackageManager packageManager = getPackageManager();
        boolean app_install;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_install = true;
        }
        catch (PackageManager.NameNotFoundException e){
            app_install = false;
        }
        return app_install;
    }

    /**
     * Listens to Lectores/<uid>/Seguidores and uses its child count as the follower number. On
     * each change it updates the bar, the remaining-followers label, the next-rank text, the rank
     * image and nivel.
     */
    private void countFollowers() {
        followersRef = mDatabase.child("Lectores").child(firebaseAuth.getUid()).child("Seguidores");
        followersListener = followersRef
                .addValueEventListener(new ValueEventListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()) {
                            long count = snapshot.getChildrenCount();
                            countFollowers  = String.valueOf(count);
                            numFollowersProgress.setText(countFollowers);
                            //SEGUIDORES ** CONVERTIDO A ENTERO
                            int numero = Integer.parseInt(countFollowers);

                            progressBar.setProgress(numero);



                            // Tiers are 1–5, 6–25, 26–100, 101–500 and above 500; the label shows
                            // the followers still needed to reach the next tier's first value.
                            // Example: 30 followers gives 101 − 30 = 71, next rank Mortífago,
                            // current nivel Auror(a). With 0 followers or no Seguidores node no
                            // branch runs, so the views and nivel keep their earlier values.
                            if (numero > 0 && numero <= 5) {
                                numFollowersProgressDiscount.setText(String.valueOf(6 - numero));
                                seras.setText("Serás "+"Cuidador de Dragones");
                                imgRango.setImageDrawable(getResources().getDrawable( R.drawable.dragon ) );
                                nivel = "Muggle";

                            } else if (numero > 5 && numero <= 25) {
                                numFollowersProgressDiscount.setText(String.valueOf(26 - numero));
                                seras.setText("Serás "+"Auror(a)");
                                imgRango.setImageDrawable(getResources().getDrawable( R.drawable.auror ) );
                                nivel = "Cuidador de Dragones";

                            } else if (numero > 25 && numero <= 100) {
                                numFollowersProgressDiscount.setText(String.valueOf(101 - numero));
                                seras.setText("Serás "+"Mortífago");
                                imgRango.setImageDrawable(getResources().getDrawable( R.drawable.mortifago ) );
                                nivel = "Auror(a)";
                            }else if (numero > 100 && numero <= 500) {
                                numFollowersProgressDiscount.setText(String.valueOf(501 - numero));
                                seras.setText("Serás "+"Señor de la Muerte");
                                imgRango.setImageDrawable(getResources().getDrawable( R.drawable.voldemort ) );
                                nivel = "Mortífago";
                            }else if (numero > 500) {
                                // Above 500 there is no next tier, so the label shows 0 and the
                                // bar, clamped at 501, stays full.
                                numFollowersProgressDiscount.setText("0");
                                seras.setText("Máximo nivel alcanzado");
                                imgRango.setImageDrawable(getResources().getDrawable( R.drawable.voldemort ) );
                                nivel = "Señor de la Muerte";
                            }


                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // Errors are only printed to standard output.
                        System.out.println("Ocurrió un error: " +error.getCode());
                    }
                });
    }

    /**
     * Full-window loading overlay with a transparent background and no title; it must exist before
     * any handler calls show().
     */
    private void initThreeBounce() {
        progressDialogThreeBounce = new Dialog(this);
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        // Not cancelable, so back presses do not close it; only the write callbacks' dismiss()
        // does.
        progressDialogThreeBounce.setCancelable(false);
    }

    /**
     * Description editor that writes to the record's typingTo child.
     */
    private void showUpdateDialog() {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);


            builder.setTitle("Actualizar Descripción");
            View view = LayoutInflater.from(this).inflate(R.layout.layout_update_description, null);
            TextInputLayout edtDescription = view.findViewById(R.id.edt_update_description);
            // descripretrieve is "" plus the typingTo value, so a record without that child
            // prefills the text "null".
            edtDescription.getEditText().setText(descripretrieve);
            //button
            builder.setNegativeButton("CANCELAR", (dialog, which) -> {
                dialog.dismiss();
            })
                    .setPositiveButton("ACTUALIZAR", (dialog, which) -> {
                        progressDialogThreeBounce.show();
                        descrip = edtDescription.getEditText().getText().toString().trim();
                        // Checked on the trimmed text: 150 characters are written, while 151 are
                        // refused with an error and nothing is written.
                        if (descrip.length() > 150) {
                            //DESCRIPCION MUY EXTENSA
                            progressDialogThreeBounce.dismiss();
                            edtDescription.setError("Excedió el máximo de caracteres");
                        } else {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("typingTo", descrip + "");
                            //actualizar en la BD
                            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Lectores");
                            reference.child(firebaseAuth.getUid()).updateChildren(hashMap)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            progressDialogThreeBounce.dismiss();
                                            Toast.makeText(PerfilActivity.this, "Descripción Actualizada", Toast.LENGTH_SHORT).show();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            progressDialogThreeBounce.dismiss();
                                            Toast.makeText(PerfilActivity.this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
            builder.setView(view);
            builder.show();
    }

    /**
     * House picker. A change costs 50 galeones, checked against the balance cached when the dialog
     * opens.
     */
    private void showUpdateRaza(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.layout_ranks, null);
        builder.setView(v);

        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //radio buttons
        RadioButton rbGryffindor, rbHufflepuff, rbRavenclaw, rbSlytherin;
        rbGryffindor = v.findViewById(R.id.rbGryffindor);
        rbHufflepuff = v.findViewById(R.id.rbHufflepuff);
        rbRavenclaw = v.findViewById(R.id.rbRavenclaw);
        rbSlytherin = v.findViewById(R.id.rbSlytherin);
        MaterialButton btnAceptarRaza = v.findViewById(R.id.btnAceptarRaza);

        // Parsed once when the dialog opens; later balance changes do not reach this dialog.
        int misgaleones = Integer.parseInt(misSolaris);

        btnAceptarRaza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // With 50 or more galeones but no radio button checked, the click does nothing and
                // the dialog stays open.
                if (misgaleones >= 50){
                    if (rbGryffindor.isChecked()){
                        UpdateRaza("Gryffindor", misgaleones);
                        dialog.dismiss();
                    }
                    else if (rbHufflepuff.isChecked()){
                        UpdateRaza("Hufflepuff", misgaleones);
                        dialog.dismiss();
                    }
                    else if (rbRavenclaw.isChecked()){
                        UpdateRaza("Ravenclaw", misgaleones);
                        dialog.dismiss();
                    }
                    else if (rbSlytherin.isChecked()){
                        UpdateRaza("Slytherin", misgaleones);
                        dialog.dismiss();
                    }
                }
                else {
                    Toast.makeText(PerfilActivity.this, "Tus Galeones son insuficientes...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Writes the chosen house into the record's nivel child and the balance minus 50 into money in
     * one update, e.g. 120 becomes 70. The amount comes from the value passed in, not from a fresh
     * read.
     */
    private void UpdateRaza(String nameRaza, int moneysFinal) {
        progressDialogThreeBounce.show();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("nivel", nameRaza+"");
        hashMap.put("money", moneysFinal - 50);
        //actualizar en la BD
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Lectores");
        reference.child(firebaseAuth.getUid()).updateChildren(hashMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        progressDialogThreeBounce.dismiss();
                        Toast.makeText(PerfilActivity.this, "Tu casa fue actualizada", Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialogThreeBounce.dismiss();
                        Toast.makeText(PerfilActivity.this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    final void openGallery() {
        // open gallery and wait for the user to pick an image
        Intent iGallery = new Intent(Intent.ACTION_GET_CONTENT);
        iGallery.setType("image/*");
        startActivityForResult(iGallery, REQUESCODE);
    }

    private void openGalleryPortada() {
        // open gallery and wait for the user to pick an image
        Intent iGalleryP = new Intent(Intent.ACTION_GET_CONTENT);
        iGalleryP.setType("image/*");
        startActivityForResult(iGalleryP, REQUESCODEPORTADA);
    }

    /**
     * If the permission is not granted, this only requests it, showing a toast first when Android
     * advises a rationale; the gallery opens from here only when the permission is already
     * granted.
     */
    final void checkAndRequestForPermission() {
        if (ContextCompat.checkSelfPermission(PerfilActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(PerfilActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE))
            {

                Toast.makeText(PerfilActivity.this, "Por favor acepta los permisos", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(PerfilActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PReqCode);
            }

            else
            {
                ActivityCompat.requestPermissions(PerfilActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PReqCode);
            }
        }
        else
            openGallery();

    }

    /**
     * Same flow as checkAndRequestForPermission, using the cover request code and the cover
     * gallery.
     */
    private void checkAndRequestForPermissionPortada() {
        if (ContextCompat.checkSelfPermission(PerfilActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(PerfilActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE))
            {

                Toast.makeText(PerfilActivity.this, "Por favor acepta los permisos", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(PerfilActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PReqCodePortada);
            }

            else
            {
                ActivityCompat.requestPermissions(PerfilActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PReqCodePortada);
            }
        }
        else
            openGalleryPortada();
    }



    /**
     * Routes a finished pick by its request code to the matching upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing result data matches neither branch, so nothing happens.
        if (resultCode == RESULT_OK && requestCode == REQUESCODE && data != null) {

            // the user has successfully picked an image
            // we need to save its reference to a Uri variable
            pickedImgUri = data.getData() ;
            uploadProfileImagePhoto(pickedImgUri);
        }
        else if (resultCode == RESULT_OK && requestCode == REQUESCODEPORTADA && data != null) {
            pickedImgUriPortada = data.getData();
            uploadPortadaImagePhoto(pickedImgUriPortada);
        }
    }

    /**
     * FileUtils.getPath turns the picked content Uri into a file path. SiliCompressor then
     * compresses that file into a temp folder in the cache directory and returns the new path,
     * which is wrapped as a file Uri and uploaded. Compression finishes before the upload starts.
     */
    private void uploadProfileImagePhoto(Uri pickedImgUri) {

        progressDialogThreeBounce.show();
        // compress the picked image before uploading, using the silicompressor library
        FirebaseUser mUser = mAuth.getCurrentUser();
        //init Compressor com.iceteck.silicompressorr
        Uri fileUri = Uri.fromFile(new File(SiliCompressor.with(this)
                .compress(FileUtils.getPath(this, pickedImgUri),
                        new File(this.getCacheDir(), "temp"))));

        // One fixed object per user, e.g. Estudiantes_Profile_Imgs/image_<uid>.
        String RutaAdicional = storagePath + "image_" + mUser.getUid();

        StorageReference storageReference2nd = storageReference.child(RutaAdicional);
        // Upload, then download URL, then database write; each failure or success at any of the
        // three steps dismisses the loading overlay.
        storageReference2nd.putFile(fileUri)
                .addOnSuccessListener(taskSnapshot -> {
                    //image is uploaded to storage, now get it's url and store it to their database
                    taskSnapshot.getStorage().getDownloadUrl().addOnCompleteListener(uriTask -> {
                        if (uriTask.isSuccessful()){
                            Uri downloadUri = uriTask.getResult(); // access the download uri of the uploaded file
                            //url is received, upload to firebase database
                            HashMap<String, Object> hashMaps = new HashMap<>();
                            hashMaps.put("image", downloadUri.toString());

                            databaseReferenceImage.child(mUser.getUid()).updateChildren(hashMaps)
                                    .addOnSuccessListener(unused -> {
                                        progressDialogThreeBounce.dismiss();
                                        Toast.makeText(this, "Imagen actualizada correctamente...", Toast.LENGTH_SHORT).show();
                                    })
                                    .addOnFailureListener(e -> {
                                        progressDialogThreeBounce.dismiss();
                                        Toast.makeText(this, "Error al actualizar la imagen", Toast.LENGTH_SHORT).show();
                                    });
                        }
                        else {
                            progressDialogThreeBounce.dismiss();
                            Toast.makeText(this, "Ocurrió un error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }).addOnFailureListener(e -> {
                    progressDialogThreeBounce.dismiss();
                    Toast.makeText(this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Same pipeline as uploadProfileImagePhoto, using the cover folder and the imagePortada child.
     */
    private void uploadPortadaImagePhoto(Uri pickedImgUriPortada) {

        progressDialogThreeBounce.show();
        // compress the picked image before uploading, using the silicompressor library
        FirebaseUser mUser = mAuth.getCurrentUser();
        //init Compressor com.iceteck.silicompressorr
        Uri fileUri = Uri.fromFile(new File(SiliCompressor.with(this)
                .compress(FileUtils.getPath(this, pickedImgUriPortada),
                        new File(this.getCacheDir(), "temp"))));

        String RutaAdicional = storagePathPortada + "image_" + mUser.getUid();

        StorageReference storageReference3rd = storageReference.child(RutaAdicional);
        storageReference3rd.putFile(fileUri)
                .addOnSuccessListener(taskSnapshot -> {
                    //image is uploaded to storage, now get it's url and store it to their database
                    taskSnapshot.getStorage().getDownloadUrl().addOnCompleteListener(uriTask -> {
                        if (uriTask.isSuccessful()){
                            Uri downloadUri = uriTask.getResult(); // access the download uri of the uploaded file
                            //url is received, upload to firebase database
                            HashMap<String, Object> hashMaps = new HashMap<>();
                            hashMaps.put("imagePortada", downloadUri.toString());

                            databaseReferenceImage.child(mUser.getUid()).updateChildren(hashMaps)
                                    .addOnSuccessListener(unused -> {
                                        progressDialogThreeBounce.dismiss();
                                        Toast.makeText(this, "Portada actualizada correctamente...", Toast.LENGTH_SHORT).show();
                                    })
                                    .addOnFailureListener(e -> {
                                        progressDialogThreeBounce.dismiss();
                                        Toast.makeText(this, "Error al actualizar la portada", Toast.LENGTH_SHORT).show();
                                    });
                        }
                        else {
                            progressDialogThreeBounce.dismiss();
                            Toast.makeText(this, "Ocurrió un error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }).addOnFailureListener(e -> {
                    progressDialogThreeBounce.dismiss();
                    Toast.makeText(this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }


    private void extraerDatosFirebase() {

        // getCurrentUser() is used without a check, so this needs a signed-in user.
        String uid = mAuth.getCurrentUser().getUid();
        datosRef = mDatabase.child("Lectores").child(uid);
        // Listens to the whole Lectores/<uid> record and refreshes the cached strings and account
        // badge on each change.
        datosListener = datosRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    descripretrieve = "" + snapshot.child("typingTo").getValue();
                    nombre = "" + snapshot.child("name").getValue();
                    apellido = "" + snapshot.child("lastname").getValue();
                    // money and phone default to "0" when missing, so their later Integer.parseInt
                    // calls get a number; the other strings become "null" when their child is
                    // missing.
                    misSolaris = snapshot.child("money").exists() ? "" + snapshot.child("money").getValue() : "0";
                    names = "" + snapshot.child("nameandlastname").getValue();
                    intentos = snapshot.child("phone").exists() ? "" + snapshot.child("phone").getValue() : "0";


                    txt_username.setText("@" + snapshot.child("username").getValue());
                    // PRO shows the PRO label and VIP shows the VIP image, and both hide the
                    // upgrade card; any other value shows FREE and an upgrade card that opens
                    // PaquetesActivity.
                    if (snapshot.child("account").exists()){
                        account = "" + snapshot.child("account").getValue();
                        if (account.equals("PRO")){
                            mAccount.setVisibility(View.VISIBLE);
                            imgVIP.setVisibility(View.GONE);
                            mAccount.setText("PRO");
                            mAccountPro.setVisibility(View.GONE);
                        }

                        else if (account.equals("VIP")){
                            mAccount.setVisibility(View.GONE);
                            imgVIP.setVisibility(View.VISIBLE);
                            mAccountPro.setVisibility(View.GONE);
                        }
                        else {
                            mAccount.setVisibility(View.VISIBLE);
                            imgVIP.setVisibility(View.GONE);
                            mAccount.setText("FREE");
                            mAccountPro.setVisibility(View.VISIBLE);

                            // Set again on each update of a FREE record; the new listener replaces
                            // the old one.
                            mAccountPro.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(PerfilActivity.this, PaquetesActivity.class));
                                    Animatoo.animateZoom(PerfilActivity.this);
                                }
                            });
                        }

                    }

                    else {
                        // A record without an account child is treated as FREE.
                        mAccount.setText("FREE");
                        account = "FREE";
                        mAccountPro.setVisibility(View.VISIBLE);
                        imgVIP.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    //Notification
    private void unsubscribePostNotification() {
        // The toast reports the result; the switch state was already saved, so it stays as chosen
        // even when this call fails.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_POST_NOTIFICATION)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Dejarás de recibir notificaciones de las nuevas publicaciones";
                        if (!task.isSuccessful()){
                            msg = "Falló al deshabilitar";
                        }
                        Toast.makeText(PerfilActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void subscribePostNotification() {
        // Counterpart of unsubscribePostNotification for the same topic, with matching toasts.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_POST_NOTIFICATION)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Recibirás notificaciones de las nuevas publicaciones";
                        if (!task.isSuccessful()){
                            msg = "Falló al habilitar";
                        }
                        Toast.makeText(PerfilActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Listens to the shared Permisos node that holds the verification thresholds used by
     * showSendVerification.
     */
    private void extraerRequisitos() {
        requisitosRef = FirebaseDatabase.getInstance().getReference().child("Permisos");
        requisitosListener = requisitosRef
                .addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){

                    // Kept as text for the dialog labels; a missing child becomes "null".
                    minseguidores = "" + snapshot.child("minseguidores").getValue();
                    minmegusta = "" + snapshot.child("minlikes").getValue();
                    minpublicaciones = "" + snapshot.child("minpublicaciones").getValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
