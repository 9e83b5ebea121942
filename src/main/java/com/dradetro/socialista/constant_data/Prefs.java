package com.dradetro.socialista.constant_data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * Prefs class is an simple class to easily integration SharedPreferences,
 * simple instantiate the Prefs class in the application class, the use the
 * methods of the class to set and get
 */
public final class Prefs {

    private static final String DEFAULT_SUFFIX = "_preferences";

    private static SharedPreferences mPrefs;
    private static final String LENGTH = "#LENGTH";

    /**
     * @deprecated Use {@link Builder} instead.
     */
    @Deprecated
    public static void initPrefs(Context context) {
        new Builder().setContext(context).build();
    }

    private static void initPrefs(Context context, String prefrsFileName, int mode) {
        mPrefs = context.getSharedPreferences(prefrsFileName, mode);
    }

    private static SharedPreferences getPreferences() {
        if (mPrefs == null) {
            throw new RuntimeException("Prefs class not correctly instantiated please call Builder.setContext().build(); in the Application class onCreate.");
        }
        return mPrefs;
    }

    /**
     * Retrieve all values from the preferences.
     *
     * Note that you <em>must not</em> modify the collection returned by this
     * method, or alter any of its contents. The consistency of your stored data
     * is not guaranteed if you do.
     *
     * @return Returns a map containing a list of pairs key/value representing
     *         the preferences.
     *
     */
    public static Map<String, ?> getAll() {
        return getPreferences().getAll();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static double getDouble(String key, double defValue) {
    	return Double.longBitsToDouble(getPreferences().getLong(key, Double.doubleToLongBits(defValue)));
    }

    public static float getFloat(String key, float defValue) {
    	return getPreferences().getFloat(key, defValue);
    }

    public static String getString(String key, String defValue) {
    	return getPreferences().getString(key, defValue);
    }

    /**
     * Retrieve a set of String values from the preferences.
     *
     * Note that you <em>must not</em> modify the set instance returned by this
     * call. The consistency of the stored data is not guaranteed if you do, nor
     * is your ability to modify the instance at all.
     *
     * @param key The name of the preference to retrieve.
     * @param defValues Values to return if this preference does not exist.
     *
     * @return Returns the preference values if they exist, or defValues.
     *         Throws ClassCastException if there is a preference with this name
     *         that is not a Set.
     *
     *
     */
    public static Set<String> getStringSet(String key, Set<String> defValues) {
        return getPreferences().getStringSet(key, defValues);
    }

    public static void putLong(String key, long value) {
    	SharedPreferences.Editor preferencesEditor = getPreferences().edit();
    	preferencesEditor.putLong(key, value);
    	preferencesEditor.apply();
    }


    public static void putInt(String key, int value){
    	SharedPreferences.Editor preferencesEditor = getPreferences().edit();
    	preferencesEditor.putInt(key, value);
    	preferencesEditor.apply();
    }


    public static void putDouble(String key, double value){
    	SharedPreferences.Editor preferencesEditor = getPreferences().edit();
    	preferencesEditor.putLong(key, Double.doubleToRawLongBits(value));
    	preferencesEditor.apply();
    }

    public static void putFloat(String key, float value){
    	SharedPreferences.Editor preferencesEditor = getPreferences().edit();
    	preferencesEditor.putFloat(key, value);
    	preferencesEditor.apply();
    }

    public static void putBoolean(String key, boolean value){
    	SharedPreferences.Editor preferencesEditor = getPreferences().edit();
    	preferencesEditor.putBoolean(key, value);
    	preferencesEditor.apply();
    }

    public static void putString(String key, String value){
    	SharedPreferences.Editor preferencesEditor = getPreferences().edit();
    	preferencesEditor.putString(key, value);
    	preferencesEditor.apply();
    }

    /**
     * Set a set of String values in the preferences and apply the change.
     *
     * @param key The name of the preference to modify.
     * @param values The set of new values for the preference. Passing null for
     *            this argument is equivalent to calling remove(key).
     *
     *
     */
    public static void putStringSet(String key, Set<String> values) {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putStringSet(key, values);
        preferencesEditor.apply();
    }

    /**
     * Supports Strings, ints, longs, floats
     * booleans and sets as values.
     *
     * @param key
     */
    @SuppressWarnings("unchecked")
    public static void remove(String key) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        if (preferences.contains(key + LENGTH)) {
            // Also remove the indexed entries stored under this key
            int stringSetLength = preferences.getInt(key + LENGTH, -1);
            if (stringSetLength >= 0) {
                edit.remove(key + LENGTH);
                for (int i = 0; i < stringSetLength; i++) {
                    edit.remove(key + "[" + i + "]");
                }
            }
        }
        edit.remove(key);
        edit.apply();
    }

    public static boolean contains(String key) {
    	return getPreferences().contains(key);
    }

    public static SharedPreferences.Editor clear() {
    	SharedPreferences.Editor clear = getPreferences().edit().clear();
    	clear.apply();
    	return clear;
    }

    public static SharedPreferences.Editor edit() {
    	return getPreferences().edit();
    }

    /**
     * Build our preferences
     *
     *
     */
    public static final class Builder {
        private String mKey;
        private Context mContext;
        private int mMode = -1;
        private boolean mUseDefault = false;

        public Builder setPrefsName(String key) {
            mKey = key;
            return this;
        }

        /**
         * Must be called to Initialize {@link Prefs}
         */
        public Builder setContext(Context context) {
            mContext = context;

            return this;
        }

        /**
         * Private by default
         */
        public Builder setMode(int mode) {
            if (mode == Context.MODE_PRIVATE ||
                    mode == Context.MODE_MULTI_PROCESS) {
                mMode = mode;
            } else {
                throw new RuntimeException("The mode in the sharedpreference" +
                        " can only be set too ContextWrapper.MODE_PRIVATE, " +
                        "ContextWrapper.MODE_WORLD_READABLE, " +
                        "ContextWrapper.MODE_WORLD_WRITEABLE or " +
                        "ContextWrapper.MODE_MULTI_PROCESS");
            }
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean value) {
            mUseDefault = value;

            return this;
        }

        public void build() {
            if (mContext == null) {
                throw new RuntimeException("Context not set, please set context" +
                        " before building the Prefs instance.");
            }
            if (TextUtils.isEmpty(mKey)) {
                mKey = mContext.getPackageName();
            }
            if (mUseDefault) {
                mKey += DEFAULT_SUFFIX;
            }

            if (mMode == -1) {
                mMode = Context.MODE_PRIVATE;
            }
            initPrefs(mContext, mKey, mMode);
        }
    }
}
