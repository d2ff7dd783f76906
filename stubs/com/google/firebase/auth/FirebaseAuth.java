// Stand-in for Firebase Authentication: email/password accounts loaded from standins.Seed.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import standins.Seed;

/**
 * Unlike Firebase Authentication, which checks sign-in and reset requests on its server, these
 * tasks are already finished when returned and use the seeded accounts. Failures are plain
 * Exceptions rather than FirebaseAuthException, and no reset email is sent.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static int generation;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
        for (Map<String, Object> account : Seed.accounts()) {
            String email = String.valueOf(account.get("email")).toLowerCase(Locale.ROOT);
            users.put(email, new FirebaseUser(String.valueOf(account.get("uid")),
                    Long.parseLong(String.valueOf(account.get("creationTimestamp")))));
            passwords.put(email, String.valueOf(account.get("password")));
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || generation != Seed.generation()) {
            generation = Seed.generation();
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() { return currentUser; }

    public String getUid() { return currentUser == null ? null : currentUser.getUid(); }

    public void signOut() { currentUser = null; }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = String.valueOf(email).toLowerCase(Locale.ROOT);
        FirebaseUser user = users.get(key);
        if (user == null) return Tasks.forException(noUser());
        if (!passwords.get(key).equals(password)) {
            return Tasks.forException(new Exception("La contraseña no coincide con la de esta cuenta."));
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(String.valueOf(email).toLowerCase(Locale.ROOT))) return Tasks.forException(noUser());
        return Tasks.forResult(null);
    }

    private static Exception noUser() {
        return new Exception("No hay ninguna cuenta con ese correo.");
    }
}
