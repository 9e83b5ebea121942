/*
 * Shows the users who liked one video. onCreate reads the video id from the "id" extra and calls
 * likesList, which shows a progress dialog and posts the id together with the signed-in user id.
 * The reply goes to handleResponcelist, which parses the "data" array into allLikesUsers and
 * chooses between the list and the not-found text. Only one request is made per screen, with no
 * paging or refresh.
 */
package com.dradetro.socialista.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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

public class PostsLikesActivity extends FabricActivity {
    private ArrayList<UserList> allLikesUsers;
    LinearLayout mLlBack;
    RecyclerView mRvLikeUser;
    TextView mTvTitle,txtNoFound;
    private PostsLikesListAdapter adapter;
    /**
     * Video id sent as video_id. It stays "" when the intent has no "id" extra, and the request is
     * still sent.
     */
    private String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posts_likes_activity);
        mLlBack = findViewById(R.id.linBack);
        mRvLikeUser = findViewById(R.id.rvLikeUser);
        mTvTitle = findViewById(R.id.tvTitle);
        txtNoFound = findViewById(R.id.txtNoFound);

        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        allLikesUsers = new ArrayList<>();
        mTvTitle.setText(getString(R.string.likes));
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Prefs.putBoolean(Constants.Is_Chat_open, false);
        // allLikesUsers is created before the adapter is built with it. handleResponcelist adds
        // rows to it before calling notifyDataSetChanged.
        adapter = new PostsLikesListAdapter("Posts", this,R.layout.row_likes_user, allLikesUsers,false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRvLikeUser.setLayoutManager(mLayoutManager);
        mRvLikeUser.setItemAnimator(new DefaultItemAnimator());
        mRvLikeUser.setAdapter(adapter);

        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("id")) {
                id = getIntent().getStringExtra("id");
            }
        }

        likesList();

    }

    private void likesList() {
        // Without a connection nothing is sent, no dialog is shown, and both views keep their
        // layout state.
        if (Utils.isConnectingToInternet(PostsLikesActivity.this)) {
            final ProgressDialogFragment loader = new ProgressDialogFragment();
            loader.show(getSupportFragmentManager(), loader.getTag());

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("video_id", id);
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));

            Ion.with(PostsLikesActivity.this)
                    .load("POST", "https://api.example/socialista/app/video/getlikeuserListing")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            // The dialog is dismissed before parsing on every reply, including a
                            // failed call that returns a null result.
                            loader.dismiss();
                            handleResponcelist(result);


                        }
                    });

        }

    }

    private void handleResponcelist(String result) {
        // A null result changes no views, so the list and the not-found text stay as laid out.
        if (result != null) {

            try {

                JSONObject jsonObject1 = new JSONObject(result);
                String status = jsonObject1.getString("success");
                if (status.equals("yes")) {
                    // The array is read as its JSON text and then parsed again. An empty string
                    // skips the loop, so the count check below shows the not-found text.
                    String data = new JSONObject(result).getString("data");
                    if (!data.equals("")) {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each row's id comes from "user_id". This local hides the field
                            // holding the video id inside the loop. Unlike the people list, the
                            // signed-in user's own row is kept.
                            String id = object.getString("user_id");
                            String full_name = "";
                            String tag_line = "";
                            String user_name = "";
                            String profile_pic = "";
                            // From API 24 the compact-mode fromHtml is used, otherwise the
                            // one-argument form. Both reduce HTML in these fields to plain text.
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
                            String followStatus = object.getString("follow_status");


                            allLikesUsers.add(new UserList(id, full_name, tag_line, user_name, profile_pic, country, city, email, "",followStatus));
                        }
                    }
                    // Visibility follows the row count: no rows shows the not-found text, and any
                    // rows show the list. The same check runs when success is not "yes" and after
                    // a parse error.
                    if (allLikesUsers.size() == 0) {
                        txtNoFound.setVisibility(View.VISIBLE);

                        mRvLikeUser.setVisibility(View.GONE);
                    } else {
                        mRvLikeUser.setVisibility(View.VISIBLE);

                        txtNoFound.setVisibility(View.GONE);

                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (allLikesUsers.size() == 0) {
                        txtNoFound.setVisibility(View.VISIBLE);

                        mRvLikeUser.setVisibility(View.GONE);
                    } else {
                        mRvLikeUser.setVisibility(View.VISIBLE);

                        txtNoFound.setVisibility(View.GONE);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // Rows added before the error stay in allLikesUsers and decide which view is
                // shown.
                if (allLikesUsers.size() == 0) {
                    txtNoFound.setVisibility(View.VISIBLE);
                    mRvLikeUser.setVisibility(View.GONE);
                } else {
                    mRvLikeUser.setVisibility(View.VISIBLE);
                    txtNoFound.setVisibility(View.GONE);
                }
            }


        }
    }
}
