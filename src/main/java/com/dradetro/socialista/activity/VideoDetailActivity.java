/*
 * Shows one post (a video or an image) with its details and lets the user act on it.
 * Constants.video_id selects the post: onCreate sets up the views and calls getVideoDetails, and
 * handleResponce fills the screen from the reply, starts the comment fetch and builds the
 * ExoPlayer. Like, favourite, rate, flag, report and delete each send a POST request whose
 * callback updates this screen. Most of them also patch the list the user came from, chosen by the
 * "from" extra and Constants.current_video_position. When the screen is opened from a VIEW intent
 * or with the isUnivarsalLink extra, actions by a logged-out user restart the app at LoginActivity
 * instead.
 */
package com.dradetro.socialista.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.transition.Explode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.PostsCommentsListAdapter;
import com.dradetro.socialista.adapter.UsersLikesAdapter;
import com.dradetro.socialista.adapter.VideoDetailListAdapter;
import com.dradetro.socialista.authentication.LoginActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.FavouriteFragment;
import com.dradetro.socialista.fragment.FollowersFeedListFragment;
import com.dradetro.socialista.fragment.FollowingFeedListFragment;
import com.dradetro.socialista.fragment.NearMeBottomSheetDialogFragment;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.fragment.VideoListFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.CommentList;
import com.dradetro.socialista.model.PostDetailModel;
import com.dradetro.socialista.model.UserLikes;
import com.dradetro.socialista.model.VideoList;
import com.dradetro.socialista.model.VideoListModel;
import com.dradetro.socialista.views.GridSpacingItemDecoration;
import com.dradetro.socialista.views.MySpannable;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory;

import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every view registered with setOnClickListener(this) in
 * onCreate goes through the one switch in onClick, keyed by view id.
 */
public class VideoDetailActivity extends FabricActivity implements View.OnClickListener {
    PlayerView mExoPlayerView;
    RecyclerView mRvVideosList;
    FrameLayout mRlOverlayView;
    ImageButton mIvBtnVideoPlayPause, mIvBtnSoundOnOff, mIvBtnFullScreen, mIvBtnBack;
    LinearLayout mLinMore, mLlRateView, mLlDetailView, mLayoutLikes, mLayoutComments, mLlBackBlack, mLLBack, mLinFlag, mLlMoreComment;
    TextView mTvEmptyComment, mTvVideoTitle, mTvRatingCount, mTvLikeCount, mTvFavouriteCount, mTvVideoDescription, mTvVideoFrom, mTvName;
    TextView mTvPostTags;
    ImageView mIvImage, mIvMoreLikes, mIvProfile, mIvFlag, mIvFlagRed, mImgAddComment;
    NestedScrollView mNestedScrollView;
    /**
     * Holds a post removed from the Favourite list when the user un-favourites it, so a later
     * re-favourite can put the same object back at the same position; only index 0 is ever read.
     */
    private ArrayList<VideoListModel> tempFav;
    private PostsCommentsListAdapter adapter;
    private ArrayList<CommentList> allCommentList = new ArrayList<CommentList>();
    private static ArrayList<CommentList> allCommentListTemp = new ArrayList<CommentList>();
    /**
     * Progress dialog shown by rate_image and kept in a field because it is dismissed elsewhere:
     * by rateResponce on failure, or by the getVideoDetails(false) callback after a successful
     * rating.
     */
    private ProgressDialogFragment dialogRating;
    private ArrayList<VideoList> allVideoList;
    private ArrayList<UserLikes> allUserLikes = new ArrayList<UserLikes>();
    private UsersLikesAdapter usersLikesAdapter;
    RecyclerView mRvLikes, mRvComments;
    RatingBar mRatingBar;
    /**
     * video_file is the full media URL (server base plus the relative path), video_file_half is
     * the bare relative path passed to the edit screen, and fileType is "2" for an image post,
     * with "1" marking a video.
     */
    private String video_file = "", video_file_half = "", fileType = "";
    private int favcount = 0;
    /**
     * Server id of the post as read from the last detail reply; addComment sends this rather than
     * Constants.video_id, and handleResponce keeps the two equal.
     */
    private String id = "", title = "", description = "";
    private double rating = 0.0;
    /**
     * Server flags are kept as strings: "1" means favourited or liked by the current user, "0"
     * means not. likeResponce flips like_status locally after each successful toggle.
     */
    private String fav_status = "0";
    private String video_thumb = "";
    private String user_name = "";
    private String user_id = "";
    /**
     * Rating the current user already gave, as returned by the server; the rating dialog opens
     * only while it equals "0".
     */
    private String givemyrate = "";
    private String like_status = "0";
    private String flag_status = "0";
    EditText mEtComments;
    /**
     * True while the player volume has been forced to 0 by soundOnOff, and false while playback
     * uses the saved currentvolume.
     */
    private boolean isSoundOn = false;
    private boolean isLikePopUpItem = false;
    /**
     * Set when the screen was reached through a link or flagged as such by the caller. Leaving the
     * screen then restarts the app's root activity, and actions that need an account send
     * logged-out users to LoginActivity.
     */
    private boolean isUniversalLink = false;
    /**
     * Player volume captured in playVideo right after preparing the source, used to restore sound
     * when soundOnOff unmutes.
     */
    private float currentvolume = 1;
    /**
     * Shared by every instance; onCreate installs it as the process-wide default CookieHandler.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private ExoPlayer mPlayer;
    /**
     * Playback bookkeeping: playerNeedsSource tells initializePlayer that a freshly built player
     * still needs playVideo, and the window and position are saved by releasePlayer for the seek
     * in initializePlayer, which only happens while isTimelineStatic is true.
     */
    private boolean playerNeedsSource;
    private boolean isTimelineStatic;
    private int playerWindow;
    private long playerPosition;
    private VideoDetailListAdapter mVideoAdapter;

