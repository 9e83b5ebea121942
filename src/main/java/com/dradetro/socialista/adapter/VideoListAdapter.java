/*
 * Feeds a RecyclerView from a list of VideoListModel posts shared with the caller. getItemViewType
 * decides whether a row is an inline player row or a thumbnail row. For player rows,
 * onBindViewHolder asks the owning fragment singleton, chosen by className, which position is
 * visible. Only that row builds the single ExoPlayer in mPlayer, after releasing the previous one,
 * so there is never more than one player. Like, delete and abuse actions post to the server
 * through Ion; their callbacks change the shared list and refresh an adapter. Click handlers hand
 * post data to other screens partly through static fields on Constants that are written just
 * before each activity starts.
 */
package com.dradetro.socialista.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.FullScreenVideoPlayer;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.activity.PostVideoImageActivity;
import com.dradetro.socialista.activity.PostsLikesActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.FavouriteFragment;
import com.dradetro.socialista.fragment.FollowersFeedListFragment;
import com.dradetro.socialista.fragment.FollowingFeedListFragment;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.fragment.VideoListFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.model.VideoListModel;

import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View type 1 is the inline player row and view type 2 is the thumbnail or image row, both chosen
 * by getItemViewType. The adapter, not the holders, owns the player, the countdown task and the
 * handler that runs it.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Layout used only for view type 2 rows; type 1 rows always inflate the fixed playing-row
     * layout.
     */
    private int mResource;
    /**
     * Picks the fragment singleton that is asked for the visible position and whose adapter is
     * refreshed after a like. The four names it is compared with are VideoList, Followers,
     * Following and Favourite. It is also passed to VideoDetailActivity as the from extra.
     */
    private String className;
    /**
     * Stored by reference, so deletes and like responses change the caller's list directly.
     */
    private List<VideoListModel> arrVideoList;
    private OnFeedListClickListener onFeedListClickListener;
    /**
     * The only player the adapter ever holds; it is null until the visible video row is bound and
     * after releasePlayer or the READY handler frees it.
     */
    private ExoPlayer mPlayer;
    /**
     * Kept in a field so the countdown can re-post and cancel itself, and so the ENDED handler can
     * start it again.
     */
    Runnable runnable;
    int repeatCount = 0;
    /**
     * Holds the position passed to the most recent onBindViewHolder call.
     */
    private int CurrentPosition = 0;
    /**
     * Visible position reported by the owning fragment at the latest video-row bind. A row plays
     * only when its own position equals this value. If className matches none of the four names,
     * the previous value is kept.
     */
    int listOnScrollPosition = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter; it runs the countdown.
     */
    Handler handler = new Handler();
    /**
     * Set when an image post is bound as a type 2 row. If the player then reaches STATE_READY
     * while the flag is set, the listener clears it and releases the player instead of showing the
     * video. It is reset to false whenever a new player is built.
     */
    boolean assignLastImage = false;

    /**
     * Stores every argument as given; the listener is the only route by which comment taps leave
     * the adapter.
     */
    public VideoListAdapter(Context mContext, String className, int mResource, List<VideoListModel> arrVideoList, OnFeedListClickListener onFeedListClickListener) {
        this.mContext = mContext;
        this.arrVideoList = arrVideoList;
        this.className = className;
        this.mResource = mResource;
        this.onFeedListClickListener = onFeedListClickListener;
    }

    /**
     * Type 1 inflates the playing-row layout into VideoviewHolder; every other value uses
     * mResource and viewHolder, which covers the type 2 that getItemViewType returns.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_playing, parent, false);
            return new VideoListAdapter.VideoviewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
            return new VideoListAdapter.viewHolder(v);
        }
    }

    /**
     * Rebinds one row and registers all its click listeners again on every bind. Each listener
     * captures the final position and rowVideo, so it acts on the entry bound at that time. Type 1
     * rows also decide here whether this row owns playback.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        CurrentPosition = position;
        final VideoListModel rowVideo = arrVideoList.get(position);

        // Fetched once per bind and captured by the sound toggle listener, which reads and changes
        // the music stream.
        final AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1:
                final VideoListAdapter.VideoviewHolder holderVideo = (VideoListAdapter.VideoviewHolder) holder;
                if (rowVideo != null) {
                    // The time arrives as a string of seconds and is parsed here, so a non-numeric
                    // value throws out of the bind. Example: time 7 gives 00:07 and time 25 gives
                    // 00:25.
                    if (Integer.parseInt(rowVideo.getTime()) < 10)
                        holderVideo.videoTime.setText("00:0" + rowVideo.getTime());
                    else
                        holderVideo.videoTime.setText("00:" + rowVideo.getTime());
                    holderVideo.videoHead.setText(rowVideo.getTitle());
                    holderVideo.videoLikes.setText(rowVideo.getLikecount() + " " + mContext.getString(R.string.likes));
                    holderVideo.txtComments.setText(rowVideo.getComment_count() + " " + mContext.getString(R.string.comments));
                    holderVideo.txtName.setText(rowVideo.getUser_name());
                    // A date that cannot be formatted is skipped, leaving the text the recycled
                    // view already held.
                    try {
                        holderVideo.txtDate.setText(Utils.getUtcDate(rowVideo.getCreate_date()));
                    } catch (Exception ignored) {
                    }
                    // The sound button is shown on every video row; its icon is chosen from the
                    // mute state further down.
                    holderVideo.mIvBtnSoundOnOff.setVisibility(View.VISIBLE);


                    // Asks the singleton of the fragment that created this adapter which row is on
                    // screen. className must be one of these four names for the value to update.
                    if (className.equals("VideoList")) {
                        listOnScrollPosition = VideoListFragment.getInstance().getVisiblePosition();
                    } else if (className.equals("Followers")) {
                        listOnScrollPosition = FollowersFeedListFragment.getInstance().getVisiblePosition();
                    } else if (className.equals("Following")) {
                        listOnScrollPosition = FollowingFeedListFragment.getInstance().getVisiblePosition();
                    } else if (className.equals("Favourite")) {
                        listOnScrollPosition = FavouriteFragment.getInstance().getVisiblePosition();
                    }


                    // Only the visible row plays. Its player view is shown and its overlays are
                    // hidden at once, and any player left from another row is released first.
                    if (listOnScrollPosition == position) {
                        holderVideo.exoplayer.setVisibility(View.VISIBLE);
                        holderVideo.mIvLayer.setVisibility(View.GONE);
                        holderVideo.mPbExoplayer.setVisibility(View.GONE);
                        // releasePlayer always leaves mPlayer null, so the check below always
                        // passes and a new player is built each time the visible row is bound,
                        // including rebinds after notifyDataSetChanged.
                        releasePlayer();
                        try {
                            if (mPlayer == null) {
                                assignLastImage = false;
                                TrackSelector trackSelector = new DefaultTrackSelector(mContext);
                                // Prefers the extension decoders from NextRenderersFactory over
                                // platform ones, and lets playback fall back to another decoder if
                                // the first one fails to initialise.
                                RenderersFactory renderersFactory = new NextRenderersFactory(mContext)
                                        .setEnableDecoderFallback(true)
                                        .setExtensionRendererMode(DefaultRenderersFactory
                                                .EXTENSION_RENDERER_MODE_PREFER);
                                // Media usage with movie content type. Passing true to
                                // setAudioAttributes lets the player manage audio focus, and
                                // setHandleAudioBecomingNoisy pauses playback when audio output
                                // becomes noisy, for example when headphones are unplugged.
                                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                        .setUsage(C.USAGE_MEDIA)
                                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                                        .build();
                                mPlayer = new ExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(trackSelector)
                                        .setAudioAttributes(audioAttributes, true)
                                        .setHandleAudioBecomingNoisy(true)
                                        .build();

                                PlayerView playerView = holderVideo.exoplayer;
                                playerView.setPlayer(mPlayer);
                                // playWhenReady is set before prepare, so playback begins as soon
                                // as enough media has buffered.
                                mPlayer.setPlayWhenReady(true);

                                // The model stores a path relative to the server; the base address
                                // is prepended here and in every other image and file load in this
                                // adapter.
                                MediaItem mediaItem = MediaItem.fromUri(Uri.parse("https://app.example/socialista/" + rowVideo.getVideo_file()));

                                mPlayer.setMediaItem(mediaItem);
                                mPlayer.prepare();
                                // Each time a row becomes the visible one, its clip starts from
                                // the beginning.
                                mPlayer.seekTo(0);
                                playerView.setPlayer(mPlayer);
                                // The built-in controls are hidden; taps on the view go to the
                                // touch listener set later in this bind.
                                playerView.setUseController(false);
                                // The countdown label shows only on the playing row; non-visible
                                // video rows hide it.
                                holderVideo.videoTime.setVisibility(View.VISIBLE);
                                // Counts down the remaining playback time once per second
                                handler.postDelayed(runnable = new Runnable() {
                                    // First runs 500 ms after setup, then every second. Both
                                    // duration and position are floored to whole seconds; while
                                    // the position is still 0 the full duration is shown. Example:
                                    // a duration of 25 400 ms and a position of 7 900 ms give 25 -
                                    // 7 = 18.
                                    public void run() {
                                        if (mPlayer != null) {
                                            int current = (int) (mPlayer.getCurrentPosition() / 1000);
                                            int secondsLeft = (int) (mPlayer.getDuration() / 1000);

                                            if (current != 0) {
                                                secondsLeft = secondsLeft - current;
                                            }
                                            // Values below 10 get a leading zero, values above 60
                                            // blank the label, and 10 to 60 print as 00:SS. For
                                            // example, 5 gives 00:05, 42 gives 00:42 and 90 gives
                                            // an empty label.
                                            if (secondsLeft < 10) {
                                                holderVideo.videoTime.setText("00:0" + secondsLeft);
                                            } else if (secondsLeft > 60) {
                                                holderVideo.videoTime.setText("");
                                            } else {
                                                holderVideo.videoTime.setText("00:" + secondsLeft);
                                            }

                                            // The loop cancels itself at exactly zero and
                                            // otherwise reschedules after 1000 ms. Once mPlayer
                                            // has been released, a run does nothing and posts
                                            // nothing, which also ends the loop.
                                            if (secondsLeft == 0) {
                                                handler.removeCallbacks(runnable);
                                            } else {
                                                handler.postDelayed(runnable, 1000);
                                            }

                                        }
                                    }
                                }, 500);
                                // Attached to this player only and capturing this holder, so its
                                // visibility changes always target the row that created the
                                // player.
                                mPlayer.addListener(new Player.Listener() {
                                    @Override
                                    public void onPlaybackStateChanged(int state) {
                                        // On READY, a set assignLastImage flag means an image row
                                        // was bound after this player was built, so the player is
                                        // stopped, released and cleared instead of shown.
                                        // Otherwise the video surface is revealed and the poster
                                        // and placeholder are hidden.
                                        if (state == Player.STATE_READY) {
                                            if (assignLastImage) {
                                                assignLastImage = false;
                                                if (mPlayer != null) {
                                                    mPlayer.stop();
                                                    mPlayer.release();
                                                    mPlayer = null;
                                                }
                                            } else {
                                                holderVideo.exoplayer.setVisibility(View.VISIBLE);
                                                holderVideo.mIvLayer.setVisibility(View.GONE);
                                                holderVideo.mPbExoplayer.setVisibility(View.GONE);
                                            }
                                        } else if (state == Player.STATE_ENDED) {
                                            if (mPlayer != null) {
                                                mPlayer.seekTo(0);
                                                handler.postDelayed(runnable, 0);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Rows that are not the visible one show the placeholder and the thumbnail
                        // overlay and hide the player view and time label.
                        holderVideo.mPbExoplayer.setVisibility(View.VISIBLE);
                        holderVideo.videoTime.setVisibility(View.GONE);
                        holderVideo.exoplayer.setVisibility(View.GONE);
                        Glide.with(mContext).load("https://app.example/socialista/" + rowVideo.getVideo_thumb()).into(holderVideo.mIvLayer);
                        holderVideo.mIvLayer.setVisibility(View.VISIBLE);
                    }
                    // The thumbnail is loaded into the overlay on every video row, whichever
                    // branch ran, so the poster is always there before the visibility decision
                    // below.
                    Glide.with(mContext).load("https://app.example/socialista/" + rowVideo.getVideo_thumb()).into(holderVideo.mIvLayer);
                    // Only row 0 can hide the overlay here, and only when its player view was
                    // shown above. Every other row, including a playing one, ends the bind with
                    // the overlay visible until the READY callback hides it.
                    if (position == 0) {
                        if (holderVideo.exoplayer.getVisibility() == View.VISIBLE) {
                            holderVideo.mIvLayer.setVisibility(View.GONE);
                        } else {
                            holderVideo.mIvLayer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holderVideo.mIvLayer.setVisibility(View.VISIBLE);
                    }
                    // From API 23 the icon follows the real mute state of the music stream. Older
                    // versions have no isStreamMute, so they use the IS_MUTE preference that the
                    // toggle below keeps up to date.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (amanager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                            holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_off);
                        } else {
                            holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_on);
                        }
                    } else {
                        if (Prefs.getBoolean(Constants.IS_MUTE, false)) {
                            holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_off);
                        } else {
                            holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_on);
                        }
                    }

                    holderVideo.mIvBtnSoundOnOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On API 23 and later the toggle mutes or unmutes the system music
                            // stream with ADJUST_MUTE or ADJUST_UNMUTE, and flags 0 shows no
                            // volume UI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (amanager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                                    holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_on);
                                    amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                                } else {
                                    holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_off);
                                    amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                                }
                            } else {
                                // Below API 23 muting sets the stream volume to 0 and records it
                                // in IS_MUTE. Unmuting sets half the maximum rather than the
                                // earlier level; for example, a maximum of 15 gives 15 / 2 = 7.
                                if (Prefs.getBoolean(Constants.IS_MUTE, false)) {
                                    Prefs.putBoolean(Constants.IS_MUTE, false);
                                    holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_on);
                                    int volumeMax = (amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                                    int currentVolume = volumeMax / 2;
                                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                            currentVolume,
                                            0);
                                } else {
                                    holderVideo.mIvBtnSoundOnOff.setImageResource(R.drawable.sound_off);
                                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                            0,
                                            0);
                                    Prefs.putBoolean(Constants.IS_MUTE, true);
                                }
                            }
                        }
                    });
                    // Tag text is tidied in three steps: a newline before a hash is removed, any
                    // other newline becomes a space, and the ends are trimmed. Example:
                    // "#a\n#b\nc" becomes "#a#b c".
                    if (!Utils.isStringNull(rowVideo.getTag())) {
                        holderVideo.txtTags.setVisibility(View.VISIBLE);
                        String newTagText = rowVideo.getTag().replaceAll("\n#", "#");
                        newTagText = newTagText.replaceAll("\n", " ");
                        newTagText = newTagText.trim();
                        holderVideo.txtTags.setText(newTagText);
                    } else holderVideo.txtTags.setVisibility(View.GONE);
                    // The description is rendered as HTML. From API 24, FROM_HTML_MODE_COMPACT
                    // separates block elements with single line breaks; older versions use the
                    // one-argument overload.
                    if (!Utils.isStringNull(rowVideo.getDescription())) {
                        holderVideo.txtDescription.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holderVideo.txtDescription.setText(Html.fromHtml(rowVideo.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            holderVideo.txtDescription.setText(Html.fromHtml(rowVideo.getDescription()));
                        }
                    } else holderVideo.txtDescription.setVisibility(View.GONE);

                    // The avatar is loaded as a centre-cropped bitmap and wrapped in a circular
                    // RoundedBitmapDrawable inside setResource; no_avatar shows until the image
                    // arrives.
                    Glide.with(mContext)
                            .asBitmap()
                            .load("https://app.example/socialista/" + rowVideo.getProfile_picture())
                            .centerCrop().placeholder(R.drawable.no_avatar)
                            .into(new BitmapImageViewTarget(holderVideo.ivProfilePicture) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holderVideo.ivProfilePicture.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                    // The delete icon is hidden when the post's owner id differs from the id
                    // stored under user_id.
                    if (!rowVideo.getUser_id().equals(Prefs.getString("user_id", ""))) {
                        holderVideo.videoRemove.setVisibility(View.GONE);
                    }
                    // Both the comment count and the comment button report the bound position and
                    // the post id to the listener supplied by the creating screen.
                    holderVideo.txtComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFeedListClickListener.onCommentClick(position, rowVideo.getId());
                        }
                    });
                    holderVideo.ivBtnComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFeedListClickListener.onCommentClick(position, rowVideo.getId());
                        }
                    });
                }

                // Exactly one like button is shown: the blue one when like_status is "1", the
                // plain one for any other value, including null.
                if (rowVideo.getLike_status() != null && rowVideo.getLike_status().equals("1")) {
                    holderVideo.iBtnLikeBlue.setVisibility(View.VISIBLE);
                    holderVideo.iBtnLike.setVisibility(View.GONE);

                } else {
                    holderVideo.iBtnLikeBlue.setVisibility(View.GONE);
                    holderVideo.iBtnLike.setVisibility(View.VISIBLE);
                }
                // Tapping the like count opens the likes screen for this post id.
                holderVideo.videoLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mContext, PostsLikesActivity.class);
                        mIntent.putExtra("id", rowVideo.getId());
                        mContext.startActivity(mIntent);
                    }
                });

                // Without a stored user id the tap only shows a login prompt. Otherwise the post
                // id goes into Constants.video_id, which likeVideo sends, and the buttons switch
                // at once. handleResponce later redraws the row from the server's answer.
                holderVideo.iBtnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Prefs.getString("user_id", "").equals("")) {
                            DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                        } else {
                            Constants.video_id = rowVideo.getId();
                            likeVideo(position, 1);
                            holderVideo.iBtnLikeBlue.setVisibility(View.VISIBLE);
                            holderVideo.iBtnLike.setVisibility(View.GONE);
                        }
                    }
                });
                // Unlike follows the same path as like: likeVideo is called with the id in
                // Constants.video_id, and the buttons switch back to the plain state before the
                // response arrives.
                holderVideo.iBtnLikeBlue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Prefs.getString("user_id", "").equals("")) {
                            DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                        } else {
                            Constants.video_id = rowVideo.getId();
                            likeVideo(position, 0);
                            holderVideo.iBtnLikeBlue.setVisibility(View.GONE);
                            holderVideo.iBtnLike.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The player view consumes every touch, because onTouch returns true, and passes
                // it to a GestureDetector. Only a single tap does anything: it opens the
                // full-screen player.
                holderVideo.exoplayer.setOnTouchListener(new View.OnTouchListener() {
                    public GestureDetector gestureDetector;

                    {
                        // Created in the anonymous class's initializer, so each listener keeps one
                        // detector for its whole life.
                        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                // Needs a connection. It resets Constants.current_video_position
                                // to 0 and passes the title, full file address, image path and
                                // given rating. For file type "1" the image path is the thumbnail
                                // and isVideo is true; for any other type the file itself is the
                                // image.
                                if (Utils.isConnectingToInternet(mContext)) {
                                    Constants.current_video_position = 0;
                                    Intent intent = new Intent(mContext, FullScreenVideoPlayer.class);
                                    intent.putExtra("video_title", arrVideoList.get(position).getTitle());
                                    intent.putExtra("video_file", "https://app.example/socialista/" + rowVideo.getVideo_file());
                                    String image_path = arrVideoList.get(position).getVideo_file();
                                    boolean isVideo = false;
                                    if (rowVideo.getFile_type().equals("1")) {
                                        image_path = arrVideoList.get(position).getVideo_thumb();
                                        isVideo = true;
                                    }
                                    intent.putExtra("image_path", image_path);
                                    intent.putExtra("isVideo", isVideo);
                                    intent.putExtra("rating", arrVideoList.get(position).getGiven_rating());
                                    mContext.startActivity(intent);
                                }
                                // The superclass result does not affect whether the touch is
                                // consumed, since onTouch returns true regardless.
                                return super.onSingleTapUp(e);
                            }

                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                return super.onDoubleTap(e);
                            }
                        });
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
                // Tapping the poster overlay of a video row opens the full-screen player with the
                // same extras as a single tap on the player view.
                holderVideo.mIvLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isConnectingToInternet(mContext)) {
                            Constants.current_video_position = 0;
                            Intent intent = new Intent(mContext, FullScreenVideoPlayer.class);
                            intent.putExtra("video_title", arrVideoList.get(position).getTitle());
                            intent.putExtra("video_file", "https://app.example/socialista/" + rowVideo.getVideo_file());
                            String image_path = arrVideoList.get(position).getVideo_file();
                            boolean isVideo = false;
                            if (rowVideo.getFile_type().equals("1")) {
                                image_path = arrVideoList.get(position).getVideo_thumb();
                                isVideo = true;
                            }
                            intent.putExtra("image_path", image_path);
                            intent.putExtra("isVideo", isVideo);
                            intent.putExtra("rating", arrVideoList.get(position).getGiven_rating());
                            mContext.startActivity(intent);
                        }
                    }
                });
                // Deletion asks for confirmation first, and the login check runs only after YES.
                // The post id is copied into Constants.video_id because VideoDelete sends it from
                // there; the position is kept only for removing the entry afterwards.
                holderVideo.videoRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Are you sure, you want to delete this post?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (Prefs.getString("user_id", "").equals("")) {
                                    DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                                } else {
                                    Constants.video_id = rowVideo.getId();
                                    VideoDelete(position);
                                }
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        builder.create().show();
                    }
                });
                // menuPopup decides between the owner menu and the other-user menu from the post's
                // owner id.
                holderVideo.mImgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuPopup(holderVideo.mImgMore, rowVideo.getUser_id(), rowVideo, position);
                    }
                });
                // Needs a connection. The post's position, share address, id, title and owner id
                // are copied into Constants static fields, and className goes along as the from
                // extra. A playing video is paused first so audio does not continue behind the
                // detail screen.
                holderVideo.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isConnectingToInternet(mContext)) {
                            Constants.current_video_position = position;
                            Constants.share_video_url = "https://app.example/socialista/" + rowVideo.getVideo_file();
                            Constants.video_id = rowVideo.getId();
                            Constants.video_title = rowVideo.getTitle();
                            Constants.current_video_user_id = rowVideo.getUser_id();
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.pause();
                            }
                            mContext.startActivity(new Intent(mContext, VideoDetailActivity.class).putExtra("from", className));
                        }
                    }
                });
                // Avatar and name both open the other-user screen; the user id is passed through
                // Constants.user_id_detail, not as an intent extra.
                holderVideo.ivProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constants.user_id_detail = rowVideo.getUser_id();
                        mContext.startActivity(new Intent(mContext, OtherUserDetailsActivity.class));
                    }
                });
                holderVideo.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constants.user_id_detail = rowVideo.getUser_id();
                        mContext.startActivity(new Intent(mContext, OtherUserDetailsActivity.class));
                    }
                });
                break;
            // Type 2 covers every post when auto-play is off, and image posts at all times. These
            // rows never build a player.
            case 2:
                final VideoListAdapter.viewHolder holderImage = (VideoListAdapter.viewHolder) holder;
                if (rowVideo != null) {
                    holderImage.videoHead.setText(rowVideo.getTitle());
                    // These rows print the raw seconds with a Seconds suffix instead of the 00:SS
                    // form used by player rows.
                    holderImage.videoTime.setText(rowVideo.getTime() + " Seconds");
                    holderImage.videoLikes.setText(rowVideo.getLikecount() + " " + mContext.getString(R.string.likes));
                    holderImage.txtComments.setText(rowVideo.getComment_count() + " " + mContext.getString(R.string.comments));
                    holderImage.txtName.setText(rowVideo.getUser_name());


                    try {
                        holderImage.txtDate.setText(Utils.getUtcDate(rowVideo.getCreate_date()));
                    } catch (Exception ignored) {
                    }
                    // File type "1" shows the video thumbnail with the time label, play icon and
                    // overlay. Any other type loads the file itself as the image and hides those
                    // three views.
                    if (rowVideo.getFile_type().equals("1")) {
                        Glide.with(mContext).load("https://app.example/socialista/" + rowVideo.getVideo_thumb()).into(holderImage.videoThumb);
                        holderImage.videoTime.setVisibility(View.VISIBLE);
                        holderImage.ivVideoPlay.setVisibility(View.VISIBLE);
                        holderImage.ivLayer.setVisibility(View.VISIBLE);
                    } else {
                        // Binding an image row stops a playing player and sets assignLastImage, so
                        // the READY handler releases the player if it becomes ready afterwards.
                        // stop alone leaves mPlayer non-null.
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        assignLastImage = true;
                        Glide.with(mContext).load("https://app.example/socialista/" + rowVideo.getVideo_file()).into(holderImage.videoThumb);
                        holderImage.videoTime.setVisibility(View.GONE);
                        holderImage.ivVideoPlay.setVisibility(View.GONE);
                        holderImage.ivLayer.setVisibility(View.GONE);
                    }
                    // The tag tidying matches video rows: newlines before hashes are removed,
                    // other newlines become spaces, and the ends are trimmed.
                    if (!Utils.isStringNull(rowVideo.getTag())) {
                        holderImage.txtTags.setVisibility(View.VISIBLE);
                        String newTagText = rowVideo.getTag().replaceAll("\n#", "#");
                        newTagText = newTagText.replaceAll("\n", " ");
                        newTagText = newTagText.trim();
                        holderImage.txtTags.setText(newTagText);
                    } else holderImage.txtTags.setVisibility(View.GONE);

                    if (!Utils.isStringNull(rowVideo.getDescription())) {
                        holderImage.txtDescription.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holderImage.txtDescription.setText(Html.fromHtml(rowVideo.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            holderImage.txtDescription.setText(Html.fromHtml(rowVideo.getDescription()));
                        }
                    } else holderImage.txtDescription.setVisibility(View.GONE);

                    Glide.with(mContext)
                            .asBitmap()
                            .load("https://app.example/socialista/" + rowVideo.getProfile_picture())
                            .centerCrop().placeholder(R.drawable.no_avatar)
                            .into(new BitmapImageViewTarget(holderImage.ivProfilePicture) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holderImage.ivProfilePicture.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                    // Same owner check as video rows: only the logged-in owner keeps the delete
                    // icon.
                    if (!rowVideo.getUser_id().equals(Prefs.getString("user_id", ""))) {
                        holderImage.videoRemove.setVisibility(View.GONE);
                    }
                    holderImage.txtComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFeedListClickListener.onCommentClick(position, rowVideo.getId());
                        }
                    });
                    holderImage.ivBtnComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFeedListClickListener.onCommentClick(position, rowVideo.getId());
                        }
                    });
                }

                // The like button state uses the same "1" rule as video rows.
                if (rowVideo.getLike_status() != null && rowVideo.getLike_status().equals("1")) {
                    holderImage.iBtnLike.setVisibility(View.GONE);
                    holderImage.iBtnLikeBlue.setVisibility(View.VISIBLE);
                } else {
                    holderImage.iBtnLike.setVisibility(View.VISIBLE);
                    holderImage.iBtnLikeBlue.setVisibility(View.GONE);
                }
                holderImage.videoLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mContext, PostsLikesActivity.class);
                        mIntent.putExtra("id", rowVideo.getId());
                        mContext.startActivity(mIntent);
                    }
                });

                // Like and unlike go through likeVideo with the id in Constants.video_id, and the
                // buttons switch before the server responds.
                holderImage.iBtnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Prefs.getString("user_id", "").equals("")) {
                            DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                        } else {
                            Constants.video_id = rowVideo.getId();
                            likeVideo(position, 1);
                            holderImage.iBtnLikeBlue.setVisibility(View.VISIBLE);
                            holderImage.iBtnLike.setVisibility(View.GONE);
                        }
                    }
                });
                holderImage.iBtnLikeBlue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Prefs.getString("user_id", "").equals("")) {
                            DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                        } else {
                            Constants.video_id = rowVideo.getId();
                            likeVideo(position, 0);
                            holderImage.iBtnLikeBlue.setVisibility(View.GONE);
                            holderImage.iBtnLike.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Deletion follows the same confirmation flow as on video rows, with the id passed
                // through Constants.video_id.
                holderImage.videoRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Are you sure, you want to delete this post?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (Prefs.getString("user_id", "").equals("")) {
                                    DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                                } else {
                                    Constants.video_id = rowVideo.getId();
                                    VideoDelete(position);
                                }
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        builder.create().show();
                    }
                });
                holderImage.mImgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuPopup(holderImage.mImgMore, rowVideo.getUser_id(), rowVideo, position);
                    }
                });
                // Opens the detail screen the same way as a video row, with the same static
                // fields, but leaves mPlayer alone.
                holderImage.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isConnectingToInternet(mContext)) {
                            Constants.current_video_position = position;
                            Constants.share_video_url = "https://app.example/socialista/" + rowVideo.getVideo_file();
                            Constants.video_id = rowVideo.getId();
                            Constants.video_title = rowVideo.getTitle();
                            Constants.current_video_user_id = rowVideo.getUser_id();
                            mContext.startActivity(new Intent(mContext, VideoDetailActivity.class).putExtra("from", className));
                        }
                    }
                });
               holderImage.ivProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constants.user_id_detail = rowVideo.getUser_id();
                        mContext.startActivity(new Intent(mContext, OtherUserDetailsActivity.class));
                    }
                });
                holderImage.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constants.user_id_detail = rowVideo.getUser_id();
                        mContext.startActivity(new Intent(mContext, OtherUserDetailsActivity.class));
                    }
                });
                // The thumbnail and the play icon both open the full-screen player. For image
                // posts isVideo is false and image_path is the file path itself.
                holderImage.videoThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isConnectingToInternet(mContext)) {
                            Constants.current_video_position = 0;
                            Intent intent = new Intent(mContext, FullScreenVideoPlayer.class);
                            intent.putExtra("video_title", arrVideoList.get(position).getTitle());
                            intent.putExtra("video_file", "https://app.example/socialista/" + rowVideo.getVideo_file());
                            String image_path = arrVideoList.get(position).getVideo_file();
                            boolean isVideo = false;
                            if (rowVideo.getFile_type().equals("1")) {
                                image_path = arrVideoList.get(position).getVideo_thumb();
                                isVideo = true;
                            }
                            intent.putExtra("image_path", image_path);
                            intent.putExtra("isVideo", isVideo);
                            intent.putExtra("rating", arrVideoList.get(position).getGiven_rating());
                            mContext.startActivity(intent);
                        }
                    }
                });
                holderImage.ivVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isConnectingToInternet(mContext)) {
                            Constants.current_video_position = 0;
                            Intent intent = new Intent(mContext, FullScreenVideoPlayer.class);
                            intent.putExtra("video_title", arrVideoList.get(position).getTitle());
                            intent.putExtra("video_file", "https://app.example/socialista/" + rowVideo.getVideo_file());
                            String image_path = arrVideoList.get(position).getVideo_file();
                            boolean isVideo = false;
                            if (rowVideo.getFile_type().equals("1")) {
                                image_path = arrVideoList.get(position).getVideo_thumb();
                                isVideo = true;
                            }
                            intent.putExtra("image_path", image_path);
                            intent.putExtra("isVideo", isVideo);
                            intent.putExtra("rating", arrVideoList.get(position).getGiven_rating());
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Collapses or expands a TextView with a clickable read-more or read-less tail. On the first
     * call the full text is cached in the view's tag so later toggles can restore it. The work
     * waits for a global layout pass because it needs the line breaks. The listener removes itself
     * at the start, so it runs once per call.
     */
    public void makeTextViewResizable(final TextView tv, final int startIndex, final int endIndex, final int maxLine, final String expandText, final boolean viewMore) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();

                obs.removeOnGlobalLayoutListener(this);
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    // Keeps text up to the end of the first line minus room for the tail, then
                    // adds a space and expandText. Example: a line end of 40 and a 9-character
                    // tail keep 40 - 9 + 1 = 32 characters.
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(tv.getText().toString(), tv
                                    , startIndex, endIndex, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // The same truncation at the end of line maxLine. With maxLine 2 it uses
                    // getLineEnd(1), the end of the second line; it applies only when the text has
                    // at least maxLine lines.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(tv.getText().toString(), tv
                                    , startIndex, endIndex, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    int lineEndIndex;
                    String text;
                    // Text with fewer lines than maxLine, or an expanded call with maxLine -1,
                    // keeps all of its text. With viewMore true only a space is appended, so the
                    // span is added only if the text already contains expandText. With viewMore
                    // false the tail is appended.
                    if (viewMore) {
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + " ";
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(tv.getText().toString(), tv,
                                        startIndex, endIndex, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    } else {
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(tv.getText().toString(), tv,
                                        startIndex, endIndex, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });
    }

    /**
     * Stops playback if running, releases the player and clears the field, so the next visible-row
     * bind builds a new one; does nothing when no player exists.
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Rewinds to the start and clears playWhenReady but keeps the player prepared, so
     * restartPlayer can resume it; does nothing when mPlayer is null.
     */
    public void pausePlayer() {
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Rewinds and resumes the existing player from 0; does nothing once releasePlayer has cleared
     * it.
     */
    public void restartPlayer() {
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Makes the first occurrence of the tail text clickable. A click restores the full text from
     * the tag and calls makeTextViewResizable again: collapsed text expands with maxLine -1 and a
     * read-less tail, and expanded text collapses to 2 lines with read-more. If the cached text is
     * longer than startIndex and the current text longer than endIndex, the range from startIndex
     * to endIndex plus the tail length is also drawn gray without underline.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final String strSpanned,
                                                                     final TextView tv, final int startIndex, final int endIndex, final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // No span is added when the tail text is absent, which happens after a viewMore pass that
        // appended only a space.
        if (str.contains(spanableText)) {
            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, startIndex, endIndex, -1, mContext.getResources().getString(R.string.read_less), false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, startIndex, endIndex, 2, mContext.getResources().getString(R.string.read_more), true);
                    }
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);
            // The gray span's onClick is empty, so it only restyles its range and handles no
            // clicks.
            if (tv.getTag().toString().length() > startIndex && tv.getText().length() > endIndex) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(mContext.getResources().getColor(R.color.gray));
                        ds.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, startIndex, endIndex + spanableText.length(), 0);
            }

        }
        return ssb;
    }

    /**
     * Shows a popup anchored to the given view. It inflates the owner menu when UserId equals the
     * stored user id and the other-user menu otherwise. Every item click returns true, including
     * ids the switch does not handle.
     */
    private void menuPopup(View v, String UserId, VideoListModel videoArray, int position) {
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        if (UserId.equals(Prefs.getString("user_id", ""))) {
            popup.getMenuInflater().inflate(R.menu.menu_mypost, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.menu_other_user_post, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Share sends a plain-text intent through the system chooser; the post link is
                    // built from the server address and the post's url_title.
                    case R.id.sharePost: {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "Please check this https://app.example/socialista/posts/"
                                        + videoArray.getUrl_title() + "\n\nBe there @Socialista & connect with world around you.");
                        sendIntent.setType("text/plain");
                        mContext.startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                    break;
                    // Reporting requires a stored user id; abuse_video reads the post id from the
                    // list at this position.
                    case R.id.abusePost:
                        if (Prefs.getString("user_id", "").equals("")) {
                            DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                        } else abuse_video(position);
                        break;
                    // Delete repeats the confirmation flow from the row, copying the id into
                    // Constants.video_id before VideoDelete.
                    case R.id.delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Are you sure, you want to delete this post?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (Prefs.getString("user_id", "").equals("")) {
                                    DialogAlert.show_dialog(mContext, mContext.getResources().getString(R.string.login_required));
                                } else {
                                    Constants.video_id = videoArray.getId();
                                    VideoDelete(position);
                                }
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        builder.create().show();
                        break;
                    // Edit reopens the posting screen in edit mode. The post's current fields go
                    // as extras, with file, tag and thumbnail exactly as stored in the model,
                    // without the server prefix.
                    case R.id.edit:
                        Intent intent = new Intent(mContext, PostVideoImageActivity.class);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("title", videoArray.getTitle());
                        intent.putExtra("description", videoArray.getDescription());
                        intent.putExtra("filetype", videoArray.getFile_type());
                        intent.putExtra("videoId", videoArray.getId());
                        intent.putExtra("file", videoArray.getVideo_file());
                        intent.putExtra("tag", videoArray.getTag());
                        intent.putExtra("videoThumb", videoArray.getVideo_thumb());
                        mContext.startActivity(intent);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }


    /**
     * Clickable span drawn in a fixed color with the Roboto asset font; the constructor chooses
     * the underline. Its own onClick is empty, so the read-more span supplies the click behaviour
     * by overriding it.
     */
    public class MySpannable extends ClickableSpan {
        private boolean isUnderline;

        public MySpannable(boolean isUnderline) {
            this.isUnderline = isUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(isUnderline);
            ds.setColor(Color.parseColor("#ff6347"));
            ds.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
        }

        @Override
        public void onClick(View widget) {

        }


    }

    /**
     * Reports the post at adapPosition, and only when connected. It shows a progress dialog, posts
     * user_id and video_id as a JSON body, dismisses the dialog in the callback and passes the
     * body to abuseResponce.
     */
    private void abuse_video(int adapPosition) {
        if (Utils.isConnectingToInternet(mContext)) {
            ProgressDialogFragment pdf = new ProgressDialogFragment();
            // The context is cast to MainActivity to reach its fragment manager, so this adapter
            // must be created with that activity for reporting to work.
            pdf.show(((MainActivity) mContext).getSupportFragmentManager(), pdf.getTag());
            JsonObject object = new JsonObject();
            object.addProperty("user_id", Prefs.getString("user_id", ""));
            object.addProperty("video_id", arrVideoList.get(adapPosition).getId());
            Ion.with(mContext)
                    .load("POST", "https://app.example/socialista/app/video/abuse_video?")
                    .setJsonObjectBody(object)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Dismissed before the response is examined, so the dialog closes
                            // whether the request succeeded or failed.
                            pdf.dismiss();
                            abuseResponce(result);
                        }
                    });
        }
    }

    /**
     * A null body is ignored. Otherwise both outcomes show the server's message in a dialog; a
     * missing success or message key throws JSONException, which is only printed.
     */
    private void abuseResponce(String result) {
        if (result == null) {
            return;
        }
        try {
            if (new JSONObject(result).getString("success").equals("yes")) {
                String message = new JSONObject(result).getString("message");
                DialogAlert.show_dialog(mContext, message);
            } else {
                String message = new JSONObject(result).getString("message");
                DialogAlert.show_dialog(mContext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shared list's current size directly, so any change to the list must be followed by
     * a notify call.
     */
    @Override
    public int getItemCount() {
        return arrVideoList.size();
    }

    /**
     * Views of the playing-row layout, looked up once per holder. The adapter's single player is
     * attached to the PlayerView when this row is the visible one, and mIvLayer covers it with the
     * poster otherwise.
     */
    class VideoviewHolder extends RecyclerView.ViewHolder {
        TextView videoHead, videoLikes, videoTime, txtName, txtDate, txtDescription, txtTags, txtComments;
        PlayerView exoplayer;
        ImageView videoRemove, ivProfilePicture;
        ImageButton iBtnLike, iBtnLikeBlue, ivBtnComments, mIvBtnSoundOnOff;
        LinearLayout mImgMore;
        Uri mediaUri;
        int position;
        Handler handler = new Handler();
        ImageView mPbExoplayer, mIvLayer;

        VideoviewHolder(View itemView) {
            super(itemView);
            videoTime = itemView.findViewById(R.id.second_video);
            exoplayer = itemView.findViewById(R.id.player);
            videoHead = itemView.findViewById(R.id.title_video);
            videoLikes = itemView.findViewById(R.id.tvLikeCount);
            iBtnLike = itemView.findViewById(R.id.ibtnLike);
            iBtnLikeBlue = itemView.findViewById(R.id.ibtnLikeBlue);
            ivBtnComments = itemView.findViewById(R.id.ivBtnComments);
            mIvBtnSoundOnOff = itemView.findViewById(R.id.ivBtnSoundOnOff);
            videoRemove = itemView.findViewById(R.id.ivdeletevideo);
            txtName = itemView.findViewById(R.id.txtName);
            txtDate = itemView.findViewById(R.id.txtDate);
            ivProfilePicture = itemView.findViewById(R.id.ivProfilePic);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtComments = itemView.findViewById(R.id.txtComments);
            txtTags = itemView.findViewById(R.id.txtTags);
            mImgMore = itemView.findViewById(R.id.llMore);
            mPbExoplayer = itemView.findViewById(R.id.pbExoplayer);
            mIvLayer = itemView.findViewById(R.id.ivLayer);
        }
    }


    /**
     * Views of the mResource layout; that layout must contain every id looked up here. videoThumb
     * shows either the video thumbnail or the image file itself.
     */
    class viewHolder extends RecyclerView.ViewHolder {
        TextView videoLikes, videoHead, videoTime, txtName, txtDate, txtDescription, txtTags, txtComments;
        ImageView videoThumb, ivVideoPlay, videoRemove, ivProfilePicture, ivLayer;
        ImageButton iBtnLike, iBtnLikeBlue, ivBtnComments;
        LinearLayout mImgMore;

        viewHolder(View itemView) {
            super(itemView);
            videoHead = itemView.findViewById(R.id.title_video);
            videoTime = itemView.findViewById(R.id.second_video);
            videoLikes = itemView.findViewById(R.id.tvLikeCount);
            videoThumb = itemView.findViewById(R.id.video_thumb);
            iBtnLike = itemView.findViewById(R.id.ibtnLike);
            iBtnLikeBlue = itemView.findViewById(R.id.ibtnLikeBlue);
            ivBtnComments = itemView.findViewById(R.id.ivBtnComments);
            videoRemove = itemView.findViewById(R.id.ivdeletevideo);
            ivVideoPlay = itemView.findViewById(R.id.ivVideoPlay);
            txtName = itemView.findViewById(R.id.txtName);
            txtDate = itemView.findViewById(R.id.txtDate);
            ivProfilePicture = itemView.findViewById(R.id.ivProfilePic);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtComments = itemView.findViewById(R.id.txtComments);
            ivLayer = itemView.findViewById(R.id.ivLayer);
            txtTags = itemView.findViewById(R.id.txtTags);
            mImgMore = itemView.findViewById(R.id.llMore);
        }
    }


    /**
     * Supplied by the creating screen and called for comment taps with the bound position and the
     * post id.
     */
    public interface OnFeedListClickListener {
        void onCommentClick(int position, String feed_id);
    }

    /**
     * Only when connected, posts the id from Constants.video_id and the stored user id as form
     * fields. adapPosition is just passed on to the response handler, which removes that entry.
     */
    private void VideoDelete(final int adapPosition) {

        if (Utils.isConnectingToInternet(mContext)) {
            Ion.with(mContext)
                    .load("POST", "https://app.example/socialista/app/video/delete_video?")
                    .setBodyParameter("video_id", Constants.video_id)
                    .setBodyParameter("user_id", Prefs.getString("user_id", ""))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            handleResponcedelete(result, adapPosition);
                        }
                    });

        }
    }

    /**
     * When success is "yes" the entry at the captured position is removed; any other value shows
     * the server's message. notifyDataSetChanged, rather than notifying a single removal, rebinds
     * every row, so the positions captured in listeners are refreshed too.
     */
    private void handleResponcedelete(String result, int adapPosition) {
        if (result != null) {

            try {
                String success = new JSONObject(result).getString("success");
                if (success.equals("yes")) {
                    String message = new JSONObject(result).getString("message");
                } else {
                    String message = new JSONObject(result).getString("message");
                    DialogAlert.show_dialog(mContext, message);
                }

                if (success.equals("yes")) {
                    arrVideoList.remove(adapPosition);
                    VideoListAdapter.this.notifyDataSetChanged();
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Like and unlike send the same body to the same endpoint: only user_id and the id from
     * Constants.video_id. The server's reply supplies the new count. The request is made only when
     * connected, and exceptions while building it are printed.
     */
    private void likeVideo(final int adapPosition, final int like) {
        try {
            if (Utils.isConnectingToInternet(mContext)) {
                JsonObject object = new JsonObject();
                object.addProperty("user_id", Prefs.getString("user_id", ""));
                object.addProperty("video_id", Constants.video_id);
                Ion.with(mContext)
                        .load("POST", "https://app.example/socialista/app/video/likevideo?")
                        .setJsonObjectBody(object)
                        .asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        handleResponce(result, adapPosition);
                    }
                });
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * On success like_status flips ("1" becomes "0", anything else becomes "1") and likecount
     * takes the server's value. A failure message is shown as a toast. Every outcome refreshes an
     * adapter, including parse errors, so buttons switched before the reply are redrawn from the
     * model.
     */
    private void handleResponce(String result, final int adapPosition) {

        if (result != null) {
            try {
                if (new JSONObject(result).getString("success").equals("yes")) {
                    // The stored count is parsed before the model changes, so a non-numeric
                    // likecount throws first and the catch branch only refreshes.
                    int lCount = Integer.parseInt(arrVideoList.get(adapPosition).getLikecount());

                    // The new count is read from the nested data object and stored as a string.
                    String vCount = String.valueOf(new JSONObject(result).getJSONObject("data").getString("likecount"));

                    if (arrVideoList.get(adapPosition) != null) {
                        // A null like_status throws here and ends in the catch branch, which still
                        // refreshes.
                        if (arrVideoList.get(adapPosition).getLike_status().equals("1")) {
                            arrVideoList.get(adapPosition).setLike_status("0");
                        } else {
                            arrVideoList.get(adapPosition).setLike_status("1");
                        }
                    }
                    arrVideoList.get(adapPosition).setLikecount(vCount);
                    // Refreshes the adapter field on the fragment singleton chosen by className
                    // instead of this instance; Favourite names its field adapter. An unrecognised
                    // className refreshes nothing.
                    switch (className) {
                        case "VideoList":
                            VideoListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                            break;
                        case "Following":
                            FollowingFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                            break;
                        case "Followers":
                            FollowersFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                            break;
                        case "Favourite":
                            FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    String message = new JSONObject(result).getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    switch (className) {
                        case "VideoList":
                            VideoListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                            break;
                        case "Following":
                            FollowingFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                            break;
                        case "Followers":
                            FollowersFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                            break;
                        case "Favourite":
                            FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                            break;
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
                switch (className) {
                    case "VideoList":
                        VideoListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                        break;
                    case "Following":
                        FollowingFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                        break;
                    case "Followers":
                        FollowersFeedListFragment.getInstance().mVideoAdapter.notifyDataSetChanged();
                        break;
                    case "Favourite":
                        FavouriteFragment.getInstance().adapter.notifyDataSetChanged();
                        break;
                }

            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // File type "1" marks a video throughout this adapter. The auto-play preference is read on
        // every call, so changing it affects the next rebind. Videos with auto-play off use type
        // 2.
        if (Prefs.getBoolean(Constants.IS_AUTO_PLAY_VIDEO, false) && arrVideoList.get(position).getFile_type().equals("1")) {
            return 1;
        } else {
            return 2;
        }
    }


}
