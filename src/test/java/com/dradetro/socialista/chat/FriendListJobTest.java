/*
 * Robolectric tests for the chat friends list in its two hosts: the friends page inside the chat
 * tab of MainActivity, and the separate FriendListActivity. Each test first seeds the backend
 * through TestSupport with users and follow links, then builds the screen. Loads finish
 * asynchronously on the main looper, so each test waits on the RecyclerView adapter count with
 * idleUntil before it checks anything. pullOffline turns off the shadow connectivity around a
 * refresh and restores it afterwards. Later steps depend on earlier ones: the search assumes three
 * loaded rows, and the row clicks assume the two rows the search left.
 */
package com.dradetro.socialista.chat;

import static com.dradetro.socialista.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.ActivityChat;
import com.dradetro.socialista.activity.FriendListActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.fragment.ChatFragment;
import com.dradetro.socialista.fragment.FriendListFragment;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.main.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

/** C2: the chat tab's friends page (FriendListFragment). */
@RunWith(RobolectricTestRunner.class)
public class FriendListJobTest {

    /** Pulls to refresh with no connection, checks that the spinner stops, and goes back online (nothing runs until the looper idles). */
    private static void pullOffline(Context context, SwipeRefreshLayout swipe) throws Exception {
        ConnectivityManager net = context.getSystemService(ConnectivityManager.class);
        // Saved so the same network info can be put back once the offline pull has been checked.
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network is how the shadow ConnectivityManager reports no connection to the
        // app.
        shadowOf(net).setActiveNetworkInfo(null);
        // The spinner is turned on first, so the assertion proves the refresh handler stopped it
        // rather than that it never ran.
        swipe.setRefreshing(true);
        // Calls the layout's refresh listener directly, because Robolectric cannot perform a pull
        // gesture.
        MainScreenTest.pull(swipe);
        assertFalse("offline pull: the spinner stops", swipe.isRefreshing());
        // Without this restore, every later step of the calling test would still see no network.
        shadowOf(net).setActiveNetworkInfo(online);
    }

    /**
     * Posts a follow through the backend: the first user follows the second. Element 0 of each
     * array is the user id.
     */
    static void follow(String[] who, String[] whom) throws Exception {
        TestSupport.call("users/user_follow", Map.of("user_id", who[0], "following_id", whom[0]));
    }

    /** Lists my followers and whom I follow, with their uploaded avatars; an offline pull keeps them; a search typed fast keeps every match and leaves no spinner; Message opens the chat (or says the user can't chat); the row opens the profile. */
    @Test
    public void friendsSearchThenOpenChatOrProfile() throws Exception {
        TestSupport.backend();
        // Both pal users come from the same prefix, so the final search for "pal" is expected to
        // match both of them and not dan. Only palChat is signed in through ChatJobTest, which is
        // what later decides whether Message can open a chat.
        String[] palChat = ChatJobTest.signedIn("pal"), palServerOnly = TestSupport.newUser("pal"), dan = TestSupport.newUser("dan");
        // The follows below give ann two followers and one followed user, which is the three rows
        // awaited once the list loads.
        String[] ann = ChatJobTest.signedIn("ann");
        follow(palChat, ann);
        follow(palServerOnly, ann);
        follow(ann, dan);
        // An 8x8 image is written to a temp JPEG and uploaded as dan's picture, so one row has a
        // real avatar to load.
        File picture = File.createTempFile("avatar", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        TestSupport.call("authentication/update_profile", Map.of("user_id", dan[0], "profile_picture", picture));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvChat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment[] fragment = new Fragment[1];
        for (Fragment page : ChatFragment.getInstance().getChildFragmentManager().getFragments())
            if (page instanceof FriendListFragment) fragment[0] = page;
        View friends = fragment[0].getView();
        RecyclerView list = friends.findViewById(R.id.rvPeoples);
        idleUntil("followers and following listed", () -> list.getAdapter().getItemCount() == 3);
        // Extra idle time lets the RecyclerView bind its rows; findViewHolderForAdapterPosition
        // returns null for rows that are not bound yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView[] avatar = new ImageView[1];
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The row order is not asserted, so dan's row is picked by its name ending with dan's
            // name.
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().endsWith(dan[1])) avatar[0] = row.findViewById(R.id.imgThumb);
        }
        idleUntil("the uploaded avatar shows", () -> { // Picasso's dispatcher hands its results on 200 ms later (the looper clock)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return avatar[0].getDrawable() != null;
        });

