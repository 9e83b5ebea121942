package com.dradetro.socialista.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.SettingActivity;
import com.dradetro.socialista.constant_data.Utils;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    /** A6: from Settings a logged-in user changes the password; the server then takes only the new one. */
    @Test
    public void changePasswordFromSettings() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("cid");
        Activity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(user[1])).setup().get();
        main.findViewById(R.id.tvSetting).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, SignUpJobTest.nextStarted(main, "settings open")).setup().get();
        settings.findViewById(R.id.llChangePassword).performClick();
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, SignUpJobTest.nextStarted(settings, "change password opens")).setup().get();
        fill(change, TestSupport.PASSWORD, "newpass88", "newpass88");
        change.findViewById(R.id.change_btn).performClick();
        TestSupport.idleUntil("the server's answer", () -> "Password changed successfully".equals(SignUpJobTest.lastMessage()));
        assertEquals("", ((EditText) change.findViewById(R.id.newPassword)).getText().toString());
        assertEquals("yes", serverLogin(user[1], "newpass88"));
        assertEquals("no", serverLogin(user[1], TestSupport.PASSWORD));
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(user[2], "newpass88").isSuccessful());
    }

    /** A6's checks: an invalid new password, a mismatch, a wrong old password (the server's message), and no network. */
    @Test
    public void changePasswordChecks() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("cy");
        TestSupport.login(user[1]);
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fill(change, TestSupport.PASSWORD, "abcdefgh", "abcdefgh");
        change.findViewById(R.id.change_btn).performClick();
        assertEquals(change.getString(R.string.new_valid_pass), SignUpJobTest.lastMessage());
        fill(change, TestSupport.PASSWORD, "abcdef12", "abcdef21");
        change.findViewById(R.id.change_btn).performClick();
        assertEquals(change.getString(R.string.same_password), SignUpJobTest.lastMessage());
        fill(change, "wrong777", "abcdef12", "abcdef12");
        change.findViewById(R.id.change_btn).performClick();
        TestSupport.idleUntil("the server's refusal", () -> "Old password is incorrect".equals(SignUpJobTest.lastMessage()));
        assertEquals("yes", serverLogin(user[1], TestSupport.PASSWORD));
        shadowOf((ConnectivityManager) change.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        change.findViewById(R.id.change_btn).performClick();
        assertEquals("No internet connection", SignUpJobTest.lastMessage());
        assertEquals(View.VISIBLE, change.findViewById(R.id.change_btn).getVisibility());
    }

    private static void fill(Activity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.currentPassword)).setText(old);
        ((EditText) change.findViewById(R.id.newPassword)).setText(password);
        ((EditText) change.findViewById(R.id.confirmPassword)).setText(confirm);
    }

    private static String serverLogin(String name, String password) throws Exception {
        return TestSupport.call("authentication/login", Map.of("user_name", name,
                "password", Utils.get_SHA_512_SecurePassword("", password))).getString("success");
    }
}
