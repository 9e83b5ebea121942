/*
 * Lists every photo and video that MediaStore reports on external storage in a three-column grid
 * and opens the tapped item in an editor. onCreate builds the grid around imageGalleryLists, the
 * list it shares with GalleryAdapter. It loads at once when read access is already held; otherwise
 * it asks for access and lets requestPermissionLauncher load after a grant. loadGallery refills
 * that shared list in place and notifies the adapter. imageSelect, called back from the adapter
 * with a position, reads the same list to decide which screen to start.
 */
package com.dradetro.socialista.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.GalleryAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.ImageGalleryList;

import java.util.ArrayList;

/**
 * Grid of the device's photos and videos, newest first. A tap goes on with that file: a photo to
 * ImageEditActivity, a video to VideoTrimmerActivity (which opens the trimmer first), each with
 * "filePath". With "isEdit" (a post screen swapping its media) the editor is started with isEdit
 * and this screen hands its result straight back to the caller.
 */
public class ImageChooserActivity extends FabricActivity {
    private static final String TAG = "ImageChooser";
    private LinearLayout linBack;
    private TextView tvTitle, txtNoFound;
    private RecyclerView rvGallery;
    private GalleryAdapter galleryAdapter;
    /**
     * Passed to GalleryAdapter at construction. imageSelect indexes it with the adapter's
     * position, so loadGallery clears and refills this same object rather than replacing it.
     */
    private ArrayList<ImageGalleryList> imageGalleryLists = new ArrayList<>();
    /**
     * Read once from the starting intent. When set, imageSelect forwards the editor's result and
     * closes this screen instead of leaving it in the back stack.
     */
    private boolean isEdit = false;

    /**
     * The gallery loads when any of the asked permissions is granted (also a partial selection).
     */
    public ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // If every permission is denied nothing loads, and txtNoFound keeps its layout
                // visibility, because loadGallery is the only place that sets it.
                if (result.containsValue(true)) {
                    loadGallery();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chooser);
        Prefs.putBoolean(Constants.Is_Chat_open, false);
        // The resource boolean decides per configuration; only when it is true is the orientation
        // locked, otherwise normal rotation applies.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Defaults to false, so a plain start from the new-post button opens the editors without
        // isEdit and keeps this screen under them.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        linBack = findViewById(R.id.linBack);
        tvTitle = findViewById(R.id.tvTitle);
        txtNoFound = findViewById(R.id.txtNoFound);
        rvGallery = findViewById(R.id.rvGallery);
        tvTitle.setText(getString(R.string.gallery));
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        galleryAdapter = new GalleryAdapter(ImageChooserActivity.this, imageGalleryLists);
        // Three columns filled row by row, so adapter position 4 is the second cell of the second
        // row.
        rvGallery.setLayoutManager(new GridLayoutManager(this, 3));
        rvGallery.setAdapter(galleryAdapter);

        // Without access, checkPermission starts the request and returns false, so the grid is
        // filled later from the launcher callback instead.
        if (checkPermission()) {
            loadGallery();
        }
    }

    /**
     * Returns true only when access is already held, or below API 23. Otherwise it launches the
     * request as a side effect and returns false. From API 33, both READ_MEDIA_IMAGES and
     * READ_MEDIA_VIDEO must already be granted to skip the request, since the grid mixes both
     * kinds.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // From API 34 the partial-access permission is added, so the user may grant only a
            // picked subset; the launcher callback treats that as a grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO});
            }
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return false;
        }
        // Below API 23 storage access is granted at install time, so no request is made and the
        // gallery loads at once.
        return true;
    }

    /**
     * Photos (MEDIA_TYPE 1) and videos (MEDIA_TYPE 3) of external storage, newest first; the
     * MediaStore media type is the item's type.
     */
    private void loadGallery() {
        // Cleared first so a second call, such as after a later grant, does not append duplicates.
        imageGalleryLists.clear();
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE};
        // Two placeholders bound to selectionArgs; rows of any other media type are left out of
        // the grid.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        // DATE_ADDED DESC puts the newest first. try-with-resources closes the cursor on every
        // path, including when reading throws.
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                // getColumnIndexOrThrow throws if a column is absent. The catch below turns that
                // into a log line and an empty grid.
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                int typeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows without a path are skipped, so list positions count only the kept rows.
                    if (!Utils.isStringNull(path)) {
                        imageGalleryLists.add(new ImageGalleryList(path, cursor.getInt(typeColumn)));
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops reading where it was; entries already added stay in the list and are
            // still shown.
            Utils.isLogRead(TAG, "gallery query failed: " + e.getMessage());
        }
        // Runs after a failure too, so the grid and the empty-state label always match whatever
        // the list holds.
        galleryAdapter.notifyDataSetChanged();
        txtNoFound.setVisibility(imageGalleryLists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by GalleryAdapter on a tap. The check mark is cleared again, so the grid is clean
     * when the user comes back from the editor.
     */
    public void imageSelect(int position) {
        ImageGalleryList imageGalleryList = imageGalleryLists.get(position);
        imageGalleryList.setIsChecked(false);
        galleryAdapter.notifyItemChanged(position);
        Intent intent;
        // The type is the MediaStore media type stored by loadGallery, so only MEDIA_TYPE_VIDEO
        // goes to the trimmer; every other value goes to the image editor.
        if (imageGalleryList.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            intent = new Intent(ImageChooserActivity.this, VideoTrimmerActivity.class);
        } else {
            intent = new Intent(ImageChooserActivity.this, ImageEditActivity.class);
        }
        intent.putExtra("filePath", imageGalleryList.getPath());
        if (isEdit) {
            // The editor's RESULT_OK "filePath" goes to the screen that started this one.
            intent.putExtra("isEdit", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            // Closing here removes the grid from the back stack. The caller then waits on the
            // editor directly, and back in the editor returns RESULT_CANCELED to it.
            finish();
        } else {
            // Without isEdit this screen stays below the editor, so back from the editor shows the
            // grid again with its check marks cleared.
            startActivity(intent);
        }
    }
}
