/*
 * Works as a chain of asynchronous Realtime Database single-value reads. onReceive checks the
 * input and calls goAsync. The Users query finds the other user, sendMessage reads the pair's
 * Recent rows and does the writes, and messageSendNotification builds and posts the push. Every
 * path after goAsync ends in done, which cancels notification 0 and finishes the PendingResult, so
 * the broadcast stays open only until the database answers.
 */
package com.dradetro.socialista;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.Recent;
import com.dradetro.socialista.model.Users;
import com.dradetro.socialista.notification.SendNotification;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the "Reply" action of a chat notification: the typed text (RemoteInput key
 * "key_text_reply") is sent to the user in the "userId" extra as a text message, the same way
 * ActivityChat sends one (Messages row, both Recent rows, push), then notification 0 is removed.
 */
public class ReplyMessageReceiver extends BroadcastReceiver {
    /**
     * Log tag passed to Utils.isLogRead.
     */
    private static final String TAG = "ReplyMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without RemoteInput results in the intent this is null, and the null reply then leads to
        // the early return below.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        CharSequence reply = remoteInput != null ? remoteInput.getCharSequence("key_text_reply") : null;
        String otherUserId = intent.getStringExtra("userId");
        String userId = Prefs.getString("user_id", "");
        Utils.isLogRead(TAG, "Reply to " + otherUserId + ": " + reply);
        // Whitespace-only text, a missing id on either side, no signed-in Firebase user or no
        // connection all end the broadcast here, and the notification is still removed.
        if (reply == null || reply.toString().trim().equals("") || Utils.isStringNull(otherUserId)
                || Utils.isStringNull(userId) || FirebaseAuth.getInstance().getCurrentUser() == null
                || !Utils.isConnectingToInternet(context)) {
            NotificationManagerCompat.from(context).cancel(0);
            return;
        }
        // Must come before the listeners are registered: it keeps the broadcast alive after
        // onReceive returns, until done calls finish.
        PendingResult pendingResult = goAsync();
        // The callbacks run after onReceive has returned, so they are given the application
        // context.
        Context appContext = context.getApplicationContext();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // The other user is looked up by the objectId field and not by key, and the lookup is read
        // once.
        mDatabase.child("Users").orderByChild("objectId").equalTo(otherUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Users otherUser = new Users("", otherUserId, "");
                for (DataSnapshot ds : snapshot.getChildren()) {
                    otherUser = ds.getValue(Users.class);
                    break;
                }
                // reply is known to be non-null here because of the check in onReceive.
                sendMessage(appContext, mDatabase, userId, otherUser, reply.toString(), pendingResult);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Utils.isLogRead(TAG, databaseError.getMessage());
                // A failed lookup sends nothing but still removes the notification and finishes
                // the receive.
                done(appContext, pendingResult);
            }
        });
    }

    /**
     * As ActivityChat.sendMessage: refused when either Recent row of the pair is blocked, else the
     * Messages row is written and the Recent rows updated (the receiver's counter goes up unless
     * that user has the chat open), then the push goes out.
     */
    private void sendMessage(Context context, DatabaseReference mDatabase, String userId, Users otherUser,
                             String text, PendingResult pendingResult) {
        String groupId = Utils.createGroupId(userId, otherUser.getUserId());
        // Fetches every Recent row of the conversation; each participant has a row carrying the
        // same groupId.
        mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Recent recent = ds.getValue(Recent.class);
                    if (recent != null && recent.isBlocked()) {
                        // The first blocked row stops the send; whose row it is decides which of
                        // the two block messages is shown.
                        String blockMessage = recent.getUserId().equals(userId)
                                ? context.getString(R.string.you_are_blocked) : context.getString(R.string.you_are_blocked_by);
                        Toast.makeText(context, blockMessage, Toast.LENGTH_LONG).show();
                        done(context, pendingResult);
                        return;
                    }
                }
                // The random string is both the Messages key and the objectId field of the row.
                String objectId = Utils.randomString();
                // The same timestamp goes into the message and into createdAt and lastMessageDate
                // of every Recent row, so the two stay in step.
                long createdAt = Calendar.getInstance().getTimeInMillis();
                Map<String, Object> map = new HashMap<>();
                map.put("objectId", objectId);
                map.put("createdAt", createdAt);
                map.put("groupId", groupId);
                map.put("type", "text");
                map.put("senderId", userId);
                map.put("senderName", Prefs.getString("user_name", ""));
                map.put("text", text);
                map.put("picture", "");
                mDatabase.child("Messages").child(objectId).setValue(map);
                // Second pass over the same snapshot: every row of the pair gets the new last
                // message and date.
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Recent recent = ds.getValue(Recent.class);
                    mDatabase.child("Recent").child(recent.getObjectId()).child("createdAt").setValue(createdAt);
                    mDatabase.child("Recent").child(recent.getObjectId()).child("lastMessage").setValue(text);
                    mDatabase.child("Recent").child(recent.getObjectId()).child("lastMessageDate").setValue(createdAt);
                    // Only the other user's row is counted, and only while that user does not have
                    // the chat open; a counter of 2 becomes 3, computed from the value read in
                    // this snapshot.
                    if (recent.getUserId().equals(otherUser.getUserId()) && !recent.isActive()) {
                        mDatabase.child("Recent").child(recent.getObjectId()).child("counter").setValue(recent.getCounter() + 1);
                    }
                }
                // The setValue writes are queued and not awaited; the push and done follow at
                // once.
                messageSendNotification(context, mDatabase, otherUser, text);
                done(context, pendingResult);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Utils.isLogRead(TAG, databaseError.getMessage());
                done(context, pendingResult);
            }
        });
    }

    /**
     * The same push payload as ActivityChat.messageSendNotification.
     */
    private void messageSendNotification(Context context, DatabaseReference mDatabase, Users otherUser, String message) {
        JsonObject mainObject = new JsonObject();
        JsonObject notificationObject = new JsonObject();
        JsonObject dataObject = new JsonObject();
        String text = Prefs.getString("user_name", "") + ": " + message;
        // Uses the badge read with the Users row: a badge of 4 sends 5 in the push and writes 5
        // back to Users/<id>/badge.
        int counter = otherUser.getBadge() + 1;
        // The notification and data objects receive identical fields.
        for (JsonObject object : new JsonObject[]{notificationObject, dataObject}) {
            object.addProperty("badge", counter);
            object.addProperty("body", text);
            object.addProperty("sound", "default");
            object.addProperty("title", context.getString(R.string.app_name));
            object.addProperty("senderName", Prefs.getString("user_name", ""));
            object.addProperty("userId", Prefs.getString("user_id", ""));
            object.addProperty("click_action", "OPEN_MESSAGE_ACTIVITY");
            object.addProperty("receiverImage", otherUser.getPicture());
            object.addProperty("receiverId", otherUser.getUserId());
            object.addProperty("receiverName", otherUser.getName());
        }
        // Android devices get a data-only message; any other device type, or none, also gets the
        // notification block.
        if (Utils.isStringNull(otherUser.getDeviceType()) || !otherUser.getDeviceType().equals("android")) {
            mainObject.add("notification", notificationObject);
        }
        mainObject.add("data", dataObject);
        mainObject.addProperty("priority", "high");
        // The token may be null here; the push is then skipped below, but the badge write still
        // happens.
        mainObject.addProperty("to", otherUser.getFcmtoken());
        mDatabase.child("Users").child(otherUser.getUserId()).child("badge").setValue(counter);
        if (!Utils.isStringNull(otherUser.getFcmtoken()))
            SendNotification.sendNotificationAPI(context, mainObject);
    }

    /**
     * Removes the replied notification and ends the asynchronous receive.
     */
    private void done(Context context, PendingResult pendingResult) {
        // Removes the same fixed notification id 0 as the early-return path; finish runs only when
        // a PendingResult was obtained.
        NotificationManagerCompat.from(context).cancel(0);
        if (pendingResult != null)
            pendingResult.finish();
    }
}
