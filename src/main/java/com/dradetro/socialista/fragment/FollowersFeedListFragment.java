/*
 * Shows a paged, vertically scrolling feed of videos from followed users, with two tabs that set
 * the shared Constants.type to 2 or 1 and reload from page 1. onCreateView wires the views and
 * fetches the user's liked video ids into Constants.likeVideoList. It then calls getList, which
 * posts the page number and user id and passes the reply to handleResponce. That method parses the
 * JSON, builds tag strings, and either appends rows to allVideoList or builds a new adapter over
 * it. Scrolling near the end asks for the next page while totalPage allows, gated by the loading
 * flag. A change of the first fully visible row schedules videoPlay to rebind video rows, a
 * comments screen opened from a row returns an updated comment count, and onResume mutes the music
 * stream.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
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

public class FollowersFeedListFragment extends Fragment {
    public RecyclerView mPlayerContainer;
    /**
     * The adapter is built over this same list object, so clear() and addAll() on it change what
     * the adapter shows; a non-append reply replaces it with the freshly parsed list.
     */
    public List<VideoListModel> allVideoList;
    TextView mTxtNoFound;
    SwipeRefreshLayout mSwipe_layout;
    LinearLayout defaultResult;
    public VideoListAdapter mVideoAdapter;
    private LinearLayoutManager mlLayoutManager;
    private String id;
    private String title_display;
    /**
     * Pages are 1-based; the scroll listener asks for another page only while currentPage <
     * totalPage, e.g. currentPage 2 and totalPage 3 allow exactly one more request, for page 3.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * type copies Constants.type: 2 for the POPULAR tab and 1 for the NEW tab; the three counts
     * are scratch values written by the scroll listener.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems, type;
    /**
     * True when a next-page request may start; set false when one is sent and back to true once
     * its reply or failure is handled.
     */
    private boolean loading = true;
    TabLayout tabLayout;
    ProgressBar progressBarLoadMore;
    /**
     * pastVisiblesItems2 holds the latest first fully visible position and storedValue the
     * previous one, so a change in the visible row can be detected.
     */
    int pastVisiblesItems2 = 0;
    int storedValue = 0;
    private TextView mTvNew, mTvPopular;
    Handler handler = new Handler();
    /**
     * Every constructor call overwrites this, so getInstance returns the most recently constructed
     * fragment and creates one only when none exists yet.
     */
    private static FollowersFeedListFragment instance;
    /**
     * Set in onAttach and used as the context for requests, colors and inflation, so it is null
     * before the fragment is attached.
     */
    Activity activity;

    public FollowersFeedListFragment() {
        instance = this;
    }

    /**
     * Synchronized so that two callers cannot both see null and each create an instance.
     */
    public static synchronized FollowersFeedListFragment getInstance() {
        if (instance == null) instance = new FollowersFeedListFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        mPlayerContainer = view.findViewById(R.id.player_container);
        progressBarLoadMore = view.findViewById(R.id.progressBarLoadMore);
        defaultResult = view.findViewById(R.id.topLayoutdefault);
        tabLayout = view.findViewById(R.id.tabs);
        mSwipe_layout = view.findViewById(R.id.swipe_layout);
        mTxtNoFound = view.findViewById(R.id.txtNoFound);
        // Set before the copy into type below, so the first load always uses the POPULAR type.
        Constants.type = 2;
        // Online only: the callback clears likeVideoList before parsing, so it ends up holding
        // just the ids from the latest reply; offline, the list is left as it was.
        if (Utils.isConnectingToInternet(activity))
            Ion.with(activity)
                    .load("POST", "https://app-server.example/socialista/app/video/video_likelist?")
                    .setBodyParameter("user_id", Prefs.getString("user_id", ""))
                    .setBodyParameter("device_type", Constants.device_type)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Constants.likeVideoList.clear();
                            handleResponcelikeVideo(result);
                        }
                    });

        type = Constants.type;


        allVideoList = new ArrayList<>();



        // The retry layout reloads page 1; getList hides it again as its first step.
        defaultResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allVideoList.clear();


                currentPage = 1;
                getList(false, false);
            }
        });
        // The tabs are added before the listener is registered, so selecting the first added tab
        // does not reach onTabSelected and trigger an extra load.
        createTabIcons();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the POPULAR tab created first in createTabIcons; any other
                // position is NEW. Both branches detach the adapter and hide the list until
                // handleResponce shows it again.
                if (tab.getPosition() == 0) {
                    mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
                    mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);
                    mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
                    mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);
                    Constants.type = 2;
                    type = Constants.type;

                    allVideoList.clear();


                    mPlayerContainer.setAdapter(null);
                    mPlayerContainer.setVisibility(View.GONE);

                    currentPage = 1;
                    getList(false, false);
                } else {
                    mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
                    mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_unselect, 0, 0);
                    mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
                    mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_selected, 0, 0);
                    Constants.type = 1;
                    type = Constants.type;

                    allVideoList.clear();


                    mPlayerContainer.setAdapter(null);
                    mPlayerContainer.setVisibility(View.GONE);

                    currentPage = 1;
                    getList(false, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A pull-to-refresh always restores POPULAR styling and type 2, whichever tab is selected,
        // without changing the TabLayout's own selection.
        mSwipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
                mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);
                mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
                mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);
                Constants.type = 2;
                type = Constants.type;

                allVideoList.clear();


                mPlayerContainer.setAdapter(null);
                mPlayerContainer.setVisibility(View.GONE);

                currentPage = 1;
                getList(false, false);
            }
        });

        mPlayerContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a next-page load.
                if (dy > 0) {
                    visibleItemCount = mlLayoutManager.getChildCount();
                    totalItemCount = mlLayoutManager.getItemCount();
                    pastVisiblesItems = mlLayoutManager.findFirstVisibleItemPosition();
                    // Near-end check, e.g. 3 visible rows starting at position 7 of 10 give 3 + 7
                    // = 10 >= 10, so the next page is requested.
                    if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (currentPage < totalPage) {
                            // Cleared before the request so that further scroll events cannot ask
                            // for the same page again while it is loading.
                            loading = false;
                            currentPage += 1;
                            progressBarLoadMore.setVisibility(View.VISIBLE);
                            getList(false, true);
                        }
                    }
                }

                // Runs on every scroll in either direction; findFirstCompletelyVisibleItemPosition
                // returns -1 when no row is fully visible.
                storedValue = pastVisiblesItems2;
                pastVisiblesItems2 = mlLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Refresh the players only when the fully visible item changes
                if (storedValue != pastVisiblesItems2) {
                    storedValue = pastVisiblesItems2;
                    // Each change posts another run after 500 ms; when videoPlay runs, it removes
                    // any copies of itself still pending.
                    handler.postDelayed(videoPlay, 500);
                }
            }
        });
        mTxtNoFound.setText(getString(R.string.no_found));
        defaultResult.setVisibility(View.GONE);

        // Until handleResponce builds a new adapter, videoPlay, onPause and onResume skip adapter
        // calls through their null checks.
        mVideoAdapter = null;


        allVideoList.clear();


        mPlayerContainer.setAdapter(null);
        mPlayerContainer.setVisibility(View.GONE);

        currentPage = 1;
        getList(false, false);

        return view;
    }

    /**
     * Returns the last recorded first fully visible position: 0 before any scroll and -1 when no
     * row was fully visible.
     */
    public int getVisiblePosition() {
        return pastVisiblesItems2;
    }

    /**
     * Clears the rows and reloads page 1; when online, getList clears the list again itself.
     */
    public void refreshIfNotExists() {


        allVideoList.clear();


        currentPage = 1;
        getList(false, false);
    }

    /**
     * For each row whose file type is "1", this releases the adapter's player and notifies that
     * row so the adapter rebinds it; releasePlayer is called on every pass of the loop, whatever
     * the row type.
     */
    Runnable videoPlay = new Runnable() {
        @Override
        public void run() {
            try {
                if (allVideoList.size() != 0) {
                    for (int i = 0; i < allVideoList.size(); i++) {
                        if (mVideoAdapter != null) mVideoAdapter.releasePlayer();
                        if (allVideoList.get(i).getFile_type().equals("1"))
                            mVideoAdapter.notifyItemChanged(i);
                    }
                }
                // If the catch below is reached, this removal is skipped and any pending copies
                // still run.
                handler.removeCallbacks(videoPlay);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the player and cancelling the pending videoPlay means no row is rebound while
        // the fragment is paused.
        if (mVideoAdapter != null) mVideoAdapter.releasePlayer();
        if (videoPlay != null) handler.removeCallbacks(videoPlay);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; with any other context, activity stays null.
        if (context instanceof Activity) activity = (Activity) context;
    }

    /**
     * The order of addTab calls fixes POPULAR at position 0 and NEW at 1, which onTabSelected
     * relies on. The two TextViews are kept so the listeners can recolor them.
     */
    private void createTabIcons() {
        View topRatedTab = activity.getLayoutInflater().inflate(R.layout.tab_video, null);
        mTvPopular = topRatedTab.findViewById(R.id.tab);
        mTvPopular.setText("POPULAR");
        mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
        mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);
        tabLayout.addTab(tabLayout.newTab().setCustomView(topRatedTab));

        View newvideoTab = activity.getLayoutInflater().inflate(R.layout.tab_video, null);
        mTvNew = newvideoTab.findViewById(R.id.tab);
        mTvNew.setText("NEW");
        mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
        mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);
        tabLayout.addTab(tabLayout.newTab().setCustomView(newvideoTab));
    }


    /**
     * isRefresh adds a blocking progress dialog. isAddedData appends the current page; otherwise
     * the list is cleared and page 1 is loaded. When offline no request is made, the retry layout is
     * hidden and the load is handled as a failed one.
     */
    private void getList(boolean isRefresh, final boolean isAddedData) {


        defaultResult.setVisibility(View.GONE);


        if (Utils.isConnectingToInternet(activity)) {
            final ProgressDialogFragment newFragment;
            // The dialog is dismissed in the callback whether the request succeeds or fails.
            if (isRefresh) {
                newFragment = new ProgressDialogFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), newFragment.getTag());
            } else newFragment = null;

            // Because the page is reset here, a non-append load always sends page "1".
            if (!isAddedData) {
                if (allVideoList != null) allVideoList.clear();
                currentPage = 1;
            }
            JsonObject jsonobject = new JsonObject();
            jsonobject.addProperty("page", String.valueOf(currentPage));
            jsonobject.addProperty("logged_id", Prefs.getString("user_id", ""));
            System.out.println("Data " + jsonobject.toString());

            // The callback does not read the exception, so any failure reaches handleResponce as a
            // null result.
            Ion.with(activity)
                    .load("POST", "https://app-server.example/socialista/app/video/getfollowerVideoListing?")
                    .setJsonObjectBody(jsonobject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            if (newFragment != null) newFragment.dismiss();
                            handleResponce(result, isAddedData);
                        }
                    });
        } else handleResponce(null, isAddedData);
    }

    /**
     * A null result for page 1 hides the swipe layout and shows the not-found text; for a next page
     * it keeps the list and lets the next scroll ask for that page again. A JSON error is only
     * printed, leaving the spinners already stopped and the list shown.
     */
    private void handleResponce(String result, final boolean isAddedData) {
        try {

            // The spinners are stopped and the list shown before parsing, so every path, including
            // null and JSON errors, leaves them stopped.
            mSwipe_layout.setRefreshing(false);
            mPlayerContainer.setVisibility(View.VISIBLE);
            progressBarLoadMore.setVisibility(View.GONE);

            if (result != null) {
                // Each JSONObject call reparses the whole string. When present and not null by
                // Utils.isStringNull, the server's page and total_page overwrite the local
                // counters.
                if (new JSONObject(result).has("total_page") && !Utils.isStringNull(new JSONObject(result).getString("total_page")))
                    totalPage = Integer.parseInt(new JSONObject(result).getString("total_page"));
                if (new JSONObject(result).has("page") && !Utils.isStringNull(new JSONObject(result).getString("page")))
                    currentPage = Integer.parseInt(new JSONObject(result).getString("page"));


                // A missing "data" key throws JSONException and lands in the catch with the list
                // unchanged; an empty string takes the not-found branch.
                String data = new JSONObject(result).getString("data");
                if (!data.equals("")) {
                    Gson gson = new Gson();
                    List<VideoListModel> list = gson.fromJson(data, new TypeToken<List<VideoListModel>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        // Tags are joined with no separator, e.g. tags "dance" and "fun" give
                        // "#dance#fun"; a row with no tags gets an empty string.
                        for (int i = 0; i < list.size(); i++) {
                            StringBuilder stringBuilderTag = new StringBuilder();
                            if (list.get(i).getTags() != null) {
                                for (int j = 0; j < list.get(i).getTags().size(); j++) {
                                    stringBuilderTag.append("#").append(list.get(i).getTags().get(j).getTag_name());
                                }
                            }
                            list.get(i).setTag(stringBuilderTag.toString());
                        }
                    } else if (list == null) list = new ArrayList<>();


                    if (allVideoList != null) allVideoList.addAll(list);
                    // An append changes the shared list in place and refreshes the adapter;
                    // without an adapter, or on a page-1 load, the new-adapter path runs.
                    if (isAddedData && mVideoAdapter != null) mVideoAdapter.notifyDataSetChanged();
                    else {
                        // After this assignment the list holds only the page just parsed.
                        allVideoList = list;
                        if (allVideoList.size() == 0) {
                            mSwipe_layout.setVisibility(View.GONE);
                            mTxtNoFound.setVisibility(View.VISIBLE);
                        } else {
                            mSwipe_layout.setVisibility(View.VISIBLE);
                            mTxtNoFound.setVisibility(View.GONE);
                        }
                        Constants.video_title = title_display;
                        // A new layout manager is made for each new adapter; the scroll listener
                        // reads this field, so it always queries the current one.
                        mlLayoutManager = new LinearLayoutManager(activity);
                        mPlayerContainer.setLayoutManager(mlLayoutManager);
                        // A comment tap opens CommentsActivity with the row's id, the "Followers"
                        // source and its position, and the result returns through
                        // addCommentResult.
                        mVideoAdapter = new VideoListAdapter(activity, "Followers", R.layout.row_detail_video, allVideoList, new VideoListAdapter.OnFeedListClickListener() {
                            @Override
                            public void onCommentClick(int position, String id) {
                                Intent intent = new Intent(activity, CommentsActivity.class);
                                intent.putExtra("id", id);
                                intent.putExtra("from", "Followers");
                                intent.putExtra("position", position);
                                addCommentResult.launch(intent);
                            }
                        });
                        mPlayerContainer.setItemAnimator(new DefaultItemAnimator());
                        mPlayerContainer.setAdapter(mVideoAdapter);
                    }
                    // Re-enables paging once a page with data has been handled.
                    loading = true;
                } else {
                    mSwipe_layout.setVisibility(View.GONE);
                    mTxtNoFound.setVisibility(View.VISIBLE);
                }

            } else if (isAddedData) {
                // Undoes the increment made by the scroll listener, e.g. a failed page 3 returns
                // currentPage to 2, so the next near-end scroll asks for page 3 again.
                currentPage -= 1;
                loading = true;
            } else {
                mSwipe_layout.setVisibility(View.GONE);
                mTxtNoFound.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects success "yes" and a data object holding a "video" array; each item's video_id is
     * HTML-decoded and appended to Constants.likeVideoList. Any other success value leaves the
     * list empty, since the caller cleared it.
     */
    private void handleResponcelikeVideo(String result) {
        try {

            if (result != null) {
                // A missing "success" key throws; the catch keeps any ids already added.
                String success = new JSONObject(result).getString("success");
                if (success.equals("yes")) {

                    String data = new JSONObject(result).getString("data");
                    if(new JSONObject(data).has("video")) {
                        String videos = new JSONObject(data).getString("video");

                        JSONArray jsonArray = new JSONArray(videos);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            String video_id;
                            // FROM_HTML_MODE_COMPACT needs API 24; older devices use the
                            // one-argument form. Both turn entities such as &amp; into plain
                            // characters.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                video_id = Html.fromHtml(jsonObj.getString("video_id"), Html.FROM_HTML_MODE_COMPACT).toString();

                            } else {
                                video_id = Html.fromHtml(jsonObj.getString("video_id")).toString();
                            }
                            Constants.likeVideoList.add(video_id);

                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * created, which the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> addCommentResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK updates a row; the first row whose id equals the returned
                    // video_id gets the new count if total_size is not null by Utils.isStringNull.
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        try {
                            String video_id = result.getData().getStringExtra("video_id");
                            for (int i = 0; i < allVideoList.size(); i++) {

                                if (allVideoList.get(i).getId().equals(video_id)) {
                                    String total_size = result.getData().getStringExtra("total_size");
                                    if (!Utils.isStringNull(total_size))
                                        allVideoList.get(i).setComment_count(total_size);

                                    break;
                                }
                            }
                            // All rows are refreshed even when no row matched. Any exception, such
                            // as from a missing result intent or a null adapter, is only printed.
                            mVideoAdapter.notifyDataSetChanged();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            });

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before the refresh, so one setting causes exactly one redraw.
        if (Prefs.getBoolean(Constants.IS_REFRESH_VIDEO, false)) {
            Prefs.putBoolean(Constants.IS_REFRESH_VIDEO, false);
            if (mVideoAdapter != null) mVideoAdapter.notifyDataSetChanged();
        }
        // Every resume marks playback as muted in Prefs, whatever was stored before.
        Prefs.putBoolean(Constants.IS_MUTE, true);

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Set the volume to 0 (mute)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ADJUST_MUTE exists only from API 23; older devices set the music stream volume to 0,
            // and nothing here restores the earlier level.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }
}
