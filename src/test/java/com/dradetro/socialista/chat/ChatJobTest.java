/*
 * Robolectric tests of one-to-one chat between freshly registered users who act through one app
 * instance. Helpers choose which user the app acts for by rewriting the stored id and name, open
 * ActivityChat and wait for the peer to show online, send texts, read list rows and counts, answer
 * pickers and read database queries back. The tests cover text, picture, location, video and
 * contact messages, the receiver's recent list, unread counters and viewers, typing and presence
 * status, adapter refreshes per message, refusals in blocked conversations, and push tokens,
 * notifications and inline replies. A content provider registered before every test answers both
 * gallery and contact queries with one fixed row.
 */
package com.dradetro.socialista.chat;

import static com.dradetro.socialista.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.ui.PlayerView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.ActivityChat;
import com.dradetro.socialista.activity.ActivityPictureFullView;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.MapActivity;
import com.dradetro.socialista.activity.VideoPlayerActivity;
import com.dradetro.socialista.authentication.SignUpJobTest;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.Messages;
import com.dradetro.socialista.model.Recent;
import com.dradetro.socialista.notification.Config;
import com.dradetro.socialista.notification.MyFirebaseMessagingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** C1, C3-C11: two users chat through ActivityChat; the other sees it in RecentChatFragment and gets a push. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /** What the gallery or the contact picker hands back: one row with a file path, a number and a name. */
    public static class Picked extends ContentProvider {
        /**
         * The path is static, so it carries over between tests; a test sets it before a pick whose
         * _data value it cares about. It starts empty.
         */
        static String path = "";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are fixed whatever projection is asked for. The same row then serves a
            // picture query (_data) and a contact query (data1 for the number, display_name for
            // the name).
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "data1", "display_name"});
            cursor.addRow(new Object[]{path, "0123456789", "Carol Contact"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The authority "picked" matches the registration in setUp, so queries on this Uri reach
     * Picked.
     */
    static final Uri PICKED = Uri.parse("content://picked/1");

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        Robolectric.setupContentProvider(Picked.class, "picked");
        // Granting these up front lets the picture picker, calls and location run without
        // permission prompts.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A registered user who has logged in once (so Users/<id> exists and is online). */
    public static String[] signedIn(String prefix) throws Exception {
        String[] user = TestSupport.newUser(prefix);
        TestSupport.login(user[1]);
        return user;
    }

    /** The app now acts for this user (the Firebase stand-in is shared by the process). */
    static void as(String[] user) {
        // Only these two preference keys change, so screens built afterwards act for this user.
        Prefs.putString("user_id", user[0]);
        Prefs.putString("user_name", user[1]);
    }

    /** Opens the chat with the other user, as the profile's Message button does, once it shows them online. */
    public static ActivityChat chatWith(String[] other) throws Exception {
        // The extras mirror the profile's Message button: the peer's id, the "Full " name that
        // TestSupport users get, and an empty picture.
        Intent intent = new Intent(app(), ActivityChat.class).putExtra("userId", other[0])
                .putExtra("name", "Full " + other[1]).putExtra("profilePic", "");
        return open(intent);
    }

    static ActivityChat open(Intent intent) throws Exception {
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
        // The wait needs the peer to be online, so a peer who never logged in would never satisfy
        // it.
        idleUntil("the other user shows online", () -> status(chat).equals(app().getString(R.string.online)));
        return chat;
    }

    static String status(Activity chat) {
        TextView status = chat.findViewById(R.id.tvStatus);
        // A hidden status reads as "", so an empty result means hidden, not blank text.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etText)).setText(text);
        // Sending does not wait; callers wait on the list count themselves.
        chat.findViewById(R.id.ivBtnSend).performClick();
    }

    /** The row at the adapter position, after a layout pass. */
    static View row(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        // Scrolling and then idling for 100 ms lets the holder be laid out. Without a holder,
        // findViewHolderForAdapterPosition returns null and reading itemView throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands the chat a picked item (gallery picture, contact or video) as the picker's answer. */
    static void pick(Activity chat, Uri item) {
        // The for-result entry supplies the request to answer. The plain started entry for the
        // same launch is consumed too, so it is not what a later getNextStartedActivity returns.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(item));
    }

    /** The children of a Firebase query, read back as the app reads them. */
    public static <T> List<T> read(String node, String child, String value, Class<T> type) {
        List<T> rows = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(node).orderByChild(child).equalTo(value)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Each matching child is deserialised into the requested type, in the
                        // order the query returns them.
                        for (DataSnapshot ds : snapshot.getChildren()) rows.add(ds.getValue(type));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Rows are added only if the listener fires during this idle; otherwise the list comes
        // back empty rather than failing.
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    public static Recent recentOf(String[] owner, String groupId) {
        // Each conversation has one Recent row per participant with the same groupId, so the
        // owner's id picks that user's row.
        for (Recent recent : read("Recent", "groupId", groupId, Recent.class))
            if (recent.getUserId().equals(owner[0])) return recent;
        throw new AssertionError("no Recent row of " + owner[1]);
    }

    /** Issue 10: A sends a text, a picture and a location; B's recent list shows the conversation with 3 unread; opening it shows them. */
    @Test
    public void textPictureAndLocationReachTheOther() throws Exception {
        // Ann logs in last, so the app acts for her when the chat opens.
        String[] bob = signedIn("bob"), ann = signedIn("ann");
        ActivityChat chat = chatWith(bob);
        send(chat, "Hello Bob");
        idleUntil("text sent", () -> count(chat, R.id.rvChatList) == 1);
        // A successful send clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.etText)).getText().toString());

        // A real 64 by 48 JPEG is written, and its path is what Picked answers in the _data
        // column.
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Picked.path = photo.getPath();
        chat.findViewById(R.id.ivBtnAttach).performClick();
        chat.onMenuItemClick(new RoboMenuItem(R.id.action_picture));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        pick(chat, PICKED);
        idleUntil("picture sent", () -> count(chat, R.id.rvChatList) == 2);

        // GPS is enabled and a last known fix at 48.85, 2.35 is set, so the location action has a
        // position to send.
        LocationManager locations = (LocationManager) app().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        chat.onMenuItemClick(new RoboMenuItem(R.id.action_location));
        idleUntil("location sent", () -> count(chat, R.id.rvChatList) == 3);
        TestSupport.idleFor(3500); // A's typing flag clears after the chat's 3 s pause

        as(bob);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvChat).performClick();
        // The list view exists only once the chat tab's fragment is attached, hence the null check
        // inside the wait.
        idleUntil("B's recent list", () -> main.findViewById(R.id.rvUserList) != null && count(main, R.id.rvUserList) == 1);
        View conversation = row(main, R.id.rvUserList, 0);
        assertEquals(ann[1], text(conversation, R.id.tvName));
        // The last message sent was the location, so the conversation preview reads "location".
        assertEquals("location", text(conversation, R.id.tvEmail));
        // Text, picture and location arrived while B was away, giving an unread count of 3.
        assertEquals("3", text(conversation, R.id.tvUnreadMessageCount));

        conversation.performClick();
        ActivityChat bobsChat = open(shadowOf(main).getNextStartedActivity());
        idleUntil("B reads the messages", () -> count(bobsChat, R.id.rvChatList) == 3);
        // The newest message sits at position 0. With 3 messages the first one sent, "Hello Bob",
        // is at position 2, the picture is at 1 and the location at 0.
        assertEquals("Hello Bob", text(row(bobsChat, R.id.rvChatList, 2), R.id.tvReceiverMsg));
        String groupId = Utils.createGroupId(ann[0], bob[0]);
        // Opening the conversation must reset B's unread counter to 0.
        idleUntil("B's counter is reset", () -> recentOf(bob, groupId).getCounter() == 0);

        row(bobsChat, R.id.rvChatList, 1).findViewById(R.id.ivReceiverPic).performClick();
        Intent full = shadowOf(bobsChat).getNextStartedActivity();
        assertEquals(ActivityPictureFullView.class.getName(), full.getComponent().getClassName());
        Activity picture = Robolectric.buildActivity(ActivityPictureFullView.class, full).setup().get();
        idleUntil("the picture shows", () -> ((android.widget.ImageView) picture.findViewById(R.id.ivPicture)).getDrawable() != null);

        row(bobsChat, R.id.rvChatList, 0).findViewById(R.id.llReceiverLocation).performClick();
        Intent map = shadowOf(bobsChat).getNextStartedActivity();
        // Coordinates are compared with a 1e-9 tolerance because they travel as doubles.
        assertEquals(48.85, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(2.35, map.getDoubleExtra("longitude", 0), 1e-9);
        assertTrue(Robolectric.buildActivity(MapActivity.class, map).setup().get().findViewById(R.id.map) != null);

        as(ann); // while B has the chat open, A's next message is not counted as unread
        send(chat, "Still there?");
        // B's open chat grows to 4 rows without being rebuilt, so it listens for new messages
        // live.
        idleUntil("4th message", () -> count(bobsChat, R.id.rvChatList) == 4);
        assertEquals(0, recentOf(bob, groupId).getCounter());
        as(bob); // nor B's reply for A, who started the chat and still has it open
        send(bobsChat, "Yes");
        idleUntil("5th message", () -> count(chat, R.id.rvChatList) == 5);
        assertEquals(0, recentOf(ann, groupId).getCounter());
    }

    /** C5 (video): a picked video goes out with its first frame as thumbnail; tapping it opens the player, which plays a video handed on later and can be left at once. */
    @Test
    public void sendVideoAndOpenThePlayer() throws Exception {
        String[] bob = signedIn("bob");
        signedIn("ann");
        ActivityChat chat = chatWith(bob);
        File video = File.createTempFile("clip", ".mp4");
        // A few bytes give the temp file content and a length to compare later; the frame below is
        // registered for this path at time 1.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        chat.onMenuItemClick(new RoboMenuItem(R.id.action_video));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The video is answered with a file Uri rather than the Picked provider.
        pick(chat, Uri.fromFile(video));
        idleUntil("video sent", () -> count(chat, R.id.rvChatList) == 1);
        row(chat, R.id.rvChatList, 0).findViewById(R.id.flSenderVideo).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Only the file lengths are compared, so the player is handed a file of the same size as
        // the one picked.
        assertTrue(new File(Uri.parse(play.getStringExtra("video")).getPath()).length() == video.length());
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        Uri other = Uri.fromFile(File.createTempFile("other", ".mp4"));
        // A later intent with another video is delivered, then the activity is paused and resumed.
        // The player must end up on the new media item.
        player.newIntent(new Intent(play).putExtra("video", other.toString())).pause().resume();
        PlayerView view = player.get().findViewById(R.id.videoPlayer);
        assertEquals(other, view.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        player.get().getOnBackPressedDispatcher().onBackPressed();
        // Nothing is asserted after going back; the test only needs leaving the player and idling
        // for a second not to throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** C4: the other's typing shows as "Typing…", then "Online" again; when they go offline the status hides. */
    @Test
    public void typingAndOnlineStatus() throws Exception {
        String[] bob = signedIn("bob"), ann = signedIn("ann");
        ActivityChat chat = chatWith(bob);
        as(bob);
        // B opens the chat with A, so each side watches the other's status.
        ActivityChat bobsChat = chatWith(ann);
        ((EditText) bobsChat.findViewById(R.id.etText)).setText("H");
        idleUntil("A sees B typing", () -> status(chat).equals(app().getString(R.string.typing)));
        // Typing shows only while the flag is set; after B stops, the status returns to online.
        idleUntil("B's typing flag clears after a pause", () -> status(chat).equals(app().getString(R.string.online)));
        Utils.userOffline(); // what B's screens do on pause
        idleUntil("B shows offline", () -> status(chat).isEmpty());
    }

    /** C3: each text sent (and the badge it writes on the other's profile) adds no listener: one refresh per message. */
    @Test
    public void eachMessageRefreshesTheChatOnce() throws Exception {
        String[] bob = signedIn("bob");
        signedIn("ann");
        ActivityChat chat = chatWith(bob);
        shadowOf(Looper.getMainLooper()).idle();
        // The single-element array lets the anonymous observer change the count.
        int[] refreshes = {0};
        ((RecyclerView) chat.findViewById(R.id.rvChatList)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only full refreshes (onChanged) are counted; item-range notifications do not add
                // to the count.
                refreshes[0]++;
            }
        });
        // After the nth send the list has n rows and n refreshes have happened. For example, a
        // listener added per message would already give 3 refreshes after the second send instead
        // of 2.
        for (int sent = 1; sent <= 3; sent++) {
            send(chat, "Text " + sent);
            TestSupport.idleFor(300);
            assertEquals(sent, count(chat, R.id.rvChatList));
            assertEquals(sent, refreshes[0]);
        }
    }

    /** C6: a picked contact is sent; its row calls it (after YES) and saves it to the address book, which needs no call permission. */
    @Test
    public void sendContactThenCallAndSaveIt() throws Exception {
        String[] bob = signedIn("bob");
        signedIn("ann");
        ActivityChat chat = chatWith(bob);
        // The contact action opens the picker directly, with no dialog in between, unlike the
        // picture and video actions.
        chat.onMenuItemClick(new RoboMenuItem(R.id.action_contact));
        pick(chat, PICKED);
        idleUntil("contact sent", () -> count(chat, R.id.rvChatList) == 1);
        View contact = row(chat, R.id.rvChatList, 0);
        // The name comes from the fixed Picked row.
        assertEquals("Carol Contact", text(contact, R.id.tvSenderContact));
        contact.findViewById(R.id.ivBtnCall).performClick();
        // Calling happens only after the confirmation dialog's positive button; the call then
        // targets tel: followed by the row's number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123456789", call.getDataString());
        // The call permission is denied before saving, which shows that saving does not depend on
        // it.
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.ivBtnSave).performClick();
        Intent save = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("0123456789", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Carol Contact", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    /** C3, C9: blank text is refused; when either side's Recent row is blocked, text and attachments are refused with the matching message. */
    @Test
    public void blockedChatRefusesToSend() throws Exception {
        String[] bob = signedIn("bob"), ann = signedIn("ann");
        ActivityChat chat = chatWith(bob);
        // Whitespace-only text is refused with a dialog and is not sent.
        send(chat, "   ");
        assertEquals("Please enter some text.", dialogMessage());
        send(chat, "First");
        idleUntil("text sent", () -> count(chat, R.id.rvChatList) == 1);
        String groupId = Utils.createGroupId(ann[0], bob[0]);
        // The first pass blocks B's row only and the second blocks A's row only; each pass
        // rewrites both rows, so the other flag returns to false. A blocked row of B gives "you
        // are blocked by", and a blocked row of A gives "you are blocked".
        for (String[] blocker : new String[][]{bob, ann}) {
            block(recentOf(bob, groupId), blocker == bob); // as OtherUserDetailsActivity writes it
            block(recentOf(ann, groupId), blocker == ann);
            // Idling lets the open chat receive the new blocked flags before it is asked to send.
            shadowOf(Looper.getMainLooper()).idle();
            String refusal = app().getString(blocker == bob ? R.string.you_are_blocked_by : R.string.you_are_blocked);
            send(chat, "Second");
            assertEquals(refusal, dialogMessage());
            chat.findViewById(R.id.ivBtnAttach).performClick();
            assertEquals(refusal, dialogMessage());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first text was stored, so every refused send left the database unchanged.
        assertEquals(1, read("Messages", "groupId", groupId, Messages.class).size());
    }

    static void block(Recent recent, boolean blocked) {
        // The blocked flag is written directly under Recent/<objectId>.
        FirebaseDatabase.getInstance().getReference().child("Recent").child(recent.getObjectId()).child("blocked").setValue(blocked);
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog is dismissed before returning, so the next check starts without it.
        dialog.dismiss();
        return message;
    }

    /** C10, C11: B's refreshed token is stored and A's message is pushed to it (also through the service once it has read B); delivered to B, the notification's Reply answers A. */
    @Test
    public void pushNotificationAndReply() throws Exception {
        String[] bob = signedIn("bob");
        String token = TestSupport.unique("token-");
        FirebaseMessagingService messaging = messagingService();
        // B is logged in here, so the new token is stored for B: in the database and in two
        // shared-preference stores.
        messaging.onNewToken(token);
        assertEquals(token, SignUpJobTest.dbValue("Users/" + bob[0] + "/fcmtoken"));
        assertEquals(token, app().getSharedPreferences(Config.SHARED_PREF, 0).getString(Constants.DEVICE_TOKEN, ""));
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app()).getString(Constants.DEVICE_TOKEN, ""));

        String[] ann = signedIn("ann");
        ActivityChat chat = chatWith(bob);
        send(chat, "Ping");
        idleUntil("text sent", () -> count(chat, R.id.rvChatList) == 1);
        // Sent pushes are observed through the SendNotification log tag; an entry must contain
        // both B's token and the text.
        assertTrue("push sent to B's token", ShadowLog.getLogsForTag("SendNotification").stream()
                .anyMatch(log -> log.msg.contains(token) && log.msg.contains("Ping")));
        ((MyFirebaseMessagingService) messaging).getUserProfile(bob[0], null);
        TestSupport.idleFor(300);
        ((MyFirebaseMessagingService) messaging).messageSendNotification("Pang");
        assertTrue(ShadowLog.getLogsForTag("SendNotification").stream().anyMatch(log -> log.msg.contains(token) && log.msg.contains("Pang")));

        as(bob);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        messaging.onMessageReceived(push(ann, "Ping"));
        // The notification is read under id 0; its content intent must open the chat with the
        // sender.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(ann[0], shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("userId"));
        // The first action is the reply. Its remote input is filled under key_text_reply with
        // "Pong" and sent like a typed answer.
        Notification.Action reply = shown.actions[0];
        Bundle typed = new Bundle();
        typed.putCharSequence("key_text_reply", "Pong");
        Intent answer = new Intent();
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.actionIntent.send(app(), 0, answer);
        // The reply must show as the newest row in A's open chat, and the notification must then
        // be removed.
        idleUntil("the reply reaches A's chat", () -> count(chat, R.id.rvChatList) == 2);
        assertEquals("Pong", text(row(chat, R.id.rvChatList, 0), R.id.tvReceiverMsg));
        assertEquals(null, shadowOf(notifications).getNotification(0));

        // A second sender's id is made unique by prefixing A's id; the new notification reuses id
        // 0 and opens that sender's chat.
        String[] carl = {"c" + ann[0], "carl"};
        messaging.onMessageReceived(push(carl, "Hi"));
        Notification later = shadowOf(notifications).getNotification(0);
        assertEquals(carl[0], shadowOf(later.contentIntent).getSavedIntent().getStringExtra("userId"));
    }

    /** The one service Firebase Messaging hands its events to: the one the package manager resolves for its action. */
    static FirebaseMessagingService messagingService() throws Exception {
        // The service is the one the package manager resolves for the messaging event action
        // within this app. It is instantiated by class name and only created, not started.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveService(event, 0).serviceInfo.name;
        return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
    }

    static RemoteMessage push(String[] sender, String text) {
        // The data carries the keys title, body ("name: text"), senderName and userId.
        return new RemoteMessage.Builder("device@fcm.googleapis.com").addData("title", "Socialista")
                .addData("body", sender[1] + ": " + text).addData("senderName", sender[1]).addData("userId", sender[0]).build();
    }
}
