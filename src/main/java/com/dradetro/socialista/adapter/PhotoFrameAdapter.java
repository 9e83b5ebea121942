/*
 * Lists photo frame drawables as tappable thumbnails inflated from raw_photo_frame, and reports
 * the tapped position to the OnItemClick callback. As in the color selection adapter, the caller's
 * list is held as given, and each bind sets the image from the item's drawable resource id.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.PhotoFrameList;

import java.util.ArrayList;

public class PhotoFrameAdapter extends RecyclerView.Adapter<PhotoFrameAdapter.MyViewHolder> {
    /**
     * Held as passed in, so the item count follows the list's current size.
     */
    private ArrayList<PhotoFrameList> photoFrameLists;
    private Context context;
    private OnItemClick onItemClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhotoFrame;

        public MyViewHolder(View view) {
            super(view);
            this.ivPhotoFrame = (ImageView) view.findViewById(R.id.ivPhotoFrame);
        }
    }

    public PhotoFrameAdapter(Context context, ArrayList<PhotoFrameList> arrayList, OnItemClick onItemClick) {
        this.photoFrameLists = arrayList;
        this.context = context;
        this.onItemClickListener = onItemClick;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_photo_frame, viewGroup, false));
    }

    /**
     * setImageResource takes the item's frame value as a drawable resource id. The click passes
     * the bind-time position to the callback.
     */
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        PhotoFrameList photoFrameList = this.photoFrameLists.get(position);
        myViewHolder.ivPhotoFrame.setImageResource(photoFrameList.getPhotoFrame());
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PhotoFrameAdapter.this.onItemClickListener.OnItemClickListener(position);
            }
        });
    }

    public int getItemCount() {
        return this.photoFrameLists.size();
    }
}
