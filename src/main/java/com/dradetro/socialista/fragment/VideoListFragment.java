/*
 * Shows a paged feed of videos from a remote listing service, with Popular/New tabs,
 * pull-to-refresh, a map button and muted playback. onCreateView wires the views and listeners,
 * fetches the ids of liked videos into Constants.likeVideoList, and starts nothing else until a
 * tab, refresh or onResume calls getList. getList posts a page request and handleResponce parses
 * the page counters, builds a hashtag string per item, appends to allVideoList and either notifies
 * the adapter or builds a new one. The scroll listener drives both paging, through currentPage,
 * totalPage and the loading flag, and a delayed player refresh through videoPlay. The activity
 * field is set in onAttach, which must run before onCreateView because almost every step uses it.
 */
package com.dradetro.socialista.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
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
import androidx.annotation.NonNull;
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
import com.dradetro.socialista.activity.ClustoringMapActivity;
import com.dradetro.socialista.activity.CommentsActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.adapter.VideoListAdapter;
import com.dradetro.socialista.connection.GPSTracker;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.VideoListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends Fragment {


    public RecyclerView mPlayerContainer;

    /**
     * Recomputed on each downward scroll to decide whether the last row has come into view.
     */
    private int visibleItemCount;
    private int totalItemCount;

    private int type;
    /**
     * Set by the constructor, so it holds the most recently constructed fragment; getInstance
     * creates one only when no fragment has been constructed yet.
     */
    private static VideoListFragment instance;
    public List<VideoListModel> allVideoList;
    public VideoListAdapter mVideoAdapter;
    public SwipeRefreshLayout mSwipe_layout;
    ProgressBar progressBarLoadMore;

    private LinearLayoutManager mLayoutManager;
    /**
     * Paging state: currentPage is the page last requested, and totalPage starts at 1 so no next
     * page is asked for until a response reports total_page.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * True when no next-page request is in flight; the scroll listener sets it false before
     * requesting and handleResponce sets it back to true.
     */
    private boolean loading = true;
    private int pastVisiblesItems;
    private String id, title_display;
    TabLayout tabLayout;
    private TextView mTvPopular, mTvNew;
    LinearLayout defaultResult;
    Activity activity;
    /**
     * First completely visible position seen on the last scroll event, with storedValue keeping
     * the one before it so a change can be detected.
     */
    int pastVisiblesItems2 = 0;
    int storedValue = 0;
    /**
     * Raised by videoPlay just before each video row is rebound.
     */
    public boolean fromScroll = false;
    /**
     * Used to run videoPlay 500 ms after the first fully visible row changes.
     */
    Handler handler = new Handler();
    // Releases the player and refreshes every video row so playback follows the scroll position
    Runnable videoPlay = new Runnable() {
        public void run() {
            try {
                // The player is released once per list item, while only rows whose file_type is
                // "1" are rebound; with types "1","0","1" releasePlayer runs three times and rows
                // 0 and 2 are notified.
                if (allVideoList.size() != 0) {
                    for (int i = 0; i < allVideoList.size(); i++) {
                        if (mVideoAdapter != null) {
                            mVideoAdapter.releasePlayer();
                        }
                        if (allVideoList.get(i).getFile_type().equals("1")) {
                            fromScroll = true;
                            mVideoAdapter.notifyItemChanged(i);
                        }
                    }
                }
                // Each position change posts another copy, so this drops copies still pending from
                // fast scrolling.
                handler.removeCallbacks(videoPlay);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };

    public VideoListFragment() {
        instance = this;
    }

    /**
     * Synchronized so two threads calling this at once cannot both find instance null and create
     * two fragments.
     */
    public static synchronized VideoListFragment getInstance() {
        if (instance == null) {
            instance = new VideoListFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        mPlayerContainer = view.findViewById(R.id.player_container);
        defaultResult = view.findViewById(R.id.topLayoutdefault);
        progressBarLoadMore = view.findViewById(R.id.progressBarLoadMore);
        tabLayout = view.findViewById(R.id.tabs);
        mSwipe_layout = view.findViewById(R.id.swipe_layout);
        // Type 2 is the Popular tab, the default; it is copied into the type field further down.
        Constants.type = 2;

        // On Android M and later, the map opens only if coarse or fine location is granted; with
        // both denied it asks for them instead and the map is not opened until the button is
        // tapped again.
        MainActivity.getInstance().mLinMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissionLauncher.launch(
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                        }
                    } else {
                        Intent intent = new Intent(activity, ClustoringMapActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, ClustoringMapActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Constants.likeVideoList is cleared inside the callback, so a failed request, which
        // arrives with a null result, still leaves it empty.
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
        allVideoList   = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(activity);
        mPlayerContainer.setLayoutManager(mLayoutManager);
        mPlayerContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging is checked only while scrolling down.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 3 rows on screen, first visible position 7 and 10 items give 3
                        // + 7 >= 10, so page currentPage + 1 is requested if it is below
                        // totalPage.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (currentPage < totalPage) {
                                // Cleared before the request so further scroll events cannot ask
                                // for the same page again until handleResponce sets it back.
                                loading = false;
                                // Incremented before the request; if no answer comes,
                                // handleResponce steps it back so the same page is asked for on
                                // the next scroll.
                                ++currentPage;
                                progressBarLoadMore.setVisibility(View.VISIBLE);
                                getList(false, true);
                            }
                        }
                    }
                }
                // Runs for scrolling in either direction; findFirstCompletelyVisibleItemPosition
                // gives -1 when no row is fully on screen, and a move such as 2 to 3 schedules
                // videoPlay.
                storedValue = pastVisiblesItems2;
                pastVisiblesItems2 = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (storedValue != pastVisiblesItems2) {
                    storedValue = pastVisiblesItems2;
                    handler.postDelayed(videoPlay, 500);
                }
            }
        });

        defaultResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the search text and reloads from page 1 with the normal listing.
                Constants.search = "";
                allVideoList.clear();
                getList(false, false);
            }
        });
        // Tabs are added before the listener is registered, so the automatic selection of the
        // first tab does not start a load.
        createTabIcons();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the Popular tab, which was added first in createTabIcons; any
                // other position is New and sets type 1.
                if (tab.getPosition() == 0) {
                    mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
                    mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);


                    mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
                    mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);

                    Constants.type = 2;
                    type = Constants.type;

                    // The list, adapter and container are cleared and hidden before reloading;
                    // handleResponce shows the container again when the answer arrives.
                    allVideoList.clear();
                    mPlayerContainer.setAdapter(null);
                    mPlayerContainer.setVisibility(View.GONE);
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
                    getList(false, false);
                }
            }

            // Tapping the already selected tab does nothing, so it does not reload.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mSwipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped and nothing is reloaded.
                if (!Utils.isConnectingToInternet(activity)) {
                    mSwipe_layout.setRefreshing(false);
                    return;
                }
                // A refresh always restyles the tabs as Popular and sets type 2, but does not
                // change which tab the TabLayout has selected.
                mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
                mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);


                mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
                mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);

                Constants.type = 2;
                type = Constants.type;

                allVideoList.clear();
                mPlayerContainer.setAdapter(null);
                mPlayerContainer.setVisibility(View.GONE);
                getList(false, false);
            }
        });
        getRect(new int[]{10, 10, 20, 20, 30, 30},
                new int[]{20, 100, 10, 110, 20, 100});

        new GPSTracker(activity);
        return view;
    }

    /**
     * Returns the first completely visible position from the last scroll event: 0 before any
     * scroll, -1 when no row is fully visible.
     */
    public int getVisiblePosition() {
        return pastVisiblesItems2;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and cancels any pending videoPlay so playback is not restarted while
        // paused.
        if (mVideoAdapter != null)
            mVideoAdapter.releasePlayer();
        if (videoPlay != null)
            handler.removeCallbacks(videoPlay);
    }

    /**
     * Builds the smallest rectangle holding all points (x[i], y[i]), starting from a zero-size
     * rect at the first point and growing it with each union. For the values passed in
     * onCreateView it ends as left 10, top 10, right 30, bottom 110. Empty arrays throw
     * ArrayIndexOutOfBoundsException.
     */
    private Rect getRect(int[] x, int[] y) {

        Rect area = new Rect();
        area.set(x[0], y[0], x[0], y[0]);

        for (int i = 1; i < x.length; i++) {
            area.union(x[i], y[i]);
        }
        return area;
    }

    /**
     * Both tabs inflate the same layout; Popular is added first so its position is 0, matching the
     * tab listener, and starts styled as selected.
     */
    private void createTabIcons() {

        View tabPopular = activity.getLayoutInflater().inflate(R.layout.tab_video, null);
        mTvPopular = tabPopular.findViewById(R.id.tab);
        mTvPopular.setText("POPULAR");
        mTvPopular.setTextColor(ContextCompat.getColor(activity, R.color.tab_selected));
        mTvPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.popular_selected, 0, 0);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabPopular));

        View tabNew = activity.getLayoutInflater().inflate(R.layout.tab_video, null);
        mTvNew = tabNew.findViewById(R.id.tab);
        mTvNew.setText("NEW");
        mTvNew.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselected));
        mTvNew.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_unselected, 0, 0);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabNew));
    }


    // Make Request
    public void getList(boolean showdialog, boolean isAddedData) {
        defaultResult.setVisibility(View.GONE);
        if (Utils.isConnectingToInternet(activity)) {
            ProgressDialogFragment dialog = null;
            if (showdialog) {
                dialog = new ProgressDialogFragment();
                dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
            }

            if (!isAddedData) {
                if (allVideoList != null)
                    allVideoList.clear();
                currentPage = 1;
            }
            // The request body sends the page number from currentPage and the stored user_id both
            // as user_id and as logged_id.
            JsonObject object = new JsonObject();
            object.addProperty("type", "4");
            object.addProperty("device_type", Constants.device_type);
            object.addProperty("searchtext", "");
            object.addProperty("page", currentPage);
            object.addProperty("user_id", Prefs.getString("user_id", ""));
            object.addProperty("logged_id", Prefs.getString("user_id", ""));
            // Effectively final copy so the callback can dismiss the dialog.
            ProgressDialogFragment finalDialog = dialog;

            Ion.with(activity)
                    .load("POST", "https://api.example/socialista/app/video/getvideolisting?")
                    .setJsonObjectBody(object)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (finalDialog != null) {
                                finalDialog.dismiss();
                            }
                            // The exception is not examined; a null result is what handleResponce
                            // treats as no answer.
                            handleResponce(result, isAddedData);
                        }
                    });
        } else if (isAddedData) {
            // Offline, a next page is handled as one that got no answer.
            handleResponce(null, true);
        }
    }

    // Load Response
    private void handleResponce(String result, boolean addmoredata) {

        try {

            // Spinners are stopped and the container shown first, so this happens even for a null
            // result or a parse failure.
            mSwipe_layout.setRefreshing(false);
            progressBarLoadMore.setVisibility(View.GONE);
            mPlayerContainer.setVisibility(View.VISIBLE);

            if (result == null) {
                // Example: page 2 was requested and no answer came, so currentPage returns to 1
                // and loading to true, and the next scroll to the end asks for page 2 again. For a
                // first-page load the list simply stays empty.
                if (addmoredata) {
                    --currentPage;
                    loading = true;
                }
                return;
            }
            // The server's total_page and page override the local counters; a missing or blank
            // value leaves the local one unchanged.
            if (new JSONObject(result).has("total_page") && !Utils.isStringNull(new JSONObject(result).getString("total_page")))
                totalPage = Integer.parseInt(new JSONObject(result).getString("total_page"));
            if (new JSONObject(result).has("page") && !Utils.isStringNull(new JSONObject(result).getString("page")))
                currentPage = Integer.parseInt(new JSONObject(result).getString("page"));

            // A response without a data field throws JSONException, which is logged, and the list
            // is left as it was.
            String data = new JSONObject(result).getString("data");
            Gson gson = new Gson();
            List<VideoListModel> listModel = gson.fromJson(data, new TypeToken<List<VideoListModel>>() {
            }.getType());

            if (listModel != null) {
                for (int i = 0; i < listModel.size(); i++) {
                    // Joins non-empty tag names with a leading '#' and no separator: tags "dance",
                    // "" and "fun" give "#dance#fun"; a null tag list gives an empty string.
                    StringBuilder builder = new StringBuilder();
                    if (listModel.get(i).getTags() != null) {
                        for (int j = 0; j < listModel.get(i).getTags().size(); j++) {
                            if (!listModel.get(i).getTags().get(j).getTag_name().equals("")) {
                                builder.append("#");
                                builder.append(listModel.get(i).getTags().get(j).getTag_name());
                            }
                        }
                    }
                    listModel.get(i).setTag(builder.toString());
                }
            }

            if (allVideoList != null && listModel != null) {
                allVideoList.addAll(listModel);
            }
            // When paging with an existing adapter, only a refresh is needed because the adapter
            // holds the same allVideoList the new page was appended to; otherwise a new adapter is
            // built around that list.
            if (addmoredata && mVideoAdapter != null) {
                mVideoAdapter.notifyDataSetChanged();
            } else {
                Constants.video_title = title_display;
                mVideoAdapter = new VideoListAdapter(activity, "VideoList", R.layout.row_detail_video, allVideoList, new VideoListAdapter.OnFeedListClickListener() {
                    @Override
                    public void onCommentClick(int position, String id) {
                        Intent intent = new Intent(activity, CommentsActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("from", "VideoList");
                        intent.putExtra("position", position);
                        // Opens the comments screen with the video id, its position and the
                        // "VideoList" origin; the result is handled by addCommentResult.
                        addCommentResult.launch(intent);
                    }
                });
                mPlayerContainer.setItemAnimator(new DefaultItemAnimator());
                mPlayerContainer.setAdapter(mVideoAdapter);
            }
            loading = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for use by onCreateView, the listeners and the network calls; the
        // fragment lifecycle calls this before onCreateView.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


    /**
     * Expects success "yes" with data.video as an array of objects with video_id; Html.fromHtml
     * turns each id's HTML text into plain text before it is added. Any other success value, or no
     * video key, leaves the list empty as the caller cleared it.
     */
    private void handleResponcelikeVideo(String result) {
        try {
            if (result == null)
                return;
            if (new JSONObject(result).getString("success").equals("yes")) {
                String data = new JSONObject(result).getString("data");
                if (new JSONObject(data).has("video")) {
                    String videos = new JSONObject(data).getString("video");
                    JSONArray data_array = new JSONArray(videos);
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject data_object = data_array.getJSONObject(i);
                        String video_id = Html.fromHtml(data_object.getString("video_id")).toString();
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
        String search = Constants.search;
        // One-shot flag: it is consumed here so the forced refresh happens once per setting.
        if (Prefs.getBoolean(Constants.IS_REFRESH_VIDEO, false)) {
            Prefs.putBoolean(Constants.IS_REFRESH_VIDEO, false);
            if (mVideoAdapter != null)
                mVideoAdapter.notifyDataSetChanged();
        }

        // Skipped on MainActivity's first pass; after that an empty search reloads page 1 with a
        // progress dialog, and a non-empty one shows the list stored in Constants.
        if (!MainActivity.getInstance().firstTime) {
            if (search.equals("")) {
                defaultResult.setVisibility(View.GONE);
                mVideoAdapter = null;
                allVideoList.clear();
                mPlayerContainer.setAdapter(null);
                mPlayerContainer.setVisibility(View.GONE);
                getList(true, false);
            } else {
                defaultResult.setVisibility(View.VISIBLE);
                // allVideoList now refers to the same list object as
                // Constants.allvideoListconstant, so later clears of allVideoList also empty that
                // stored list.
                allVideoList = Constants.allvideoListconstant;
                // Unlike the adapter built in handleResponce, this comment click does not add the
                // "from" extra.
                mVideoAdapter = new VideoListAdapter(activity, "VideoList", R.layout.row_detail_video, allVideoList, new VideoListAdapter.OnFeedListClickListener() {
                    @Override
                    public void onCommentClick(int position, String id) {
                        Intent intent = new Intent(activity, CommentsActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("position", position);
                        addCommentResult.launch(intent);
                    }
                });
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                mPlayerContainer.setLayoutManager(mLayoutManager);
                mPlayerContainer.setItemAnimator(new DefaultItemAnimator());
                mPlayerContainer.setAdapter(mVideoAdapter);
            }

            // When is_register is set, the default result panel is hidden even when showing search
            // results.
            if (Constants.is_register)
                defaultResult.setVisibility(View.GONE);
        }


        // Marks playback as muted and mutes the music stream: ADJUST_MUTE on Android M and later,
        // volume 0 below.
        Prefs.putBoolean(Constants.IS_MUTE, true);
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        allVideoList.size();

        if (mVideoAdapter != null) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the refresh spinner, then after 200 ms redraws the list and hides the spinner; no data
     * is requested. Posting to mSwipe_layout runs this on its UI thread after pending layout.
     */
    public void swipeRefersh() {
        mSwipe_layout.post(new Runnable() {
            @Override
            public void run() {
                mSwipe_layout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerContainer.invalidate();
                        mSwipe_layout.setRefreshing(false);
                    }
                }, 200);
            }
        });
    }


    /**
     * The launchers are registered as field initializers, during construction, which satisfies the
     * AndroidX rule that registerForActivityResult is called before the fragment is started.
     */
    ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract =
            new ActivityResultContracts.RequestMultiplePermissions();

    /**
     * The callback only computes whether any permission was granted; the map is not opened from
     * here.
     */
    public ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(multiplePermissionsContract, isGranted -> isGranted.containsValue(true));

    ActivityResultLauncher<Intent> addCommentResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // On RESULT_OK, the first row whose id matches the returned video_id takes the
                    // new comment count if total_size is not blank, and all rows are rebound. If
                    // no row matches, only the rebind happens. Exceptions such as a missing result
                    // intent are logged.
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        try {
                            String videoId = result.getData().getStringExtra("video_id");
                            for (int i = 0; i < allVideoList.size(); i++) {
                                if (allVideoList.get(i).getId().equals(videoId)) {
                                    String commentCount = result.getData().getStringExtra("total_size");
                                    if (!Utils.isStringNull(commentCount)) {
                                        allVideoList.get(i).setComment_count(commentCount);
                                    }
                                    break;
                                }
                            }
                            mVideoAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
}
