/*
 * Tests for the tabbed feeds reached through tvFeeds on the main screen: Favourite, Followers and
 * Following. Each test seeds data through API calls, opens MainActivity as a new user and reads
 * each tab's fragment through its static getInstance(), inspecting allVideoList and its views. The
 * paging tests scroll the RecyclerView far past its content and then wait for the list to reach
 * exact sizes. After each page they check that the load-more spinner is hidden.
 */
package com.dradetro.socialista.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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
        // Tapping the count toggles the favourite, first adding it and then, on the tab's detail,
        // removing it.
        Posts.click(favs);
        assertEquals("Added to favourites", Posts.message());
        assertEquals("1", favs.getText().toString());
        // The first detail is finished before the tab is opened, so the next started activity read
        // from main is the tab's detail.
        detail.finish();

        Posts.click(main.findViewById(R.id.tvFeeds));
        int at = Posts.row(() -> FavouriteFragment.getInstance().allVideoList, post[2]);
        Posts.click(Posts.rowView(FavouriteFragment.getInstance().mPlayerContainer, at));
        VideoDetailActivity fromTab = Posts.detail(Posts.next(main));
        // The "from" extra tells the detail which list opened it.
        assertEquals("Favourite", fromTab.getIntent().getStringExtra("from"));
        Posts.click(fromTab.findViewById(R.id.tvFavouriteCount));
        assertEquals("Removed from favourites", Posts.message());
        assertEquals("0", ((TextView) fromTab.findViewById(R.id.tvFavouriteCount)).getText().toString());
        // Unfavouring from the tab's detail takes the row out of the tab's list directly; -1 means
        // absent.
        assertEquals(-1, Posts.indexOf(FavouriteFragment.getInstance().allVideoList, post[2]));
    }

    /** F7: the Followers tab shows the posts of those who follow me, the Following tab those of whom I follow. */
    @Test
    public void followersAndFollowingFeeds() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("middle");
        String[] followed = Posts.postOf("followed", "");
        String[] follower = Posts.postOf("follower", "");
        // "me" follows "followed", and "follower" follows "me", so each tab should hold exactly
        // one of the two posts.
        Posts.call("users/user_follow", "user_id", me[0], "following_id", followed[0]);
        Posts.call("users/user_follow", "user_id", follower[0], "following_id", me[0]);
        MainActivity main = Posts.main(me[1]);

        Posts.click(main.findViewById(R.id.tvFeeds));
        // Posts.row is used only to wait for each post to appear in its tab; the returned index is
        // ignored.
        Posts.row(() -> FollowersFeedListFragment.getInstance().allVideoList, follower[2]);
        Posts.row(() -> FollowingFeedListFragment.getInstance().allVideoList, followed[2]);
        assertEquals(-1, Posts.indexOf(FollowersFeedListFragment.getInstance().allVideoList, followed[2]));
        assertEquals(-1, Posts.indexOf(FollowingFeedListFragment.getInstance().allVideoList, follower[2]));
        assertTrue(FollowingFeedListFragment.getInstance().mVideoAdapter.getItemCount() > 0);
    }

    /** F8: scrolling to the end of the Favourite tab loads page after page, and the load-more spinner goes each time. */
    @Test
    public void favouritesPageToTheEnd() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("collector");
        String owner = TestSupport.newUser("owner")[0];
        // Twenty-one posts owned by "owner" are each favourited by "me". With pages of 10, the
        // list should grow to 10, then 20, then 21, the last page partial.
        for (int i = 0; i < 21; i++) Posts.call("video/favourite_video", "user_id", me[0], "video_id", TestSupport.newPost(owner, TestSupport.unique("Fav "), ""));
        Posts.click(Posts.main(me[1]).findViewById(R.id.tvFeeds));
        FavouriteFragment favourites = FavouriteFragment.getInstance();
        for (int rows : new int[]{10, 20, 21}) {
            // The first page loads without scrolling. A scroll of 100000 pixels goes past any
            // content and reaches the end of the list.
            if (rows > 10) favourites.mPlayerContainer.scrollBy(0, 100000);
            TestSupport.idleUntil(rows + " favourites listed", () -> favourites.allVideoList.size() == rows);
            assertEquals(View.GONE, favourites.getView().findViewById(R.id.progressBarLoadMore).getVisibility());
        }
    }

    /** F9: an empty Followers feed shows a follower's new posts on a tab change; a next page missed offline loads once back online. */
    @Test
    public void followersFeedAfterEmptyAndOffline() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("quiet");
        String follower = TestSupport.newUser("follower")[0];
        Posts.call("users/user_follow", "user_id", follower, "following_id", me[0]);
        MainActivity main = Posts.main(me[1]);
        Posts.click(main.findViewById(R.id.tvFeeds));
        FollowersFeedListFragment followers = FollowersFeedListFragment.getInstance();
        // The adapter stays null until the first load result arrives, even an empty one.
        TestSupport.idleUntil("empty feed shown", () -> followers.mVideoAdapter != null);
        View swipe = followers.getView().findViewById(R.id.swipe_layout);
        // While the feed is empty, the swipe layout holding the list is hidden.
        assertEquals(View.GONE, swipe.getVisibility());

        // Eleven posts give one full page of 10 and a second page of 1.
        for (int i = 0; i < 11; i++) TestSupport.newPost(follower, TestSupport.unique("Title "), "");
        ((TabLayout) followers.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.idleUntil("first page listed", () -> followers.allVideoList.size() == 10);
        assertEquals(View.VISIBLE, swipe.getVisibility());

        ConnectivityManager net = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection. The saved info is restored
        // afterwards.
        shadowOf(net).setActiveNetworkInfo(null);
        RecyclerView list = followers.mPlayerContainer;
        list.scrollBy(0, 100000);
        TestSupport.idleFor(300);
        assertEquals(View.GONE, followers.getView().findViewById(R.id.progressBarLoadMore).getVisibility());
        // The missed page leaves neither a spinner nor a hidden list behind.
        assertEquals(View.VISIBLE, swipe.getVisibility());
        shadowOf(net).setActiveNetworkInfo(online);
        // The list is scrolled back a little and then to the end again, so reaching the end
        // happens anew now that the network is back.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        TestSupport.idleUntil("second page listed", () -> followers.allVideoList.size() == 11);
    }
}
