package com.dradetro.socialista.authentication;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.constant_data.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /** A3: a registered user logs in with user name and password and lands on the main screen. */
    @Test
    public void logInOpensMainScreen() throws Exception {
        TestSupport.backend();
        String[] user = TestSupport.newUser("ann");
        Intent next = TestSupport.login(user[1]);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user[0], Prefs.getString("user_id", ""));
    }
}
