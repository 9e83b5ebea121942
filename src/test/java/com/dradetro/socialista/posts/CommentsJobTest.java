/*
 * Robolectric tests that drive the comment flows end to end against the backend started by
 * TestSupport.backend: adding from a feed row, paging through all comments, adding from the
 * detail, and opening a comment's writer. Each test seeds users, posts and comments through Posts
 * and TestSupport, drives the screens by clicks, and waits with idleUntil for asynchronous results
 * before asserting. Robolectric does not launch started activities or deliver their results, so
 * the tests do both by hand. They take the started intent from the shadow, build the activity from
 * it, and hand the result back with receiveResult.
 */
package com.dradetro.socialista.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.CommentsActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.fragment.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CommentsJobTest {

    /** F4: the feed row's comments open CommentsActivity; a comment added there raises the row's count. */
    @Test
    public void commentFromFeedRaisesRowCount() throws Exception {
        // Every test calls this first, before any user or post is created.
        TestSupport.backend();
        // Of the returned array, index 0 is later sent as user_id and index 2 as video_id.
        String[] post = Posts.postOf("author", "");
        String[] me = TestSupport.newUser("reader");
        // Posts.main takes the same element of a user array that TestSupport.login takes in other
        // tests.
        MainActivity main = Posts.main(me[1]);
        VideoListFragment feed = VideoListFragment.getInstance();
        // The list is passed as a lambda, so the field is read when Posts.row reads it rather than
        // at this point. The result is the index of the post's row.
        int at = Posts.row(() -> feed.allVideoList, post[2]);
        Posts.click(Posts.rowView(feed.mPlayerContainer, at).findViewById(R.id.txtComments));
        // The shadow only records the start-for-result, so CommentsActivity is built below from
        // this intent, and its result is returned to main at the end of the test.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CommentsActivity.class.getName(), open.intent.getComponent().getClassName());

        // setup() takes the new activity through create, start and resume, so its first load
        // begins here.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open.intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.rvComments);
        // The post is new and has no comments, so the empty view is expected once that load
        // finishes.
        TestSupport.idleUntil("empty list shown", () -> comments.findViewById(R.id.tvEmptyComment).getVisibility() == View.VISIBLE);
        ((EditText) comments.findViewById(R.id.etComments)).setText("First!");
        Posts.click(comments.findViewById(R.id.tvAddComment));
        // Adding a comment is asynchronous, so the test waits for the adapter rather than
        // asserting at once.
        TestSupport.idleUntil("comment listed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("First!", ((TextView) Posts.rowView(list, 0).findViewById(R.id.tvComments)).getText().toString());
        // After a successful add the input box is cleared.
        assertEquals("", ((EditText) comments.findViewById(R.id.etComments)).getText().toString());
        assertEquals(View.GONE, comments.findViewById(R.id.tvEmptyComment).getVisibility());

        // Finishing the activity sets the result, but nothing reaches main until receiveResult
        // below.
        comments.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        // This delivers the result and its intent to main, which updates the feed row.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        // This gives the row time to rebind before its text is read.
        TestSupport.idleFor(100);
        // The count text is the number, a space, and the comments string resource, here "1
        // comments".
        assertEquals("1 " + main.getString(R.string.comments),
                ((TextView) Posts.rowView(feed.mPlayerContainer, at).findViewById(R.id.txtComments)).getText().toString());
    }

    /** F4: the detail's "more comments" opens all comments, page by page as the list scrolls; a blank comment is refused, a failed one shows why. */
    @Test
    public void allCommentsArePaged() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("author", "");
        // Twelve comments, c1 to c12, are posted under the author's id. That is more than the
        // first page, which the next steps show holds at least 10.
        for (int i = 1; i <= 12; i++) Posts.call("video/add_comment", "user_id", post[0], "video_id", post[2], "comment", "c" + i);
        TestSupport.login(TestSupport.newUser("reader")[1]);
        VideoDetailActivity detail = Posts.detail(post[2]);
        // The "more comments" entry only becomes visible once the detail has loaded the seeded
        // comments.
        View more = detail.findViewById(R.id.llMoreComment);
        TestSupport.idleUntil("more comments offered", () -> more.getVisibility() == View.VISIBLE);
        Posts.click(more);
        // This is the intent the detail started for CommentsActivity.
        Intent open = Posts.next(detail);

        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        RecyclerView list = comments.findViewById(R.id.rvComments);
        TestSupport.idleUntil("first page", () -> list.getAdapter().getItemCount() >= 10);
        // The list is ordered newest first, so the last comment posted, c12, is in row 0.
        assertEquals("newest first", "c12", ((TextView) Posts.rowView(list, 0).findViewById(R.id.tvComments)).getText().toString());
        // The returned view is unused. The call brings the last row into view, which is what the
        // wait for the second page relies on.
        Posts.rowView(list, list.getAdapter().getItemCount() - 1);
        // The second page adds the remaining 2 comments, making 12, with the oldest, c1, in row
        // 11.
        TestSupport.idleUntil("second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("c1", ((TextView) Posts.rowView(list, 11).findViewById(R.id.tvComments)).getText().toString());

        ((EditText) comments.findViewById(R.id.etComments)).setText("");
        Posts.click(comments.findViewById(R.id.tvAddComment));
        assertEquals(comments.getString(R.string.blank_comments), Posts.message());
        // A blank comment is refused before any request, so the list keeps its 12 rows.
        assertEquals(12, list.getAdapter().getItemCount());

        // Deleting the post through the API makes the next add fail on the server side.
        Posts.call("video/delete_video", "user_id", post[0], "video_id", post[2]);
        ((EditText) comments.findViewById(R.id.etComments)).setText("Too late");
        Posts.click(comments.findViewById(R.id.tvAddComment));
        // The toast carries the server's own error text rather than a fixed string.
        assertEquals("the server's message", "Post not found", Posts.message());
    }

    /** F4: a comment added in the detail opened from the feed is listed, its message shown, the feed row's count raised; blank is refused; a refused one shows why and leaves no spinner. */
    @Test
    public void commentFromDetail() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("author", "");
        MainActivity main = Posts.main(TestSupport.newUser("reader")[1]);
        VideoListFragment feed = VideoListFragment.getInstance();
        int at = Posts.row(() -> feed.allVideoList, post[2]);
        // Tapping the row itself, not its comments link, starts the detail, which Posts.next and
        // Posts.detail then take up.
        Posts.click(Posts.rowView(feed.mPlayerContainer, at));
        VideoDetailActivity detail = Posts.detail(Posts.next(main));
        EditText box = detail.findViewById(R.id.etComments);

        // The box starts empty, so this first tap is refused.
        Posts.click(detail.findViewById(R.id.imgAddComment));
        assertEquals(detail.getString(R.string.blank_comments), Posts.message());

        box.setText("Lovely");
        Posts.click(detail.findViewById(R.id.imgAddComment));
        assertTrue(Posts.message().contains("Comment added"));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rvComments)).getAdapter().getItemCount());
        assertEquals("", box.getText().toString());
        // The feed's model reads 1 even though no result was delivered to main, so the detail
        // updates it directly.
        assertEquals("1", feed.allVideoList.get(at).getComment_count());

        Posts.call("video/delete_video", "user_id", post[0], "video_id", post[2]);
        box.setText("Too late");
        Posts.click(detail.findViewById(R.id.imgAddComment));
        assertEquals("the server's message", "Post not found", Posts.message());
        // After the refused add, no ProgressDialogFragment may remain attached.
        assertTrue(detail.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
    }

    /** F4: a comment's writer opens from the detail, also after another post's detail was opened. */
    @Test
    public void commentOpensItsWriter() throws Exception {
        TestSupport.backend();
        String[] first = Posts.postOf("author", ""), second = Posts.postOf("author", "");
        // Each post gets one comment, written under its own author's id.
        Posts.call("video/add_comment", "user_id", first[0], "video_id", first[2], "comment", "Mine");
        Posts.call("video/add_comment", "user_id", second[0], "video_id", second[2], "comment", "Yours");
        TestSupport.login(TestSupport.newUser("reader")[1]);
        VideoDetailActivity detail = Posts.detail(first[2]);
        RecyclerView list = detail.findViewById(R.id.rvComments);
        TestSupport.idleUntil("comment listed", () -> list.getAdapter().getItemCount() == 1);
        // The second detail opens after the first, so any shared state it sets comes after the
        // first one's.
        VideoDetailActivity other = Posts.detail(second[2]);
        TestSupport.idleUntil("other comment listed", () -> ((RecyclerView) other.findViewById(R.id.rvComments)).getAdapter().getItemCount() == 1);
        Posts.click(Posts.rowView(list, 0).findViewById(R.id.tvName));
        // Constants.user_id_detail must hold the writer of the comment tapped in the first list,
        // not the second post's writer.
        assertEquals(first[0], Constants.user_id_detail);
    }
}
