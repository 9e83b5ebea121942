// Stands in for the Firebase Storage SDK (not served), written from the app's calls.
package com.google.firebase.storage;

import java.io.File;

/**
 * Keeps uploaded files in the folder "firebase-storage" under java.io.tmpdir (on a device that is
 * the app's cache folder, under Robolectric the JVM's temporary folder), at the reference's path.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }
}
