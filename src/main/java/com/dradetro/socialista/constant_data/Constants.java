/*
 * Holds app-wide values in static fields: storage key names, fixed strings and URLs, and mutable
 * fields that screens assign and read to hand state to one another. That state includes the
 * current video, search text and post draft. These mutable statics live for the whole process, so
 * each read sees whatever was last assigned. One helper hides the soft keyboard.
 */
package com.dradetro.socialista.constant_data;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.dradetro.socialista.model.VideoListModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * Draft post text, an empty string rather than null until something assigns it.
     */
    public static String post_video_title = "";
    public static String post_video_description = "";
    /**
     * Never initialised here, so it stays null until some code assigns a list.
     */
    public static ArrayList<VideoListModel> allvideoListconstant;

    /**
     * These hold key names, not user data.
     */
    public static final String USER_EMAIL = "user_email";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE = "image_path";
    public static String device_type = "2";
    /**
     * Not final, yet it holds a key name like the constants above.
     */
    public static String DEVICE_TOKEN = "device_token";
    public static String video_file_type = "";

    /**
     * Fixed primary-storage root; IMAGE_PATH is relative (DCIM/Socialista/Image) and does not
     * include it.
     */
    public static String ROOT_PATH = "/storage/emulated/0/";
    public static String IMAGE_PATH = Environment.DIRECTORY_DCIM + File.separator + "Socialista" + File.separator + "Image";
    public static String IMAGE_MIME_TYPE_JPEG = "image/jpeg";
    public static int REQUEST_ADD_COMMENTS = 782;

    public static String user_id_detail = "";
    public static String video_id = "";
    public static boolean result_ok;
    public static String video_title = "";
    public static List<String> likeVideoList = new ArrayList<>();
    public static int type = 2;
    public static String search = "";
    public static String search_text = "";


    public static int current_video_position;
    public static String current_video_user_id = "";
    /**
     * Built once at class load using the platform line separator.
     */
    private static String app_url = "Get More Videos Now " + System.getProperty("line.separator") + "https://play.google.com/store/apps/details?id=com.dradetro.socialista";
    /**
     * Starts with two line breaks, then the promo line and the store link, so it can follow other
     * share text.
     */
    public static String share_url = System.getProperty("line.separator") + System.getProperty("line.separator") +  app_url;
    public static String share_video_url = "";

    public static final String TEXT_SIZE = "text_size";
    public static String popup_position = "popup_position";
    public static String IS_MUTE = "IS_MUTE";
    public static String IS_REFRESH_VIDEO = "IS_REFRESH_VIDEO";
    public static String is_bottom_open = "is_bottom_open";
    public static String IS_FIRST_TIME = "IS_FIRST_TIME";
    public static String IS_AUTO_PLAY_VIDEO = "IS_AUTO_PLAY_VIDEO";
    public static boolean is_register;

    public static final String Full_NAME = "Full_NAME";
    public static final String COUNTRY = "COUNTRY";
    public static final String CITY = "city";
    public static final String USER_PROFILEIMAGE = "user_profileimage";

    /**
     * Ends just after the marker style (%7C is an encoded '|'), so a location appended to it
     * becomes the marker position; it carries no key parameter.
     */
    public static final String mapUrlNew = "https://maps.googleapis.com/maps/api/staticmap?zoom=13&size=600x300&maptype=roadmap&markers=color:red%7Clabel:S%7C";

    /**
     * The single %s takes the API key through String.format; zoom 17, 300x200 at scale 2 yields a
     * 600x400 JPEG.
     */
    public static final String mapUrl =
            "https://maps.googleapis.com/maps/api/staticmap?zoom="
                    + "17" + "&size=300x200" + "&scale=" + "2"
                    + "&format=" + "JPEG"
                    + "&maptype=" + "roadmap" + "&key=%s";


    //Chat Temps
    public static final String TBL_USER = "Users";
    /**
     * Chat table names; the storage folder names below end with '/' so a file name can be appended
     * directly.
     */
    public static final String TBL_RECENT = "Recent";
    public static final String TBL_TYPING = "Typing";
    public static final String TBL_MESSAGES = "Messages";
    public static final String STORAGE_IMAGE = "UserProfilePictures/";
    public static final String STORAGE_CHAT_PICTURE = "ChatPictures/";
    public static final String STORAGE_CHAT_VIDEOS_THUMBS = "ChatVideosThumbs/";
    public static final String STORAGE_CHAT_VIDEOS = "ChatVideos/";
    /**
     * Key names again, despite not being final.
     */
    public static String Open_conversion_otherUserId = "Open_conversion_otherUserId";
    public static String Is_Post_Edit = "Is_Post_Edit";
    public static String Is_Chat_open = "Is_Chat_open";

    /**
     * Hides the keyboard only while the input method is accepting text; any exception, such as a
     * null current focus, is caught and printed, so failures are swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager.isAcceptingText())
                inputManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
