/*
 * Runs the signed-in reader's main screen, where a bottom navigation bar swaps fragments in one
 * container and each tab is gated by string flags read live from the Permisos node of the Realtime
 * Database. With a signed-in user, onCreate starts two persistent listeners: one for the Permisos
 * flags, and one for the reader's record under Lectores, which decides whether the banner ad is
 * shown. It also stores the user's push token under Tokens. onDestroy detaches both listeners, so
 * each reference and listener field set in the retrieve methods is paired with that removal.
 */
package com.fennoria.hogwartsbooksv2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fennoria.hogwartsbooksv2.Fragments.BlankFragment;
import com.fennoria.hogwartsbooksv2.Fragments.ContainerFragment;
import com.fennoria.hogwartsbooksv2.Fragments.MembersContainerFragment;
import com.fennoria.hogwartsbooksv2.Fragments.PerfilFragment;
import com.fennoria.hogwartsbooksv2.Fragments.PostsFragment;
import com.fennoria.hogwartsbooksv2.Notifications.Token;

public class MainActivity extends AppCompatActivity {

    FirebaseAuth  firebaseAuth;
    DatabaseReference reference, permisosRef, datosRef;
    ValueEventListener permisosListener, datosListener;
    BottomNavigationView bottomNavigationView;
    FirebaseUser user;
    AdView mAdView;

    String mUID;
    /**
     * Permission flags are held as text: null until the first Permisos snapshot arrives, and
     * "null" when a child is missing. A tab opens only on the exact text "true".
     */
    String active, activeMessages, activePosts, activeUsers, activeProfile, activeAdd, titleMessage, account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the content extend behind a transparent status bar and a translucent
        // navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_main);

        firebaseAuth = FirebaseAuth.getInstance();
        reference = FirebaseDatabase.getInstance().getReference();
        user = firebaseAuth.getCurrentUser();
        // With no one signed in nothing is loaded: onResume's checkUserStatus sends the reader to
        // LoginActivity.
        if (user == null) return;
        mUID = user.getUid();
        retrieveDatos();

        // The completion callback is empty; an ad is requested only later, by the Lectores
        // listener, once the account type is known.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Looked up after retrieveDatos attaches its listener; the listener's callbacks arrive on
        // the main thread after onCreate returns, so mAdView is set by then.
        mAdView = findViewById(R.id.adViewOrden);

        retrievePermisos();

        // Each fragment is created once per onCreate and reused by every tap, so switching tabs
        // reattaches the same instances.
        final Fragment postsFragment = new PostsFragment();
        final Fragment containerFragment = new ContainerFragment();
        final Fragment membersContainerFragment = new MembersContainerFragment();
        final Fragment perfilFragment = new PerfilFragment();
        final Fragment blankFragment = new BlankFragment();

