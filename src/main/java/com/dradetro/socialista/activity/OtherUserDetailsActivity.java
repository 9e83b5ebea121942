/*
 * Shows the profile of the user whose id sits in Constants.user_id_detail. It fetches that user's
 * details and video posts over HTTP with Ion, fills a three-column grid of posts, and hosts a
 * two-tab pager of posts and about fragments. Follow, block and message controls post to the
 * backend, and the replies update the button text and the is_blocked flag, which gates following
 * and chatting. A change in block state is also written into the matching Firebase "Recent"
 * entries. onCreate must run first because it binds the views and sets user_id, which every
 * request reads. getProfile runs again on each onResume and after each successful follow.
 */
package com.dradetro.socialista.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.OtherUserVideoListAdapter;
import com.dradetro.socialista.authentication.EditProfileActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.AboutUsFragment;
import com.dradetro.socialista.fragment.PostsListFragment;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.model.Recent;
import com.dradetro.socialista.model.VideoList;
import com.dradetro.socialista.transformation.CircleTransform;
import com.dradetro.socialista.views.GridSpacingItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserDetailsActivity extends FabricActivity {
    ImageView mIvBlock;
    ImageView mIvUnBlock;
    RecyclerView mRvPosts;
    Button mBtnFollow;
    TextView mTxtCity;
    LinearLayout mLlOtherUser;
    TextView mTxtName;
    LinearLayout mLlBack;
    TextView mTxtNoPosts;
    TextView mTxtNoFollowers;
    TextView mTxtNoFollowing;
    LinearLayout mLinFollowing;
    LinearLayout mLinFollowers;
    TabLayout tabLayout;
    ViewPager mViewPager;

    ImageView mIvProfile;
    TextView mTvTitle;
    Button mBtnEditProfile;
    TextView mTvPost;
    TextView mTvFollowers;
    TextView mTvFollowing;
    Button mBtnMessage;

    /**
     * Static, so one list is shared by every instance of this activity; onCreate replaces it with
     * an empty list and handleResponcelist appends to it.
     */
    private static ArrayList<VideoList> allVideoList;
    private String fullName;
    private String city;
    private String country;
    private String image_path;
    private String user_id;
    /**
     * Starts false and is set by the profile reply (only for another user's profile) and by the
     * block reply; the follow and message click handlers read it to refuse the action with a
     * dialog.
     */
    private boolean is_blocked;

    ProgressDialogFragment dialog;
    private DatabaseReference mDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mBtnFollow = (Button) findViewById(R.id.btnFollow);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtCity = (TextView) findViewById(R.id.txtCity);
        mTxtNoPosts = (TextView) findViewById(R.id.txtNoPosts);
        mTxtNoFollowers = (TextView) findViewById(R.id.txtNoFollowers);
        mTxtNoFollowing = (TextView) findViewById(R.id.txtNoFollowing);
        mIvProfile = (ImageView) findViewById(R.id.imgProfilePic);
        mLlBack = (LinearLayout) findViewById(R.id.linBack);
        mBtnMessage = (Button) findViewById(R.id.btnMessage);
        mIvBlock = (ImageView) findViewById(R.id.ivBlock);
        mIvUnBlock = (ImageView) findViewById(R.id.ivUnBlock);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mRvPosts = (RecyclerView) findViewById(R.id.rvPeoples);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mLinFollowing = (LinearLayout) findViewById(R.id.linFollowing);
        mLinFollowers = (LinearLayout) findViewById(R.id.linFollowers);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mLlOtherUser = (LinearLayout) findViewById(R.id.llOtherUser);
        mBtnEditProfile = (Button) findViewById(R.id.btnEditProfile);
        mTvPost = (TextView) findViewById(R.id.tvPosts);
        mTvFollowers = (TextView) findViewById(R.id.tvFollowers);
        mTvFollowing = (TextView) findViewById(R.id.tvFollowing);
        Prefs.putBoolean(Constants.Is_Chat_open, false);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The orientation lock depends on a boolean resource, so it applies only on configurations
        // where portrait_only is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Reset before videoList runs so its reply fills an empty list rather than adding to a
        // previous screen's items.
        allVideoList = new ArrayList<VideoList>();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        mRvPosts.setLayoutManager(mLayoutManager);
        mRvPosts.setItemAnimator(new DefaultItemAnimator());
        // The first argument matches the three columns of the GridLayoutManager above.
        mRvPosts.addItemDecoration(new GridSpacingItemDecoration(3, 2, false));


        // The profile id comes from a static field rather than the Intent, so it must be set
        // before this activity starts; the pager fragments and every request below read it.
        user_id = Constants.user_id_detail;
        mBtnFollow.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter reads user_id when it builds its fragments, so this must follow the
        // assignment above; an offscreen limit of 2 keeps both of the two pages alive.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(mViewPager);

        deviceSize();
        // Only the initial requests are skipped offline; onResume calls getProfile again right
        // after onCreate, so on first start the profile is requested twice.
        if (Utils.isConnectingToInternet(this)) {
            getProfile();
            videoList();
        }
        mBtnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(OtherUserDetailsActivity.this, EditProfileActivity.class));

            }

        });
        mBtnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocking takes priority: while is_blocked is true the follow request is never
                // sent.
                if (!is_blocked)
                    follow(user_id);
                else
                    DialogAlert.show_dialog(OtherUserDetailsActivity.this, getResources().getString(R.string.unblock_to_follow));

            }

        });
        // Type "1" opens the following list and type "0", below, opens the followers list for the
        // same user id.
        mLinFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OtherUserDetailsActivity.this, FollowersActivity.class);
                i.putExtra("id", user_id);
                i.putExtra("type", "1");
                startActivity(i);
            }
        });

        mLinFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OtherUserDetailsActivity.this, FollowersActivity.class);
                i.putExtra("id", user_id);
                i.putExtra("type", "0");
                startActivity(i);
            }
        });
        // Both icons call the same method; the server's reply, not the tapped icon, decides which
        // icon shows afterwards.
        mIvBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                block_user();
            }

        });
        mIvUnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                block_user();
            }

        });
        mBtnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fullName and image_path come from the latest profile reply, so before one
                // arrives they are still null.
                if (!is_blocked) {
                    Intent intent = new Intent(OtherUserDetailsActivity.this, ActivityChat.class);
                    intent.putExtra("userId", user_id);
                    intent.putExtra("profilePic", "https://backend.example/socialista/" + image_path);
                    intent.putExtra("name", fullName);
                    startActivity(intent);
                } else
                    DialogAlert.show_dialog(OtherUserDetailsActivity.this, getResources().getString(R.string.unblock_to_chat));

            }
        });
        // With no stored id the default empty string is compared, so the other-user controls show
        // unless user_id is itself empty; on one's own profile only the edit button remains.
        if (Prefs.getString("user_id", "").equals(user_id)) {
            mBtnFollow.setVisibility(View.GONE);
            mLlOtherUser.setVisibility(View.GONE);
            mBtnEditProfile.setVisibility(View.VISIBLE);
        } else {
            mBtnEditProfile.setVisibility(View.GONE);
            mBtnFollow.setVisibility(View.VISIBLE);
            mLlOtherUser.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Sends the signed-in id and the viewed id; the progress dialog is dismissed in the callback
     * before the reply is handled. The exception argument is not read, and a null response makes
     * blockUserResponce return without changing anything.
     */
    private void block_user() {

        if (Utils.isConnectingToInternet(this)) {
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            JsonObject json = new JsonObject();
            json.addProperty("user_id", Prefs.getString("user_id", ""));
            json.addProperty("block_id", user_id);


            Ion.with(this)
                    .load("POST", "https://backend.example/socialista/app/users/block_user")
                    .setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String response) {
                            dialog.dismiss();
                            blockUserResponce(response);
                        }
                    });
        }
    }

    // Shrinks the stat labels on narrow screens
    public void deviceSize() {
        // Widths below 295 get 12-unit stat labels; wider screens keep the sizes from the layout.
        float dpWidth = Utils.computeWindowSizeClasses(this);

        if (dpWidth < 295) {
            mTvPost.setTextSize(12F);
            mTvFollowers.setTextSize(12F);
            mTvFollowing.setTextSize(12F);

        }
    }

    /**
     * Position 0 yields the posts fragment and 1 the about fragment, both for the current user_id;
     * getCount is 2, so the trailing null is never returned for a valid position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PostsListFragment.newInstance(user_id);
                case 1:
                    return AboutUsFragment.newInstance(user_id);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "Posts";
            else
                return "About";
        }
    }

    /**
     * On success, "yes", the server message is shown first, then data.is_blocked sets the flag and
     * the icons: "1" makes the block icon visible, and any other value makes the unblock icon
     * visible. A reply missing one of these keys throws JSONException, which is only printed, so
     * the flag and icons stay as they were.
     */
    private void blockUserResponce(String response) {
        if (response == null) {
            return;
        }
        try {

            if (new JSONObject(response).getString("success").equals("yes")) {
                DialogAlert.show_dialog(this, new JSONObject(response).getString("message"));
                if (new JSONObject(response).getJSONObject("data").getString("is_blocked").equals("1")) {
                    is_blocked = true;
                    mIvBlock.setVisibility(View.VISIBLE);
                    mIvUnBlock.setVisibility(View.GONE);
                } else {
                    is_blocked = false;
                    mIvUnBlock.setVisibility(View.VISIBLE);
                    mIvBlock.setVisibility(View.GONE);
                }
                // Must follow the flag update, because the Firebase callback reads is_blocked when
                // it runs.
                updateRecentForBlock();
            } else {
                DialogAlert.show_dialog(this, new JSONObject(response).getString("message"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a stored non-empty user id and a signed-in Firebase user; otherwise nothing is
     * written. It builds the shared group id of the two users and queries "Recent" for entries
     * with that groupId. Only the entry whose userId is the signed-in user gets its blocked field
     * set to the current is_blocked, so the other user's entry is left as it is.
     */
    private void updateRecentForBlock() {

        String myUserId = Prefs.getString("user_id", "");
        if (myUserId != null && !myUserId.equals("") && FirebaseAuth.getInstance().getCurrentUser() != null) {
            String groupId = Utils.createGroupId(myUserId, user_id);
            mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // A group can hold several Recent children, typically one per
                                // participant, and each is checked against the signed-in id.
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    Recent recent = child.getValue(Recent.class);
                                    if (recent.getUserId().equals(myUserId)) {
                                        if (is_blocked) {
                                            mDatabase.child("Recent").child(recent.getObjectId()).child("blocked").setValue(true);
                                        } else {
                                            mDatabase.child("Recent").child(recent.getObjectId()).child("blocked").setValue(false);
                                        }
                                    }
                                }
                            }
                        }

                        // A cancelled query is ignored, so the Recent entries simply keep their
                        // old blocked value.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is still passed to the superclass after starting the people list.
        if (item.getItemId() == R.id.action_add_member) {
            startActivity(new Intent(OtherUserDetailsActivity.this, PeopleListActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the viewed id as userid and the signed-in id as logged_id, so the reply can carry
     * follow_status and is_blocked relative to the viewer.
     */
    private void getProfile() {
        if (Utils.isConnectingToInternet(this)) {
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            JsonObject json = new JsonObject();
            json.addProperty("userid", user_id);
            json.addProperty("logged_id", Prefs.getString("user_id", ""));


            Ion.with(this)
                    .load("POST", "https://backend.example/socialista/app/authentication/user_info?")
                    .setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String response) {
                            dialog.dismiss();
                            handleResponce(response);
                        }
                    });
        }
    }

    /**
     * The data field is read as a string and re-parsed for every field. The counts must be integer
     * strings to pass parseInt. They are padded to two digits, so "7" shows as "07" while "123"
     * stays "123".
     */
    private void handleResponce(String response) {

        if (response != null) {
            try {
                if (new JSONObject(response).getString("success").equals("yes")) {


                    String data = new JSONObject(response).getString("data");
                    fullName = new JSONObject(data).getString("full_name");
                    String user_name = new JSONObject(data).getString("user_name");
                    city = new JSONObject(data).getString("city");
                    String follow_status = new JSONObject(data).getString("follow_status");
                    country = new JSONObject(data).getString("country");
                    image_path = new JSONObject(data).getString("profile_picture");
                    String total_following = new JSONObject(data).getString("total_following");
                    String total_followers = new JSONObject(data).getString("total_followers");
                    String total_post = new JSONObject(data).getString("total_post");

                    mTxtNoFollowing.setText(String.format("%02d", Integer.parseInt(total_following)));
                    mTxtNoFollowers.setText(String.format("%02d", Integer.parseInt(total_followers)));
                    mTxtNoPosts.setText(String.format("%02d", Integer.parseInt(total_post)));
                    mTvTitle.setText(user_name);
                    mTxtName.setText(fullName);
                    // Only "0" means not following; any other follow_status shows "Unfollow".
                    if (follow_status.equals("0")) {
                        mBtnFollow.setText("Follow");
                    } else
                        mBtnFollow.setText("Unfollow");

                    // Block state is applied only when viewing someone else, matching the hidden
                    // other-user controls on one's own profile.
                    if (!Prefs.getString("user_id", "").equals(user_id)) {
                        if (new JSONObject(data).getString("is_blocked").equals("1")) {
                            is_blocked = true;
                            mIvBlock.setVisibility(View.VISIBLE);
                            mIvUnBlock.setVisibility(View.GONE);
                        } else {
                            is_blocked = false;
                            mIvUnBlock.setVisibility(View.VISIBLE);
                            mIvBlock.setVisibility(View.GONE);
                        }
                    }

                } else {
                    DialogAlert.show_dialog(this, new JSONObject(response).getString("message"));
                }
                // This runs after both branches. After a failed reply the image, name and place
                // from the last successful reply are shown again, with the placeholder drawn until
                // Picasso loads the circular image.
                Picasso.get()
                        .load("https://backend.example/socialista/" + image_path)
                        .placeholder(R.drawable.no_avatar)
                        .transform(new CircleTransform())
                        .into(mIvProfile);
                mTxtName.setText(fullName);
                // For example city "Lyon" and country "France" give "Lyon , France".
                mTxtCity.setText(city + " , " + country);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the viewed user's videos with type "3" and an empty video_id. No progress dialog is
     * shown, and the callback goes straight to handleResponcelist.
     */
    private void videoList() {
        if (Utils.isConnectingToInternet(this)) {

            JsonObject json = new JsonObject();
            json.addProperty("type", "3");
            json.addProperty("device_type", Constants.device_type);
            json.addProperty("user_id", user_id);
            json.addProperty("video_id", "");
            json.addProperty("logged_id", Prefs.getString("user_id", ""));


            Ion.with(this)
                    .load("POST", "https://backend.example/socialista/app/video/getvideolisting?")
                    .setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String response) {
                            handleResponcelist(response);
                        }
                    });
        }
    }

    /**
     * The parameter shadows the field of the same name. The reply's follow_status, not the current
     * button text, decides the new label.
     */
    private void follow(String user_id) {
        if (Utils.isConnectingToInternet(this)) {
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            JsonObject json = new JsonObject();
            json.addProperty("following_id", user_id);
            json.addProperty("user_id", Prefs.getString("user_id", ""));

            Ion.with(this)
                    .load("POST", "https://backend.example/socialista/app/users/user_follow")
                    .setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String response) {
                            dialog.dismiss();

                            handleFollowResponce(response);
                        }
                    });
        }
    }

    /**
     * On a "yes" reply the button label is set from data.follow_status, the message is toasted,
     * and getProfile reloads the counts. Any other reply, or a null one, changes nothing and shows
     * nothing.
     */
    private void handleFollowResponce(String response) {
        try {
            if (response != null) {

                if (new JSONObject(response).getString("success").equals("yes")) {
                    String message = new JSONObject(response).getString("message");
                    if (new JSONObject(response).getJSONObject("data").getString("follow_status").equals("0")) {
                        mBtnFollow.setText("Follow");
                    } else {
                        mBtnFollow.setText("Unfollow");
                    }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    getProfile();


                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes counts and follow state when returning from screens such as the followers list or
     * edit profile; getProfile itself skips the request when offline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getProfile();
    }

    /**
     * Appends one VideoList per element of the data array and then attaches a new adapter over the
     * shared list. An empty data string skips the loop, but the adapter is still set, so the grid
     * shows whatever the list already holds.
     */
    private void handleResponcelist(String response) {
        try {
            if (response != null) {

                if (new JSONObject(response).getString("success").equals("yes")) {

                    String data = new JSONObject(response).getString("data");

                    if (!data.equals("")) {
                        JSONArray jData = new JSONArray(data);
                        for (int i = 0; i < jData.length(); i++) {
                            JSONObject jsonObject = jData.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String title;
                            String description;
                            String videoThumb;
                            String videoFile;
                            // Both branches turn HTML-encoded text into plain text, so "Tom &amp;
                            // Jerry" becomes "Tom & Jerry". API 24 and above use the compact mode,
                            // and older versions use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                title = Html.fromHtml(jsonObject.getString("title"), Html.FROM_HTML_MODE_COMPACT).toString();
                                description = Html.fromHtml(jsonObject.getString("description"), Html.FROM_HTML_MODE_COMPACT).toString();
                                videoThumb = Html.fromHtml(jsonObject.getString("video_thumb"), Html.FROM_HTML_MODE_COMPACT).toString();
                                videoFile = Html.fromHtml(jsonObject.getString("video_file"), Html.FROM_HTML_MODE_COMPACT).toString();
                            } else {
                                title = Html.fromHtml(jsonObject.getString("title")).toString();
                                description = Html.fromHtml(jsonObject.getString("description")).toString();
                                videoThumb = Html.fromHtml(jsonObject.getString("video_thumb")).toString();
                                videoFile = Html.fromHtml(jsonObject.getString("video_file")).toString();
                            }

                            String likecount = jsonObject.getString("likecount");
                            String unlikecount = jsonObject.getString("unlikecount");
                            String userId = jsonObject.getString("user_id");
                            String rating = jsonObject.getString("rating");
                            String time = jsonObject.getString("time");
                            String like_status = jsonObject.getString("like_status");
                            String given_rating = jsonObject.getString("given_rating");

                            // A missing key in any element throws JSONException, which ends the
                            // loop before the adapter is set. Items added before that element stay
                            // in the shared list.
                            allVideoList.add(new VideoList(id, title, description, videoThumb, userId, videoFile, likecount, unlikecount, rating, time, like_status, given_rating, jsonObject.getString("file_type")));

                        }
                    }
                    OtherUserVideoListAdapter mAdapter = new OtherUserVideoListAdapter(this, R.layout.row_posts, allVideoList);
                    mRvPosts.setAdapter(mAdapter);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
