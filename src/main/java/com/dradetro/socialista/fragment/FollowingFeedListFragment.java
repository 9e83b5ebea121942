/*
 * Shows a paged list of videos from followed accounts, with two tabs, pull-to-refresh and
 * scroll-driven loading of further pages. onCreateView wires the views, starts a request that
 * fills the shared liked-video id list, and loads page 1 through getList. getList posts the page
 * request, and handleResponce either appends the rows for a further page or builds a new adapter
 * for a fresh load. The scroll listener asks for the next page near the end of the list and, when
 * the first fully visible row changes, schedules videoPlay to rebind rows. The fragment shares
 * state through Constants and Prefs, and onAttach must set activity before onCreateView runs,
 * since every request and inflation uses it.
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
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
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

public class FollowingFeedListFragment extends Fragment {

    public RecyclerView mPlayerContainer;
    public List<VideoListModel> allVideoList;
    public VideoListAdapter mVideoAdapter;
    LinearLayout defaultResult;
    ProgressBar progressBarLoadMore;
    TabLayout tabLayout;
    SwipeRefreshLayout mSwipe_layout;
    /**
     * Context for every request, inflation and color lookup; set only in onAttach.
     */
    Activity activity;
    TextView mTxtNoFound;
    /**
     * Copy of Constants.type: 2 while the first tab is chosen, 1 for the second.
     */
    private int type;
    private String id;
    private String title_display;
    private LinearLayoutManager mlLayoutManager;
    /**
     * Page counters; handleResponce overwrites both from the server's "page" and "total_page" when
     * they are present.
     */
    private int currentPage = 1, totalPage = 1;
    /**
     * Gate for scroll paging: cleared when a next-page request starts and set again when a
     * response or failure is handled, so each page is requested once.
     */
    private boolean loading = true;
    private TextView mTvPopular, mTvNew;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Previous and current first fully visible row positions; a change between them triggers a
     * delayed videoPlay.
     */
    int pastVisiblesItems2 = 0, storedValue = 0;

    /**
     * Created on the thread that constructs the fragment, and runs videoPlay on that thread after
     * its delay.
     */
    Handler handler = new Handler();
    // Releases the current player and rebinds video rows so the visible one starts playing
    Runnable videoPlay = new Runnable() {
        @Override
        public void run() {
            // The player is released on every loop pass, and only rows whose file type is "1" are
            // rebound. An index error ends the pass early and skips the removeCallbacks step.
            try {
                if (allVideoList.size() != 0) {
                    for (int i = 0; i < allVideoList.size(); i++) {
                        if (mVideoAdapter != null) {
                            mVideoAdapter.releasePlayer();
                        }
                        if (allVideoList.get(i).getFile_type().equals("1")) {
                            mVideoAdapter.notifyItemChanged(i);
                        }
                    }
                }
                // Several scroll events can queue this runnable within 500 ms; removing the
                // pending copies here makes one run serve them all.
                handler.removeCallbacks(videoPlay);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };

    // Updates the comment count of a video after returning from the comments screen
    ActivityResultLauncher<Intent> addCommentResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Registered in a field initializer because androidx requires registration before
                // the fragment is created. Only RESULT_OK results are applied, and a result with
                // no data intent throws and is caught below.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        String videoId = result.getData().getStringExtra("video_id");
                        for (int i = 0; i < allVideoList.size(); i++) {
                            // Stops at the first row whose id matches. The count is kept unchanged
                            // when total_size is judged null by Utils.isStringNull, and the
                            // adapter is refreshed even when no id matches.
                            if (allVideoList.get(i).getId().equals(videoId)) {
                                String comment = result.getData().getStringExtra("total_size");
                                if (!Utils.isStringNull(comment)) {
                                    allVideoList.get(i).setComment_count(comment);
                                }
                                break;
                            }

                        }
                        mVideoAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

    /**
     * Holds the most recently constructed fragment, because the constructor overwrites it,
     * including when the system recreates the fragment.
     */
    private static FollowingFeedListFragment instance;

    /**
     * Creates a fragment only when none has been constructed yet; otherwise it returns the latest
     * one, attached or not.
     */
    public static synchronized FollowingFeedListFragment getInstance() {
        if (instance == null) {
            instance = new FollowingFeedListFragment();
        }
        return instance;
    }

    public FollowingFeedListFragment() {
        instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        mPlayerContainer = rootView.findViewById(R.id.player_container);
        defaultResult = rootView.findViewById(R.id.topLayoutdefault);
        progressBarLoadMore = rootView.findViewById(R.id.progressBarLoadMore);
        tabLayout = rootView.findViewById(R.id.tabs);
        mSwipe_layout = rootView.findViewById(R.id.swipe_layout);
        mTxtNoFound = rootView.findViewById(R.id.txtNoFound);

        // The first tab is the default, so the shared type starts at 2 before any tab event.
        Constants.type = 2;

        // The liked ids are requested only when online. On a failed request the result is null, so
        // the shared list is cleared and left empty.
        if (Utils.isConnectingToInternet(activity)) {
            Ion.with(activity)
                    .load("POST", "https://api.example/socialista/app/video/video_likelist?")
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
        }

        type = Constants.type;

        allVideoList = new ArrayList<>();

        // Tapping the fallback layout retries a fresh page-1 load.
        defaultResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                allVideoList.clear();
                currentPage = 1;
                getList(false, false);
            }
        });

        // The tabs are added before the listener is attached, so selecting the first tab while
        // adding it starts no load.
        createTabIcons();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the first tab added by createTabIcons, so the positions here
                // follow the order of the addTab calls.
                if (tab.getPosition() == 0) {
                    mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
                    mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);

                    mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
                    mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);

                    Constants.type = 2;
                    type = Constants.type;

                    allVideoList.clear();
                    // The adapter is detached and the list hidden until handleResponce makes the
                    // list visible again with a new adapter.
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

        // A refresh restyles the tab texts as for the first tab and sets type 2, then reloads page
        // 1. It does not change which tab the TabLayout marks as selected.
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
                // Paging is checked only while scrolling down. Example: 10 rows, 4 on screen,
                // first visible at 6 gives 4 + 6 >= 10, so page 2 of 3 is requested.
                if (dy > 0) {
                    visibleItemCount = mlLayoutManager.getChildCount();
                    totalItemCount = mlLayoutManager.getItemCount();
                    pastVisiblesItems = mlLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (currentPage < totalPage) {
                                loading = false;
                                currentPage = currentPage + 1;
                                progressBarLoadMore.setVisibility(View.VISIBLE);
                                getList(false, true);
                            }
                        }
                    }
                }

                // The first-fully-visible check runs on every scroll in either direction; it can
                // yield -1 when no row is fully on screen.
                storedValue = pastVisiblesItems2;
                pastVisiblesItems2 = mlLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (storedValue != pastVisiblesItems2) {
                    storedValue = pastVisiblesItems2;
                    handler.postDelayed(videoPlay, 500);
                }
            }
        });

        mTxtNoFound.setText(getString(R.string.no_found));

        // Nulling the adapter and resetting page 1 makes the first response take the fresh-load
        // path and build a new adapter.
        defaultResult.setVisibility(View.GONE);
        mVideoAdapter = null;
        allVideoList.clear();
        mPlayerContainer.setAdapter(null);
        mPlayerContainer.setVisibility(View.GONE);
        currentPage = 1;
        getList(false, false);

        return rootView;
    }

    /**
     * Returns the first fully visible row position last seen by the scroll listener: 0 before any
     * scroll, and -1 when no row was fully on screen.
     */
    public int getVisiblePosition() {
        return pastVisiblesItems2;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and drops any pending videoPlay, so no row restarts a player after the
        // fragment leaves the screen.
        if (mVideoAdapter != null) {
            mVideoAdapter.releasePlayer();
        }
        if (videoPlay != null) {
            handler.removeCallbacks(videoPlay);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; with any other context the field stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Inflates one custom view per tab from the same layout; the first tab starts in the selected
     * style, matching the default type 2.
     */
    private void createTabIcons() {
        View tabOne = activity.getLayoutInflater().inflate(R.layout.tab_video, null);
        mTvPopular = tabOne.findViewById(R.id.tab);
        mTvPopular.setText("POPULAR");
        mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
        mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabOne));

        View tabTwo = activity.getLayoutInflater().inflate(R.layout.tab_video, null);
        mTvNew = tabTwo.findViewById(R.id.tab);
        mTvNew.setText("NEW");
        mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
        mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabTwo));
    }

    /**
     * Public entry to reload page 1 from scratch, discarding the rows already shown.
     */
    public void refreshIfNotExists() {
        allVideoList.clear();
        currentPage = 1;
        getList(false, false);
    }

    /**
     * showProgress adds a modal dialog that is dismissed in the request callback. isAddedData
     * selects appending a further page (true) or replacing the list (false).
     */
    private void getList(boolean showProgress, final boolean isAddedData) {
        defaultResult.setVisibility(View.GONE);

        if (Utils.isConnectingToInternet(activity)) {
            final ProgressDialogFragment progressDialogFragment = showProgress ? new ProgressDialogFragment() : null;
            if (showProgress) {
                progressDialogFragment.show(getActivity().getSupportFragmentManager(), progressDialogFragment.getTag());
            }
            // The body is built before the reset below, so it carries the currentPage that callers
            // of a fresh load have already set to 1. Its type field is the constant "1", and the
            // user id comes from Prefs.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "1");
            jsonObject.addProperty("page", String.valueOf(currentPage));
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));

            // A fresh load empties the list before the request, so the response's rows replace the
            // old ones instead of adding to them.
            if (!isAddedData) {
                if (allVideoList != null) {
                    allVideoList.clear();
                }
                currentPage = 1;
            }

            Ion.with(activity)
                    .load("POST", "https://api.example/socialista/app/video/getfollowerVideoListing?")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Ion delivers a null result on failure, which handleResponce treats
                            // the same as being offline.
                            if (progressDialogFragment != null) {
                                progressDialogFragment.dismiss();
                            }
                            handleResponce(result, isAddedData);
                        }
                    });
        } else {
            // Offline requests go straight to the failure handling, which leaves the page counter
            // unchanged for the next scroll or shows the empty text.
            handleResponce(null, isAddedData);
        }
    }

    private void handleResponce(String result, boolean isAddedData) {
        try {
            // The refresh spinner, list visibility and load-more bar are reset first, so they are
            // cleared even when parsing fails below.
            mSwipe_layout.setRefreshing(false);
            mPlayerContainer.setVisibility(View.VISIBLE);
            progressBarLoadMore.setVisibility(View.GONE);

            if (result != null) {
                // A response without a "data" key throws JSONException and is only logged; in that
                // case loading is not set back to true.
                String strData = new JSONObject(result).getString("data");
                if (!strData.equals("")) {

                    // Example: total_page "3" and page "2" set totalPage 3 and currentPage 2, so
                    // one more scroll loads page 3 and then paging stops because 3 < 3 is false.
                    if (new JSONObject(result).has("total_page") && !Utils.isStringNull(new JSONObject(result).getString("total_page"))) {
                        totalPage = Integer.parseInt(new JSONObject(result).getString("total_page"));
                    }

                    if (new JSONObject(result).has("page") && !Utils.isStringNull(new JSONObject(result).getString("page"))) {
                        currentPage = Integer.parseInt(new JSONObject(result).getString("page"));
                    }

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // Gson returns null when data is the JSON literal null; that case becomes an
                    // empty list below.
                    List<VideoListModel> list = gson.fromJson(strData, new TypeToken<List<VideoListModel>>() {
                    }.getType());

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            // Joins each row's tag names with a leading '#' and no separator: tags
                            // "a" and "b" give "#a#b". Rows without tags get an empty string.
                            StringBuilder stringBuilder = new StringBuilder();
                            if (list.get(i).getTags() != null) {
                                for (int j = 0; j < list.get(i).getTags().size(); j++) {
                                    stringBuilder.append("#");
                                    stringBuilder.append(list.get(i).getTags().get(j).getTag_name());

                                }
                            }
                            list.get(i).setTag(stringBuilder.toString());
                        }
                    } else {
                        list = new ArrayList<>();
                    }

                    if (allVideoList != null) {
                        allVideoList.addAll(list);
                    }
                    // A further page relies on notifyDataSetChanged to show the appended rows. A
                    // fresh load, or a further page arriving with no adapter, replaces the list
                    // with the response's rows and builds a new adapter.
                    if (isAddedData && mVideoAdapter != null) {
                        mVideoAdapter.notifyDataSetChanged();
                    } else {
                        allVideoList = list;
                        // An empty fresh result hides the swipe layout and shows the no-found
                        // text, so pull-to-refresh is unavailable until another load succeeds.
                        if (allVideoList.size() == 0) {
                            mSwipe_layout.setVisibility(View.GONE);
                            mTxtNoFound.setVisibility(View.VISIBLE);
                        } else {
                            mSwipe_layout.setVisibility(View.VISIBLE);
                            mTxtNoFound.setVisibility(View.GONE);
                        }

                        mlLayoutManager = new LinearLayoutManager(activity);
                        Constants.video_title = title_display;

                        mPlayerContainer.setLayoutManager(mlLayoutManager);

                        // Tapping a row's comment action opens the comments screen through
                        // addCommentResult, so its result can update that row's count.
                        mVideoAdapter = new VideoListAdapter(activity, "Following", R.layout.row_detail_video, allVideoList, (position, id) -> {
                            Intent intent = new Intent(activity, CommentsActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("from", "Following");
                            intent.putExtra("position", position);
                            addCommentResult.launch(intent);
                        });

                        DefaultItemAnimator animator = new DefaultItemAnimator();
                        mPlayerContainer.setItemAnimator(animator);
                        mPlayerContainer.setAdapter(mVideoAdapter);
                    }
                    // Paging is re-enabled only after a response with non-empty data.
                    loading = true;
                } else {
                    // An empty data string, or a failed fresh load below, shows the no-found text
                    // in place of the list.
                    mSwipe_layout.setVisibility(View.GONE);
                    mTxtNoFound.setVisibility(View.VISIBLE);
                }
            } else if (isAddedData) {
                // A failed next page keeps the list and is asked for again on the next scroll
                currentPage = currentPage - 1;
                loading = true;
            } else {
                mSwipe_layout.setVisibility(View.GONE);
                mTxtNoFound.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Fills the shared list of video ids the user has liked
    private void handleResponcelikeVideo(String result) {
        try {
            // The shared list is cleared by the caller before this runs. A response without a
            // "success" key throws and is only logged, leaving the list empty.
            if (result != null && new JSONObject(result).getString("success").equals("yes")) {
                String strData = new JSONObject(result).getString("data");
                String strvideo;
                if (new JSONObject(strData).has("video")) {
                    strvideo = new JSONObject(strData).getString("video");
                    JSONArray jsonArray = new JSONArray(strvideo);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String video_id;
                        // Each id is passed through Html.fromHtml to turn HTML entities into plain
                        // text; API 24 and later use the overload that takes a mode flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            video_id = Html.fromHtml(jsonObject1.getString("video_id"), Html.FROM_HTML_MODE_COMPACT).toString();
                        } else {
                            video_id = Html.fromHtml(jsonObject1.getString("video_id")).toString();
                        }
                        Constants.likeVideoList.add(video_id);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh flag is cleared before the adapter is notified, so the redraw it requests
        // happens once per set.
        if (Prefs.getBoolean(Constants.IS_REFRESH_VIDEO, false)) {
            Prefs.putBoolean(Constants.IS_REFRESH_VIDEO, false);
            if (mVideoAdapter != null) {
                mVideoAdapter.notifyDataSetChanged();
            }
        }

        // Every resume marks the app muted and silences the music stream. ADJUST_MUTE on API 23
        // and later keeps the volume level for a later unmute, while older versions set the volume
        // to 0.
        Prefs.putBoolean(Constants.IS_MUTE, true);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }
}
