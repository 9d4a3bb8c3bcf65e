/*
 * Robolectric tests for the catalogue search screen, which is opened from the search button in the
 * catalog tab's header. Typing sends a searchString call for suggestions, the keyboard's search
 * action sends the typed text to searchFilters, and picked rows lead through SearchListFragment
 * and SearchListFragment2 to the item details. Every test starts with openSearch, which checks the
 * search fragment and its SEARCH header, and then reads back the service calls by name and
 * parameter. Some tests hold a reply with a latch to check that results arriving after the user
 * has moved on are dropped. Another cuts the network and then stops the service to check both
 * error dialogs. A new host with country US is made before each test and stopped after it.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.header;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentTabHost;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.CatalogHomeFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogSearchFragment;
import com.lansara.hercmobileapp.catalog.ui.SearchListFragment;
import com.lansara.hercmobileapp.catalog.ui.SearchListFragment2;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.ServiceStandIn;
import standin.TestRoutes;

/** Searching the catalogue: suggestions while typing, the keyboard's search key, picks, no match. */
@RunWith(RobolectricTestRunner.class)
public class CatalogSearchTest {

    /**
     * Made anew before each test; its service records the calls that the assertions read back.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The catalog tab, then the search button at the left of its header. */
    private Activity openSearch() throws Exception {
        // These assertions fail the calling test at once if the header button does not lead to the
        // search fragment.
        Activity home = CatalogBrowseTest.openCatalog(host);
        AppHost.tap(home, R.id.homeheader_leftlayout);
        assertTrue(shown(home) instanceof CatalogSearchFragment);
        assertEquals("SEARCH", header(home));
        return home;
    }

    /**
     * Types into the search field and then settles, so any suggestion request and its reply are
     * finished before the caller asserts.
     */
    private static void typeAndWait(Activity home, String text) {
        AppHost.type(home, R.id.productSearch, text);
        AppHost.settle();
    }

    @Test
    public void typingSuggestsNamesLessTheSuggestedListAndAPickLeadsThroughBothResultListsToTheItem() throws Exception {
        Activity home = openSearch();
        // Typing lif sends a searchString call carrying the typed text and a country code, and a
        // getSuggestedList call with a country parameter of its own.
        typeAndWait(home, "lif");
        ServiceStandIn.Call suggest = host.service.last("searchString");
        assertEquals("lif", suggest.param("searchString"));
        assertEquals("HG", suggest.param("CountryCode"));
        assertEquals("1", host.service.last("getSuggestedList").param("country"));
        // the suggestion service also names the harness kit, an add-on on the suggested list
        assertEquals(Arrays.asList("Boom Lifts", "Scissor Lifts", "Articulating Boom Lift", "Telescopic Boom Lift",
                "Electric Scissor Lift", "Rough Terrain Scissor Lift", "Personnel Lift"), AppHost.rows(home, R.id.search_list));

        // The text aer matches only the major category Aerial.
        typeAndWait(home, "aer");
        assertEquals(Collections.singletonList("Aerial"), AppHost.rows(home, R.id.search_list));
        AppHost.tapRow(home, R.id.search_list, "Aerial");
        assertTrue(shown(home) instanceof SearchListFragment);
        assertEquals("Aerial", header(home));
        // A category pick asks searchFilters with a field-prefixed query, MAJOR_CATEGORIES:
        // followed by the category name, and lists that category's subcategories.
        assertEquals("MAJOR_CATEGORIES:Aerial", host.service.last("searchFilters").param("searchString"));
        assertEquals(Arrays.asList("Boom Lifts", "Fall Protection", "Scissor Lifts"), AppHost.rows(home, R.id.subcategory_list));

        AppHost.tapRow(home, R.id.subcategory_list, "Scissor Lifts");
        assertTrue(shown(home) instanceof SearchListFragment2);
        assertEquals("Scissor Lifts", header(home));
        // A subcategory pick goes one level deeper with a SUB_CATEGORY_NAME: prefix.
        assertEquals("SUB_CATEGORY_NAME:Scissor Lifts", host.service.last("searchFilters").param("searchString"));
        // Each item row in SearchListFragment2 carries three texts: name, description and height
        // range. That is why two items give six texts.
        assertEquals(Arrays.asList("Electric Scissor Lift", "Quiet, zero-emission indoor lift", "19 ft - 32 ft platform height",
                "Rough Terrain Scissor Lift", "Large deck for outdoor sites", "26 ft - 40 ft platform height"),
                AppHost.texts(home.findViewById(R.id.subcategory_list)));

        AppHost.tapRow(home, R.id.subcategory_list, "Rough Terrain Scissor Lift");
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        // The picked item's name reaches the details fragment as its SELECTED_EQUIPMENT argument,
        // and it also becomes the header.
        assertEquals("Rough Terrain Scissor Lift", shown(home).getArguments().getString("SELECTED_EQUIPMENT"));
        assertEquals("Rough Terrain Scissor Lift", header(home));
    }

    @Test
    public void theKeyboardSearchKeyRunsAFullTextSearchWhoseRowsOpenTheItem() throws Exception {
        Activity home = openSearch();
        typeAndWait(home, "outdoor");
        AppHost.pressKeyboardAction(home, R.id.productSearch);
        // Unlike the category and subcategory picks, the keyboard action sends the typed text to
        // searchFilters with no field prefix, together with the country code.
        ServiceStandIn.Call search = host.service.last("searchFilters");
        assertEquals("outdoor", search.param("searchString"));
        assertEquals("HG", search.param("CountryCode"));
        // The single row is the item whose description contains outdoor. A row from a full-text
        // search opens the item directly.
        assertEquals(Collections.singletonList("Rough Terrain Scissor Lift"), AppHost.rows(home, R.id.search_list));

        AppHost.tapRow(home, R.id.search_list, "Rough Terrain Scissor Lift");
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("Rough Terrain Scissor Lift", shown(home).getArguments().getString("SELECTED_EQUIPMENT"));
    }

