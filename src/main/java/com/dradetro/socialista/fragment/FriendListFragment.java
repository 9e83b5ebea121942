/*
 * Lists the people the logged-in user follows and is followed by, filtered by an optional search
 * text, and opens a chat with a tapped person. A load runs as a chain: getFollowingList posts the
 * query, and its answer goes through handleResponce with isClear true, which then calls
 * getFollowersList. That answer goes through handleResponce again with isClear false. Both answers
 * are merged into the shared arrPeoples list, which the adapter displays. The dialogList field
 * marks the newest load, so answers from a superseded search are dropped. Tapping a row looks the
 * person up in the Firebase Users node before launching ActivityChat.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.activity.ActivityChat;
import com.dradetro.socialista.adapter.FriendListAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.UserList;
import com.dradetro.socialista.model.Users;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener: rows call onViewClick with their adapter position, and the back,
 * search and cancel controls route to onClick.
 */
public class FriendListFragment extends Fragment implements OnRecyclerViewItemClick, View.OnClickListener {
    /**
     * Host activity, set in onAttach, which runs before onCreateView, so it is already available
     * as the context for the adapter, network calls, intents and the keyboard service.
     */
    Activity activity;
    private ProgressDialogFragment dialog;
    /**
     * Backing list handed to the adapter; the only place entries are added skips the logged-in
     * user's id.
     */
    private ArrayList<UserList> arrPeoples;
    private int currentpage = 1;
    /**
     * Latest typed search text, reused by pull-to-refresh so a refresh repeats the current filter.
     */
    private String strSearch = "";
    LinearLayout mLinSearch, mLlPeopleSearch, mLinCancel, mLlBack, mLlMain;
    EditText mEtSearch;
    private DatabaseReference mDatabase;
    SwipeRefreshLayout mSwipe_layout;
    RecyclerView mRvPeople;
    TextView mTxtNoFound, mTvTitle;
    private FriendListAdapter adapter;
    /**
     * Spinner of the newest following/followers load; each response callback compares the dialog
     * it captured with this field to tell whether its load is still current.
     */
    private ProgressDialogFragment dialogList;

