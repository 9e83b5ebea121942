package com.dradetro.socialista.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.fragment.FavouriteFragment;
import com.dradetro.socialista.fragment.FollowersFeedListFragment;
import com.dradetro.socialista.fragment.FollowingFeedListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTabsJobTest {

    /** F6: a post favourited in its detail shows in the Favourite tab; unfavouring it from there takes its row away. */
    @Test
    public void favouriteShowsInFavouritesTab() throws Exception {
        TestSupport.backend();
        String[] post = Posts.postOf("author", "");
        String[] me = TestSupport.newUser("fan");
        MainActivity main = Posts.main(me[1]);
        VideoDetailActivity detail = Posts.detail(post[2]);
        TextView favs = detail.findViewById(R.id.tvFavouriteCount);
        Posts.click(favs);
        assertEquals("Added to favourites", Posts.message());
        assertEquals("1", favs.getText().toString());
        detail.finish();

        Posts.click(main.findViewById(R.id.tvFeeds));
        int at = Posts.row(() -> FavouriteFragment.getInstance().allVideoList, post[2]);
        Posts.click(Posts.rowView(FavouriteFragment.getInstance().mPlayerContainer, at));
        VideoDetailActivity fromTab = Posts.detail(Posts.next(main));
        assertEquals("Favourite", fromTab.getIntent().getStringExtra("from"));
        Posts.click(fromTab.findViewById(R.id.tvFavouriteCount));
        assertEquals("Removed from favourites", Posts.message());
        assertEquals("0", ((TextView) fromTab.findViewById(R.id.tvFavouriteCount)).getText().toString());
        assertEquals(-1, Posts.indexOf(FavouriteFragment.getInstance().allVideoList, post[2]));
    }

    /** F7: the Followers tab shows the posts of those who follow me, the Following tab those of whom I follow. */
    @Test
    public void followersAndFollowingFeeds() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("middle");
        String[] followed = Posts.postOf("followed", "");
        String[] follower = Posts.postOf("follower", "");
        Posts.call("users/user_follow", "user_id", me[0], "following_id", followed[0]);
        Posts.call("users/user_follow", "user_id", follower[0], "following_id", me[0]);
        MainActivity main = Posts.main(me[1]);

        Posts.click(main.findViewById(R.id.tvFeeds));
        Posts.row(() -> FollowersFeedListFragment.getInstance().allVideoList, follower[2]);
        Posts.row(() -> FollowingFeedListFragment.getInstance().allVideoList, followed[2]);
        assertEquals(-1, Posts.indexOf(FollowersFeedListFragment.getInstance().allVideoList, followed[2]));
        assertEquals(-1, Posts.indexOf(FollowingFeedListFragment.getInstance().allVideoList, follower[2]));
        assertTrue(FollowingFeedListFragment.getInstance().mVideoAdapter.getItemCount() > 0);
    }
}
