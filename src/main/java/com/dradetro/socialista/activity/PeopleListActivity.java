/*
 * Lists other users from a paged POST endpoint and filters them by search text. Every load goes
 * through getPeopleList, which records the search text, posts page, text and the signed-in user
 * id, and passes the reply to handleResponce. handleResponce parses rows into arrPeoples, advances
 * currentpage and sets loading for the next scroll fetch. Typing in the search field, the toolbar
 * SearchView, swipe-to-refresh and the cancel button reset currentpage to 1 and request a
 * replacing load, while scrolling to the bottom requests an appending one. All of these share
 * currentpage, loading and strSearch, so a load started while another is in flight takes over the
 * page count.
 */
package com.dradetro.socialista.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.PostsLikesListAdapter;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.model.UserList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleListActivity extends FabricActivity implements View.OnClickListener {
    RecyclerView mRvPeople;
    TextView mTxtNoFound,mTvTitle;
    private ArrayList<UserList> arrPeoples;
    private PostsLikesListAdapter adapter;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * Page number sent with the next request, counting from 1. handleResponce increments it after
     * each successful page that is not the last, and every replacing load resets it to 1 first.
     */
    private int currentpage = 1;
    private LinearLayoutManager mLayoutManager;
    /**
     * This gates the scroll-triggered fetch. It is cleared when a scroll fetch starts or a reload
     * gets no answer, and set true again by a response that reports more pages, or when a scroll
     * fetch gets no answer, so the next scroll asks again. It starts true so the first scroll to
     * the bottom can load.
     */
    private boolean loading = true;
    /**
     * Search text of the most recent request. Callbacks compare their own text against it, and
     * scroll fetches reuse it so that paging keeps the current filter.
     */
    private String strSearch = "";
    SwipeRefreshLayout mSwipe_layout;
    LinearLayout mLinSearch,mLlPeopleSearch,mLinCancel,mLlBack;
    EditText mEtSearch;
    ProgressBar mProgressBar;
    LinearLayout mLlMain, mLlMainNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_list);

        // The list is built before the adapter below receives it. handleResponce later adds rows
        // to arrPeoples and then calls notifyDataSetChanged.
        arrPeoples = new ArrayList<>();
        mRvPeople = findViewById(R.id.rvPeoples);
        mTxtNoFound = findViewById(R.id.txtNoFound);
        mSwipe_layout = findViewById(R.id.swipe_layout);
        mTvTitle = findViewById(R.id.tvTitle);
        mLinSearch = findViewById(R.id.linSearch);
        mLlPeopleSearch = findViewById(R.id.llPeopleSearch);
        mLinCancel = findViewById(R.id.linCancel);
        mLlBack = findViewById(R.id.linBack);
        mEtSearch = findViewById(R.id.etSearch);
        mProgressBar = findViewById(R.id.progressBar);
        mLlMainNew = findViewById(R.id.llMainNew);
        mLlMain = findViewById(R.id.llMain);
        mTvTitle.setText(getString(R.string.menu_people));
        mLinSearch.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        mLinSearch.setOnClickListener(this);
        mLinCancel.setOnClickListener(this);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Stores false under Is_Chat_open each time this screen is created.
        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.Is_Chat_open, false);

        mLayoutManager = new LinearLayoutManager(this);
        mRvPeople.setLayoutManager(mLayoutManager);
        mRvPeople.setItemAnimator(new DefaultItemAnimator());
        adapter = new PostsLikesListAdapter("People", this, R.layout.row_likes_user, arrPeoples, false);
        mRvPeople.setAdapter(adapter);

        mEtSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit, including clearing the field, restarts at page 1 and sends a
                // replacing request with the full current text. Replies to earlier texts are then
                // dropped by the strSearch check in the callback.
                currentpage = 1;
                getPeopleList(charSequence.toString(), true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(PeopleListActivity.this);
                    if (getCurrentFocus() != null) {
                        getCurrentFocus().clearFocus();
                    }
                }
                // Returning false leaves the action unconsumed, so the field's default Done
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });

        mRvPeople.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger a page fetch; upward scrolls
                // change nothing here.
                if (dy > 0) //check for scroll down
                {
                    hideKeyboard(recyclerView);
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fetches when the last item is on screen. With 8 children visible, the
                        // first at position 12 and 20 items in total, 8 + 12 = 20 meets the total.
                        // Clearing loading first stops further scroll events from sending the same
                        // page again while this request is in flight.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            mProgressBar.setVisibility(View.VISIBLE);
                            // isSearch false appends to the list, and strSearch keeps the active
                            // filter for the next page.
                            getPeopleList(strSearch, false);
                        }
                    }
                }
            }
        });
        mSwipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads the unfiltered list from page 1 and drops any search text,
                // because getPeopleList stores "" as strSearch.
                currentpage = 1;
                getPeopleList("", true);
            }
        });

        mRvPeople.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(view);

                // Returning false lets the RecyclerView still receive the touch for scrolling and
                // item clicks.
                return false;
            }
        });

        // Shows the pull spinner for the first load; handleResponce turns it off on every path.
        // The first load appends into the empty list. If it gets no answer, loading stays true, so
        // a later scroll asks for page 1 again.
        mSwipe_layout.setRefreshing(true);
        getPeopleList(strSearch, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting resets to page 1 and replaces the list. Returning false lets the
                // SearchView run its default submit action as well.
                currentpage = 1;
                mProgressBar.setVisibility(View.VISIBLE);
                getPeopleList(query, true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks each text change as handled. This search box therefore
                // loads only on submit, unlike the EditText, which loads on every keystroke.
                return true;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search reloads the full list from page 1. Returning false keeps the
                // SearchView's default close behaviour of clearing and collapsing.
                currentpage = 1;
                mProgressBar.setVisibility(View.VISIBLE);
                getPeopleList("", true);
                return false;
            }
        });


        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends nothing when there is no connection and handles that as a request without an answer.
     * isSearch true replaces the list and false appends to it. The page number goes out as a string.
     */
    private void getPeopleList(final String search, final boolean isSearch) {
        // Recorded before the request is sent, so a reply to an older text finds a different
        // strSearch and is dropped.
        strSearch = search;
        if (Utils.isConnectingToInternet(this)) {

            mTxtNoFound.setVisibility(View.GONE);


            JsonObject jsonObject = new JsonObject();
            // "is_iPad" is always sent as "1", and user_id falls back to "" when no id is stored.
            jsonObject.addProperty("page", "" + currentpage);
            jsonObject.addProperty("is_iPad", "1");
            jsonObject.addProperty("search_text", search);
            jsonObject.addProperty("user_id", com.dradetro.socialista.constant_data.Prefs.getString("user_id", ""));

            Ion.with(this)
                    .load("POST", "https://api.example/socialista/app/authentication/userlisting?")
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A reply to an earlier search text is dropped: a later request replaced it.
                            if (!search.equals(strSearch)) {
                                return;
                            }
                            // The list is cleared here in the callback, not before the request, so
                            // the old rows stay visible until the reply arrives, and stay if none does.
                            if (isSearch && result != null) {
                                arrPeoples.clear();
                            }
                            handleResponce(result, isSearch);
                        }
                    });


        } else {
            // With no connection the request is skipped and control goes straight to the no-answer
            // handling in handleResponce.
            handleResponce(null, isSearch);
        }

    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Expects "success", a "data" array and "total_page". Any "success" other than "yes" hides the
     * list and shows the not-found text. A JSONException only hides the progress bar. No answer
     * hides the progress bar and says so; paging goes on only if it was a scroll fetch.
     */
    private void handleResponce(String json, boolean isSearch) {
        try {
            // Stopped first so the pull spinner ends whether the reply parses, fails to parse or
            // never came.
            mSwipe_layout.setRefreshing(false);
            if (json != null && json != null) {

                mProgressBar.setVisibility(View.GONE);
                JSONObject jsonObject1 = new JSONObject(json);
                String status = jsonObject1.getString("success");
                // getString throws when "success" is missing; that lands in the catch and leaves
                // the rows unchanged.
                if (status.equals("yes")) {

                    String userList = new JSONObject(json).getString("data");
                    int totalPage = Integer.parseInt(new JSONObject(json).getString("total_page"));
                    JSONArray jsonArray = new JSONArray(userList);
                    // Paging stops only when total_page equals currentpage. With total_page 3 and
                    // page 1 just loaded, loading becomes true and currentpage becomes 2; after
                    // page 3, loading becomes false and scroll fetches stop. A total_page that
                    // differs in either direction advances the page.
                    if (totalPage == currentpage) {
                        loading = false;
                    } else {
                        loading = true;
                        currentpage++;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("id");
                        String full_name = "";
                        String tag_line = "";
                        String user_name = "";
                        String profile_pic = "";
                        // From API 24 the two-argument fromHtml with compact mode is used, and
                        // older devices use the one-argument form. Both turn HTML markup and
                        // entities in these fields into plain text.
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
                        object.getString("total_video");
                        String followStatus = object.getString("follow_status");

                        String user_id = com.dradetro.socialista.constant_data.Prefs.getString("user_id", "");
                        // The signed-in user's own row is left out, so a page can add fewer rows
                        // than the reply holds.
                        if (!user_id.equals(id)) {
                            arrPeoples.add(new UserList(id, full_name, tag_line, user_name, profile_pic, country, city, email, "", followStatus));
                        }
                    }

                    mSwipe_layout.setVisibility(View.VISIBLE);
                    mTxtNoFound.setVisibility(View.GONE);
                    // For replacing loads, the callback cleared arrPeoples before this call, so
                    // the view shows only the new page.
                    adapter.notifyDataSetChanged();
                } else {

                    mProgressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // Hiding the swipe layout hides the list inside it. A later successful reply
                    // makes it visible again.
                    mSwipe_layout.setVisibility(View.GONE);
                    mTxtNoFound.setVisibility(View.VISIBLE);

                }
            } else {
                mProgressBar.setVisibility(View.GONE);
                // After no answer, a scroll fetch turns paging back on so the next scroll asks for
                // the same page again, while a replacing load turns it off.
                loading = !isSearch;
                Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            mProgressBar.setVisibility(View.GONE);
            // loading is changed here only if the error comes after total_page was read; otherwise
            // it keeps the value the caller left.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back hides the keyboard before finish() closes the screen.
        if (id == R.id.linBack) {
            isBack = true;
            hideKeyboard(view);

            finish();
        } else if (id == R.id.linSearch) {
            // Swaps the title bar for the search bar and focuses the field, so the keyboard shown
            // next types into it.
            mLlMain.setVisibility(View.GONE);
            mLlPeopleSearch.setVisibility(View.VISIBLE);
            mEtSearch.requestFocus();

            Utils.showKeyboard(PeopleListActivity.this);
        } else if (id == R.id.linCancel) {
            // Cancel restores the title bar and reloads the unfiltered list from page 1, replacing
            // the current rows. The text in the search field is left as it is.
            mLlMain.setVisibility(View.VISIBLE);
            mLlPeopleSearch.setVisibility(View.GONE);
            currentpage = 1;
            mProgressBar.setVisibility(View.VISIBLE);
            getPeopleList("", true);
            hideKeyboard(view);
        }
    }
}
