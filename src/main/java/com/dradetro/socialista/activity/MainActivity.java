/*
 * Hosts the signed-in user's four tabs in one container and routes the top-level actions: new
 * post, people, settings, log out and the home search. onCreate sends anyone with no stored
 * user_id to login, then wires the tab views, selects tab 0 and fetches a key in the background;
 * onPostCreate then loads the home feed once. selectTab swaps fragments by tag in one synchronous
 * transaction. Search results reach the home tab through the shared Constants.search and
 * Constants.allvideoListconstant, after which refreshHome rebuilds its view. The static instance
 * lets other classes reach this screen.
 */
package com.dradetro.socialista.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.authentication.LoginActivity;
import com.dradetro.socialista.connection.ServerConnection;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ChatFragment;
import com.dradetro.socialista.fragment.FavouriteMainFragment;
import com.dradetro.socialista.fragment.ProfileFragment;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.fragment.VideoListFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.model.VideoListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher and main screen: tabs home (VideoListFragment), feeds (FavouriteMainFragment), chat
 * (ChatFragment) and profile (ProfileFragment), the new-post button, the home search and the
 * right-side menu (people, settings, log out). A visitor with no stored user_id goes to login.
 * Only the chosen tab's fragment is attached, so a tab re-runs its onResume each time it is shown.
 */
