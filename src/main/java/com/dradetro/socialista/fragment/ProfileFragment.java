/*
 * Shows the logged-in user's profile: counters, name, location and a round avatar from the user
 * info endpoint, plus a two-page pager (posts and about) and a separate posts grid filled by a
 * form-encoded listing request. onCreateView wires views and listeners, and it must read user_id
 * from Prefs before creating the pager adapter, because getItem passes that id to
 * PostsListFragment. onResume calls refresh, which fetches the profile and reloads whichever pager
 * page is current; pull-to-refresh instead fetches the profile and the outer grid. The fragment
 * also uses MainActivity's shared instance, both as a side-menu click source and as the place
 * where the user name is shown.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.FollowersActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.adapter.OtherUserVideoListAdapter;
import com.dradetro.socialista.authentication.EditProfileActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.model.VideoList;
import com.dradetro.socialista.views.GridSpacingItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener{

    TextView mTxtName, mTxtCity, mTxtNoPosts, mTxtNoFollowers, mTxtNoFollowing, mTvPosts, mTvFollowing, mTvFollowers;
    LinearLayout mLinFollowing, mLinFollowers;
    ImageView mIvProfile;
    /**
     * Filled by handleResponce, except user_id, which onCreateView reads from Prefs; image_path is
     * appended to the site root to load the avatar.
     */
    private String user_id, full_name1, address1, city1, image_path;
    Activity activity;
    SwipeRefreshLayout swipe_layout;
    Button mBtnEditProfile;
    ViewPager mViewPager;
    TabLayout tabLayout;
    RecyclerView mRvPeople;
    /**
     * Static, so it is shared by all ProfileFragment instances; each onCreateView replaces it with
     * a new list, and handleResponcelist clears and refills it.
     */
    private static ArrayList<VideoList> allVideoList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mTxtName = view.findViewById(R.id.txtName);
        mTxtCity = view.findViewById(R.id.txtCity);
        mTxtNoPosts = view.findViewById(R.id.txtNoPosts);
        mTxtNoFollowers = view.findViewById(R.id.txtNoFollowers);
        mTxtNoFollowing = view.findViewById(R.id.txtNoFollowing);
        mIvProfile = view.findViewById(R.id.imgProfilePic);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        mBtnEditProfile = view.findViewById(R.id.btnEditProfile);
        mViewPager = view.findViewById(R.id.viewPagerProfile);
        mRvPeople = view.findViewById(R.id.rvPeoples);
        tabLayout = view.findViewById(R.id.tabLayout);
        mLinFollowing = view.findViewById(R.id.linFollowing);
        mLinFollowers = view.findViewById(R.id.linFollowers);
        mTvPosts = view.findViewById(R.id.tvPosts);
        mTvFollowers = view.findViewById(R.id.tvFollowers);
        mTvFollowing = view.findViewById(R.id.tvFollowing);
         setHasOptionsMenu(true);
        // Registers this fragment as the click listener of the activity's side-menu view; onClick
        // opens the drawer when that view is tapped.
        MainActivity.getInstance().mlinSideMenu.setOnClickListener(this);

        allVideoList = new ArrayList<VideoList>();
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(activity, 3);
        mRvPeople.setLayoutManager(mGridLayoutManager);
        mRvPeople.setItemAnimator(new DefaultItemAnimator());
        mRvPeople.addItemDecoration(new GridSpacingItemDecoration(3, 2, false));
        // Must run before the pager adapter is set, since MyPagerAdapter.getItem reads user_id
        // when it creates the posts page.
        user_id = Prefs.getString("user_id", "");
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // With only two pages, a limit of 2 keeps both alive once created, so the tag lookups
        // below can find either one.
        mViewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(mViewPager);
        deviceSize();
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The profile request and the outer grid load start together; only getProfile's
                // callback stops the spinner.
                if (Utils.isConnectingToInternet(activity)) {
                    getProfile();
                    videoList();
                } else {
                    swipe_layout.setRefreshing(false);
                }
            }
        });
        mLinFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(activity, FollowersActivity.class);
                newIntent.putExtra("id", Prefs.getString("user_id", ""));
                // The following counter sends type "1" and the followers counter below sends "0";
                // both pass the logged-in user's id.
                newIntent.putExtra("type", "1");
                activity.startActivity(newIntent);
            }
        });
        mLinFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(activity, FollowersActivity.class);
                newIntent.putExtra("id", Prefs.getString("user_id", ""));
                newIntent.putExtra("type", "0");
                activity.startActivity(newIntent);
            }
        });
        mBtnEditProfile.setOnClickListener(v -> startActivity(new Intent(activity, EditProfileActivity.class)));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>",
                // with the item id defaulting to the position, so this finds the page just
                // selected; page is null until the adapter has created it. Page 0 reloads its
                // posts and page 1 calls AboutUsFragment.refresh.
                Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerProfile + ":" + mViewPager.getCurrentItem());
                if (mViewPager.getCurrentItem() == 0 && page != null) {
                    ((PostsListFragment) page).videoList();
                } else if (mViewPager.getCurrentItem() == 1 && page != null) {
                    ((AboutUsFragment) page).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }


    public void deviceSize() {
        // When the returned value is below 295.0, the three counter labels drop to size 12, which
        // TextView reads as sp; otherwise the layout's sizes stay.
        float density = Utils.computeWindowSizeClasses(activity);
        if (density < 295.0f) {
            mTvPosts.setTextSize(12);
            mTvFollowing.setTextSize(12);
            mTvFollowers.setTextSize(12);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    private void getProfile() {
        // Offline this does nothing, so a caller that started the spinner must stop it itself, as
        // the refresh listener does.
        if (Utils.isConnectingToInternet(activity)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", user_id);
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));
            Ion.with(activity)
                    .load("POST", "https://videoapp.example/socialista/app/authentication/user_info?")
                    .setJsonObjectBody(jsonObject)
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // The reply can arrive after the fragment is detached; returning then avoids
                    // touching views and calling requireActivity, which throws when the fragment
                    // is not attached.
                    if (!isAdded()) {
                        return;
                    }
                    swipe_layout.setRefreshing(false);
                    handleResponce(result);
                }
            });
        }
    }

    private void handleResponce(String result) {
        String message, success_status, data, user_name;
        if (result != null) {
            try {
                // The response and its data object are parsed again for each field; any missing
                // key throws JSONException and skips every update that follows it.
                success_status = new JSONObject(result).getString("success");
                if (success_status.equals("yes")) {
                    data = new JSONObject(result).getString("data");
                    full_name1 = new JSONObject(data).getString("full_name");
                    user_name = new JSONObject(data).getString("user_name");
                    new JSONObject(data).getString("tag_line");
                    city1 = new JSONObject(data).getString("city");
                    address1 = new JSONObject(data).getString("country");
                    image_path = new JSONObject(data).getString("profile_picture");
                    String total_following = new JSONObject(data).getString("total_following");
                    String total_followers = new JSONObject(data).getString("total_followers");
                    String total_post = new JSONObject(data).getString("total_post");
                    // %02d pads to two digits, e.g. "7" shows as "07" while "123" stays "123".
                    mTxtNoFollowing.setText(String.format("%02d", Integer.parseInt(total_following)));
                    mTxtNoFollowers.setText(String.format("%02d", Integer.parseInt(total_followers)));
                    mTxtNoPosts.setText(String.format("%02d", Integer.parseInt(total_post)));
                    // The user name is also stored in Prefs and written into MainActivity's header
                    // text.
                    Prefs.putString("user_name", user_name);
                    MainActivity.getInstance().mTvUserName.setText(user_name);

                } else {
                    // A reply whose success is not "yes" shows its message in a dialog and then
                    // still runs the avatar, name and city updates below with whatever earlier
                    // replies left in the fields.
                    message = new JSONObject(result).getString("message");
                    DialogAlert.show_dialog(activity, message);
                }
                // Reset to the default avatar first so the old picture is not shown while Glide
                // loads; Glide center-crops the bitmap, and setResource wraps it in a circular
                // RoundedBitmapDrawable.
                mIvProfile.setImageResource(R.drawable.no_avatar);
                Glide.with(requireActivity()).asBitmap()
                        .load("https://videoapp.example/socialista/" + image_path)
                        .centerCrop()
                        .placeholder(R.drawable.no_avatar)
                        .into(new BitmapImageViewTarget(mIvProfile) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                mIvProfile.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                mTxtName.setText(full_name1);
                // Joins city and country with a spaced comma, e.g. "Lyon , France".
                mTxtCity.setText(city1 + " , " + address1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs only when online; it reloads the profile and, once the pager has an adapter, the
     * current page, found with the same tag lookup as onPageSelected.
     */
    public void refresh() {
        if (Utils.isConnectingToInternet(activity)) {
            getProfile();
            if (mViewPager.getAdapter() != null) {
                Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerProfile + ":" + mViewPager.getCurrentItem());
                if (mViewPager.getCurrentItem() == 0 && page != null) {
                    ((PostsListFragment) page).videoList();
                } else if (mViewPager.getCurrentItem() == 1 && page != null) {
                    ((AboutUsFragment) page).refresh();

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so counts and the current page reload after
        // EditProfileActivity or FollowersActivity returns here.
        refresh();
    }

    /**
     * Position 0 is the posts list for user_id and position 1 is AboutUsFragment; getCount returns
     * 2, so the pager only requests those two positions.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PostsListFragment.newInstance(user_id);
                case 1:
                    return new AboutUsFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";

            switch (position) {

                case 0:
                    title = "Posts";
                    break;

                // Every position other than 0 is titled "About".
                default:
                    title = "About";
                    break;

            }
            return title;
        }
    }

    /**
     * Sends the same listing request as PostsListFragment, but as form body parameters with
     * user_id and logged_id both taken from Prefs; only pull-to-refresh calls it, and its result
     * fills this fragment's own mRvPeople grid.
     */
    private void videoList() {
        if (Utils.isConnectingToInternet(activity)) {

            Ion.with(activity)
                    .load("POST", "https://videoapp.example/socialista/app/video/getvideolisting?")
                    .setBodyParameter("type", "3")
                    .setBodyParameter("device_type", Constants.device_type)
                    .setBodyParameter("user_id", Prefs.getString("user_id", ""))
                    .setBodyParameter("video_id", "")
                    .setBodyParameter("logged_id", Prefs.getString("user_id", ""))
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    handleResponcelist(result);
                }
            });
        }
    }

    /**
     * Unlike the pager's handler, this one clears the list only when success is "yes", toggles no
     * empty-state view and leaves the spinner to getProfile; it reads the unlike count from
     * "unlikecount" and always puts video_thumb in the thumbnail slot, whatever the file_type.
     */
    private void handleResponcelist(String result) {
        String success_status, data;
        if (result != null) {
            try {
                success_status = new JSONObject(result).getString("success");
                if (success_status.equals("yes")) {
                    data = new JSONObject(result).getString("data");
                    allVideoList.clear();
                    if (!data.equals("")) {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String video_id = jsonObject.getString("id");
                            String title = "";
                            String description = "";
                            String video_thumb = "";
                            String video_file = "";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                title = Html.fromHtml(jsonObject.getString("title"), Html.FROM_HTML_MODE_COMPACT).toString();
                                description = Html.fromHtml(jsonObject.getString("description"), Html.FROM_HTML_MODE_COMPACT).toString();
                                video_thumb = Html.fromHtml(jsonObject.getString("video_thumb"), Html.FROM_HTML_MODE_COMPACT).toString();
                                video_file = Html.fromHtml(jsonObject.getString("video_file"), Html.FROM_HTML_MODE_COMPACT).toString();
                            } else {

                                title = Html.fromHtml(jsonObject.getString("title")).toString();
                                description = Html.fromHtml(jsonObject.getString("description")).toString();
                                video_thumb = Html.fromHtml(jsonObject.getString("video_thumb")).toString();
                                video_file = Html.fromHtml(jsonObject.getString("video_file")).toString();
                            }
                            String like_count = jsonObject.getString("likecount");
                            String dislike_count = jsonObject.getString("unlikecount");
                            String user_id = jsonObject.getString("user_id");
                            String video_rating = jsonObject.getString("rating");
                            String video_time = jsonObject.getString("time");
                            String like_status = jsonObject.getString("like_status");
                            String given_rating = jsonObject.getString("given_rating");
                            allVideoList.add(new VideoList(video_id, title, description, video_thumb, user_id
                                    , video_file, like_count, dislike_count, video_rating, video_time, like_status, given_rating, jsonObject.getString("file_type")));
                        }
                    }
                    OtherUserVideoListAdapter otherUserVideoListAdapter = new OtherUserVideoListAdapter(activity,
                            R.layout.row_posts, allVideoList);
                    mRvPeople.setAdapter(otherUserVideoListAdapter);
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key stops parsing; items already added stay in the
                // list, but the adapter is not replaced.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linSideMenu) {
            // Gravity.RIGHT opens the drawer attached to the right edge of the activity's drawer
            // layout.
            MainActivity.getInstance().drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }
}
