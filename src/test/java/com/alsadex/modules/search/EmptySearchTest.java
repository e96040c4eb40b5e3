/*
 * Runs searches the way Android delivers them: an ACTION_SEARCH intent carrying the query in
 * SearchManager.QUERY, addressed to the main activity once the home screen shows. One query
 * matches nothing and must leave an empty list. The other shows a result whose tap opens that
 * entity's details.
 */
package com.alsadex.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.start.ScreenTest;
import com.heidelberg.diabeteskongress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alsadex.modules.home.HomeButtonsTest.HOME;
import static com.alsadex.modules.home.HomeButtonsTest.shows;

/** Searches of the sample event: one that matches nothing, one whose result opens its details. */
@RunWith(RobolectricTestRunner.class)
public class EmptySearchTest extends ScreenTest {

    @Test
    public void aSearchMatchingNothingShowsNoResults() throws Exception {
        host.launch();
        assertTrue(host.runUntil(HOME, 60000));

        // Started from the current activity, so the search reaches the running main activity.
        host.getCurrent().startActivity(new Intent(Intent.ACTION_SEARCH).setClass(host.getCurrent(), GEMainActivity.class)
                .putExtra(SearchManager.QUERY, "Zeppelin"));
        assertTrue(host.runUntil(shows("Nothing to show"), 10000));
        // The empty-state text alone does not prove the list is empty, so its count is checked as
        // well.
        assertEquals(0, ((ListView) host.getCurrent().findViewById(R.id.module_list)).getCount());
    }

    @Test
    public void aSearchResultOpensTheEntitysDetails() throws Exception {
        host.launch();
        assertTrue(host.runUntil(HOME, 60000));

        host.getCurrent().startActivity(new Intent(Intent.ACTION_SEARCH).setClass(host.getCurrent(), GEMainActivity.class)
                .putExtra(SearchManager.QUERY, "cardio"));
        assertTrue(host.runUntil(shows("Cardio Systems"), 10000));
        host.tap("Cardio Systems");
        // The phone number appears only on the details screen, so seeing it proves the tap opened
        // them.
        assertTrue(host.runUntil(shows("+49 30 7654321"), 10000));
    }
}
