/*
 * Like and unlike tests, run from a feed row and from a post's detail opened from that row. Both
 * read the shared VideoListModel in the feed's allVideoList to check that counts and like status
 * change in place. The detail test also opens the likers list through its intent and checks the
 * liker's displayed name.
 */
package com.dradetro.socialista.posts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.PostsLikesActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.fragment.VideoListFragment;
import com.dradetro.socialista.model.VideoListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikeJobTest {

    /** F3: like and unlike a post from the feed row. */
    @Test
    public void likeAndUnlikeFromFeed() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("liked", "");
        String[] me = TestSupport.newUser("liker");
        Posts.main(me[1]);
        VideoListFragment feed = VideoListFragment.getInstance();
        int at = Posts.row(() -> feed.allVideoList, post[2]);
        // A reference to the model is kept, and its fields are polled, because the like updates
        // this same object.
        VideoListModel model = feed.allVideoList.get(at);

        Posts.click(Posts.rowView(feed.mPlayerContainer, at).findViewById(R.id.ibtnLike));
        // The count and status are strings, "1" after liking and "0" after unliking.
        TestSupport.idleUntil("liked", () -> "1".equals(model.getLikecount()) && "1".equals(model.getLike_status()));
        // The row view is fetched again because rebinding after the update may replace it.
        View row = Posts.rowView(feed.mPlayerContainer, at);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ibtnLikeBlue).getVisibility());
        assertEquals("1 " + row.getContext().getString(R.string.likes), ((TextView) row.findViewById(R.id.tvLikeCount)).getText().toString());

        // When liked, the blue button takes the plain one's place, and tapping it unlikes.
        Posts.click(row.findViewById(R.id.ibtnLikeBlue));
        TestSupport.idleUntil("unliked", () -> "0".equals(model.getLikecount()) && "0".equals(model.getLike_status()));
        assertEquals(View.VISIBLE, Posts.rowView(feed.mPlayerContainer, at).findViewById(R.id.ibtnLike).getVisibility());
    }

    /** F3: like from the detail opened from the feed; the likers strip, the feed row and PostsLikesActivity show it; unlike undoes it. */
    @Test
    public void likeFromDetailAndSeeLikers() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("liked", "");
        String[] me = TestSupport.newUser("liker");
        MainActivity main = Posts.main(me[1]);
        VideoListFragment feed = VideoListFragment.getInstance();
        int at = Posts.row(() -> feed.allVideoList, post[2]);
        Posts.click(Posts.rowView(feed.mPlayerContainer, at));
        VideoDetailActivity detail = Posts.detail(Posts.next(main));
        TextView likes = detail.findViewById(R.id.tvLikeCount);
        // With no likes yet, the likers strip is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutLikes).getVisibility());

        // In the detail, tapping the like count text itself toggles the like.
        Posts.click(likes);
        TestSupport.idleUntil("liked", () -> likes.getText().toString().equals("1"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutLikes).getVisibility());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rvLikes)).getAdapter().getItemCount());
        // The feed's model changes without any result being delivered to main.
        assertEquals("1", feed.allVideoList.get(at).getLikecount());
        assertEquals("1", feed.allVideoList.get(at).getLike_status());

        Posts.click(detail.findViewById(R.id.ivMoreLikes));
        Intent open = Posts.next(detail);
        // The likers screen is opened with the post's video id in the "id" extra.
        assertEquals(post[2], open.getStringExtra("id"));
        PostsLikesActivity likers = Robolectric.buildActivity(PostsLikesActivity.class, open).setup().get();
        RecyclerView list = likers.findViewById(R.id.rvLikeUser);
        TestSupport.idleUntil("likers listed", () -> list.getAdapter().getItemCount() == 1);
        // The expected name is "Full " followed by the same value that was passed to Posts.main.
        assertEquals("Full " + me[1], ((TextView) Posts.rowView(list, 0).findViewById(R.id.tvName)).getText().toString());

        Posts.click(likes);
        TestSupport.idleUntil("unliked", () -> likes.getText().toString().equals("0"));
        // Unliking hides the strip again once the count drops back to 0.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutLikes).getVisibility());
        assertEquals("0", feed.allVideoList.get(at).getLike_status());
    }
}