    public FriendListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_people_list, container, false);
        arrPeoples = new ArrayList<>();

        mRvPeople = root.findViewById(R.id.rvPeoples);
        mTxtNoFound = root.findViewById(R.id.txtNoFound);
        mTvTitle = root.findViewById(R.id.tvTitle);
        mLinSearch = root.findViewById(R.id.linSearch);
        mLlPeopleSearch = root.findViewById(R.id.llPeopleSearch);
        mLlMain = root.findViewById(R.id.llMain);
        mLinCancel = root.findViewById(R.id.linCancel);
        mLlBack = root.findViewById(R.id.linBack);
        mEtSearch = root.findViewById(R.id.etSearch);
        mSwipe_layout = root.findViewById(R.id.swipe_layout);

        Prefs.putBoolean(Constants.Is_Chat_open, false);

        mTvTitle.setText(getString(R.string.menu_people));

        mLlBack.setOnClickListener(this);
        mLinSearch.setOnClickListener(this);
        mLinCancel.setOnClickListener(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        RecyclerView.LayoutManager recyce_layout = new LinearLayoutManager(activity);
        mRvPeople.setLayoutManager(recyce_layout);
        mRvPeople.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives arrPeoples itself, so handleResponce edits the list in place and
        // then notifies the adapter.
        adapter = new FriendListAdapter(activity, R.layout.row_friend_user, arrPeoples, this);
        mRvPeople.setAdapter(adapter);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a fresh load; the previous one is superseded through
                // dialogList rather than cancelled.
                currentpage = 1;
                strSearch = s.toString();
                getFollowingList(strSearch);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSwipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh indicator is stopped here, because getFollowingList does
                // nothing without a connection and nothing else would stop it.
                if (!Utils.isConnectingToInternet(activity)) {
                    mSwipe_layout.setRefreshing(false);
                    return;
                }
                currentpage = 1;
                // Clearing first makes a refresh with an empty search replace the list, since
                // handleResponce only clears for a non-empty search.
                arrPeoples.clear();
                getFollowingList(strSearch);
            }
        });

        mRvPeople.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the list still scrolls and rows
                // still receive clicks after the keyboard is hidden.
                return false;
            }
        });
        // Initial load with the empty search text, which requests the unfiltered lists.
        getFollowingList(strSearch);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onViewClick(int pos) {
        getUserProfile(pos);
    }

    /**
     * Confirms the tapped person exists in Firebase before opening the chat. A single-value query
     * on the Users node matches objectId against the row's user id. The first matching record with
     * a non-empty objectId launches ActivityChat with the row's id, picture and full name, then
     * closes the spinner and stops scanning. With no matching record, the spinner closes and a
     * toast reports that a message cannot be sent.
     */
    private void getUserProfile(final int pos) {
        //Get user information to pass profile pic and profile name.
        dialog = new ProgressDialogFragment();
        dialog.show(getChildFragmentManager(), dialog.getTag());
        mDatabase.child("Users").orderByChild("objectId").equalTo(arrPeoples.get(pos).getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Users users = ds.getValue(Users.class);

                        if (!Utils.isStringNull(users.getObjectId())) {
                            Intent chat = new Intent(activity, ActivityChat.class);
                            chat.putExtra("userId", arrPeoples.get(pos).getUser_id());
                            // Picture values that already contain the server host are passed
                            // unchanged. Anything else is treated as a relative path and prefixed
                            // with the server base path, so "abc.jpg" becomes that base path
                            // followed by "abc.jpg".
                            if (arrPeoples.get(pos).getProfile_pic().contains("socialista.example")) {
                                chat.putExtra("profilePic", arrPeoples.get(pos).getProfile_pic());
                            } else {
                                chat.putExtra("profilePic", "https://socialista.example/socialista/" + arrPeoples.get(pos).getProfile_pic());
                            }
                            chat.putExtra("name", arrPeoples.get(pos).getFull_name());
                            startActivity(chat);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        }
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        Toast.makeText(activity, getString(R.string.unable_to_send_message), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled query only closes the spinner; no chat is opened and no message is
                // shown.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * First half of the load chain. Without a connection it returns at once, with no spinner, no
     * request and no followers request.
     */
    private void getFollowingList(final String strSearch) {
        if (Utils.isConnectingToInternet(activity)) {
            // A newer search replaces the one still loading: its spinner closes and its answers are dropped.
            if (dialogList != null) {
                dialogList.dismiss();
            }
            dialogList = new ProgressDialogFragment();
            // Captured per request; if another search replaces dialogList before this answer
            // arrives, the identity check below fails and the answer is ignored.
            final ProgressDialogFragment requestDialog = dialogList;
            dialogList.show(getChildFragmentManager(), dialogList.getTag());

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", Prefs.getString("user_id", ""));
            jsonObject.addProperty("search", strSearch);
            // The same stored id is sent as both user_id and logged_id; an empty string is sent
            // when no id is stored.
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));

            Ion.with(activity)
                    .load("POST", "https://socialista.example/socialista/app/users/following_list")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // This callback neither closes the spinner nor stops the refresh
                            // indicator. It passes the result to handleResponce even when the
                            // request failed, and the followers request that follows does the
                            // closing.
                            if (requestDialog == dialogList) {
                                handleResponce(result, true, strSearch);
                            }
                        }
                    });
        }
    }

    /**
     * Second half of the chain, called only from handleResponce after a following answer. It
     * captures that load's dialogList, so if a newer search starts meanwhile, this answer is
     * ignored and the newer spinner stays open.
     */
    private void getFollowersList(final String strSearch) {
        if (Utils.isConnectingToInternet(activity)) {
            final ProgressDialogFragment requestDialog = dialogList;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", Prefs.getString("user_id", ""));
            // The type field is the only one that differs from the following request's body.
            jsonObject.addProperty("type", "1");
            jsonObject.addProperty("search", strSearch);
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));

            Ion.with(activity)
                    .load("POST", "https://socialista.example/socialista/app/users/following_list")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (requestDialog != dialogList) {
                                return;
                            }
                            mSwipe_layout.setRefreshing(false);
                            // Closing here ends the spinner for the whole chain.
                            dialogList.dismiss();
                            // isClear false keeps handleResponce from clearing the list and from
                            // starting another followers request, so the chain stops here.
                            handleResponce(result, false, strSearch);
                        }
                    });
        } else {
            // Reached when the connection is lost between the two requests: the chain ends without
            // merging followers, so the spinner and refresh indicator are closed here.
            mSwipe_layout.setRefreshing(false);
            dialogList.dismiss();
        }
    }

    /**
     * Hides the soft keyboard for the window holding the given view; any view attached to the
     * fragment's window works.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Merges one server answer into arrPeoples and refreshes the view. The answer must be a JSON
     * object whose success is "yes" and whose data holds a JSON array as text. Anything else
     * leaves the list unchanged and, if the list is empty, shows the not-found text. When isClear
     * is true, the followers request always follows, even for a null result or a parse error, so a
     * failed following request still completes the chain.
     */
    private void handleResponce(String result, boolean isClear, String strSearch) {
        try {
            if (result != null) {
                String success = new JSONObject(result).getString("success");

                if (success.equals("yes")) {
                    String userJsonArray = new JSONObject(result).getString("data");
                    if (!userJsonArray.equals("")) {
                        JSONArray jsonArray = new JSONArray(userJsonArray);
                        // Only a following answer for a non-empty search empties the list; with
                        // the empty search, new entries are appended to whatever is shown, and
                        // duplicates are skipped below.
                        if (isClear && !strSearch.equals("")) {
                            arrPeoples.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String userId = jsonObject.getString("id");
                            String full_name = "", tag_line = "", user_name = "", profile_picture = "";
                            // Fields are HTML-decoded, with the mode flag on API 24 and above and
                            // the single-argument form below it, so entities such as &amp; show as
                            // plain characters.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                full_name = Html.fromHtml(jsonObject.getString("full_name"), Html.FROM_HTML_MODE_COMPACT).toString();
                                tag_line = Html.fromHtml(jsonObject.getString("tag_line"), Html.FROM_HTML_MODE_COMPACT).toString();
                                user_name = Html.fromHtml(jsonObject.getString("user_name"), Html.FROM_HTML_MODE_COMPACT).toString();
                                profile_picture = Html.fromHtml(jsonObject.getString("profile_picture"), Html.FROM_HTML_MODE_COMPACT).toString();
                            } else {
                                full_name = Html.fromHtml(jsonObject.getString("full_name")).toString();
                                tag_line = Html.fromHtml(jsonObject.getString("tag_line")).toString();
                                user_name = Html.fromHtml(jsonObject.getString("user_name")).toString();
                                profile_picture = Html.fromHtml(jsonObject.getString("profile_picture")).toString();
                            }
                            String country = jsonObject.getString("country");
                            String city = jsonObject.getString("city");
                            String email = jsonObject.getString("email");
                            String follow_status = jsonObject.getString("follow_status");

                            // The logged-in user is skipped even when the server lists them.
                            if (!Prefs.getString("user_id", "").equals(userId)) {
                                boolean isExist = false;
                                try {
                                    // Linear scan by user id, so a person in both lists is kept
                                    // once: following ids 5 and 7 plus followers ids 7 and 9 give
                                    // 5, 7, 9.
                                    for (int ii = 0; ii < arrPeoples.size(); ii++) {
                                        if (arrPeoples.get(ii).getUser_id().equals(userId)) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    isExist = false;
                                    e.printStackTrace();
                                }

                                if (!isExist) {
                                    arrPeoples.add(new UserList(userId, full_name, tag_line, user_name, profile_picture, country, city, email, "", follow_status));
                                }
                            }
                        }
                    }
                    // The list is shown and the not-found text hidden whenever success is "yes",
                    // even if the array was empty.
                    adapter.addItems(arrPeoples, true);
                    mSwipe_layout.setVisibility(View.VISIBLE);
                    mTxtNoFound.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed answer hides the list only when nothing is loaded yet; existing
                    // entries stay visible.
                    if (arrPeoples == null || arrPeoples.size() == 0) {
                        adapter.notifyDataSetChanged();

                        mSwipe_layout.setVisibility(View.GONE);
                        mTxtNoFound.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (isClear) {
                //Once following list is updated get a list of followers
                getFollowersList(strSearch);
            }
        } catch (JSONException e) {
            // A malformed answer leaves any entries added before the error in arrPeoples, without
            // the adapter being told.
            e.printStackTrace();
            if (isClear) {
                //Once following list is updated get a list of followers
                getFollowersList(strSearch);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linSearch:
                // Search mode hides the main header and shows the search bar; the list itself
                // stays as it is until text is typed.
                mLlMain.setVisibility(View.GONE);
                mLlPeopleSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.linCancel:
                mLlMain.setVisibility(View.VISIBLE);
                mLlPeopleSearch.setVisibility(View.GONE);
                // Cancelling reloads the list with an empty search text.
                getFollowingList("");
                hideKeyboard(mEtSearch);
                break;
            case R.id.linBack:
                // Back moves the ChatFragment pager to its first page instead of leaving the
                // screen.
                ChatFragment.getInstance().mVpHome.setCurrentItem(0);
                break;
        }
    }
}
