/*
 * Robolectric tests for MainActivity as a signed-in user sees it. They cover the tab switching,
 * the side drawer, search on the home feed, feed paging, mute and refresh, the auto-play setting,
 * logout, and online presence. Each test prepares the backend through TestSupport, creates a user,
 * and opens the screen with openMain, which waits until VideoListFragment has an adapter. Helpers
 * read the fragment in the main container, read the user's online flag from Firebase once, upload
 * a small video post, bind a row to get its view type, and fire a refresh listener by reflection.
 * Several checks depend on Prefs and Constants values that the screens share.
 */
package com.dradetro.socialista.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.BackgroundService;
import com.dradetro.socialista.activity.ClustoringMapActivity;
import com.dradetro.socialista.activity.ImageChooserActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.PeopleListActivity;
import com.dradetro.socialista.activity.SettingActivity;
import com.dradetro.socialista.authentication.LoginActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.fragment.ChatFragment;
import com.dradetro.socialista.fragment.FavouriteMainFragment;
import com.dradetro.socialista.fragment.ProfileFragment;
import com.dradetro.socialista.fragment.VideoListFragment;
import com.dradetro.socialista.model.VideoListModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Logs a new user in and opens the main screen from the launcher, waiting for the home feed. */
    static ActivityController<MainActivity> openMain(String[] user) throws Exception {
        // Logs in first, so the launcher intent finds a stored user and stays on the main screen.
        TestSupport.login(user[1]);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The feed loads asynchronously; a non-null adapter is the sign that the first page
        // arrived.
        TestSupport.idleUntil("home feed", () -> VideoListFragment.getInstance().mVideoAdapter != null);
        return main;
    }

    static Fragment shown(MainActivity main) {
        // The fragment now shown in the main container, used to tell which tab is active.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /**
     * Reads Users/<id>/online once from Firebase. Returns the stored Boolean, or null when the
     * node is missing or holds a non-Boolean value.
     */
    static Boolean online(String userId) throws InterruptedException {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("Users").child(userId).child("online")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // "none" marks a missing node, so the wait below also ends when nothing is
                        // stored.
                        value[0] = snapshot.exists() ? snapshot.getValue(Boolean.class) : "none";
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestSupport.idleUntil("Users/<id>/online read", () -> value[0] != null);
        return value[0] instanceof Boolean ? (Boolean) value[0] : null;
    }

    /** F1 + issue 7: a stored user starts on the main screen; each tab shows its fragment; drawer, new post, map. */
    @Test
    public void storedUserStartsOnMainScreenWithItsTabs() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("main");
        MainActivity main = openMain(user).get();
        // Not finishing means the stored user was not sent on to the login screen.
        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof VideoListFragment);
        assertTrue(main.findViewById(R.id.etSearchVideo).isShown());

        main.findViewById(R.id.tvFeeds).performClick();
        assertTrue(shown(main) instanceof FavouriteMainFragment);
        main.findViewById(R.id.tvChat).performClick();
        assertTrue(shown(main) instanceof ChatFragment);
        // The chat tab's pager gets its adapter as soon as the tab is shown.
        assertNotNull(ChatFragment.getInstance().mVpHome.getAdapter());
        main.findViewById(R.id.tvProfile).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        TestSupport.idleUntil("profile shows the user name", () -> user[1].equals(main.mTvUserName.getText().toString()));
        main.mlinSideMenu.performClick();
        for (int i = 0; i < 20; i++) { // Robolectric draws no frames: run the drawer's slide as drawing would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll moves the drawer's slide one step forward for each 50 ms of looper
            // time.
            main.drawerLayout.computeScroll();
        }
        // The drawer opens from the right.
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.RIGHT));

        main.findViewById(R.id.tvNewPost).performClick();
        assertEquals(ImageChooserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.tvHome).performClick();
        assertTrue(shown(main) instanceof VideoListFragment);
        main.mLinMap.performClick();
        // Without the location permission, the map button starts the system permission request
        // instead of the map.
        assertEquals("no location permission: it is asked for", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivity().getAction());
        // With the permission granted, the same click now opens the map screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.mLinMap.performClick();
        assertEquals(ClustoringMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** F1: a search on the home tab shows the matching posts; the reset bar and an empty search bring the feed back. */
    @Test
    public void searchShowsMatchingPosts() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("seek");
        // A unique tag, so only the post made with it can match the search.
        String tag = TestSupport.unique("tag");
        String post = TestSupport.newPost(user[0], "Found post", tag);
        TestSupport.newPost(user[0], "Other post", "plain");
        MainActivity main = openMain(user).get();

        EditText search = main.findViewById(R.id.etSearchVideo);
        search.setText(tag);
        // The search runs on the keyboard's search action, not on each text change.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The fragment stores the answered query in Constants.search, which marks that the answer
        // arrived.
        TestSupport.idleUntil("search answer", () -> tag.equals(Constants.search));
        VideoListFragment home = VideoListFragment.getInstance();
        assertEquals(1, home.mVideoAdapter.getItemCount());
        VideoListModel found = home.allVideoList.get(0);
        assertEquals(post, found.getId());
        // The tag comes back with a leading "#".
        assertEquals("#" + tag, found.getTag());

        // The reset bar is shown while search results are listed; tapping it brings back the full
        // feed.
        View reset = home.getView().findViewById(R.id.topLayoutdefault);
        assertTrue(reset.isShown());
        reset.performClick();
        TestSupport.idleUntil("feed after reset", () -> home.allVideoList.size() > 1);
        // Leaving for the profile tab and coming back rebuilds the home view. The reset bar must
        // stay hidden afterwards.
        main.findViewById(R.id.tvProfile).performClick();
        main.findViewById(R.id.tvHome).performClick();
        TestSupport.idleUntil("feed on return", () -> home.mVideoAdapter != null && home.allVideoList.size() > 1);
        assertFalse("reset stays reset", home.getView().findViewById(R.id.topLayoutdefault).isShown());

        search.setText(tag);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil("search answer", () -> home.allVideoList.size() == 1);
        // An empty search brings back the full feed and clears Constants.search.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil("feed again", () -> home.allVideoList.size() > 1);
        assertEquals("", Constants.search);
    }

    /** Uploads a video post (file_type 1) of the user on the backend; returns its id. */
    static String newVideo(String userId, String title) throws Exception {
        // Tiny temp files stand in for the clip and its thumbnail, so the multipart upload has
        // both files to send.
        File video = File.createTempFile("clip", ".mp4");
        File thumb = File.createTempFile("thumb", ".jpg");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        Files.write(thumb.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The new post's id is read from data.id in the JSON reply.
        return TestSupport.call("video/uploadvideo", Map.of("user_id", userId, "title", title, "description", "",
                "tags", "clip", "file_type", "1", "time", "7", "video_file", video, "video_thumb", thumb))
                .getJSONObject("data").getString("id");
    }

    static int boundType(RecyclerView list, int position) throws InterruptedException {
        // Scrolls so the row is laid out. Its view holder, and so its view type, exists only after
        // it is bound.
        list.scrollToPosition(position);
        TestSupport.idleUntil("row " + position + " bound", () -> list.findViewHolderForAdapterPosition(position) != null);
        // The tests read type 1 as a playing video row and type 2 as a still.
        return list.findViewHolderForAdapterPosition(position).getItemViewType();
    }

    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The refresh listener is read from the private field mListener by reflection. If no
        // listener was set, calling onRefresh throws a NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** F2: the home feed shows a page, plays the top video row with a mute toggle, loads the next page on scroll (also after a try offline) and reloads on pull. */
    @Test
    public void homeFeedPagesMutesAndRefreshes() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("feed");
        // Eleven posts plus the video make twelve, more than one page of ten, so a second page
        // exists.
        for (int i = 0; i < 11; i++) TestSupport.newPost(user[0], "Feed post " + i, "feed");
        String video = newVideo(user[0], "Feed clip");
        MainActivity main = openMain(user).get();
        VideoListFragment home = VideoListFragment.getInstance();
        RecyclerView list = home.mPlayerContainer;
        assertEquals(10, home.allVideoList.size());
        // The video is uploaded last, so it is the newest post and heads the feed.
        assertEquals(video, home.allVideoList.get(0).getId());
        // Auto-play is on after login, so the top video row binds as a playing row.
        assertEquals("auto-play (on since login) plays the video row", 1, boundType(list, 0));

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The feed starts muted, and each tap of the sound button flips the music stream.
        assertTrue("the feed starts muted", audio.isStreamMute(AudioManager.STREAM_MUSIC));
        View sound = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivBtnSoundOnOff);
        sound.performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        sound.performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        ConnectivityManager net = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no network, scrolling to the end and pulling to refresh must each fail without
        // leaving a spinner.
        shadowOf(net).setActiveNetworkInfo(null);
        list.scrollBy(0, 100000);
        // Turned on first so the assertion proves the offline path turned it off.
        home.mSwipe_layout.setRefreshing(true);
        pull(home.mSwipe_layout);
        assertFalse("offline: no spinner left", home.mSwipe_layout.isRefreshing() || home.getView().findViewById(R.id.progressBarLoadMore).getVisibility() == View.VISIBLE);
        // The offline refresh keeps the loaded page instead of clearing it.
        assertEquals("offline: the page stays", 10, home.mVideoAdapter.getItemCount());
        shadowOf(net).setActiveNetworkInfo(online);
        // A small scroll back up, so further scrolling down reaches the end again and can ask for
        // the next page.
        list.scrollBy(0, -100);
        PeopleListTest.scrollUntil(list, "page 2 appended", () -> home.allVideoList.size() > 10);
        // The adapter and the backing list stay the same size once page 2 is appended.
        assertEquals(home.allVideoList.size(), home.mVideoAdapter.getItemCount());

        // A post added after loading must show first after the refresh.
        String newest = TestSupport.newPost(user[0], "Fresh post", "feed");
        pull(home.mSwipe_layout);
        // Refresh drops the pages already appended and reloads only page 1, ten rows.
        TestSupport.idleUntil("page 1 again", () -> home.allVideoList.size() == 10 && home.mVideoAdapter.getItemCount() == 10);
        assertEquals(newest, home.allVideoList.get(0).getId());
        assertFalse(home.mSwipe_layout.isRefreshing());
    }

    /** A7: settings from the side menu store the auto-play switch; the feed redraws its rows only when it changed (and only once it has loaded). */
    @Test
    public void settingsAutoPlayRefreshesFeedWhenChanged() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("set");
        String video = newVideo(user[0], "Setting clip");
        ActivityController<MainActivity> controller = openMain(user);
        MainActivity main = controller.get();
        VideoListFragment home = VideoListFragment.getInstance();
        int row = -1;
        // Finds the video's position in the feed. It stays -1 if the video is not in the loaded
        // page.
        for (int i = 0; i < home.allVideoList.size(); i++) if (home.allVideoList.get(i).getId().equals(video)) row = i;
        assertEquals(1, boundType(home.mPlayerContainer, row));

        main.findViewById(R.id.tvSetting).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // The main screen is paused while settings cover it, so resume later runs the refresh
        // check.
        controller.pause();
        // Built from the intent the main screen started, as the system would.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        Switch autoPlay = settings.findViewById(R.id.swVideoPlay);
        // The switch starts on because auto-play is on since login.
        assertTrue(autoPlay.isChecked());
        autoPlay.performClick();
        // The new value is stored right away, before leaving the screen.
        assertFalse(Prefs.getBoolean(Constants.IS_AUTO_PLAY_VIDEO, true));
        settings.findViewById(R.id.linBack).performClick();
        assertTrue(settings.isFinishing());
        // Leaving after a change sets IS_REFRESH_VIDEO for the main screen to act on.
        assertTrue(Prefs.getBoolean(Constants.IS_REFRESH_VIDEO, false));
        controller.resume();
        // Resume uses the flag to redraw the feed and then clears it.
        assertFalse(Prefs.getBoolean(Constants.IS_REFRESH_VIDEO, true));
        // With auto-play off, the same video row now binds as a still.
        assertEquals("video row now shown as a still", 2, boundType(home.mPlayerContainer, row));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        Switch toggle = again.findViewById(R.id.swVideoPlay);
        assertFalse(toggle.isChecked());
        // Two taps put the switch back to its starting value.
        toggle.performClick();
        toggle.performClick();
        // Leaves through the system back path this time instead of linBack.
        again.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
        // Back with the value unchanged sets no refresh.
        assertFalse("switched back to where it was: no refresh", Prefs.getBoolean(Constants.IS_REFRESH_VIDEO, true));

        // Offline, so the new main screen's feed does not load.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> fresh = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag is set after setup, while the new feed has not loaded.
        Prefs.putBoolean(Constants.IS_REFRESH_VIDEO, true); // changed in settings before the new feed loaded
        // Pause and resume must finish without an exception even though the feed has nothing
        // loaded to redraw.
        fresh.pause().resume();
    }

    /** A8: log out from the side menu: server logout, Prefs cleared, Firebase signed out and offline, login screen. */
    @Test
    public void logOutReturnsToLogin() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("bye");
        MainActivity main = openMain(user).get();
        // A Firebase user exists before logout, so its absence afterwards shows the sign-out.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        main.findViewById(R.id.tvLogout).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept in next[0] for the
        // checks below.
        TestSupport.idleUntil("login screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", Prefs.getString("user_id", ""));
        // Logout empties Prefs completely, not only the user id.
        assertTrue(Prefs.getAll().isEmpty());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        // The user's online flag in Firebase is set to false, not removed.
        assertEquals(Boolean.FALSE, online(user[0]));
    }

    /** A9: the main screen marks the user online while shown and offline when paused; another screen left by back does not; the service marks offline when the task is removed. */
    @Test
    public void presenceFollowsTheApp() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("here");
        ActivityController<MainActivity> main = openMain(user);
        // The shown main screen writes true to the user's online flag.
        assertEquals(Boolean.TRUE, online(user[0]));
        // Pausing the main screen writes false, and resuming writes true again.
        main.pause();
        assertEquals(Boolean.FALSE, online(user[0]));
        main.resume();
        assertEquals(Boolean.TRUE, online(user[0]));

        ActivityController<PeopleListActivity> people = Robolectric.buildActivity(PeopleListActivity.class).setup();
        // Leaving PeopleListActivity by its back button and pausing it does not mark the user
        // offline.
        people.get().findViewById(R.id.linBack).performClick();
        people.pause();
        assertEquals("left by back: still online", Boolean.TRUE, online(user[0]));

        // Removing the task makes the service write false.
        Robolectric.buildService(BackgroundService.class).create().get().onTaskRemoved(new Intent());
        assertEquals(Boolean.FALSE, online(user[0]));
    }
}
