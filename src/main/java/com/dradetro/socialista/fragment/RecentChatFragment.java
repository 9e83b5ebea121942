/*
 * Shows the current user's recent chats, read from the "Recent" node of Firebase Realtime
 * Database, in a RecyclerView, with a "no chat" text when nothing is left to show. The fragment
 * lifecycle runs onAttach before onCreateView, so the host activity is stored before the adapter
 * is built. onCreateView builds the adapter around the one list that init creates, and every later
 * update changes that same list in place. onResume starts a database listener and onPause removes
 * it. Each data change clears the list, refills and sorts it, drops repeated group ids, then
 * switches between the list and the empty text.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.FriendListActivity;
import com.dradetro.socialista.adapter.RecentChatListAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.Recent;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

public class RecentChatFragment extends Fragment implements OnRecyclerViewItemClick {
    Activity activity;
    private DatabaseReference mDatabase;
    private ProgressDialogFragment mainProgressDailog;
    private RecyclerView mRvUserList;
    private TextView mTvNoChat;

    private ArrayList<Recent> arrRecentChat;
    private RecentChatListAdapter mAdapter;
    private Query mRecentQuery;
    private ValueEventListener mRecentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recent_chat_list, container, false);

        this.setHasOptionsMenu(true);

        // The add button opens the friend list screen. Nothing in this fragment handles a result
        // from it.
        view.findViewById(R.id.linAddToRecent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FriendListActivity.class);
                startActivity(intent);
            }
        });

        // init must run first, because it creates the list and the database reference that the
        // adapter constructor receives.
        init(view);
        mAdapter = new RecentChatListAdapter(activity, mDatabase, arrRecentChat, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mRvUserList.setLayoutManager(mLayoutManager);
        mRvUserList.setItemAnimator(new DefaultItemAnimator());
        mRvUserList.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach (context);

        // If the context is not an Activity, activity stays null.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onViewClick(int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The Is_Chat_open flag is cleared on every resume, even without a connection.
        // IS_FIRST_TIME is cleared only once a query has been attempted while online.
        Prefs.putBoolean(Constants.Is_Chat_open, false);
        if (Utils.isConnectingToInternet(activity)) {
            getRecentChatList();
            Prefs.putBoolean(Constants.IS_FIRST_TIME, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener added on resume stops here and is added again on the next resume.
        if (mRecentListener != null) {
            // mRecentQuery is set in the same step as mRecentListener, so it is non-null whenever
            // the listener is.
            mRecentQuery.removeEventListener(mRecentListener);
            mRecentListener = null;
        }
    }

    private void init(View view) {
        mRvUserList = view.findViewById(R.id.rvUserList);
        mTvNoChat = view.findViewById(R.id.tvnoChat);
        arrRecentChat = new ArrayList<>();
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }


    private void getRecentChatList() {
        String mCurrentUserId = Prefs.getString("user_id", "");
        if (mCurrentUserId != null && !mCurrentUserId.equals("")) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // This loads Recent entries whose userId matches the stored id. The listener runs
                // again on every later change to that result, until the fragment pauses.
                mRecentQuery = mDatabase.child("Recent")
                        .orderByChild("userId")
                        .equalTo(mCurrentUserId);
                mRecentListener = mRecentQuery
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (mainProgressDailog != null) {
                                    mainProgressDailog.dismiss();
                                }
                                // The list is rebuilt from scratch on each snapshot, so entries
                                // deleted from the database vanish from the screen.
                                arrRecentChat.clear();
                                if (snapshot.exists()) {
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        Recent recent = ds.getValue(Recent.class);
                                        arrRecentChat.add(recent);
                                        // After each child is added, the whole list is sorted
                                        // again. This ordering decides which entry removeDuplicate
                                        // keeps for a group.
                                        Utils.sortRecentChatList(arrRecentChat);
                                    }
                                    removeDuplicate(arrRecentChat);
                                } else {
                                    if (arrRecentChat.size() == 0) {
                                        mTvNoChat.setVisibility(View.VISIBLE);
                                        mRvUserList.setVisibility(View.GONE);
                                    } else {
                                        mRvUserList.setVisibility(View.VISIBLE);
                                        mTvNoChat.setVisibility(View.GONE);
                                    }
                                }

                            }

                            // On a cancelled read, the list keeps whatever it showed last. Only
                            // the visibility is recomputed from its current size.
                            @Override
                            public void onCancelled(DatabaseError error) {
                                if (arrRecentChat.size() == 0) {
                                    mTvNoChat.setVisibility(View.VISIBLE);
                                    mRvUserList.setVisibility(View.GONE);
                                } else {
                                    mRvUserList.setVisibility(View.VISIBLE);
                                    mTvNoChat.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }


    // Keeps only the first entry for each group id
    private void removeDuplicate(ArrayList<Recent> arrRecentChat) {

        // isDuplicate marks whether the current entry's group id already appears in newRecent.
        boolean isDuplicate = false;
        ArrayList<Recent> newRecent = new ArrayList<>();
        // Example: group ids [A, B, A] in sorted order. A and B are added, and the second A
        // matches index 0 and is skipped. The result is [A, B].
        for (int i = 0; i < arrRecentChat.size(); i++) {
            for (int j = 0; j < newRecent.size(); j++) {
                if (newRecent.get(j).getGroupId().equals(arrRecentChat.get(i).getGroupId())) {
                    if (!isDuplicate) {
                        isDuplicate = true;
                    }
                }
            }
            if (!isDuplicate) {
                newRecent.add(arrRecentChat.get(i));
            } else {
                // Resetting the flag here is needed. Without it, every entry after the first
                // duplicate would also be skipped.
                isDuplicate = false;
            }
        }
        // The contents are replaced in place rather than assigning a new list. The adapter holds
        // this same list object, and notifyDataSetChanged makes it redraw from that object.
        arrRecentChat.clear();
        arrRecentChat.addAll(newRecent);
        mAdapter.notifyDataSetChanged();
        // An empty result, for example when every snapshot child was removed, shows the no-chat
        // text and hides the RecyclerView.
        if (arrRecentChat.size() == 0) {
            mTvNoChat.setVisibility(View.VISIBLE);
            mRvUserList.setVisibility(View.GONE);
        } else {
            mRvUserList.setVisibility(View.VISIBLE);
            mTvNoChat.setVisibility(View.GONE);
        }
    }
}
