/*
 * Checks the number search opened from the rentals header image. What it lists depends on the tab
 * showing when the image is tapped: contract numbers on the default tab, reservation numbers on
 * Pending, and no search at all on Overdue or Pick Up. Typing narrows the list to the matching
 * numbers. Tapping a row shows that contract's details or that reservation's items inside the same
 * activity, and back returns to the list.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The header's search: contract numbers from the Contracts tab, reservation numbers from Pending. */
@RunWith(RobolectricTestRunner.class)
public class NumberSearchTest {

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

    @Test
    public void typingNarrowsTheContractNumbersAndARowOpensItsDetails() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        AppHost.tap(rentals, R.id.header_rightimage);
        Activity search = host.follow();
        // The search is hosted by RentalsItemDetailsActivity, so a chosen row's details are read
        // from this same activity below.
        assertTrue(search instanceof RentalsItemDetailsActivity);
        assertEquals("Search", text(search, R.id.hertz_header));
        // The three contract numbers of account 100200, in ascending order.
        assertEquals(Arrays.asList("51840021", "51840388", "51840502"), AppHost.rows(search, R.id.search_list));
        ServiceStandIn.Call call = host.service.last("customerInfo");
        // The numbers come from the most recent customerInfo call on the contract-detail path.
        assertEquals("/EtrieveItRestService/getUniqueContractDetailService/customerInfo", call.path);

        AppHost.type(search, R.id.productSearch, "0388");
        assertEquals(Arrays.asList("51840388"), AppHost.rows(search, R.id.search_list));
        AppHost.type(search, R.id.productSearch, "7777");
        // With no match the list is hidden and no_data is shown, rather than an empty list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_list).getVisibility());
        // the box emptied by hand lists every number again, and a row opens its own contract
        AppHost.type(search, R.id.productSearch, "0388");
        AppHost.type(search, R.id.productSearch, "");
        // Position 2 of the full list is 51840502.
        AppHost.tapRow(search, R.id.search_list, 2);
        assertEquals("CONTRACT #51840502", text(search, R.id.contractNo));

        // back on the search, each number shows once
        AppHost.pressBack(search);
        AppHost.type(search, R.id.productSearch, "");
        // Rebuilding the list after back must not add any number a second time.
        assertEquals(Arrays.asList("51840021", "51840388", "51840502"), AppHost.rows(search, R.id.search_list));
        AppHost.type(search, R.id.productSearch, "0021");
        // Positions follow the filtered list: after typing 0021 the only row, position 0, is
        // 51840021.
        AppHost.tapRow(search, R.id.search_list, 0);
        assertEquals("CONTRACT #51840021", text(search, R.id.contractNo));
    }

    @Test
    public void typingNarrowsTheReservationNumbersAndARowOpensItsItems() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        tab(rentals, "Pending");
        AppHost.tap(rentals, R.id.header_rightimage);
        Activity search = host.follow();
        // On Pending the list holds reservation numbers instead.
        assertEquals(Arrays.asList("60211457", "60211502"), AppHost.rows(search, R.id.search_list));
        AppHost.type(search, R.id.productSearch, "1457");
        assertEquals(Arrays.asList("60211457"), AppHost.rows(search, R.id.search_list));
        AppHost.tapRow(search, R.id.search_list, 0);
        // The window's texts in layout order: the reservation number, then each item's
        // description, quantity and amount.
        assertEquals(Arrays.asList("# 60211457", "BOOM LIFT 60' ARTICULATING 4WD", "1", "$ 3180.00", "GENERATOR 25KW TOWABLE", "2", "$ 1240.00"),
                AppHost.texts(search.getWindow().getDecorView()));
    }

    @Test
    public void theOverdueAndPickUpTabsHaveNoNumberSearch() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        for (String name : new String[] {"Overdue", "Pick Up"}) {
            tab(rentals, name);
            AppHost.tap(rentals, R.id.header_rightimage);
            // No activity is started from these tabs' header image.
            assertNull(host.nextStarted());
        }
    }
}
