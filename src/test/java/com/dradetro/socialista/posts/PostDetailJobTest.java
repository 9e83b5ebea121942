/*
 * Drives the post detail screen end to end under Robolectric against a test backend, using the
 * shared steps in Posts. The first test has an owner make two posts, a like and a comment through
 * backend calls. It then opens the detail from the viewer's feed row, checks what the detail
 * shows, and follows the image and a related post's play button to the full-screen player. The
 * second test opens the detail through Constants.video_id with no intent extras and checks that
 * the player is replaced after a stop and restart. It then opens a detail with no active network
 * and checks that no ProgressDialogFragment remains after flagging.
 */
package com.dradetro.socialista.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.FullScreenVideoPlayer;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.fragment.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PostDetailJobTest {

    /** F5 + F9: a feed row opens the image post's detail (tags, likers, comments, related posts); the image opens full screen. */
    @Test
    public void feedRowOpensDetailAndFullScreen() throws Exception {
        TestSupport.backend();
        // newUser gives an array whose [0] serves as the user_id in backend calls and whose [1] is
        // the name shown after "From " and used to log in.
        String[] owner = TestSupport.newUser("own");
        // This post shares the tag "sea" with the later post and is the single row the related
        // list is expected to hold.
        TestSupport.newPost(owner[0], "Related one", "sea");
        String post = TestSupport.newPost(owner[0], "Beach day", "sun sea");
        String[] me = TestSupport.newUser("viewer");
        // The owner makes both the like and the comment, so the like count of 1 and the one
        // comment row come from these two calls.
        Posts.call("video/likevideo", "user_id", owner[0], "video_id", post);
        Posts.call("video/add_comment", "user_id", owner[0], "video_id", post, "comment", "Nice light");

        MainActivity main = Posts.main(me[1]);
        VideoListFragment feed = VideoListFragment.getInstance();
        // Posts.row waits until the post is listed in feed.allVideoList. rowView then scrolls to
        // that position, and the click goes to that row's item view.
        Posts.click(Posts.rowView(feed.mPlayerContainer, Posts.row(() -> feed.allVideoList, post)));
        Intent open = Posts.next(main);
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("VideoList", open.getStringExtra("from"));

        // The detail is built from the very intent the feed started, extras included.
        VideoDetailActivity detail = Posts.detail(open);
        assertEquals("Beach day", ((TextView) detail.findViewById(R.id.tvVideoTitle)).getText().toString());
        assertEquals("From " + owner[1], ((TextView) detail.findViewById(R.id.tvVideoFrom)).getText().toString());
        // The tags go in space-separated as "sun sea" and come out, in the same order, each
        // prefixed with '#' and with no spaces.
        assertEquals("#sun#sea", ((TextView) detail.findViewById(R.id.tvPostTags)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tvLikeCount)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutLikes).getVisibility());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rvLikes)).getAdapter().getItemCount());
        // The comments list is polled until it holds the one comment, while the likes and related
        // lists are asserted directly.
        TestSupport.idleUntil("comment listed", () -> ((RecyclerView) detail.findViewById(R.id.rvComments)).getAdapter().getItemCount() == 1);
        RecyclerView relatedList = detail.findViewById(R.id.rvVideosList);
        assertEquals("only the other post is related", 1, relatedList.getAdapter().getItemCount());
        ImageView image = detail.findViewById(R.id.ivImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        // For an image post, the image view shows and the PlayerView is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.videoPlayer).getVisibility());

        // F9: the image opens full screen
        Posts.click(image);
        Intent full = Posts.next(detail);
        assertEquals(FullScreenVideoPlayer.class.getName(), full.getComponent().getClassName());
        // The default is true, so this fails if the extra is missing as well as if it is true.
        assertFalse(full.getBooleanExtra("isVideo", true));
        assertTrue(full.getStringExtra("image_path").startsWith("https://"));
        FullScreenVideoPlayer player = Robolectric.buildActivity(FullScreenVideoPlayer.class, full).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ivImage).getVisibility());
        assertEquals("Beach day", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());

        // issue 11.11: a related post's play button hands the full URL under image_path
        Posts.click(Posts.rowView(relatedList, 0).findViewById(R.id.ivBtnVideoPlayPause));
        // getNextStartedActivity removes each intent it returns, so this is the related post's
        // intent, not the full-screen one taken above.
        Intent fromRelated = Posts.next(detail);
        assertTrue(fromRelated.getStringExtra("video_file").startsWith("https://"));
        assertNotNull(fromRelated.getStringExtra("image_path"));
    }

    /** F5: back on the detail after leaving it, the player is built again; offline, opening it or flagging leaves no spinner. */
    @Test
    public void playerAfterStopAndNoSpinnerOffline() throws Exception {
        TestSupport.backend();
        // postOf gives {owner id, owner name, post id} for a post made with a unique title and,
        // here, an empty tag string.
        String[] post = Posts.postOf("author", "");
        TestSupport.login(TestSupport.newUser("viewer")[1]);
        // The static Constants.video_id selects the post when the activity is built without
        // extras, as Posts.detail(String) does.
        Constants.video_id = post[2];
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class).setup();
        TestSupport.idleUntil("post detail loads", () -> ((TextView) controller.get().findViewById(R.id.tvVideoTitle)).length() > 0);
        PlayerView video = controller.get().findViewById(R.id.videoPlayer);
        Player before = video.getPlayer();
        assertNotNull(before);
        // assertNotSame requires a new Player object after this lifecycle round, not the same one
        // resumed.
        controller.pause().stop().restart().resume();
        assertNotSame(before, video.getPlayer());

        // Only the detail built after this starts with no active network.
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        VideoDetailActivity offline = Robolectric.buildActivity(VideoDetailActivity.class).setup().get();
        Posts.click(offline.findViewById(R.id.linFlag));
        // The wait lets posted work run, so the check covers both the offline open and the flag
        // tap.
        TestSupport.idleFor(300);
        assertTrue(offline.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
    }
}
