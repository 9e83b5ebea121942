/*
 * Hosts three tabs, Favourite, Followers and Following, in a ViewPager and keeps only the selected
 * tab's videos playing. MyPagerAdapter builds the three child fragments through the child
 * FragmentManager. On page selection the listener pauses the other two tabs' adapters and restarts
 * the selected one, reaching them through each fragment class's static getInstance, then finds the
 * selected child by the pager's "android:switcher:" tag and reloads it. refresh does the same
 * reload for the current tab without touching playback, and the constructor stores the newest
 * instance for getInstance.
 */
package com.dradetro.socialista.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.MainActivity;

public class FavouriteMainFragment extends Fragment {
    private static FavouriteMainFragment instance;
    ViewPager mViewPager;
    TabLayout mTabLayout;

    public FavouriteMainFragment() {
        instance = this;
    }

    public static synchronized FavouriteMainFragment getInstance() {

        if (instance == null) {
            instance = new FavouriteMainFragment();
        }

        return instance;
    }

    /**
     * Inflate the layout for this fragment
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_favourite, container, false);

        mViewPager = view.findViewById(R.id.viewPagerUserFeed);
        mTabLayout = view.findViewById(R.id.tabLayout);
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(myPagerAdapter);
        // With three pages and a limit of 3, every tab is created up front and kept, so the tag
        // lookups below can find any of them.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch clears MainActivity's firstTime flag, pauses the two unselected tabs
                // and restarts the selected one.
                if (position == 2) { //following
                    MainActivity.getInstance().firstTime = false;
                    // An exception skips the rest of the calls in this block and is only printed,
                    // but the reload below still runs.
                    try {
                        if (FavouriteFragment.getInstance().adapter != null) {
                            FavouriteFragment.getInstance().adapter.pausePlayer();
                        }
                        if (FollowersFeedListFragment.getInstance().mVideoAdapter != null) {
                            FollowersFeedListFragment.getInstance().mVideoAdapter.pausePlayer();
                        }
                        if (FollowingFeedListFragment.getInstance().mVideoAdapter != null) {
                            FollowingFeedListFragment.getInstance().mVideoAdapter.restartPlayer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fetch the current fragment by the pager adapter's tag
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUserFeed + ":" + mViewPager.getCurrentItem());
                    // FragmentPagerAdapter tags its pages "android:switcher:<pager
                    // id>:<position>", so the cast matches what getItem built for that position;
                    // before the page is added the lookup is null and nothing reloads.
                    if (position == 2 && fragment != null) {
                        ((FollowingFeedListFragment) fragment).refreshIfNotExists();
                    }
                } else if (position == 1) { //follower
                    MainActivity.getInstance().firstTime = false;
                    try {
                        if (FavouriteFragment.getInstance().adapter != null) {
                            FavouriteFragment.getInstance().adapter.pausePlayer();
                        }
                        if (FollowersFeedListFragment.getInstance().mVideoAdapter != null) {
                            FollowersFeedListFragment.getInstance().mVideoAdapter.restartPlayer();
                        }
                        if (FollowingFeedListFragment.getInstance().mVideoAdapter != null) {
                            FollowingFeedListFragment.getInstance().mVideoAdapter.pausePlayer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fetch the current fragment by the pager adapter's tag
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUserFeed + ":" + mViewPager.getCurrentItem());
                    if (position == 1 && fragment != null) {
                        ((FollowersFeedListFragment) fragment).refreshIfNotExists();
                    }
                } else {
                    // This branch handles position 0 and any other index, but only position 0 is
                    // reloaded below.
                    MainActivity.getInstance().firstTime = false;

                    try {
                        if (FavouriteFragment.getInstance().adapter != null) {
                            FavouriteFragment.getInstance().adapter.restartPlayer();
                        }
                        if (FollowersFeedListFragment.getInstance().mVideoAdapter != null) {
                            FollowersFeedListFragment.getInstance().mVideoAdapter.pausePlayer();
                        }
                        if (FollowingFeedListFragment.getInstance().mVideoAdapter != null) {
                            FollowingFeedListFragment.getInstance().mVideoAdapter.pausePlayer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fetch the current fragment by the pager adapter's tag
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUserFeed + ":" + mViewPager.getCurrentItem());
                    if (position == 0 && fragment != null) {
                        ((FavouriteFragment) fragment).refreshIfNotExists();
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }


    /**
     * Reloads only the visible tab and leaves playback alone; it does nothing before onCreateView
     * has set up the pager.
     */
    public void refresh() {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            int currentItem = mViewPager.getCurrentItem();

            if (currentItem == 2) { //following
                // Fetch the current fragment by the pager adapter's tag
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUserFeed + ":" + mViewPager.getCurrentItem());
                if (currentItem == 2 && fragment != null) {
                    ((FollowingFeedListFragment) fragment).refreshIfNotExists();
                }
            } else if (currentItem == 1) { //follower
                // Fetch the current fragment by the pager adapter's tag
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUserFeed + ":" + mViewPager.getCurrentItem());
                if (currentItem == 1 && fragment != null) {
                    ((FollowersFeedListFragment) fragment).refreshIfNotExists();
                }
            } else {
                // Fetch the current fragment by the pager adapter's tag
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUserFeed + ":" + mViewPager.getCurrentItem());
                if (currentItem == 0 && fragment != null) {
                    ((FavouriteFragment) fragment).refreshIfNotExists();
                }
            }
        }
    }

    /**
     * Tab page adapter
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * A new fragment is built on each call, but FragmentPagerAdapter asks only when no
         * fragment exists under that position's tag, so each position normally gets one.
         */
        @Override
        public Fragment getItem(int pos) {
            switch (pos) {

                case 0:
                    return new FavouriteFragment();

                case 1:
                    return new FollowersFeedListFragment();

                case 2:
                    return new FollowingFeedListFragment();
            }
            // Positions above 2 return null; getCount of 3 keeps the pager from asking for them.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Favourite";
                case 1:
                    return "Followers";
                case 2:
                    return "Following";

                default:
                    break;
            }
            // Reached only for positions outside 0 to 2, which the tab layout does not request
            // while getCount returns 3.
            return "About";
        }
    }
}
