/*
 * Base class for the Robolectric tests here. Before each test it calls Seed.reset() and then
 * creates every content provider the manifest declares. Static helpers sign a reader in, open
 * MainActivity on a tab, set follower counts and read database values. Each helper ends with
 * idle() so queued auth and database callbacks run before the caller goes on.
 */
package com.fennoria.hogwartsbooksv2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.fennoria.hogwartsbooksv2.Common.Common;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standins.Seed;

/**
 * Set-up shared by the tests and the start: the stand-in servers loaded afresh from the seed, and
 * the manifest's content providers installed (Robolectric does not create them).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * signIn uses this one password for every email.
     */
    static final String PASSWORD = "clave123";

    /** Follower counts at the edges of the level bands, and the level each one gives. */
    static final int[] BAND_EDGES = {501, 500, 101, 100, 26, 25, 6, 5};
    /**
     * Pairs with BAND_EDGES by index: 501 gives "Señor de la Muerte", 500 gives "Mortífago", 6
     * gives "Cuidador de Dragones" and 5 gives "Muggle".
     */
    static final String[] BAND_LEVELS = {"Señor de la Muerte", "Mortífago", "Mortífago", "Auror(a)",
            "Auror(a)", "Cuidador de Dragones", "Cuidador de Dragones", "Muggle"};

    @Before
    public void setUpServers() throws Exception {
        Seed.reset();
        installProviders();
    }

    @SuppressWarnings("unchecked")
    static void installProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        // An app that declares no providers gets a null providers array, so nothing is created.
        if (info.providers == null) return;
        for (ProviderInfo provider : info.providers) {
            // Passing the ProviderInfo to create() registers each provider under the authority
            // from the manifest.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    static void idle() {
        // Runs the tasks that are due now on the paused main looper. Tasks posted with a delay
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn(String email) {
        // The returned Task is ignored, and the idle() that follows lets the sign-in finish.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }

    /** MainActivity for the reader, on the bottom tab itemId. */
    static MainActivity mainOnTab(String email, int itemId) {
        signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(itemId);
        idle();
        return main;
    }

    /** Gives the reader count followers. */
    static void setFollowers(String uid, int count) {
        Map<String, Object> followers = new HashMap<>();
        // Keys and values are u0 to u(count-1), so count 3 gives {u0=u0, u1=u1, u2=u2}. setValue
        // replaces the whole Seguidores node, so any earlier followers are dropped.
        for (int i = 0; i < count; i++) followers.put("u" + i, "u" + i);
        FirebaseDatabase.getInstance().getReference(Common.NODO_LECTORES).child(uid).child(Common.NODO_SEGUIDORES)
                .setValue(followers);
        idle();
    }

    /** The value the database holds at path. */
    static Object read(String path) {
        // The one-element array lets the anonymous listener hand back its result. The method
        // returns null when the path is empty, the read is cancelled, or the callback has not run
        // by the time idle() returns.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        idle();
        return value[0];
    }
}
