/*
 * Lets the reader pick an image, previews it, and publishes it with a description as a new post.
 * onActivityResult stores the picked image in pickedImgUri, and the publish button requires that
 * value before it calls uploadPublicacion. That method chains three asynchronous steps, the
 * storage upload, the download-url lookup and the database write, and each step starts only after
 * the one before it succeeds. One loading dialog covers the whole chain, and each failure branch
 * dismisses it and shows a toast.
 */
package com.fennoria.hogwartsbooksv2;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.fennoria.hogwartsbooksv2.Common.Common;

import java.util.HashMap;

/**
 * Publishes a post: the picked image goes to storage, then Publicaciones/<timestamp> gets its
 * download url, the description and the author.
 */
public class UploadImageActivity extends AppCompatActivity {

    private ImageView imgPublicacion;
    private EditText descriptionEt;
    private MaterialButton btnPublicar;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private StorageReference storageReference;
    private Dialog progressDialogThreeBounce;

    /**
     * Storage folder for post images; each file in it is named image_ followed by the post's
     * timestamp.
     */
    String storagePath = "Publicaciones_Imgs/";

    /**
     * Request code that links the gallery result back to openGallery in onActivityResult; results
     * with any other code are ignored there.
     */
    static int REQUESCODE = 1;
    /**
     * Null until an image is chosen; the publish button will not upload while it is null.
     */
    Uri pickedImgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        storageReference = FirebaseStorage.getInstance().getReference();

        imgPublicacion = findViewById(R.id.imgPublicacion);
        descriptionEt = findViewById(R.id.descriptionEt);
        btnPublicar = findViewById(R.id.btnPublicar);

        initThreeBounce();

        imgPublicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        btnPublicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an image there is nothing to upload, so the click stops here with a
                // toast, and no dialog is shown.
                if (pickedImgUri == null) {
                    Toast.makeText(UploadImageActivity.this, "Selecciona una imagen", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadPublicacion(pickedImgUri);
            }
        });
    }

    private void initThreeBounce() {
        progressDialogThreeBounce = new Dialog(this);
        progressDialogThreeBounce.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogThreeBounce.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialogThreeBounce.setContentView(R.layout.layout_loading_three_bounce);
        progressDialogThreeBounce.setCancelable(false);
    }

    private void openGallery() {
        // open gallery and wait for the user to pick an image
        Intent iGallery = new Intent(Intent.ACTION_GET_CONTENT);
        iGallery.setType("image/*");
        startActivityForResult(iGallery, REQUESCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK, so any image chosen earlier
        // stays selected.
        if (resultCode == RESULT_OK && requestCode == REQUESCODE && data != null) {
            pickedImgUri = data.getData();
            Glide.with(this).load(pickedImgUri).into(imgPublicacion);
        }
    }

    private void uploadPublicacion(Uri pickedImgUri) {

        progressDialogThreeBounce.show();
        // The millisecond timestamp is the post key, its date and its image name.
        String timeStamp = String.valueOf(System.currentTimeMillis());

        // With the timestamp 1234567890123, the file becomes
        // Publicaciones_Imgs/image_1234567890123.
        StorageReference storageReference2nd = storageReference.child(storagePath + "image_" + timeStamp);
        // putFile reads the content uri picked earlier; only when it succeeds does the chain go on
        // to fetch the download url.
        storageReference2nd.putFile(pickedImgUri)
                .addOnSuccessListener(taskSnapshot -> {
                    //image is uploaded to storage, now get it's url and store it to the database
                    taskSnapshot.getStorage().getDownloadUrl()
                            .addOnSuccessListener(downloadUri -> {
                                HashMap<String, Object> hashMap = new HashMap<>();
                                // The download url is stored instead of the local content uri, so
                                // the post's picture is loaded from storage.
                                hashMap.put("picture", downloadUri.toString());
                                hashMap.put("description", descriptionEt.getText().toString().trim());
                                hashMap.put("fechaPublicacion", timeStamp);
                                hashMap.put("userId", mAuth.getUid());
                                hashMap.put("publicacionKey", timeStamp);
                                // Each new post starts with messageAdmited set to permitido.
                                hashMap.put("messageAdmited", "permitido");

                                // Because the timestamp is the child key, setValue creates a new
                                // node, unless two posts share the same millisecond, in which case
                                // the later post replaces the earlier one.
                                mDatabase.child(Common.NODO_PUBLICACIONES).child(timeStamp).setValue(hashMap)
                                        .addOnSuccessListener(unused -> {
                                            progressDialogThreeBounce.dismiss();
                                            Toast.makeText(this, "Publicación subida correctamente...", Toast.LENGTH_SHORT).show();
                                            // finish closes the screen only after the post is
                                            // stored in the database.
                                            finish();
                                            Animatoo.animateZoom(this);
                                        })
                                        .addOnFailureListener(e -> {
                                            progressDialogThreeBounce.dismiss();
                                            Toast.makeText(this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                                        });
                            })
                            .addOnFailureListener(e -> {
                                progressDialogThreeBounce.dismiss();
                                // This failure comes from the download-url lookup, after the image
                                // is already in storage; the database is not written.
                                Toast.makeText(this, "Ocurrió un error", Toast.LENGTH_SHORT).show();
                            });
                }).addOnFailureListener(e -> {
                    progressDialogThreeBounce.dismiss();
                    Toast.makeText(this, ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }
}
