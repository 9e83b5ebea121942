/*
 * Shows media files from a gallery list as thumbnails. Selected items get a check overlay, and
 * videos also get a play icon and a duration label. Tapping a thumbnail flips the item's isChecked
 * flag and the overlay together, then calls imageSelect(position) on the hosting context, which
 * must be an ImageChooserActivity for the cast to succeed. Glide loads each thumbnail from its
 * file path, and video durations are read with MediaMetadataRetriever during binding.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.ImageChooserActivity;
import com.dradetro.socialista.model.ImageGalleryList;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list is held directly, and checked state lives in its items, so a selection
     * survives rebinding and is visible to the caller.
     */
    private ArrayList<ImageGalleryList> mImageGalleryPojos;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvChecked;
        ImageView mIvGallery;
        ImageView mIvPlay;
        TextView mTvVideoTime;

        ViewHolder(View view) {
            super(view);
            this.mIvGallery = (ImageView) view.findViewById(R.id.imgGalleryPic);
            this.mIvChecked = (ImageView) view.findViewById(R.id.imgCheckPic);
            this.mIvPlay = (ImageView) view.findViewById(R.id.ivPlay);
            this.mTvVideoTime = (TextView) view.findViewById(R.id.tvVideoTime);
        }
    }

    public GalleryAdapter(Context context, ArrayList<ImageGalleryList> arrayList) {
        this.mContext = context;
        this.mImageGalleryPojos = arrayList;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_gallery_image, viewGroup, false));
    }

    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final ImageGalleryList imageGalleryList = this.mImageGalleryPojos.get(position);
        if (imageGalleryList != null) {
            // Everything after the null check runs inside one try block. Any exception, such as an
            // unreadable file or duration, is printed, and the rest of the row keeps what the
            // recycled holder had.
            try {
                // The overlay is set from the model on every bind, so a recycled view does not
                // carry another item's check mark.
                if (imageGalleryList.getIsChecked()) {
                    viewHolder.mIvChecked.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mIvChecked.setVisibility(View.GONE);
                }
                // Updates the model and the view together before notifying the activity; position
                // is the index captured at bind time.
                viewHolder.mIvGallery.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (imageGalleryList.getIsChecked()) {
                            imageGalleryList.setIsChecked(false);
                            viewHolder.mIvChecked.setVisibility(View.GONE);
                        } else {
                            imageGalleryList.setIsChecked(true);
                            viewHolder.mIvChecked.setVisibility(View.VISIBLE);
                        }
                        ((ImageChooserActivity) GalleryAdapter.this.mContext).imageSelect(position);
                    }
                });
                Glide.with(this.mContext).load(new File(imageGalleryList.getPath()).getAbsolutePath()).into(viewHolder.mIvGallery);
                // Prefix used as-is for durations of 10 to 59 seconds; it is replaced below for
                // shorter or longer clips.
                String videoTime = "00:";
                // Items of any other media type leave the play icon and time label as previously
                // bound.
                if (imageGalleryList.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    viewHolder.mTvVideoTime.setText("");
                } else if (imageGalleryList.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    viewHolder.mIvPlay.setVisibility(View.VISIBLE);
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(this.mContext, Uri.fromFile(new File(imageGalleryList.getPath())));
                    // duration in milliseconds, converted to seconds
                    long seconds = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                    // Under a minute the text is 00:SS. For example, 7 s becomes "00:0" + 7 =
                    // 00:07, and 42 s becomes 00:42.
                    if (seconds < 60) {
                        if (seconds < 10) {
                            videoTime = "00:0";
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(videoTime);
                        sb.append(seconds);
                        videoTime = sb.toString();
                    } else {
                        // From one minute on, only whole minutes are shown and leftover seconds
                        // are dropped. For example, 125 s gives 2 minutes and shows 02:00, and 754
                        // s gives 12 minutes and shows 12:00.
                        long minutes = seconds / 60;
                        if (minutes < 10) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("0");
                            sb2.append(minutes);
                            sb2.append(":00");
                            videoTime = sb2.toString();
                        } else {
                            videoTime = minutes + ":00";
                        }
                    }
                    viewHolder.mTvVideoTime.setText(videoTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getItemCount() {
        return this.mImageGalleryPojos.size();
    }
}
