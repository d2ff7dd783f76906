// Stand-in for Firebase Authentication's signed-in account.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final long creationTimestamp;

    FirebaseUser(String uid, String email, long creationTimestamp) {
        this.uid = uid;
        this.email = email;
        this.creationTimestamp = creationTimestamp;
    }

    public String getUid() { return uid; }

    public String getEmail() { return email; }

    public FirebaseUserMetadata getMetadata() { return () -> creationTimestamp; }
}
