/*
 * Walks the new-post flows on Robolectric. These cover the gallery listing of device media, the
 * photo editor's crop, frame and text-sticker tools through to publishing and the home feed, and
 * the video path through trimming and filtering to the publish screen. Device media comes from the
 * nested Media provider, registered under the media store authority. Video lengths and tracks come
 * from Robolectric's media shadows, and photos from photo, which writes small JPEGs. Each screen
 * is built from the intent the previous one recorded as started, so control passes from screen to
 * screen. The helpers item, find and nextStarted reach into lists, view trees and asynchronous
 * starts.
 */
package com.dradetro.socialista.newpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.ImageChooserActivity;
import com.dradetro.socialista.activity.ImageEditActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.PostVideoImageActivity;
import com.dradetro.socialista.activity.VideoTrimActivity;
import com.dradetro.socialista.activity.VideoTrimmerActivity;
import com.dradetro.socialista.fragment.VideoListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPostJobTest {

    /** P1: from the main screen's new-post button the gallery lists the device's media; a photo opens the editor, a video the filter screen. */
    @Test
    public void choosingPhotoOpensEditor() throws Exception {
        TestSupport.backend();
        // The intent that TestSupport.login returns is the one the main screen is built from.
        Activity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.newUser("pia")[1])).setup().get();
        main.findViewById(R.id.tvNewPost).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageChooserActivity.class.getName(), chooser.getComponent().getClassName());

        File photo = photo(40, 30);
        // The video file holds only three bytes. Its length comes from the metadata shadow keyed
        // by the file's Uri: 45000 ms, which the grid must show as 00:45.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "45000");
        // Registers Media under the media store authority, so queries for device files reach its
        // in-memory rows.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The photo is inserted first and the video second. Media answers newest first, so the
        // video sits at position 0 of the grid and the photo at position 1.
        for (File file : new File[]{photo, video}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Files.FileColumns.DATA, file.getPath());
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, file == video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
        // Read access to images and videos is granted before the gallery is built, so it can list
        // media during its first setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        Activity gallery = Robolectric.buildActivity(ImageChooserActivity.class, chooser).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rvGallery);
        // A video item shows the play badge and its length as minutes and seconds; a photo item
        // hides the badge.
        View videoItem = item(grid, 0);
        assertEquals(View.VISIBLE, videoItem.findViewById(R.id.ivPlay).getVisibility());
        assertEquals("00:45", ((TextView) videoItem.findViewById(R.id.tvVideoTime)).getText().toString());
        assertEquals(View.GONE, item(grid, 1).findViewById(R.id.ivPlay).getVisibility());

        // Tapping the photo starts the editor with the photo's path. Tapping the video starts
        // VideoTrimmerActivity with the video's path.
        item(grid, 1).findViewById(R.id.imgGalleryPic).performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("filePath"));
        videoItem.findViewById(R.id.imgGalleryPic).performClick();
        Intent filters = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), filters.getComponent().getClassName());
        assertEquals(video.getPath(), filters.getStringExtra("filePath"));
    }

    /** P2 then P5: a picture that cannot be read is not cropped; a photo is cropped, framed and given a coloured, sized text sticker in a chosen font, saved, published with tags and place, and shows in the home feed. */
    @Test
    public void editedPhotoIsPublishedAndShowsInHomeFeed() throws Exception {
        TestSupport.backend();
        String[] other = TestSupport.newUser("oli");
        // A fresh tag goes on another user's post so that it exists on the server and can be
        // picked later from the tag list.
        String tag = TestSupport.unique("sea");
        TestSupport.newPost(other[0], "Other", tag);
        String[] user = TestSupport.newUser("eve");
        TestSupport.login(user[1]);

        // An empty temp file is not a decodable picture. After tapping crop, the crop button is
        // still visible, so the editor stayed in its pre-crop state.
        Activity unreadable = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent().putExtra("filePath", File.createTempFile("empty", ".jpg").getPath())).setup().get();
        unreadable.findViewById(R.id.btnCrop).performClick();
        assertEquals("no picture, nothing cropped", View.VISIBLE, unreadable.findViewById(R.id.btnCrop).getVisibility());

        Activity edit = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent().putExtra("filePath", photo(400, 300).getPath())).setup().get();
        // A 400x300 photo is cropped; afterwards both the picture and the save button must be
        // visible.
        edit.findViewById(R.id.btnCrop).performClick();
        ImageView picture = edit.findViewById(R.id.ivImagePic);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnSave).getVisibility());
        // Gives the window a real layout so the frame list has room to bind the item it needs.
        layout(edit);
        edit.findViewById(R.id.tvFrame).performClick();
        // Choosing the third frame must put a drawable on the frame overlay.
        item(edit.findViewById(R.id.rvPhotoFrame), 2).performClick();
        assertNotNull(((ImageView) edit.findViewById(R.id.ivPhotoFrame)).getDrawable());

        // Text mode is turned on, and then a tap on the picture opens the text entry. Each edit of
        // the field is mirrored on the sticker view.
        edit.findViewById(R.id.tvText).performClick();
        edit.findViewById(R.id.rlEditedImage).performClick();
        ((EditText) edit.findViewById(R.id.etChange)).setText("Hello sea");
        TextView sticker = edit.findViewById(R.id.tvSetText);
        assertEquals("Hello sea", sticker.getText().toString());
        edit.findViewById(R.id.ivTextColor).performClick();
        // The third colour swatch sets the sticker's text colour to the exact int the test
        // expects.
        item(edit.findViewById(R.id.rvColorSelection), 2).performClick();
        assertEquals(-13133840, sticker.getCurrentTextColor());
        // Seek bar progress 45 must give a 38 sp text size. This is compared in pixels through
        // scaledDensity, within half a pixel.
        edit.findViewById(R.id.ivTextSize).performClick();
        ((SeekBar) edit.findViewById(R.id.skTextSize)).setProgress(45);
        assertEquals(38 * edit.getResources().getDisplayMetrics().scaledDensity, sticker.getTextSize(), 0.5f);
        edit.findViewById(R.id.ivTextStyle).performClick();
        // The font list sits in a dialog. Picking its second entry must give the sticker a
        // different Typeface object, compared by identity.
        RecyclerView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.rvFontFamily);
        android.graphics.Typeface before = sticker.getTypeface();
        item(fonts, 1).performClick();
        assertTrue(sticker.getTypeface() != before);

        // Saving finishes asynchronously, so nextStarted waits for the publish intent. The saved
        // JPEG is then decoded, and its width must equal the on-screen picture view's width.
        edit.findViewById(R.id.btnSave).performClick();
        Intent publish = nextStarted(edit, "the edited photo is saved");
        assertEquals(PostVideoImageActivity.class.getName(), publish.getComponent().getClassName());
        byte[] jpeg = Files.readAllBytes(new File(publish.getStringExtra("filePath")).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(picture.getWidth(), saved.getWidth());

        // Fine-location permission and a last known GPS fix at 43.3, 5.4 are set before the
        // publish screen is built. The latitude is checked on the server at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.3);
        here.setLongitude(5.4);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity post = Robolectric.buildActivity(PostVideoImageActivity.class, publish).setup().get();
        String title = TestSupport.unique("Sea view ");
        ((EditText) post.findViewById(R.id.etTitle)).setText(title);
        ((EditText) post.findViewById(R.id.etDescription)).setText("Evening at the sea");
        ((EditText) post.findViewById(R.id.etTags)).setText("#mine");
        post.findViewById(R.id.tvPickTags).performClick();
        // The tag list arrives from the server, so the wait ends once the latest dialog is an
        // AlertDialog with a list view.
        TestSupport.idleUntil("the tag list shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = tags.getListView();
        // The loop below stops only when an adapter item equals the tag, so the tag made earlier
        // has to be in the list.
        int index = 0;
        while (!tag.equals(list.getAdapter().getItem(index))) index++;
        // Clicks with the real item view at that index, so the entry is ticked the way a tap on it
        // would.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Flushes the main looper so the dialog's OK handler has written the tags field before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The picked tag is appended to the typed tags with its own '#', giving "#mine#" followed
        // by the tag.
        assertEquals("#mine#" + tag, ((EditText) post.findViewById(R.id.etTags)).getText().toString());
        post.findViewById(R.id.btnPost).performClick();

        // Publishing starts the main screen. Once built, the test waits until VideoListFragment's
        // static instance holds a video with the unique title, then takes that video's id.
        Intent home = nextStarted(post, "publishing returns to the main screen");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, home).setup();
        TestSupport.idleUntil("the post shows in the home feed", () -> VideoListFragment.getInstance().allVideoList.stream().anyMatch(v -> title.equals(v.getTitle())));
        String id = VideoListFragment.getInstance().allVideoList.stream().filter(v -> title.equals(v.getTitle())).findFirst().get().getId();
        // The server's record must show the owner, file type "2" for this photo, the description,
        // the tags in order (typed first, then picked) and the latitude.
        JSONObject detail = TestSupport.call("video/getvideodetail", Map.of("video_id", id)).getJSONObject("data");
        assertEquals(user[0], detail.getString("user_id"));
        assertEquals("2", detail.getString("file_type"));
        assertEquals("Evening at the sea", detail.getString("description"));
        assertEquals("mine", detail.getJSONArray("tags").getJSONObject(0).getString("tag_name"));
        assertEquals(tag, detail.getJSONArray("tags").getJSONObject(1).getString("tag_name"));
        assertEquals(43.3, detail.getDouble("latitude"), 0.001);
    }

    /** P3 then P4: a 90 s video is trimmed to its first 60 s, a filter is chosen and adjusted, and the filtered copy reaches the publish screen. */
    @Test
    public void filteredVideoReachesPublishScreen() throws Exception {
        // The 4096-byte file is registered twice: as an AVC 320x240 track whose samples are those
        // same bytes, and with a 90000 ms duration. The trimmer therefore sees a 90 s video it can
        // copy.
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(context.getCacheDir(), "long.mp4");
        byte[] samples = new byte[4096];
        Files.write(video.toPath(), samples);
        DataSource source = DataSource.toDataSource(context, Uri.fromFile(video));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), samples);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");

        // The filter screen starts the trim screen for a result as soon as it is set up. The test
        // builds the trim screen from that recorded intent.
        Activity filters = Robolectric.buildActivity(VideoTrimmerActivity.class, new Intent().putExtra("filePath", video.getPath())).setup().get();
        ShadowActivity.IntentForResult trimIntent = shadowOf(filters).getNextStartedActivityForResult();
        Activity trim = Robolectric.buildActivity(VideoTrimActivity.class, trimIntent.intent).setup().get();
        // The trimmer view is the first child of the frame layout, and its controls are reached by
        // type and order with find.
        ViewGroup trimmer = (ViewGroup) ((ViewGroup) trim.findViewById(R.id.frameLayout)).getChildAt(0);
        // The second seek bar starts at 60000, so a 90 s video is cut to its first 60 s.
        assertEquals(60000, find(trimmer, SeekBar.class, 1).getProgress());
        // The second button saves the trim. The finished trim screen's OK result carries the
        // trimmed path under INTENT_VIDEO_FILE, and that result is handed back to the filter
        // screen by hand.
        find(trimmer, Button.class, 1).performClick();
        TestSupport.idleUntil("the trimmer saves", trim::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        String trimmed = shadowOf(trim).getResultIntent().getStringExtra("INTENT_VIDEO_FILE");
        assertTrue(new File(trimmed).exists());
        shadowOf(filters).receiveResult(trimIntent.intent, Activity.RESULT_OK, shadowOf(trim).getResultIntent());

        RecyclerView list = filters.findViewById(R.id.rvVdoFilter);
        // The filter list holds 42 entries. Item 3 is picked and its strength set to 70 on the
        // filter seek bar.
        assertEquals(42, list.getAdapter().getItemCount());
        item(list, 3).performClick();
        ((SeekBar) filters.findViewById(R.id.filterSeekBar)).setProgress(70);
        // Export finishes asynchronously. The exported file must end in filter_apply.mp4 and be as
        // long as the 4096-byte input, and the input file must still exist.
        filters.findViewById(R.id.btPost).performClick();
        Intent publish = nextStarted(filters, "the filtered video is exported");
        assertEquals(PostVideoImageActivity.class.getName(), publish.getComponent().getClassName());
        File exported = new File(publish.getStringExtra("filePath"));
        assertTrue(exported.getName().endsWith("filter_apply.mp4"));
        assertEquals(samples.length, exported.length());
        assertTrue(video.exists());
        Activity post = Robolectric.buildActivity(PostVideoImageActivity.class, publish).setup().get();
        // On the publish screen, a video shows the play badge.
        assertEquals(View.VISIBLE, post.findViewById(R.id.ivPlay).getVisibility());
    }

    /** P4: with the trimmer cancelled, the filtered copy of the user's video is posted and the video itself is kept. */
    @Test
    public void untrimmedFilteredVideoKeepsTheOriginal() throws Exception {
        // No media shadows are registered here. The trim request is answered with RESULT_CANCELED
        // and no data, so the filter screen goes on with the user's own file.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.mp4");
        Files.write(video.toPath(), new byte[4096]);
        Activity filters = Robolectric.buildActivity(VideoTrimmerActivity.class, new Intent().putExtra("filePath", video.getPath())).setup().get();
        shadowOf(filters).receiveResult(shadowOf(filters).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        item(filters.findViewById(R.id.rvVdoFilter), 3).performClick();
        filters.findViewById(R.id.btPost).performClick();
        assertEquals(PostVideoImageActivity.class.getName(), nextStarted(filters, "the filtered video is exported").getComponent().getClassName());
        // The source video must survive the export.
        assertTrue(video.exists());
    }

    /** The device's media store: keeps the inserted rows and answers with the newest first. */
    public static class Media extends ContentProvider {
        /**
         * Rows are kept in insertion order: insert appends, and query walks them from the end.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are exactly the caller's projection. Each cell holds the row's value for
            // that column name, or null if the row lacks it. Selection, arguments and sort order
            // are ignored, so every row is returned.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) row[c] = rows.get(i).get(projection[c]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned Uri ends in the new row count; for example, the second insert yields
            // the given Uri plus "/2".
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a solid-colour ARGB bitmap of the given size as a quality-90 JPEG in the app cache
     * and returns the file. EditPostJobTest uses it as well.
     */
    static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lets the screen lay out its lists. */
    static void layout(Activity activity) {
        // Measures the decor view exactly at its current size and lays it out, then drains the
        // main looper so posted layout work runs.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures the list within 1000x2000, lays it out, scrolls to the position and lays it out
     * again. The second layout applies the scroll, so the holder at that position is bound.
     * Returns that holder's item view.
     */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        list.scrollToPosition(position);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The n-th view (0-based) of the type inside the group. */
    static <T extends View> T find(ViewGroup group, Class<T> type, int n) {
        // Collects matching views depth first in tree order, the group itself included, then takes
        // index n. An n at or past the count throws IndexOutOfBoundsException.
        List<T> found = new ArrayList<>();
        collect(group, type, found);
        return found.get(n);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * Waits until the shadow reports a started activity. getNextStartedActivity removes the intent
     * it returns, so the one-slot array hands that same intent out of the lambda.
     */
    static Intent nextStarted(Activity activity, String what) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(what, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
