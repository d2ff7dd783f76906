// Stand-in for Firebase Authentication's account metadata.
package com.google.firebase.auth;

public interface FirebaseUserMetadata {
    long getCreationTimestamp();
}
