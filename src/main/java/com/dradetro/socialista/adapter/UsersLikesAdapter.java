/*
 * Shows a row of round profile pictures, one per UserLikes entry, in a layout the caller supplies.
 * Each picture is loaded from the backend with Glide and drawn as a circle, and taps are reported
 * by position through the OnItemClick callback given at construction.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dradetro.socialista.R;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.UserLikes;

import java.util.ArrayList;

public class UsersLikesAdapter extends RecyclerView.Adapter<UsersLikesAdapter.viewHolder> {

    private Context mContext;
    /**
     * Row layout to inflate; it must contain an imgThumb ImageView.
     */
    private int mResource;
    private ArrayList<UserLikes> arrPeopleList;
    OnItemClick onItemClick;

    public UsersLikesAdapter(Context mContext, int mResource, ArrayList<UserLikes> arrPeopleList, OnItemClick onItemClick) {
        this.arrPeopleList = arrPeopleList;
        this.mContext = mContext;
        this.mResource = mResource;
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(mResource, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder viewHolder, final int position) {

        final UserLikes likes = arrPeopleList.get(position);

        // For a null entry no load starts, so the row keeps the picture from its previous binding.
        if (likes != null) {

            // The profile_picture value is appended to the backend base address. no_avatar shows
            // while the image loads and replaces it if the load fails.
            Glide.with(mContext)
                    .asBitmap()
                    .load("https://backend.example/social/" + likes.getProfile_picture())
                    .error(R.drawable.no_avatar)
                    .placeholder(R.drawable.no_avatar)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(viewHolder.imgThumb) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            viewHolder.imgThumb.setImageDrawable(circularBitmapDrawable);
                        }
                    });

        }

        // The listener is attached even for a null entry and reports the position captured at bind
        // time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnItemClickListener(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrPeopleList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {

        ImageView imgThumb;

        viewHolder(@NonNull View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
        }
    }
}
