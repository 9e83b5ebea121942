/*
 * Checks the near-me map screen against the test backend, with FakeMap answering the map's calls.
 * Each test signs up users, uploads posts at chosen offsets from a random place, and opens
 * ClustoringMapActivity with location permission granted; ready then feeds it a location fix and
 * the fake map and waits for the first fetch. Offsets are picked against FakeMap's geometry: at
 * zoom 14 the visible square reaches 0.05 degrees from the centre, and one screen pixel is 0.0001
 * degrees. The tests then read the activity's cluster and video lists, its dialogs, and the bottom
 * sheet fragment.
 */
package com.dradetro.socialista.map;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.ClustoringMapActivity;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.fragment.NearMeBottomSheetDialogFragment;
import com.dradetro.socialista.model.VideoListModel;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NearMeMapTest {

    /** M1: the home screen's map button opens the map, which fetches the posts near me, more when zoomed out; an empty answer clears it. */
    @Test
    public void mapShowsPostsNearMe() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("geo");
        LatLng here = somewhere();
        // At +0.01 degrees this post lies inside the 0.05 half-width seen at zoom 14; the far one
        // at +1 does not.
        String near = postAt(me[0], "Near", here.latitude + 0.01, here.longitude);
        postAt(me[0], "Far", here.latitude + 1, here.longitude);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(me[1])).setup().get();
        // Granted before the click so the map screen can read the location without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        main.mLinMap.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built from the recorded intent, since under Robolectric the click only records it.
        ClustoringMapActivity map = Robolectric.buildActivity(ClustoringMapActivity.class, open).setup().get();
        assertEquals(map.getString(R.string.title_my_near), ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());
        FakeMap fake = ready(map, here);
        // Only the near post is listed at zoom 14.
        assertEquals(List.of(near), ids(map.allVideoList));
        TestSupport.idleUntil("marker drawn", () -> !fake.markers.isEmpty());
        fake.pinchTo(9); // the wider view at the gesture's end reaches the far post
        // At zoom 9 the half-width is 1.6 degrees, so the post 1 degree north joins and the
        // cluster list reaches two.
        TestSupport.idleUntil("far post fetched", () -> map.allClusterList.size() == 2);
        // Back at zoom 14 before moving on.
        fake.pinchTo(14);

        // A fresh random place has none of this test's posts, so a fetch there comes back empty.
        moveTo(map, somewhere());
        // Entering and leaving edit mode, then the wait below sees the lists empty from the fetch
        // at the new place.
        map.findViewById(R.id.linEdit).performClick();
        map.findViewById(R.id.linMapCancel).performClick();
        TestSupport.idleUntil("empty answer", () -> map.allClusterList.isEmpty());
        assertTrue(map.allVideoList.isEmpty());
    }

    /** M2: a freehand area drawn in edit mode keeps only the posts inside it; an empty area says so. */
    @Test
    public void freehandAreaFiltersPosts() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("area");
        LatLng here = somewhere();
        // By the pixel rule, the square drawn from (100, 100) to (300, 300) spans latitudes 0.01
        // to 0.03 below the centre and longitudes 0.01 to 0.03 east, so (−0.02, +0.02) is inside
        // it.
        String inside = postAt(me[0], "Inside", here.latitude - 0.02, here.longitude + 0.02);
        // North of the centre, so outside that square, yet within view at zoom 14.
        postAt(me[0], "Outside", here.latitude + 0.005, here.longitude);
        ClustoringMapActivity map = openMap(me[1]);
        ready(map, here);
        assertEquals(2, map.allClusterList.size());
        map.findViewById(R.id.btn_search_State).performClick();
        // Only a drawn shape filters; without one both posts stay.
        assertEquals("search without a shape filters nothing", 2, map.allVideoList.size());

        map.findViewById(R.id.linEdit).performClick();
        // Edit mode starts with no posts listed.
        assertTrue(map.allVideoList.isEmpty());
        draw(map, 100, 300);
        // Once a shape is drawn, the search button is shown.
        assertEquals(View.VISIBLE, map.findViewById(R.id.btn_search_State).getVisibility());
        map.findViewById(R.id.btn_search_State).performClick();
        assertEquals(List.of(inside), ids(map.allVideoList));

        // Clearing drops the shape and empties the list again.
        map.findViewById(R.id.btn_clear_State).performClick();
        assertTrue(map.allVideoList.isEmpty());
        // Pixels 2000 to 2200 map to 0.2 to 0.22 degrees south and east of the centre, where no
        // post lies.
        draw(map, 2000, 2200);
        map.findViewById(R.id.btn_search_State).performClick();
        assertEquals("No records found for this area.", message(ShadowDialog.getLatestDialog()));
    }

    /** M3: tapping a post's marker previews it; the preview likes and unlikes it, and opens its owner's profile. */
    @Test
    public void previewLikesPost() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("fan"), owner = TestSupport.newUser("own");
        LatLng here = somewhere();
        // One lone post, so the last marker added belongs to it.
        String post = postAt(owner[0], "Lonely", here.latitude, here.longitude + 0.01);
        ClustoringMapActivity map = openMap(me[1]);
        FakeMap fake = ready(map, here);
        TestSupport.idleUntil("marker drawn", () -> !fake.markers.isEmpty());
        // The preview is the latest dialog after the tap.
        fake.tapLastMarker();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(owner[1], ((TextView) preview.findViewById(R.id.txtName)).getText().toString());

        preview.findViewById(R.id.ivLikeCount).performClick();
        TestSupport.idleUntil("liked", () -> preview.findViewById(R.id.ivLikedCount).getVisibility() == View.VISIBLE);
        // A like updates the post in both the cluster list and the video list.
        assertEquals("1", map.allClusterList.get(0).getLike_status());
        assertEquals("1", map.allVideoList.get(0).getLike_status());
        preview.findViewById(R.id.ivLikedCount).performClick();
        TestSupport.idleUntil("unliked", () -> preview.findViewById(R.id.ivLikeCount).getVisibility() == View.VISIBLE);
        assertEquals("0", map.allClusterList.get(0).getLike_status());

        // Once the post is deleted on the backend, the next like is refused and the server's
        // message is shown in a dialog.
        TestSupport.call("video/delete_video", Map.of("user_id", owner[0], "video_id", post));
        preview.findViewById(R.id.ivLikeCount).performClick();
        TestSupport.idleUntil("refused", () -> "Post not found".equals(message(ShadowDialog.getLatestDialog())));

        // The owner row starts OtherUserDetailsActivity and leaves the owner's id in Constants.
        preview.findViewById(R.id.llUserDetail).performClick();
        assertEquals(OtherUserDetailsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertEquals(owner[0], Constants.user_id_detail);
    }

    /** M4: tapping a cluster lists its posts in the bottom sheet; a row opens its preview; close resets the sheet. */
    @Test
    public void clusterSheetBrowsesPosts() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("brw"), a = TestSupport.newUser("ann"), b = TestSupport.newUser("bob");
        LatLng here = somewhere();
        // Two posts 0.0001 degrees apart by different owners, so the map draws them as one cluster
        // marker whose tap lists both.
        postAt(a[0], "First", here.latitude + 0.0001, here.longitude);
        postAt(b[0], "Second", here.latitude, here.longitude + 0.0001);
        ClustoringMapActivity map = openMap(me[1]);
        FakeMap fake = ready(map, here);
        TestSupport.idleUntil("cluster drawn", () -> !fake.markers.isEmpty());
        fake.tapLastMarker();
        // Runs the main-looper work queued up to 1.6 s of fake time ahead, so the sheet is up
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        NearMeBottomSheetDialogFragment sheet = NearMeBottomSheetDialogFragment.getInstance();
        assertEquals(2, sheet.mRvPeoples.getAdapter().getItemCount());

        RecyclerView rows = sheet.mRvPeoples;
        // The sheet's list is given an exact 2000×400 size and laid out by hand, so row 1 has a
        // view to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 2000, 400);
        rows.getLayoutManager().findViewByPosition(1).performClick();
        // A row click records in Prefs that the sheet is open and which row was picked.
        assertTrue(Prefs.getBoolean(Constants.is_bottom_open, false));
        assertEquals(1, Prefs.getInt(Constants.popup_position, 0));
        // The preview shown is for the clicked row's user.
        assertEquals(sheet.nearMeLists.get(1).getUserName(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtName)).getText().toString());

        sheet.getView().findViewById(R.id.ivClose).performClick();
        // Idling lets the fragment's removal finish before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.getBoolean(Constants.is_bottom_open, true));
        assertFalse(sheet.isAdded());
    }

    /**
     * Logs the user in, grants location and builds the screen without an intent.
     */
    private static ClustoringMapActivity openMap(String userName) throws Exception {
        TestSupport.login(userName);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(ClustoringMapActivity.class).setup().get();
    }

    /** Puts me at the place and hands the screen a map there, as getMapAsync would; waits for the posts fetched. */
    private static FakeMap ready(ClustoringMapActivity map, LatLng here) throws Exception {
        // The location comes first, so the fix is in place when the map arrives.
        moveTo(map, here);
        FakeMap fake = new FakeMap(here);
        // The wait below ends at the first non-empty answer, so each test's posts must lie within
        // view of the given place.
        map.onMapReady(fake.map);
        TestSupport.idleUntil("posts near me", () -> !map.allClusterList.isEmpty());
        return fake;
    }

    private static void moveTo(Context context, LatLng where) {
        // Ten seconds of fake time run first, letting delayed main-looper work finish before the
        // new fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(where.latitude);
        fix.setLongitude(where.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the simulated fix to the screen before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts drawing and runs a finger around the square from (from, from) to (to, to) screen pixels. */
    private static void draw(ClustoringMapActivity map, int from, int to) {
        map.findViewById(R.id.btn_Start_draw).performClick();
        View overlay = map.findViewById(R.id.fram_map);
        // The square's corners in order, ending on the fourth corner twice: the first point is the
        // press, the last the lift, and the three between are moves.
        int[][] path = {{from, from}, {to, from}, {to, to}, {from, to}, {from, to}};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The event time is just the step index; positions are screen pixels on the drawing
            // overlay.
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, i, action, path[i][0], path[i][1], 0));
        }
    }

    /** A random place far from the other tests' posts. */
    private static LatLng somewhere() {
        Random random = new Random();
        // Latitude falls in [−60, −20) and longitude in [−170, 170).
        return new LatLng(-60 + random.nextDouble() * 40, -170 + random.nextDouble() * 340);
    }

    private static String postAt(String userId, String title, double lat, double lng) throws Exception {
        File photo = File.createTempFile("near", ".jpg");
        // A four-byte body is written to the temp file that is uploaded as video_file with
        // file_type 2.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Returns the new post's id from the response's data object.
        return TestSupport.call("video/uploadvideo", Map.of("user_id", userId, "title", title, "description", "At " + title, "tags", "near",
                "file_type", "2", "latitude", String.valueOf(lat), "longitude", String.valueOf(lng), "video_file", photo))
                .getJSONObject("data").getString("id");
    }

    private static List<String> ids(List<VideoListModel> posts) {
        List<String> ids = new ArrayList<>();
        // Keeps the list order, so comparing with List.of checks both order and count.
        for (VideoListModel post : posts) ids.add(post.getId());
        return ids;
    }

    private static String message(Dialog dialog) {
        // Null when there is no dialog or it has no standard message view; callers compare the
        // expected text with equals, so a null just fails the check.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
