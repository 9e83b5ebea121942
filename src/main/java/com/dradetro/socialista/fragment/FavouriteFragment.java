/*
 * Lists the logged-in user's favourite videos in a paged, pull-to-refresh RecyclerView and keeps
 * video rows in step with scrolling. getList posts the page request, and handleResponce parses the
 * reply, builds each item's "#tag" text, appends the items to allVideoList, which the
 * VideoListAdapter shares, and updates currentPage, totalPage and the empty-list label. Scrolling
 * down to the end asks for the next page while no other page is loading, and a change in the first
 * fully visible row schedules videoPlay to release the player and redraw the video rows. The
 * constructor stores each new instance in a static field so other classes can reach its adapter
 * through getInstance, and onResume mutes the music stream and reloads from page 1.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.CommentsActivity;
import com.dradetro.socialista.adapter.VideoListAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.VideoListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment {

    public RecyclerView mPlayerContainer;
    Activity activity;
    ProgressBar progressBarLoadMore;
    SwipeRefreshLayout mSwipe_layout;
    TextView mTvNoVideo;
    /**
     * The adapter holds this same list object, so within one view it is only cleared and appended
     * in place, and each change is followed by notifyDataSetChanged.
     */
    public ArrayList<VideoListModel> allVideoList;
    public VideoListAdapter adapter;
    private LinearLayoutManager mlLayoutManager;

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * Pages count from 1; totalPage stays 1 until a response reports total_page, so no next page
     * is requested before the first reply says there are more.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * True while no next-page request is in flight: the scroll listener sets it false when it asks
     * for a page, and handleResponce sets it back on every reply.
     */
    private boolean loading = true;
    /**
     * pastVisiblesItems2 is the last first-fully-visible position and storedValue the one before
     * it; the scroll listener compares them to spot a new row settling at the top.
     */
    int pastVisiblesItems2 = 0, storedValue = 0;
    /**
     * Holds the most recently constructed instance; getInstance makes a detached new one only if
     * none has been constructed yet.
     */
    private static FavouriteFragment instance;

    /**
     * Because the constructor registers itself, a fragment built by the pager becomes what
     * getInstance returns.
     */
    public FavouriteFragment() {
        instance = this;
    }

    public static synchronized FavouriteFragment getInstance() {

        if (instance == null) {
            instance = new FavouriteFragment();
        }

        return instance;
    }

    Handler handler = new Handler();

    /**
     * releasePlayer is called on every loop pass, and each row whose file_type is "1" is rebound
     * through notifyItemChanged.
     */
    Runnable videoPlay = new Runnable() {
        @Override
        public void run() {
            try {
                if (allVideoList.size() != 0) {

                    for (int i = 0; i < allVideoList.size(); i++) {
                        if (adapter != null) {
                            adapter.releasePlayer();
                        }
                        if (allVideoList.get(i).getFile_type().equals("1")) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
                // Several scrolls can post this runnable; the first run drops the copies still
                // queued, so the redraw happens once per burst.
                handler.removeCallbacks(videoPlay);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Inflate the layout for this fragment
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_video_list, container, false);

        mTvNoVideo = view.findViewById(R.id.tvnovideo);
        mPlayerContainer = view.findViewById(R.id.player_container);
        progressBarLoadMore = view.findViewById(R.id.progressBarLoadMore);
        mSwipe_layout = view.findViewById(R.id.swipe_layout);
        allVideoList = new ArrayList<>();

        // activity is set in onAttach, which runs before onCreateView, so the adapter gets a live
        // context; a comment tap starts CommentsActivity through the launcher so the count can be
        // updated on return.
        adapter = new VideoListAdapter(activity, "Favourite", R.layout.row_detail_video, allVideoList, new VideoListAdapter.OnFeedListClickListener() {
            @Override
            public void onCommentClick(int position, String id) {
                Intent in = new Intent(activity, CommentsActivity.class);
                in.putExtra("id", id);
                in.putExtra("from", "Favourite");
                in.putExtra("position", position);
                addCommentResult.launch(in);
            }
        });
        mlLayoutManager = new LinearLayoutManager(activity);
        mPlayerContainer.setLayoutManager(mlLayoutManager);

        mPlayerContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging checks run only when scrolling down: with 10 rows, first visible at 6 and
                // 4 on screen, 6 + 4 >= 10 loads the next page if currentPage < totalPage.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mlLayoutManager.getChildCount();
                    totalItemCount = mlLayoutManager.getItemCount();
                    pastVisiblesItems = mlLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (currentPage < totalPage) {
                                // Clearing loading before the request blocks repeat requests from
                                // further scroll events until the reply arrives.
                                loading = false;
                                currentPage += 1;
                                progressBarLoadMore.setVisibility(View.VISIBLE);
                                getList(false, true);
                            }
                        }
                    }
                }

                // This runs for both scroll directions, unlike the paging block above.
                storedValue = pastVisiblesItems2;
                pastVisiblesItems2 = mlLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (storedValue != pastVisiblesItems2) {
                    storedValue = pastVisiblesItems2;
                    // The 500 ms delay lets the scroll settle before the player is released and
                    // the rows are rebound.
                    handler.postDelayed(videoPlay, 500);
                }
            }
        });
        mPlayerContainer.setItemAnimator(new DefaultItemAnimator());
        mPlayerContainer.setAdapter(adapter);

        mSwipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refresh();
            }
        });

        return view;
    }

    /**
     * Gives the last first-fully-visible position, which is -1 when no row is fully visible.
     */
    public int getVisiblePosition() {
        return pastVisiblesItems2;
    }

    @Override
    public void onPause() {
        // Leaving the screen stops playback and drops any pending videoPlay so it cannot run while
        // paused.
        super.onPause();
        if (adapter != null)
            adapter.releasePlayer();

        if (videoPlay != null) {
            handler.removeCallbacks(videoPlay);
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    ActivityResultLauncher<Intent> addCommentResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only the first row whose id matches "video_id" gets the new count, and an
                    // empty total_size keeps the old count; a result without a data intent throws
                    // inside the try and is only printed.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            String id = result.getData().getStringExtra("video_id");

                            for (int i = 0; i < allVideoList.size(); i++) {
                                if (allVideoList.get(i).getId().equals(id)) {
                                    String total_size = result.getData().getStringExtra("total_size");
                                    if (!Utils.isStringNull(total_size)) {
                                        allVideoList.get(i).setComment_count(total_size);
                                    }
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

    /**
     * To get the Activity in fragment
     *
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    //Get the favourite video list
    private void getList(final boolean isRefresh, final boolean isAddedData) {

        // Without a connection no request is sent and the page counter is not reset; the load is
        // handled as a failed one.
        if (Utils.isConnectingToInternet(activity)) {
            /* is Added data false means, flushing the existing list */
            if (!isAddedData) {
                // A reload clears the list before the request, so rows vanish even if the request
                // then fails.
                if (allVideoList != null) {
                    allVideoList.clear();
                }
                // A reload always asks for page 1 no matter how far the user had scrolled.
                currentPage = 1;
            }

            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("user_id", Prefs.getString("user_id", ""));
            // For a next page this is the counter the scroll listener already advanced.
            jsonObj.addProperty("page", currentPage);

            Ion.with(activity)
                    .load("POST", "https://api.example/socialista/app/video/favourite_videolisting")
                    .setJsonObjectBody(jsonObj)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // The swipe spinner stops before the reply is handled, whatever the
                            // outcome.
                            mSwipe_layout.setRefreshing(false);
                            handleResponce(result, isAddedData);
                        }
                    });
        } else {
            mSwipe_layout.setRefreshing(false);
            // Being offline is handled exactly like a failed request.
            handleResponce(null, isAddedData);
        }
    }

    /**
     * Despite its name this clears and reloads from page 1 on every call; the parent pager calls
     * it when this tab is selected.
     */
    public void refreshIfNotExists() {
        allVideoList.clear();
        currentPage = 1;
        getList(false, false);
    }

    //get view responce
    private void handleResponce(String responceString, boolean isAddedData) {
        // Every answer, failed or not, ends the load-more spinner and lets the next scroll page on.
        progressBarLoadMore.setVisibility(View.GONE);
        loading = true;
        // A non-null string is parsed even if it came with an error.
        if (responceString != null) {
            try {
                String responce;
                // A reply whose success is not "yes" shows the empty label but keeps the rows
                // already loaded.
                if (new JSONObject(responceString).getString("success").equals("yes")) {
                    responce = new JSONObject(responceString).getString("data");

                    // Throws if data is not a JSON array
                    JSONArray jsonArray = new JSONArray(responce);

                    // total_page and page are optional; a missing or empty value keeps the local
                    // counter, and a present page overrides it.
                    if (new JSONObject(responceString).has("total_page") && !Utils.isStringNull(new JSONObject(responceString).getString("total_page"))) {
                        totalPage = Integer.parseInt(new JSONObject(responceString).getString("total_page"));
                    }

                    if (new JSONObject(responceString).has("page") && !Utils.isStringNull(new JSONObject(responceString).getString("page"))) {
                        currentPage = Integer.parseInt(new JSONObject(responceString).getString("page"));
                    }

                    Gson gson = new Gson();
                    TypeToken<List<VideoListModel>> token = new TypeToken<List<VideoListModel>>() {
                    };
                    // Gson maps the same data array into VideoListModel objects.
                    List<VideoListModel> list = gson.fromJson(responce, token.getType());

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            // Tag names are joined with no separator: tags "funny" and "cats" give
                            // "#funny#cats", and an item without tags gets "".
                            StringBuilder tags = new StringBuilder();
                            if (list.get(i).getTags() != null) {
                                for (int j = 0; j < list.get(i).getTags().size(); j++) {
                                    tags.append("#");
                                    tags.append(list.get(i).getTags().get(j).getTag_name());
                                }
                            }
                            list.get(i).setTag(tags.toString());
                        }
                    }
                    // The empty label is hidden only when this page brought at least one item.
                    if (list != null && list.size() > 0) {
                        if (mTvNoVideo.getVisibility() == View.VISIBLE) {
                            mTvNoVideo.setVisibility(View.GONE);
                        }
                    }

                    allVideoList.addAll(list);
                } else {
                    mTvNoVideo.setVisibility(View.VISIBLE);
                }
                // Redraws after both the success and the non-"yes" branch.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed next page is asked for again on the next scroll, and rows cleared for a
            // failed reload leave the list.
            if (isAddedData) {
                // For example a scroll that raised the page to 3 and then failed drops it back to
                // 2, so the next scroll asks for page 3 again.
                currentPage -= 1;
            }
            adapter.notifyDataSetChanged();
        }
        // Runs after every reply, so an empty list always ends with the label shown.
        if (allVideoList.size() == 0) {
            mTvNoVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the swipe gesture and onResume; hiding the label first means it comes back only if
     * the reload ends empty.
     */
    private void refresh() {
        allVideoList.clear();
        if (mTvNoVideo.getVisibility() == View.VISIBLE) {
            mTvNoVideo.setVisibility(View.GONE);
        }
        getList(false, false);
    }

    @Override
    public void onResume() {

        // The flag is cleared before the redraw, so one request triggers only one redraw.
        if (Prefs.getBoolean(Constants.IS_REFRESH_VIDEO, false)) {
            Prefs.putBoolean(Constants.IS_REFRESH_VIDEO, false);

            adapter.notifyDataSetChanged();
        }
        //Making player to mute
        Prefs.putBoolean(Constants.IS_MUTE, true);

        // From API 23 the stream is muted with ADJUST_MUTE; older versions set its volume to 0
        // instead.
        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }

        // Every resume reloads from page 1, so the list starts over each time the screen returns.
        refresh();
        super.onResume();
    }

}
