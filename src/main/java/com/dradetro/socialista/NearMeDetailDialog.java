/*
 * Dialog that shows one nearby post from a NearMeList item: the author's avatar and name, the
 * date, a thumbnail and a like toggle. Tapping the post stores its details in static Constants
 * fields and opens VideoDetailActivity. Tapping the author opens OtherUserDetailsActivity, and the
 * two full-screen controls open FullScreenVideoPlayer. Like taps post to the likevideo endpoint,
 * and handleResponce then flips the item's like_status, copies it into ClustoringMapActivity's
 * video and cluster lists, rebuilds the map items and swaps the like icons.
 */
package com.dradetro.socialista;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.dradetro.socialista.activity.ClustoringMapActivity;
import com.dradetro.socialista.activity.FullScreenVideoPlayer;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.NearMeBottomSheetDialogFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.model.NearMeList;
import com.dradetro.socialista.model.VideoListModel;
import com.dradetro.socialista.transformation.CircleTransform;

import org.json.JSONObject;

public class NearMeDetailDialog extends Dialog {

    public Dialog d;
    private ImageView ivProfilePic,video_thumb,ivLikedCount,ivLikeCount;
    public TextView txtDescription;
    private Activity activity;
    /**
     * Guards against launching the full-screen player twice: set before openFullScreen and cleared
     * by the delayed runnable that openFullScreen posts.
     */
    private boolean isClick = false;
    private ImageView ivBtnFullScreen;
    private ImageView ivVideoPlay;
    private LinearLayout llFullScreen,llUserDetail;
    private TextView txtName,txtDate,second_video;
    private NearMeList nearMeList;

    /**
     * The activity is used to start activities, to run Ion requests and to host alert dialogs.
     * nearMeList is the item that is rendered here and whose like_status the like responses
     * change.
     */
    public NearMeDetailDialog(Activity a, NearMeList nearMeList) {
        super(a);
        this.activity=a;
        this.nearMeList=nearMeList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_near_me_details);
        ivProfilePic =  findViewById(R.id.ivProfilePic);
        ivBtnFullScreen =  findViewById(R.id.ivBtnFullScreen);
        video_thumb =  findViewById(R.id.video_thumb);
        ivVideoPlay =  findViewById(R.id.ivVideoPlay);
        ivLikeCount =  findViewById(R.id.ivLikeCount);
        ivLikedCount =   findViewById(R.id.ivLikedCount);
        second_video =  findViewById(R.id.second_video);
        ImageView ivClose =  findViewById(R.id.ivClose);
        txtName =  findViewById(R.id.txtName);
        txtDate =  findViewById(R.id.txtDate);
        llFullScreen =  findViewById(R.id.llFullScreen);
        llUserDetail =  findViewById(R.id.llUserDetail);
        // A transparent window background leaves only the area drawn by the layout visible around
        // the dialog.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        FrameLayout flOrder = (FrameLayout) findViewById(R.id.flOrder);

        llUserDetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a connection the tap does nothing.
                if (Utils.isConnectingToInternet(activity))
                {
                    // The target user is passed through the static Constants.user_id_detail and
                    // not as an intent extra, so the detail activity reads it from there.
                    Constants.user_id_detail = nearMeList.getUserId();
                    activity.startActivity(new Intent(activity, OtherUserDetailsActivity.class));
                }
            }
        });

        flOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The is_bottom_open preference picks which caller gets flagged for a refresh: the
                // bottom sheet when it is open, otherwise the map activity. Both are reached
                // through their getInstance accessors.
                if (Prefs.getBoolean(Constants.is_bottom_open,false))
                {
                    NearMeBottomSheetDialogFragment.getInstance().isLikeStatusUpdated = true;
                }
                else
                {
                    ClustoringMapActivity.getInstance().Is_detail_from_popup = true;
                }

                String video_url = nearMeList.getImageFile();
                String video_title = nearMeList.getTitle();
                String video_id = nearMeList.getId();
                String user_id_current = nearMeList.getUserId();

                // The video details are handed over through static Constants fields. The share URL
                // is the media base path followed by the stored file name, and the "from"="popup"
                // extra tells the detail screen where it was opened from.
                Constants.share_video_url = "https://media.example/socialista/" + video_url;
                Constants.video_id = video_id;
                Constants.video_title = video_title;
                Constants.current_video_user_id = user_id_current;
                activity.startActivity(new Intent(activity,VideoDetailActivity.class).putExtra("from","popup"));
                dismiss();
            }
        });


        // The avatar URL is the media base path plus the profile picture name. The image is
        // cropped to a circle and shows no_avatar while it loads.
        Picasso.get()
                .load("https://media.example/socialista/" + nearMeList.getProfilePic())
                .transform(new CircleTransform())
                .placeholder(R.drawable.no_avatar)
                .fit()
                .centerCrop()
                .into(ivProfilePic);

        // A file_type of "1" marks a video, whose thumbnail comes from getImage() and is loaded as
        // given. Any other type uses the file itself as the thumbnail, prefixed with the media
        // base path.
        if (nearMeList.getFile_type().equals("1"))
        {
            Picasso.get().load(nearMeList.getImage()).fit().centerCrop().into(video_thumb);
        }
        else
        {
            String url = "https://media.example/socialista/" + nearMeList.getImageFile();
            Picasso.get().load(url).fit().centerCrop().into(video_thumb);
        }


        if (nearMeList.getFile_type().equals("1")) {
            ivVideoPlay.setVisibility(View.VISIBLE);
        } else
            ivVideoPlay.setVisibility(View.GONE);

        // Exactly one of the two like icons is shown: ivLikedCount for status "1" and ivLikeCount
        // otherwise. handleResponce applies the same rule after a successful toggle.
        String like_status = nearMeList.getLike_status();
        if (like_status.equals("1")) {
            ivLikedCount.setVisibility(View.VISIBLE);
            ivLikeCount.setVisibility(View.GONE);
        } else {
            ivLikeCount.setVisibility(View.VISIBLE);
            ivLikedCount.setVisibility(View.GONE);
        }

        txtName.setText(nearMeList.getUserName());
        // If the date can't be converted, the exception is swallowed and txtDate keeps its layout
        // text.
        try {
            txtDate.setText(Utils.getUtcDate(nearMeList.getDate()));
        } catch (Exception e) {
        }


        llFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClick) {
                    isClick = true;
                    openFullScreen();
                }
            }
        });

        ivBtnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClick) {
                    isClick = true;
                    openFullScreen();
                }

            }
        });

        // Tapping the icon shown for status "1" passes 0 and the other icon passes 1. likeVideo
        // does not send this value, and the new state is decided by flipping the current status in
        // handleResponce.
        ivLikedCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                likeVideo(0,nearMeList);
            }
        });

        ivLikeCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                likeVideo(1,nearMeList);
            }
        });
    }

    /**
     * Builds a body with only user_id and video_id and posts it without blocking. The catch covers
     * only building and starting the request, not the callback.
     */
    private void likeVideo(int like_status, NearMeList nearMeList) {
        try {
            if (Utils.isConnectingToInternet(activity)) {

                JsonObject jsonObject = new JsonObject();
                // If no user is stored, an empty user_id is sent.
                jsonObject.addProperty("user_id", Prefs.getString("user_id", ""));
                jsonObject.addProperty("video_id", nearMeList.getId());

                Ion.with(activity)
                        .load("POST", "https://media.example/socialista/app/video/likevideo?")
                        .setJsonObjectBody(jsonObject)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {

                                // The callback's exception is not checked; handleResponce ignores
                                // a null result.
                                handleResponce(result, nearMeList);
                            }
                        });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with a "success" field. With "yes" it flips the status. For example, "1"
     * becomes "0", every allVideoList and allClusterList entry with the same id is set to "0", and
     * addItems() rebuilds the map markers. Any other value shows the server's "message". Parse
     * errors are printed and nothing changes.
     */
    private void handleResponce(String response, NearMeList nearMeList) {
        if (response != null) {
            try {
                String success = new JSONObject(response).getString("success");
                if (success.equals("yes")) {
                    if (nearMeList.getLike_status().equals("1")) {
                        nearMeList.setLike_status("0");
                        // If the map activity has no instance, only this item and the icons are
                        // updated.
                        if (ClustoringMapActivity.getInstance() != null) {
                            // Every entry with a matching id is updated, so duplicates of the same
                            // video stay consistent.
                            for (int i = 0; i < ClustoringMapActivity.getInstance().allVideoList.size(); i++) {
                                if (nearMeList.getId().equals(ClustoringMapActivity.getInstance().allVideoList.get(i).getId())) {
                                    ClustoringMapActivity.getInstance().allVideoList.get(i).setLike_status("0");
                                }
                            }
                            for (int i = 0; i < ClustoringMapActivity.getInstance().allClusterList.size(); i++) {
                                VideoListModel video = ClustoringMapActivity.getInstance().allClusterList.get(i);
                                if (nearMeList.getId().equals(video.getId())) {
                                    video.setLike_status("0");
                                }
                            }
                            ClustoringMapActivity.getInstance().addItems();
                        }

                    } else {
                        nearMeList.setLike_status("1");
                        if (ClustoringMapActivity.getInstance() != null) {
                            for (int i = 0; i < ClustoringMapActivity.getInstance().allVideoList.size(); i++) {
                                if (nearMeList.getId().equals(ClustoringMapActivity.getInstance().allVideoList.get(i).getId())) {
                                    ClustoringMapActivity.getInstance().allVideoList.get(i).setLike_status("1");
                                }
                            }
                            for (int i = 0; i < ClustoringMapActivity.getInstance().allClusterList.size(); i++) {
                                VideoListModel video = ClustoringMapActivity.getInstance().allClusterList.get(i);
                                if (nearMeList.getId().equals(video.getId())) {
                                    video.setLike_status("1");
                                }
                            }
                            ClustoringMapActivity.getInstance().addItems();
                        }
                    }
                    // The icons are synced again from the new status, so the dialog shows the
                    // result confirmed by the server.
                    if (nearMeList.getLike_status().equals("1")) {
                        ivLikedCount.setVisibility(View.VISIBLE);
                        ivLikeCount.setVisibility(View.GONE);
                    } else {
                        ivLikeCount.setVisibility(View.VISIBLE);
                        ivLikedCount.setVisibility(View.GONE);
                    }

                } else {
                    // This still needs a "message" field. If it is missing, the catch below prints
                    // the error and no dialog appears.
                    String message = new JSONObject(response).getString("message");
                    DialogAlert.show_dialog(activity, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs only when connected. It resets the shared current_video_position to 0 and always passes
     * the media base path plus the image file as video_file. For videos (file_type "1") image_path
     * is getImage() and isVideo is true. Otherwise image_path is the raw image file name and
     * isVideo is false. rating is passed as an empty string.
     */
    private void openFullScreen() {
        if (Utils.isConnectingToInternet(activity)) {
            Constants.current_video_position = 0;
            boolean isVideo = false;
            Intent intent = new Intent(activity, FullScreenVideoPlayer.class);
            intent.putExtra("video_title", nearMeList.getTitle());
            intent.putExtra("video_file", "https://media.example/socialista/" + nearMeList.getImageFile());
            String video_thumb_temp = nearMeList.getImageFile();
            if (nearMeList.getFile_type().equals("1")) {
                isVideo = true;
                video_thumb_temp = nearMeList.getImage();
            }
            intent.putExtra("image_path", video_thumb_temp);
            intent.putExtra("isVideo", isVideo);
            intent.putExtra("rating", "");
            activity.startActivity(intent);
            // Allow opening the full screen player again after a short delay
            new Handler().postDelayed(new Runnable() {
                // The no-argument Handler binds to the calling thread's looper, which is the UI
                // thread for these click callbacks, so isClick is cleared on the same thread that
                // reads it.
                @Override
                public void run() {
                    isClick = false;
                }
            }, 300);
        }
    }

}
