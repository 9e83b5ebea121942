package com.dradetro.socialista.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradetro.socialista.R;

/**
 * The main screen's chat tab: page 0 the recent conversations, page 1 the friends list (whose
 * back control returns to page 0 through getInstance().mVpHome).
 */
public class ChatFragment extends Fragment {
    /**
     * Every constructor call overwrites this, so getInstance returns the most recently built
     * instance.
     */
    private static ChatFragment instance;
    public ViewPager mVpHome;

    public ChatFragment() {
        instance = this;
    }

    public static synchronized ChatFragment getInstance() {
        if (instance == null) {
            instance = new ChatFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        mVpHome = view.findViewById(R.id.vpHome);
        mVpHome.setAdapter(new ChatPagerAdapter(getChildFragmentManager()));
        return view;
    }

    private class ChatPagerAdapter extends FragmentPagerAdapter {

        ChatPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new RecentChatFragment();
            }
            return new FriendListFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