        // Only a fresh start shows the posts tab here; after recreation the fragment manager
        // restores whatever fragment the container held.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, postsFragment).commit();
        }

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                FragmentManager manager = getSupportFragmentManager();
                if (item.getItemId() == R.id.iconPosts) {
                    // A disabled posts tab shows the blank fragment instead of a toast, unlike the
                    // other tabs.
                    if ("true".equals(activePosts)){
                        manager.beginTransaction().replace(R.id.fragment_container, postsFragment).commit();
                    }
                    else {
                        manager.beginTransaction().replace(R.id.fragment_container, blankFragment).commit();
                    }

                } else if (item.getItemId() == R.id.iconContainer) {
                    // When refused, this tab shows the titleMessage text supplied by Permisos
                    // rather than a fixed message.
                    if ("true".equals(active)){
                        manager.beginTransaction().replace(R.id.fragment_container, containerFragment).commit();
                    }
                    else {
                        Toast.makeText(MainActivity.this, titleMessage, Toast.LENGTH_SHORT).show();
                    }

                } else if (item.getItemId() == R.id.iconAdd) {
                    // The add tab opens UploadImageActivity on top instead of swapping fragments.
                    if ("true".equals(activeAdd)){
                        Intent abrir = new Intent(MainActivity.this, UploadImageActivity.class);
                        startActivity(abrir);
                    }
                    else {
                        Toast.makeText(MainActivity.this, "Para evitar la sobrecarga de nuestra base de datos, se deshabilitará está opción durante 3 horas.", Toast.LENGTH_SHORT).show();
                    }

                } else if (item.getItemId() == R.id.iconMembers) {
                    if ("true".equals(activeUsers)){
                        manager.beginTransaction().replace(R.id.fragment_container, membersContainerFragment).commit();
                    }
                    else {
                        Toast.makeText(MainActivity.this, "Opción deshabilitada, espero la notificación del desarrollador.", Toast.LENGTH_SHORT).show();
                    }

                } else if (item.getItemId() == R.id.iconProfile) {
                    if ("true".equals(activeProfile)){
                        manager.beginTransaction().replace(R.id.fragment_container, perfilFragment).commit();
                    }
                    else {
                        Toast.makeText(MainActivity.this, "Opción deshabilitada, espero la notificación del desarrollador.", Toast.LENGTH_SHORT).show();
                    }

                }
                // Returning true for every item, including refused ones, lets the bar mark the
                // tapped item as selected even when the container did not change.
                return true;
            }

        });

        //update token
        updateToken(FirebaseInstanceId.getInstance().getToken());

    }

    /**
     * Writes a Token built from the given string to Tokens/<uid>, overwriting any earlier value,
     * so each user keeps one token entry. mUID must already be set, which holds because onCreate
     * returns early without a user.
     */
    private void updateToken(String token) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference("Tokens");
        Token mToken = new Token(token);
        db.child(mUID).setValue(mToken);
    }

    @Override
    protected void onResume() {
        // With no user, this finishes the activity and opens LoginActivity before super.onResume
        // runs.
        checkUserStatus();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners exist only when onCreate found a signed-in user.
        if (user != null) {
            permisosRef.removeEventListener(permisosListener);
            datosRef.removeEventListener(datosListener);
        }
    }

    /**
     * user is read once in onCreate, so a sign-out during the activity's life is not seen here.
     * Current_USERID in SP_USER is rewritten on every resume.
     */
    private void checkUserStatus() {
        if (user != null) {
            SharedPreferences.Editor editor = getSharedPreferences("SP_USER", MODE_PRIVATE).edit();
            editor.putString("Current_USERID", mUID);
            editor.apply(); //Save valor
        }
        else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void retrievePermisos() {
        permisosRef = FirebaseDatabase.getInstance().getReference().child("Permisos");
        // addValueEventListener keeps listening until onDestroy, so the flags update on every
        // change under Permisos and the tabs react without a restart.
        permisosListener = permisosRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing Permisos node leaves the flags unchanged, so earlier values stay in
                // force.
                if (snapshot.exists()) {
                    // Concatenating with "" turns any value into text. For example, a Boolean true
                    // becomes "true", and a missing child becomes "null", which no tab check
                    // accepts.
                    active = "" + snapshot.child("active").getValue();
                    activeMessages = "" + snapshot.child("activeMessages").getValue();
                    activePosts = "" + snapshot.child("activePosts").getValue();
                    activeUsers = "" + snapshot.child("activeUsers").getValue();
                    activeProfile = "" + snapshot.child("activeProfile").getValue();
                    activeAdd = "" + snapshot.child("activeAdd").getValue();
                    titleMessage = "" +  snapshot.child("titleMessage").getValue();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure the flags keep their last values, so tabs stay as they were.
                Toast.makeText(MainActivity.this, "Ocurrió un error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void retrieveDatos(){
        // The listener stays attached until onDestroy, so an account upgrade hides the ads while
        // the screen is open.
        datosRef = reference.child("Lectores").child(mUID);
        datosListener = datosRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Only an existing account child decides the banner. "PRO" or "VIP" hides it; any
                // other text shows it and requests a fresh ad on each change. With no account
                // child, the banner is left as it is and account becomes "FREE".
                if (snapshot.child("account").exists()){

                    String accountType = "" + snapshot.child("account").getValue();
                    if (accountType.equals("PRO")||accountType.equals("VIP")){
                        account = "PRO";
                        mAdView.setVisibility(View.GONE);

                    }
                    else {
                        //todo el contenido de adview lo muestra
                        mAdView.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }
                }
                else {
                    account = "FREE";
                }
            }

            // Errors are ignored, so the banner keeps its current visibility.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
