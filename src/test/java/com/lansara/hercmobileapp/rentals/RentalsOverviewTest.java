/*
 * Drives the rentals screen end to end through a real app host and checks what the user sees
 * against the service calls the host records. Each test signs in and reaches the rentals screen
 * through the RentalsScreen helpers, either straight from the items-on-rent tile or from another
 * dashboard tile. It then reads the tab bar and the shared list. The cases cover the order of the
 * reservation and contract requests, the licence path for a user with no account, switching
 * accounts from the header, opening a reservation's items, and what shows when the server is down.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.accountTab;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.signIn;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.open;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.row;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.rows;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tab;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tabNames;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.SwitchAccountActivity;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;
import com.lansara.hercmobileapp.rentals.ui.RentalsMainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The rentals overview: its tabs, the account header and switch, and a reservation's items. */
@RunWith(RobolectricTestRunner.class)
public class RentalsOverviewTest {

    /**
     * A fresh host for every test, built in start and stopped in stop, so no screen or recorded
     * call carries over from one test to the next.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Every test starts in the US. The licence test switches to CA before it signs in, because
        // the country has to be set before the first screen opens.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns the position of the first recorded call that names this service, either as its
     * service field or as a segment of its path, and -1 when there is none. For example,
     * "getUniqueContractDetailService" matches the path
     * "/EtrieveItRestService/getUniqueContractDetailService/customerInfo" because that path
     * contains "/getUniqueContractDetailService/".
     */
    private int index(String service) {
        List<ServiceStandIn.Call> calls = host.service.calls();
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i).service.equals(service) || calls.get(i).path.contains("/" + service + "/")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theTabsShowTheAccountsReservationsThenItsContracts() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        assertTrue(rentals instanceof RentalsMainActivity);
        // The business user gets four tabs. The user without accounts below gets three, with no
        // Pick Up.
        assertEquals(Arrays.asList("Pending", "Contracts", "Overdue", "Pick Up"), tabNames(rentals));
        // The items-on-rent tile makes Contracts the current tab, even though it is not the first
        // one.
        assertEquals("ContractsFrag", tabs(rentals).getCurrentTabTag());
        assertEquals(Arrays.asList("CONTRACT 51840021", "CONTRACT 51840388", "CONTRACT 51840502"), rows(rentals));
        // row() renders position 0 fresh from the adapter, so every text of that row is checked in
        // order, the action labels included.
        assertEquals(Arrays.asList("CONTRACT 51840021", "11/02/26", "01/15/27", "RB-NAP-1187", "NAPLES MEDICAL PLAZA",
                "1200 Goodlette-Frank Rd N, Naples, FL", "PAT RIVERA", "3", "Extend", "Release", "Email", "Call Branch"), row(rentals, 0));

        // the reservations are asked for first, the contracts once they are in, each with its signed key
        int reservations = index("uniqueReservationNumbersService");
        int contracts = index("getUniqueContractDetailService");
        // index gives -1 for a call that was never made, so this assertion also fails when either
        // request is missing.
        assertTrue(reservations >= 0 && reservations < contracts);
        ServiceStandIn.Call contractCall = host.service.calls().get(contracts);
        assertEquals("/EtrieveItRestService/getUniqueContractDetailService/customerInfo", contractCall.path);
        assertEquals("100200", contractCall.param("customerNumber"));
        assertEquals("getUniqueContractDetailService", contractCall.param("appid"));

