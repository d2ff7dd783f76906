// Stand-in for Firebase Storage: a file server kept in a local folder (system property stubs.storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final File root = new File(System.getProperty("stubs.storage",
            new File(System.getProperty("java.io.tmpdir"), "stubs-storage").getPath()));

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(this, ""); }
}
