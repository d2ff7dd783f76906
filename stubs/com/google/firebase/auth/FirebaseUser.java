// Stand-in for Firebase Authentication's signed-in account.
package com.google.firebase.auth;

/**
 * Unlike Firebase's, it holds only a uid and a creation time.
 */
public class FirebaseUser {
    private final String uid;
    private final long creationTimestamp;

    FirebaseUser(String uid, long creationTimestamp) {
        this.uid = uid;
        this.creationTimestamp = creationTimestamp;
    }

    public String getUid() { return uid; }

    public FirebaseUserMetadata getMetadata() { return () -> creationTimestamp; }
}
