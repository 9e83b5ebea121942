package com.dradetro.socialista.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dradetro.socialista.constant_data.Utils;

/**
 * Started when a screen is destroyed; it stays until the app's task is removed (swiped away) and
 * then marks the user offline. Needs android:stopWithTask="false" in the manifest.
 */
public class BackgroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Utils.userOffline();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
