/*
 * Central table of backend endpoint strings, built by appending path segments to two roots: one
 * for the app API and one for the site root used for media and share links. All parts are string
 * literals, so each URL is a compile-time constant that Java inlines into the classes that use it.
 * Changing a root therefore needs those classes recompiled too.
 */
package com.dradetro.socialista.connection;

public class ServerConnection {

    /**
     * API root that every endpoint path below is appended to.
     */
    private static final String base_url = "https://backend.example/socialista/app/";

    /**
     * Site root without the app segment; pictures, videos and share links are built on it rather
     * than on the API root.
     */
    private static final String base_urls = "https://backend.example/socialista/";

    /**
     * A trailing '?' means the caller's query string is appended directly after it.
     */
    public static final String register_url = base_url + "authentication/registration?";

    public static final String sigin_url = base_url + "authentication/login";

    /**
     * This path is written with a capital 'Authentication', unlike the other authentication
     * endpoints, and is sent with exactly that casing.
     */
    public static final String logout = base_url + "Authentication/logout";

    public static final String get_google_key = base_url + "users/getGoogleKey";

    public static final String forgotpass_url = base_url + "authentication/ForgotPassword";
    public static final String block_user = base_url + "users/block_user";

    public static final String changepassword_url = base_url + "authentication/changePassword?";

    public static final String profile_url = base_url + "authentication/user_info?";

    /**
     * Same value as base_urls; a relative picture path is appended by the caller.
     */
    public static final String profile_url_pic = base_urls;

    public static final String uploadvideo_url = base_url + "video/uploadvideo?";

    /**
     * Also equal to base_urls, so picture and video paths share one root.
     */
    public static final String video_url = base_urls;

    public static final String video_list1 = base_url + "video/getvideolisting?";

    /**
     * Holds the same string as video_list1.
     */
    public static final String video_list = base_url + "video/getvideolisting?";

    public static final String video_detail = base_url + "video/getvideodetail?";

    /**
     * Not a URL: a bare name with no root prepended.
     */
    public static final String applist = "app_listing";

    public static final String update_video_url = base_url + "video/update_video";

    public static final String video_like = base_url + "video/likevideo?";

    public static final String video_likelist = base_url + "video/video_likelist?";

    public static final String comment_list = base_url + "video/commentListing?";

    public static final String add_comment = base_url + "video/add_comment";

    public static final String rating_url = base_url + "video/rating_video?";

    public static final String fav_infav_video = base_url + "video/favourite_video?";

    public static final String favourite_video_list = base_url + "video/favourite_videolisting?";

    public static final String video_delete = base_url + "video/delete_video?";

    public static final String search_video = base_url + "video/search_video?";

    public static final String update_url = base_url + "authentication/update_profile?";

    public static final String terms_andcondition_url = base_url + "page/terms";

    public static final String user_list = base_url + "authentication/userlisting?";

    public static final String tag_list = base_url + "video/gettagListing";

    /**
     * Separate root outside the socialista tree, used only to build MORE_APP_URL.
     */
    private static final String MORE_APP_BASE_URL = "https://backend.example/our_app/";

    public static final String MORE_APP_URL = MORE_APP_BASE_URL + "our_app.php";

    /**
     * Same path as favourite_video_list but without the trailing '?'.
     */
    public static final String favourite_videolisting = base_url + "video/favourite_videolisting";

    /**
     * Anything appended here lands under the site's posts/ folder, not under the app API.
     */
    public static final String share_base_url = base_urls + "posts/";

    public static final String abuse_video = base_url + "video/abuse_video?";

    public static final String flag_video = base_url + "video/flag_post";

    public static final String likes_users = base_url + "video/getlikeuserListing";

    public static final String follow_users = base_url + "users/user_follow";

    public static final String following_list = base_url + "users/following_list";

    public static final String remove_image = base_url + "authentication/remove_profile_image?";

    public static final String followers_feeds = base_url + "video/getfollowerVideoListing?";


}
