/*
 * Drives post editing end to end against a backend that TestSupport starts. One test opens the
 * owner's post detail, goes through its menu into the publish screen in edit mode, swaps the
 * picture and the title, and checks both the detail screen and the server's stored record. The
 * other test feeds the publish screen a blank title and then another user's post, and checks both
 * refusals. The stored post is read straight from the server through detail, and dialog text is
 * read through message.
 */
package com.dradetro.socialista.newpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.ImageChooserActivity;
import com.dradetro.socialista.activity.PostVideoImageActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPostJobTest {

    /** F8 edit: the owner edits a post from its detail's menu, swaps its photo and saves; the detail shows the new title. */
    @Test
    public void editedTitleShowsOnDetail() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("ed");
        String id = TestSupport.newPost(user[0], "Old title", "old");
        // The stored file name is kept so the last check can show the photo swap replaced it on
        // the server.
        String oldFile = detail(id).getString("video_file");
        TestSupport.login(user[1]);
        // The detail screen is pointed at the post through this shared static field, set before
        // the activity is built.
        Constants.video_id = id;
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("from", "VideoList")).setup();
        Activity detail = controller.get();
        TextView title = detail.findViewById(R.id.tvVideoTitle);
        TestSupport.idleUntil("the detail shows", () -> "Old title".equals(title.getText().toString()));
        detail.findViewById(R.id.linMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvEditPost).performClick();

        // The menu's edit item starts the publish screen. Building it from the intent the shadow
        // recorded checks that the intent carries the title and tags prefilled.
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(PostVideoImageActivity.class, editIntent).setup().get();
        assertEquals("Old title", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("#old", ((EditText) edit.findViewById(R.id.etTags)).getText().toString());
        // Tapping the picture must open the chooser for a result, flagged as an edit.
        edit.findViewById(R.id.ivPostImage).performClick();
        ShadowActivity.IntentForResult swap = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ImageChooserActivity.class.getName(), swap.intent.getComponent().getClassName());
        assertTrue(swap.intent.getBooleanExtra("isEdit", false));
        // Delivers the chooser's OK result by hand, with a freshly written 60x40 JPEG as the new
        // file path.
        shadowOf(edit).receiveResult(swap.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", NewPostJobTest.photo(60, 40).getPath()));
        ((EditText) edit.findViewById(R.id.etTitle)).setText("New title");
        // The detail screen is paused and stopped before saving, so the later restart and resume
        // is what must bring the new title onto it.
        controller.pause().stop();
        edit.findViewById(R.id.btnPost).performClick();
        TestSupport.idleUntil("the edit is saved", edit::isFinishing);

        // A successful save leaves this shared preference flag set to true.
        assertTrue(Prefs.getBoolean(Constants.Is_Post_Edit, false));
        controller.restart().resume();
        TestSupport.idleUntil("the detail shows the new title", () -> "New title".equals(title.getText().toString()));
        // The server now holds a different file for the post, so the photo was uploaded as well as
        // the title.
        assertNotEquals(oldFile, detail(id).getString("video_file"));
    }

    /** P5 and F8's checks: a blank title is refused on the screen; the server's refusal (another user's post) is shown. */
    @Test
    public void publishChecks() throws Exception {
        TestSupport.backend();
        String[] owner = TestSupport.newUser("own");
        String id = TestSupport.newPost(owner[0], "Theirs", "t");
        TestSupport.login(TestSupport.newUser("bob")[1]);
        // Built straight from a hand-made intent: edit mode on another user's post, a title of a
        // single space, file type "2" and a bare file name.
        Activity edit = Robolectric.buildActivity(PostVideoImageActivity.class, new Intent().putExtra("isEdit", true)
                .putExtra("title", " ").putExtra("videoId", id).putExtra("filetype", "2").putExtra("file", "x.jpg")).setup().get();
        edit.findViewById(R.id.btnPost).performClick();
        // A title of only a space counts as blank and is refused on the screen with a dialog.
        assertEquals(edit.getString(R.string.new_post_blank_title), message());
        ((EditText) edit.findViewById(R.id.etTitle)).setText("Mine now");
        edit.findViewById(R.id.btnPost).performClick();
        // With a real title the request reaches the server, which rejects editing a post the
        // logged-in user does not own. The wait ends once that message is in the latest dialog.
        TestSupport.idleUntil("the server refuses", () -> "You can only edit your own post".equals(message()));
        // The stored title is unchanged, and afterwards the screen stays open with the edit flag
        // unset.
        assertEquals("Theirs", detail(id).getString("title"));
        assertTrue(!edit.isFinishing() && !Prefs.getBoolean(Constants.Is_Post_Edit, false));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    /**
     * Reads the post as the server stores it and returns the data object of the reply.
     */
    private static JSONObject detail(String id) throws Exception {
        return TestSupport.call("video/getvideodetail", Map.of("video_id", id)).getJSONObject("data");
    }

    /**
     * Returns the message text of the most recent dialog, or null when no dialog has been shown or
     * it has no standard message view. It reads both local and server errors.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
