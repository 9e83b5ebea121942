/*
 * Base activity that turns on Crashlytics crash collection, marks the user online in onResume and
 * offline in onPause, and starts BackgroundService in onDestroy. The back-press callback sets
 * isBack before finishing, and subclasses may set isMainActivity. Leaving by back skips both the
 * offline call and the service start, unless isMainActivity is true.
 */
package com.dradetro.socialista;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dradetro.socialista.activity.BackgroundService;
import com.dradetro.socialista.constant_data.Utils;

public class FabricActivity extends AppCompatActivity
{
    /**
     * Set only by the back-press callback, just before finish(), so onPause and onDestroy of that
     * same exit already see it as true.
     */
    protected boolean isBack = false;
    protected  boolean isMainActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabric);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                isBack = true;
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        Utils.userOnline();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving by back from a screen that is not the main one keeps the user online, since
        // another screen of the app is expected to resume.
        if (!isBack || isMainActivity)
        Utils.userOffline();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isBack || isMainActivity)
        startService(new Intent(this, BackgroundService.class));
    }
}
