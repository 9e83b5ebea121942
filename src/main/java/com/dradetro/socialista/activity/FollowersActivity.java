/*
 * Shows the users linked to one user id passed in the launching intent, titled as followers or
 * following according to the "type" extra. onCreate wires the views and an empty list into
 * PostsLikesListAdapter and reads the extras into the id and type fields. When online,
 * followingList then posts those fields to the following_list endpoint while a progress dialog is
 * shown. handleResponcelist parses the reply string and appends one UserList per JSON row to the
 * list the adapter holds, or shows the empty-state text instead.
 */
package com.dradetro.socialista.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.PostsLikesListAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.model.UserList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersActivity extends FabricActivity {
    /**
     * Both stay "" unless the intent carries an "id" extra; they are read again only when
     * followingList builds its request body.
     */
    private String id = "", type = "";

    private PostsLikesListAdapter adapter;
    /**
     * This is the same list object the adapter was given, so handleResponcelist appends to it and
     * then calls notifyDataSetChanged; assigning a new list here would detach it from the adapter.
     */
    private ArrayList<UserList> allLikesUsers;

    TextView mTvTitle;

    RecyclerView mRvLikeUser;

    TextView mTxtNoFound;

    LinearLayout mLlBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posts_likes_activity);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTxtNoFound = (TextView) findViewById(R.id.txtNoFound);
        mLlBack = (LinearLayout) findViewById(R.id.linBack);
        mRvLikeUser = (RecyclerView) findViewById(R.id.rvLikeUser);

        allLikesUsers = new ArrayList<>();
        // Stores false under the chat-open flag in preferences while this screen is created.
        Prefs.putBoolean(Constants.Is_Chat_open, false);
        // Only one orientation on mobile
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mTvTitle.setText(getString(R.string.followers));
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "Followers" tag and the trailing true are passed to the adapter as they are; the
        // list stays empty until a reply arrives.
        adapter = new PostsLikesListAdapter("Followers", FollowersActivity.this, R.layout.row_likes_user, allLikesUsers, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(FollowersActivity.this);
        mRvLikeUser.setLayoutManager(layoutManager);
        mRvLikeUser.setItemAnimator(new DefaultItemAnimator());
        mRvLikeUser.setAdapter(adapter);

        // type is read only inside this check and compared with "1": "1" selects the following
        // title and empty text, and a different value selects the followers ones; without an "id"
        // extra the "" defaults are sent.
        if (getIntent().getExtras() != null && getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
            if (type.equals("1")) {
                mTvTitle.setText(getString(R.string.following));
                mTxtNoFound.setText(getString(R.string.no_following));
            } else {
                mTvTitle.setText(getString(R.string.followers));
                mTxtNoFound.setText(getString(R.string.no_followers));
            }
        }

        // Offline nothing is requested, so the list stays empty and no message is shown.
        if (Utils.isConnectingToInternet(this)) {
            followingList();
        }
    }

    private void followingList() {
        if (Utils.isConnectingToInternet(this)) {
            // The dialog is dismissed in the callback whether the call succeeded or failed.
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", id);
            // The type property is only added for "1"; for any other type the body holds just
            // user_id and logged_id.
            if (type.equals("1"))
                jsonObject.addProperty("type", type);
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));
            Ion.with(FollowersActivity.this)
                    .load("POST", "https://social-app.example/socialista/app/users/following_list")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String response) {
                            // On a failed call e is ignored and response is null, which
                            // handleResponcelist treats as nothing to show.
                            dialog.dismiss();
                            handleResponcelist(response);
                        }
                    });
        }
    }

    /**
     * Expects {"success": "yes", "data": "<array>"}, and each read parses the whole string again;
     * a null result or a JSONException leaves the list and views as they were.
     */
    private void handleResponcelist(String result) {
        if (result != null) {
            try {
                if (new JSONObject(result).getString("success").equals("yes")) {

                    String arrData = new JSONObject(result).getString("data");
                    // Only a literally empty data string shows the empty text; a non-empty array
                    // with no rows keeps the list visible with zero items.
                    if (!arrData.equals("")) {

                        JSONArray jsonArray = new JSONArray(arrData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            // This local id shadows the field id that was sent in the request.
                            String id = object.getString("id");
                            String full_name = null, tag_line = null, user_name = null, profile_pic = null;
                            // Html.fromHtml turns HTML entities in the text fields into plain
                            // text, e.g. "&amp;" becomes "&"; the flagged overload is used from
                            // API 24 (N) up, the older one below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                full_name = Html.fromHtml(object.getString("full_name"), Html.FROM_HTML_MODE_COMPACT).toString();
                                tag_line = Html.fromHtml(object.getString("tag_line"), Html.FROM_HTML_MODE_COMPACT).toString();
                                user_name = Html.fromHtml(object.getString("user_name"), Html.FROM_HTML_MODE_COMPACT).toString();
                                profile_pic = Html.fromHtml(object.getString("profile_picture"), Html.FROM_HTML_MODE_COMPACT).toString();
                            } else {
                                full_name = Html.fromHtml(object.getString("full_name")).toString();
                                tag_line = Html.fromHtml(object.getString("tag_line")).toString();
                                user_name = Html.fromHtml(object.getString("user_name")).toString();
                                profile_pic = Html.fromHtml(object.getString("profile_picture")).toString();
                            }

                            String country = object.getString("country");
                            String city = object.getString("city");
                            String email = object.getString("email");
                            String follow_status = object.getString("follow_status");
                            // The ninth argument is always "" here, and rows are appended, so a
                            // second reply would add to the earlier rows rather than replace them.
                            allLikesUsers.add(new UserList(id, full_name, tag_line, user_name, profile_pic, country, city, email, "", follow_status));
                        }
                    } else {
                        mRvLikeUser.setVisibility(View.GONE);
                        mTxtNoFound.setVisibility(View.VISIBLE);
                    }
                    // Reached for both the filled and the empty-data case.
                    adapter.notifyDataSetChanged();
                } else {
                    mRvLikeUser.setVisibility(View.GONE);
                    mTxtNoFound.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Home item closes the screen, and super is still called afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
