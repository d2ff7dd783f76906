/*
 * Sends a password-reset email for the address typed by the user. recoverPassword shows a loading
 * dialog first, trims the input and checks it against Android's email pattern. A valid address
 * goes to Firebase Auth's sendPasswordResetEmail. Each exit path dismisses the dialog: invalid
 * input, success and failure.
 */
package com.fennoria.hogwartsbooksv2;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ImageButton backBtn;
    private EditText emailEt;
    private MaterialButton recoverBtn;
    private FirebaseAuth firebaseAuth;
    private String email;
    private Dialog progressDialogThreeBounce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the window
        // throws; that is why this comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_forgot_password);

        backBtn = findViewById(R.id.backBtn);
        emailEt = findViewById(R.id.emailEt);
        recoverBtn = findViewById(R.id.recoverBtn);
        firebaseAuth = FirebaseAuth.getInstance();

        initThreeBounce();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button reuses the system back behaviour.
                onBackPressed();
            }
        });

        recoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email field is read again on each click, so edits between attempts are
                // picked up.
                recoverPassword();
            }
        });

    }

    private void initThreeBounce() {
        progressDialogThreeBounce = new Dialog(this);
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        // Not cancelable, so the user cannot close it; recoverPassword must dismiss it on each
        // path itself.
        progressDialogThreeBounce.setCancelable(false);
    }

    private void recoverPassword() {
        progressDialogThreeBounce.show();
        // Trimming lets an address with stray spaces around it pass the pattern check.
        email = emailEt.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Correo electrónico inválido...", Toast.LENGTH_SHORT).show();
            progressDialogThreeBounce.dismiss();
            return;
        }
        // The call is asynchronous, and the listeners run later; the dialog stays up until one of
        // them fires.
        firebaseAuth.sendPasswordResetEmail(email).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                progressDialogThreeBounce.dismiss();
                Toast.makeText(ForgotPasswordActivity.this, "Hemos enviado un enlace a su correo electrónico para restablecer su contraseña", Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialogThreeBounce.dismiss();
                // Shows Firebase's own error text; the empty-string concatenation turns a null
                // message into the text "null" instead of failing.
                Toast.makeText(ForgotPasswordActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
