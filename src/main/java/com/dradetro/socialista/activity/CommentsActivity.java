/*
 * Pages run through commentsList and handleResponce. commentsList posts page and video_id with
 * Ion, and handleResponce clears the list for page 1, appends the parsed CommentList items for
 * later pages and records currentPage and totalPage. The scroll listener asks for currentPage + 1
 * when the last item shows; the loading flag is false while a request runs and reset on each
 * answer, which keeps a request from being sent twice. addComment posts the text and, on success,
 * reloads from page 1.
 */
package com.dradetro.socialista.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.adapter.PostsCommentsListAdapter;
import com.dradetro.socialista.connection.ServerConnection;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.CommentList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All comments of the post in the "id" extra, page by page (newest at the bottom, older pages
 * loaded on scrolling up), and a box to add one. Each answer carrying total_size (the post's
 * comment count) sets the result RESULT_OK with "video_id" and "total_size" for the feed's row.
 */
public class CommentsActivity extends FabricActivity {
    LinearLayout mLlBack;
    TextView mTvTitle, mTvEmptyComment, mTvAddComment;
    RecyclerView mRvComments;
    ProgressBar mProgressBar;
    EditText mEtComments;
    private PostsCommentsListAdapter adapter;
    /**
     * Owned here and shared by reference with the adapter, so it is changed in place and followed
     * by notifyDataSetChanged.
     */
    private final ArrayList<CommentList> allCommentList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * Stays "" when the intent has no "id" extra, and is sent as video_id in every request.
     */
    private String id = "";
    /**
     * Last page loaded successfully; only a "yes" answer moves it.
     */
    private int currentPage = 1;
    /**
     * Starts at 1, so no further page is requested until an answer reports total_page.
     */
    private int totalPage = 1;
    /**
     * true means the scroll listener may start another page request.
     */
    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        mLlBack = findViewById(R.id.linBack);
        mTvTitle = findViewById(R.id.tvTitle);
        mTvEmptyComment = findViewById(R.id.tvEmptyComment);
        mTvAddComment = findViewById(R.id.tvAddComment);
        mRvComments = findViewById(R.id.rvComments);
        mProgressBar = findViewById(R.id.progressBarLoadMore);
        mEtComments = findViewById(R.id.etComments);

        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        mTvTitle.setText(getString(R.string.comments));
        // Screens whose portrait_only resource is true are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        adapter = new PostsCommentsListAdapter(this, R.layout.row_description_comments, allCommentList, new OnItemClick() {
            @Override
            public void OnItemClickListener(int position) {
                // The selected user id is passed through the static Constants.user_id_detail
                // before the details screen starts.
                Constants.user_id_detail = allCommentList.get(position).getUser_id();
                startActivity(new Intent(CommentsActivity.this, OtherUserDetailsActivity.class));
            }
        });
        mLayoutManager = new LinearLayoutManager(this);
        // With reverse layout, position 0 sits at the bottom and later positions stack upward, so
        // pages appended to the list appear above the loaded ones.
        mLayoutManager.setReverseLayout(true);
        mRvComments.setLayoutManager(mLayoutManager);
        mRvComments.setItemAnimator(new DefaultItemAnimator());
        mRvComments.setAdapter(adapter);
        mRvComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The oldest loaded comment is the last item: when it shows, ask for the next page.
                if (loading && currentPage < totalPage
                        && mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 1) {
                    // Cleared before the request so further scroll events do not ask for the same
                    // page again.
                    loading = false;
                    mProgressBar.setVisibility(View.VISIBLE);
                    commentsList(currentPage + 1);
                }
            }
        });

        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(CommentsActivity.this);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        mTvAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows an OK dialog instead of posting.
                if (!Utils.isStringNull(mEtComments.getText().toString())) {
                    Utils.hideKeyboard(CommentsActivity.this);
                    mEtComments.clearFocus();
                    addComment(mEtComments.getText().toString());
                } else {
                    DialogAlert.show_dialog_ok(CommentsActivity.this, getResources().getString(R.string.blank_comments), new OnItemClick() {
                        @Override
                        public void OnItemClickListener(int position) {

                        }
                    });
                }
            }
        });

        // The first load asks for page 1, which also clears the list.
        commentsList(1);
    }

    /**
     * No request is made without a connection; the page number is sent as a string.
     */
    private void commentsList(final int page) {
        if (Utils.isConnectingToInternet(this)) {
            JsonObject map = new JsonObject();
            map.addProperty("page", "" + page);
            map.addProperty("video_id", id);
            Ion.with(this)
                    .load("POST", ServerConnection.comment_list)
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            handleResponce(page, result);
                        }
                    });
        }
    }

    private void handleResponce(int page, String result) {
        // Runs for every answer, even a failed one with a null result, so a later scroll can try
        // again.
        mProgressBar.setVisibility(View.GONE);
        loading = true;
        if (result == null)
            return;
        try {
            JSONObject json = new JSONObject(result);
            // The clear happens before the success check, so a page-1 answer that is not "yes"
            // leaves the list empty and the empty text visible.
            if (page == 1) {
                allCommentList.clear();
            }
            if (json.getString("success").equals("yes")) {
                currentPage = page;
                if (json.has("total_page") && !Utils.isStringNull(json.getString("total_page")))
                    totalPage = Integer.parseInt(json.getString("total_page"));
                String data = json.getString("data");
                // An empty data string adds nothing but still counts as a loaded page.
                if (!data.equals("")) {
                    List<CommentList> list = new Gson().fromJson(data, new TypeToken<List<CommentList>>() {
                    }.getType());
                    allCommentList.addAll(list);
                }
                // Each answer that carries total_size replaces the result, so the feed receives
                // the count from the last one.
                if (json.has("total_size")) {
                    Intent intent = new Intent();
                    intent.putExtra("video_id", id);
                    intent.putExtra("total_size", json.getString("total_size"));
                    setResult(RESULT_OK, intent);
                }
            }
            Utils.isLogRead("Comments", "page " + page + "/" + totalPage + ": " + allCommentList.size());
            adapter.notifyDataSetChanged();
            if (page == 1) {
                // Position 0 is the bottom row in this reversed layout, so a fresh load shows its
                // first comment.
                mRvComments.scrollToPosition(0);
            }
            mTvEmptyComment.setVisibility(allCommentList.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addComment(String comment) {
        if (Utils.isConnectingToInternet(this)) {
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            // The dialog blocks the screen until the post answers, whatever the outcome.
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            JsonObject map = new JsonObject();
            map.addProperty("user_id", Prefs.getString("user_id", ""));
            map.addProperty("comment", comment);
            map.addProperty("video_id", id);
            Ion.with(this)
                    .load("POST", ServerConnection.add_comment)
                    .setJsonObjectBody(map)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            dialog.dismiss();
                            if (result != null) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.getString("success").equals("yes")) {
                                        mEtComments.setText("");
                                        // The list reloads from page 1 so the new comment and a
                                        // new total_size both come in.
                                        commentsList(1);
                                    } else {
                                        DialogAlert.show_dialog(CommentsActivity.this, json.getString("message"));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }
}
