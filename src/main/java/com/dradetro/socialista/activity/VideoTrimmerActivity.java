/*
 * Sends the incoming video to a trimming screen first, then plays the result (or the original, if
 * trimming was cancelled) through an OpenGL player view while a horizontal list lets the user pick
 * a filter. Playback is an ExoPlayer that is torn down and rebuilt on each resume and after the
 * trimming result, with a periodic timer copying its position onto a seek bar. Choosing a filter
 * sets paired preview and export filter instances. Posting without a filter passes the current
 * path on; posting with one runs a GPU composer that writes a filtered copy into the app cache
 * behind a progress dialog. The final path is either returned to the caller when opened for
 * editing or handed to the posting screen.
 */
package com.dradetro.socialista.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.epf.EPlayerView;
import com.dradetro.socialista.epf.FilterAdjusterEPF;
import com.dradetro.socialista.epf.FilterType;
import com.dradetro.socialista.epf.filter.GlFilter;
import com.dradetro.socialista.epf.filter.GlFilterGroup;
import com.dradetro.socialista.epf.filter.GlMonochromeFilter;
import com.dradetro.socialista.epf.filter.GlVignetteFilter;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.videoFilter.adapter.VideoFilterAdapter;
import com.dradetro.socialista.videoFilter.composer.FillMode;
import com.dradetro.socialista.videoFilter.composer.GPUMp4Composer;
import com.dradetro.socialista.videoFilter.model.VideoFilterModel;
import com.dradetro.socialista.videoFilter.widget.MovieWrapperView;
import com.dradetro.socialista.videoFilter.widget.PlayerTimer;

