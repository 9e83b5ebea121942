package com.dradetro.socialista.posts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.VideoDetailActivity;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.fragment.VideoListFragment;
import com.dradetro.socialista.model.VideoListModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Steps the posts tests share: the main screen after log-in, a feed row, the post detail, the shown message. */
final class Posts {
    private Posts() {
    }

    /** Logs the user in and opens the main screen it leads to; the home feed has loaded. */
    static MainActivity main(String userName) throws Exception {
        Intent intent = TestSupport.login(userName);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleUntil("home feed loads", () -> VideoListFragment.getInstance().mVideoAdapter != null);
        return main;
    }

    /** The position of the post in the list, once it is there. */
    static int row(Supplier<List<VideoListModel>> list, String postId) throws Exception {
        int[] at = {-1};
        TestSupport.idleUntil("post " + postId + " listed", () -> (at[0] = indexOf(list.get(), postId)) >= 0);
        return at[0];
    }

    static int indexOf(List<VideoListModel> list, String postId) {
        for (int i = 0; list != null && i < list.size(); i++) if (list.get(i).getId().equals(postId)) return i;
        return -1;
    }

    /** The row view at the position, scrolled into sight. */
    static View rowView(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        TestSupport.idleFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " shown", holder);
        return holder.itemView;
    }

    /** Opens the post detail the way the other user's grid does (no extras), loaded. */
    static VideoDetailActivity detail(String postId) throws Exception {
        Constants.video_id = postId;
        return loaded(Robolectric.buildActivity(VideoDetailActivity.class).setup().get());
    }

    static VideoDetailActivity detail(Intent intent) throws Exception {
        return loaded(Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get());
    }

    private static VideoDetailActivity loaded(VideoDetailActivity detail) throws Exception {
        TextView title = detail.findViewById(com.dradetro.socialista.R.id.tvVideoTitle);
        TestSupport.idleUntil("post detail loads", () -> title.getText().length() > 0);
        TestSupport.idleFor(300);
        return detail;
    }

    /** The next screen the activity started. */
    static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        TestSupport.idleUntil("a screen is started", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a showing message dialog (DialogAlert or the confirmation) and returns it. */
    static Dialog alert() throws Exception {
        Dialog[] shown = new Dialog[1];
        TestSupport.idleUntil("a message is shown", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null && (shown[0] = dialog) != null;
        });
        return shown[0];
    }

    /** The text of the message shown now; the dialog is closed. */
    static String message() throws Exception {
        Dialog dialog = alert();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    /** Opens the detail's menu and taps the item. */
    static void menu(VideoDetailActivity detail, int item) {
        click(detail.findViewById(com.dradetro.socialista.R.id.linMore));
        click(ShadowDialog.getLatestDialog().findViewById(item));
    }

    static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String[] postOf(String prefix, String tags) throws Exception {
        String[] owner = TestSupport.newUser(prefix);
        return new String[]{owner[0], owner[1], TestSupport.newPost(owner[0], TestSupport.unique("Title "), tags)};
    }

    static void call(String path, Object... fields) throws Exception {
        Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) map.put((String) fields[i], fields[i + 1]);
        TestSupport.call(path, map);
    }
}