    @Test
    public void aSearchWithNoMatchSaysNoResultsFoundAndThatRowLeadsNowhere() throws Exception {
        Activity home = openSearch();
        typeAndWait(home, "zeppelin");
        AppHost.pressKeyboardAction(home, R.id.productSearch);
        // With no match, the list holds a single row, and its whole text is No results found; the
        // row carries no other text.
        assertEquals(Collections.singletonList("No results found"), AppHost.rows(home, R.id.search_list));
        assertEquals(Collections.singletonList("No results found"), AppHost.texts(home.findViewById(R.id.search_list)));

        AppHost.tapRow(home, R.id.search_list, "No results found");
        // Tapping that row changes nothing: the search fragment stays on screen.
        assertTrue(shown(home) instanceof CatalogSearchFragment);
    }

    @Test
    public void longerTextNarrowsTheSuggestionsWithoutAskingAgainAndATapOpensTheRowTapped() throws Exception {
        Activity home = openSearch();
        typeAndWait(home, "air");
        assertEquals(Arrays.asList("Air Compressors & Tools", "Air Compressors", "Air Tools", "Tow-Behind Air Compressor"),
                AppHost.rows(home, R.id.search_list));

        // Longer text filters the suggestions already fetched, so the call count stays at one.
        // Only Air Tools contains air t; Air Compressors & Tools and Tow-Behind Air Compressor
        // contain air c instead.
        typeAndWait(home, "air t");
        assertEquals(1, host.service.calls("searchString").size());
        assertEquals(Collections.singletonList("Air Tools"), AppHost.rows(home, R.id.search_list));
        // subcategory rows carry their thumbnail and arrow
        ListView list = home.findViewById(R.id.search_list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.arrow_search).getVisibility());
        // text that matches nothing hides the list, and a match again shows it
        typeAndWait(home, "air tx");
        // The list is made INVISIBLE rather than GONE when nothing matches.
        assertEquals(View.INVISIBLE, list.getVisibility());
        typeAndWait(home, "air t");
        assertEquals(View.VISIBLE, list.getVisibility());

        AppHost.tapRow(home, R.id.search_list, "Air Tools");
        // A subcategory suggestion opens SearchListFragment directly with a SUB_CATEGORY_NAME:
        // query, skipping the major category step.
        assertTrue(shown(home) instanceof SearchListFragment);
        assertEquals("Air Tools", header(home));
        assertEquals("SUB_CATEGORY_NAME:Air Tools", host.service.last("searchFilters").param("searchString"));
        assertEquals(Arrays.asList("Air Hose", "Pavement Breaker"), AppHost.rows(home, R.id.subcategory_list));
    }

    @Test
    public void aResultListThatComesAfterTheUserChangedTabsIsDropped() throws Exception {
        Activity home = openSearch();
        typeAndWait(home, "aer");
        AppHost.tapRow(home, R.id.search_list, "Aerial");
        // From here on, searchFilters replies are held, so the list requested by the next click
        // stays pending.
        CountDownLatch reply = TestRoutes.hold(host.service, "searchFilters");
        ListView list = home.findViewById(R.id.subcategory_list);
        // The third row, at index 2, is Scissor Lifts. Clicking it with only idleMainLooper opens
        // SearchListFragment2 while its reply is still held.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof SearchListFragment2);
        FragmentTabHost tabs = home.findViewById(R.id.tabhost);
        // The user moves to the second tab before the reply is released. After settling, the tab
        // must still be solutions, so the late list did not pull the user back to the catalogue.
        tabs.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        reply.countDown();
        AppHost.settle();
        assertEquals("solutions", tabs.getCurrentTabTag());
    }

    @Test
    public void suggestionsThatComeAfterTheUserLeftTheSearchAreDropped() throws Exception {
        Activity home = openSearch();
        // Suggestions are held while the user types and presses back. Once they are released and
        // settled, the catalogue home must still be shown.
        CountDownLatch reply = TestRoutes.hold(host.service, "searchString");
        AppHost.type(home, R.id.productSearch, "lif");
        ShadowLooper.idleMainLooper();
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        reply.countDown();
        AppHost.settle();
        assertTrue(shown(home) instanceof CatalogHomeFragment);
    }

    @Test
    public void withoutANetworkOrAServerTheSearchSaysSo() throws Exception {
        Activity home = openSearch();
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later. Setting it to null makes the app
        // see no connection before any request goes out.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        typeAndWait(home, "pump");
        // The dialog texts serve as the assertion message, so a failure prints what the dialog
        // showed. containsAll lets the dialog hold more texts than these.
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().containsAll(Arrays.asList(
                home.getString(R.string.error_title), home.getString(R.string.connection_retry))));
        AppHost.dismissDialog();

        // With the network restored but the service stopped, the search key now sends the request.
        // The request fails, and the dialog shows the server-down text instead of the connection
        // text.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.service.stop();
        AppHost.pressKeyboardAction(home, R.id.productSearch);
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().containsAll(Arrays.asList(
                home.getString(R.string.error_title), home.getString(R.string.server_down))));
        // Neither error moves the user off the search fragment.
        assertTrue(shown(home) instanceof CatalogSearchFragment);
    }
}