import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoTrimmerActivity extends FabricActivity implements View.OnClickListener {
    private static final int CROP_REQUEST = 200;
    private static final String STREAM_URL_MP4_VOD_LONG = "https://www.radiantmediaplayer.com/media/bbb-360p.mp4";
    private LinearLayout linBack;
    private Button btPost, btPlayPause;
    /**
     * Read from the intent's isEdit extra. When true, the final path goes back to the caller as a
     * result; otherwise the posting screen is started.
     */
    private boolean isEdit = false;
    /**
     * videoPathSrc starts as the intent's filePath and is replaced by the trimmed file's path when
     * trimming succeeds. videoPathDes is set only when a filtered export starts.
     */
    private String videoPathSrc, videoPathDes;
    private EPlayerView ePlayerView;
    private SeekBar timeSeekBar, filterSeekBar;
    /**
     * Filter drawn on the live player. It is null before any pick and whenever the first,
     * no-filter entry is chosen.
     */
    private GlFilter previewFilter;

    private ProgressBar pbSaveProgress;
    private TextView tvProgress;

    /**
     * This initial group is never exported on its own, because posting runs the composer only once
     * videoFiltering is 1. That happens in the same click that replaces this field.
     */
    private GlFilter exportFilter = new GlFilterGroup(new GlMonochromeFilter(), new GlVignetteFilter());
    /**
     * Replaced on every filter pick. filterSeekBar passes its progress through it to both filters.
     */
    private FilterAdjusterEPF adjuster;
    private Dialog dialog;
    /**
     * Thumbnail models handed to the adapter together with FilterType.createFilterList(). The
     * click position is used to index the FilterType list, so the order of these thumbnails has to
     * follow it.
     */
    private ArrayList<VideoFilterModel> videoFilterList = new ArrayList<>();

    private ExoPlayer player;
    /**
     * Ticker that copies the player's position into timeSeekBar. It is stopped on pause, on
     * destroy and in releasePlayer.
     */
    private PlayerTimer playerTimer;
    private GPUMp4Composer gPUMp4Composer;

    private static final String TAG = "SAMPLE";
    private int videoFiltering = 0;//0 for no filter apply 1 for filter apply
    private int videoPlay = 1;//0 for pause 1 for play

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        Prefs.putBoolean(Constants.Is_Chat_open, false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // Locks to portrait only where the boolean resource says so, letting other configurations
        // rotate.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        linBack = findViewById(R.id.linBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Video trimmer");
        videoPathSrc = getIntent().getStringExtra("filePath");
        // Creates the cache folders that startCodec later writes videoPathDes into. Since mkdirs
        // makes parents, the second call alone would also create the first folder.
        File dir = new File(getCacheDir() + "/Socialista");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File dir1 = new File(getCacheDir() + "/Socialista/Socialista_video/");
        if (!dir1.exists()) {
            dir1.mkdirs();
        }
        // Trimming comes first. The launcher is registered during field initialisation, as
        // AndroidX requires before the activity starts, and its callback decides which path plays
        // and wires the seek bars and filter list.
        cropVideoIntent.launch(VideoTrimActivity.createIntent(this, videoPathSrc));
        timeSeekBar = findViewById(R.id.timeSeekBar);
        filterSeekBar = findViewById(R.id.filterSeekBar);
        btPost = findViewById(R.id.btPost);
        btPost.setVisibility(View.VISIBLE);
        btPlayPause = findViewById(R.id.btPlayPause);
        // Only click handlers are wired here; seek bar and filter list setup waits for the
        // trimming result.
        ClickListener();
    }

    /**
     * Asks the media scanner to scan the cache directory path. The callback only logs each scanned
     * path and the returned uri, and nothing waits on it.
     */
    private void RefreshGallery() {
        MediaScannerConnection.scanFile(this, new String[]{getCacheDir().toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Utils.isLogRead("ExternalStorage", "Scanned " + path + ":");
                        Utils.isLogRead("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Rebuilds playback from scratch on each resume. The old view and player are released first so
     * a fresh EPlayerView is not stacked on a stale one. Player, GL view and timer are then
     * created in that order, since the view binds to the player and the timer reads it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        releasePlayer();
        setUpSimpleExoPlayer();
        setUpGlPlayerView();
        setUpTimer();
    }

    /**
     * Releases the player, then stops the timer and clears its queued messages with code 0. onTick
     * reads player without a null check, so ticking has to end along with the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (playerTimer != null) {
            playerTimer.stop();
            playerTimer.removeMessages(0);
        }
    }

    /**
     * Same teardown as onDestroy, so playback and ticking stop while the screen is hidden;
     * onResume builds everything again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        if (playerTimer != null) {
            playerTimer.stop();
            playerTimer.removeMessages(0);
        }
    }

    /**
     * Wires both seek bars and then fills the filter list. It runs from the trimming result
     * callback, once per result.
     */
    private void setUpViews() {
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (player == null) {
                    return;
                }

                // Changes made by setProgress from the timer arrive with fromUser false and are
                // ignored, so only a drag seeks. The bar counts seconds, so progress 12 seeks to
                // 12000 ms.
                if (!fromUser) {
                    return;
                }
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The adjuster exists only after a filter has been picked, so dragging before that
                // does nothing. The same progress goes to both filters to keep the export matching
                // the preview.
                if (adjuster != null) {
                    adjuster.adjust(previewFilter, progress);
                    adjuster.adjust(exportFilter, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SetFilterList();
    }

    /**
     * Builds 42 thumbnail entries, the first being the no-filter default. They are shown in a
     * horizontal list whose filter types come from FilterType.createFilterList().
     */
    private void SetFilterList() {
        RecyclerView rvVdoFilter = findViewById(R.id.rvVdoFilter);
        videoFilterList.add(new VideoFilterModel(R.drawable._01_default));
        videoFilterList.add(new VideoFilterModel(R.drawable._02_bilateral_blur));
        videoFilterList.add(new VideoFilterModel(R.drawable._03_box_blur));
        videoFilterList.add(new VideoFilterModel(R.drawable._04_brighteness));
        videoFilterList.add(new VideoFilterModel(R.drawable._05_bulge_distortion));
        videoFilterList.add(new VideoFilterModel(R.drawable._06_cga_colorspace));
        videoFilterList.add(new VideoFilterModel(R.drawable._07_contrst));
        videoFilterList.add(new VideoFilterModel(R.drawable._08_crosshatch));
        videoFilterList.add(new VideoFilterModel(R.drawable._09_exposure));
        videoFilterList.add(new VideoFilterModel(R.drawable._10_filter_group_sample));
        videoFilterList.add(new VideoFilterModel(R.drawable._11_gamma));
        videoFilterList.add(new VideoFilterModel(R.drawable._12_gaussian_filter));
        videoFilterList.add(new VideoFilterModel(R.drawable._13_gray_scale));
        videoFilterList.add(new VideoFilterModel(R.drawable._14_halftone));
        videoFilterList.add(new VideoFilterModel(R.drawable._15_haze));
        videoFilterList.add(new VideoFilterModel(R.drawable._16_highlight_shadow));
        videoFilterList.add(new VideoFilterModel(R.drawable._17_hue));
        videoFilterList.add(new VideoFilterModel(R.drawable._18_invert));
        videoFilterList.add(new VideoFilterModel(R.drawable._19_look_up_table_sample));
        videoFilterList.add(new VideoFilterModel(R.drawable._20_luminance));
        videoFilterList.add(new VideoFilterModel(R.drawable._21_luminance_threshold));
        videoFilterList.add(new VideoFilterModel(R.drawable._22_monochrome));
        videoFilterList.add(new VideoFilterModel(R.drawable._23_opacity));
        videoFilterList.add(new VideoFilterModel(R.drawable._24_overlay));
        videoFilterList.add(new VideoFilterModel(R.drawable._25_pixelaton));
        videoFilterList.add(new VideoFilterModel(R.drawable._26_posterise));
        videoFilterList.add(new VideoFilterModel(R.drawable._27_rgb));
        videoFilterList.add(new VideoFilterModel(R.drawable._28_saturation));
        videoFilterList.add(new VideoFilterModel(R.drawable._29_sepia));
        videoFilterList.add(new VideoFilterModel(R.drawable._30_sharp));
        videoFilterList.add(new VideoFilterModel(R.drawable._31_solarise));
        videoFilterList.add(new VideoFilterModel(R.drawable._32_sphere_refrection));
        videoFilterList.add(new VideoFilterModel(R.drawable._33_swirl));
        videoFilterList.add(new VideoFilterModel(R.drawable._34_tone_curve_sample));
        videoFilterList.add(new VideoFilterModel(R.drawable._35_tone));
        videoFilterList.add(new VideoFilterModel(R.drawable._36_vibrance));
        videoFilterList.add(new VideoFilterModel(R.drawable._37_vignette));
        videoFilterList.add(new VideoFilterModel(R.drawable._38_watermark));
        videoFilterList.add(new VideoFilterModel(R.drawable._39_weak_pixal));
        videoFilterList.add(new VideoFilterModel(R.drawable._40_white_balance));
        videoFilterList.add(new VideoFilterModel(R.drawable._41_zoom_blur));
        videoFilterList.add(new VideoFilterModel(R.drawable._42_bitmap_overlay_sample));

        List<FilterType> filterList = FilterType.createFilterList();
        rvVdoFilter.setLayoutManager(new LinearLayoutManager(VideoTrimmerActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvVdoFilter.setAdapter(new VideoFilterAdapter(VideoTrimmerActivity.this, filterList, videoFilterList, new OnItemClick() {
            @Override
            public void OnItemClickListener(int position) {
                // The adjuster is replaced on every pick, including position 0, so the filter seek
                // bar always targets the currently chosen filter type.
                adjuster = FilterType.createFilterAdjuster(filterList.get(position));
                // Position 0 clears both filters and resets videoFiltering, so posting skips the
                // composer and passes the unfiltered path on.
                if (position == 0) {
                    videoFiltering = 0;
                    exportFilter = null;
                    previewFilter = null;
                    ePlayerView.setGlFilter(previewFilter);
                } else {
                    videoFiltering = 1;
                    exportFilter = null;
                    // exportFilter goes to the composer and previewFilter to the on-screen preview, so
                    // each gets its own instance from the same FilterType.
                    exportFilter = FilterType.createGlFilter(filterList.get(position), VideoTrimmerActivity.this);
                    previewFilter = FilterType.createGlFilter(filterList.get(position), getApplicationContext());
                    ePlayerView.setGlFilter(previewFilter);
                }
            }
        }));
    }

    /**
     * Builds the player only when none exists. It uses a renderers factory that prefers extension
     * decoders with decoder fallback enabled, movie audio attributes with audio focus handling,
     * and pauses when audio becomes noisy. Every call then loads videoPathSrc, prepares it, starts
     * it and adds a listener.
     */
    private void setUpSimpleExoPlayer() {
        try {
            if (player == null) {
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
                DefaultRenderersFactory renderersFactory = new NextRenderersFactory(this).setEnableDecoderFallback(true).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
                player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setAudioAttributes(audioAttributes, true).setHandleAudioBecomingNoisy(true).build();
                player.setPlayWhenReady(true);
            }

            // Loads whatever videoPathSrc holds at this moment, so after a successful trim the
            // trimmed file plays.
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoPathSrc));
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackState == Player.STATE_READY) {
                    } else if (playbackState == Player.STATE_ENDED) {
                        try {
                            videoPlay = 0;
                            btPlayPause.setBackgroundResource(R.drawable.ic_play);
                            player.setPlayWhenReady(false);
                            player.seekTo(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new GL view bound to the current player, sized to fill the wrapper, and resumes
     * it. It must run after setUpSimpleExoPlayer. releasePlayer removes the view again by clearing
     * the wrapper.
     */
    private void setUpGlPlayerView() {
        try {
            ePlayerView = new EPlayerView(this);
            ePlayerView.setSimpleExoPlayer(player);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ePlayerView.setLayoutParams(layoutParams);
            MovieWrapperView movieWrapperView = findViewById(R.id.layout_movie_wrapper);
            movieWrapperView.addView(ePlayerView);
            ePlayerView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpTimer() {
        try {
            playerTimer = new PlayerTimer();
            playerTimer.setCallback(new PlayerTimer.Callback() {
                @Override
                public void onTick(long timeMs) {
                    long position = player.getCurrentPosition();
                    long duration = player.getDuration();

                    // Duration is not positive until the media is prepared, so early ticks leave
                    // the bar alone.
                    if (duration <= 0) {
                        return;
                    }

                    // The bar works in whole seconds: a duration of 95400 ms and a position of
                    // 30500 ms give a max of 95 and a progress of 30.
                    timeSeekBar.setMax((int) duration / 1000);
                    timeSeekBar.setProgress((int) position / 1000);
                }
            });
            playerTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the view before the player. Clearing the wrapper drops the GL view, and the timer
     * is stopped in the same branch. The player is then stopped, released and nulled so
     * setUpSimpleExoPlayer builds a fresh one.
     */
    private void releasePlayer() {
        if (ePlayerView != null) {
            MovieWrapperView movieWrapperView = findViewById(R.id.layout_movie_wrapper);
            movieWrapperView.removeAllViews();
            ePlayerView = null;
            playerTimer.stop();
        }

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Exports the filtered video. The output name carries a timestamp to the second, and the
     * composer fills the frame while preserving aspect by cropping and applies exportFilter. Its
     * listener callbacks switch to the UI thread before touching views. SaveProgress must run
     * first, because those callbacks use dialog, pbSaveProgress and tvProgress.
     */
    @SuppressLint("SimpleDateFormat")
    private void startCodec() {
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        videoPathDes = getCacheDir() + "/Socialista/Socialista_video/" + "Socialista_image" + timeStamp + "filter_apply.mp4";
        gPUMp4Composer = null;
        gPUMp4Composer = new GPUMp4Composer(videoPathSrc, videoPathDes)
                .fillMode(FillMode.PRESERVE_ASPECT_CROP)
                .filter(exportFilter)
                .listener(new GPUMp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        Utils.isLogRead(TAG, "onProgress = " + progress);
                        runOnUiThread(() -> {
                            // Progress is a fraction: 0.456 shows as 45 on the bar and 45% in the
                            // text.
                            pbSaveProgress.setProgress((int) (progress * 100));
                            tvProgress.setText((int) (progress * 100) + "%");
                        });
                    }

                    @Override
                    public void onCompleted() {
                        Utils.isLogRead(TAG, "onCompleted()");
                        runOnUiThread(() -> {
                            pbSaveProgress.setProgress(100);
                            tvProgress.setText(100 + "%");
                            final File file = new File(videoPathSrc);
                            // The trimmed source is deleted once the filtered copy exists; the
                            // user's own file (trimmer cancelled) is kept. The dialog then closes
                            // and the screen moves on.
                            if (!videoPathSrc.equals(getIntent().getStringExtra("filePath"))) {
                                file.delete();
                            }
                            RefreshGallery();
                            dialog.dismiss();
                            // After export the output path replaces the source in the same two
                            // outcomes the unfiltered post uses: a result for the caller when
                            // editing, or the posting screen otherwise.
                            if (isEdit) {
                                Intent intent = new Intent();
                                intent.putExtra("filePath", videoPathDes);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Intent intent = new Intent(VideoTrimmerActivity.this, PostVideoImageActivity.class);
                                intent.putExtra("filePath", videoPathDes);
                                startActivity(intent);
                                finish();
                            }

                        });
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        // On failure the dialog is only dismissed, leaving the user on this screen
                        // with the filter still selected so posting can be tried again.
                        Utils.isLogRead(TAG, "onFailed()");
                        runOnUiThread(() -> dialog.dismiss());
                    }
                })
                .start();
    }

    /**
     * Shows a dialog that cannot be cancelled, holding the progress bar and text that the composer
     * listener writes to. It stays up until the export completes or fails.
     */
    private void SaveProgress() {
        dialog = new Dialog(VideoTrimmerActivity.this);
        dialog.setContentView(R.layout.dialog_save_progress);
        dialog.setCancelable(false);
        pbSaveProgress = dialog.findViewById(R.id.pbSaveProgress);
        tvProgress = dialog.findViewById(R.id.tvProgress);
        dialog.show();
    }

    /**
     * All three buttons route to onClick below, which switches on the view id.
     */
    private void ClickListener() {
        btPost.setOnClickListener(VideoTrimmerActivity.this);
        linBack.setOnClickListener(VideoTrimmerActivity.this);
        btPlayPause.setOnClickListener(VideoTrimmerActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPost:
                // Without a filter, the current path (trimmed or original) goes on as is. With
                // one, the dialog opens and the export starts, and navigation waits for
                // onCompleted.
                if (videoFiltering == 0) {
                    if (isEdit) {
                        Intent intent = new Intent();
                        intent.putExtra("filePath", videoPathSrc);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(VideoTrimmerActivity.this, PostVideoImageActivity.class);
                        intent.putExtra("filePath", videoPathSrc);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    SaveProgress();
                    startCodec();
                }
                break;
            case R.id.linBack:
                finish();
                break;
            case R.id.btPlayPause:
                // A press while the player is being rebuilt does nothing.
                if (player == null) {
                    return;
                }
                // videoPlay tracks the intended state. A value of 1 pauses and shows the play
                // icon; 0 resumes and shows the pause icon.
                if (videoPlay == 1) {
                    player.setPlayWhenReady(false);
                    videoPlay = 0;
                    btPlayPause.setBackgroundResource(R.drawable.ic_play);
                } else {
                    player.setPlayWhenReady(true);
                    videoPlay = 1;
                    btPlayPause.setBackgroundResource(R.drawable.ic_pause);
                }
                break;
        }
    }

    /**
     * Handles the trimming screen's result. OK scans the cache, replaces videoPathSrc with the
     * path in the INTENT_VIDEO_FILE extra, and rebuilds the player and view on it. Cancel keeps
     * the original path. Both branches then call setUpViews, so the seek bars and filter list
     * exist only after this runs.
     */
    ActivityResultLauncher<Intent> cropVideoIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                RefreshGallery();
                videoPathSrc = result.getData().getExtras().getString("INTENT_VIDEO_FILE");
                releasePlayer();
                setUpSimpleExoPlayer();
                setUpGlPlayerView();
                setUpViews();
            } else if (result.getResultCode() == RESULT_CANCELED) {
                setUpSimpleExoPlayer();
                setUpGlPlayerView();
                setUpViews();
            }
        }
    });
}
