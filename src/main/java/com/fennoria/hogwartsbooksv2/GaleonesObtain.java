/*
 * Lets the signed-in reader earn galeones (the money field) by watching a rewarded ad, or move to
 * PaquetesActivity. retrieveInfo keeps a live listener on Lectores/<uid> that refreshes the
 * username, the displayed balance and pointsString. call reads pointsString when the reward is
 * earned and writes the new balance back. The listener then picks up the written value and updates
 * the screen. The ad is requested again in onStart and onResume, and onDestroy detaches the
 * listener.
 */
package com.fennoria.hogwartsbooksv2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class GaleonesObtain extends AppCompatActivity {

    private CardView cardViewPoints, cardViewOthersPaque;
    private TextView mUsername, mPoints;
    /**
     * upoints holds the balance for display only; the reward arithmetic uses the raw text in
     * pointsString.
     */
    private int upoints, count;
    private FirebaseAuth mAuth;
    private DatabaseReference reference, infoRef;
    private ValueEventListener infoListener;
    private String uname, pointsString;
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_galeones_obtains);

        reference = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        cardViewPoints = findViewById(R.id.cardViewPoints);
        cardViewOthersPaque = findViewById(R.id.cardViewOthersPaque);

        mUsername = findViewById(R.id.txt_username);
        mPoints = findViewById(R.id.myPoints);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        rewardedAd = new RewardedAd(this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        cardViewPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument only feeds the toast text; the amount added to the balance is the
                // literal 5 in the reward callback.
                call(String.valueOf(5));
            }
        });

        cardViewOthersPaque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen from the back stack, so back from PaquetesActivity
                // does not return here.
                startActivity(new Intent(GaleonesObtain.this, PaquetesActivity.class));
                finish();
                Animatoo.animateZoom(GaleonesObtain.this);
            }
        });

        retrieveInfo();
    }

    /**
     * Does nothing but log when the ad is not loaded yet, and does not trigger a load itself;
     * loading happens only through cargaranuncions.
     */
    private void call(String data) {
        // The reward is added to the balance, so the ad is shown only once the balance has loaded.
        if (rewardedAd.isLoaded() && pointsString != null) {
            RewardedAdCallback reward = new RewardedAdCallback() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Toast.makeText(GaleonesObtain.this, "Genial, ganaste " + data + " galeones!", Toast.LENGTH_LONG).show();

                    double grem = Double.parseDouble(pointsString);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // Example: pointsString "120" parses to 120.0 and money is written as 125.0, a
                    // double.
                    hashMap.put("money", grem+5);
                    FirebaseDatabase.getInstance().getReference("Lectores").child("" + mAuth.getUid()).updateChildren(hashMap);
                }

                @Override
                public void onRewardedAdOpened() {
                    super.onRewardedAdOpened();
                    Log.i("TAG", "onRewardedAdOpened");
                }

                @Override
                public void onRewardedAdClosed() {
                    super.onRewardedAdClosed();
                    // Closing the ad finishes the activity whether or not a reward was earned.
                    finish();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                }
            };
            rewardedAd.show(GaleonesObtain.this, reward);
        } else {
            Log.i("TAG", "Ad not Loaded");
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Called from both onStart and onResume, so a load is requested on the first start and on
        // each return to the foreground.
        cargaranuncions();
    }

    @Override
    public void onResume() {
        super.onResume();
        cargaranuncions();
    }

    private void cargaranuncions() {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                super.onRewardedAdFailedToLoad(loadAdError);
                Log.i("TAG", "onRewardedAdFailedToLoad");
            }

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                Log.i("TAG", "onRewardedAdLoaded");
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void retrieveInfo() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Assumes a user is signed in when the activity opens, since getCurrentUser's result is
        // used directly.
        String id = currentUser.getUid();
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference reference = db.getReference();
        infoRef = reference.child("Lectores").child(id);
        infoListener = infoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    uname = "" + snapshot.child("username").getValue();
                    // money must be text that parses as an int for the display value.
                    upoints = Integer.parseInt(String.valueOf(snapshot.child("money").getValue()));
                    mUsername.setText("@" + uname);

                    // Once set, the reward in call becomes possible.
                    pointsString = "" + snapshot.child("money").getValue();
                    mPoints.setText(upoints + " " + "GALEONES");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in retrieveInfo so it stops updating this activity's views.
        infoRef.removeEventListener(infoListener);
    }

    @Override
    public void onBackPressed() {
        // Closes without the zoom animation used when leaving for PaquetesActivity.
        finish();
    }
}
