/*
 * Shows one user's posts as a three-column grid that is loaded from the video listing endpoint and
 * reloaded by pull-to-refresh. newInstance puts the user id into the arguments bundle, onCreate
 * reads it back, and onAttach keeps the host Activity as the Context for the network call, the
 * layout manager and the adapter. onCreateView builds the grid and starts the first videoList
 * call. Each reply goes to handleResponcelist, which rebuilds allVideoList, installs a fresh
 * adapter and switches between the grid and the empty-state text. The spinner is stopped in the
 * offline branch and at the start of every handled reply.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.OtherUserVideoListAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.VideoList;
import com.dradetro.socialista.views.GridSpacingItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class PostsListFragment extends Fragment{
    /**
     * Shared by every load: it is cleared when a reply is parsed and handed by reference to each
     * newly built adapter.
     */
    private ArrayList<VideoList> allVideoList;

    private String userId = "";
    Activity activity;
    RecyclerView mRvPeople;
    TextView mTxtNoFound;
    SwipeRefreshLayout mSwipe_layout;
    private GridLayoutManager mGridLayoutManager;
    private int visibleItemCount, pastVisiblesItems, totalItemCount;

    /**
     * Storing the id in the arguments bundle lets the framework restore it when it recreates the
     * fragment through the empty constructor; onCreate copies it into userId.
     */
    public static PostsListFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        PostsListFragment postsListFragment = new PostsListFragment();
        postsListFragment.setArguments(args);
        return postsListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept, and activity stays null otherwise; every later call in
        // this class uses it as its Context.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PostsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userId keeps its empty-string default, so the request is sent with an
        // empty user_id.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_posts_list, container, false);

        mRvPeople = view.findViewById(R.id.rvPeoples);
        mTxtNoFound = view.findViewById(R.id.txtNoFound);
        mSwipe_layout = view.findViewById(R.id.swipe_layout);
        allVideoList = new ArrayList<VideoList>();
        mGridLayoutManager = new GridLayoutManager(activity, 3);
        mRvPeople.setLayoutManager(mGridLayoutManager);
        mRvPeople.setItemAnimator(new DefaultItemAnimator());
        // The first argument, 3, matches the layout manager's span count set just above.
        mRvPeople.addItemDecoration(new GridSpacingItemDecoration(3, 2, false));
        mRvPeople.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Metrics are sampled only while the content moves up (positive dy); upward
                // scrolls leave the last values in place.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mGridLayoutManager.getChildCount();
                    totalItemCount = mGridLayoutManager.getItemCount();
                    pastVisiblesItems = mGridLayoutManager.findFirstVisibleItemPosition();
                }
            }
        });
        mSwipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                videoList();
            }
        });
        // Initial load; the spinner is not shown for it, and the setRefreshing(false) call in
        // handleResponcelist has nothing to stop.
        videoList();
        return view;
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Data");
    }


    /**
     * Builds a JSON body with type "3", this profile's user_id, an empty video_id and the
     * logged-in id from Prefs, and posts it asynchronously; the callback does not inspect the
     * exception argument and forwards only the result string.
     */
    public void videoList() {
        if (Utils.isConnectingToInternet(activity)) {

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "3");
            jsonObject.addProperty("device_type", Constants.device_type);
            jsonObject.addProperty("user_id", userId);
            jsonObject.addProperty("video_id", "");
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));

            Ion.with(activity)
                    .load("POST", "https://videoapp.example/socialista/app/video/getvideolisting?")
                    .setJsonObjectBody(jsonObject).asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            handleResponcelist(result);
                        }
                    });
        } else {
            // Offline: no request is made, so the spinner is stopped here and the grid keeps what
            // it already shows.
            mSwipe_layout.setRefreshing(false);
        }
    }

    private void handleResponcelist(String result) {
        String success_status, data;
        mSwipe_layout.setRefreshing(false);
        if (result != null) {
            try {
                // Cleared before parsing, so a reply whose success is not "yes" still empties the
                // list and ends with the no-results text; a null result skips this block and keeps
                // the previous items.
                allVideoList.clear();
                success_status = new JSONObject(result).getString("success");
                if (success_status.equals("yes")) {
                    data = new JSONObject(result).getString("data");
                    // An empty data string yields zero items but still installs an empty adapter
                    // below.
                    if (!data.equals("")) {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String video_id = jsonObject.getString("id");
                            String title = "";
                            String description = "";
                            String video_thumb = "";
                            String video_file = "";
                            // Html.fromHtml unescapes entities, e.g. "Tom &amp; Jerry" becomes
                            // "Tom & Jerry"; API 24 and later use the flag-taking overload, older
                            // devices the single-argument one.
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
                            // This listing does not read an unlike count; the field is always the
                            // empty string here.
                            String dislike_count = "";
                            String user_id = jsonObject.getString("user_id");
                            String video_rating = jsonObject.getString("rating");
                            String video_time = jsonObject.getString("time");
                            String like_status = jsonObject.getString("like_status");
                            String type = jsonObject.getString("file_type");
                            String given_rating = jsonObject.getString("given_rating");
                            // For file_type "1" the thumbnail slot gets video_thumb; for any other
                            // file_type video_file is passed both as the thumbnail and as the
                            // file.
                            if(type.equals("1")) {
                                allVideoList.add(new VideoList(video_id, title, description, video_thumb, user_id
                                        , video_file, like_count, dislike_count, video_rating, video_time, like_status, given_rating, type));
                            }else{
                                allVideoList.add(new VideoList(video_id, title, description, video_file, user_id
                                        , video_file, like_count, dislike_count, video_rating, video_time, like_status, given_rating, type));
                            }
                        }
                    }
                    // A new adapter is created on every successful reply instead of notifying the
                    // existing one.
                    OtherUserVideoListAdapter otherUserVideoListAdapter = new OtherUserVideoListAdapter(activity, R.layout.row_posts, allVideoList);
                    mRvPeople.setAdapter(otherUserVideoListAdapter);
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key ends the loop early; items already added stay in
                // the list, but no new adapter is installed.
                e.printStackTrace();
            }
        }
        // Runs for every outcome, including a null result or a JSON error, so visibility always
        // follows the list's current size.
        if (allVideoList.size() == 0) {
            mRvPeople.setVisibility(View.GONE);
            mTxtNoFound.setVisibility(View.VISIBLE);
        } else {
            mRvPeople.setVisibility(View.VISIBLE);
            mTxtNoFound.setVisibility(View.GONE);
        }
    }

}
