/*
 * Binds comment entries into rows of a layout the caller supplies, showing each commenter's name,
 * round profile picture, formatted date and comment text. RecyclerView calls onCreateViewHolder to
 * inflate a row and cache its views in the holder, then calls onBindViewHolder for each position.
 * Taps on the name or the picture go back to the owner through the OnItemClick callback given at
 * construction. The list is kept by reference, so the owner must notify the adapter after changing
 * it.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.CommentList;
import com.dradetro.socialista.transformation.CircleTransform;

import java.util.ArrayList;

public class PostsCommentsListAdapter extends RecyclerView.Adapter<PostsCommentsListAdapter.viewHolder> {

    private Context mContext;
    /**
     * Layout inflated for every row; it must contain the tvName, tvComments, tvDate and imgThumb
     * ids that the holder looks up.
     */
    private int mResource;
    private ArrayList<CommentList> arrCommentList;
    OnItemClick onItemClick;

    public PostsCommentsListAdapter(Context mContext, int mResource, ArrayList<CommentList> arrCommentList, OnItemClick onItemClick) {
        this.arrCommentList = arrCommentList;
        this.mContext = mContext;
        this.mResource = mResource;
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(mResource, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder viewHolder, final int position) {
        final CommentList comments = arrCommentList.get(position);

        if (comments != null) {
            viewHolder.tvUserName.setText(comments.getUser_name());

            // The stored picture value is appended to the fixed backend base address, fitted and
            // centre-cropped to the view, then drawn as a circle by CircleTransform.
            Picasso.get()
                    .load("https://backend.example/social/" + comments.getProfile_picture())
                    .transform(new CircleTransform())
                    .fit()
                    .centerCrop()
                    .into(viewHolder.imgThumb);
        }

        String newDateStr = Utils.getDate(comments.getCreate_date());
        viewHolder.tvDate.setText(newDateStr);

        // The name and the picture both report the same position, the one captured when this row
        // was bound, so the callback cannot tell which of them was tapped.
        viewHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnItemClickListener(position);
            }
        });

        viewHolder.imgThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnItemClickListener(position);
            }
        });

        viewHolder.tvComments.setText(comments.getComment());
    }

    @Override
    public int getItemCount() {
        return arrCommentList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {

        TextView tvUserName, tvComments, tvDate;
        ImageView imgThumb;

        viewHolder(@NonNull View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tvName);
            tvComments = itemView.findViewById(R.id.tvComments);
            tvDate = itemView.findViewById(R.id.tvDate);
            imgThumb = itemView.findViewById(R.id.imgThumb);
        }
    }
}
