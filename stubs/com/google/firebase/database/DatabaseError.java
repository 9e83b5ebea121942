// Stands in for the Firebase Realtime Database SDK (not served), written from the app's calls.
package com.google.firebase.database;

/**
 * Why a listener was cancelled. The in-memory database has no access rules, so it cancels none.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
