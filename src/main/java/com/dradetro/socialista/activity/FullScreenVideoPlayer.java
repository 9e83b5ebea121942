/*
 * The intent extras decide once in onCreate between the player view and the image view. Only the
 * video case creates an ExoPlayer, in onStart. onStop releases it after saving its position in
 * playerPosition, and the next initializePlayer seeks back to that position.
 */
package com.dradetro.socialista.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.connection.ServerConnection;
import com.dradetro.socialista.constant_data.Utils;

import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory;

/**
 * Shows one post full screen: plays "video_file" (a URL) when "isVideo" is set, otherwise shows
 * the picture "image_path" (a path under the media base, or a full URL from the detail screen),
 * with "video_title", the "rating" stars and a back control. The player lives from onStart to
 * onStop and resumes where it stopped.
 */
public class FullScreenVideoPlayer extends FabricActivity {
    PlayerView mExoPlayerView;
    ImageView mIvImage;
    LinearLayout mLlBack;
    TextView mTvTitle;
    RatingBar mRatingBar;
    private ExoPlayer mPlayer;
    private String videoFile;
    private boolean isVideo;
    /**
     * Milliseconds into the video; kept only in this instance, so a recreated activity starts
     * again at 0.
     */
    private long playerPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video_player);
        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mExoPlayerView = findViewById(R.id.videoPlayer);
        mIvImage = findViewById(R.id.ivImage);
        mLlBack = findViewById(R.id.linBack);
        mTvTitle = findViewById(R.id.tvTitle);
        mRatingBar = findViewById(R.id.ratingBar);

        videoFile = getIntent().getStringExtra("video_file");
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        String imagePath = getIntent().getStringExtra("image_path");
        String rating = getIntent().getStringExtra("rating");
        mTvTitle.setText(getIntent().getStringExtra("video_title"));
        Utils.isLogRead("FullScreen", "video: " + videoFile + " image: " + imagePath + " isVideo: " + isVideo);

        if (!Utils.isStringNull(rating)) {
            try {
                // A rating that does not parse leaves the bar hidden; a valid one such as "3.5"
                // shows three and a half stars.
                mRatingBar.setRating(Float.parseFloat(rating));
                mRatingBar.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (isVideo) {
            mExoPlayerView.setVisibility(View.VISIBLE);
        } else {
            mIvImage.setVisibility(View.VISIBLE);
            if (!Utils.isStringNull(imagePath)) {
                // A value starting with "http" is loaded as it is; anything else, such as
                // "abc.jpg", becomes ServerConnection.video_url + "abc.jpg".
                Glide.with(this).load(imagePath.startsWith("http") ? imagePath : ServerConnection.video_url + imagePath).into(mIvImage);
            }
        }

        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isVideo) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, even for pictures, where mPlayer stays null and nothing happens.
        releasePlayer();
    }

    private void initializePlayer() {
        // The null check keeps a second player from being built, and an empty video_file builds
        // none.
        if (mPlayer == null && !Utils.isStringNull(videoFile)) {
            // EXTENSION_RENDERER_MODE_PREFER tries the renderers NextRenderersFactory adds before
            // the default ones, and decoder fallback allows another decoder when one fails to
            // start.
            DefaultRenderersFactory renderersFactory = new NextRenderersFactory(this).setEnableDecoderFallback(true).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
            // The true flag makes the player manage audio focus, and noisy handling pauses
            // playback when audio output is unplugged.
            mPlayer = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(new DefaultTrackSelector(this)).setAudioAttributes(audioAttributes, true).setHandleAudioBecomingNoisy(true).build();
            mExoPlayerView.setPlayer(mPlayer);
            mPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(videoFile)));
            mPlayer.prepare();
            // After a stop, playback resumes from the saved position; on the first start it seeks
            // to 0.
            mPlayer.seekTo(playerPosition);
            mPlayer.setPlayWhenReady(true);
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // The position has to be read before release, because the player is not used
            // afterwards.
            playerPosition = mPlayer.getCurrentPosition();
            mPlayer.release();
            // Cleared so that the next onStart builds a new player.
            mPlayer = null;
        }
    }
}
