/*
 * Drives the people list end to end against the test backend: it signs up a user plus eleven users
 * sharing one unique name, opens the list from the main screen's side menu, and checks paging, the
 * offline refusal and both search paths. Rows are counted through the adapter and names are read
 * from bound view holders, so each check waits on the main looper through TestSupport until a row
 * is bound or a count is reached. The first name of the whole list is fetched straight from the
 * backend first, so later checks can tell page 1 of the whole list from a search page.
 */
package com.dradetro.socialista.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.activity.MainActivity;
import com.dradetro.socialista.activity.PeopleListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PeopleListTest {

    /**
     * Counts rows through the adapter rather than laid-out children, so rows not yet scrolled into
     * view are counted too.
     */
    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static String nameAt(RecyclerView list, int position) throws InterruptedException {
        // Scrolling first makes the list bind a view holder for the position;
        // findViewHolderForAdapterPosition gives null for unbound rows, hence the wait before
        // tvName is read.
        list.scrollToPosition(position);
        TestSupport.idleUntil("row " + position + " bound", () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    /** Scrolls down to the last row, as a person would, until the next page has come. */
    static void scrollUntil(RecyclerView list, String what, BooleanSupplier done) throws InterruptedException {
        // Starting two rows from the end puts the list near its bottom, so the scrollBy calls
        // below reach past the last row and ask for the next page.
        list.scrollToPosition(rows(list) - 2);
        TestSupport.idleUntil(what, () -> {
            if (done.getAsBoolean()) return true;
            // Each round in which the result is still missing scrolls another 3000 pixels down,
            // like repeated flings.
            list.scrollBy(0, 3000);
            return false;
        });
        // The extra 300 ms of idling lets any further responses land before the caller counts
        // rows.
        TestSupport.idleFor(300);
    }

    /** U4: people from the side menu: page 1, the next page on scroll (again once back online), a search that pages within its matches
     * (a next page of the whole list still on its way is dropped), and page 1 again when the search is closed. */
    @Test
    public void findPeoplePagesAndSearches() throws Exception {
        TestSupport.backend();
        String[] me = TestSupport.newUser("finder");
        String crowd = TestSupport.unique("crowd");
        // Eleven matches for one name: with 10 rows on a page, a search shows 10 rows, then
        // exactly 11 after one more page.
        for (int i = 0; i < 11; i++) TestSupport.newUser(crowd);
        // Page 1 of the whole list with an empty search text, fetched directly, gives the name
        // expected in row 0.
        String first = TestSupport.call("authentication/userlisting", Map.of("page", "1", "search_text", "", "user_id", me[0]))
                .getJSONArray("data").getJSONObject(0).getString("full_name");

        MainActivity main = MainScreenTest.openMain(me).get();
        main.findViewById(R.id.tvPeople).performClick();
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // PeopleListActivity from that intent itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PeopleListActivity.class.getName(), open.getComponent().getClassName());
        PeopleListActivity people = Robolectric.buildActivity(PeopleListActivity.class, open).setup().get();
        RecyclerView list = people.findViewById(R.id.rvPeoples);
        TestSupport.idleUntil("page 1", () -> rows(list) == 10);
        assertEquals(first, nameAt(list, 0));
        ConnectivityManager connectivity = (ConnectivityManager) people.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(connectivity);
        // Kept so the network can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the scroll must neither show the progress bar nor fetch, only
        // toast no_connection.
        net.setActiveNetworkInfo(null);
        list.scrollBy(0, 3000);
        assertEquals(View.GONE, people.findViewById(R.id.progressBar).getVisibility());
        assertEquals(people.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        net.setActiveNetworkInfo(online);
        // Scrolling back up first, so that scrollUntil's scroll to the bottom is a new one made
        // while online.
        list.scrollBy(0, -3000);
        scrollUntil(list, "page 2 appended", () -> rows(list) > 10);

        people.findViewById(R.id.linSearch).performClick();
        ((EditText) people.findViewById(R.id.etSearch)).setText(crowd);
        TestSupport.idleUntil("search page 1", () -> rows(list) == 10);
        assertEquals(true, nameAt(list, 0).contains(crowd));
        scrollUntil(list, "search page 2", () -> rows(list) == 11);
        // Extra idle time for a late page of the whole list to arrive; the count of 11 below shows
        // none was appended to the matches.
        TestSupport.idleFor(300);
        assertEquals("only the matches", 11, rows(list));
        assertEquals(true, nameAt(list, 10).contains(crowd));
        people.findViewById(R.id.linCancel).performClick();
        TestSupport.idleUntil("page 1 after cancel", () -> rows(list) == 10);
        assertEquals(first, nameAt(list, 0));

        // The SearchView in the options menu is a second way into the search, checked the same way
        // as the search bar above.
        SearchView search = (SearchView) shadowOf(people).getOptionsMenu().findItem(R.id.search).getActionView();
        // Scrolling down asks for the next page of the whole list just before the query goes in,
        // so that page is still on its way when the search starts.
        list.scrollBy(0, 3000);
        list.scrollToPosition(0);
        search.setIconified(false);
        search.setQuery(crowd, true);
        // A count of 10 alone could still be the whole list's page 1, so the wait also needs row 0
        // bound and holding a match.
        TestSupport.idleUntil("menu search page 1", () -> rows(list) == 10 && list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString().contains(crowd));
        assertEquals(true, nameAt(list, 0).contains(crowd));
        scrollUntil(list, "menu search page 2", () -> rows(list) == 11);
        assertEquals("only the matches", 11, rows(list));
        // Clearing the query and collapsing the view must bring back page 1 of the whole list.
        search.setQuery("", false);
        search.setIconified(true);
        TestSupport.idleUntil("page 1 after closing the search", () -> rows(list) == 10);
        assertEquals(first, nameAt(list, 0));
    }
}
