/*
 * Builds one searchable people list for the logged-in user from two calls to the following_list
 * endpoint, and opens a chat when a person is tapped. getFollowingList sends the search text with
 * no type, and its reply goes through handleResponce, which then calls getFollowersList with the
 * same text and type "1"; that reply goes through handleResponce as well. Both replies are merged
 * into arrPeoples, skipping the user's own id and any id already listed. The strSearch field holds
 * the newest search text, and both callbacks drop replies whose captured text no longer matches
 * it. onViewClick looks the person up under the Users node in Firebase before starting
 * ActivityChat.
 */
package com.dradetro.socialista.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.FriendListAdapter;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.model.UserList;
import com.dradetro.socialista.model.Users;
import com.dradetro.socialista.views.OnRecyclerViewItemClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends FabricActivity implements OnRecyclerViewItemClick, View.OnClickListener {
    private ArrayList<UserList> arrPeoples;
    private FriendListAdapter adapter;
    private int currentpage = 1;
    /**
     * Holds the newest search text; it must be updated before a new request is sent, because both
     * network callbacks compare their captured text with this field.
     */
    private String strSearch = "";
    /**
     * Kept in a field so the Firebase listener in getUserProfile can dismiss the dialog after the
     * query returns.
     */
    private ProgressDialogFragment dialog;
    private DatabaseReference mDatabase;

    SwipeRefreshLayout mSwipe_layout;

    EditText mEtSearch;

    LinearLayout mLlBack;

    LinearLayout mLinCancel;

    LinearLayout mLlMain;

    LinearLayout mLlPeopleSearch;

    LinearLayout mLinSearch;

    TextView mTvTitle;

    TextView mTxtNoFound;

    RecyclerView mRvPeople;

    ProgressBar mProgressBar;

    LinearLayout mLlMainNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_list);
        mSwipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mEtSearch = (EditText) findViewById(R.id.etSearch);
        mLlBack = (LinearLayout) findViewById(R.id.linBack);
        mLinCancel = (LinearLayout) findViewById(R.id.linCancel);
        mLlMain = (LinearLayout) findViewById(R.id.llMain);
        mLlPeopleSearch = (LinearLayout) findViewById(R.id.llPeopleSearch);
        mLinSearch = (LinearLayout) findViewById(R.id.linSearch);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTxtNoFound = (TextView) findViewById(R.id.txtNoFound);
        mRvPeople = (RecyclerView) findViewById(R.id.rvPeoples);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mLlMainNew = (LinearLayout) findViewById(R.id.llMainNew);
        arrPeoples = new ArrayList<>();
        // Only one orientation on mobile
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Prefs.putBoolean(Constants.Is_Chat_open, false);

        mTvTitle.setText(getString(R.string.menu_people));
        mLlBack.setOnClickListener(this);
        mLinSearch.setOnClickListener(this);
        mLinCancel.setOnClickListener(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        LinearLayoutManager layoutManager = new LinearLayoutManager(FriendListActivity.this);
        mRvPeople.setLayoutManager(layoutManager);
        mRvPeople.setItemAnimator(new DefaultItemAnimator());
        // arrPeoples is passed by reference: handleResponce mutates it and then hands it back to
        // the adapter through addItems.
        adapter = new FriendListAdapter(FriendListActivity.this, R.layout.row_friend_user, arrPeoples, this);
        mRvPeople.setAdapter(adapter);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, so typing "abc" sends three request chains, and only
                // replies carrying the final "abc" get past the callback check.
                currentpage = 1;
                strSearch = s.toString();
                getFollowingList(strSearch);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Pull-to-refresh reloads the list from the first page
        mSwipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentpage = 1;
                // Offline nothing is sent, so the rows are kept.
                if (Utils.isConnectingToInternet(FriendListActivity.this)) {
                    arrPeoples.clear();
                }
                getFollowingList(strSearch);
            }
        });
        mRvPeople.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // keyboard is hidden.
                return false;
            }
        });

        // The initial load uses the empty search, for which handleResponce merges rows without
        // clearing the list first.
        getFollowingList(strSearch);
    }

    @Override
    public void onViewClick(int position) {
        // position is an index into arrPeoples, and the Firebase callback reads it again after the
        // query returns.
        getUserProfile(position);
    }

    private void getUserProfile(final int pos) {
        dialog = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("indeterminate", true);
        dialog.show(getSupportFragmentManager(), dialog.getTag());
        // A single-value query on Users, ordered by objectId and matched to the row's user id; the
        // listener runs once and is then removed.
        mDatabase.child("Users").orderByChild("objectId").equalTo(arrPeoples.get(pos).getUser_id()).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Only the first child whose objectId passes Utils.isStringNull opens
                            // a chat, because the loop breaks right after startActivity.
                            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                Users user = postSnapshot.getValue(Users.class);
                                if (!Utils.isStringNull(user.getObjectId())) {
                                    Intent intent = new Intent(FriendListActivity.this, ActivityChat.class);
                                    intent.putExtra("userId", arrPeoples.get(pos).getUser_id());
                                    if (arrPeoples.get(pos).getProfile_pic().contains("social-app.example")) {
                                        intent.putExtra("profilePic", arrPeoples.get(pos).getProfile_pic());
                                    } else if (arrPeoples.get(pos).getProfile_pic().contains("192.168")) {
                                        intent.putExtra("profilePic", arrPeoples.get(pos).getProfile_pic());
                                    } else {
                                        intent.putExtra("profilePic", "https://social-app.example/socialista/" + arrPeoples.get(pos).getProfile_pic());
                                    }

                                    intent.putExtra("name", arrPeoples.get(pos).getFull_name());
                                    startActivity(intent);

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    break;
                                }
                            }
                        } else {
                            // With no record under Users there is no chat target, so the dialog
                            // closes and the user is told the message cannot be sent.
                            if (dialog != null) {
                                dialog.dismiss();
                                Toast.makeText(FriendListActivity.this, getString(R.string.unable_to_send_message), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancellation the dialog closes without any message.
                        if (dialog != null)
                            dialog.dismiss();
                    }

                });
    }

    /**
     * The parameter shadows the field of the same name; the callback needs both the captured text
     * and the field's current value to tell whether its reply is stale.
     */
    private void getFollowingList(final String strSearch) {
        if (Utils.isConnectingToInternet(FriendListActivity.this)) {
            JsonObject jsonObject = new JsonObject();
            // user_id and logged_id both carry the logged-in user's id from preferences, or "" if
            // none is stored; no type property is sent here.
            jsonObject.addProperty("user_id", Prefs.getString("user_id", ""));
            jsonObject.addProperty("search", strSearch);
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));
            Ion.with(FriendListActivity.this)
                    .load("POST", "https://social-app.example/socialista/app/users/following_list")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A reply to an earlier search text is dropped: a later request replaced it.
                            if (!strSearch.equals(FriendListActivity.this.strSearch)) {
                                return;
                            }
                            // true marks this as the first of the two requests, so handleResponce
                            // goes on to call getFollowersList with the same text.
                            handleResponce(result, true, strSearch);
                        }
                    });
        } else {
            // Offline, no reply will come to stop the refresh spinner and the progress bar, so
            // they are stopped here.
            mSwipe_layout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(FriendListActivity.this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called only from handleResponce, after the first reply. It sends the same body as
     * getFollowingList plus type "1".
     */
    private void getFollowersList(final String strSearch) {

        if (Utils.isConnectingToInternet(FriendListActivity.this)) {
            // Hides the empty text while this request runs; handleResponce shows it again if no
            // rows remain.
            mTxtNoFound.setVisibility(View.GONE);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", Prefs.getString("user_id", ""));
            jsonObject.addProperty("type", "1");
            jsonObject.addProperty("search", strSearch);
            jsonObject.addProperty("logged_id", Prefs.getString("user_id", ""));
            Ion.with(FriendListActivity.this)
                    .load("POST", "https://social-app.example/socialista/app/users/following_list")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (!strSearch.equals(FriendListActivity.this.strSearch)) {
                                return;
                            }
                            // On a live connection the pull-to-refresh spinner is stopped here, at
                            // the second reply, so it keeps spinning through both requests.
                            mSwipe_layout.setRefreshing(false);
                            handleResponce(result, false, strSearch);
                        }
                    });
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // Handles a following (isFollowingList == true) or followers list response; the following response chains into the followers request
    private void handleResponce(String result, boolean isFollowingList, String strSearch) {
        try {
            if (result != null) {
                if (result != null) {
                    mProgressBar.setVisibility(View.GONE);
                    if (new JSONObject(result).getString("success").equals("yes")) {

                        String arrData = new JSONObject(result).getString("data");
                        // An empty data string adds no rows but still counts as success, so the
                        // list is shown rather than the empty text.
                        if (!arrData.equals("")) {

                            JSONArray jsonArray = new JSONArray(arrData);
                            // For a search, the first reply replaces the rows and the second
                            // merges into them. E.g. search "an": first reply [A, B] gives [A, B];
                            // second reply [B, C] finds B in the scan and skips it, giving [A, B,
                            // C]. With an empty search nothing is cleared here, so new rows are
                            // only de-duplicated against the rows already shown.
                            if (isFollowingList && !strSearch.equals("")) {
                                arrPeoples.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                String id = object.getString("id");
                                String full_name = null, tag_line = null, user_name = null, profile_pic = null;
                                // The text fields are decoded from HTML entities to plain text,
                                // with the flagged overload from API 24 up.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    full_name = Html.fromHtml(object.getString("full_name"), Html.FROM_HTML_MODE_COMPACT).toString();
                                    tag_line = Html.fromHtml(object.getString("tag_line"), Html.FROM_HTML_MODE_COMPACT).toString();
                                    user_name = Html.fromHtml(object.getString("user_name"), Html.FROM_HTML_MODE_COMPACT).toString();
                                    profile_pic = Html.fromHtml(object.getString("profile_picture"), Html.FROM_HTML_MODE_COMPACT).toString();
                                } else {
                                    full_name = Html.fromHtml(object.getString("full_name")).toString();
                                    tag_line = Html.fromHtml(object.getString("tag_line")).toString();
                                    user_name = Html.fromHtml(object.getString("user_name")).toString();
                                    profile_pic = Html.fromHtml(object.getString("profile_picture")).toString();
                                }

                                String country = object.getString("country");
                                String city = object.getString("city");
                                String email = object.getString("email");
                                String follow_status = object.getString("follow_status");

                                // A row carrying the logged-in user's own id is never added.
                                if (!Prefs.getString("user_id", "").equals(id)) {
                                    boolean alreadyListed = false;
                                    try {
                                        // A linear scan of the current rows, so merging a reply
                                        // costs up to reply rows times list size comparisons.
                                        for (int k = 0; k < arrPeoples.size(); k++) {
                                            if (arrPeoples.get(k).getUser_id().equals(id)) {
                                                alreadyListed = true;
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (!alreadyListed) {
                                        arrPeoples.add(new UserList(id, full_name, tag_line, user_name, profile_pic, country, city, email, "", follow_status));
                                    }
                                }
                            }

                        }

                        // The whole merged list goes to the adapter before the redraw, so rows
                        // from the first reply stay shown even if the second reply fails.
                        adapter.addItems(arrPeoples, true);
                        mSwipe_layout.setVisibility(View.VISIBLE);
                        mTxtNoFound.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // For the first reply the bar is left to the chaining step below, which
                        // shows it again for the second request.
                        if (!isFollowingList)
                            mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        // An unsuccessful answer to a search has no matches: the earlier rows go.
                        if (isFollowingList && !strSearch.equals("")) {
                            arrPeoples.clear();
                        }
                        // The empty text appears only when no rows remain from either reply.
                        if (arrPeoples == null || arrPeoples.size() == 0) {
                            adapter.notifyDataSetChanged();
                            mSwipe_layout.setVisibility(View.GONE);
                            mTxtNoFound.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else if (!isFollowingList) {
                // A null result means the call failed; only the second request reports it, while
                // the first moves straight on to the second.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(FriendListActivity.this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            }
            // Reached on every path that does not throw, including a null reply, so the first
            // request is followed by the second; the progress bar stays visible until that reply
            // arrives.
            if (isFollowingList) {
                mProgressBar.setVisibility(View.VISIBLE);
                getFollowersList(strSearch);
            }
        } catch (JSONException e) {
            // On malformed JSON the bar is hidden, then shown again if the second request is still
            // to come, so the chain carries on.
            e.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            if (isFollowingList) {
                mProgressBar.setVisibility(View.VISIBLE);
                getFollowersList(strSearch);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linCancel:
                // Restores the title bar. The field is set to "" before the call so the callbacks'
                // stale-reply check accepts this reload; the EditText keeps its text.
                mLlMain.setVisibility(View.VISIBLE);
                mLlPeopleSearch.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                strSearch = "";
                getFollowingList("");
                hideKeyboard(mEtSearch);
                break;
            case R.id.linSearch:
                // Only swaps the title bar for the search bar; nothing is requested until the text
                // changes.
                mLlMain.setVisibility(View.GONE);
                mLlPeopleSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.linBack:
                // Goes through the back dispatcher, so any registered back callbacks run as they
                // would for the system back key.
                getOnBackPressedDispatcher().onBackPressed();

        }
    }
}
