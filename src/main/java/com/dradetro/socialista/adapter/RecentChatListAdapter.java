/*
 * Renders recent chat conversations into row_recent_chatlist rows: conversation name, last message
 * on one line, round member picture, time text, an unread badge and an online marker. A row tap
 * calls openChat, which starts ActivityChat with the other member's id, picture and name plus the
 * block flag and message. The start uses a shared-element transition on the name and the picture,
 * and afterwards the position is reported through the OnRecyclerViewItemClick callback. The
 * constructor keeps the context, the list and the callback.
 */
package com.dradetro.socialista.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.DatabaseReference;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.ActivityChat;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.Recent;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

public class RecentChatListAdapter extends RecyclerView.Adapter<RecentChatListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Recent> arrRecentChat;
    private OnRecyclerViewItemClick onRecyelerItemClick;
    /**
     * isBlocked and blockMessage are not changed anywhere in this class, so every chat is opened
     * with the same block flag and message.
     */
    private boolean isBlocked = false, isFirstTime = false;
    private String blockMessage = "";

    public RecentChatListAdapter(Context mContext, DatabaseReference mFirebaseDatabase, ArrayList<Recent> arrRecentChat, OnRecyclerViewItemClick onRecyelerItemClick) {
        this.mContext = mContext;
        this.arrRecentChat = arrRecentChat;
        this.onRecyelerItemClick = onRecyelerItemClick;
    }

    @Override
    public RecentChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_recent_chatlist, parent, false);

        return new RecentChatListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvName.setText(arrRecentChat.get(position).getDescription());

        // Newlines are replaced with spaces so that a multi-line message previews on a single
        // line.
        String lastMessage = arrRecentChat.get(position).getLastMessage().replace("\n", " ");
        holder.tvEmail.setText(lastMessage);

        // Resetting to no_avatar first clears a picture left over from the row's previous binding.
        // Without it, a member with no image would show a recycled picture.
        holder.ivUserImage.setImageResource(R.drawable.no_avatar);
        if (!Utils.isStringNull(arrRecentChat.get(position).getMemberImage())) {
            // Relative "assets/..." paths are served from the backend; anything else is a full URL
            if (arrRecentChat.get(position).getMemberImage().split("/")[0].equals("assets")) {
                // The first segment from split("/") decides the branch. For example,
                // "assets/u/1.png" yields "assets" and gets the backend prefix, while
                // "profile/1.png" yields "profile" and is loaded exactly as stored.
                Glide.with(mContext)
                        .asBitmap()
                        .load("https://backend.example/social/" + arrRecentChat.get(position).getMemberImage())
                        .placeholder(R.drawable.no_avatar)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(holder.ivUserImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.ivUserImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                Glide.with(mContext)
                        .asBitmap()
                        .load(arrRecentChat.get(position).getMemberImage())
                        .placeholder(R.drawable.no_avatar)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(holder.ivUserImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.ivUserImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }

        String timeAgo = Utils.getMessageTime(arrRecentChat.get(position).getCreatedAt());
        // Utils.getMessageTime produces the text, which is shown in lower case.
        holder.tvTime.setText(timeAgo.toLowerCase());

        // Unread counts from 1 to 999 show as the number itself, anything above 999 shows the
        // above_thousand string, and 0 or less hides and clears the badge. For example, 1000 shows
        // above_thousand and 0 hides the badge.
        if (arrRecentChat.get(position).getCounter() > 0 && arrRecentChat.get(position).getCounter() <= 999) {
            holder.tvUnreadMessageCount.setVisibility(View.VISIBLE);
            holder.tvUnreadMessageCount.setText(String.valueOf(arrRecentChat.get(position).getCounter()));

        } else if (arrRecentChat.get(position).getCounter() > 999) {
            holder.tvUnreadMessageCount.setVisibility(View.VISIBLE);
            holder.tvUnreadMessageCount.setText(mContext.getResources().getString(R.string.above_thousand));

        } else {
            holder.tvUnreadMessageCount.setVisibility(View.GONE);
            holder.tvUnreadMessageCount.setText("");
        }

        // The marker image is swapped on every bind, so a recycled row never keeps another
        // member's status.
        if (arrRecentChat.get(position).isOnline()) {
            holder.ivStatus.setImageResource(R.drawable.online_bg);
        } else {
            holder.ivStatus.setImageResource(R.drawable.offline_bg);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(position, holder.tvName, holder.ivUserImage);
            }
        });

    }

    /**
     * Reads the entry at the given position when the tap happens. member2 is sent as userId, and
     * the stored image value is sent without the backend prefix.
     */
    private void openChat(int position, TextView tvName, ImageView ivUserImage) {
        Intent intent = new Intent(mContext, ActivityChat.class);
        intent.putExtra("userId", arrRecentChat.get(position).getMember2());
        intent.putExtra("profilePic", arrRecentChat.get(position).getMemberImage());
        intent.putExtra("name", arrRecentChat.get(position).getDescription());

        intent.putExtra("blocked", isBlocked);
        intent.putExtra("blockedMsg", blockMessage);

        // Each view is paired with its own transitionName; the animation links them only to views
        // in the chat screen that carry the same names.
        Pair<View, String> p1 = Pair.create(tvName, tvName.getTransitionName());
        Pair<View, String> p5 = Pair.create(ivUserImage, ivUserImage.getTransitionName());

        // makeSceneTransitionAnimation needs an Activity, so mContext must be an Activity or the
        // cast fails.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, p1, p5);
        mContext.startActivity(intent, options.toBundle());
        // The callback is told only after startActivity has been called, so it cannot stop the
        // chat from opening.
        onRecyelerItemClick.onViewClick(position);
    }

    @Override
    public int getItemCount() {
        return arrRecentChat.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvEmail, tvUnreadMessageCount, tvTime;
        ImageView ivUserImage, ivStatus;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvEmail = view.findViewById(R.id.tvEmail);
            tvUnreadMessageCount = view.findViewById(R.id.tvUnreadMessageCount);
            tvTime = view.findViewById(R.id.tvTime);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            ivStatus = view.findViewById(R.id.ivStatus);
        }
    }
}
