// Stands in for the Firebase Authentication SDK (not served), written from the app's calls.
package com.google.firebase.auth;

/**
 * The result of a sign-in or of a new account; the app reads only whether the task succeeded.
 */
public class AuthResult {

    AuthResult() {
    }
}
