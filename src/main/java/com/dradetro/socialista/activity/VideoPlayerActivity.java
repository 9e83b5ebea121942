/*
 * Plays one video full screen in a Media3 ExoPlayer bound to a PlayerView, taking its URI string
 * from the "video" intent extra. initializePlayer builds the player and releasePlayer tears it
 * down, with the lifecycle callbacks picking which pair to use by API level so at most one player
 * exists. playVideo loads contentUri into the current player. releasePlayer saves the media item
 * index so a rebuilt player can seek back to it when isTimelineStatic is set.
 */
package com.dradetro.socialista.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Utils;

import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class VideoPlayerActivity extends FabricActivity implements Player.Listener {
	private String videoPath;
	private long playerPosition;
	private DefaultTrackSelector trackSelector;
	private boolean playerNeedsSource;

	private Uri contentUri;
	private int videoPos = 0;
	private PlayerView mExoPlayerView;
	private ExoPlayer mPlayer;
	private boolean isTimelineStatic;
	private int playerWindow;
	private Timeline.Window window;
	/**
	 * Shared by every instance and installed in onCreate as the process-wide CookieHandler,
	 * accepting cookies only from the server that set them.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER;
	private LinearLayout linBack;

	static {
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	public static Intent create(Context context) {
		return new Intent(context, VideoPlayerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exoplayer_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		init();
		mExoPlayerView.setUseController(false);
		mExoPlayerView.requestFocus();

		if (getIntent().hasExtra("video")) {
			videoPath = getIntent().getStringExtra("video");
		}
		Utils.isLogRead("Path", "Video Path: " + videoPath);
		contentUri = Uri.parse(videoPath);
		if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
			CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		}

		if (contentUri != null) {
			// Playback starts 500 ms after creation, by which time onStart or onResume has
			// normally built the player.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mExoPlayerView.setVisibility(View.VISIBLE);
					// The player is gone if the screen was left or stopped within the 500 ms.
					if (mPlayer != null) {
						playVideo(videoPos);
					}
				}
			}, 500);
		}

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});

		// Back, whether from the system or from linBack through the dispatcher, finishes the
		// screen and releases the player at once rather than waiting for onStop.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
				releasePlayer();
			}
		});
	}

	private void init() {
		mExoPlayerView = findViewById(R.id.videoPlayer);
		linBack = findViewById(R.id.linBack);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		releasePlayer();
		// Cleared so the player built for the new video starts from its default position instead
		// of the old video's saved window.
		isTimelineStatic = false;
		setIntent(intent);
		if (intent.hasExtra("video")) {
			videoPath = intent.getStringExtra("video");
		}
		contentUri = Uri.parse(videoPath);
	}

	@Override
	public void onStart() {
		super.onStart();
		// From API 24 the player lives from onStart to onStop; on API 23 and below it lives from
		// onResume to onPause.
		if (Util.SDK_INT > 23) {
			initializePlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also rebuilds on newer APIs when the player is missing, such as after back or a new
		// intent released it; the null check inside initializePlayer prevents a second build.
		if (Util.SDK_INT <= 23 || mPlayer == null) {
			initializePlayer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Util.SDK_INT <= 23) {
			releasePlayer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Util.SDK_INT > 23) {
			releasePlayer();
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Show the controls on any key event.
		mExoPlayerView.setUseController(true);

		// If the event was not handled then see if the player view can handle it as a media key event.
		return super.dispatchKeyEvent(event) || mExoPlayerView.dispatchKeyEvent(event);
	}

	private void initializePlayer() {
		try {
			if (mPlayer == null) {
				DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
				// Decoder fallback lets another decoder be tried when one fails to initialize, and
				// PREFER mode ranks the extension renderers from NextRenderersFactory ahead of the
				// platform ones.
				DefaultRenderersFactory renderersFactory = new NextRenderersFactory(this).setEnableDecoderFallback(true).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
				AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
				// Passing true makes the player manage audio focus, and noisy handling pauses
				// playback when audio output such as headphones is disconnected.
				mPlayer = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setAudioAttributes(audioAttributes, true).setHandleAudioBecomingNoisy(true).build();
				mPlayer.setPlayWhenReady(true);
				mExoPlayerView.setPlayer(mPlayer);
				mExoPlayerView.setUseController(true);

				// After a release, seek back to the saved window; releasePlayer always leaves
				// playerPosition at C.TIME_UNSET, so this takes the default-position branch.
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
			if (playerNeedsSource) {
				playVideo(videoPos);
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

	/**
	 * Replaces whatever the player holds with contentUri, prepares it and seeks to 0 ms, and
	 * playback then starts because playWhenReady is true. Requires mPlayer to be non-null.
	 */
	private void playVideo(int position) {
		MediaItem mediaItem = MediaItem.fromUri(contentUri);
		mPlayer.setMediaItem(mediaItem);
		mPlayer.prepare();
		mPlayer.seekTo(0);
		mExoPlayerView.setPlayer(mPlayer);
		mExoPlayerView.setUseController(true);
		playerNeedsSource = false;
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			// Saved for the restore seek in initializePlayer; only the index is kept.
			playerWindow = mPlayer.getCurrentMediaItemIndex();
			try {
				// C.TIME_UNSET makes the next player seek to the window's default position.
				playerPosition = C.TIME_UNSET;
			} catch (Exception e) {
			}
			mPlayer.release();
			mPlayer = null;
			trackSelector = null;
		}
	}


	/**
	 * A timeline counts as static when it has windows and its last window is not dynamic, meaning
	 * it will not keep changing; initializePlayer reads this flag to decide whether to seek back.
	 */
	@Override
	public void onTimelineChanged(Timeline timeline, int reason) {
		isTimelineStatic = !timeline.isEmpty() && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;

	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;

	/**
	 * Registered during field initialization, before the activity is started, as
	 * registerForActivityResult requires; the player is built if at least one requested permission
	 * was granted.
	 */
	public ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
		if (isGranted.containsValue(true)) {
			initializePlayer();
		}
	});

}
