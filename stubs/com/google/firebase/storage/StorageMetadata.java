// Stands in for the Firebase Storage SDK (not served), written from the app's calls.
package com.google.firebase.storage;

/**
 * What is known of a stored file: where it is.
 */
public class StorageMetadata {
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
