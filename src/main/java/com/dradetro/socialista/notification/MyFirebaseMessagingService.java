/*
 * Shows incoming chat messages as notifications, builds outgoing ones, and records refreshed
 * messaging tokens. An incoming message's data map supplies the text, title, sender name and
 * sender id. sendNotification posts a notification that opens ActivityChat and, from Android 7,
 * offers an inline reply through ReplyMessageReceiver, except while the app is in front with that
 * sender's chat open. To send, getUserProfile first loads the recipient into otherUser, then
 * messageSendNotification builds the message JSON from it, raises the recipient's stored badge and
 * hands the JSON to SendNotification. A new token reaches the user's database record through the
 * parent class and is kept in two preference files.
 */
package com.dradetro.socialista.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.dradetro.socialista.R;
import com.dradetro.socialista.ReplyMessageReceiver;
import com.dradetro.socialista.activity.ActivityChat;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.Users;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    /**
     * Text, sender name and sender id of the latest incoming message; each call to
     * onMessageReceived overwrites them.
     */
    private String msg;
    private String senderName;
    private String userId;
    /**
     * Root database reference, set in onMessageReceived and in getUserProfile;
     * messageSendNotification writes the badge through it.
     */
    private DatabaseReference mDatabase;
    /**
     * Recipient loaded by getUserProfile; messageSendNotification reads every recipient field from
     * it, so getUserProfile's read must have finished first.
     */
    private Users otherUser;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("Dataaa " );
        mDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, String> msgData = remoteMessage.getData();
        // Wrapping the data map in a JSONObject makes getString throw for a missing key, so a
        // message lacking body, senderName, userId or title ends in the catch below and shows no
        // notification.
        JSONObject jsonObject = new JSONObject(msgData);
        try {
            msg = jsonObject.getString("body");
            senderName = jsonObject.getString("senderName");
            userId = jsonObject.getString("userId");
            // Skip the notification while the chat with this sender is open
            if (isRunningInForeground()) {
                // Example: the app is in front and the chat with user B is open; a message whose
                // userId is B is dropped, while one from C is shown. With no chat open, every
                // message is shown.
                if (Prefs.getBoolean(Constants.Is_Chat_open, false)) {
                    String uid = Prefs.getString(Constants.Open_conversion_otherUserId, "");
                    if (!uid.equals(userId)) {
                        sendNotification(msg, jsonObject.getString("title"), userId, senderName);
                    }
                } else {
                    sendNotification(msg, jsonObject.getString("title"), userId, senderName);
                }

            } else {
                sendNotification(msg, jsonObject.getString("title"), userId, senderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String msg, String title, String userId, String senderName) {
        // Tapping the notification opens ActivityChat with the sender's id and name as extras.
        Intent intent = new Intent(this, ActivityChat.class);
        intent.putExtra("userId", userId);
        intent.putExtra("name", senderName);
        PendingIntent pendingIntent;
        // From Android 12 (S) a PendingIntent must declare mutability. FLAG_UPDATE_CURRENT puts the
        // latest sender's extras into an existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id is derived from the app name, so an app named "Chat" gives
        // "Chat_Notification"; the builder takes the id before the channel itself is created
        // below.
        String channelId = this.getString(R.string.app_name) + "_Notification";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        String channelName = this.getString(R.string.app_name);
        NotificationChannel notificationChannel = null;
        // Channels exist only from Android 8, so below that notificationChannel stays null, and
        // the matching check further down keeps it from being used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelName,  NotificationManager.IMPORTANCE_HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Inline reply action handled by ReplyMessageReceiver
            String replyLabel = "Reply";
            // The typed reply is stored under "key_text_reply", and
            // RemoteInput.getResultsFromIntent returns it under that same key.
            RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply")
                    .setLabel(replyLabel)
                    .build();
            Intent replyIntent = new Intent(this, ReplyMessageReceiver.class);
            replyIntent.setAction("ReplyAction");
            // The reply broadcast carries the sender's id as "userId".
            replyIntent.putExtra("userId", userId);

            PendingIntent replyPendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The reply intent must be mutable so the system can add the typed text to it when
                // the broadcast fires.
                replyPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                        1,
                        replyIntent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {

                replyPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                        1,
                        replyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationCompat.Action action =
                    new NotificationCompat.Action.Builder(R.drawable.ic_send, replyLabel, replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .build();


            // Context.getColor needs Android 6, which this Android 7 branch already ensures.
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon)
                    .setColor(this.getColor(R.color.app_icon_color))
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setChannelId(channelId)
                    .setContentIntent(pendingIntent)
                    .addAction(action);
        } else {
            // Before Android 7 there is no reply action, and the launcher icon is used.
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setChannelId(channelId)
                    .setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps a single channel, so doing it on
            // each message adds no duplicates.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Every notification uses id 0, so each new message replaces the one shown before.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Builds the messaging payload for otherUser from msg and the signed-in user's name and id in
     * Prefs. Example: user name "Ann", msg "hi" and a stored badge of 4 give body "Ann: hi" and
     * badge 5, and 5 is written back to the recipient's record.
     */
    public void messageSendNotification(String msg) {
        JsonObject rootObject = new JsonObject();
        JsonObject notificationObject = new JsonObject();
        JsonObject dataObject = new JsonObject();

        String body = Prefs.getString("user_name", "") + ": " + msg;
        int badge = otherUser.getBadge();
        badge += 1;
        notificationObject.addProperty("badge", badge);
        notificationObject.addProperty("body", body);
        notificationObject.addProperty("sound", "default");
        notificationObject.addProperty("title", getString(R.string.app_name));
        notificationObject.addProperty("senderName", Prefs.getString("user_name", ""));
        notificationObject.addProperty("userId", Prefs.getString("user_id", ""));
        notificationObject.addProperty("click_action", "OPEN_MESSAGE_ACTIVITY");
        notificationObject.addProperty("receiverImage", otherUser.getPicture());
        notificationObject.addProperty("receiverId", otherUser.getUserId());
        notificationObject.addProperty("receiverName", otherUser.getName());

        // The data object carries body, title, senderName and userId, the keys onMessageReceived
        // reads on the receiving device.
        dataObject.addProperty("badge", badge);
        dataObject.addProperty("body", body);
        dataObject.addProperty("sound", "default");
        dataObject.addProperty("title", getString(R.string.app_name));
        dataObject.addProperty("click_action", "OPEN_MESSAGE_ACTIVITY");
        dataObject.addProperty("senderName", Prefs.getString("user_name", ""));
        dataObject.addProperty("userId", Prefs.getString("user_id", ""));
        dataObject.addProperty("receiverImage", otherUser.getPicture());
        dataObject.addProperty("receiverId", otherUser.getUserId());
        dataObject.addProperty("receiverName", otherUser.getName());


        // Android receivers get data-only messages; others also get the notification payload
        if (Utils.isStringNull(otherUser.getDeviceType())) {
            rootObject.add("notification", notificationObject);
        } else {
            if (otherUser.getDeviceType().equals("android")) {
            } else {
                rootObject.add("notification", notificationObject);
            }
        }
        rootObject.add("data", dataObject);
        rootObject.addProperty("priority", "high");
        // The message is addressed to the recipient's token; the badge write on the next line
        // happens even when that token is empty and nothing is sent.
        rootObject.addProperty("to", otherUser.getFcmtoken());
        mDatabase.child("Users").child(otherUser.getUserId()).child("badge").setValue(badge);
        if (!Utils.isStringNull(otherUser.getFcmtoken())) {
            SendNotification.sendNotificationAPI(getApplicationContext(), rootObject);
        }
    }

    /**
     * A single read of the Users whose objectId equals userId. otherUser starts as that user, and
     * the first match is copied into it. The listener hears back only when the read is cancelled.
     */
    public void getUserProfile(String userId, IntializeChatListener intializeChatListener) {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // otherUser is replaced before the read starts, so until onDataChange runs it holds only
        // the given id.
        otherUser = new Users("", userId, "");
        otherUser.setObjectId(userId);
        mDatabase.child("Users")
                .orderByChild("objectId")
                .equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        Users users = data.getValue(Users.class);
                        if (!Utils.isStringNull(otherUser.getObjectId())) {
                            otherUser.setFcmtoken(users.getFcmtoken());
                            otherUser.setPicture(users.getPicture());
                            otherUser.setName(users.getName());
                            otherUser.setDeviceType(users.getDeviceType());
                            otherUser.setBadge(users.getBadge());
                            // The stored userId replaces the one passed in, and
                            // messageSendNotification later uses it for receiverId and for the
                            // badge path.
                            otherUser.setUserId(users.getUserId());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                intializeChatListener.onError();
            }
        });
    }


    interface IntializeChatListener {
        void onSuccessIntializeChat(String chatId);

        void onError();
    }

    /**
     * Reports whether the most recent task's top activity belongs to this app's package, compared
     * case-insensitively; an empty task list counts as not in front.
     */
    private boolean isRunningInForeground() {

        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);

        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        return topActivity.getPackageName().equalsIgnoreCase(this.getPackageName());
    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        // The parent's onNewToken calls its own private sendRegistrationToServer, so the token is
        // written to the user's database record; the private method of the same name in this class
        // does not replace it.
        super.onNewToken(refreshedToken);
        // The token is then kept in two places: the Config.SHARED_PREF file and the default
        // preferences.
        storeRegIdInPref(refreshedToken);
        sendRegistrationToServer(refreshedToken);

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", refreshedToken);
        // Only receivers registered with LocalBroadcastManager in this process for the
        // REGISTRATION_COMPLETE action get this broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(Constants.DEVICE_TOKEN, refreshedToken);
        editor.apply();
    }

    /**
     * Stores the token in the default shared preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Utils.isLogRead("Value", "sendRegistrationToServer");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(Constants.DEVICE_TOKEN, token);
        editor.apply();
    }
    /**
     * Kept as "device_token" in the Config.SHARED_PREF file, where login and sign-up read it.
     */
    private void storeRegIdInPref(String token) {
        // MODE_PRIVATE limits the file to this app.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constants.DEVICE_TOKEN, token);
        editor.apply();
    }
}