public class MainActivity extends FabricActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate only after the login check passes; nothing here clears it, so it refers
     * to the latest main screen created.
     */
    private static MainActivity instance;
    /**
     * Fragment tags by tab index: 0 home, 1 feeds, 2 chat, 3 profile. mTvTabs and newTab use the
     * same order, so all three must change together.
     */
    private static final String[] TAGS = {"home", "feeds", "chat", "profile"};
    /**
     * True until the first tab change. While it is set, VideoListFragment does not load itself on
     * resume, so onPostCreate loads the home feed once.
     */
    public boolean firstTime = true;
    public View mLinMap, mlinSideMenu;
    public TextView mTvUserName;
    public DrawerLayout drawerLayout;
    View mLlHomeBar, mLlProfileBar;
    EditText mEtSearch;
    TextView[] mTvTabs;
    /**
     * -1 means no tab is shown yet, so the first selectTab call from onCreate leaves firstTime
     * set.
     */
    private int currentTab = -1;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isMainActivity = true;
        super.onCreate(savedInstanceState);
        // An empty user_id means no signed-in user. The return skips all setup below, so no views
        // are bound and instance keeps its previous value.
        if (Prefs.getString("user_id", "").equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        instance = this;
        // A fresh main screen loads its feeds with the current auto-play setting, so a refresh
        // SettingActivity asked for is already done (and the feed has no adapter to refresh yet).
        Prefs.putBoolean(Constants.IS_REFRESH_VIDEO, false);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawerLayout);
        mLinMap = findViewById(R.id.linMap);
        mlinSideMenu = findViewById(R.id.linSideMenu);
        mTvUserName = findViewById(R.id.tvUserName);
        mLlHomeBar = findViewById(R.id.llHomeBar);
        mLlProfileBar = findViewById(R.id.llProfileBar);
        mEtSearch = findViewById(R.id.etSearchVideo);
        // The order must match TAGS: index 0 is home through index 3, profile.
        mTvTabs = new TextView[]{findViewById(R.id.tvHome), findViewById(R.id.tvFeeds), findViewById(R.id.tvChat), findViewById(R.id.tvProfile)};
        for (TextView tab : mTvTabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.tvNewPost).setOnClickListener(this);
        findViewById(R.id.tvPeople).setOnClickListener(this);
        findViewById(R.id.tvSetting).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        mTvUserName.setText(Prefs.getString("user_name", ""));

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only the keyboard's search action runs a search; other actions return false so their
        // default handling still happens.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(MainActivity.this);
                    // The text is trimmed, so a query of only spaces counts as empty and clears
                    // the search.
                    searchVideo(mEtSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // Tab 0 is added while currentTab is -1, so firstTime stays true and onPostCreate does the
        // first feed load.
        selectTab(0);
        getGoogleKey();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's view exists only after onStart.
        if (!isFinishing() && firstTime) {
            // isFinishing is true when onCreate sent the user to login, which skips this load.
            VideoListFragment.getInstance().getList(true, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Side-menu actions close the right drawer before leaving. Tabs are matched below by view
        // identity against mTvTabs.
        int id = view.getId();
        if (id == R.id.tvNewPost) {
            // Started without isEdit, so the chosen media goes on to the editor and this screen
            // stays below it.
            startActivity(new Intent(this, ImageChooserActivity.class));
        } else if (id == R.id.tvPeople) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(this, PeopleListActivity.class));
        } else if (id == R.id.tvSetting) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.tvLogout) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            logout();
        } else {
            for (int i = 0; i < mTvTabs.length; i++) {
                if (view == mTvTabs[i]) {
                    selectTab(i);
                }
            }
        }
    }

    /**
     * Any index other than 0 to 2 gives the profile fragment.
     */
    private Fragment newTab(int tab) {
        switch (tab) {
            case 0:
                return new VideoListFragment();
            case 1:
                return new FavouriteMainFragment();
            case 2:
                return new ChatFragment();
            default:
                return new ProfileFragment();
        }
    }

    /**
     * Keeps one tab attached. The chosen tab is added on its first visit or reattached later, and
     * every other tab present is detached, which removes its view but keeps the fragment object.
     * Example: going from home (0) to chat (2) detaches home, adds chat with tag "chat" and clears
     * firstTime.
     */
    private void selectTab(int tab) {
        // Reselecting the current tab, or the first call, leaves firstTime as it is.
        if (currentTab != -1 && currentTab != tab) {
            firstTime = false;
        }
        currentTab = tab;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    ft.add(R.id.frameContainer, newTab(i), TAGS[i]);
                } else {
                    ft.attach(fragment);
                }
            } else if (fragment != null) {
                ft.detach(fragment);
            }
            // Labels are recoloured in the same loop, so exactly one shows the selected colour.
            mTvTabs[i].setTextColor(ContextCompat.getColor(this, i == tab ? R.color.tab_selected : R.color.tab_unselected));
        }
        // commitNow applies the changes before returning, so the chosen fragment exists when
        // onPostCreate runs and the bars below change.
        ft.commitNow();
        // The search bar shows only on home and the profile bar only on profile.
        mLlHomeBar.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        mLlProfileBar.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the home tab's view, so its onResume shows Constants.search's results (or the
     * feed when the search is empty).
     */
    private void refreshHome() {
        // Cleared so the home fragment's own resume path does the loading from now on.
        firstTime = false;
        // Called only from searches, which start from the home bar, so home is the attached tab
        // here. Detach and attach in two synchronous commits destroy and recreate its view.
        Fragment home = getSupportFragmentManager().findFragmentByTag(TAGS[0]);
        getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        getSupportFragmentManager().beginTransaction().attach(home).commitNow();
    }

    private void searchVideo(final String text) {
        // Empty text clears the shared search term without a request, so home goes back to its
        // normal feed.
        if (text.equals("")) {
            Constants.search = "";
            refreshHome();
        } else if (Utils.isConnectingToInternet(this)) {
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            JsonObject object = new JsonObject();
            object.addProperty("searchtext", text);
            object.addProperty("device_type", Constants.device_type);
            object.addProperty("user_id", Prefs.getString("user_id", ""));
            object.addProperty("logged_id", Prefs.getString("user_id", ""));
            Ion.with(this)
                    .load("POST", ServerConnection.search_video)
                    .setJsonObjectBody(object)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Dismissed before parsing, so the spinner never outlasts the reply.
                            // result is null when the request failed, and the handler then does
                            // nothing.
                            dialog.dismiss();
                            handleSearchResponce(text, result);
                        }
                    });
        }
    }

    /**
     * Expects success, data and message keys. On success, data becomes the new shared list, each
     * model gets a tag string built from its tag names, and the term is stored before refreshHome
     * so the home tab reads both.
     */
    private void handleSearchResponce(String text, String result) {
        try {
            if (result == null)
                return;
            JSONObject json = new JSONObject(result);
            if (json.getString("success").equals("yes")) {
                List<VideoListModel> listModel = new Gson().fromJson(json.getString("data"), new TypeToken<List<VideoListModel>>() {
                }.getType());
                // A fresh list replaces the old one, so a null or empty data leaves no results
                // rather than old hits.
                Constants.allvideoListconstant = new ArrayList<>();
                if (listModel != null) {
                    for (VideoListModel model : listModel) {
                        // Names are joined as "#a#b" with no separator, and blank names are
                        // skipped: tags a, "" and b give "#a#b".
                        StringBuilder builder = new StringBuilder();
                        if (model.getTags() != null) {
                            for (int j = 0; j < model.getTags().size(); j++) {
                                if (!model.getTags().get(j).getTag_name().equals("")) {
                                    builder.append("#");
                                    builder.append(model.getTags().get(j).getTag_name());
                                }
                            }
                        }
                        model.setTag(builder.toString());
                    }
                    Constants.allvideoListconstant.addAll(listModel);
                }
                Utils.isLogRead("Search", text + ": " + Constants.allvideoListconstant.size());
                // Stored only on success, so a failed or rejected search keeps the previous term
                // and results.
                Constants.search = text;
                refreshHome();
            } else {
                DialogAlert.show_dialog(this, json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the key ChatAdapter reads from Prefs "google_api_key".
     */
    private void getGoogleKey() {
        // No spinner, and failures are ignored, so the stored key stays as it was until a later
        // success.
        if (Utils.isConnectingToInternet(this)) {
            JsonObject object = new JsonObject();
            object.addProperty("user_id", Prefs.getString("user_id", ""));
            Ion.with(this)
                    .load("POST", ServerConnection.get_google_key)
                    .setJsonObjectBody(object)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {
                                // success must be the string "yes"; data is stored as the key
                                // string itself.
                                if (result != null && new JSONObject(result).getString("success").equals("yes")) {
                                    Prefs.putString("google_api_key", new JSONObject(result).getString("data"));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * With no connection, logout sends nothing and the user stays signed in.
     */
    private void logout() {
        if (Utils.isConnectingToInternet(this)) {
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            JsonObject object = new JsonObject();
            object.addProperty("user_id", Prefs.getString("user_id", ""));
            object.addProperty("device_type", Constants.device_type);
            Ion.with(this)
                    .load("POST", ServerConnection.logout)
                    .setJsonObjectBody(object)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            dialog.dismiss();
                            handleLogoutResponce(result);
                        }
                    });
        }
    }

    /**
     * Local sign-out happens only after the server answers success; a null result or any other
     * answer keeps all local state.
     */
    private void handleLogoutResponce(String result) {
        try {
            if (result == null)
                return;
            JSONObject json = new JSONObject(result);
            if (json.getString("success").equals("yes")) {
                // Offline is written while the user id is still stored.
                Utils.userOffline();
                // Clears every stored preference, including user_id, so the next start of
                // MainActivity goes to login.
                Prefs.clear();
                FirebaseAuth.getInstance().signOut();
                // search is static and would otherwise carry into the next session's home tab.
                Constants.search = "";
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from login
                // cannot return to a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                DialogAlert.show_dialog(this, json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
