/*
 * Shared string keys: a local broadcast action and a preferences file name.
 */
package com.dradetro.socialista.notification;

public class Config {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String SHARED_PREF = "ah_firebase";

}
