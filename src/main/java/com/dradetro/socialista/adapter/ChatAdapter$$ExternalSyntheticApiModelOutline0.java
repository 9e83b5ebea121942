/*
 * Static helpers that each forward one call to an Android API and return its result unchanged: a
 * permission check on either of the two camera activities, a color lookup on the messaging
 * service, and building a NotificationChannel. They hold no state.
 */
package com.dradetro.socialista.adapter;

import android.app.NotificationChannel;

import com.dradetro.socialista.activity.CustomCameraActivity;
import com.dradetro.socialista.activity.UseCustomCameraXActivity;
import com.dradetro.socialista.notification.MyFirebaseMessagingService;

public final class ChatAdapter$$ExternalSyntheticApiModelOutline0 {

    public static int checkSelfPermission(CustomCameraActivity customCameraActivity, String
            cameraPermission) {
        return customCameraActivity.checkSelfPermission(cameraPermission);
    }

    public static int checkSelfPermission(UseCustomCameraXActivity useCustomCameraXActivity, String
            cameraPermission) {
        return useCustomCameraXActivity.checkSelfPermission(cameraPermission);
    }

    public static int getColor(MyFirebaseMessagingService myFirebaseMessagingService, int
            colorId) {
        return myFirebaseMessagingService.getColor(colorId);
    }

    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level before
     * reaching this.
     */
    public static NotificationChannel newNotificationChannel(String id, CharSequence
            channelName, int importance) {
        return new NotificationChannel(id, channelName, importance);

    }
}
