package com.dradetro.socialista.notification;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dradetro.socialista.constant_data.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Sends a chat push: the legacy messaging payload built by the caller ("to", "priority", "data"
 * and, for non-android receivers, "notification") is posted as it is. Config holds no server key,
 * so no Authorization header is sent; a refused or unreachable send is only logged.
 */
public class SendNotification {
    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    public static void sendNotificationAPI(Context context, JsonObject jsonObject) {
        Utils.isLogRead("SendNotification", "Request: " + jsonObject.toString());
        Ion.with(context)
                .load("POST", FCM_URL)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Utils.isLogRead("SendNotification", "Failed: " + e.getMessage());
                        } else {
                            Utils.isLogRead("SendNotification", "Response: " + result);
                        }
                    }
                });
    }
}
