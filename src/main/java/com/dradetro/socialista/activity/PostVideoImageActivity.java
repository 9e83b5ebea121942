/*
 * Collects a post's text fields and media and sends them as one multipart request, either as a new
 * post or as an update of an existing one. onCreate picks the mode from isEdit and fills the form,
 * filePath and fileType, which the preview, the media swap and the upload all share.
 * changeMediaResult replaces the file and its type when a new one comes back from the gallery.
 * splitTags and joinTags normalize tags typed in the field or picked from the server's list.
 * uploadPost builds the request from the form, and handleUploadResponse sets refresh flags and
 * leaves on success or shows the server's message otherwise.
 */
package com.dradetro.socialista.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.connection.GPSTracker;
import com.dradetro.socialista.connection.ServerConnection;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Post form: title, description, tags and, for a new post, the current place. A new post
 * ("filePath": the local photo or video from the editor or the filter screen) is uploaded with
 * uploadvideo_url and the user goes back to the main screen's feed. In edit mode ("isEdit" with
 * title, description, filetype, videoId, file, tag, videoThumb of the post) the fields are filled
 * in, update_video_url saves them, Is_Post_Edit tells the detail screen to reload, and the screen
 * closes. In both modes a tap on the picture swaps the media through the gallery and its editor.
 * file_type is "1" for a video and "2" for a photo, as the feeds read it.
 */
public class PostVideoImageActivity extends FabricActivity implements View.OnClickListener {
    private static final String TAG = "PostVideoImage";
    private LinearLayout linBack;
    private TextView tvTitle, tvPickTags;
    private ImageView ivPostImage, ivPlay;
    private EditText etTitle, etDescription, etTags;
    private Button btnPost;
    private boolean isEdit = false;
    /**
     * The local file to upload. In edit mode it stays null unless the media is swapped.
     */
    private String filePath;
    /**
     * Defaults to "1" (video) until onCreate sets it from the file name or the filetype extra. It
     * drives the play icon, the upload's file parts and file_type.
     */
    private String fileType = "1";
    /**
     * Sent as video_id only in edit mode; it stays empty for a new post.
     */
    private String videoId = "";

    ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract =
            new ActivityResultContracts.RequestMultiplePermissions();

    /**
     * The lambda only evaluates the grant map. uploadPost reads whatever position GPSTracker
     * reports when the post is sent.
     */
    public ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(multiplePermissionsContract, isGranted -> isGranted.containsValue(true));

