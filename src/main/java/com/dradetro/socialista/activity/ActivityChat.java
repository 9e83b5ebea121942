package com.dradetro.socialista.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.JsonObject;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.ChatAdapter;
import com.dradetro.socialista.connection.AppLocationService;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.model.Messages;
import com.dradetro.socialista.model.Recent;
import com.dradetro.socialista.model.Users;
import com.dradetro.socialista.notification.SendNotification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/***
 * This ActivityChat is for User Chat Windows
 */
public class ActivityChat extends FabricActivity implements PopupMenu.OnMenuItemClickListener{
    private LinearLayout llChat;
    private RecyclerView mRvChatList;
    private ImageButton mIvBtnSend,mIvBtnAttachment;
    private EditText mEtText;
    private ArrayList<Messages> arrMessages;
    private Users otherUser;
    private ChatAdapter mAdapter;
    private DatabaseReference mDatabase;
    private ProgressDialogFragment dialog;
    private String otherUserId=  "";
    private TextView mTvStatus;
    private ImageView mIvUserProfile,mIvVideoCheck;
    private ProgressDialogFragment mainProgressDailog;
    private Timer timer = new Timer();
    private final long DELAY = 3000; // in ms
    private boolean isActiveUser = false,isOnline= false,isTyping=false;
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    private static final int REQUEST_PICK_IMAGE = 101;
    private static final int REQUEST_SELECT_VIDEO = 103;
    private static final int REQUEST_PICK_CONTACT = 104;
    private Uri fileUri;
    private String picturePath="";
    private String blockMessage="";
    private boolean isLoadProfilePicture=false;
    private boolean isBlocked= false;
    private boolean isNotPlaceHolder = false;
    private boolean isChatListening = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        // Force portrait only
        if(getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_chat);
        LinearLayout llMain = (LinearLayout)findViewById(R.id.llMain);
        llChat = (LinearLayout)findViewById(R.id.llChat);
        llMain.setVisibility(View.GONE);
        llChat.setVisibility(View.VISIBLE);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        init();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mAdapter = new ChatAdapter(ActivityChat.this, arrMessages);
        mRvChatList.setLayoutManager(layoutManager);
        mRvChatList.setItemAnimator(new DefaultItemAnimator());
        mRvChatList.setAdapter(mAdapter);
        mIvBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnectingToInternet(ActivityChat.this)) {
                    if(!mEtText.getText().toString().trim().equals("")){
                        updateTypingData(false);
                        Utils.isLogRead("test","From Send");
                        isTyping=false;
                        if(timer!=null){
                            timer.cancel();
                            timer = null;
                        }
                        if(arrMessages.size()==0) {
                            getUserProfile(otherUser.getUserId(), new IntializeChatListener() {
                                @Override
                                public void onSuccessIntializeChat(String groupId) {
                                    mRvChatList.smoothScrollToPosition(0);
                                    sendMessage(mEtText.getText().toString());
                                    mEtText.setText("");
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }else{
                            mRvChatList.smoothScrollToPosition(0);
                            sendMessage(mEtText.getText().toString());
                            mEtText.setText("");
                        }

                    }
                    else{
                        DialogAlert.show_dialog(ActivityChat.this, "Please enter some text.");
                    }
                }
            }
        });
        mEtText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!isTyping) {
                    Utils.isLogRead("typing","typing");
                    updateTypingData(true);
                    isTyping=true;
                    if(timer!=null){
                        timer.cancel();
                        timer = null;
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // clear the typing flag once the user has paused for DELAY
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                if(isTyping) {
                                    Utils.isLogRead("test","From type Stop");
                                    isTyping=false;
                                    updateTypingData(false);
                                }
                            }
                        },
                        DELAY
                );

            }
        });
        mIvBtnAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupId = Utils.createGroupId(Prefs.getString("user_id",""),otherUserId);
                mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (mainProgressDailog != null)
                            mainProgressDailog.dismiss();
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                Recent recent = ds.getValue(Recent.class);
                                if (recent != null) {
                                    isBlocked = recent.isBlocked();
                                    if (isBlocked) {
                                        if (recent.getUserId().equals(Prefs.getString("user_id", ""))) {
                                            blockMessage = getString(R.string.you_are_blocked);
                                            break;
                                        } else if (recent.getUserId().equals(otherUserId)) {
                                            blockMessage = getString(R.string.you_are_blocked_by);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                if (isBlocked) {
                    DialogAlert.show_dialog(ActivityChat.this, blockMessage);
                }else{
                    showPopup(v);
                }
            }
        });

        mIvUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isStringNull(otherUser.getPicture())) {
                    Intent intent = new Intent(ActivityChat.this, ActivityPictureFullView.class);
                    intent.putExtra("picture", otherUser.getPicture());
                    ActivityOptionsCompat options =  ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityChat.this,  mIvUserProfile,  ViewCompat.getTransitionName(mIvUserProfile));
                    // start the new activity
                    startActivity(intent, options.toBundle());
                }
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                Prefs.putBoolean(Constants.Is_Chat_open,false);
                Prefs.putString(Constants.Open_conversion_otherUserId,"");
            }
        });
    }

    private void init(){
        LinearLayout llBack = (LinearLayout)findViewById(R.id.linBack);
        TextView tvName= (TextView)findViewById(R.id.tvName);
        mTvStatus= (TextView)findViewById(R.id.tvStatus);
        mIvUserProfile= (ImageView)findViewById(R.id.ivUserProfile);
        mRvChatList= (RecyclerView)findViewById(R.id.rvChatList);
        mEtText= (EditText)findViewById(R.id.etText);
        mIvBtnAttachment= (ImageButton)findViewById(R.id.ivBtnAttach);
        mIvBtnSend= (ImageButton)findViewById(R.id.ivBtnSend);
        mIvVideoCheck= (ImageView)findViewById(R.id.ivVideoCHeck);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        arrMessages  = new ArrayList<>();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        String userImage,name;
        if (getIntent().hasExtra("userId")) {
            Prefs.putBoolean(Constants.Is_Chat_open,true);
            otherUserId = getIntent().getStringExtra("userId");
            Prefs.putString(Constants.Open_conversion_otherUserId,otherUserId);
            userImage = getIntent().getStringExtra("profilePic");
            name = getIntent().getStringExtra("name");
            otherUser = new Users(name, otherUserId, userImage);
        }
        if (Utils.isConnectingToInternet(this)) {
            if (!Utils.isStringNull(otherUser.getPicture())) {
                isLoadProfilePicture = true;
                mIvUserProfile.setImageResource(R.drawable.no_avatar);
                if (otherUser.getPicture().split("/")[0].equals("assets")) {
                    Glide.with(ActivityChat.this)
                            .asBitmap()
                            .load("https://media.example/socialista/" + otherUser.getPicture())
                            .centerCrop()
                            .error(R.drawable.no_avatar)
                            .into(new BitmapImageViewTarget(mIvUserProfile) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    mIvUserProfile.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } else {
                    Glide.with(ActivityChat.this)
                            .asBitmap()
                            .load(otherUser.getPicture())
                            .centerCrop()
                            .error(R.drawable.no_avatar)
                            .into(new BitmapImageViewTarget(mIvUserProfile) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    mIvUserProfile.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }
            }else{
                mIvUserProfile.setImageResource(R.drawable.no_avatar);
            }
            getUserProfile();
            tvName.setText(otherUser.getName());
        }
    }

    private void getUserProfile(String userId, IntializeChatListener intializeChatListener){
        dialog = new ProgressDialogFragment();
        dialog.show(getSupportFragmentManager(), dialog.getTag());
        mDatabase.child("Users").orderByChild("objectId").equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        Users user = ds.getValue(Users.class);
                        if (!Utils.isStringNull(otherUser.getObjectId())) {
                            otherUser.setFcmtoken(user.getFcmtoken());
                            String groupId = Utils.createGroupId(Prefs.getString("user_id", ""), otherUser.getObjectId());
                            addRecentNew(otherUser, groupId, intializeChatListener,user.isOnline());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (dialog != null){
                    dialog.dismiss();
                    intializeChatListener.onError();
                }

            }
        });
    }

    private void addRecentNew(Users selUser, String groupId,IntializeChatListener intializeChatListener,boolean isOnline) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String userId = Prefs.getString("user_id","");
            mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (!snapshot.exists()) {
                        String recentId1 = Utils.randomString();
                        String recentId2 = Utils.randomString();
                        long createdAt = System.currentTimeMillis();
                        Map<String, Object> map1 = new HashMap<>();
                        map1.put("objectId", recentId1);
                        map1.put("description", selUser.getName());
                        map1.put("memberImage", selUser.getPicture());
                        map1.put("counter", 0);
                        map1.put("blocked", false);
                        map1.put("createdAt", createdAt);
                        map1.put("groupId", groupId);
                        map1.put("lastMessage", "");
                        map1.put("lastMessageDate", createdAt);
                        map1.put("userId", userId);
                        map1.put("online", isOnline);
                        map1.put("active", true);
                        map1.put("member1", userId);
                        map1.put("member2",selUser.getUserId());
                        mDatabase.child("Recent").child(recentId1).setValue(map1);
                        Map<String, Object> map2 = new HashMap<>();
                        map2.put("objectId", recentId2);
                        map2.put("description", Prefs.getString("user_name", ""));
                        map2.put("memberImage", "https://media.example/socialista/"+Prefs.getString("image_path", ""));
                        map2.put("counter", 0);
                        map2.put("blocked", false);
                        map2.put("createdAt", createdAt);
                        map2.put("groupId", groupId);
                        map2.put("online", true);
                        map2.put("lastMessage", "");
                        map2.put("lastMessageDate", createdAt);
                        map2.put("userId", selUser.getUserId());
                        map2.put("member1", selUser.getUserId());
                        map2.put("member2",userId);
                        mDatabase.child("Recent").child(recentId2).setValue(map2);
                        if (dialog != null)
                            dialog.dismiss();
                        intializeChatListener.onSuccessIntializeChat(groupId);
                    }else{
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Recent tempRecent = ds.getValue(Recent.class);
                            if (dialog != null)
                                dialog.dismiss();
                            intializeChatListener.onSuccessIntializeChat(tempRecent.getGroupId());
                            break;
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    intializeChatListener.onError();
                }
            });
        }
    }

    interface IntializeChatListener{
        void onSuccessIntializeChat(String groupId);
        void onError();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return true;
    }

    private void getUserProfile(){
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            mDatabase.child("Users").orderByChild("userId").equalTo(otherUserId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (mainProgressDailog != null)
                        mainProgressDailog.dismiss();
                    if (snapshot.exists()) {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            otherUser = ds.getValue(Users.class);
                            isOnline = otherUser.isOnline();
                            if(isOnline){
                                mTvStatus.setVisibility(View.VISIBLE);
                                mTvStatus.setText(getString(R.string.online));
                            }else {
                                mTvStatus.setVisibility(View.GONE);
                            }
                        }
                        if (!isLoadProfilePicture && !Utils.isStringNull(otherUser.getPicture())) {
                            isLoadProfilePicture = true;
                            mIvUserProfile.setImageResource(R.drawable.no_avatar);
                            if (otherUser.getPicture().split("/")[0].equals("assets")) {
                                Glide.with(ActivityChat.this)
                                        .asBitmap()
                                        .load("https://media.example/socialista/" + otherUser.getPicture())
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(mIvUserProfile) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                mIvUserProfile.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            } else {
                                Glide.with(ActivityChat.this)
                                        .asBitmap()
                                        .load(otherUser.getPicture())
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(mIvUserProfile) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                mIvUserProfile.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            }
                        }
                        // The chat's listeners are added once; later changes of the other user's
                        // profile (e.g. the badge written on every message) only refresh the above.
                        if (isChatListening)
                            return;
                        isChatListening = true;
                        if (Utils.isConnectingToInternet(ActivityChat.this)) {
                            getMessages();
                            getUserTyping();
                            isActiveUser();
                        }
                        String groupId = Utils.createGroupId(Prefs.getString("user_id", ""), otherUserId);
                        mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (mainProgressDailog != null)
                                    mainProgressDailog.dismiss();
                                if (snapshot.exists()) {
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        Recent recent = ds.getValue(Recent.class);
                                        if (recent != null) {
                                            isBlocked = recent.isBlocked();
                                            if (isBlocked) {
                                                if (recent.getUserId().equals(Prefs.getString("user_id", ""))) {
                                                    blockMessage = getString(R.string.you_are_blocked);
                                                    break;
                                                } else if (recent.getUserId().equals(otherUserId)) {
                                                    blockMessage = getString(R.string.you_are_blocked_by);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }


    private void getMessages(){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                mDatabase.child("Messages").orderByChild("groupId").equalTo(groupId).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        arrMessages.clear();
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                Messages message = ds.getValue(Messages.class);
                                arrMessages.add(message);
                            }
                            Utils.sortMessageConversation(arrMessages);
                            for(int i = 0 ;i<arrMessages.size();i++){
                                Utils.isLogRead("Sort array"+i,": time"+arrMessages.get(i).getCreatedAt()+": msg"+arrMessages.get(i).getText());
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mRvChatList.smoothScrollToPosition(0);
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        }
    }

    private void sendMessage(String text){
        String groupId = Utils.createGroupId(Prefs.getString("user_id",""), otherUserId);
        mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (mainProgressDailog != null)
                    mainProgressDailog.dismiss();
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        Recent recent = ds.getValue(Recent.class);
                        if (recent != null) {
                            isBlocked = recent.isBlocked();
                            if (isBlocked) {
                                if (recent.getUserId().equals(Prefs.getString("user_id", ""))) {
                                    blockMessage = getString(R.string.you_are_blocked);
                                    break;
                                } else if (recent.getUserId().equals(otherUserId)) {
                                    blockMessage = getString(R.string.you_are_blocked_by);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                System.out.print(databaseError.getMessage());
            }
        });
        if (isBlocked) {
            DialogAlert.show_dialog(ActivityChat.this, blockMessage);
        }else {
            String objectId = Utils.randomString();
            String userId = Prefs.getString("user_id", "");
            if (userId != null && !userId.equals("")) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String groupId1 = Utils.createGroupId(userId, otherUser.getUserId());
                    System.out.println("Group Id " + groupId1);
                    long createdAt = Calendar.getInstance().getTimeInMillis();
                    Map<String, Object> map = new HashMap<>();
                    map.put("objectId", objectId);
                    map.put("createdAt", createdAt);
                    map.put("groupId", groupId1);
                    map.put("type", "text");
                    map.put("senderId", userId);
                    map.put("senderName", Prefs.getString("user_name", ""));
                    map.put("text", text);
                    map.put("picture", "");
                    mDatabase.child("Messages").child(objectId).setValue(map);
                    updateRecentMessage(createdAt, text);
                    messageSendNotification(text);
                }
            }
        }
    }
    private void updateTypingData(boolean status){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                mDatabase.child("Typing").child(groupId).child(userId).setValue(status);
            }
        }
    }

    private boolean checkPermissionForPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES});
                return false;
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return false;
            }
        } else {
            return true;
        }
    }
    private void popup_select_photo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChat.this);
        final CharSequence[] items = {getString(R.string.gallery), getString(R.string.take_photo)};
        builder.setTitle(getString(R.string.select_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    Intent gallery_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickupImage.launch(gallery_intent);

                }else if(item == 1) {
                    captureImage();
                }
            }

        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }

                });
        AlertDialog a = builder.create();
        a.show();
    }
    ActivityResultLauncher<Intent> captureImage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        isNotPlaceHolder = false;
                        String fileName= "IMG_"+System.currentTimeMillis()/1000+".jpg";
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Bitmap bmp = (Bitmap) result.getData().getExtras().get("data");
                                if (Utils.saveBitmap(ActivityChat.this, bmp, Bitmap.CompressFormat.JPEG, Constants.IMAGE_MIME_TYPE_JPEG, fileName, Constants.IMAGE_PATH)) {
                                    picturePath = Constants.ROOT_PATH + Constants.IMAGE_PATH + "/" + fileName;
                                }
                            } else {
                                if (fileUri != null) {
                                    picturePath = new File(fileUri.getPath()).getAbsolutePath();
                                }
                            }
                            Glide.with(ActivityChat.this)
                                    .asBitmap()
                                    .load(picturePath)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            isNotPlaceHolder = false;
                                            picturePath = "";
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            isNotPlaceHolder = true;
                                            if (arrMessages.size() == 0) {
                                                getUserProfile(otherUser.getUserId(), new IntializeChatListener() {
                                                    @Override
                                                    public void onSuccessIntializeChat(String groupId) {
                                                        uploadPicture();
                                                    }

                                                    @Override
                                                    public void onError() {
                                                    }
                                                });
                                            } else {
                                                uploadPicture();
                                            }

                                            return false;
                                        }
                                    })
                                    .submit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


    ActivityResultLauncher<Intent> pickupImage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        isNotPlaceHolder = false;
                        Uri target = result.getData().getData();
                        String[] data = {MediaStore.Images.ImageColumns.DATA};
                        Cursor cursor = getContentResolver().query(target, data, null, null, null);
                        cursor.moveToFirst();
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                        picturePath = cursor.getString(index);
                        if (Utils.isConnectingToInternet(ActivityChat.this)) {
                            Glide.with(ActivityChat.this)
                                    .asBitmap()
                                    .load(picturePath)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            isNotPlaceHolder = false;
                                            picturePath = "";
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            isNotPlaceHolder = true;
                                            if (arrMessages.size() == 0) {
                                                getUserProfile(otherUser.getUserId(), new IntializeChatListener() {
                                                    @Override
                                                    public void onSuccessIntializeChat(String groupId) {
                                                        uploadPicture();
                                                    }

                                                    @Override
                                                    public void onError() {
                                                    }
                                                });
                                            } else {
                                                uploadPicture();
                                            }
                                            return false;
                                        }
                                    })
                                    .submit();
                        }
                        cursor.close();
                    }

                }
            });
    private void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            fileUri = Uri.fromFile(Utils.getOutputMediaFile());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,  fileUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        captureImage.launch(cameraIntent);
    }

    private void uploadPicture(){
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        File file = new File(picturePath);
        File outputFile = Utils.reduceFileSize(file);
        if (!Utils.isStringNull(picturePath)) {
            Uri fileUri = null;
            if (outputFile != null)
                fileUri = Uri.fromFile(outputFile);
            else
                fileUri = Uri.fromFile(file);
            String userId = Prefs.getString("user_id","");
            if (userId != null && !userId.equals(""))
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String groupId = Utils.createGroupId(userId,otherUser.getUserId());
        storageRef.child(groupId+"/"+userId+"/ChatPictures/"+userId+"_"+Calendar.getInstance().getTimeInMillis()+".jpg")
                .putFile(fileUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        picturePath = "";
                        // Get a URL to the uploaded content
                        taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                String imageUrl = uri.toString();
                                if (Utils.isConnectingToInternet(ActivityChat.this))
                                    sendPicture(imageUrl);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        Utils.isLogRead("Image Upload Fail",exception.getMessage());
                    }
                });
            }
        }
    }
    private void sendPicture(String imageUrl){
        String objectId = Utils.randomString();
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                long createdAt = Calendar.getInstance().getTimeInMillis();
                Map<String,Object> map = new HashMap<>();
                map.put("objectId",objectId);
                map.put("createdAt",createdAt);
                map.put("groupId",groupId);
                map.put("type","picture");
                map.put("senderId",userId);
                map.put("senderName",Prefs.getString("user_name",""));
                map.put("text","picture");
                map.put("picture",imageUrl);
                mDatabase.child("Messages").child(objectId).setValue(map);
                updateRecentMessage(createdAt,"picture");
                messageSendNotification("picture");
            }
        }
    }

    private boolean checkPermissionForVideo(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
            if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO});
                return false;
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED &&result2 ==PackageManager.PERMISSION_GRANTED && result3 ==PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return false;
            }
        } else {
            return true;
        }
    }
    private void popup_select_video() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChat.this);
        final CharSequence[] items = {getString(R.string.gallery), getString(R.string.take_video)};
        builder.setTitle(getString(R.string.select_video));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    selectVideo.launch(intent);
                } else if (item == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    selectVideo.launch(intent);
                }

            }

        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog a = builder.create();
        a.show();
    }
    ActivityResultLauncher<Intent> selectVideo = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        final String[] videopath = {Utils.getVideoPath(ActivityChat.this, result.getData().getData())};
                        if (Utils.isConnectingToInternet(ActivityChat.this)) {
                            Glide.with(ActivityChat.this).load(new File(videopath[0]))
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            isNotPlaceHolder = false;
                                            videopath[0] = "";
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            isNotPlaceHolder = true;
                                            if (arrMessages.size() == 0) {
                                                getUserProfile(otherUser.getUserId(), new IntializeChatListener() {
                                                    @Override
                                                    public void onSuccessIntializeChat(String groupId) {
                                                        uploadVideoThumb(videopath[0]);
                                                    }
                                                    @Override
                                                    public void onError() {

                                                    }
                                                });
                                            } else {
                                                uploadVideoThumb(videopath[0]);
                                            }
                                            return false;
                                        }
                                    }).into(mIvVideoCheck);
                        }
                    }

                }
            });

    private ProgressDialogFragment dialogVideo = null;
    private void uploadVideoThumb(String videoPath){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                File thumbFile = Utils.getThumb(ActivityChat.this, videoPath);
                if (!Utils.isStringNull(videoPath)) {
                    Uri fileVideoThumbUri = Uri.fromFile(thumbFile);
                    if (userId != null && !userId.equals(""))
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            String groupId = Utils.createGroupId(userId, otherUser.getUserId());
                            storageRef.child(groupId + "/" + userId + "/ChatVideosThumbs/" + userId + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg")
                                    .putFile(fileVideoThumbUri)
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    String videoThumbImageUrl = uri.toString();
                                                    if (Utils.isConnectingToInternet(ActivityChat.this))
                                                        uploadVideo(videoPath,videoThumbImageUrl);
                                                }
                                            });
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            // Handle unsuccessful uploads
                                            Utils.isLogRead("Video Upload Fail", exception.getMessage());
                                        }
                                    });
                        }
                }
            }
        }
    }
    private void uploadVideo(String videoPath,String videoThumbImageUrl){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                File videoFile = new File(videoPath);
                if (!Utils.isStringNull(videoPath)) {
                    Uri fileVideoUri = Uri.fromFile(videoFile);
                    String extention = "."+ MimeTypeMap.getFileExtensionFromUrl(fileVideoUri.toString());
                    if (userId != null && !userId.equals(""))
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            String groupId = Utils.createGroupId(userId, otherUser.getUserId());
                            storageRef.child(groupId + "/" + userId + "/ChatVideos/" + userId + "_" + Calendar.getInstance().getTimeInMillis() + extention)
                                    .putFile(fileVideoUri)
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            if (dialogVideo != null)
                                                dialogVideo.dismiss();
                                            taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    String videoUrl = uri.toString();
                                                    if (Utils.isConnectingToInternet(ActivityChat.this))
                                                        sendVideo(videoUrl, videoThumbImageUrl);
                                                }
                                            });
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            // Handle unsuccessful uploads
                                            if (dialogVideo != null)
                                                dialogVideo.dismiss();
                                            Utils.isLogRead("Video Upload Fail", exception.getMessage());
                                        }
                                    });
                        }
                }
            }
        }
    }

    private void sendVideo(String videoUrl, String videoThumbImageUrl){
        String objectId = Utils.randomString();
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                long createdAt = Calendar.getInstance().getTimeInMillis();
                Map<String,Object> map = new HashMap<>();
                map.put("objectId",objectId);
                map.put("createdAt",createdAt);
                map.put("groupId",groupId);
                map.put("type","video");
                map.put("senderId",userId);
                map.put("senderName",Prefs.getString("user_name",""));
                map.put("text","video");
                map.put("video",videoUrl);
                map.put("videoThumb",videoThumbImageUrl);
                map.put("picture","");
                mDatabase.child("Messages").child(objectId).setValue(map);
                updateRecentMessage(createdAt,"video");
                messageSendNotification("video");
            }
        }
    }
    ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
    public ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(multiplePermissionsContract, isGranted -> isGranted.containsValue(true));


    private void selectContact() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        pickupContact.launch(intent);
    }

    ActivityResultLauncher<Intent> pickupContact = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri contactData = result.getData().getData();
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        c.moveToFirst();

                        String phoneNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String contactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        if (Utils.isConnectingToInternet(ActivityChat.this)) {
                            if (arrMessages.size() == 0) {
                                getUserProfile(otherUser.getUserId(), new IntializeChatListener() {
                                    @Override
                                    public void onSuccessIntializeChat(String groupId) {
                                        sendContact(contactName, phoneNumber);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            } else {
                                sendContact(contactName, phoneNumber);
                            }
                        }
                    }
                }
            });

    private void sendContact(String contactName,String phoneNumber){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String objectId = Utils.randomString();
                String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                long createdAt = Calendar.getInstance().getTimeInMillis();
                Map<String,Object> map = new HashMap<>();
                map.put("objectId",objectId);
                map.put("createdAt",createdAt);
                map.put("groupId",groupId);
                map.put("type","contact");
                map.put("senderId",userId);
                map.put("senderName",Prefs.getString("user_name",""));
                map.put("text","contact");
                map.put("contactName",contactName);
                map.put("contactNumber",phoneNumber);
                map.put("picture","");
                mDatabase.child("Messages").child(objectId).setValue(map);
                updateRecentMessage(createdAt,"contact");
                messageSendNotification("contact");
            }
        }
    }
    private boolean checkPermissionFoLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                return false;
            }
        } else {
            return true;
        }
    }

    private void sendLocation(){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                AppLocationService  appLocationService =  new AppLocationService(this);
                if(appLocationService.isLocationServiceEnable()) {
                    Location location;
                    location = appLocationService.getLocation();
                    if (location != null)
                    {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        String objectId = Utils.randomString();
                        String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                        long createdAt = Calendar.getInstance().getTimeInMillis();
                        Map<String,Object> map = new HashMap<>();
                        map.put("objectId",objectId);
                        map.put("createdAt",createdAt);
                        map.put("groupId",groupId);
                        map.put("type","location");
                        map.put("senderId",userId);
                        map.put("senderName",Prefs.getString("user_name",""));
                        map.put("text","location");
                        map.put("latitude",latitude);
                        map.put("longitude",longitude);
                        map.put("picture","");
                        mDatabase.child("Messages").child(objectId).setValue(map);
                        updateRecentMessage(createdAt,"location");
                        messageSendNotification("location");
                    }
                }
            }
        }
    }
    private void messageSendNotification(String message){
        JsonObject mainObject = new JsonObject();
        JsonObject androidnotification = new JsonObject();
        JsonObject iosnotification = new JsonObject();
        String text = Prefs.getString("user_name","") + ": "+ message;
        int counter = otherUser.getBadge();
        counter = counter+1;
        androidnotification.addProperty("badge",counter);
        androidnotification.addProperty("body", text);
        androidnotification.addProperty("sound", "default");
        androidnotification.addProperty("title", getString(R.string.app_name));
        androidnotification.addProperty("senderName", Prefs.getString("user_name",""));
        androidnotification.addProperty("userId", Prefs.getString("user_id",""));
        androidnotification.addProperty("click_action", "OPEN_MESSAGE_ACTIVITY");
        androidnotification.addProperty("receiverImage", otherUser.getPicture());
        androidnotification.addProperty("receiverId", otherUser.getUserId());
        androidnotification.addProperty("receiverName", otherUser.getName());

        iosnotification.addProperty("badge",counter);
        iosnotification.addProperty("body", text);
        iosnotification.addProperty("sound", "default");
        iosnotification.addProperty("title", getString(R.string.app_name));
        iosnotification.addProperty("click_action", "OPEN_MESSAGE_ACTIVITY");
        iosnotification.addProperty("senderName", Prefs.getString("user_name",""));
        iosnotification.addProperty("userId", Prefs.getString("user_id",""));
        iosnotification.addProperty("receiverImage", otherUser.getPicture());
        iosnotification.addProperty("receiverId", otherUser.getUserId());
        iosnotification.addProperty("receiverName", otherUser.getName());

        if (Utils.isStringNull(otherUser.getDeviceType()) || !otherUser.getDeviceType().equals("android")){
            mainObject.add("notification", androidnotification);
        }
        mainObject.add("data", iosnotification);
        mainObject.addProperty("priority", "high");
        mainObject.addProperty("to", otherUser.getFcmtoken());
        mDatabase.child("Users").child(otherUser.getUserId()).child("badge").setValue(counter);
        if(!Utils.isStringNull(otherUser.getFcmtoken()))
            SendNotification.sendNotificationAPI(ActivityChat.this, mainObject);
    }

    private void updateRecentMessage(long createdAt, String lastMessage){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                Recent recent = ds.getValue(Recent.class);
                                mDatabase.child("Recent").child(recent.getObjectId()).child("createdAt").setValue(createdAt);
                                mDatabase.child("Recent").child(recent.getObjectId()).child("lastMessage").setValue(lastMessage);
                                mDatabase.child("Recent").child(recent.getObjectId()).child("lastMessageDate").setValue(createdAt);
                                if (recent.getUserId().equals(otherUser.getUserId())) {
                                    if(!isActiveUser) {
                                        int counter = recent.getCounter();
                                        counter = counter + 1;
                                        mDatabase.child("Recent").child(recent.getObjectId()).child("counter").setValue(counter);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }
    }
    private void getUserTyping(){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                mDatabase.child("Typing").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            if (ds.getKey().equals(groupId) ) {
                                if (ds.hasChild(otherUser.getUserId())) {
                                    if (ds.child(otherUser.getUserId()).getValue(boolean.class)) {
                                        mTvStatus.setVisibility(View.VISIBLE);
                                        mTvStatus.setText(getString(R.string.typing));
                                    }else{
                                        if(isOnline){
                                            mTvStatus.setVisibility(View.VISIBLE);
                                            mTvStatus.setText(getString(R.string.online));
                                        }else {
                                            mTvStatus.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                }
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }
    }
    private void isActiveUser(){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String groupId = Utils.createGroupId(userId,otherUser.getUserId());
                mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                Recent recent = ds.getValue(Recent.class);
                                if (recent.getUserId().equals(otherUser.getUserId())) {
                                    isActiveUser = recent.isActive();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }
    }
    private void goOnline(boolean status){
        String userId = Prefs.getString("user_id","");
        if(userId!=null && !userId.equals("")){
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String groupId = Utils.createGroupId(userId,otherUserId);
                mDatabase.child("Recent").orderByChild("groupId").equalTo(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                Recent recent = ds.getValue(Recent.class);
                                if (recent.getUserId().equals(userId)) {
                                    mDatabase.child("Recent").child(recent.getObjectId()).child("active").setValue(status);
                                        if(status)
                                            mDatabase.child("Recent").child(recent.getObjectId()).child("counter").setValue(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }
    }
    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.attachment_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_picture:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    boolean isPartialPermissionGranted = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
                    if(isPartialPermissionGranted){
                        popup_select_photo();
                    }else{
                        requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});
                    }
                }else if (checkPermissionForPicture()) {
                    popup_select_photo();
                }
                return true;
            case R.id.action_video:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    boolean isPartialPermissionGranted = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
                    if(isPartialPermissionGranted){
                        popup_select_video();
                    }else{
                        requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});
                    }
                } else if (checkPermissionForVideo()) {
                    popup_select_video();
                }
                return true;
            case R.id.action_contact:
                selectContact();
                return true;
            case R.id.action_location:
                if (checkPermissionFoLocation()) {
                    if (arrMessages.size() == 0) {
                        getUserProfile(otherUser.getUserId(), new IntializeChatListener() {
                            @Override
                            public void onSuccessIntializeChat(String groupId) {
                                sendLocation();
                            }
                            @Override
                            public void onError() {
                            }
                        });
                    } else {
                        sendLocation();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Prefs.putBoolean(Constants.Is_Chat_open,true);
        goOnline(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        goOnline(false);
    }

}
