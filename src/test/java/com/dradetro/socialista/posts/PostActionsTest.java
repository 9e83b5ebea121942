/*
 * Tests for the detail's post actions: rating, reporting, flagging, sharing and deleting, plus a
 * report attempted offline from a feed row. Menu entries are reached either by hand, clicking
 * linMore and then an entry in the latest dialog, or through Posts.menu with the entry's id. Each
 * outcome is checked by the message shown, by icon visibility, or by the feed list and the backend
 * afterwards.
 */
package com.dradetro.socialista.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.fragment.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

    /** F5: rate (no stars refused, then rated, then already rated), report abuse twice, flag, share the link. */
    @Test
    public void rateReportFlagShare() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("author", "");
        TestSupport.login(TestSupport.newUser("critic")[1]);
        VideoDetailActivity detail = Posts.detail(post[2]);

        Posts.menu(detail, R.id.tvRatting);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Submitting with no stars selected is refused with a message.
        Posts.click(rating.findViewById(R.id.btnSubmit));
        assertEquals(detail.getString(R.string.plz_select_rating), Posts.message());
        ((RatingBar) rating.findViewById(R.id.videoratingbarplay)).setRating(4);
        Posts.click(rating.findViewById(R.id.btnSubmit));
        RatingBar stars = detail.findViewById(R.id.ratingBar);
        // The detail's rating bar shows 4 once the rating request completes.
        TestSupport.idleUntil("rated", () -> stars.getRating() == 4f);
        Posts.menu(detail, R.id.tvRatting);
        // A second attempt to rate is refused.
        assertEquals(detail.getString(R.string.already_rated), Posts.message());

        Posts.click(detail.findViewById(R.id.linMore));
        // For a reader who is not the owner, the delete entry is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.linDelete).getVisibility());
        Posts.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAbuse));
        assertTrue(Posts.message().contains("reported as abusive"));
        Posts.menu(detail, R.id.tvAbuse);
        // A second report of the same post is refused with this message.
        assertEquals("You have already reported this post", Posts.message());

        Posts.click(detail.findViewById(R.id.linFlag));
        assertEquals("The post has been flagged", Posts.message());
        // Flagging swaps the plain flag icon for the red one.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivFlagRed).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ivFlag).getVisibility());

        Posts.menu(detail, R.id.tvShare);
        // The share is started as a chooser, and the intent it wraps is read from EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/socialista/posts/title-"));
        // The link ends with a dash, the post id and a newline, after a path holding the title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("-" + post[2] + "\n"));
    }

    /** F5: reporting from a feed row with no connection leaves no progress showing. */
    @Test
    public void reportOfflineFromFeed() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("author", "");
        MainActivity main = Posts.main(TestSupport.newUser("critic")[1]);
        VideoListFragment feed = VideoListFragment.getInstance();
        Posts.click(Posts.rowView(feed.mPlayerContainer, Posts.row(() -> feed.allVideoList, post[2])).findViewById(R.id.llMore));
        // The connection is dropped after the popup opens but before an entry is chosen.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 0);
        TestSupport.idleFor(300);
        // With no connection, no ProgressDialogFragment may be left attached.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
    }

    /** F8: the owner deletes a post from its detail after confirming; NO keeps it; the feed row goes. */
    @Test
    public void ownerDeletesPost() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("owner", "");
        // The main screen is opened as the post's owner, so the detail offers delete instead of
        // abuse.
        MainActivity main = Posts.main(post[1]);
        VideoListFragment feed = VideoListFragment.getInstance();
        Posts.click(Posts.rowView(feed.mPlayerContainer, Posts.row(() -> feed.allVideoList, post[2])));
        VideoDetailActivity detail = Posts.detail(Posts.next(main));

        Posts.click(detail.findViewById(R.id.linMore));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.linAbuse).getVisibility());
        Posts.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDeletePost));
        // button2 is the alert's negative button, the NO choice.
        Posts.click(Posts.alert().findViewById(android.R.id.button2));
        TestSupport.idleFor(500);
        // After NO, the row is still in the feed.
        assertTrue(Posts.indexOf(feed.allVideoList, post[2]) >= 0);

        Posts.menu(detail, R.id.tvDeletePost);
        // button1 is the positive button, which confirms the delete.
        Posts.click(Posts.alert().findViewById(android.R.id.button1));
        TestSupport.idleUntil("row removed", () -> Posts.indexOf(feed.allVideoList, post[2]) < 0);
        Dialog done = Posts.alert();
        assertEquals("Post deleted successfully", ((android.widget.TextView) done.findViewById(android.R.id.message)).getText().toString());
        Posts.click(done.findViewById(android.R.id.button1));
        // Closing the success dialog finishes the detail.
        assertTrue(detail.isFinishing());
        // The backend no longer finds the post, answering success "no" for its detail.
        assertEquals("no", TestSupport.call("video/getvideodetail", java.util.Map.of("video_id", post[2])).getString("success"));
    }
}