        // tab() taps and settles, and rows() then reads the same list view, which now holds this
        // tab's data.
        tab(rentals, "Pending");
        assertEquals(Arrays.asList("RESERVATION # 60211457", "RESERVATION # 60211502"), rows(rentals));
        assertEquals(Arrays.asList("RESERVATION # 60211457", "Naples , FL", "12/16/26", "01/08/27", "$ 4420.00", "3"), row(rentals, 0));
        tab(rentals, "Overdue");
        // Overdue and Pick Up each show just one of the three contracts that the Contracts tab
        // listed.
        assertEquals(Arrays.asList("CONTRACT 51840388"), rows(rentals));
        tab(rentals, "Pick Up");
        assertEquals(Arrays.asList("CONTRACT 51840502"), rows(rentals));
    }

    @Test
    public void eachDashboardTileOpensItsTab() throws Exception {
        Activity dashboard = RentalsScreen.dashboard(host);
        int[] tiles = {R.id.openreservationlayout, R.id.overduelayout, R.id.pickuplayout};
        String[] tags = {"PendingFrag", "OverdueFrag", "PickUpFrag"};
        String[] first = {"RESERVATION # 60211457", "CONTRACT 51840388", "CONTRACT 51840502"};
        for (int i = 0; i < tiles.length; i++) {
            Activity rentals = open(host, dashboard, tiles[i]);
            assertEquals(tags[i], tabs(rentals).getCurrentTabTag());
            assertEquals(first[i], rows(rentals).get(0));
            // Finishing the rentals screen and going back returns to the dashboard, so the next
            // tile is tapped there.
            rentals.finish();
            host.back();
        }
    }

    @Test
    public void aUserWithoutAccountsSeesTheRentalsOfHisLicenceWithoutPickUps() throws Exception {
        AppHost.chosenCountry("CA");
        // acct_row2 is the tile that opens the rentals here, with this user signed in under CA.
        Activity rentals = open(host, accountTab(host, signIn(host, "sam.lee@example.com", "Lift4Hire")), R.id.acct_row2);
        assertEquals(Arrays.asList("Pending", "Contracts", "Overdue"), tabNames(rentals));
        // With no account there is no account header to show, so it is gone rather than empty.
        assertEquals(View.GONE, rentals.findViewById(R.id.acct_header_layout).getVisibility());
        assertEquals(Arrays.asList("CONTRACT 41260087", "CONTRACT 41260154"), rows(rentals));
        ServiceStandIn.Call contracts = host.service.calls().get(index("getUniqueContractDetailService"));
        // Without an account, the contracts are asked for by licence number on the licenseInfo
        // path instead of by customer number.
        assertEquals("/EtrieveItRestService/getUniqueContractDetailService/licenseInfo", contracts.path);
        assertEquals("L12345678901234", contracts.param("licenseNumber"));
        tab(rentals, "Pending");
        assertEquals(Arrays.asList("RESERVATION # 50118832"), rows(rentals));
    }

    @Test
    public void theHeaderNamesTheAccountAndSwitchingItReloadsTheTabs() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        assertEquals("Account 100200", text(rentals, R.id.acct_num));
        assertEquals("Rivera Builders - Naples", text(rentals, R.id.acct_name));

        AppHost.tap(rentals, R.id.acct_header_layout);
        Activity accounts = host.follow();
        assertTrue(accounts instanceof SwitchAccountActivity);
        // Row 1 is the second account in the switch list. Resuming the top activity brings the
        // rentals screen back with that account applied.
        AppHost.tapRow(accounts, R.id.search_list, 1);
        host.resumeTop();
        assertEquals("Account 100201", text(rentals, R.id.acct_num));
        assertEquals("Rivera Builders - Tampa", text(rentals, R.id.acct_name));
        // the rentals of the other account take the place of the first one's
        assertEquals(1, ((FragmentActivity) rentals).getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("CONTRACT 51852210"), rows(rentals));
        tab(rentals, "Pending");
        assertEquals(Arrays.asList("RESERVATION # 60214890"), rows(rentals));
    }

    @Test
    public void aReservationRowOpensItsItems() throws Exception {
        Activity rentals = open(host, RentalsScreen.dashboard(host), R.id.openreservationlayout);
        // Taps the items area of row 1, the second pending reservation.
        RentalsScreen.tapInRow(rentals, 1, R.id.rlItems);
        Activity details = host.follow();
        assertTrue(details instanceof RentalsItemDetailsActivity);
        assertEquals(Arrays.asList("# 60211502", "SKID STEER LOADER 1,750 LB", "1", "$ 2890.00"),
                AppHost.texts(details.getWindow().getDecorView()));
        // The details are fetched by the same reservation number the row showed.
        assertEquals("60211502", host.service.calls("retrieveOpenReservationDetails").get(0).param("resvNumber"));
    }

    @Test
    public void withoutTheServerTheTabsShowNoRentals() throws Exception {
        Activity dashboard = RentalsScreen.dashboard(host);
        // Stopping the service after the dashboard has loaded means only the rentals requests
        // fail.
        host.service.stop();
        Activity rentals = open(host, dashboard, R.id.acct_row2);
        // The server-down message is the dialog's second text.
        assertEquals(rentals.getString(R.string.server_down), AppHost.dialogTexts().get(1));
        AppHost.dismissDialog();
        assertEquals(View.VISIBLE, rentals.findViewById(R.id.rl_no_data).getVisibility());
        // rows() returns an empty list because the list is not shown while the no-data view is.
        assertEquals(Arrays.asList(), rows(rentals));
        tab(rentals, "Pending");
        assertEquals(View.VISIBLE, rentals.findViewById(R.id.rl_no_data).getVisibility());
    }
}