    /**
     * ImageChooserActivity (isEdit) hands back the editor's RESULT_OK "filePath".
     */
    ActivityResultLauncher<Intent> changeMediaResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick or an empty path leaves the current media, type and preview
                    // as they were.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null
                            && !Utils.isStringNull(result.getData().getStringExtra("filePath"))) {
                        filePath = result.getData().getStringExtra("filePath");
                        // The type is re-derived from the new name, so swapping a photo post for a
                        // video changes the file_type sent on save from "2" to "1".
                        fileType = fileTypeOf(filePath);
                        showPreview();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_video_image);
        Prefs.putBoolean(Constants.Is_Chat_open, false);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        linBack = findViewById(R.id.linBack);
        tvTitle = findViewById(R.id.tvTitle);
        ivPostImage = findViewById(R.id.ivPostImage);
        ivPlay = findViewById(R.id.ivPlay);
        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        etTags = findViewById(R.id.etTags);
        tvPickTags = findViewById(R.id.tvPickTags);
        btnPost = findViewById(R.id.btnPost);
        linBack.setOnClickListener(this);
        ivPostImage.setOnClickListener(this);
        tvPickTags.setOnClickListener(this);
        btnPost.setOnClickListener(this);

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            // Cleared first, so a cancelled edit does not make the detail screen reload.
            Prefs.putBoolean(Constants.Is_Post_Edit, false);
            tvTitle.setText(getString(R.string.new_post_edit_title));
            btnPost.setText(getString(R.string.new_post_save));
            etTitle.setText(getIntent().getStringExtra("title"));
            etDescription.setText(getIntent().getStringExtra("description"));
            etTags.setText(getIntent().getStringExtra("tag"));
            videoId = getIntent().getStringExtra("videoId");
            // Without the extra, fileType keeps its default "1" and the post is treated as a
            // video.
            if (getIntent().getStringExtra("filetype") != null) {
                fileType = getIntent().getStringExtra("filetype");
            }
            // A photo post shows its file, a video post its thumbnail; both are relative paths.
            String preview = fileType.equals("2") ? getIntent().getStringExtra("file") : getIntent().getStringExtra("videoThumb");
            // video_url is prefixed to make the full address. filePath stays null here, so saving
            // without a swap sends no file part.
            Glide.with(PostVideoImageActivity.this).load(ServerConnection.video_url + preview).centerCrop().into(ivPostImage);
            ivPlay.setVisibility(fileType.equals("2") ? View.GONE : View.VISIBLE);
        } else {
            tvTitle.setText(getString(R.string.new_post_title));
            btnPost.setText(getString(R.string.new_post_publish));
            // If the extra is missing, filePath is null, fileTypeOf gives "1", and showPreview
            // loads nothing but shows the play icon.
            filePath = getIntent().getStringExtra("filePath");
            fileType = fileTypeOf(filePath);
            showPreview();
            // The place goes with a new post, so location access is asked for here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            }
        }
    }

    /**
     * The editor writes photos as .jpg; anything not named as an image is taken as a video.
     */
    private static String fileTypeOf(String path) {
        // The guess uses only the extension. "/x/a.jpg" gives image/jpeg and so "2"; "/x/a.mp4",
        // an unknown extension or a null path gives "1".
        String mime = path == null ? null : URLConnection.guessContentTypeFromName(path);
        return mime != null && mime.startsWith("image") ? "2" : "1";
    }

    private void showPreview() {
        // In edit mode, before a swap, this is null, so the server preview from onCreate stays;
        // the play icon still follows fileType.
        if (filePath != null) {
            Glide.with(PostVideoImageActivity.this).load(new File(filePath)).centerCrop().into(ivPostImage);
        }
        ivPlay.setVisibility(fileType.equals("2") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            case R.id.ivPostImage:
                // isEdit makes the chooser forward the editor's result back to changeMediaResult;
                // this is the same for new posts and edits.
                Intent intent = new Intent(PostVideoImageActivity.this, ImageChooserActivity.class);
                intent.putExtra("isEdit", true);
                changeMediaResult.launch(intent);
                break;
            case R.id.tvPickTags:
                getTagList();
                break;
            case R.id.btnPost:
                Utils.hideKeyboard(PostVideoImageActivity.this);
                uploadPost();
                break;
        }
    }

    /**
     * "#a#b" (or "a, b") gives [a, b], without repeats.
     */
    private static ArrayList<String> splitTags(String text) {
        ArrayList<String> tags = new ArrayList<>();
        // Splits on every # and comma, trims, drops blanks and keeps first occurrences: " #a, b#a"
        // gives [a, b].
        for (String tag : text.split("[#,]")) {
            String name = tag.trim();
            // Matching is case-sensitive, so "A" and "a" are kept as two tags.
            if (!name.isEmpty() && !tags.contains(name)) {
                tags.add(name);
            }
        }
        return tags;
    }

    /**
     * Rebuilds the field text from splitTags output: [a, b] gives "#a#b", and an empty list gives
     * an empty string.
     */
    private static String joinTags(List<String> tags) {
        StringBuilder builder = new StringBuilder();
        for (String tag : tags) {
            builder.append("#").append(tag);
        }
        return builder.toString();
    }

    /**
     * With no connection nothing is requested and no dialog opens.
     */
    private void getTagList() {
        if (Utils.isConnectingToInternet(PostVideoImageActivity.this)) {
            final ProgressDialogFragment loader = new ProgressDialogFragment();
            loader.show(getSupportFragmentManager(), loader.getTag());
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", Prefs.getString("user_id", ""));
            Ion.with(PostVideoImageActivity.this)
                    .load("POST", ServerConnection.tag_list)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Dismissed before parsing, so the spinner never outlasts the reply. A
                            // failed request yields a null result, which the handler ignores.
                            loader.dismiss();
                            handleTagResponse(result);
                        }
                    });
        }
    }

    /**
     * data is a list of {tag_name}. The dialog starts with the tags already in the field checked;
     * OK keeps typed tags the list does not know and sets the checked ones.
     */
    private void handleTagResponse(String result) {
        if (result == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.getString("success").equals("yes")) {
                DialogAlert.show_dialog(PostVideoImageActivity.this, jsonObject.getString("message"));
                return;
            }
            JSONArray data = jsonObject.getJSONArray("data");
            // Names keep the server's order; the dialog rows and checked flags use the same
            // indices.
            final String[] names = new String[data.length()];
            for (int i = 0; i < data.length(); i++) {
                names[i] = data.getJSONObject(i).getString("tag_name");
            }
            // Parsed once when the dialog opens. The OK handler edits this same list, so typed
            // tags missing from the server's list survive.
            final ArrayList<String> current = splitTags(etTags.getText().toString());
            final boolean[] checked = new boolean[names.length];
            for (int i = 0; i < names.length; i++) {
                // Exact, case-sensitive match: a field holding "#Art" checks a listed "Art" but
                // not "art".
                checked[i] = current.contains(names[i]);
            }
            new AlertDialog.Builder(PostVideoImageActivity.this)
                    .setTitle(getString(R.string.new_post_pick_tags))
                    .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Each tap is copied into the array the OK handler reads. Cancel
                            // discards the taps and leaves the field untouched.
                            checked[which] = isChecked;
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked names not yet present are appended and unchecked ones
                            // removed. Example: field "#x#a", list [a, b], with a unchecked and b
                            // checked, gives "#x#b".
                            for (int i = 0; i < names.length; i++) {
                                if (checked[i] && !current.contains(names[i])) {
                                    current.add(names[i]);
                                } else if (!checked[i]) {
                                    current.remove(names[i]);
                                }
                            }
                            etTags.setText(joinTags(current));
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } catch (Exception e) {
            // A missing key or a wrong type only logs, and no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds of the video, "0" when unknown.
     */
    private static String videoSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION is in milliseconds, and integer division rounds down: "12999"
            // gives "12".
            return duration == null ? "0" : String.valueOf(Long.parseLong(duration) / 1000);
        } catch (Exception e) {
            // An unreadable file or a non-numeric duration gives "0" rather than failing the
            // upload.
            return "0";
        } finally {
            // release can throw; catching it here keeps the value already chosen as the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Multipart: user_id, title, description, tags ("a,b"), file_type; a new post adds latitude
     * and longitude, an edit adds video_id. With a local file: video_file, time (seconds, "0" for
     * a photo) and, for a video, video_thumb (JPEG).
     */
    private void uploadPost() {
        // Only the title is required; description and tags may be empty.
        String title = etTitle.getText().toString().trim();
        if (Utils.isStringNull(title)) {
            DialogAlert.show_dialog(PostVideoImageActivity.this, getString(R.string.new_post_blank_title));
            return;
        }
        // Checked after the title, so a blank title is reported even offline; offline, nothing is
        // sent.
        if (!Utils.isConnectingToInternet(PostVideoImageActivity.this)) {
            return;
        }
        final ProgressDialogFragment loader = new ProgressDialogFragment();
        loader.show(getSupportFragmentManager(), loader.getTag());

        // Both modes share the endpoint choice and the five common fields; the builder gets the
        // rest below.
        Builders.Any.M body = Ion.with(PostVideoImageActivity.this)
                .load("POST", isEdit ? ServerConnection.update_video_url : ServerConnection.uploadvideo_url)
                .setMultipartParameter("user_id", Prefs.getString("user_id", ""))
                .setMultipartParameter("title", title)
                .setMultipartParameter("description", etDescription.getText().toString().trim())
                .setMultipartParameter("tags", TextUtils.join(",", splitTags(etTags.getText().toString())))
                .setMultipartParameter("file_type", fileType);
        if (isEdit) {
            body.setMultipartParameter("video_id", videoId);
        } else {
            // The position is read at send time and sent as decimal strings of whatever GPSTracker
            // reports.
            GPSTracker gpsTracker = new GPSTracker(PostVideoImageActivity.this);
            body.setMultipartParameter("latitude", String.valueOf(gpsTracker.getLatitude()));
            body.setMultipartParameter("longitude", String.valueOf(gpsTracker.getLongitude()));
        }
        // Skipped in edit mode unless the media was swapped, so an edit of the text alone sends
        // only fields.
        if (filePath != null) {
            if (fileType.equals("2")) {
                body.setMultipartParameter("time", "0");
                // A photo goes under the same video_file part name as a video, typed image/jpeg.
                body.setMultipartFile("video_file", "image/jpeg", new File(filePath));
            } else {
                body.setMultipartParameter("time", videoSeconds(filePath));
                body.setMultipartFile("video_file", "video/mp4", new File(filePath));
                // A missing thumbnail only leaves out video_thumb; the video is still sent.
                File thumb = Utils.getThumb(PostVideoImageActivity.this, filePath);
                if (thumb != null && thumb.exists()) {
                    body.setMultipartFile("video_thumb", "image/jpeg", thumb);
                }
            }
        }
        // The request runs asynchronously. The callback dismisses the loader and handles the
        // reply, whose result is null when the request failed.
        body.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                loader.dismiss();
                handleUploadResponse(result);
            }
        });
    }

    private void handleUploadResponse(String result) {
        if (result == null) {
            return;
        }
        try {
            Utils.isLogRead(TAG, result);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("success").equals("yes")) {
                // Set in both modes so any feed that reads this flag reloads. MainActivity's
                // onCreate clears it again, since a new main screen loads fresh anyway.
                Prefs.putBoolean(Constants.IS_REFRESH_VIDEO, true);
                if (isEdit) {
                    Prefs.putBoolean(Constants.Is_Post_Edit, true);
                    finish();
                } else {
                    // CLEAR_TASK with NEW_TASK empties the task, so the new MainActivity is the
                    // only screen, and back from it does not return to the editor or the gallery.
                    Intent intent = new Intent(PostVideoImageActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                // A rejected post keeps the form open with everything entered, so the user can fix
                // it and send again.
                DialogAlert.show_dialog(PostVideoImageActivity.this, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
