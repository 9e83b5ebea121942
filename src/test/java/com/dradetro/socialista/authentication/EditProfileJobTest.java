/*
 * Drives the edit-profile screen end to end under Robolectric, checking each saved change in three
 * places: the local prefs, the backend's user_info record and the in-memory Firebase tree. The
 * first test enters the editor from the main screen's profile tab, and the second builds it
 * directly after log-in. Both wait for the server's profile to fill the form before typing. Each
 * outcome is awaited through TestSupport.idleUntil on the last shown message, a dialog or an
 * activity state, because the server answers and the Firebase listeners run on the looper rather
 * than inline.
 */
package com.dradetro.socialista.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.Request;
import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.constant_data.Prefs;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    /** A5: from the own profile a user edits name and city; server, prefs and Firebase Users/Recent/Messages follow. */
    @Test
    public void editProfileFromOwnProfile() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("eve");
        Activity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(user[1])).setup().get();
        String recent = TestSupport.unique("r"), message = TestSupport.unique("m");
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("Recent").child(recent).setValue(Map.of("objectId", recent, "member2", user[0], "description", "old"));
        db.child("Messages").child(message).setValue(Map.of("objectId", message, "senderId", user[0], "senderName", "old"));
        main.findViewById(R.id.tvProfile).performClick();
        main.findViewById(R.id.btnEditProfile).performClick();
        // The click only records the intent to open the editor; the test builds
        // EditProfileActivity from that intent itself.
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, SignUpJobTest.nextStarted(main, "edit profile opens")).setup().get();
        waitLoaded(edit, user[1]);
        ((EditText) edit.findViewById(R.id.fullname)).setText("New Name");
        ((EditText) edit.findViewById(R.id.city)).setText("Lyon");
        edit.findViewById(R.id.update_btn).performClick();
        TestSupport.idleUntil("the server's answer", () -> "Profile updated successfully".equals(SignUpJobTest.lastMessage()));
        // The user name field was left alone, so the stored name must not change with the other
        // fields.
        assertEquals(user[1], Prefs.getString("user_name", ""));
        assertEquals("New Name", Prefs.getString("Full_NAME", ""));
        assertEquals("Lyon", Prefs.getString("city", ""));
        JSONObject info = userInfo(user[0]);
        assertEquals("New Name", info.getString("full_name"));
        assertEquals("Lyon", info.getString("city"));
        assertEquals(user[1], info.getString("user_name"));
        assertEquals("New Name", SignUpJobTest.dbValue("Messages/" + message + "/senderName"));
        assertEquals("New Name", SignUpJobTest.dbValue("Users/" + user[0] + "/name"));
        assertEquals("New Name", SignUpJobTest.dbValue("Recent/" + recent + "/description"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("OK closes the screen", edit::isFinishing);
    }

    /** A5 with a new photo, after the tagline check, the server's refusal of a taken user name and "take photo" without the camera permission. */
    @Test
    public void newPhotoAfterRefusals() throws Exception {
        TestSupport.backend();
        // Made first so its user name already exists when ivy tries to take it.
        String[] other = TestSupport.newUser("taken");
        String[] user = TestSupport.newUser("ivy");
        // The returned intent is unused; the log-in is done so that an editor built without extras
        // loads ivy's profile.
        TestSupport.login(user[1]);
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        waitLoaded(edit, user[1]);
        EditText tagline = edit.findViewById(R.id.etTagline);
        // A 61-character tagline is enough to raise the tagline-length message at once, with no
        // waiting, before anything reaches the server.
        tagline.setText("x".repeat(61));
        edit.findViewById(R.id.update_btn).performClick();
        assertEquals(edit.getString(R.string.tagline_length), SignUpJobTest.lastMessage());
        tagline.setText("Fresh");
        EditText userName = edit.findViewById(R.id.username);
        userName.setText(other[1]);
        edit.findViewById(R.id.update_btn).performClick();
        TestSupport.idleUntil("the server's refusal", () -> "This user name is already taken".equals(SignUpJobTest.lastMessage()));
        // The refused update leaves the stored user name as it was.
        assertEquals(user[1], Prefs.getString("user_name", ""));
        userName.setText(user[1]);
        // Only the selected-media permission is granted, not the camera one, so "take photo" must
        // start a permission request instead of the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        edit.findViewById(R.id.user_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llTakePhoto).performClick();
        assertEquals("no camera without its permission", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(edit).getNextStartedActivity().getAction());

        SignUpJobTest.pickPhoto(edit);
        // Glide keeps its request as a tag on the image view; a complete request means the picked
        // photo is shown.
        TestSupport.idleUntil("the photo shows", () -> ((Request) edit.findViewById(R.id.user_profile)
                .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isComplete());
        edit.findViewById(R.id.update_btn).performClick();
        TestSupport.idleUntil("the server's answer", () -> "Profile updated successfully".equals(SignUpJobTest.lastMessage()));
        String picture = userInfo(user[0]).getString("profile_picture");
        assertFalse(picture.isEmpty());
        assertEquals(picture, Prefs.getString("image_path", ""));
        assertEquals("Fresh", userInfo(user[0]).getString("tag_line"));
        // Firebase keeps the full address, which is the backend's base address followed by the
        // stored picture path.
        assertEquals("https://backend.example/socialista/" + picture, SignUpJobTest.dbValue("Users/" + user[0] + "/picture"));
    }

    private static void waitLoaded(Activity edit, String userName) throws InterruptedException {
        TextView name = edit.findViewById(R.id.username);
        // The user name field holding the expected name is the sign that the server's profile has
        // reached the form.
        TestSupport.idleUntil("the profile loads", () -> userName.equals(name.getText().toString()));
    }

    private static JSONObject userInfo(String id) throws Exception {
        return TestSupport.call("authentication/user_info", Map.of("userid", id)).getJSONObject("data");
    }
}
