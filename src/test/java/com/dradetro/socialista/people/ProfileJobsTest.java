/*
 * Checks the profile screens against a backend started by TestSupport: the profile tab in
 * MainActivity, another user's OtherUserDetailsActivity, and the followers and following lists in
 * FollowersActivity. Each test seeds users, posts and follow links through direct server calls,
 * logs in, builds screens, and waits with TestSupport.idleUntil for replies before reading views.
 * OtherUserDetailsActivity is pointed at its user through the static Constants.user_id_detail, so
 * openProfile sets it before building. The helpers read text, lay out list rows, find child
 * fragments by class, and read the block flag from Firebase Realtime Database.
 */
package com.dradetro.socialista.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.ActivityChat;
import com.dradetro.socialista.activity.FollowersActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.AboutUsFragment;
import com.dradetro.socialista.fragment.PostsListFragment;
import com.dradetro.socialista.fragment.ProfileFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** U1: the own profile shows the counts, the posts grid, About, and opens the followers list; another profile's grid keeps its own posts. */
    @Test
    public void ownProfileShowsCountsPostsAboutAndFollowers() throws Exception {
        TestSupport.backend();
        // In each user array, index 0 is the id used in server calls. Index 1 is what login takes
        // and what names show after "Full ". Index 2 is the email shown in About.
        String[] me = TestSupport.newUser("own"), fan = TestSupport.newUser("fan"), idol = TestSupport.newUser("idol");
        TestSupport.newPost(me[0], "Sunrise", "sky");
        TestSupport.newPost(me[0], "Harbour", "sea");
        // The profile owner gets exactly one follower and follows exactly one user, so both counts
        // are 1.
        follow(fan[0], me[0]);
        follow(me[0], idol[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(me[1])).setup().get();
        main.findViewById(R.id.tvProfile).performClick();
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        View view = profile.getView();
        // Counts are shown padded to two digits, so two posts read "02".
        TestSupport.idleUntil("profile counts", () -> text(view, R.id.txtNoPosts).equals("02"));
        assertEquals("01", text(view, R.id.txtNoFollowers));
        assertEquals("01", text(view, R.id.txtNoFollowing));
        assertEquals("Full " + me[1], text(view, R.id.txtName));
        assertEquals("Town , Somewhere", text(view, R.id.txtCity));

        // The posts grid and About are found by class among the profile's child fragments.
        RecyclerView posts = find(profile.getChildFragmentManager(), PostsListFragment.class).getView().findViewById(R.id.rvPeoples);
        TestSupport.idleUntil("posts grid", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        View about = find(profile.getChildFragmentManager(), AboutUsFragment.class).getView();
        TestSupport.idleUntil("about", () -> text(about, R.id.tvName).equals("Full " + me[1]));
        assertEquals(me[2], text(about, R.id.tvEmail));

        view.findViewById(R.id.linFollowers).performClick();
        Intent followers = shadowOf(main).getNextStartedActivity();
        // The followers row starts FollowersActivity with type "0"; the following list uses "1".
        assertEquals("0", followers.getStringExtra("type"));
        RecyclerView rows = Robolectric.buildActivity(FollowersActivity.class, followers).setup().get().findViewById(R.id.rvLikeUser);
        TestSupport.idleUntil("followers list", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Full " + fan[1], text(row(rows, 0), R.id.tvName));

        // Opening another user's profile builds a second PostsListFragment. After the own profile
        // refreshes, that grid must still show zero posts.
        RecyclerView idolPosts = find(openProfile(idol[0]).getSupportFragmentManager(), PostsListFragment.class).getView().findViewById(R.id.rvPeoples);
        TestSupport.idleUntil("idol's empty grid", () -> idolPosts.getAdapter() != null);
        RecyclerView.Adapter<?> mine = posts.getAdapter();
        profile.refresh();
        // A new adapter instance marks a finished reload; adapters are compared by identity, not
        // by contents.
        TestSupport.idleUntil("own grid reloaded", () -> posts.getAdapter() != mine);
        assertEquals("the other profile's grid keeps its own posts", 0, idolPosts.getAdapter().getItemCount());
    }

    /** U1: a pull-to-refresh of the own profile reloads its grid without repeating posts; rows read file_type; an answer after the screen is gone is dropped. */
    @Test
    public void profileReloadDoesNotRepeatPosts() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("rel");
        TestSupport.newPost(me[0], "One", "a");
        TestSupport.newPost(me[0], "Two", "b");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(me[1])).setup().get();
        main.findViewById(R.id.tvProfile).performClick();
        View view = main.getSupportFragmentManager().findFragmentByTag("profile").getView();
        // This grid is the last child of the view pager's parent, reached by position.
        ViewGroup column = (ViewGroup) view.findViewById(R.id.viewPagerProfile).getParent();
        RecyclerView grid = (RecyclerView) column.getChildAt(column.getChildCount() - 1);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reading it by
        // reflection and calling onRefresh runs the pull's reload without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Each of two refreshes in a row must leave exactly 2 items, so a reload replaces the list
        // rather than adding to it.
        for (int i = 0; i < 2; i++) {
            RecyclerView.Adapter<?> before = grid.getAdapter();
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view.findViewById(R.id.swipe_layout))).onRefresh();
            TestSupport.idleUntil("grid reloaded", () -> grid.getAdapter() != before);
            assertEquals(2, grid.getAdapter().getItemCount());
        }
        // The seeded posts show no play icon in the grid.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ivVideoPlay).getVisibility());

        // A second main screen opens the profile and is destroyed straight away, before its
        // request can answer. Idling for a second then lets the late reply arrive. No assertion
        // follows, so the test fails only if that wait throws.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.tvProfile).performClick();
        left.pause().stop().destroy(); // left before the profile answers
        TestSupport.idleFor(1000);
    }

    /** U2: another user's profile shows their posts and About, follows them, and opens a chat. */
    @Test
    public void otherUserProfileFollowAndMessage() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("vis"), other = TestSupport.newUser("star");
        TestSupport.newPost(other[0], "Canyon", "rock");
        TestSupport.login(me[1]);
        // Another user's profile shows one post, no edit button and a Follow button.
        OtherUserDetailsActivity profile = openProfile(other[0]);
        assertEquals("01", text(profile, R.id.txtNoPosts));
        assertEquals(View.GONE, profile.findViewById(R.id.btnEditProfile).getVisibility());
        Button follow = profile.findViewById(R.id.btnFollow);
        assertEquals("Follow", follow.getText().toString());

        RecyclerView posts = find(profile.getSupportFragmentManager(), PostsListFragment.class).getView().findViewById(R.id.rvPeoples);
        TestSupport.idleUntil("posts grid", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 1);
        View about = find(profile.getSupportFragmentManager(), AboutUsFragment.class).getView();
        TestSupport.idleUntil("about", () -> text(about, R.id.tvEmail).equals(other[2]));
        // The screen also has its own grid, the last child of the view pager's parent. It must
        // reach one item, with no play icon on it.
        ViewGroup column = (ViewGroup) profile.findViewById(R.id.viewPager).getParent();
        RecyclerView grid = (RecyclerView) column.getChildAt(column.getChildCount() - 1);
        TestSupport.idleUntil("own grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ivVideoPlay).getVisibility());

        // Follow and unfollow each go to the server. The follower count moving to 01 and back to
        // 00 marks each reply, and the button text flips with it.
        follow.performClick();
        TestSupport.idleUntil("followed", () -> text(profile, R.id.txtNoFollowers).equals("01"));
        assertEquals("Unfollow", follow.getText().toString());
        follow.performClick();
        TestSupport.idleUntil("unfollowed", () -> text(profile, R.id.txtNoFollowers).equals("00"));
        assertEquals("Follow", follow.getText().toString());

        // Message starts the chat with the other user's id and full name as extras.
        profile.findViewById(R.id.btnMessage).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(other[0], chat.getStringExtra("userId"));
        assertEquals("Full " + other[1], chat.getStringExtra("name"));
    }

    /** U2: block flags the Recent row in Firebase and refuses follow and chat; unblock lifts it. */
    @Test
    public void blockAndUnblockUser() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("blk"), other = TestSupport.newUser("pest");
        TestSupport.login(me[1]);
        // A Recent row for the pair is written straight to Firebase under a unique key, with the
        // group id from Utils.createGroupId and blocked set to false. This gives the block action
        // a row to flag.
        String recent = TestSupport.unique("recent");
        FirebaseDatabase.getInstance().getReference().child("Recent").child(recent).setValue(Map.of("objectId", recent,
                "groupId", Utils.createGroupId(me[0], other[0]), "userId", me[0], "blocked", false));
        OtherUserDetailsActivity profile = openProfile(other[0]);
        // While the user is not blocked ivUnBlock is the visible icon, and tapping it blocks.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ivUnBlock).getVisibility());

        profile.findViewById(R.id.ivUnBlock).performClick();
        TestSupport.idleUntil("blocked", () -> profile.findViewById(R.id.ivBlock).getVisibility() == View.VISIBLE);
        assertEquals("User blocked", lastMessage());
        // The Firebase write is checked by polling the stored flag until it reads true.
        TestSupport.idleUntil("Recent flagged", () -> Boolean.TRUE.equals(firebase("Recent/" + recent + "/blocked")));
        // While blocked, follow and message only show refusal dialogs, and no chat is started.
        profile.findViewById(R.id.btnFollow).performClick();
        assertEquals(profile.getString(R.string.unblock_to_follow), lastMessage());
        profile.findViewById(R.id.btnMessage).performClick();
        assertEquals(profile.getString(R.string.unblock_to_chat), lastMessage());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Tapping ivBlock unblocks: ivUnBlock returns, and the stored flag goes back to false.
        profile.findViewById(R.id.ivBlock).performClick();
        TestSupport.idleUntil("unblocked", () -> profile.findViewById(R.id.ivUnBlock).getVisibility() == View.VISIBLE);
        TestSupport.idleUntil("Recent cleared", () -> Boolean.FALSE.equals(firebase("Recent/" + recent + "/blocked")));
        assertEquals("Full " + other[1], text(profile, R.id.txtName));
    }

    /** U2: a profile the server does not know shows its message. */
    @Test
    public void unknownUserProfileShowsServerMessage() throws Exception {
        TestSupport.backend();
        TestSupport.login(TestSupport.newUser("lost")[1]);
        // An id the backend has no user for. The server's refusal text must appear as the dialog
        // message.
        Constants.user_id_detail = "99999999";
        Robolectric.buildActivity(OtherUserDetailsActivity.class).setup();
        TestSupport.idleUntil("message", () -> "User not found".equals(lastMessage()));
    }

    /** U3: the list of users one follows (type "1") toggles follow per row; one's own row has no button. */
    @Test
    public void followingListTogglesFollow() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("lst"), idol = TestSupport.newUser("idol");
        follow(me[0], idol[0]);
        TestSupport.login(me[1]);
        // Type "1" lists the users the given id follows, and the title shows the following string.
        FollowersActivity following = Robolectric.buildActivity(FollowersActivity.class,
                new Intent().putExtra("id", me[0]).putExtra("type", "1")).setup().get();
        assertEquals(following.getString(R.string.following), text(following, R.id.tvTitle));
        RecyclerView rows = following.findViewById(R.id.rvLikeUser);
        TestSupport.idleUntil("following list", () -> rows.getAdapter().getItemCount() == 1);
        // The only row is a user already followed, so its button reads Unfollow. Tapping it
        // unfollows on the server, which a direct call confirms by returning an empty list.
        Button button = row(rows, 0).findViewById(R.id.btnFollow);
        assertEquals("Unfollow", button.getText().toString());
        button.performClick();
        TestSupport.idleUntil("unfollowed", () -> "Follow".equals(((Button) row(rows, 0).findViewById(R.id.btnFollow)).getText().toString()));
        assertEquals(0, TestSupport.call("users/following_list", Map.of("user_id", me[0], "type", "1")).getJSONArray("data").length());
        // The row is fetched again rather than reused, and tapping it restores the follow.
        row(rows, 0).findViewById(R.id.btnFollow).performClick();
        TestSupport.idleUntil("followed again", () -> "Unfollow".equals(((Button) row(rows, 0).findViewById(R.id.btnFollow)).getText().toString()));

        // The fans screen is only created, then a second list screen is fully set up before the
        // first is started and resumed. Each must still end with its own one-row list.
        ActivityController<FollowersActivity> fansScreen = Robolectric.buildActivity(FollowersActivity.class,
                new Intent().putExtra("id", idol[0]).putExtra("type", "0")).create();
        RecyclerView idols = Robolectric.buildActivity(FollowersActivity.class, // opened before the first list's answer
                new Intent().putExtra("id", me[0]).putExtra("type", "1")).setup().get().findViewById(R.id.rvLikeUser);
        RecyclerView fans = fansScreen.start().postCreate(null).resume().visible().get().findViewById(R.id.rvLikeUser);
        TestSupport.idleUntil("followers of idol", () -> fans.getAdapter().getItemCount() == 1);
        TestSupport.idleUntil("idols of mine", () -> idols.getAdapter().getItemCount() == 1);
        // In the idol's followers list the only row is the logged-in user, and that row has no
        // follow button.
        assertEquals(View.GONE, row(fans, 0).findViewById(R.id.btnFollow).getVisibility());
        // Tapping a row sets Constants.user_id_detail to that row's user.
        row(fans, 0).performClick();
        assertEquals(me[0], Constants.user_id_detail);
    }

    /** U3: a list the server refuses (unknown user) shows the not-found text. */
    @Test
    public void refusedListShowsNotFound() throws Exception {
        TestSupport.backend();
        TestSupport.login(TestSupport.newUser("nf")[1]);
        // The server refuses the list for an unknown id. The screen then shows txtNoFound with the
        // no_followers text, matching type "0".
        FollowersActivity list = Robolectric.buildActivity(FollowersActivity.class,
                new Intent().putExtra("id", "99999999").putExtra("type", "0")).setup().get();
        TestSupport.idleUntil("not found", () -> list.findViewById(R.id.txtNoFound).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_followers), text(list, R.id.txtNoFound));
    }

    /**
     * Sets the shared static id before building, then waits for non-empty title text as the sign
     * the profile has loaded.
     */
    private static OtherUserDetailsActivity openProfile(String userId) throws InterruptedException {
        Constants.user_id_detail = userId;
        OtherUserDetailsActivity profile = Robolectric.buildActivity(OtherUserDetailsActivity.class).setup().get();
        TestSupport.idleUntil("profile loaded", () -> !text(profile, R.id.tvTitle).isEmpty());
        return profile;
    }

    private static void follow(String who, String whom) throws Exception {
        // Creates the follow link on the server, and the call must answer success "yes".
        assertEquals("yes", TestSupport.call("users/user_follow", Map.of("user_id", who, "following_id", whom)).getString("success"));
    }

    /**
     * Returns the first fragment of the given class. When none is found it throws an
     * AssertionError naming the class.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row's view as the list lays it out (bound by the list's own adapter). */
    private static View row(RecyclerView list, int position) {
        // Lays the list out at a fixed 480x800 and returns the laid-out view at the position. The
        // result is null if that row falls outside the laid-out area.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Returns the latest dialog's message text, or null when there is no dialog or no standard
     * message view.
     */
    private static String lastMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The value at the path, once the database has answered (null until then). */
    private static Object firebase(String path) {
        // Makes a single-value read and idles the main looper once before returning. The result is
        // null if the database has not answered yet, so callers poll it through idleUntil.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
