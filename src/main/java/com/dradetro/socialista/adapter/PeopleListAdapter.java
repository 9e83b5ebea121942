/*
 * Shows users as rows with a name and a circular profile picture, and opens
 * OtherUserDetailsActivity for the tapped user. The selected id travels through the static
 * Constants.user_id_detail, which the click sets just before starting the activity, because the
 * intent carries no extras. Pictures load with Picasso from the server base address joined with
 * the stored picture path. The caller's list is held directly and sets the item count.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.model.UserList;
import com.dradetro.socialista.transformation.CircleTransform;

import java.util.ArrayList;

public class PeopleListAdapter extends RecyclerView.Adapter<PeopleListAdapter.viewHolder> {
    private ArrayList<UserList> arrPeopleList;
    private Context mContext;
    /**
     * Row layout resource given by the caller and inflated for each holder.
     */
    private int mResource;

    public class viewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumb;
        TextView tvUserName;

        viewHolder(View view) {
            super(view);
            this.tvUserName = view.findViewById(R.id.tvName);
            this.imgThumb = view.findViewById(R.id.imgThumb);
        }
    }

    public PeopleListAdapter(Context context, int resource, ArrayList<UserList> arrayList) {
        this.arrPeopleList = arrayList;
        this.mContext = context;
        this.mResource = resource;
    }

    public viewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new viewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(this.mResource, viewGroup, false));
    }

    public void onBindViewHolder(viewHolder viewHolder, int position) {
        final UserList contact = this.arrPeopleList.get(position);
        if (contact != null) {
            viewHolder.tvUserName.setText(contact.getFull_name());
            // No empty check is made on the picture path before it is appended, so every non-null
            // item triggers a load request.
            Picasso.get()
                    .load("https://app-server.example/socialista/" + contact.getProfile_pic()).fit()
                    .transform(new CircleTransform()).fit().centerCrop()
                    .into(viewHolder.imgThumb);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The shared id is set before launching, because the intent itself carries no user
                // data.
                Constants.user_id_detail = contact.getUser_id();
                PeopleListAdapter.this.mContext.startActivity(new Intent(PeopleListAdapter.this.mContext, OtherUserDetailsActivity.class));
            }
        });
    }

    public int getItemCount() {
        return this.arrPeopleList.size();
    }
}
