/*
 * Robolectric tests of the forgot-password screen. One test reaches the screen through the login
 * screen's link, enters a new user's email and waits for the server's confirmation dialog; its OK
 * button finishes the screen. The other test checks that the button follows the field's emptiness,
 * that a malformed address is refused on the spot, and that an unknown address gets the server's
 * refusal while the button stays visible.
 */
package com.dradetro.socialista.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    /** A4: from login, a user asks for a new password by email and sees the server's message. */
    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        TestSupport.backend();
        // Only index 2, the email, is used here. It is typed into the field and also forms the
        // expected server message.
        String[] user = TestSupport.newUser("fay");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        // The screen is built from the intent that the login link started, so it opens as the app
        // itself opens it; nextStarted waits for that intent.
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, SignUpJobTest.nextStarted(login, "forgot password opens")).setup().get();
        ((EditText) forgot.findViewById(R.id.email_address)).setText(user[2]);
        forgot.findViewById(R.id.ok_btn).performClick();
        // The expected text embeds the same email, so a confirmation for any other address keeps
        // the wait going.
        TestSupport.idleUntil("the server's message", () -> ("Password reset instructions have been sent to " + user[2]).equals(SignUpJobTest.lastMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("OK closes the screen", forgot::isFinishing);
    }

    /** A4's checks: an empty email disables the button, an invalid one is refused, an unknown one gets the server's refusal. */
    @Test
    public void forgotPasswordChecks() throws Exception {
        TestSupport.backend();
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.email_address);
        // A single character, which is not a valid address, still enables the button. Enablement
        // therefore depends only on the field being non-empty.
        email.setText("x");
        assertTrue(forgot.findViewById(R.id.ok_btn).isEnabled());
        email.setText("");
        assertFalse(forgot.findViewById(R.id.ok_btn).isEnabled());
        email.setText("nobody@mail");
        forgot.findViewById(R.id.ok_btn).performClick();
        // This is asserted straight after the click with no waiting, so the address check answers
        // before any request is made.
        assertEquals(forgot.getString(R.string.valid_email), SignUpJobTest.lastMessage());
        // The unique prefix makes sure no account exists for this address.
        email.setText(TestSupport.unique("nobody") + "@mail.example");
        forgot.findViewById(R.id.ok_btn).performClick();
        TestSupport.idleUntil("the server's refusal", () -> "No account is registered with this email".equals(SignUpJobTest.lastMessage()));
        // After the refusal the button is visible again, so the user can retry.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.ok_btn).getVisibility());
    }
}
