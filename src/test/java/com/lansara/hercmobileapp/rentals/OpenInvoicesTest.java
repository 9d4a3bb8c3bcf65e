/*
 * Drives the open invoices tile from the rentals dashboard and checks the account header, the
 * ordered aging figures, the request that fetched them, and switching to another account. It also
 * checks that the figures still load when the rentals page is rebuilt on resume, and that a
 * stopped server gives an error dialog and no figures. Every test starts from a new AppHost with
 * the US country chosen, built in start and stopped in stop.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.rentals.RentalsScreen.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.AppSession;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The open invoices tile: the account's open balance, by how long it is past due. */
@RunWith(RobolectricTestRunner.class)
public class OpenInvoicesTest {

    /**
     * Rebuilt before each test; it gives access to the service data, the recorded calls and the
     * activities started.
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

    /**
     * Returns each text under the frame container in order, with the last updated line included,
     * so an empty list means the tile drew nothing.
     */
    private static List<String> amounts(Activity invoices) {
        return AppHost.texts(invoices.findViewById(R.id.frame_container));
    }

    @Test
    public void theAgingOfTheAccountAndOfTheOneSwitchedTo() throws Exception {
        // one of the open invoices has been due for 36 days on the day of the figures
        ((ObjectNode) host.service.data().with("invoices").withArray("100200").get(1)).put("invoiceDueDt", "2026-11-06");
        Activity invoices = open(host, RentalsScreen.dashboard(host), R.id.openinvoiceslayout);
        assertEquals("Open Invoices", AppHost.text(invoices, R.id.hertz_header));
        assertEquals(View.GONE, invoices.findViewById(R.id.ll_advsearch).getVisibility());
        assertEquals("Account 100200", AppHost.text(invoices, R.id.acct_num));
        // The first figure is the sum of the six after it: 4862.50 + 4428.00 = 9290.50, with the
        // other buckets at zero.
        assertEquals(Arrays.asList("$9290.50", "$4862.50", "$0.00", "$4428.00", "$0.00", "$0.00", "$0.00", "Last Updated : 12/12/26"),
                amounts(invoices));
        // The first aging request is sent for the first account, so the account number goes out as
        // the customer number.
        ServiceStandIn.Call call = host.service.calls("getInvoiceAgingService").get(0);
        assertEquals("100200", call.param("customerNumber"));
        assertEquals("getInvoiceAgingService", call.param("appid"));
        // the header has no search here
        AppHost.tap(invoices, R.id.header_rightimage);
        // A null result shows that tapping the right header image started no screen.
        assertNull(host.nextStarted());

        // Tapping the account header opens a picker; row 1 is the second account, and resuming the
        // invoices screen reloads it for that account.
        AppHost.tap(invoices, R.id.acct_header_layout);
        AppHost.tapRow(host.follow(), R.id.search_list, 1);
        host.resumeTop();
        assertEquals("Account 100201", AppHost.text(invoices, R.id.acct_num));
        // Here one bucket holds the whole balance, so the total and that bucket match at 1975.40.
        assertEquals(Arrays.asList("$1975.40", "$1975.40", "$0.00", "$0.00", "$0.00", "$0.00", "$0.00", "Last Updated : 12/12/26"),
                amounts(invoices));
    }

    @Test
    public void aPageReplacedBeforeItsAccountsCameDropsThemAndTheNewPageShowsTheAging() throws Exception {
        Activity dashboard = RentalsScreen.dashboard(host);
        // the flag an extended contract leaves: the screen builds its page again when it resumes
        AppSession.reloadRentals = true;
        Activity invoices = open(host, dashboard, R.id.openinvoiceslayout);
        assertEquals("Account 100200", AppHost.text(invoices, R.id.acct_num));
        assertEquals("$9290.50", amounts(invoices).get(0));
    }

    @Test
    public void withoutTheServerTheScreenSaysSo() throws Exception {
        Activity dashboard = RentalsScreen.dashboard(host);
        // The service stops after the dashboard loads, so only the aging request fails.
        host.service.stop();
        Activity invoices = open(host, dashboard, R.id.openinvoiceslayout);
        // The dialog texts are read as title, message and button.
        assertEquals(Arrays.asList("Error", invoices.getString(R.string.server_down), "OK"), AppHost.dialogTexts());
        assertEquals(Arrays.asList(), amounts(invoices));
    }
}