        pullOffline(main, friends.findViewById(R.id.swipe_layout));
        // The offline branch must leave the three rows already loaded.
        assertEquals("offline pull: the list stays", 3, list.getAdapter().getItemCount());

        // The three texts are set back to back with no idling, so each change starts its search
        // before the previous one has answered.
        for (String typed : new String[]{"p", "pa", "pal"}) ((EditText) friends.findViewById(R.id.etSearch)).setText(typed);
        // Every progress dialog started by the overlapping searches must be gone once they end.
        idleUntil("no spinner left once the searches end", () -> fragment[0].getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
        // Only the two pal users match "pal"; dan's row drops out.
        idleUntil("both matches kept", () -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // In this list, the row button reads Message for every shown friend.
            assertEquals("Message", ((TextView) row.findViewById(R.id.btnFollow)).getText().toString());
            // Only palChat was signed in through ChatJobTest, so only that row is expected to open
            // a chat.
            boolean chats = ((TextView) row.findViewById(R.id.tvName)).getText().toString().endsWith(palChat[1]);
            row.findViewById(R.id.btnFollow).performClick();
            // Runs the work the click posted, so the started activity or the toast exists before
            // it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (chats) {
                Intent chat = shadowOf(main).getNextStartedActivity();
                assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
                // The chat is opened with the other user's id in the userId extra.
                assertEquals(palChat[0], chat.getStringExtra("userId"));
            } else {
                // The user that exists only on the backend cannot be messaged, and a toast says
                // so.
                assertEquals(main.getString(R.string.unable_to_send_message), ShadowToast.getTextOfLatestToast());
            }
        }
        // Tapping the row itself, not its button, opens the profile screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(OtherUserDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Row 0 may be either pal user, since the list order is not fixed, so either id is
        // accepted as the selected profile.
        assertTrue(Constants.user_id_detail.equals(palChat[0]) || Constants.user_id_detail.equals(palServerOnly[0]));
    }

    /** The friends screen of the recent chats (FriendListActivity): an offline pull stops its spinner; a search typed fast shows only the last text's matches. */
    @Test
    public void friendsScreenOfflinePullAndFastSearch() throws Exception {
        TestSupport.backend();
        // ann is followed by pal and follows pip. Both names start with "p", so "p" matches two
        // rows and "pal" matches one.
        String[] ann = ChatJobTest.signedIn("ann"), pal = TestSupport.newUser("pal"), pip = TestSupport.newUser("pip");
        follow(pal, ann);
        follow(ann, pip);
        Activity screen = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvPeoples);
        // Both relations show, as a follower and a followed user.
        idleUntil("both listed", () -> list.getAdapter().getItemCount() == 2);
        pullOffline(screen, screen.findViewById(R.id.swipe_layout));

        // Two texts are typed with no idling between them, so the answer for "p" may arrive after
        // the one for "pal".
        for (String typed : new String[]{"p", "pal"}) ((EditText) screen.findViewById(R.id.etSearch)).setText(typed);
        // Runs the looper long enough for both search answers to arrive, so a late answer for "p"
        // would have had time to overwrite the list.
        TestSupport.idleFor(1500);
        // The list must hold only the answer for "pal", no matter which answer arrived last.
        assertEquals("only the match of the last text", 1, list.getAdapter().getItemCount());
    }
}
