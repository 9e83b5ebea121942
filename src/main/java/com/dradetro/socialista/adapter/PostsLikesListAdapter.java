/*
 * Shows a list of users with name, round avatar, city and address, plus a follow toggle, for
 * several host screens. Binding a row sets up two click actions. A tap on the row stores the user
 * id in Constants.user_id_detail and opens OtherUserDetailsActivity. A tap on the button calls
 * follow, which shows a progress dialog on the host activity chosen by the activity key and posts
 * both user ids to the backend with Ion. The reply goes to handleResponcelist, which updates the
 * model's follow_status, relabels the button, rebinds all rows and toasts the server's message.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.FollowersActivity;
import com.dradetro.socialista.activity.OtherUserDetailsActivity;
import com.dradetro.socialista.activity.PeopleListActivity;
import com.dradetro.socialista.activity.PostsLikesActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.model.UserList;
import com.dradetro.socialista.transformation.CircleTransform;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostsLikesListAdapter extends RecyclerView.Adapter<PostsLikesListAdapter.viewHolder> {

    private Context mContext;
    private int mResource;
    private ArrayList<UserList> arrPeopleList;
    /**
     * Host screen key that follow compares with "People", "Followers" and "Posts" to choose which
     * activity type mContext is cast to. For any other value no dialog is shown, but the request
     * is still sent.
     */
    private String activity;
    /**
     * When true, profile_pic is loaded as a complete image address and falls back to no_avatar if
     * Utils.isStringNull flags it. When false, the value is appended to the backend base address.
     */
    private boolean isFromFollowingScreen;

    public PostsLikesListAdapter(String activity, Context mContext, int mResource, ArrayList<UserList> arrPeopleList, boolean isFromFollowingScreen) {
        this.arrPeopleList = arrPeopleList;
        this.mContext = mContext;
        this.mResource = mResource;
        this.activity = activity;
        this.isFromFollowingScreen = isFromFollowingScreen;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(mResource, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder viewHolder, final int position) {

        // Only IndexOutOfBoundsException is caught here; in that case the stack trace is logged
        // and the row keeps whatever it showed from its previous binding.
        try {
            final UserList contact = arrPeopleList.get(position);
            if (contact != null) {
                viewHolder.tvUserName.setText(contact.getFull_name());

                if (isFromFollowingScreen) {
                    if (!Utils.isStringNull(contact.getProfile_pic()))
                        Picasso.get()
                                .load(contact.getProfile_pic())
                                .error(R.drawable.no_avatar)
                                .transform(new CircleTransform())
                                .fit()
                                .centerCrop()
                                .into(viewHolder.imgThumb);
                    else
                        Picasso.get()
                                .load(R.drawable.no_avatar)
                                .error(R.drawable.no_avatar)
                                .transform(new CircleTransform())
                                .into(viewHolder.imgThumb);
                } else {
                    Picasso.get()
                            .load("https://backend.example/social/" + contact.getProfile_pic())
                            .error(R.drawable.no_avatar)
                            .transform(new CircleTransform())
                            .fit()
                            .centerCrop()
                            .into(viewHolder.imgThumb);
                }
            }

            // City and address are each trimmed and joined with " , ". For example, "Springfield "
            // and " Main St" become "Springfield , Main St".
            viewHolder.tvCity.setText(contact.getCity().trim() + " , " + contact.getAddress().trim());

            // The chosen user's id is handed over through the shared static
            // Constants.user_id_detail rather than as an intent extra.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.user_id_detail = contact.getUser_id();
                    mContext.startActivity(new Intent(mContext, OtherUserDetailsActivity.class));
                }
            });

            // Only the exact string "0" labels the button Follow; any other status value shows
            // Unfollow.
            if (contact.getFollow_status().equals("0")) {
                viewHolder.mBtnFollow.setText("Follow");
            } else {
                viewHolder.mBtnFollow.setText("Unfollow");
            }

            // Users cannot follow themselves
            if (contact.getUser_id().equals(Prefs.getString("user_id", ""))) {
                viewHolder.mBtnFollow.setVisibility(View.GONE);
            } else {
                viewHolder.mBtnFollow.setVisibility(View.VISIBLE);
            }

            // The request is keyed by this row's user id, while position and holder are kept so
            // the reply can update the same list entry and button.
            viewHolder.mBtnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow(contact.getUser_id(), position, viewHolder);
                }
            });

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrPeopleList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {

        TextView tvUserName, tvCity;
        ImageView imgThumb;
        Button mBtnFollow;

        viewHolder(@NonNull View itemView) {
            super(itemView);

            tvUserName = itemView.findViewById(R.id.tvName);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            tvCity = itemView.findViewById(R.id.tvCity);

            mBtnFollow = itemView.findViewById(R.id.btnFollow);

        }
    }


    /**
     * Does nothing, and shows no message, when Utils.isConnectingToInternet returns false.
     * Otherwise the dialog stays up until the Ion callback fires.
     */
    private void follow(String following_id, final int position, final viewHolder holder) {
        if (Utils.isConnectingToInternet(mContext)) {

            // The progress dialog is shown on whichever activity hosts this adapter
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            // Each case casts mContext to a specific activity, so the adapter must be constructed
            // with a context of the type that matches its activity key.
            switch (activity) {
                case "People":
                    dialog.show(((PeopleListActivity) mContext).getSupportFragmentManager(), dialog.getTag());
                    break;
                case "Followers":
                    dialog.show(((FollowersActivity) mContext).getSupportFragmentManager(), dialog.getTag());
                    break;
                case "Posts":
                    dialog.show(((PostsLikesActivity) mContext).getSupportFragmentManager(), dialog.getTag());
                    break;
            }

            // The JSON body pairs following_id, the target user, with the user_id stored in Prefs;
            // if no id is stored, an empty string is sent.
            JsonObject object = new JsonObject();
            object.addProperty("following_id", following_id);
            object.addProperty("user_id", Prefs.getString("user_id", ""));

            Ion.with(mContext)
                    .load("POST", "https://backend.example/social/app/users/user_follow")
                    .setJsonObjectBody(object)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            handleResponcelist(result, position, holder);
                        }
                    });
        }
    }


    /**
     * Acts only when success is "yes"; any other value leaves the row unchanged. A missing key or
     * malformed JSON throws JSONException, which is caught and logged, so the row and its label
     * stay as they were.
     */
    private void handleResponcelist(String result, int position, viewHolder holder) {
        try {

            if (result != null) {
                String success = new JSONObject(result).getString("success");

                if (success.equals("yes")) {
                    String message = new JSONObject(result).getString("message");
                    String follow_status = new JSONObject(result).getJSONObject("data").getString("follow_status");

                    // The model object is changed in place, and set stores the same object back at
                    // its index.
                    final UserList userLikes = arrPeopleList.get(position);
                    userLikes.setFollow_status(follow_status);
                    arrPeopleList.set(position, userLikes);

                    // Same rule as in binding: "0" means Follow, anything else means Unfollow.
                    // This updates the tapped holder at once.
                    if (follow_status.equals("0")) {
                        holder.mBtnFollow.setText("Follow");
                    } else {
                        holder.mBtnFollow.setText("Unfollow");
                    }

                    // Rebinding every row makes the label of whatever row now shows this position
                    // come from the updated model as well.
                    notifyDataSetChanged();

                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
