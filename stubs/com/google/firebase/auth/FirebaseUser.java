// Stands in for the Firebase Authentication SDK (not served), written from the app's calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * An account of FirebaseAuth.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Succeeds when the credential names this account and its current password.
     */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!email.equalsIgnoreCase(credential.getEmail())
                || !FirebaseAuth.getInstance().checkPassword(email, credential.getPassword()))
            return Tasks.forException(new Exception("The password is wrong."));
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String password) {
        FirebaseAuth.getInstance().setPassword(email, password);
        return Tasks.forResult(null);
    }
}
