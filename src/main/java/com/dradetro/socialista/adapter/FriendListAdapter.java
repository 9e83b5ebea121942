/*
 * Binds user entries into rows of a layout chosen by the caller, showing name, circular profile
 * picture, city with address, and a button labelled Message. Tapping a row opens
 * OtherUserDetailsActivity by storing the user's id in the shared Constants.user_id_detail before
 * starting it, unless that id matches the signed-in user id kept in Prefs. Tapping the button
 * passes the position to the OnRecyclerViewItemClick callback. Rows and getItemCount read
 * arrPeopleList, while addItems updates arrayMainPeopleList, a separate copy.
 */
package com.dradetro.socialista.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.UserList;
import com.dradetro.socialista.transformation.CircleTransform;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.viewHolder> {
    private ArrayList<UserList> arrPeopleList;
    /**
     * Separate list, seeded with a copy of the constructor's items; addItems appends to it.
     */
    private ArrayList<UserList> arrayMainPeopleList = new ArrayList<>();
    private Context mContext;
    private OnRecyclerViewItemClick itemClick;
    private int mResource;

    public class viewHolder extends RecyclerView.ViewHolder {
        Button mBtnFollow;
        ImageView imgThumb;
        TextView tvCity;
        TextView tvUserName;

        viewHolder(View view) {
            super(view);
            this.tvUserName = view.findViewById(R.id.tvName);
            this.imgThumb = view.findViewById(R.id.imgThumb);
            this.tvCity = view.findViewById(R.id.tvCity);
            this.mBtnFollow = view.findViewById(R.id.btnFollow);
        }
    }

    public FriendListAdapter(Context context, int resource, ArrayList<UserList> arrayList, OnRecyclerViewItemClick onRecyclerViewItemClick) {
        // arrPeopleList keeps the caller's list itself, while arrayMainPeopleList receives its own
        // copy of the elements at this point.
        this.arrPeopleList = arrayList;
        this.arrayMainPeopleList.addAll(arrayList);
        this.mContext = context;
        this.itemClick = onRecyclerViewItemClick;
        this.mResource = resource;
    }

    /**
     * With clearFirst true the list is emptied before the new items are appended. With false the
     * items go after the existing ones, duplicates included. No change notification is sent here.
     */
    public void addItems(ArrayList<UserList> arrayList, boolean clearFirst) {
        if (clearFirst) {
            this.arrayMainPeopleList.clear();
        }
        this.arrayMainPeopleList.addAll(arrayList);
    }

    public viewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new viewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(this.mResource, viewGroup, false));
    }

    public void onBindViewHolder(viewHolder viewHolder, final int position) {
        // Binding is wrapped so that an IndexOutOfBoundsException is swallowed, and the row keeps
        // whatever the recycled holder last showed.
        try {
            final UserList contact = this.arrPeopleList.get(position);
            if (contact != null) {
                viewHolder.tvUserName.setText(contact.getFull_name());
                // The picture is loaded only when Utils.isStringNull does not flag the path;
                // otherwise the image view keeps its current content.
                if (!Utils.isStringNull(contact.getProfile_pic())) {
                    Picasso.get().load(contact.getProfile_pic()).transform(new CircleTransform()).fit().centerCrop().into(viewHolder.imgThumb);
                }
            }
            // City and address are each trimmed and joined with " , ". For example, "City " and "
            // Street" give "City , Street".
            viewHolder.tvCity.setText(contact.getCity().trim() + " , " + contact.getAddress().trim());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Comparing with the id stored in Prefs skips navigation when the row is the
                    // signed-in user.
                    if (!contact.getUser_id().equals(Prefs.getString("user_id", ""))) {
                        // The intent carries no extras, so the user id goes through this static
                        // field, and it must be set before startActivity.
                        Constants.user_id_detail = contact.getUser_id();
                        FriendListAdapter.this.mContext.startActivity(new Intent(FriendListAdapter.this.mContext, OtherUserDetailsActivity.class));
                    }
                }
            });
            viewHolder.mBtnFollow.setText("Message");
            viewHolder.mBtnFollow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FriendListAdapter.this.itemClick.onViewClick(position);
                }
            });
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public int getItemCount() {
        return this.arrPeopleList.size();
    }
}
