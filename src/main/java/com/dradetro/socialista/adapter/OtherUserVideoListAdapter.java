/*
 * Lists a user's videos with title, length, like count, thumbnail, play marker and like button,
 * and starts VideoDetailActivity when a row is tapped. Both actions pass data through static
 * Constants fields instead of intent extras. A row tap fills in position, share URL, video id,
 * title and owner id, and the like button sets video_id before likeVideo posts it. The POST result
 * comes back to handleResponce, which on success raises the cached like count, marks the item
 * liked, records its id in Constants.likeVideoList and refreshes the whole list.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.model.VideoList;

import java.util.ArrayList;

import org.json.JSONObject;

public class OtherUserVideoListAdapter extends RecyclerView.Adapter<OtherUserVideoListAdapter.viewHolder> {
    private ArrayList<VideoList> arrVideoList;
    private Context mContext;
    /**
     * Layout resource chosen by the caller and inflated for every row.
     */
    private int mResource;

    public class viewHolder extends RecyclerView.ViewHolder {
        ImageButton iBtnLike;
        ImageView ivVideoPlay;
        TextView videoHead;
        TextView videoLikes;
        TextView videoTime;
        ImageView videoThumb;

        viewHolder(View view) {
            super(view);
            this.videoHead = (TextView) view.findViewById(R.id.title_video);
            this.videoTime = (TextView) view.findViewById(R.id.second_video);
            this.videoLikes = (TextView) view.findViewById(R.id.tvLikeCount);
            this.videoThumb = (ImageView) view.findViewById(R.id.video_thumb);
            this.iBtnLike = (ImageButton) view.findViewById(R.id.ibtnLike);
            this.ivVideoPlay = (ImageView) view.findViewById(R.id.ivVideoPlay);
        }
    }

    public OtherUserVideoListAdapter(Context context, int resource, ArrayList<VideoList> arrayList) {
        this.mContext = context;
        this.arrVideoList = arrayList;
        this.mResource = resource;
    }

    public viewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new viewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(this.mResource, viewGroup, false));
    }

    public void onBindViewHolder(viewHolder viewHolder, final int position) {
        final VideoList videoList = this.arrVideoList.get(position);
        if (videoList != null) {
            viewHolder.videoHead.setText(videoList.getTitle());
            // The length is shown as the raw time value followed by " Seconds", so 15 becomes "15
            // Seconds".
            viewHolder.videoTime.setText(videoList.getTime() + " Seconds");
            // The like count is a String here, as handleResponce parses it, so setText shows it as
            // text rather than treating it as a resource id.
            viewHolder.videoLikes.setText(videoList.getLikeCount());
            Glide.with(this.mContext).load("https://app-server.example/socialista/" + videoList.getVideoThumb()).into(viewHolder.videoThumb);
        }
        System.out.println("Images https://app-server.example/socialista/" + videoList.getVideoThumb());
        // File type "1" shows the play marker and any other value hides it, which keeps recycled
        // rows consistent.
        if (videoList.getFile_type().equals("1")) {
            viewHolder.ivVideoPlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVideoPlay.setVisibility(View.GONE);
        }
        // The like icon follows the isLiked flag: "1" loads the blue drawable, and anything else
        // loads the gray one.
        if (videoList.getIsLiked().equals("1")) {
            Picasso.get().load(R.drawable.like_blue).into(viewHolder.iBtnLike);
        } else {
            Picasso.get().load(R.drawable.like_gray).into(viewHolder.iBtnLike);
        }
        viewHolder.iBtnLike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty stored user id means nobody is signed in, so a login-required dialog is
                // shown and no request is sent.
                if (Prefs.getString("user_id", "").equals("")) {
                    DialogAlert.show_dialog(OtherUserVideoListAdapter.this.mContext, OtherUserVideoListAdapter.this.mContext.getResources().getString(R.string.login_required));
                    return;
                }
                // likeVideo reads the id from Constants.video_id rather than taking it as an
                // argument, so this assignment must come first. The type sent is always 1.
                Constants.video_id = videoList.getVideoId();
                OtherUserVideoListAdapter.this.likeVideo(position, 1);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a connection the tap does nothing. The shared fields are filled only
                // just before the activity starts.
                if (Utils.isConnectingToInternet(OtherUserVideoListAdapter.this.mContext)) {
                    Constants.current_video_position = position;
                    StringBuilder sb = new StringBuilder();
                    sb.append("https://app-server.example/socialista/");
                    sb.append(videoList.video_file);
                    Constants.share_video_url = sb.toString();
                    Constants.video_id = videoList.getVideoId();
                    Constants.video_title = videoList.getTitle();
                    Constants.current_video_user_id = videoList.getuserId();
                    OtherUserVideoListAdapter.this.mContext.startActivity(new Intent(OtherUserVideoListAdapter.this.mContext, VideoDetailActivity.class));
                }
            }
        });
    }

    public int getItemCount() {
        return this.arrVideoList.size();
    }

    /**
     * Posts the user id, the video id from Constants.video_id and the type as form fields, and the
     * response arrives later in the callback. When offline, no request is sent and nothing is
     * shown.
     */
    private void likeVideo(final int position, int type) {
        try {
            if (Utils.isConnectingToInternet(this.mContext)) {
                Ion.with(this.mContext).load("POST", "https://app-server.example/socialista/app/video/likevideo?")
                        .setBodyParameter("user_id", Prefs.getString("user_id", ""))
                        .setBodyParameter("video_id", Constants.video_id).setBodyParameter("type", type + "")
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            // The exception argument is not examined; only the result string and
                            // the captured position are passed on.
                            public void onCompleted(Exception e, String result) {
                                OtherUserVideoListAdapter.this.handleResponce(result, position);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON body. If success is "yes", the stored like count goes up by one (for example
     * "4" becomes "5") and the item is marked liked. Otherwise the response's message field is
     * shown in a dialog. A null result or a parse error only prints a stack trace.
     */
    private void handleResponce(String result, int position) {
        if (result != null) {
            try {
                if (new JSONObject(result).getString("success").equals("yes")) {
                    int likeCount = Integer.parseInt(this.arrVideoList.get(position).getLikeCount());
                    this.arrVideoList.get(position).setLikecount(String.valueOf(likeCount + 1));
                    this.arrVideoList.get(position).setIsLiked("1");
                    Constants.likeVideoList.add(this.arrVideoList.get(position).getVideoId());
                    // The whole list is refreshed so the new count and the blue like icon are
                    // rebound.
                    notifyDataSetChanged();
                    return;
                }
                DialogAlert.show_dialog(this.mContext, new JSONObject(result).getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
