/*
 * Binds a list of chat messages to a RecyclerView, with one of two row layouts per message.
 * Messages whose sender id equals the stored user id use the sender layout, and all others use the
 * receiver layout. getItemViewType picks 0 or 1 and onCreateViewHolder inflates the matching
 * holder. onBindViewHolder then hides every content block, shows and fills the one named by the
 * message type, and decides whether to show the time by comparing the message with the one before
 * it. Click handlers open full-size pictures, maps and videos, a call dialog, or the contacts
 * insert screen.
 */
package com.dradetro.socialista.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.ActivityPictureFullView;
import com.dradetro.socialista.activity.MapActivity;
import com.dradetro.socialista.activity.VideoPlayerActivity;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.Messages;

import java.util.ArrayList;

/**
 * Both branches of onBindViewHolder repeat the same steps on different holder classes, so a change
 * to one layout's binding usually needs the same change in the other.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide, string resources, dialogs and starting activities; the picture transition
     * and checkCallPermission cast it to Activity, so it must be an Activity context.
     */
    private Context mContext;
    /**
     * Never assigned in this class, so each MapView.onCreate call below receives null.
     */
    private Bundle savedInstanceState;
    /**
     * The caller's own list, not a copy: the caller's edits show up here once it notifies the
     * adapter of them.
     */
    private ArrayList<Messages> arrMessages;
    /**
     * Read once in the constructor; getItemViewType compares each message's sender id against it.
     */
    private String strMyUserId;
    /**
     * Overwritten by every map-ready callback and read only inside that callback, so it holds
     * whichever preview map finished loading last.
     */
    private GoogleMap mMap;

    public ChatAdapter(Context context, ArrayList<Messages> array) {
        mContext = context;
        arrMessages = array;
        // If user_id changes in Prefs later, this adapter keeps the old value until a new adapter
        // is built.
        strMyUserId = Prefs.getString("user_id", "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The codes match getItemViewType: 0 for messages from others, 1 for the user's own.
        switch (viewType) {
            case 0:
                 View viewReceiver = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_receiver, parent, false);
                return new ReceiverViewHolder(viewReceiver);
            case 1:
                View viewSender = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_sender, parent, false);
                return new SenderViewHolder(viewSender);
        }

        // getItemViewType returns only 0 or 1, so this line is not reached with the current codes.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Declared final so the click listeners below can capture it; each bind sets new
        // listeners, so a recycled row always acts on the message it now shows.
        final Messages messages = arrMessages.get(position);

        // The holder class follows the view type, so this test mirrors the sender-id check in
        // getItemViewType. Every block is hidden first because holders are recycled, and a block
        // shown for an earlier message would otherwise stay visible.
        if (holder instanceof ReceiverViewHolder) {
            ((ReceiverViewHolder) holder).llReceiverText.setVisibility(View.GONE);
            ((ReceiverViewHolder) holder).llReceiverPicture.setVisibility(View.GONE);
            ((ReceiverViewHolder) holder).llReceiverLocation.setVisibility(View.GONE);
            ((ReceiverViewHolder) holder).llReceiverVideo.setVisibility(View.GONE);
            ((ReceiverViewHolder) holder).llReceiverContact.setVisibility(View.GONE);
            ((ReceiverViewHolder) holder).tvMsgTime.setVisibility(View.GONE);

             // The time label shows on the first row, after a change of sender, or when the
             // formatted minute differs from the previous message's. Example: the same sender at
             // 10:05 and again at 10:05 gives equal strings and the label is hidden; 10:05 then
             // 10:06 shows it.
             if (position != 0) {
                 if (messages.getSenderId().equals(arrMessages.get(position - 1).getSenderId())) {
                    // Both times are formatted to the minute before comparing, so a difference in
                    // seconds alone never makes the label appear.
                    String currentDateStr = Utils.convertTimestampToString(messages.getCreatedAt(), "dd/MM/yyyy hh:mm");
                    String prevDateStr = Utils.convertTimestampToString(arrMessages.get(position - 1).getCreatedAt(), "dd/MM/yyyy hh:mm");

                    if (currentDateStr.equals(prevDateStr)) {
                        ((ReceiverViewHolder) holder).tvMsgTime.setVisibility(View.GONE);
                    } else {
                        ((ReceiverViewHolder) holder).tvMsgTime.setVisibility(View.VISIBLE);
                    }

                } else {
                    ((ReceiverViewHolder) holder).tvMsgTime.setVisibility(View.VISIBLE);
                }
            } else {
                 ((ReceiverViewHolder) holder).tvMsgTime.setVisibility(View.VISIBLE);

             }
            ((ReceiverViewHolder) holder).tvMsgTime.setText(Utils.getMessageTimeInChat(messages.getCreatedAt()));

            // Only the block for a listed type is made visible; any other type leaves every
            // content block hidden and shows at most the time label.
            switch (messages.getType()) {
                case "text":
                    // An empty text keeps the block hidden; getText must not return null, or
                    // equals throws.
                    if(!messages.getText().equals("")){
                        ((ReceiverViewHolder) holder).llReceiverText.setVisibility(View.VISIBLE);
                        ((ReceiverViewHolder) holder).tvReceiverMsg.setText(messages.getText());
                    }
                    break;

                case "picture":
                    ((ReceiverViewHolder) holder).llReceiverPicture.setVisibility(View.VISIBLE);
                    // The picture block is made visible before this check, so when isStringNull
                    // rejects the URL the block stays shown but no load is started.
                    if (!Utils.isStringNull(messages.getPicture())) {
                        try {
                            // Glide loads asynchronously into the view; an
                            // IllegalArgumentException from starting the load is printed and
                            // binding continues.
                            Glide.with(mContext).load(messages.getPicture()).into(((ReceiverViewHolder) holder).ivReceiverPic);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                    }


                    break;

                case "video":
                    ((ReceiverViewHolder) holder).llReceiverVideo.setVisibility(View.VISIBLE);

                    // Only the thumbnail is loaded here; the video itself is handed to
                    // VideoPlayerActivity when flReceiverVideo is tapped.
                    if (!Utils.isStringNull(messages.getVideoThumb())) {
                        try {
                            Glide.with(mContext).load(messages.getVideoThumb()).into(((ReceiverViewHolder) holder).ivReceiverVideoThumb);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                    }
                    break;

                case "contact":
                    // The block shows when getText is non-empty; the label is filled from
                    // getContactName, and the call and save buttons use getContactNumber.
                    if(!messages.getText().equals("")){
                        ((ReceiverViewHolder) holder).llReceiverContact.setVisibility(View.VISIBLE);
                        ((ReceiverViewHolder) holder).tvReceiverContact.setText(messages.getContactName());
                    }
                    break;

                case "location":
                    ((ReceiverViewHolder) holder).llReceiverLocation.setVisibility(View.VISIBLE);
                    // The coordinates are turned into strings only for this check; the map below
                    // uses the raw doubles.
                    if (!Utils.isStringNull(String.valueOf(messages.getLatitude())) && !Utils.isStringNull(String.valueOf(messages.getLongitude()))) {
                        String strLatitude = String.valueOf(messages.getLatitude());
                        String strLongitude = String.valueOf(messages.getLongitude());
                        String strMarker = "&markers=color:red%7Clabel:%7C" + strLatitude + "," + strLongitude;
                        String locationImageUrl = String.format("https://maps.googleapis.com/maps/api/staticmap?zoom=17&size=300x200&scale=2&format=JPEG&maptype=roadmap&key=%s", Prefs.getString("google_api_key", ""));
                        double latitude = messages.getLatitude();
                        double longitude = messages.getLongitude();

                        LatLng location = new LatLng(latitude, longitude);

                        // MapView needs onCreate before getMapAsync; the GoogleMap arrives later
                        // through onMapReady, not during this bind.
                        try {
                            ((ReceiverViewHolder) holder).receiverMap.onCreate(savedInstanceState);
                            ((ReceiverViewHolder) holder).receiverMap.setClickable(false);
                            ((ReceiverViewHolder) holder).receiverMap.getMapAsync(new OnMapReadyCallback() {

                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    // Static preview: mark the shared location and move the camera there

                                    mMap = googleMap;

                                    // Gestures, the my-location button and the map toolbar are
                                    // turned off so the preview cannot be panned, rotated or
                                    // zoomed inside the scrolling list.
                                    mMap.getUiSettings().setAllGesturesEnabled(false);
                                    mMap.getUiSettings().setScrollGesturesEnabled(false);
                                    mMap.getUiSettings().setRotateGesturesEnabled(false);
                                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                                    mMap.getUiSettings().setMapToolbarEnabled(false);

                                    // clear removes any marker left from an earlier binding of
                                    // this recycled MapView before the new marker is added.
                                    mMap.clear();
                                    // Jumps straight to zoom level 13 on the location with no
                                    // animation, then marks it.
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
                                    mMap.addMarker(new MarkerOptions().position(location));
                                }
                            });

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }

            ((ReceiverViewHolder) holder).ivReceiverPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-size picture with a shared-element transition from this
                    // thumbnail, matched by the view's transition name.
                    Intent intent = new Intent(mContext, ActivityPictureFullView.class);
                    intent.putExtra("picture", messages.getPicture());

                    // The cast requires mContext to be an Activity; any other Context throws
                    // ClassCastException on tap.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) mContext,
                            ((ReceiverViewHolder) holder).ivReceiverPic,
                            ViewCompat.getTransitionName(((ReceiverViewHolder) holder).ivReceiverPic)
                    );
                    mContext.startActivity(intent, options.toBundle());

                }
            });

            ((ReceiverViewHolder) holder).llReceiverLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Receiver rows pass only the coordinates; the sender branch also passes the
                    // sender's name.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("latitude", messages.getLatitude());
                    intent.putExtra("longitude", messages.getLongitude());
                    mContext.startActivity(intent);
                }
            });

            ((ReceiverViewHolder) holder).flReceiverVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes getVideo under the key video; the row's own thumbnail is not passed.
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("video", messages.getVideo());
                    mContext.startActivity(intent);
                }
            });

            ((ReceiverViewHolder) holder).ivBtnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirmation dialog comes first; only the YES button places the call.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getString(R.string.would_u_make_a_call_this_person));

                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL dials at once without showing the dialer, so CALL_PHONE
                            // must already be granted.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + messages.getContactNumber()));

                                 // Without the permission the YES tap just returns: no request is
                                 // made here and the dialog has already closed.
                                 if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                    return;

                            mContext.startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled the dialog
                            dialog.dismiss();
                        }
                    });

                    // A new dialog is built on every tap; nothing keeps a reference to it after
                    // show.
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            ((ReceiverViewHolder) holder).ivBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_INSERT with the raw-contact type opens the system contact editor
                    // prefilled with the shared number and name; nothing is saved until the user
                    // confirms there.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, messages.getContactNumber());
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, messages.getContactName());
                    mContext.startActivity(intent);
                }
            });

        } else {

            ((SenderViewHolder) holder).llSenderText.setVisibility(View.GONE);
            ((SenderViewHolder) holder).llSenderPicture.setVisibility(View.GONE);
            ((SenderViewHolder) holder).llSenderLocation.setVisibility(View.GONE);
            ((SenderViewHolder) holder).llSenderVideo.setVisibility(View.GONE);
            ((SenderViewHolder) holder).llSenderContact.setVisibility(View.GONE);
            ((SenderViewHolder) holder).tvMsgTime.setVisibility(View.GONE);

            // Same time-label rule as the receiver branch, applied to the user's own messages.
            if (position != 0) {
                if (messages.getSenderId().equals(arrMessages.get(position - 1).getSenderId())) {
                    String currentDateStr = Utils.convertTimestampToString(messages.getCreatedAt(), "dd/MM/yyyy hh:mm");
                    String prevDateStr = Utils.convertTimestampToString(arrMessages.get(position - 1).getCreatedAt(), "dd/MM/yyyy hh:mm");

                    if (currentDateStr.equals(prevDateStr)) {
                        ((SenderViewHolder) holder).tvMsgTime.setVisibility(View.GONE);
                    } else {
                        ((SenderViewHolder) holder).tvMsgTime.setVisibility(View.VISIBLE);
                    }

                } else {
                    ((SenderViewHolder) holder).tvMsgTime.setVisibility(View.VISIBLE);
                }
            } else {
                ((SenderViewHolder) holder).tvMsgTime.setVisibility(View.VISIBLE);

            }
            ((SenderViewHolder) holder).tvMsgTime.setText(Utils.getMessageTimeInChat(messages.getCreatedAt()));

            // Matches the receiver branch case by case, using the sender layout's views.
            switch (messages.getType()) {
                case "text":
                    // An empty text keeps the block hidden; a null text throws here.
                    if(!messages.getText().equals("")) {
                        ((SenderViewHolder) holder).llSenderText.setVisibility(View.VISIBLE);
                        ((SenderViewHolder) holder).tvSenderMsg.setText(messages.getText());
                    }
                    break;

                case "picture":
                    ((SenderViewHolder) holder).llSenderPicture.setVisibility(View.VISIBLE);
                    // As in the receiver branch, the block is visible even when no load is
                    // started.
                    if (!Utils.isStringNull(messages.getPicture())) {
                        try {
                            Glide.with(mContext).load(messages.getPicture()).into(((SenderViewHolder) holder).ivSenderPic);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case "video":
                    ((SenderViewHolder) holder).llSenderVideo.setVisibility(View.VISIBLE);

                    // Only the thumbnail is loaded; flSenderVideo's listener hands the video over
                    // on tap.
                    if (!Utils.isStringNull(messages.getVideoThumb())) {
                        try {
                            Glide.with(mContext).load(messages.getVideoThumb()).into(((SenderViewHolder) holder).ivSenderVideoThumb);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                    }
                    break;

                case "contact":
                    // Visibility follows getText, while the label and buttons use the contact name
                    // and number.
                    if(!messages.getText().equals("")) {
                        ((SenderViewHolder) holder).llSenderContact.setVisibility(View.VISIBLE);
                        ((SenderViewHolder) holder).tvSenderContact.setText(messages.getContactName());
                    }
                    break;

                case "location":
                    ((SenderViewHolder) holder).llSenderLocation.setVisibility(View.VISIBLE);

                    // Coordinates are checked as strings; the preview map uses the doubles read
                    // below.
                    if (!Utils.isStringNull(String.valueOf(messages.getLatitude())) && !Utils.isStringNull(String.valueOf(messages.getLongitude()))) {
                        String strLatitude = String.valueOf(messages.getLatitude());
                        String strLongitude = String.valueOf(messages.getLongitude());
                        String strMarker = "&markers=color:red%7Clabel:%7C" + strLatitude + "," + strLongitude;
                        double latitude = messages.getLatitude();
                        double longitude = messages.getLongitude();
                        String locationImageUrl = String.format("https://maps.googleapis.com/maps/api/staticmap?zoom=17&size=300x200&scale=2&format=JPEG&maptype=roadmap&key=%s", Prefs.getString("google_api_key", ""));

                        LatLng location = new LatLng(latitude, longitude);

                        // onCreate then getMapAsync, in the same order as the receiver map.
                        try {
                            ((SenderViewHolder) holder).senderMap.onCreate(savedInstanceState);
                            ((SenderViewHolder) holder).senderMap.setClickable(false);
                            ((SenderViewHolder) holder).senderMap.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    // Static preview: mark the shared location and move the camera there

                                    mMap = googleMap;
                                    // Same fixed-preview setup as the receiver map, so the map
                                    // cannot be moved inside the list.
                                    mMap.getUiSettings().setAllGesturesEnabled(false);
                                    mMap.getUiSettings().setScrollGesturesEnabled(false);
                                    mMap.getUiSettings().setRotateGesturesEnabled(false);
                                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                                    mMap.getUiSettings().setMapToolbarEnabled(false);

                                    // Clears markers left from an earlier message bound to this
                                    // recycled map, then moves to zoom 13 and adds one marker.
                                    mMap.clear();
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
                                    mMap.addMarker(new MarkerOptions().position(location));
                                }
                            });
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }

            ((SenderViewHolder) holder).ivSenderPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same shared-element transition as the receiver picture; mContext must be an
                    // Activity.
                    Intent intent = new Intent(mContext, ActivityPictureFullView.class);
                    intent.putExtra("picture", messages.getPicture());

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) mContext,
                            ((SenderViewHolder) holder).ivSenderPic,
                            ViewCompat.getTransitionName(((SenderViewHolder) holder).ivSenderPic)
                    );
                    mContext.startActivity(intent, options.toBundle());

                }
            });

            ((SenderViewHolder) holder).llSenderLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts MapActivity with the message coordinates as double extras.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("latitude", messages.getLatitude());
                    intent.putExtra("longitude", messages.getLongitude());
                    // Only the sender branch adds the sender's name under the key name.
                    intent.putExtra("name", messages.getSenderName());
                    mContext.startActivity(intent);
                }
            });

            ((SenderViewHolder) holder).flSenderVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes getVideo under the key video, as the receiver branch does.
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("video", messages.getVideo());
                    mContext.startActivity(intent);
                }
            });

            ((SenderViewHolder) holder).ivBtnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same call flow as the receiver row: confirm first, then call only if
                    // CALL_PHONE is already granted.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getString(R.string.would_u_make_a_call_this_person));

                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + messages.getContactNumber()));

                                // Returns silently when the permission is missing; the user gets
                                // no feedback from this tap.
                                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                    return;

                            mContext.startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled the dialog
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            ((SenderViewHolder) holder).ivBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system contact editor prefilled with the shared contact's number
                    // and name.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, messages.getContactNumber());
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, messages.getContactName());
                    mContext.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so the row count follows the caller's edits once the adapter is
        // notified; a null list throws here.
        return arrMessages.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A null list or a null message falls through to 0, the receiver layout.
        if (arrMessages != null) {
            Messages message = arrMessages.get(position);

            if (message != null) {
                // Example: with strMyUserId 42, a message with senderId 42 gets type 1, the sender
                // layout, and senderId 7 gets 0. A null sender id throws here.
                if (message.getSenderId().equals(strMyUserId)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Holds the views of row_chat_receiver, looked up once when the holder is created so binding
     * avoids repeated findViewById calls.
     */
    class ReceiverViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llReceiverText, llReceiverLocation, llReceiverVideo, llReceiverContact, llReceiverPicture;
        FrameLayout flReceiverVideo;
        TextView tvReceiverContact, tvReceiverMsg, tvMsgTime;
        ImageButton ivBtnCall, ivBtnSave;
        ImageView ivReceiverPic, ivReceiverVideoThumb;
        MapView receiverMap;

        ReceiverViewHolder(View itemView) {
            super(itemView);

            llReceiverText = (LinearLayout) itemView.findViewById(R.id.llReceiverText);
            llReceiverLocation = (LinearLayout) itemView.findViewById(R.id.llReceiverLocation);
            llReceiverVideo = (LinearLayout) itemView.findViewById(R.id.llReceiverVideo);
            flReceiverVideo = (FrameLayout) itemView.findViewById(R.id.flReceiverVideo);
            llReceiverContact = (LinearLayout) itemView.findViewById(R.id.llReceiverContact);
            llReceiverPicture = (LinearLayout) itemView.findViewById(R.id.llReceiverPicture);

            tvReceiverContact = (TextView) itemView.findViewById(R.id.tvReceiverContact);
            ivBtnCall = (ImageButton) itemView.findViewById(R.id.ivBtnCall);
            ivBtnSave = (ImageButton) itemView.findViewById(R.id.ivBtnSave);

            tvReceiverMsg = (TextView) itemView.findViewById(R.id.tvReceiverMsg);
            ivReceiverPic = (ImageView) itemView.findViewById(R.id.ivReceiverPic);
            ivReceiverVideoThumb = (ImageView) itemView.findViewById(R.id.ivReceiverVideoThumb);

            // Looked up here, but the MapView only gets onCreate and getMapAsync during binding,
            // and only for location messages.
            receiverMap = (MapView) itemView.findViewById(R.id.receiverMap);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tvMsgTime);

        }
    }

    /**
     * Same structure as ReceiverViewHolder for row_chat_sender; ivBtnCall, ivBtnSave and tvMsgTime
     * use the same ids in both layouts.
     */
    class SenderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llSenderText, llSenderLocation, llSenderVideo, llSenderContact, llSenderPicture;
        FrameLayout flSenderVideo;
        TextView tvSenderContact, tvSenderMsg, tvMsgTime;
        ImageButton ivBtnCall, ivBtnSave;
        ImageView ivSenderPic, ivSenderVideoThumb;
        MapView senderMap;

        SenderViewHolder(View itemView) {
            super(itemView);

            flSenderVideo = (FrameLayout) itemView.findViewById(R.id.flSenderVideo);
            llSenderText = (LinearLayout) itemView.findViewById(R.id.llSenderText);
            llSenderLocation = (LinearLayout) itemView.findViewById(R.id.llSenderLocation);
            llSenderVideo = (LinearLayout) itemView.findViewById(R.id.llSenderVideo);
            llSenderContact = (LinearLayout) itemView.findViewById(R.id.llSenderContact);
            llSenderPicture = (LinearLayout) itemView.findViewById(R.id.llSenderPicture);

            tvSenderContact = (TextView) itemView.findViewById(R.id.tvSenderContact);
            ivBtnCall = (ImageButton) itemView.findViewById(R.id.ivBtnCall);
            ivBtnSave = (ImageButton) itemView.findViewById(R.id.ivBtnSave);

            tvSenderMsg = (TextView) itemView.findViewById(R.id.tvSenderMsg);
            ivSenderPic = (ImageView) itemView.findViewById(R.id.ivSenderPic);
            // Like receiverMap, it is only started during binding, and only for location messages.
            senderMap = (MapView) itemView.findViewById(R.id.senderMap);
            ivSenderVideoThumb = (ImageView) itemView.findViewById(R.id.ivSenderVideoThumb);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tvMsgTime);

        }
    }

    /**
     * Returns true when a call may be placed: always below API 23, where permissions are granted
     * at install, and on newer versions only if CALL_PHONE is already granted.
     */
    private boolean checkCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request the permission; the action is retried by the user once granted
                ((Activity) mContext).requestPermissions(
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        101);
                // The request starts with code 101 and false is returned at once; the user's
                // answer goes to the Activity's onRequestPermissionsResult, not to this adapter.
                return false;
            } else {
                return true;
            }
        }
        else {
            return true;
        }
    }

}
