package com.dradetro.socialista.notification;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;

/**
 * Writes each new messaging token to the signed-in user's database record, under the key
 * "fcmtoken", the key the Users model reads.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();


    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * The token is dropped, not queued or retried, when no user is signed in or no user id is
     * stored.
     */
    private void sendRegistrationToServer(String token) {
        String userId = Prefs.getString("user_id","");
        // Only store the token for a signed-in user with a known id
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (!Utils.isStringNull(userId)) {
                FirebaseDatabase.getInstance().getReference().child("Users")
                        .child(userId)
                        .child("fcmtoken")
                        .setValue(token);
            }
        }
    }
}
