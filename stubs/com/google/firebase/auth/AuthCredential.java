// Stands in for the Firebase Authentication SDK (not served), written from the app's calls.
package com.google.firebase.auth;

/**
 * An email and password, as EmailAuthProvider makes it.
 */
public class AuthCredential {
    private final String email;
    private final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }

    String getEmail() {
        return email;
    }

    String getPassword() {
        return password;
    }
}
