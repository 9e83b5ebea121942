/*
 * Fills a list of row_near_me thumbnails from NearMeList items and hands taps to the
 * OnRecyclerViewItemClick callback as positions. A file type of "1" shows a play icon and loads
 * the item's image value as given. Any other type hides the icon and loads the image file path
 * appended to the server base address. The caller's list is held directly and sets the item count.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dradetro.socialista.R;
import com.dradetro.socialista.model.NearMeList;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

public class NearMeAdapter extends RecyclerView.Adapter<NearMeAdapter.viewHolder> {
    private ArrayList<NearMeList> arrNearMe;
    private Context mContext;
    private OnRecyclerViewItemClick onRecyclerViewItemClick;

    public class viewHolder extends RecyclerView.ViewHolder {
        ImageView mImgThumb;
        ImageView mIvPlay;

        viewHolder(View view) {
            super(view);
            this.mImgThumb = (ImageView) view.findViewById(R.id.imgThumb);
            this.mIvPlay = (ImageView) view.findViewById(R.id.ivPlay);
        }
    }

    public NearMeAdapter(Context context, ArrayList<NearMeList> arrayList, OnRecyclerViewItemClick onRecyclerViewItemClick) {
        this.mContext = context;
        this.arrNearMe = arrayList;
        this.onRecyclerViewItemClick = onRecyclerViewItemClick;
    }

    public viewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new viewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_near_me, viewGroup, false));
    }

    public void onBindViewHolder(viewHolder viewHolder, final int position) {
        // Both branches set the play icon's visibility, so a recycled row never keeps the previous
        // item's icon state. The two branches read different fields: getImage for type "1" and
        // getImageFile otherwise.
        if (this.arrNearMe.get(position).getFile_type().equals("1")) {
            viewHolder.mIvPlay.setVisibility(View.VISIBLE);
            Picasso.get().load(this.arrNearMe.get(position).getImage()).fit().centerCrop().into(viewHolder.mImgThumb);
        } else {
            viewHolder.mIvPlay.setVisibility(View.GONE);
            Picasso.get().load("https://app-server.example/socialista/" + this.arrNearMe.get(position).getImageFile()).fit().centerCrop().into(viewHolder.mImgThumb);
        }
        // The callback receives the position captured at bind time, not a freshly queried adapter
        // position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NearMeAdapter.this.onRecyclerViewItemClick.onViewClick(position);
            }
        });
    }

    public int getItemCount() {
        return this.arrNearMe.size();
    }
}
