/*
 * End-to-end Robolectric tests of account creation. A user goes from the app's start through login
 * to sign-up, fills the form and picks a generated photo. The test then checks the stored
 * preferences, the database nodes and the Firebase account, logs out and logs in again. Other
 * tests cover the terms page and each form check in the order the screen makes them. Static
 * helpers, also used by other test classes, read the last dialog's text, click a view's first
 * clickable span, wait for the next started activity, read a database value and drive the photo
 * picker.
 */
package com.dradetro.socialista.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.constant_data.Prefs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    /** A1 then A8 and A3: from the app's start a new user signs up with a photo, logs out and logs in again. */
    @Test
    public void signUpThenLogOutAndLogIn() throws Exception {
        TestSupport.backend();
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login is built from whatever intent MainActivity started at launch, so the test follows
        // the app's own routing instead of opening login directly.
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // The sign-up link is a clickable span inside a TextView, not a separate view, so it is
        // invoked through clickSpan.
        clickSpan(login.findViewById(R.id.tvSignUp));
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        String name = TestSupport.unique("sam");
        // fill sets the full name to "Full " + name, which is what the database check below
        // expects.
        fill(signUp, name, TestSupport.PASSWORD, TestSupport.PASSWORD, name + "@mail.example", "Hello there");
        signUp.findViewById(R.id.chkTermsCondition).performClick();
        // pickPhoto writes a real PNG, so the picked Uri carries a file path. signUpChecks shows
        // that a Uri without a path is refused as no photo.
        pickPhoto(signUp);
        View button = signUp.findViewById(R.id.btnSignUp);
        TestSupport.idleUntil("the photo is taken", button::isEnabled);
        button.performClick();
        // Sign-up finishes asynchronously, so the test waits for the started intent instead of
        // reading it at once.
        Intent main = nextStarted(signUp, "sign-up opens the main screen");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String id = Prefs.getString("user_id", "");
        assertEquals(name, Prefs.getString("user_name", ""));
        assertFalse(Prefs.getString("image_path", "").isEmpty());
        assertEquals(name, dbValue("Users/" + id + "/user_name"));
        assertEquals("Full " + name, dbValue("Users/" + id + "/name"));
        // The stored picture value must end with the image path saved in preferences, so the check
        // uses endsWith rather than equality.
        assertTrue(dbValue("Users/" + id + "/picture").endsWith(Prefs.getString("image_path", "")));
        // The returned task's isSuccessful is read without waiting, so the test needs the sign-in
        // task to be complete when it is returned.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@mail.example", TestSupport.PASSWORD).isSuccessful());

        // The main screen is rebuilt from the intent that sign-up started, so it opens for the
        // newly created user.
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        home.findViewById(R.id.tvLogout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home, "log out opens login").getComponent().getClassName());
        // Logging out must clear both the stored user id and the Firebase current user.
        assertEquals("", Prefs.getString("user_id", ""));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // TestSupport.login takes the user name, not the email; the Firebase session below must
        // still belong to the email given at sign-up.
        assertEquals(MainActivity.class.getName(), TestSupport.login(name).getComponent().getClassName());
        assertEquals(id, Prefs.getString("user_id", ""));
        assertEquals(name + "@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** A2: the terms link of the sign-up screen shows the terms page's HTML as text. */
    @Test
    public void termsFromSignUp() throws Exception {
        TestSupport.backend();
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The terms link is also a span, and TermsCondition is built from the intent it started.
        clickSpan(signUp.findViewById(R.id.terms_conditions));
        Activity terms = Robolectric.buildActivity(TermsCondition.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
        TextView text = terms.findViewById(R.id.textdisplay);
        // The test waits for the text to begin with the heading, then checks that no paragraph tag
        // is left, which shows the HTML was rendered rather than shown raw.
        TestSupport.idleUntil("the terms show", () -> text.getText().toString().startsWith("Terms and Conditions"));
        assertFalse(text.getText().toString().contains("<p>"));
    }

    /** A1's checks, in the order the screen makes them (a picked image without a file path is no photo), then the server's refusal of a taken user name. */
    @Test
    public void signUpChecks() throws Exception {
        TestSupport.backend();
        // This account exists only so its user name is already taken when it is reused near the
        // end of the test.
        String[] other = TestSupport.newUser("taken");
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View button = signUp.findViewById(R.id.btnSignUp);
        String name = TestSupport.unique("tia");
        // The password "abc12" has five characters. With every field filled the button is still
        // enabled, because the length check runs only on click.
        fill(signUp, name, "abc12", "abc12", name + "@mail.example", "Hi");
        assertTrue(button.isEnabled());
        EditText userName = signUp.findViewById(R.id.username);
        userName.setText("");
        assertFalse("an empty field disables the button", button.isEnabled());
        userName.setText(name);
        // assertMessage clicks and compares. Each later fill fixes the previous fault and exposes
        // the next check, so these steps must keep the screen's order of checks.
        assertMessage(signUp, R.string.min_length);
        // Eight letters pass the length check but fail the password rule; "abcdef12" passes it in
        // the steps below.
        fill(signUp, name, "abcdefgh", "abcdefgh", name + "@mail.example", "Hi");
        assertMessage(signUp, R.string.valid_pass);
        fill(signUp, name, "abcdef12", "abcdef13", name + "@mail.example", "Hi");
        assertMessage(signUp, R.string.same_password);
        // 61 characters are refused and 60 are accepted on the next step, so the tagline limit is
        // 60 inclusive.
        fill(signUp, name, "abcdef12", "abcdef12", name + "@mail.example", "x".repeat(61));
        assertMessage(signUp, R.string.tagline_length);
        fill(signUp, name, "abcdef12", "abcdef12", name + "@mail.example", "x".repeat(60));
        assertMessage(signUp, R.string.select_image_msg);
        // This Uri has an empty path, so Gallery answers the _data column with null and the pick
        // still counts as no photo.
        pick(signUp, "content://gallery.test");
        assertMessage(signUp, R.string.select_image_msg);
        pickPhoto(signUp);
        // Once a real photo is picked, the terms check becomes the first one to fail.
        TestSupport.idleUntil("the photo is taken", () -> signUp.getString(R.string.accept_terms_condition).equals(lastMessage()));
        assertMessage(signUp, R.string.accept_terms_condition);
        signUp.findViewById(R.id.chkTermsCondition).performClick();
        // The email check runs after the terms check, which is why it is reached only after the
        // box is ticked.
        fill(signUp, name, "abcdef12", "abcdef12", "tia@mail", "Hi");
        assertMessage(signUp, R.string.valid_email);
        // The taken user name passes every local check, so only the server can refuse it. After
        // the refusal, no screen is started and no user id is saved.
        fill(signUp, other[1], "abcdef12", "abcdef12", name + "@mail.example", "Hi");
        button.performClick();
        TestSupport.idleUntil("the server refuses", () -> "This user name is already taken".equals(lastMessage()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals("", Prefs.getString("user_id", ""));
    }

    /**
     * All eight fields are set on each call, so a step can change one value without the others
     * keeping stale values from before. Address and city are fixed, and the full name is derived
     * from the user name.
     */
    private static void fill(Activity signUp, String name, String password, String confirm, String email, String tagline) {
        ((EditText) signUp.findViewById(R.id.username)).setText(name);
        ((EditText) signUp.findViewById(R.id.fullname)).setText("Full " + name);
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.address)).setText("France");
        ((EditText) signUp.findViewById(R.id.city)).setText("Paris");
        ((EditText) signUp.findViewById(R.id.etTagline)).setText(tagline);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        ((EditText) signUp.findViewById(R.id.confirm_password)).setText(confirm);
    }

    /**
     * The latest dialog's text is compared right after the click, so this helper only suits checks
     * that answer synchronously.
     */
    private static void assertMessage(Activity activity, int message) {
        activity.findViewById(R.id.btnSignUp).performClick();
        assertEquals(activity.getString(message), lastMessage());
    }

    /** The text of the dialog shown last (DialogAlert's and plain AlertDialogs). */
    static String lastMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null when no dialog has been shown, or when the dialog has no view with
        // the platform message id.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void clickSpan(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Only the first clickable span is invoked. The cast fails for text that is not Spanned,
        // and indexing fails when the text has no span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    static Intent nextStarted(Activity activity, String what) throws InterruptedException {
        // The one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // consumes the entry, so querying again after the wait would return the next start or
        // null.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(what, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The value at the Firebase database path, as a String. */
    public static String dbValue(String path) throws InterruptedException {
        // Slot 1 is a separate done flag, because a missing node reads as null and so slot 0
        // cannot mark "no answer yet".
        Object[] value = new Object[]{null, false};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idleUntil("Firebase answers", () -> (Boolean) value[1]);
        return (String) value[0];
    }

    /** Taps the screen's photo, picks "camera roll" and answers the gallery with a small real picture. */
    static void pickPhoto(Activity activity) throws Exception {
        File photo = File.createTempFile("face", ".png");
        // The file is a 24 by 24 RGB image written as a real PNG, so code that decodes the picked
        // file gets valid data.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", photo);
        pick(activity, "content://gallery.test" + photo.getPath());
    }

    /** Taps the screen's photo, picks "camera roll" and answers the gallery with the Uri. */
    static void pick(Activity activity, String uri) {
        // The provider is registered on each call, and the media permission is granted so the
        // screen starts the picker without asking.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        activity.findViewById(R.id.user_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llCameraRoll).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The camera-roll option must start an ACTION_PICK intent; the result below is delivered
        // against that same intent.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /** The gallery's media store: answers the _data column with the file path the Uri carries (null when none). */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // There is nothing to set up, so creation always succeeds.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds exactly one value, so the query's projection must name exactly one
            // column; MatrixCursor rejects a row whose length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath().isEmpty() ? null : uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The write and type operations return null or 0; the tests only ever query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