    static {
        // ACCEPT_ORIGINAL_SERVER stores a cookie only when its domain matches the host that sent
        // it.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before super.onCreate and setContentView create
        // the window decor. Without it the Explode exit transition set below would have no effect.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        getWindow().setExitTransition(new Explode());
        setContentView(R.layout.video_detail_activity);

        mExoPlayerView = findViewById(R.id.videoPlayer);
        mRvVideosList = findViewById(R.id.rvVideosList);
        mRlOverlayView = findViewById(R.id.rlOverlayView);
        mIvBtnVideoPlayPause = findViewById(R.id.ivBtnVideoPlayPause);
        mIvBtnSoundOnOff = findViewById(R.id.ivBtnSoundOnOff);
        mIvBtnFullScreen = findViewById(R.id.ivBtnFullScreen);
        mTvPostTags = findViewById(R.id.tvPostTags);
        mIvBtnBack = findViewById(R.id.ivBtnBack);
        mLinMore = findViewById(R.id.linMore);
        mTvVideoTitle = findViewById(R.id.tvVideoTitle);
        mTvRatingCount = findViewById(R.id.tvRatingCount);
        mTvLikeCount = findViewById(R.id.tvLikeCount);
        mTvFavouriteCount = findViewById(R.id.tvFavouriteCount);
        mTvVideoDescription = findViewById(R.id.tvVideoDescription);
        mIvProfile = findViewById(R.id.ivProfile);
        mTvName = findViewById(R.id.tvTitle);
        mIvImage = findViewById(R.id.ivImage);
        mTvVideoFrom = findViewById(R.id.tvVideoFrom);
        mIvMoreLikes = findViewById(R.id.ivMoreLikes);
        mLlRateView = findViewById(R.id.llRateView);
        mRvLikes = findViewById(R.id.rvLikes);
        mRvComments = findViewById(R.id.rvComments);
        mRatingBar = findViewById(R.id.ratingBar);
        mLlDetailView = findViewById(R.id.llDetailView);
        mLayoutLikes = findViewById(R.id.layoutLikes);
        mLayoutComments = findViewById(R.id.layoutComments);
        mLlBackBlack = findViewById(R.id.linBackBlack);
        mLLBack = findViewById(R.id.linBack);
        mTvEmptyComment = findViewById(R.id.tvEmptyComment);
        mNestedScrollView = findViewById(R.id.nestedScrollView);
        mLinFlag = findViewById(R.id.linFlag);
        mIvFlag = findViewById(R.id.ivFlag);
        mIvFlagRed = findViewById(R.id.ivFlagRed);
        mImgAddComment = findViewById(R.id.imgAddComment);
        mEtComments = findViewById(R.id.etComments);
        mLlMoreComment = findViewById(R.id.llMoreComment);

        // A boolean resource picks the layout variant; when it is true the screen is locked to
        // portrait, and the same flag later chooses between the two icon sets for like and
        // favourite.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Unmute the music stream if it is muted
        Prefs.putBoolean(Constants.Is_Chat_open, false);
        // On API 23 and above the music stream is checked directly. The direction 100 is
        // AudioManager.ADJUST_UNMUTE, and flag 0 shows no volume UI.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
            }
        } else {
            // Below API 23 there is no isStreamMute, so a saved IS_MUTE preference decides. When
            // it is set, the music stream is set to half its maximum by integer division; for
            // example a maximum of 15 gives 7.
            boolean is_mute = Prefs.getBoolean(Constants.IS_MUTE, false);
            if (is_mute) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
            }
        }

        // Gives the like counter its "not liked" icon from the layout variant's icon set;
        // handleResponce switches to the filled icon only when the server says the post is liked.
        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {
                mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_thumb_up_gray_24, 0, 0, 0);
            } else {
                mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_gray_thump_24, 0, 0, 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Both lists are created before the adapters below take them as their data.
        allVideoList = new ArrayList<>();
        tempFav = new ArrayList<>();

        // These views share the switch in onClick; each case dispatches on the view id.
        mIvBtnBack.setOnClickListener(this);
        mIvBtnFullScreen.setOnClickListener(this);
        mLinMore.setOnClickListener(this);
        mIvBtnVideoPlayPause.setOnClickListener(this);
        mTvLikeCount.setOnClickListener(this);
        mTvFavouriteCount.setOnClickListener(this);
        mIvBtnSoundOnOff.setOnClickListener(this);
        mLinFlag.setOnClickListener(this);
        mLlMoreComment.setOnClickListener(this);

        // The three-dot menu, flag button, profile image and dark back button are shown here, and
        // the light back layout is hidden.
        mLinMore.setVisibility(View.VISIBLE);
        mLinFlag.setVisibility(View.VISIBLE);
        mIvProfile.setVisibility(View.VISIBLE);
        mLlBackBlack.setVisibility(View.VISIBLE);
        mLLBack.setVisibility(View.GONE);

        // Pauses playback before leaving. From a link, the app is restarted at LoginActivity when
        // no user id is stored or at MainActivity otherwise, and CLEAR_TASK with NEW_TASK removes
        // this screen from the back stack. Any other entry simply finishes.
        mLlBackBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayer();
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, MainActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    }
                } else {
                    VideoDetailActivity.this.finish();
                }
            }
        });

        // A VIEW intent with data is a link: its last path segment is taken as the post id and
        // stored in Constants.video_id before getVideoDetails reads it. For example a path ending
        // in /posts/123 selects post 123.
        if (null != getIntent()) {
            String action = getIntent().getAction();
            Uri data = getIntent().getData();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                isUniversalLink = true;
                String video_id = data.getLastPathSegment();
                Utils.isLogRead("User id from deep link", video_id);
                Constants.video_id = video_id;
            } else {
                // For a normal launch, the caller may pass isUnivarsalLink so a screen started
                // from a link keeps the login redirects.
                if (getIntent().hasExtra("isUnivarsalLink")) {
                    if (getIntent().getBooleanExtra("isUnivarsalLink", false)) {
                        isUniversalLink = true;
                    } else {
                        isUniversalLink = false;
                    }
                }
            }
        }

        // Initial comment adapter over the empty allCommentList. A tap passes the commenter's id
        // to OtherUserDetailsActivity through Constants.user_id_detail, and a logged-out link
        // visitor goes to LoginActivity instead.
        adapter = new PostsCommentsListAdapter(VideoDetailActivity.this, R.layout.row_description_comments, allCommentList, new OnItemClick() {
            @Override
            public void OnItemClickListener(int position) {
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        Constants.user_id_detail = allCommentList.get(position).getUser_id();
                        startActivity(new Intent(VideoDetailActivity.this, OtherUserDetailsActivity.class));
                    }
                } else {
                    Constants.user_id_detail = allCommentList.get(position).getUser_id();
                    startActivity(new Intent(VideoDetailActivity.this, OtherUserDetailsActivity.class));
                }
            }
        });
        // Reverse layout puts the first list item at the bottom. Nested scrolling is off so the
        // surrounding NestedScrollView scrolls the whole page, and the list stays hidden until
        // commentsList gets data.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        mRvComments.setNestedScrollingEnabled(false);
        mRvComments.setLayoutManager(layoutManager);
        mRvComments.setItemAnimator(new DefaultItemAnimator());
        mRvComments.setAdapter(adapter);
        mRvComments.setVisibility(View.GONE);

        // Initialize Likes
        mRvLikes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The arrow beside the likers row opens PostsLikesActivity for the current post id, behind
        // the same login check as other actions.
        mIvMoreLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        Intent intent = new Intent(VideoDetailActivity.this, PostsLikesActivity.class);
                        intent.putExtra("id", Constants.video_id);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(VideoDetailActivity.this, PostsLikesActivity.class);
                    intent.putExtra("id", Constants.video_id);
                    startActivity(intent);
                }
            }
        });

        // Tapping a related post resets the overlay to its play state, scrolls to the top and
        // releases the player. It then switches Constants.video_id and reloads; handleResponce
        // rebuilds the player because mPlayer is now null.
        mVideoAdapter = new VideoDetailListAdapter(VideoDetailActivity.this, R.layout.row_video_detail, allVideoList, new OnRecyclerViewItemClick() {
            @Override
            public void onViewClick(int position) {
                mIvBtnVideoPlayPause.setImageResource(R.drawable.video_play_white_icon);
                mRlOverlayView.setVisibility(View.VISIBLE);
                mNestedScrollView.scrollTo(0, 0);
                releasePlayer();
                Constants.video_id = allVideoList.get(position).getVideoId();
                getVideoDetails(true);
            }
        });

        // Two-column grid; the decoration is given the same span count of 2, with 30 as its
        // spacing.
        mRvVideosList.setLayoutManager(new GridLayoutManager(this, 2));
        mRvVideosList.setItemAnimator(new DefaultItemAnimator());
        mRvVideosList.setAdapter(mVideoAdapter);
        mRvVideosList.addItemDecoration(new GridSpacingItemDecoration(2, 30, false));

        // The first load. Constants.video_id must already hold the post id, set either by the link
        // branch above or by the screen that started this one.
        getVideoDetails(true);

        // Any touch on the comments hides the keyboard. Returning false leaves the event
        // unconsumed, so the list still scrolls.
        mRvComments.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(VideoDetailActivity.this);
                return false;
            }
        });

        // Sends the typed comment. A blank entry only shows the blank-comment dialog; otherwise
        // the keyboard is hidden and focus cleared before the request starts.
        mImgAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        if (!Utils.isStringNull(mEtComments.getText().toString())) {
                            Utils.hideKeyboard(VideoDetailActivity.this);
                            mEtComments.clearFocus();
                            addComment(mEtComments.getText().toString());
                        } else {
                            DialogAlert.show_dialog_ok(VideoDetailActivity.this, getResources().getString(R.string.blank_comments), new OnItemClick() {
                                @Override
                                public void OnItemClickListener(int position) {

                                }
                            });
                        }
                    }
                } else {
                    if (!Utils.isStringNull(mEtComments.getText().toString())) {
                        Utils.hideKeyboard(VideoDetailActivity.this);
                        mEtComments.clearFocus();
                        addComment(mEtComments.getText().toString());
                    } else {
                        DialogAlert.show_dialog_ok(VideoDetailActivity.this, getResources().getString(R.string.blank_comments), new OnItemClick() {
                            @Override
                            public void OnItemClickListener(int position) {

                            }
                        });
                    }
                }
            }
        });

        // Opens FullScreenVideoPlayer for the current media, and only while a connection is
        // available. image_path is video_file in both cases; isVideo is true only when fileType is
        // "1". current_video_position is reset to 0 before the new screen starts.
        mIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
                            Constants.current_video_position = 0;
                            Intent videoDetailintent = new Intent(VideoDetailActivity.this, FullScreenVideoPlayer.class);
                            videoDetailintent.putExtra("video_title", title);
                            videoDetailintent.putExtra("video_file", video_file);
                            String image_path = video_file;
                            boolean isVideo = false;
                            if (fileType.equals("1")) {
                                isVideo = true;
                                image_path = video_file;
                            }
                            videoDetailintent.putExtra("image_path", image_path);
                            videoDetailintent.putExtra("isVideo", isVideo);
                            videoDetailintent.putExtra("isFromDescription", true);
                            videoDetailintent.putExtra("rating", String.valueOf(rating));
                            startActivity(videoDetailintent);
                        }
                    }
                } else {
                    if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
                        Constants.current_video_position = 0;
                        Intent videoDetailintent = new Intent(VideoDetailActivity.this, FullScreenVideoPlayer.class);
                        videoDetailintent.putExtra("video_title", title);
                        videoDetailintent.putExtra("video_file", video_file);
                        String image_path = video_file;
                        boolean isVideo = false;
                        if (fileType.equals("1")) {
                            isVideo = true;
                            image_path = video_file;
                        }
                        videoDetailintent.putExtra("image_path", image_path);
                        videoDetailintent.putExtra("isVideo", isVideo);
                        videoDetailintent.putExtra("isFromDescription", true);
                        videoDetailintent.putExtra("rating", String.valueOf(rating));
                        startActivity(videoDetailintent);
                    }
                }
            }
        });

        // TODO - EXO Player
        mExoPlayerView.setUseController(false);
        // The default controller stays hidden; playback is driven by the custom overlay and
        // gestures.
        mExoPlayerView.requestFocus();
        // onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap
        // never toggles the overlay twice.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mRlOverlayView.getVisibility() == View.VISIBLE) {
                    mRlOverlayView.setVisibility(View.GONE);
                } else {
                    mRlOverlayView.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });

        // The touch counts as consumed only when the detector handles it, which here means a
        // confirmed single tap or a double tap.
        mExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });


        mExoPlayerView.setUseController(false);

        // The comparison makes sure the shared manager is installed only once, even though each
        // new instance runs this code again.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // TODO - Back Press
        getOnBackPressedDispatcher().addCallback(VideoDetailActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // While the details panel shows, back releases the player and leaves, with the
                // same link handling as the dark back button. When fullscreenMode has hidden the
                // panel, back only brings it back.
                if (mLlDetailView.getVisibility() == View.VISIBLE) {
                    releasePlayer();
                    if (isUniversalLink) {
                        if (Prefs.getString("user_id", "").equals("")) {
                            Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent.putExtra("isUnivarsalLink", true);
                            startActivity(loginIntent);
                            VideoDetailActivity.this.finish();
                        } else {
                            Intent loginIntent = new Intent(VideoDetailActivity.this, MainActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginIntent);
                            VideoDetailActivity.this.finish();
                        }
                    } else {
                        VideoDetailActivity.this.finish();
                    }
                } else {
                    mLlDetailView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // TODO - Get Video Details
    private void getVideoDetails(boolean callApi) {
        // callApi true shows a fresh progress dialog. False is used after a rating, when
        // dialogRating is already on screen and must be the one dismissed.
        ProgressDialogFragment dialog = null;
        if (callApi) {
            dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        }
        // Effectively final copy so the asynchronous callback can reach the dialog.
        ProgressDialogFragment finalDialog = dialog;
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
            JsonObject map = new JsonObject();
            // A logged-out user sends an empty user_id.
            if (Prefs.getString("user_id", "").equals("")) {
                map.addProperty("user_id", "");
            } else {
                map.addProperty("user_id", Prefs.getString("user_id", ""));

            }
            map.addProperty("video_id", Constants.video_id);
            // The reply comes back as a raw string; on a network failure result is null and
            // handleResponce ignores it.
            Ion
                    .with(VideoDetailActivity.this)
                    .load("POST", "https://socialista-api.example/socialista/app/video/getvideodetail?")
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Dismisses whichever dialog this call is responsible for before
                            // parsing, so a failed or partial parse still clears the spinner.
                            if (callApi && finalDialog != null) {
                                finalDialog.dismiss();
                            } else {
                                dialogRating.dismiss();
                            }
                            handleResponce(result);
                        }
                    });
        } else if (finalDialog != null) {
            finalDialog.dismiss();
        } else {
            dialogRating.dismiss();
        }
    }

    //    todo : getCommentList
    private void commentsList(boolean isAddedComment, final String message) {
        // Requests only page 1 of comments; when total_page is greater than 1, the "more comments"
        // entry opens CommentsActivity for the full list.
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
            JsonObject map = new JsonObject();
            map.addProperty("page", "1");
            map.addProperty("video_id", Constants.video_id);
            Ion
                    .with(VideoDetailActivity.this)
                    .load("POST", "https://socialista-api.example/socialista/app/video/commentListing?")
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (result != null) {
                                try {
                                    if (new JSONObject(result).getString("success").equals("yes")) {

                                        if (Integer.parseInt(new JSONObject(result).getString("total_page")) > 1) {
                                            mLlMoreComment.setVisibility(View.VISIBLE);
                                        } else {
                                            mLlMoreComment.setVisibility(View.GONE);

                                        }
                                        // Gson turns the data array into a new list and assigns it
                                        // to allCommentList, so the field now points at a
                                        // different list from the one the first adapter was built
                                        // with. That is why a new adapter is created below instead
                                        // of only notifying the old one.
                                        String data = new JSONObject(result).getString("data");

                                        Type listType = new TypeToken<List<CommentList>>() {
                                        }.getType();
                                        if (!data.equals("")) {
                                            allCommentList.clear();
                                            allCommentListTemp = new Gson().fromJson(data, listType);
                                            allCommentList = new Gson().fromJson(data, listType);
                                            mRvComments.setVisibility(View.VISIBLE);
                                            mTvEmptyComment.setVisibility(View.GONE);

                                        } else {
                                            mLlMoreComment.setVisibility(View.GONE);
                                            if (allCommentList == null && allCommentList.size() < 0) {
                                                mTvEmptyComment.setVisibility(View.VISIBLE);
                                                mRvComments.setVisibility(View.GONE);
                                            }
                                        }

                                        // Rebuilt adapter over the fresh list, with the same
                                        // profile-opening click rule as the one made in onCreate.
                                        adapter = new PostsCommentsListAdapter(VideoDetailActivity.this, R.layout.row_description_comments, allCommentList, new OnItemClick() {
                                            @Override
                                            public void OnItemClickListener(int position) {
                                                if (isUniversalLink) {
                                                    if (Prefs.getString("user_id", "").equals("")) {
                                                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                                                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        loginIntent.putExtra("isUnivarsalLink", true);
                                                        startActivity(loginIntent);
                                                        VideoDetailActivity.this.finish();
                                                    } else {
                                                        Constants.user_id_detail = allCommentList.get(position).getUser_id();
                                                        startActivity(new Intent(VideoDetailActivity.this, OtherUserDetailsActivity.class));
                                                    }
                                                } else {
                                                    Constants.user_id_detail = allCommentList.get(position).getUser_id();
                                                    startActivity(new Intent(VideoDetailActivity.this, OtherUserDetailsActivity.class));
                                                }
                                            }
                                        });
                                        mRvComments.setAdapter(adapter);
                                        mLayoutComments.setVisibility(View.VISIBLE);
                                        adapter.notifyDataSetChanged();

                                        // After the user adds a comment, the comment count of the
                                        // same post in the source list is raised by one. The list
                                        // is picked by the "from" extra and the row by
                                        // Constants.current_video_position, so "4" becomes "5".
                                        // The count is stored as a string, parsed and rebuilt.
                                        if (isAddedComment) {
                                            if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("VideoList")) {
                                                VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).setComment_count("" + (Integer.parseInt(VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).getComment_count()) + 1));
                                                VideoListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                                            } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Following")) {
                                                FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setComment_count("" + (Integer.parseInt(FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).getComment_count()) + 1));
                                                FollowingFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                                            } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Followers")) {
                                                FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setComment_count("" + (Integer.parseInt(FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).getComment_count()) + 1));
                                                FollowersFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                                            } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Favourite")) {
                                                FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).setComment_count("" + (Integer.parseInt(FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).getComment_count()) + 1));
                                                FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        mLlMoreComment.setVisibility(View.GONE);
                                        mTvEmptyComment.setVisibility(View.VISIBLE);
                                        mRvComments.setVisibility(View.GONE);
                                    }
                                    // The server message from add_comment is shown only after the
                                    // list reload, so it appears over the updated comments.
                                    if (isAddedComment) {
                                        DialogAlert.show_dialog(VideoDetailActivity.this, message);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        }
                    });
        }
    }

    //    TODO : add comment
    private void addComment(String comment) {
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            // The request body is JSON with the stored user id, the comment text and the post id
            // from the last detail reply.
            JsonObject map = new JsonObject();
            map.addProperty("user_id", Prefs.getString("user_id", ""));
            map.addProperty("comment", comment);
            map.addProperty("video_id", id);

            Ion.with(VideoDetailActivity.this).load("POST", "https://socialista-api.example/socialista/app/video/add_comment")
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            dialog.dismiss();
                            if (result != null) {
                                try {
                                    String success = new JSONObject(result).getString("success");
                                    String message = new JSONObject(result).getString("message");
                                    // On success the input is cleared and the comment list
                                    // reloaded with isAddedComment true, which also bumps the
                                    // count in the source list and shows the message.
                                    if (success.equals("yes")) {
                                        mEtComments.setText("");
                                        commentsList(true, message);
                                    } else {
                                        DialogAlert.show_dialog(VideoDetailActivity.this, message);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow finishes the screen without the link handling used by the
        // back buttons.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleResponce(String result) {
        if (result != null) {
            try {
                String profile_picture = "";
                // Reset before parsing so a reply without like_status does not keep the liked
                // state of the previously shown post.
                like_status = "0";
                Utils.isLogRead("result", "----" + result);

                JSONObject jsonObject = new JSONObject(result).getJSONObject("data");

                // The reply's video_file is a path relative to the server base. The full URL feeds
                // Glide and the player, and the relative one is handed to the edit screen.
                video_file = "https://socialista-api.example/socialista/" + jsonObject.getString("video_file");
                video_file_half = jsonObject.getString("video_file");
                int like_count = 0;
                // likecount is optional and defaults to 0.
                if (jsonObject.has("likecount")) {
                    like_count = jsonObject.getInt("likecount");
                }
                // Tags are parsed separately through PostDetailModel inside their own try, so a
                // bad tag list does not stop the rest of the screen from filling.
                try {
                    PostDetailModel postDetailModel = new Gson().fromJson(jsonObject.toString(), PostDetailModel.class);
                    StringBuilder s = new StringBuilder();
                    if (postDetailModel.getTags() != null) {
                        for (int tag_obj = 0; tag_obj < postDetailModel.getTags().size(); tag_obj++) {
                            s.append("#").append(postDetailModel.getTags().get(tag_obj).getTag_name());

                        }
                    }
                    // Tags are joined as "#" plus name with no separator. Names "fun" and "trip"
                    // give "#fun#trip"; a newline before "#" is dropped and any other newline
                    // becomes a space.
                    mTvPostTags.setText(s.toString().replaceAll("\n#", "#").replaceAll("\n", " "));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reply's id overwrites Constants.video_id, so every later request from this
                // screen uses the id the server returned.
                if (jsonObject.has("id")) {
                    id = jsonObject.getString("id");
                    Constants.video_id = id;
                }
                // Starts the comment fetch now; it runs asynchronously while the rest of the reply
                // is parsed.
                commentsList(false, "");

                if (jsonObject.has("file_type")) {
                    fileType = jsonObject.getString("file_type");
                    // File type "2" is an image: the player and overlay are hidden and Glide fits
                    // the file into mIvImage. Any other type shows the player and hides the image.
                    if (fileType.equals("2")) {
                        mExoPlayerView.setVisibility(View.GONE);
                        mRlOverlayView.setVisibility(View.GONE);
                        Glide
                                .with(VideoDetailActivity.this)
                                .load(video_file)
                                .fitCenter()
                                .into(mIvImage);

                        mIvImage.setVisibility(View.VISIBLE);

                    } else {
                        mExoPlayerView.setVisibility(View.VISIBLE);
                        mRlOverlayView.setVisibility(View.VISIBLE);
                        mIvImage.setVisibility(View.GONE);
                    }
                }

                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                // url_title is stored globally and used by the share action to build the post
                // link.
                if (jsonObject.has("url_title")) {
                    Constants.share_url = jsonObject.getString("url_title");
                }
                if (jsonObject.has("description")) {
                    description = jsonObject.getString("description");
                }
                if (jsonObject.has("rating")) {
                    rating = jsonObject.getDouble("rating");
                }
                if (jsonObject.has("favourite_status")) {
                    fav_status = jsonObject.getString("favourite_status");
                }
                if (jsonObject.has("favcount")) {
                    favcount = jsonObject.getInt("favcount");
                }
                if (jsonObject.has("video_thumb")) {
                    video_thumb = jsonObject.getString("video_thumb");
                }
                if (jsonObject.has("user_name")) {
                    user_name = jsonObject.getString("user_name");
                }
                if (jsonObject.has("user_id")) {
                    user_id = jsonObject.getString("user_id");
                }
                if (jsonObject.has("given_rating")) {
                    givemyrate = jsonObject.getString("given_rating");
                }
                if (jsonObject.has("like_status")) {
                    like_status = jsonObject.getString("like_status");
                }
                if (jsonObject.has("is_flaged")) {
                    flag_status = jsonObject.getString("is_flaged");
                }
                if (jsonObject.has("profile_picture")) {
                    profile_picture = jsonObject.getString("profile_picture");
                }

                // The owner's id is exposed through Constants for other screens.
                Constants.current_video_user_id = user_id;

                mTvName.setText(user_name);


                // Rebuilds the five small star views each time so a reload does not duplicate
                // them; every star gets an 8 px left margin.
                mLlRateView.removeAllViews();
                for (int i = 1; i <= 5; i++) {
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        linearParams.setMargins(8, 0, 0, 0);
                    }
                    imageView.setLayoutParams(linearParams);
                    // Stars up to the integer part of the rating are filled: a rating of 3.7 casts
                    // to 3, so stars 1 to 3 are selected and 4 and 5 are not.
                    if (i <= (int) rating) {
                        Picasso.get().load(R.drawable.selected_star_small).into(imageView);
                    } else {
                        Picasso.get().load(R.drawable.unselected_star_small).into(imageView);
                    }
                    mLlRateView.addView(imageView);
                }
                // The RatingBar gets the exact value, so 3.7 is shown with partial fill where the
                // small stars round down.
                mRatingBar.setRating((float) rating);
                // Clears the saved mute flag that onCreate consults below API 23.
                Prefs.putBoolean(Constants.IS_MUTE, false);

// todo: bind video data to exoplayer

                initializePlayer();

                // Only the liked state changes the icon here; the "not liked" icon set in onCreate
                // stays otherwise.
                if (like_status.equals("1")) {
                    if (getResources().getBoolean(R.bool.portrait_only)) {
                        mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_thumb_up_blue_24, 0, 0, 0);
                    } else {
                        mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_thumb_24, 0, 0, 0);
                    }
                }

                mTvLikeCount.setText(String.valueOf(like_count));
                if (fav_status.equals("1")) {
                    if (getResources().getBoolean(R.bool.portrait_only)) {
                        mTvFavouriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_fab_icon_24, 0, 0, 0);
                    } else {
                        mTvFavouriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_fav_icon_24_, 0, 0, 0);
                    }
                }
                mTvFavouriteCount.setText(String.valueOf(favcount));
                if (flag_status.equals("1")) {
                    mIvFlagRed.setVisibility(View.VISIBLE);
                    mIvFlag.setVisibility(View.GONE);
                } else {
                    mIvFlagRed.setVisibility(View.GONE);
                    mIvFlag.setVisibility(View.VISIBLE);
                }
                mTvVideoTitle.setText(title);

                mTvVideoFrom.setText("From " + user_name);
                mTvVideoDescription.setText(description);
                // After the description is laid out, text longer than 5 lines is cut to 5 with a
                // read-more link. The listener removes itself first so this check runs once per
                // load.
                final int finalLine_count = 5;
                mTvVideoDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // NOTE: for API Level above 16 use removeOnGlobalLayoutListener instead.
                        mTvVideoDescription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Utils.isLogRead("Line Count", "Count : " + mTvVideoDescription.getLineCount());
                        if (mTvVideoDescription.getLineCount() > finalLine_count) {
                            makeTextViewResizable(mTvVideoDescription, finalLine_count, getResources().getString(R.string.read_more), true);
                        }
                    }
                });

                // The "video" array lists related posts for the grid. The list is cleared first,
                // and the current post is skipped by comparing ids with Constants.video_id.
                JSONArray jsonArray = jsonObject.getJSONArray("video");
                allVideoList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    String videoId = jObject.getString("id");
                    String videoTitle, videoDescription, videoThumb, videoFile;
                    // Text fields are passed through Html.fromHtml to decode markup and entities,
                    // so "&amp;" becomes "&". API 24 and above needs the flags argument; the
                    // one-argument form is used below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        videoTitle = Html.fromHtml(jObject.getString("title"), Html.FROM_HTML_MODE_COMPACT).toString();
                        videoDescription = Html.fromHtml(jObject.getString("description"), Html.FROM_HTML_MODE_COMPACT).toString();
                        videoThumb = Html.fromHtml(jObject.getString("video_thumb"), Html.FROM_HTML_MODE_COMPACT).toString();
                        videoFile = Html.fromHtml(jObject.getString("video_file"), Html.FROM_HTML_MODE_COMPACT).toString();
                    } else {
                        videoTitle = Html.fromHtml(jObject.getString("title")).toString();
                        videoDescription = Html.fromHtml(jObject.getString("description")).toString();
                        videoThumb = Html.fromHtml(jObject.getString("video_thumb")).toString();
                        videoFile = Html.fromHtml(jObject.getString("video_file")).toString();
                    }
                    String likeCount = jObject.getString("likecount");
                    String unlikeCount = jObject.getString("unlikecount");
                    String user_id = jObject.getString("user_id");
                    String rating = jObject.getString("rating");
                    String time = jObject.getString("time");
                    String likeStatus = jObject.getString("like_status");
                    String givenRating = jObject.getString("given_rating");
                    if (!videoId.equals(Constants.video_id)) {
                        allVideoList.add(new VideoList(videoId, videoTitle, videoDescription, videoThumb, user_id, videoFile, likeCount, unlikeCount, rating, time, likeStatus, givenRating));
                    }
                }

                // Likers come as an array mapped by Gson to UserLikes. allUserLikes is cleared and
                // refilled in place rather than replaced, so likeResponce can edit the same list
                // later.
                JSONArray array = jsonObject.getJSONArray("like_users");

                Type userLikes = new TypeToken<List<UserLikes>>() {
                }.getType();
                List<UserLikes> personList = new Gson().fromJson(array.toString(), userLikes);
                allUserLikes.clear();

                allUserLikes.addAll(personList);

                // The default avatar shows while Glide loads the profile picture, and it is reused
                // on error.
                mIvProfile.setImageResource(R.drawable.no_avatar);
                Glide
                        .with(this)
                        .asBitmap()
                        .load("https://socialista-api.example/socialista/" + profile_picture)
                        .centerCrop()
                        .error(R.drawable.no_avatar)
                        .into(new BitmapImageViewTarget(mIvProfile) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // The loaded bitmap is wrapped in a circular RoundedBitmapDrawable
                                // instead of being set directly.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                mIvProfile.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                // A tap on a liker opens that user's profile through Constants.user_id_detail,
                // with the same login redirect as the other lists.
                usersLikesAdapter = new UsersLikesAdapter(VideoDetailActivity.this, R.layout.row_description_likes_user, allUserLikes, new OnItemClick() {
                    @Override
                    public void OnItemClickListener(int position) {
                        if (isUniversalLink) {
                            if (Prefs.getString("user_id", "").equals("")) {
                                Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                loginIntent.putExtra("isUnivarsalLink", true);
                                startActivity(loginIntent);
                                VideoDetailActivity.this.finish();
                            } else {
                                Constants.user_id_detail = allUserLikes.get(position).getUser_id();
                                startActivity(new Intent(VideoDetailActivity.this, OtherUserDetailsActivity.class));
                            }
                        } else {
                            Constants.user_id_detail = allUserLikes.get(position).getUser_id();
                            startActivity(new Intent(VideoDetailActivity.this, OtherUserDetailsActivity.class));
                        }
                    }
                });
                mRvLikes.setAdapter(usersLikesAdapter);

                // The likers section is hidden when nobody has liked the post.
                if (allUserLikes.size() == 0) {
                    mLayoutLikes.setVisibility(View.GONE);
                } else {
                    mLayoutLikes.setVisibility(View.VISIBLE);
                }

                mVideoAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // TODO : ReadMore And Read Less
    private void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The full text is stored in the tag only once, so later expand and collapse calls can
        // always restore the original.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Line positions exist only after layout, so the trimming runs in a one-shot global layout
        // listener.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                String text;
                int lineEndIndex;
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed before setText, which triggers another layout that would otherwise call
                // this listener again.
                obs.removeGlobalOnLayoutListener(this);
                // maxLine 0 keeps only the first line. The cut point is pulled back by the link
                // text's length to make room, then a space and the link text are appended.
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length()) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length()) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Expanded case, reached with maxLine −1: the whole text is kept and a space
                    // plus the link text is appended.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // The clickable span covers the first place where the link text appears in the final
        // string.
        if (str.contains(spanableText)) {
            ssb.setSpan(new MySpannable(false, VideoDetailActivity.this) {
                @Override
                public void onClick(View widget) {
                    // Read-more restores the full text from the tag and re-runs with −1 and the
                    // read-less text; read-less collapses back to 5 lines with read-more.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, getResources().getString(R.string.read_less), false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 5, getResources().getString(R.string.read_more), true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If a player exists, the back button first toggles it through playPauseVideo and then
            // releases it. The link case starts LoginActivity or MainActivity, and the back
            // dispatch then runs the callback registered in onCreate.
            case R.id.ivBtnBack:
                if (mPlayer != null) {
                    playPauseVideo();
                    releasePlayer();
                }
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        getOnBackPressedDispatcher().onBackPressed();
                    } else {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, MainActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginIntent);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                } else {
                    getOnBackPressedDispatcher().onBackPressed();
                }
                break;
            case R.id.linFlag:
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        flag_video();
                    }
                } else {
                    flag_video();
                }

                break;
            case R.id.linMore:
                showMenuDialog();
                break;
            case R.id.ivBtnFullScreen:
                fullscreenMode();
                break;
            case R.id.ivBtnSoundOnOff:
                soundOnOff();
                break;
            case R.id.ivBtnVideoPlayPause:
                // Play or Puase Video File
                playPauseVideo();
                break;
            // Opens the full comment list for the current post.
            case R.id.llMoreComment:
                Intent intent = new Intent(VideoDetailActivity.this, CommentsActivity.class);
                intent.putExtra("id", Constants.video_id);
                startActivity(intent);
                break;
            case R.id.tvFavouriteCount:
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        fav_unfav_video();
                    }
                } else {
                    fav_unfav_video();
                }
                break;
            // The like button is gated only by the link login check here; like_video itself
            // refuses when no user id is stored.
            case R.id.tvLikeCount:

                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                        VideoDetailActivity.this.finish();
                    } else {
                        // like_video is called in either state: the server toggles the like and
                        // likeResponce flips the local state based on like_status.
                        if (like_status.equals("0")) {
                            like_video();
                        } else {
                            like_video();
                        }
                    }
                } else {
                    if (like_status.equals("0")) {
                        like_video();
                    } else {
                        like_video();
                    }
                }
                break;
        }
    }

    private void fullscreenMode() {
        // Hiding the details panel leaves the player alone on screen; the back callback shows the
        // panel again.
        if (mLlDetailView.getVisibility() == View.VISIBLE) {
            mLlDetailView.setVisibility(View.GONE);
        } else {
            mLlDetailView.setVisibility(View.VISIBLE);
        }
    }

    private void soundOnOff() {
        // No-op without a player. Unmuting restores the volume saved in playVideo; muting sets it
        // to 0 and swaps the icon.
        if (mPlayer != null) {
            if (isSoundOn) {
                isSoundOn = false;
                mIvBtnSoundOnOff.setImageResource(R.drawable.sound_on);
                mPlayer.setVolume(currentvolume);
            } else {
                isSoundOn = true;
                mIvBtnSoundOnOff.setImageResource(R.drawable.sound_off);
                mPlayer.setVolume(0f);
            }
        }
    }

    private void playPauseVideo() {
        // Identifies which icon is showing by comparing constant states. Drawables loaded from the
        // same resource share one ConstantState, so this tells play from pause without a separate
        // flag.
        if (mIvBtnVideoPlayPause.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.video_play_white_icon).getConstantState()) {
            if (mPlayer != null) {
                startPlayer();
                mIvBtnVideoPlayPause.setImageResource(R.drawable.video_pause_icon);
                // After playback starts, the overlay hides itself 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRlOverlayView.setVisibility(View.GONE);
                    }
                }, 2000);
            }

        } else if (mIvBtnVideoPlayPause.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.video_pause_icon).getConstantState()) {
            if (mPlayer != null) {
                pausePlayer();
                mIvBtnVideoPlayPause.setImageResource(R.drawable.video_play_white_icon);
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event shows the player's built-in controller.
        mExoPlayerView.setUseController(true);
        // The activity handles the key first, and only an unhandled event is passed to the player
        // view.
        return super.dispatchKeyEvent(event) || mExoPlayerView.dispatchKeyEvent(event);
    }

    // TODO : Initialize Player
    private void initializePlayer() {
        try {

            // The player is built only when none exists, so reloads keep one instance until
            // releasePlayer clears it.
            if (mPlayer == null) {
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
                // Extension decoders are preferred over platform ones, and decoder fallback lets
                // the player try the next decoder when one fails to start.
                DefaultRenderersFactory renderersFactory = new NextRenderersFactory(this).setEnableDecoderFallback(true).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
                // Passing true with the audio attributes lets the player manage audio focus.
                // Noisy-audio handling pauses playback when output switches away from headphones.
                mPlayer = new ExoPlayer.Builder(this, renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setAudioAttributes(audioAttributes, true)
                        .setHandleAudioBecomingNoisy(true)
                        .build();
                mPlayer.setPlayWhenReady(true);
                mExoPlayerView.setPlayer(mPlayer);
                mExoPlayerView.setUseController(true);
                // A saved position is restored only when isTimelineStatic is set; C.TIME_UNSET
                // means seek to the default start of the saved window.
                if (isTimelineStatic) {
                    if (playerPosition == C.TIME_UNSET) {
                        mPlayer.seekToDefaultPosition(playerWindow);
                    } else {
                        mPlayer.seekTo(playerWindow, playerPosition);
                    }
                }
                mPlayer.setPlayWhenReady(true);
                playerNeedsSource = true;
            }
            // A freshly built player needs its media item; an existing one only gets a new
            // listener.
            if (playerNeedsSource) {
                playVideo();
            }
            mPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // TODO : Play Video
    private void playVideo() {
        // Loads video_file, which must already be set by handleResponce, and prepares it.
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(video_file));
        mPlayer.setMediaItem(mediaItem);
        mPlayer.prepare();
        // Always starts from the beginning.
        mPlayer.seekTo(0);
        mExoPlayerView.setPlayer(mPlayer);
        mExoPlayerView.setUseController(true);
        // The volume is saved here so soundOnOff can return to it after muting.
        currentvolume = mPlayer.getVolume();
        playerNeedsSource = false;

    }

    // TODO : Pause Player
    private void pausePlayer() {
        if (mPlayer != null) {
            // Pausing only clears playWhenReady, so buffered media and position are kept.
            mPlayer.setPlayWhenReady(false);
            mPlayer.getPlaybackState();
        }
    }

    // TODO : Start Player
    private void startPlayer() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mPlayer.getPlaybackState();
        }
    }

    // TODO : Release Player
    private void releasePlayer() {
        if (mPlayer != null) {
            // The current item index is saved and the position set to C.TIME_UNSET, so a rebuilt
            // player starts from the default position.
            playerWindow = mPlayer.getCurrentMediaItemIndex();
            try {
                playerPosition = C.TIME_UNSET;
            } catch (Exception e) {

            }
            // release frees decoders and the surface; nulling the field is what makes
            // initializePlayer build a new player.
            mPlayer.release();
            mPlayer = null;
        }
    }

    // On Start: builds again the player that onStop released, once the video is known
    @Override
    public void onStart() {
        super.onStart();
        // On API above 23 the player follows onStart and onStop. video_file is empty until the
        // first detail reply, so the first build comes from handleResponce instead.
        if (Util.SDK_INT > 23 && !video_file.equals("")) {
            initializePlayer();
        }
    }

    // TODO : On Stop
    @Override
    public void onStop() {
        super.onStop();
        // Frees the player whenever the screen is no longer visible on API above 23.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    //Show ThreeDotMenu Dialog
    private void showMenuDialog() {
        // Full-screen dialog with a transparent background; cancelable by back or a touch outside.
        final Dialog addProfileDialog = new Dialog(VideoDetailActivity.this);
        addProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addProfileDialog.setContentView(R.layout.dialog_menu);
        // MATCH_PARENT on both axes makes mLlMain fill the screen, so a tap on it outside the menu
        // items closes the dialog.
        addProfileDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addProfileDialog.setCancelable(true);
        addProfileDialog.setCanceledOnTouchOutside(true);

        addProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addProfileDialog.show();
        setListenerToDialog(addProfileDialog);
    }

    //Set Listener On Threedotmenu dialog
    private void setListenerToDialog(final Dialog addProfileDialog) {
        TextView mTvShare = addProfileDialog.findViewById(R.id.tvShare);
        TextView mTvRatting = addProfileDialog.findViewById(R.id.tvRatting);
        TextView mTvAbuse = addProfileDialog.findViewById(R.id.tvAbuse);
        TextView mTvFlag = addProfileDialog.findViewById(R.id.tvFlag);
        TextView mTvCancel = addProfileDialog.findViewById(R.id.tvCancelDialog);
        TextView mTvDeletePost = addProfileDialog.findViewById(R.id.tvDeletePost);
        TextView mTvEditPost = addProfileDialog.findViewById(R.id.tvEditPost);
        LinearLayout mLinAbuse = addProfileDialog.findViewById(R.id.linAbuse);
        LinearLayout mLinFlag = addProfileDialog.findViewById(R.id.linFlag);
        LinearLayout mLinDelete = addProfileDialog.findViewById(R.id.linDelete);
        LinearLayout mLinEdit = addProfileDialog.findViewById(R.id.linEdit);
        LinearLayout mLlMain = addProfileDialog.findViewById(R.id.llMain);

        // The post owner sees edit and delete, and other users see report. Ownership is decided by
        // comparing the stored user id with the owner id from the reply.
        if (Prefs.getString("user_id", "").equals(user_id)) {
            mLinAbuse.setVisibility(View.GONE);
            mLinEdit.setVisibility(View.VISIBLE);
            mLinDelete.setVisibility(View.VISIBLE);
        } else {
            mLinAbuse.setVisibility(View.VISIBLE);
            mLinEdit.setVisibility(View.GONE);
            mLinDelete.setVisibility(View.GONE);
        }

        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text built from the stored share_url through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Please check this https://socialista-api.example/socialista/posts/" + Constants.share_url + "\n\nBe there @Socialista & connect with world around you.");
                startActivity(Intent.createChooser(shareIntent, "Share using"));
                addProfileDialog.dismiss();

            }
        });

        mTvRatting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addProfileDialog.dismiss();
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                    } else {
                        // Rating is offered only when given_rating is "0"; otherwise the
                        // already-rated message is shown.
                        if (givemyrate.equals("0")) {
                            final Dialog ratingdialog = new Dialog(VideoDetailActivity.this);
                            ratingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            ratingdialog.setContentView(R.layout.video_rating_popup);
                            Window window = ratingdialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();
                            ratingdialog.setCancelable(true);
                            wlp.gravity = Gravity.CENTER;
                            window.setAttributes(wlp);
                            ratingdialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ratingdialog.setCancelable(true);

                            TextView mTvNoThanks = ratingdialog.findViewById(R.id.tvNoThanks);
                            Button mBtnSubmit = ratingdialog.findViewById(R.id.btnSubmit);
                            final RatingBar mRate = ratingdialog.findViewById(R.id.videoratingbarplay);


                            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A submit with zero stars shows a prompt and keeps the dialog
                                    // open; a valid rating is sent as a string such as "3.5".
                                    if (mRate.getRating() <= 0.0f) {
                                        DialogAlert.show_dialog(VideoDetailActivity.this, getResources().getString(R.string.plz_select_rating));
                                    } else {
                                        ratingdialog.dismiss();
                                        rate_image(String.valueOf(mRate.getRating()));
                                    }
                                }
                            });

                            mTvNoThanks.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ratingdialog.dismiss();
                                }
                            });

                            ratingdialog.show();
                        } else {
                            DialogAlert.show_dialog(VideoDetailActivity.this, getResources().getString(R.string.already_rated));
                        }
                    }

                } else {
                    if (givemyrate.equals("0")) {
                        final Dialog ratingdialog = new Dialog(VideoDetailActivity.this);
                        ratingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        ratingdialog.setContentView(R.layout.video_rating_popup);
                        Window window = ratingdialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        ratingdialog.setCancelable(true);
                        wlp.gravity = Gravity.CENTER;
                        window.setAttributes(wlp);
                        ratingdialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ratingdialog.setCancelable(true);

                        TextView mTvNoThanks = ratingdialog.findViewById(R.id.tvNoThanks);
                        Button mBtnSubmit = ratingdialog.findViewById(R.id.btnSubmit);
                        final RatingBar mRate = ratingdialog.findViewById(R.id.videoratingbarplay);


                        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mRate.getRating() <= 0.0f) {
                                    DialogAlert.show_dialog(VideoDetailActivity.this, getResources().getString(R.string.plz_select_rating));
                                } else {
                                    ratingdialog.dismiss();
                                    rate_image(String.valueOf(mRate.getRating()));
                                }
                            }
                        });

                        mTvNoThanks.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ratingdialog.dismiss();
                            }
                        });

                        ratingdialog.show();
                    } else {
                        DialogAlert.show_dialog(VideoDetailActivity.this, getResources().getString(R.string.already_rated));
                    }
                }

            }
        });

        // Report closes the menu after acting, whatever path was taken.
        mTvAbuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                    } else {
                        abuse_video();
                    }
                } else {
                    abuse_video();
                }
                addProfileDialog.dismiss();
            }
        });

        mTvFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUniversalLink) {
                    if (Prefs.getString("user_id", "").equals("")) {
                        Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("isUnivarsalLink", true);
                        startActivity(loginIntent);
                    } else {
                        flag_video();
                    }
                } else {
                    flag_video();
                }
                addProfileDialog.dismiss();
            }
        });

        // The edit screen gets the current fields, including the relative file path and the tag
        // text as shown; onResume reloads when Is_Post_Edit is set.
        mTvEditPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfileDialog.dismiss();
                Intent intent = new Intent(VideoDetailActivity.this, PostVideoImageActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                intent.putExtra("filetype", fileType);
                intent.putExtra("videoId", id);
                intent.putExtra("file", video_file_half);
                intent.putExtra("tag", mTvPostTags.getText().toString());
                intent.putExtra("videoThumb", video_thumb);
                startActivity(intent);
            }
        });

        mTvDeletePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfileDialog.dismiss();
                // Delete asks for confirmation first; only YES sends the request, and NO just
                // closes the alert.
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(VideoDetailActivity.this);
                builder1.setMessage("Are you sure, you want to delete this post?");
                builder1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (isUniversalLink) {
                            if (Prefs.getString("user_id", "").equals("")) {
                                Intent loginIntent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                loginIntent.putExtra("isUnivarsalLink", true);
                                startActivity(loginIntent);
                            } else {
                                VideoDelete();
                            }
                        } else {
                            VideoDelete();
                        }
                    }
                });
                builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog d = builder1.create();
                d.show();
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfileDialog.dismiss();
            }
        });
        mLlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfileDialog.dismiss();
            }
        });
    }

    private void VideoDelete() {
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
            // This endpoint gets form body parameters rather than a JSON body.
            Ion
                    .with(VideoDetailActivity.this)
                    .load("POST", "https://socialista-api.example/socialista/app/video/delete_video?")
                    .setBodyParameter("video_id", Constants.video_id)
                    .setBodyParameter("user_id", Prefs.getString("user_id", ""))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            handleResponcedelete(result);
                        }
                    });
        }
    }

    private void handleResponcedelete(String result) {
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                String success = json.getString("success");
                if (success.equals("yes")) {

                    String message = new JSONObject(result).getString("message");
                    // On success, the row at Constants.current_video_position is removed from the
                    // list the user came from, chosen by the "from" extra.
                    if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("VideoList")) {
                        VideoListFragment.getInstance().allVideoList.remove(Constants.current_video_position);
                        VideoListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Following")) {
                        FollowingFeedListFragment.getInstance().allVideoList.remove(Constants.current_video_position);
                        FollowingFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Followers")) {
                        FollowersFeedListFragment.getInstance().allVideoList.remove(Constants.current_video_position);
                        FollowersFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Favourite")) {
                        FavouriteFragment.getInstance().allVideoList.remove(Constants.current_video_position);
                        FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                    }

                    // Pressing OK on the server message runs the back path, which leaves this
                    // screen.
                    DialogAlert.show_dialog_ok(VideoDetailActivity.this, message, new OnItemClick() {
                        @Override
                        public void OnItemClickListener(int position) {
                            getOnBackPressedDispatcher().onBackPressed();
                        }
                    });
                } else {
                    DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void abuse_video() {
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
            final ProgressDialogFragment loader = new ProgressDialogFragment();
            loader.show(getSupportFragmentManager(), loader.getTag());
            JsonObject map = new JsonObject();
            map.addProperty("user_id", Prefs.getString("user_id", ""));
            map.addProperty("video_id", Constants.video_id);
            Ion
                    .with(VideoDetailActivity.this)
                    .load("POST", "https://socialista-api.example/socialista/app/video/abuse_video?")
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            loader.dismiss();
                            abuseResponce(result);
                        }
                    });
        }
    }

    private void abuseResponce(String result) {
        try {

            // The server message is shown whether or not the report worked. A null result from a
            // failed request throws inside the JSONObject constructor and is caught without any
            // dialog.
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            if (success.equals("yes")) {
                DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
            } else {
                DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void flag_video() {
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
            final ProgressDialogFragment loader = new ProgressDialogFragment();
            loader.show(getSupportFragmentManager(), loader.getTag());

            JsonObject map = new JsonObject();
            map.addProperty("user_id", Prefs.getString("user_id", ""));
            map.addProperty("video_id", Constants.video_id);
            Ion
                    .with(VideoDetailActivity.this)
                    .load("POST", "https://socialista-api.example/socialista/app/video/flag_post")
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            loader.dismiss();
                            flagResponce(result);
                        }
                    });
        }
    }

    private void flagResponce(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            // Success shows the red flag; any other reply restores the plain flag. Both paths show
            // the server message.
            if (success.equals("yes")) {
                DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
                mIvFlagRed.setVisibility(View.VISIBLE);
                mIvFlag.setVisibility(View.GONE);
            } else {
                DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
                mIvFlagRed.setVisibility(View.GONE);
                mIvFlag.setVisibility(View.VISIBLE);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void rate_image(final String rate) {
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {
            // Kept in the dialogRating field because a successful rating closes it from the
            // getVideoDetails(false) callback.
            dialogRating = new ProgressDialogFragment();
            dialogRating.show(getSupportFragmentManager(), dialogRating.getTag());

            JsonObject map = new JsonObject();
            map.addProperty("video_id", Constants.video_id);
            map.addProperty("rating", rate);
            map.addProperty("user_id", Prefs.getString("user_id", ""));
            Ion
                    .with(VideoDetailActivity.this)
                    .load("POST", "https://socialista-api.example/socialista/app/video/rating_video?")
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Utils.isLogRead("result", result);
                            rateResponce(result);
                        }
                    });
        }
    }

    private void rateResponce(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            // On success the details are reloaded without a new spinner, which refreshes the
            // stars, the average and given_rating.
            if (success.equals("yes")) {
                getVideoDetails(false);
            } else {
                dialogRating.dismiss();
                DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
            }
        } catch (Exception e) {
            dialogRating.dismiss();
            e.printStackTrace();
        }
    }

    private void like_video() {
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {

            // A logged-out user gets the login-required message and no request is sent.
            if (Prefs.getString("user_id", "").equals("")) {
                DialogAlert.show_dialog(VideoDetailActivity.this, getResources().getString(R.string.login_required));
            } else {
                final ProgressDialogFragment loader = new ProgressDialogFragment();
                loader.show(getSupportFragmentManager(), loader.getTag());

                JsonObject map = new JsonObject();

                map.addProperty("user_id", Prefs.getString("user_id", ""));
                map.addProperty("video_id", Constants.video_id);
                Ion
                        .with(VideoDetailActivity.this)
                        .load("POST", "https://socialista-api.example/socialista/app/video/likevideo?")
                        .setJsonObjectBody(map)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                loader.dismiss();
                                likeResponce(result);
                            }
                        });
            }
        }
    }

    private void likeResponce(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            if (success.equals("yes")) {
                new JSONObject(result).getString("message");
                // The new like count comes from the server reply instead of being computed
                // locally.
                String like_count = String.valueOf(new JSONObject(result).getJSONObject("data").getString("likecount"));
                mTvLikeCount.setText(like_count);
                // A liked post becomes unliked: the gray icon returns and the first liker entry
                // matching the stored user id is removed.
                if (like_status.equals("1")) {
                    like_status = "0";
                    if (getResources().getBoolean(R.bool.portrait_only)) {
                        mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_thumb_up_gray_24, 0, 0, 0);
                    } else {
                        mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_gray_thump_24, 0, 0, 0);
                    }

                    for (int i = 0; i < allUserLikes.size(); i++) {
                        if (allUserLikes.get(i).getUser_id() != null && allUserLikes.get(i).getUser_id().equals(Prefs.getString("user_id", ""))) {
                            allUserLikes.remove(i);
                            break;
                        }
                    }

                    // The source list row's like count is lowered by one, so "10" becomes "9", and
                    // its like_status set to "0".
                    if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("VideoList")) {
                        VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) - 1));
                        VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("0");
                        VideoListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Following")) {
                        FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) - 1));
                        FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("0");
                        FollowingFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Followers")) {
                        FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) - 1));
                        FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("0");
                        FollowersFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Favourite")) {
                        FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) - 1));
                        FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("0");
                        FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("popup")) {
                        isLikePopUpItem = true;
                        if (ClustoringMapActivity.getInstance() != null) {
                            for (int i = 0; i < ClustoringMapActivity.getInstance().allVideoList.size(); i++) {
                                if (Constants.video_id.equals(ClustoringMapActivity.getInstance().allVideoList.get(i).getId())) {
                                    ClustoringMapActivity.getInstance().allVideoList.get(i).setLike_status("0");
                                }
                            }

                            for (int i = 0; i < ClustoringMapActivity.getInstance().allClusterList.size(); i++) {
                                if (Constants.video_id.equals(ClustoringMapActivity.getInstance().allClusterList.get(i).getId())) {
                                    ClustoringMapActivity.getInstance().allClusterList.get(i).setLike_status("0");
                                }
                            }

                            if (ClustoringMapActivity.getInstance().Is_detail_from_popup) {
                                ClustoringMapActivity.getInstance().nearMeList.setLike_status("0");
                            }

                            ClustoringMapActivity.getInstance().addItems();
                        }

                        // The bottom sheet is touched only when the saved flag says it is open and
                        // its instance exists.
                        if (Prefs.getBoolean(Constants.is_bottom_open, false)) {
                            if (NearMeBottomSheetDialogFragment.getInstance() != null) {
                                NearMeBottomSheetDialogFragment.getInstance().nearMeLists.get(Prefs.getInt(Constants.popup_position, 0)).setLike_status("0");
                                NearMeBottomSheetDialogFragment.getInstance().nearMeAdapter.notifyDataSetChanged();
                                NearMeBottomSheetDialogFragment.getInstance().mRvPeoples.scrollToPosition(Prefs.getInt(Constants.popup_position, 0));
                            }
                        }
                    }

                } else {
                    like_status = "1";
                    if (getResources().getBoolean(R.bool.portrait_only)) {
                        mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_thumb_up_blue_24, 0, 0, 0);
                    } else {
                        mTvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_thumb_24, 0, 0, 0);
                    }
                    // An unliked post becomes liked: the current user is added to the likers from
                    // stored preferences, and the source list count goes up by one, so "9" becomes
                    // "10".
                    allUserLikes.add(new UserLikes(Prefs.getString("user_id", ""), Prefs.getString("user_name", ""), Prefs.getString("image_path", "")));
                    if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("VideoList")) {
                        VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) + 1));
                        VideoListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("1");
                        VideoListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Following")) {
                        FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) + 1));
                        FollowingFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("1");
                        FollowingFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Followers")) {
                        FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) + 1));
                        FollowersFeedListFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("1");
                        FollowersFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Favourite")) {
                        FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).setLikecount("" + (Integer.parseInt(FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).getLikecount()) + 1));
                        FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position).setLike_status("1");
                        FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                    } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("popup")) {
                        isLikePopUpItem = true;
                        if (ClustoringMapActivity.getInstance() != null) {
                            for (int i = 0; i < ClustoringMapActivity.getInstance().allVideoList.size(); i++) {
                                if (Constants.video_id.equals(ClustoringMapActivity.getInstance().allVideoList.get(i).getId())) {
                                    ClustoringMapActivity.getInstance().allVideoList.get(i).setLike_status("1");
                                }
                            }

                            for (int i = 0; i < ClustoringMapActivity.getInstance().allClusterList.size(); i++) {
                                if (Constants.video_id.equals(ClustoringMapActivity.getInstance().allClusterList.get(i).getId())) {
                                    ClustoringMapActivity.getInstance().allClusterList.get(i).setLike_status("1");
                                }
                            }

                            if (ClustoringMapActivity.getInstance().Is_detail_from_popup) {
                                ClustoringMapActivity.getInstance().nearMeList.setLike_status("1");
                            }

                            ClustoringMapActivity.getInstance().addItems();
                        }


                        if (Prefs.getBoolean(Constants.is_bottom_open, false)) {
                            if (NearMeBottomSheetDialogFragment.getInstance() != null) {
                                NearMeBottomSheetDialogFragment.getInstance().nearMeLists.get(Prefs.getInt(Constants.popup_position, 0)).setLike_status("1");
                                NearMeBottomSheetDialogFragment.getInstance().nearMeAdapter.notifyDataSetChanged();
                                NearMeBottomSheetDialogFragment.getInstance().mRvPeoples.scrollToPosition(Prefs.getInt(Constants.popup_position, 0));
                            }
                        }
                    }
                }

                // The likers section is shown or hidden to match the updated list, and the adapter
                // refreshed.
                if (allUserLikes.size() > 0) {
                    mLayoutLikes.setVisibility(View.VISIBLE);
                } else {
                    mLayoutLikes.setVisibility(View.GONE);
                }
                usersLikesAdapter.notifyDataSetChanged();

            } else {
                isLikePopUpItem = false;
                DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
            }
        } catch (JSONException e) {
            isLikePopUpItem = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            isLikePopUpItem = false;
            e.printStackTrace();
        }
    }

    private void fav_unfav_video() {
        if (Utils.isConnectingToInternet(VideoDetailActivity.this)) {

            if (Prefs.getString("user_id", "").equals("")) {
                DialogAlert.show_dialog(VideoDetailActivity.this, getResources().getString(R.string.login_required));
            } else {
                final ProgressDialogFragment loader = new ProgressDialogFragment();
                loader.show(getSupportFragmentManager(), loader.getTag());

                // Sent as form body parameters; the server toggles the favourite and reports the
                // new state.
                Ion
                        .with(VideoDetailActivity.this)
                        .load("POST", "https://socialista-api.example/socialista/app/video/favourite_video?")
                        .setBodyParameter("user_id", Prefs.getString("user_id", ""))
                        .setBodyParameter("video_id", Constants.video_id)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                loader.dismiss();
                                Utils.isLogRead("result", result);
                                favResponce(result);
                            }
                        });
            }
        }
    }

    private void favResponce(String result) {
        try {
            String fav_status;
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            if (success.equals("yes")) {
                String data = new JSONObject(result).getString("data");
                if (!data.equals("")) {
                    // data.status "yes" means the post is now favourited. This local fav_status
                    // shadows the field, which keeps the value from the last detail load.
                    fav_status = new JSONObject(data).getString("status");
                    DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
                    // Favourited: the count goes up by one, so 4 becomes 5. When the user came
                    // from Favourite, the stashed item is put back at its old position if it is
                    // the same post.
                    if (fav_status.equals("yes")) {
                        if (getResources().getBoolean(R.bool.portrait_only)) {
                            mTvFavouriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_fab_icon_24, 0, 0, 0);
                        } else {
                            mTvFavouriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_fav_icon_24_, 0, 0, 0);
                        }
                        mTvFavouriteCount.setText(String.valueOf(favcount + 1));
                        favcount = favcount + 1;
                        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Favourite")) {
                            // Only the first stashed item is compared, and the stash is emptied
                            // once it has been reinserted.
                            if (tempFav.size() > 0) {
                                if (Constants.video_id.equals(tempFav.get(0).getId())) {
                                    FavouriteFragment.getInstance().allVideoList.add(Constants.current_video_position, tempFav.get(0));
                                    FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                                    tempFav.clear();
                                }
                            }
                        }
                    } else {
                        if (getResources().getBoolean(R.bool.portrait_only)) {
                            mTvFavouriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_icon_gray_border, 0, 0, 0);
                        } else {
                            mTvFavouriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_fav_border_24_, 0, 0, 0);
                        }
                        mTvFavouriteCount.setText(String.valueOf(favcount - 1));
                        favcount = favcount - 1;
                        // Un-favourited from the Favourite list: the row is stashed in tempFav
                        // before removal so a re-favourite can restore it.
                        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("Favourite")) {
                            tempFav.add(FavouriteFragment.getInstance().allVideoList.get(Constants.current_video_position));
                            FavouriteFragment.getInstance().allVideoList.remove(Constants.current_video_position);
                            FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                DialogAlert.show_dialog(VideoDetailActivity.this, new JSONObject(result).getString("message"));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with a spinner whenever the shared Is_Post_Edit preference is true, so changes
        // from the edit screen show up on return.
        if (Prefs.getBoolean(Constants.Is_Post_Edit, false)) {
            getVideoDetails(true);
        }
    }
}
