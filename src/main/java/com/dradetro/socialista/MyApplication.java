package com.dradetro.socialista;

import android.app.Application;
import android.content.Context;

import com.dradetro.socialista.constant_data.Prefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Sets up once per process what the app's classes expect: the Prefs store on the default
 * shared-preferences file (MyFirebaseMessagingService writes the token there through
 * PreferenceManager) and the default FirebaseApp.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // no google-services.json here: the options are given in code
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:1000000000000:android:0000000000000000")
                    .setApiKey("socialista-local-key")
                    .setProjectId("socialista-local")
                    .setGcmSenderId("1000000000000")
                    .build());
        }
    }
}
