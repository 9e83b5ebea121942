package com.dradetro.socialista.adapter;

import android.app.NotificationChannel;

import com.dradetro.socialista.activity.CustomCameraActivity;
import com.dradetro.socialista.activity.UseCustomCameraXActivity;
import com.dradetro.socialista.notification.MyFirebaseMessagingService;

/**
 * Each method forwards one platform call. checkSelfPermission and getColor(int) exist from API 23,
 * and NotificationChannel from API 26. Callers must check the SDK level first.
 */
public final class ChatAdapter$$ExternalSyntheticApiModelOutline0 {

    public static int m(CustomCameraActivity customCameraActivity, String
            cameraPermission) {
        return customCameraActivity.checkSelfPermission(cameraPermission);
    }

    public static int m(UseCustomCameraXActivity useCustomCameraXActivity, String
            cameraPermission) {
        return useCustomCameraXActivity.checkSelfPermission(cameraPermission);
    }

    public static int m(MyFirebaseMessagingService myFirebaseMessagingService, int
            colorrgb) {
        return myFirebaseMessagingService.getColor(colorrgb);
    }

    public static NotificationChannel m(String id, CharSequence
            channelName, int importance) {
        return new NotificationChannel(id, channelName, importance);

    }
}
