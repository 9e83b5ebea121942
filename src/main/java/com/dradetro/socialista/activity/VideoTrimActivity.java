/*
 * Lets the user trim a local video, given as a file path extra, to at most 60 seconds with a
 * K4LVideoTrimmer placed in frameLayout, writing the output under the app cache. When trimming
 * finishes, getResult returns the output file path in the "INTENT_VIDEO_FILE" extra with RESULT_OK
 * and closes the screen. cancelAction closes it without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.dradetro.socialista.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrimActivity extends AppCompatActivity implements OnTrimVideoListener {
	private K4LVideoTrimmer videoTrimmer;
	private static final String VIDEO_CROP_INPUT_PATH = "VIDEO_CROP_INPUT_PATH";
	private static final String TAG = "CROP";
	private boolean isEdit = false;
	private LinearLayout linBack;
	private FrameLayout frameLayout;

	/**
	 * Callers should open the screen through this method so the path lands under the private
	 * VIDEO_CROP_INPUT_PATH key that onCreate reads.
	 */
	public static Intent createIntent(Context context, String inputPath) {
		Intent intent = new Intent(context, VideoTrimActivity.class);
		intent.putExtra(VIDEO_CROP_INPUT_PATH, inputPath);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_trim);
		Prefs.putBoolean(Constants.Is_Chat_open, false);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		linBack = findViewById(R.id.linBack);
		frameLayout = findViewById(R.id.frameLayout);
		String inputPath = getIntent().getStringExtra(VIDEO_CROP_INPUT_PATH);
		isEdit = getIntent().getBooleanExtra("isEdit", false);



		File dir = new File(getCacheDir() + "/Socialista");
		if (!dir.exists()) {
			dir.mkdir();
		}
		// mkdirs creates any missing parents, so this folder is attempted even if the mkdir above
		// did nothing; the trimmer writes its output here.
		File directory = new File(getCacheDir() + "/Socialista/Socialista_video/");
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// Without an input path no trimmer is added, and the screen stays empty until the user
		// goes back.
		if (inputPath != null) {
			videoTrimmer = new K4LVideoTrimmer(this, null);
			frameLayout.addView(videoTrimmer);
			if (videoTrimmer != null) {
				videoTrimmer.setMaxDuration(60);
				videoTrimmer.setOnTrimVideoListener(this);
				videoTrimmer.setDestinationPath(getCacheDir() + "/Socialista/Socialista_video/");
				videoTrimmer.setVideoURI(Uri.fromFile(new File(inputPath)));
			}
		}

	}

	@Override
	public void getResult(final Uri uri) {
		// Integer division truncates, so 3,500,000 bytes gives 3417 KB and then 3 MB.
		long fileSizeKb = new File(uri.getPath()).length() / 1024;
		long fileSizeMb = fileSizeKb / 1024;
		if (isEdit) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.isLogRead(TAG, "Crop Cancel");
				}
			});
			// Both branches hand back the same extra and result; only the logged message differs.
			Bundle conData = new Bundle();
			conData.putString("INTENT_VIDEO_FILE", uri.getPath());
			Intent intent = new Intent();
			intent.putExtras(conData);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.isLogRead(TAG, "Crop Complete");
				}
			});
			Bundle conData = new Bundle();
			conData.putString("INTENT_VIDEO_FILE", uri.getPath());
			Intent intent = new Intent();
			intent.putExtras(conData);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void cancelAction() {
		finish();
	}
}
