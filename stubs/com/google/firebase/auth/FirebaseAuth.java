// Stands in for the Firebase Authentication SDK (not served), written from the app's calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The accounts (email and password) and the signed-in user of this process. Emails are compared
 * without case. The real password check of the app is its backend's.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Makes a new account and signs it in; fails if the email already has one.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (users.containsKey(key))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), key);
        users.put(key, user);
        passwords.put(key, password);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    /**
     * Signs the account in; fails for an unknown email or a wrong password.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (!users.containsKey(key))
            return Tasks.forException(new Exception("There is no account with this email address."));
        if (!passwords.get(key).equals(password))
            return Tasks.forException(new Exception("The password is wrong."));
        currentUser = users.get(key);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized boolean checkPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        return passwords.containsKey(key) && passwords.get(key).equals(password);
    }

    synchronized void setPassword(String email, String password) {
        passwords.put(email.toLowerCase(Locale.ROOT), password);
    }
}
