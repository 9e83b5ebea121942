/*
 * Lists videos in rows of a layout the caller supplies, showing title, duration text and a rounded
 * thumbnail. The play button checks connectivity and then starts FullScreenVideoPlayer with the
 * video's title, full file address, thumbnail and rating. A tap on the rest of the row is passed
 * by position to the OnRecyclerViewItemClick callback given at construction.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.FullScreenVideoPlayer;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.VideoList;
import com.dradetro.socialista.transformation.RoundedTransformation;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

public class VideoDetailListAdapter extends RecyclerView.Adapter<VideoDetailListAdapter.viewHolder> {

    private Context mContext;
    private ArrayList<VideoList> arrVideoList;
    /**
     * Row layout; it must contain title_video, tvVideoTime, video_thumb and ivBtnVideoPlayPause.
     */
    private int mResource;
    private OnRecyclerViewItemClick onRecyclerViewItemClick;

    public VideoDetailListAdapter(Context mContext, int mResource, ArrayList<VideoList> arrVideoList, OnRecyclerViewItemClick onRecyclerViewItemClick) {
        this.mContext = mContext;
        this.arrVideoList = arrVideoList;
        this.mResource = mResource;
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(mResource, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder viewHolder, final int position) {

        final VideoList list = arrVideoList.get(position);

        if (list != null) {
            viewHolder.videoHead.setText(list.getTitle());
            // Formatted as "%s %s". For example, a time of "30" becomes "30" followed by a space
            // and the R.string.seconds text.
            viewHolder.videoTime.setText(String.format("%s %s", list.getTime(), mContext.getString(R.string.seconds)));

            // The thumbnail path is appended to the backend base address and drawn through
            // RoundedTransformation with the arguments 5 and 0.
            Picasso.get().load("https://backend.example/social/" + list.getVideoThumb()).transform(new RoundedTransformation(5, 0)).into(viewHolder.videoThumb);
        }

        viewHolder.ivBtnVideoPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Utils.isConnectingToInternet returns false, the tap does nothing and shows
                // no message.
                if (Utils.isConnectingToInternet(mContext)) {
                    // The shared static Constants.current_video_position is set to 0 before the
                    // player is launched.
                    Constants.current_video_position = 0;
                    Intent intentVideo = new Intent(mContext, FullScreenVideoPlayer.class);
                    // The entry is read from arrVideoList when the tap happens. video_file is
                    // given the backend prefix, while image_path and rating are passed as stored.
                    intentVideo.putExtra("video_title", arrVideoList.get(position).getTitle());
                    intentVideo.putExtra("video_file", "https://backend.example/social/" + arrVideoList.get(position).getVideoFile());
                    intentVideo.putExtra("image_path", arrVideoList.get(position).getVideo_thumb());
                    intentVideo.putExtra("rating", arrVideoList.get(position).getGiven_rating());
                    mContext.startActivity(intentVideo);
                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button has its own listener, so this whole-row handler reports the
                // position for taps on the rest of the row.
                onRecyclerViewItemClick.onViewClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrVideoList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {

        TextView videoHead, videoTime;
        ImageView videoThumb;
        ImageButton ivBtnVideoPlayPause;

        viewHolder(@NonNull View itemView) {
            super(itemView);

            videoHead = itemView.findViewById(R.id.title_video);
            videoTime = itemView.findViewById(R.id.tvVideoTime);
            videoThumb = itemView.findViewById(R.id.video_thumb);
            ivBtnVideoPlayPause = itemView.findViewById(R.id.ivBtnVideoPlayPause);
        }
    }
}
