/*
 * Robolectric tests walk the catalogue tab from the category grid, through a category's
 * subcategories and a subcategory's items, to an item's details. At each screen they check the
 * header and the catalogue requests recorded by the service behind AppHost. The static helpers
 * here are shared with the other catalogue tests: openCatalog goes from the welcome screen to the
 * catalog tab, shown finds the visible screen inside that tab, and header reads the title bar.
 * Further tests cover a signed-in user in another country, the pre-owned tile that leaves for a
 * browser, the offline and server-down dialogs, and an empty category.
 */
package com.lansara.hercmobileapp.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.CatalogHomeFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.SubCategoryListFragment;
import com.lansara.hercmobileapp.catalog.ui.SubCategoryListFragment2;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Browsing the catalogue: the category grid, a category's list, a subcategory's list, an item. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest {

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

    /** From the welcome screen's catalog tile to the catalog tab. */
    static Activity openCatalog(AppHost host) throws Exception {
        // Launches the welcome screen. Tapping its catalog tile starts another activity, and
        // follow returns that started activity.
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.catalog_layout);
        return host.follow();
    }

    /** The catalog screen showing in the catalog tab. */
    static Fragment shown(Activity home) {
        // Looks in the child fragments of the fragment tagged catalog and keeps the last visible
        // one in the manager's list; returns null when none is visible. The tab must exist, since
        // the tag lookup is dereferenced directly.
        Fragment last = null;
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("catalog")
                .getChildFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                last = fragment;
            }
        }
        return last;
    }

    static String header(Activity home) {
        // Every screen in these tests writes its title into this one shared view, so reading it
        // tells which title is showing.
        return ((android.widget.TextView) home.findViewById(R.id.hertz_header)).getText().toString();
    }

    @Test
    public void aCategoryListsItsEquipmentAndSubcategoriesAndASubcategoryItsEquipmentUpToTheItem() throws Exception {
        Activity home = openCatalog(host);
        assertTrue(shown(home) instanceof CatalogHomeFragment);
        // All thirteen tiles in grid order; the last one, the pre-owned tile, opens a browser
        // instead of a list.
        assertEquals(Arrays.asList("Aerial", "Floor Care & Surface Prep", "Air Compressors & Tools", "Material Handling",
                "Climate Control", "Power Generation", "Compaction & Paving", "ProContractor", "Concrete & Masonry",
                "Pump", "Earthmoving", "Trucks & Trailers", "Pre-Owned Equipment"), AppHost.rows(home, R.id.catloggridView));

        AppHost.tapRow(home, R.id.catloggridView, "Aerial");
        assertTrue(shown(home) instanceof SubCategoryListFragment2);
        assertEquals("Aerial", header(home));
        // last returns the most recent call of that name, so the category request is read here,
        // before the next tap records another.
        ServiceStandIn.Call category = host.service.last("getCatalogDetails");
        assertEquals("Aerial", category.param("Name"));
        assertEquals("category", category.param("Type"));
        // With US chosen, the request carries HG as its country value rather than the chosen code.
        assertEquals("HG", category.param("Country"));
        assertEquals(Arrays.asList("Boom Lifts", "Fall Protection", "Personnel Lift", "Scissor Lifts"),
                AppHost.rows(home, R.id.subcategory_list));

        AppHost.tapRow(home, R.id.subcategory_list, "Boom Lifts");
        assertTrue(shown(home) instanceof SubCategoryListFragment);
        assertEquals("Boom Lifts", header(home));
        ServiceStandIn.Call subcategory = host.service.last("getCatalogDetails");
        assertEquals("Boom Lifts", subcategory.param("Name"));
        assertEquals("subcategory", subcategory.param("Type"));
        // A subcategory request also names its parent category, in CatName.
        assertEquals("Aerial", subcategory.param("CatName"));
        assertEquals(Arrays.asList("Articulating Boom Lift", "Telescopic Boom Lift"), AppHost.rows(home, R.id.subcategory_list));
        // texts reads every text view in the list, so each row yields its name, description and
        // height range, in that order.
        assertEquals(Arrays.asList("Articulating Boom Lift", "Reaches up and over obstacles", "40 ft - 60 ft platform height",
                "Telescopic Boom Lift", "Maximum horizontal outreach", "60 ft - 80 ft platform height"),
                AppHost.texts(home.findViewById(R.id.subcategory_list)));

        AppHost.tapRow(home, R.id.subcategory_list, "Telescopic Boom Lift");
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        // The item details receive the picked name as their SELECTED_EQUIPMENT argument.
        assertEquals("Telescopic Boom Lift", shown(home).getArguments().getString("SELECTED_EQUIPMENT"));
        assertEquals("Telescopic Boom Lift", header(home));

        // back through the lists to the grid, each shown again with its title
        home.onBackPressed();
        // settle lets the back navigation finish before the visible fragment and the header are
        // read.
        AppHost.settle();
        assertTrue(shown(home) instanceof SubCategoryListFragment);
        assertEquals("Boom Lifts", header(home));
        home.onBackPressed();
        AppHost.settle();
        assertTrue(shown(home) instanceof SubCategoryListFragment2);
        assertEquals("Aerial", header(home));
        // Still only two catalogue requests, so going back shows the earlier lists again without
        // asking the service.
        assertEquals(2, host.service.calls("getCatalogDetails").size());
    }

    @Test
    public void aSignedInUserBrowsesAndSearchesTheCatalogueOfTheirCompany() throws Exception {
        // Overrides the US set in start, before launch, so sign-in and the catalogue run under CA.
        AppHost.chosenCountry("CA");
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, "sam.lee@example.com");
        AppHost.type(login, R.id.signin_password, "Lift4Hire");
        // Signing in returns to the welcome screen, and that screen's catalog tile then opens the
        // tab.
        AppHost.tap(login, R.id.button);
        welcome = host.follow();
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();

        AppHost.tapRow(home, R.id.catloggridView, "Pump");
        // Under CA the catalogue request carries CR as its country.
        assertEquals("CR", host.service.last("getCatalogDetails").param("Country"));
        assertEquals(Arrays.asList("Trash Pump"), AppHost.rows(home, R.id.subcategory_list));
        home.onBackPressed();
        AppHost.settle();
        // Back on the grid, the header's left button opens search.
        AppHost.tap(home, R.id.homeheader_leftlayout);
        AppHost.type(home, R.id.productSearch, "pum");
        AppHost.settle();
        assertEquals("CR", host.service.last("searchString").param("CountryCode"));
        // Here the suggested-list request sends 2 as its country value; the US search in
        // CatalogSearchTest sends 1.
        assertEquals("2", host.service.last("getSuggestedList").param("country"));
        assertEquals(Arrays.asList("Pump", "Trash Pump"), AppHost.rows(home, R.id.search_list));
    }

    @Test
    public void thePreOwnedTileOpensTheSalesSiteInTheBrowser() throws Exception {
        Activity home = openCatalog(host);
        AppHost.tapRow(home, R.id.catloggridView, "Pre-Owned Equipment");
        // The tap starts a view intent, and sent then returns that intent so its address can be
        // checked.
        host.follow();
        Intent browser = host.sent(Intent.ACTION_VIEW);
        assertEquals("http://used.equipment-sales.example/", browser.getDataString());
        // The catalog stays on the grid, and no catalogue request is made for this tile.
        assertTrue(shown(home) instanceof CatalogHomeFragment);
        assertTrue(host.service.calls("getCatalogDetails").isEmpty());
    }

    @Test
    public void aCategoryListThatCannotLoadSaysWhyAndItsButtonLeadsBackToTheGrid() throws Exception {
        Activity home = openCatalog(host);
        // Keeps the current network info so it can be restored later, then clears it so the app
        // sees no connection.
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.tapRow(home, R.id.catloggridView, "Pump");
        // The dialog's texts serve as the failure message, so a mismatch shows what the dialog
        // actually held.
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().containsAll(Arrays.asList(
                home.getString(R.string.serverissue_title), home.getString(R.string.connection_retry))));
        // With no network the request is never sent.
        assertTrue(host.service.calls("getCatalogDetails").isEmpty());
        // button1 is the dialog's positive button; pressing it leaves the grid showing.
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(shown(home) instanceof CatalogHomeFragment);

        // With the network back but the service stopped, the same tap reaches the request and
        // fails, which brings a different message under the same title.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.service.stop();
        AppHost.tapRow(home, R.id.catloggridView, "Pump");
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().containsAll(Arrays.asList(
                home.getString(R.string.serverissue_title), home.getString(R.string.accountdashboard_errormessage))));
    }

    @Test
    public void aCategoryWithNothingInItSaysNoResults() throws Exception {
        Activity home = openCatalog(host);
        // the catalogue no longer holds any pump
        java.util.Iterator<com.fasterxml.jackson.databind.JsonNode> items = host.service.data().path("catalog").path("items").elements();
        while (items.hasNext()) {
            if (items.next().path("category").asText().equals("Pump")) {
                items.remove();
            }
        }
        AppHost.tapRow(home, R.id.catloggridView, "Pump");
        // An empty category shows a toast, with its spaces exactly as asserted, and it shows no
        // list rows and no dialog.
        assertEquals(" No results ", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.rows(home, R.id.subcategory_list).isEmpty());
        assertNull(AppHost.dialog());
    }
}
