/*
 * Robolectric tests for switching the account an item is priced for, reached from the item's
 * account header. Each test signs in through ItemScreen onto the same boom-lift item, then uses
 * the switcher to check four things: the list of accounts, filtering by typed number, repricing
 * after a pick, and the error dialog. A held reply checks that a late account list does not
 * disturb a user who has already gone back. A new AppHost is made with the country set to US
 * before each test and stopped after it.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.header;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.AccountSwitchFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.TestRoutes;

/** A business user switching the account an item is priced for, from the item's account header. */
@RunWith(RobolectricTestRunner.class)
public class CatalogAccountSwitchTest {

    /**
     * Made anew for each test; its service keeps the calls the app made, which the assertions read
     * back by call name and parameter.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // The country is chosen here, before any test signs in through this host.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        // JUnit runs this after every test, passed or failed, so no host outlives its test.
        host.stop();
    }

    @Test
    public void anotherAccountPicksUpItsOwnRatesForTheItem() throws Exception {
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024",
                "Aerial", "Boom Lifts", "Articulating Boom Lift");
        // Before any switch, the signed-in account shows its special rate of $870 among the texts
        // returned for the 40 ft Platform Height entry.
        assertTrue(ItemScreen.texts(home, "40 ft Platform Height").containsAll(Arrays.asList("Special account rates", "$870")));
        AppHost.tap(home, R.id.itemdetails_hdr_layout);
        assertTrue(shown(home) instanceof AccountSwitchFragment);
        assertEquals("SWITCH ACCOUNT", header(home));
        // The signed-in user has two accounts, listed in this order.
        assertEquals(Arrays.asList("Account 100200", "Account 100201"), AppHost.rows(home, R.id.search_list));

        // A query contained in neither account number hides the list and shows the no_data view in
        // its place.
        AppHost.type(home, R.id.productSearch, "999");
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.search_list).getVisibility());
        // Typing 201 leaves one row: 100201 contains 201, while 100200 does not.
        AppHost.type(home, R.id.productSearch, "201");
        assertEquals(Collections.singletonList("Account 100201"), AppHost.rows(home, R.id.search_list));
        AppHost.tapRow(home, R.id.search_list, "Account 100201");

        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("Articulating Boom Lift", header(home));
        // After the pick the item details return, and the cart header shows the chosen account's
        // number and name.
        assertEquals("Account 100201", text(home, R.id.acct_number_cart));
        assertEquals("Rivera Builders - Tampa", text(home, R.id.acct_name_cart));
        // The branch lookup and the rate lookup are both sent again for the chosen account, under
        // two parameter names: Account and customerNumber.
        assertEquals("100201", host.service.last("getNearByBranchNew").param("Account"));
        assertEquals("100201", host.service.last("getRentalRates").param("customerNumber"));
        // The second account has no special rates, so the entry shows the list prices of $325 per
        // day and $975 instead.
        assertFalse(ItemScreen.texts(home, "40 ft Platform Height").contains("Special account rates"));
        assertTrue(ItemScreen.texts(home, "40 ft Platform Height").containsAll(Arrays.asList("$325 /day", "$975")));

        // switching back brings the account's own rates back
        AppHost.tap(home, R.id.itemdetails_hdr_layout);
        // The switcher is opened again from the same header, and the first account is picked by
        // its row text.
        AppHost.tapRow(home, R.id.search_list, "Account 100200");
        assertEquals("Account 100200", text(home, R.id.acct_number_cart));
        assertTrue(ItemScreen.texts(home, "40 ft Platform Height").containsAll(Arrays.asList("Special account rates", "$870")));
    }

    @Test
    public void aListThatCannotLoadSaysWhy() throws Exception {
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024",
                "Aerial", "Boom Lifts", "Articulating Boom Lift");
        // Stopping the service before the tap makes the account list request fail. The switcher
        // opens with no rows, and the dialog shows the error title, the server-down text and OK,
        // in that order.
        host.service.stop();
        AppHost.tap(home, R.id.itemdetails_hdr_layout);
        assertTrue(shown(home) instanceof AccountSwitchFragment);
        assertTrue(AppHost.rows(home, R.id.search_list).isEmpty());
        assertEquals(Arrays.asList(home.getString(R.string.error_title), home.getString(R.string.server_down), "OK"),
                AppHost.dialogTexts());
    }

    @Test
    public void aListThatComesAfterTheUserWentBackIsDropped() throws Exception {
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024",
                "Aerial", "Boom Lifts", "Articulating Boom Lift");
        // The returned latch keeps the getUserAccountInfo reply back until countDown, so the list
        // can arrive after the user has left the switcher.
        CountDownLatch reply = TestRoutes.hold(host.service, "getUserAccountInfo");
        // performClick plus idleMainLooper runs only the tap's main-thread work, which opens the
        // switcher while the held reply is still outstanding.
        home.findViewById(R.id.itemdetails_hdr_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof AccountSwitchFragment);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The reply is released only after the back press and then settled. The item details must
        // still be on screen, meaning the late list neither reopens nor replaces anything.
        reply.countDown();
        AppHost.settle();
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
    }
}
