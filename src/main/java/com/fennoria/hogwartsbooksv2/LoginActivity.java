/*
 * Signs a reader in with a Firebase email and password and hands over to MainActivity. onCreate
 * builds the full-screen form and the loading dialog, and onStart skips the form when a user is
 * already signed in. loginUser checks the input and shows the dialog around the sign-in call. It
 * then opens MainActivity on success or shows the error text in a toast on failure.
 */
package com.fennoria.hogwartsbooksv2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher: signs the reader in with email and password and opens MainActivity; a reader
 * already signed in goes straight there.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailEt, passwordEt;
    private MaterialButton loginBtn;
    private TextView forgotTv;
    private FirebaseAuth firebaseAuth;
    /**
     * Filled by loginUser from the two fields on each attempt.
     */
    private String email, password;
    private Dialog progressDialogThreeBounce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);

        emailEt = findViewById(R.id.emailEt);
        passwordEt = findViewById(R.id.passwordEt);
        loginBtn = findViewById(R.id.loginBtn);
        forgotTv = findViewById(R.id.forgotTv);
        firebaseAuth = FirebaseAuth.getInstance();

        initThreeBounce();

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        forgotTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                Animatoo.animateZoom(LoginActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back, so a session that already exists sends the
        // reader on without showing the form.
        if (firebaseAuth.getCurrentUser() != null) {
            openMain();
        }
    }

    private void initThreeBounce() {
        progressDialogThreeBounce = new Dialog(this);
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }

    private void loginUser() {
        // The dialog is shown before validation, so each early return below must dismiss it, and
        // both checks do.
        progressDialogThreeBounce.show();
        // The email is trimmed before it is matched, but the password is used as typed, so spaces
        // around a password count.
        email = emailEt.getText().toString().trim();
        password = passwordEt.getText().toString();
        // Patterns.EMAIL_ADDRESS rejects text such as "name@" before any network call is made.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Correo electrónico inválido...", Toast.LENGTH_SHORT).show();
            progressDialogThreeBounce.dismiss();
            return;
        }
        // Only an empty password is refused here; whether it is correct is left to Firebase.
        if (password.isEmpty()) {
            Toast.makeText(this, "Ingrese su contraseña...", Toast.LENGTH_SHORT).show();
            progressDialogThreeBounce.dismiss();
            return;
        }
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                progressDialogThreeBounce.dismiss();
                openMain();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialogThreeBounce.dismiss();
                // The empty-string prefix turns a null message into the text "null".
                Toast.makeText(LoginActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openMain() {
        // finish removes the login screen from the back stack, so Back from MainActivity does not
        // return here; Animatoo then applies the zoom transition.
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
        Animatoo.animateZoom(LoginActivity.this);
    }
}
