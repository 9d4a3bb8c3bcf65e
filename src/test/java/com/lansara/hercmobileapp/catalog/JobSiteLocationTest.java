/*
 * Robolectric tests that drive the SEARCH LOCATION screen opened from an item's location icon and
 * check where the item is then priced, through the recorded service calls, the screens shown and
 * the user session. Each test gets a fresh AppHost with the US chosen, and stop shuts it down; the
 * host's service records every request so a test reads the last one's parameters. openSearch
 * checks that the location fragment and its header are up before a test types, and typeZip settles
 * after typing so the branch search has answered. Tests cover a typed ZIP, the device position,
 * rejected input, a place with no branch, a stopped service and Canadian postal codes.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.header;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogLocationFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Setting the job site from an item's page: by ZIP or postal code, or by the device's position. */
@RunWith(RobolectricTestRunner.class)
public class JobSiteLocationTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // The Canadian test chooses CA again at its start, before signing in, which replaces this
        // choice for that test.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    private static Activity openSearch(Activity home) {
        AppHost.tap(home, R.id.cart_loc_icon);
        assertTrue(shown(home) instanceof CatalogLocationFragment);
        assertEquals("SEARCH LOCATION", header(home));
        return home;
    }

    private static void typeZip(Activity home, String zip) {
        AppHost.type(home, R.id.catalog_location_zipcode, zip);
        AppHost.settle();
    }

    @Test
    public void aZipCodeMovesTheItemToTheBranchNearestItAndStaysTheJobSiteOfTheCatalog() throws Exception {
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024",
                "Aerial", "Boom Lifts", "Telescopic Boom Lift");
        // The profile's ZIP is shown on the item before any search is made.
        assertEquals("34134", text(home, R.id.cart_loc_text3));
        openSearch(home);
        typeZip(home, "33610");
        // The branch search carries the signed-in user's account number along with the typed ZIP.
        ServiceStandIn.Call search = host.service.last("getNearByBranchNew");
        assertEquals("33610", search.param("Zipcode"));
        assertEquals("100200", search.param("Account"));
        assertEquals("Tampa, FL", text(home, R.id.catalog_searched_location));

        // Tapping the found place returns to the item, which asks for its rates again at the new
        // branch.
        AppHost.tap(home, R.id.catalog_searched_location);
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("Telescopic Boom Lift", header(home));
        assertEquals("33610", text(home, R.id.cart_loc_text3));
        assertEquals("Your Branch: \nTampa\nTampa, FL-33610", text(home, R.id.cart_loc_text2));
        // The rate request names the chosen place's branch, which proves the item moved there.
        assertEquals("104", host.service.last("getRentalRates").param("branchCode"));
        // the Tampa branch quotes the 80 ft lift that the one of the profile's ZIP code does not
        assertTrue(ItemScreen.texts(home, "80 ft Platform Height").containsAll(Arrays.asList("$1860 /week", "$1860")));

        // the session keeps the job site for the cart; the password it also holds stays as it was
        UserSession session = UserSession.getInstance(home);
        assertEquals("33610", session.getSelectedZipCode());
        assertEquals("H104", session.getBillingZip());
        assertEquals("Tampa, FL-33610", session.getDeviceId());
        assertEquals("Rental2024", session.getZipCode());
        assertEquals("Rivera Builders", session.getBranchCode());

        // the next item is priced at the job site chosen, not at the profile's ZIP code
        home.onBackPressed();
        // Going back and opening a second item must not fall back to the profile ZIP: both the
        // shown ZIP and the new branch search use 33610.
        AppHost.settle();
        AppHost.tapRow(home, R.id.subcategory_list, "Articulating Boom Lift");
        assertEquals("33610", text(home, R.id.cart_loc_text3));
        assertEquals("33610", host.service.last("getNearByBranchNew").param("Zipcode"));
    }

    @Test
    public void theDevicesPositionFindsTheBranchAndLeadsBackByItself() throws Exception {
        // The device starts near the profile's branch and is moved only after the search screen is
        // open, so the tap reads the newer fix.
        ItemScreen.deviceInBonitaSprings();
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        openSearch(home);
        // the user has driven to Tampa
        ItemScreen.deviceAt(27.99, -82.40);
        // One tap geocodes the position, finds the branch and returns to the item with no further
        // tap.
        AppHost.tap(home, R.id.catalog_current_location_set);
        // Latitude and longitude are joined by a comma as Java prints doubles, so -82.40 appears
        // as -82.4.
        assertEquals("27.99,-82.4", host.service.last("geocode").param("latlng"));
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("33610", text(home, R.id.cart_loc_text3));
        assertEquals("Your Branch: \nTampa\nTampa, FL-33610", text(home, R.id.cart_loc_text2));
        assertEquals("104", host.service.last("getRentalRates").param("branchCode"));
    }

    @Test
    public void aZipCodeIsLookedUpOnlyWhenItIsFiveDigitsAndAPlaceWithoutABranchIsNotFound() throws Exception {
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        openSearch(home);
        // Four digits start no search at all.
        typeZip(home, "3361");
        assertTrue(host.service.calls("getNearByBranchNew").isEmpty());

        // A letter in a US ZIP gives the error dialog and empties the field, again without a
        // search.
        typeZip(home, "3361A");
        assertEquals(Arrays.asList(home.getString(R.string.error_title), home.getString(R.string.branchstatus_errormessage_catalog), "OK"),
                AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals("", text(home, R.id.catalog_location_zipcode));
        assertTrue(host.service.calls("getNearByBranchNew").isEmpty());

        // no branch within reach of Anchorage
        typeZip(home, "99501");
        // A well-formed ZIP is searched even when no branch serves it, and the answer is shown as
        // Not Found.
        assertEquals("99501", host.service.last("getNearByBranchNew").param("Zipcode"));
        assertEquals("Not Found", text(home, R.id.catalog_searched_location));
        assertEquals(Arrays.asList(home.getString(R.string.branchstatus_errormessage_catalog), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // Tapping Not Found leaves the user on the search screen.
        AppHost.tap(home, R.id.catalog_searched_location);
        assertTrue(shown(home) instanceof CatalogLocationFragment);

        // With the service stopped, clearing the field and typing a valid ZIP still shows Not
        // Found and keeps the result line visible.
        host.service.stop();
        AppHost.tap(home, R.id.cross_image);
        typeZip(home, "33610");
        assertEquals("Not Found", text(home, R.id.catalog_searched_location));
        assertEquals(View.VISIBLE, home.findViewById(R.id.catalog_searched_location).getVisibility());
    }

    @Test
    public void aCanadianPostalCodeNeedsSixCharactersWithALetter() throws Exception {
        AppHost.chosenCountry("CA");
        Activity home = ItemScreen.signedInOnItem(host, "sam.lee@example.com", "Lift4Hire",
                "Aerial", "Boom Lifts", "Articulating Boom Lift");
        openSearch(home);
        // The field's hint switches to the Canadian wording.
        assertEquals(home.getString(R.string.profileInfo_zipcode_ca),
                ((TextView) home.findViewById(R.id.catalog_location_zipcode)).getHint().toString());
        // Signing in and opening the item have already searched, so the count before typing is the
        // baseline.
        int searches = host.service.calls("getNearByBranchNew").size();
        // An incomplete code makes no new search and shows no dialog.
        typeZip(home, "M5A 1H");
        assertEquals(searches, host.service.calls("getNearByBranchNew").size());
        // Six digits without a letter are refused with the Canadian error text and no search.
        typeZip(home, "123456");
        assertEquals(Arrays.asList(home.getString(R.string.error_title), home.getString(R.string.branchstatus_errormessage_catalog_ca), "OK"),
                AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals(searches, host.service.calls("getNearByBranchNew").size());

        // A full code is searched and kept as typed, space included, as the job site.
        typeZip(home, "M5A 1H4");
        assertEquals("Toronto, ON", text(home, R.id.catalog_searched_location));
        AppHost.tap(home, R.id.catalog_searched_location);
        assertEquals("M5A 1H4", text(home, R.id.cart_loc_text3));
        assertEquals("Your Branch: \nToronto\nToronto, ON-M5A 1H4", text(home, R.id.cart_loc_text2));
        // Canadian rates are asked with their own company code and the Toronto branch.
        assertEquals("CR", host.service.last("getRentalRates").param("companyCode"));
        assertEquals("502", host.service.last("getRentalRates").param("branchCode"));
    }
}
