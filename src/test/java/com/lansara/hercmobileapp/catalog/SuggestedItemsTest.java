/*
 * Robolectric tests of the add-on screen that appears after a guest puts a variant of the
 * Articulating Boom Lift in the cart. addBoomLift opens the item, taps the 40 ft variant's add
 * button and advances the clock, after which the suggestions fragment or its dialog is up. Tests
 * then read the getSuggestedCartList request, the rows of suggestions_list, the cart badge and the
 * guest's cart rows in the app's database. Where the device sits decides the branch and so whether
 * the add-on has a price; the service's data and its running state are changed to reach the empty
 * and failing cases.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.header;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartCount;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartRows;
import static com.lansara.hercmobileapp.catalog.ItemScreen.requestDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.SuggestionsFragment;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The add-ons suggested after a variant goes into the cart: their rows, adding one, calling for rates. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedItemsTest {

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

    /** Adds the first variant of the boom lift to the cart and waits for the add-ons to show. */
    private Activity addBoomLift() throws Exception {
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        ItemScreen.tapIn(home, "40 ft Platform Height", R.id.add_to_cart);
        // The suggestions come after a delay; 1500 ms of simulated time lets them be requested and
        // shown.
        AppHost.later(1500);
        return home;
    }

    private static View row(Activity home, int position) {
        ListView list = home.findViewById(R.id.suggestions_list);
        // ListView children exist only for rows on screen, so the adapter position is shifted by
        // the first visible one: with first visible 2, position 3 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void anAddOnWithAPriceGoesIntoTheCartOnce() throws Exception {
        ItemScreen.deviceInBonitaSprings();
        Activity home = addBoomLift();
        assertTrue(shown(home) instanceof SuggestionsFragment);
        ServiceStandIn.Call request = host.service.last("getSuggestedCartList");
        assertEquals("101", request.param("branchNumber"));
        assertEquals("300", request.param("equipCatg"));
        assertEquals("2040", request.param("equipClass"));
        // The request spans from two days ahead to nine days ahead, one week, in the six-character
        // form requestDate gives.
        assertEquals(requestDate(2), request.param("startDate"));
        assertEquals(requestDate(9), request.param("endDate"));
        assertEquals("HG", request.param("countryCode"));
        assertEquals(Arrays.asList("Boom Lift Harness Kit", "Universal size", "6 ft lanyard", "310-0100", "Price : $75.00", "Add"),
                AppHost.texts(row(home, 0)));

        // The add button inside the first row adds that add-on, and settle lets the success dialog
        // appear.
        row(home, 0).findViewById(R.id.add_to_cart).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList(home.getString(R.string.cart_success)), AppHost.dialogTexts());
        // The badge reads 2: the lift and the add-on.
        assertEquals("2", cartCount(home));
        assertTrue(AppHost.texts(row(home, 0)).contains("Added"));
        List<Map<String, String>> rows = cartRows("GUEST");
        assertEquals(2, rows.size());
        // The add-on is the second stored row; its cat-class 310-0100 is split into category 310
        // and class 0100, and it takes the lift's branch, job site ZIP and dates.
        Map<String, String> addOn = rows.get(1);
        assertEquals("Boom Lift Harness Kit", addOn.get("equipmentnameindex"));
        assertEquals("Universal size", addOn.get("itemspec1"));
        assertEquals("6 ft lanyard", addOn.get("itemspec2"));
        assertEquals("75.00", addOn.get("itemprice"));
        assertEquals("1", addOn.get("equipQty"));
        assertEquals("310", addOn.get("equipCatg"));
        assertEquals("0100", addOn.get("equipClass"));
        assertEquals("101", addOn.get("branchCode"));
        assertEquals("34134", addOn.get("jobSiteZip"));
        assertEquals(rows.get(0).get("startDate"), addOn.get("startDate"));
        assertEquals(rows.get(0).get("endDate"), addOn.get("endDate"));

        // a second tap adds nothing more
        AppHost.later(1500);
        // After a further 1500 ms the same button is tapped again; the cart keeps two rows and the
        // badge stays at 2.
        row(home, 0).findViewById(R.id.add_to_cart).performClick();
        AppHost.settle();
        assertEquals(2, cartRows("GUEST").size());
        assertEquals("2", cartCount(home));
    }

    @Test
    public void anAddOnTheBranchQuotesNoRateForOffersACall() throws Exception {
        // The call permission is granted first so the call button dials at once.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // near the Naples branch, which quotes no rate for the harness kit
        ItemScreen.deviceAt(26.15, -81.74);
        Activity home = addBoomLift();
        // The Naples fix leads to a different branch in the request, one that quotes no rate for
        // the kit.
        assertEquals("102", host.service.last("getSuggestedCartList").param("branchNumber"));
        assertEquals(Arrays.asList("Boom Lift Harness Kit", "Universal size", "6 ft lanyard", "310-0100", "Call for rates"),
                AppHost.texts(row(home, 0)));
        row(home, 0).findViewById(R.id.call_rates).performClick();
        host.follow();
        // The dial intent carries the branch's number, and the cart keeps only the lift.
        assertEquals("tel:800-555-0100", host.sent(Intent.ACTION_DIAL).getDataString());
        assertEquals(1, cartRows("GUEST").size());
    }

    @Test
    public void withoutAddOnsOrWithoutTheServiceTheScreenSaysSoAndLeadsBackToTheItem() throws Exception {
        ItemScreen.deviceInBonitaSprings();
        // the harness kit leaves the catalogue: nothing is left to suggest
        Iterator<JsonNode> items = host.service.data().path("catalog").path("items").elements();
        while (items.hasNext()) {
            if (items.next().path("name").asText().equals("Boom Lift Harness Kit")) {
                items.remove();
            }
        }
        Activity home = addBoomLift();
        // An empty answer gives a No Data dialog, and OK returns to the item.
        assertEquals(Arrays.asList("No Data", "OK"), AppHost.dialogTexts());
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("Articulating Boom Lift", header(home));

        ItemScreen.tapIn(home, "60 ft Platform Height", R.id.add_to_cart);
        // The service stops after the tap but before the delay ends, so the cart row is already
        // written while the suggestion request fails with the server_down error.
        host.service.stop();
        AppHost.later(1500);
        assertEquals(Arrays.asList(home.getString(R.string.error_title), home.getString(R.string.server_down), "OK"),
                AppHost.dialogTexts());
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        // Two rows: the 40 ft and the 60 ft variants.
        assertEquals(2, cartRows("GUEST").size());
    }
}
