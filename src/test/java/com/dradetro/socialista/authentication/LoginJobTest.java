package com.dradetro.socialista.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.constant_data.Prefs;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /** A3: a registered user logs in with user name and password and lands on the main screen; the Firebase account takes the user's own password, also one made with the former shared password. */
    @Test
    public void logInOpensMainScreen() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("ann");
        Intent next = TestSupport.login(user[1]);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user[0], Prefs.getString("user_id", ""));
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(user[2], TestSupport.PASSWORD).isSuccessful());
        String[] old = TestSupport.newUser("abe");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(old[2], "FIREBASE_SHARED_PASSWORD");
        TestSupport.login(old[1]);
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(old[2], TestSupport.PASSWORD).isSuccessful());
    }

    /** A3's checks: an empty field disables the button; a wrong password shows the server's message and logs nobody in; so does a failed Firebase sign-in, which gives the button back. */
    @Test
    public void emptyFieldAndWrongPassword() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("bob");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.etUserName);
        EditText password = login.findViewById(R.id.etPassword);
        View signIn = login.findViewById(R.id.btnSignIn);
        name.setText(user[1]);
        assertFalse(signIn.isEnabled());
        password.setText("wrong99");
        assertTrue(signIn.isEnabled());
        name.setText("");
        assertFalse(signIn.isEnabled());
        name.setText(user[1]);
        signIn.performClick();
        TestSupport.idleUntil("the server's message", () -> "Invalid user name or password".equals(SignUpJobTest.lastMessage()));
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Prefs.getString("user_id", ""));
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(user[2], "other777");
        password.setText(TestSupport.PASSWORD);
        signIn.performClick();
        TestSupport.idleUntil("the sign-in button is back", () -> signIn.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
