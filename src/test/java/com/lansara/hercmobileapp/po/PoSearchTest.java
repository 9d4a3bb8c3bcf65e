/*
 * Checks the search box of the PO home, from typing a number and an optional start date to the
 * screen the result leads to. A PO in the table opens its details, and a PO only the rental system
 * has offers the import with the number and date prefilled. A miss shows a not-found alert and
 * turns the search button into a clear button. Every search and every details lookup shows up as a
 * searchPo call, so the tests count those calls to tell whether a query was sent again. Each test
 * gets a fresh AppHost with the US country chosen.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.po.ui.POImportFragment;
import com.lansara.hercmobileapp.po.ui.PoDetailFragment;
import com.lansara.hercmobileapp.po.ui.PoManagementFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Searching a PO by number and an optional start date from the PO home. */
@RunWith(RobolectricTestRunner.class)
public class PoSearchTest {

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
     * All searchPo calls in the order sent. Both the search and the details lookup after a hit are
     * recorded here, so the indices below count both.
     */
    private List<ServiceStandIn.Call> searches() {
        return host.service.calls("searchPo");
    }

    @Test
    public void aPoOfTheTableOpensItsDetailsForTheSearchedStartDate() throws Exception {
        Activity po = PoSteps.poHome(host);
        // Typed in lower case; the details header shows the number in upper case.
        PoSteps.search(po, "rb-nap-1187", 0, 0, 0);
        assertTrue(PoSteps.screen(po) instanceof PoDetailFragment);
        assertEquals("PO #RB-NAP-1187", text(po, R.id.reqNo));
        // without a date the search starts two years back, and the details are asked for the same date
        Calendar twoYearsBack = Calendar.getInstance();
        twoYearsBack.add(Calendar.YEAR, -2);
        // Built with Calendar the same way, so the expectation follows the day the test runs.
        String from = new SimpleDateFormat("MM-dd-yyyy").format(twoYearsBack.getTime());
        assertEquals(from, searches().get(0).param("startDate"));
        assertEquals("RB-NAP-1187", searches().get(0).param("poNumber"));
        assertEquals(from, searches().get(1).param("startDate"));

        // Going back to the list also leaves the search box empty.
        AppHost.pressBack(po);
        assertTrue(PoSteps.screen(po) instanceof PoManagementFragment);
        assertEquals("", text(po, R.id.search_text));
    }

    @Test
    public void aPoOnlyTheRentalSystemHasOffersTheImportWithTheSearchedNumberAndDate() throws Exception {
        Activity po = PoSteps.poHome(host);
        // Month 9 counts from 0, so the request carries month 10.
        PoSteps.search(po, "RB-NAP-1192", 2026, 9, 1);
        assertEquals("10-01-2026", searches().get(0).param("startDate"));
        assertEquals("[Record Found, Please import the record and manage in the PO Management Tool, Cancel, Import]", AppHost.dialogTexts().toString());
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(PoSteps.screen(po) instanceof POImportFragment);
        assertEquals("Import PO", text(po, R.id.hertz_header));
        assertEquals("RB-NAP-1192", text(po, R.id.edit_po_number));
        // The import form takes the searched date in slash form as its start date.
        assertEquals("10/01/2026", text(po, R.id.po_start_date));
    }

    @Test
    public void anUnknownPoOrOneStartedBeforeTheDateIsNotFoundAndTheSameQueryIsNotSentAgain() throws Exception {
        Activity po = PoSteps.poHome(host);
        // With an empty box the search only toasts; no request is made.
        AppHost.tap(po, R.id.search_btn);
        assertEquals("Please enter PO # to search", ShadowToast.getTextOfLatestToast());
        assertEquals(0, searches().size());

        PoSteps.search(po, "RB-NAP-9999", 0, 0, 0);
        assertEquals("[Record Not Found in PO Management Table, OK]", AppHost.dialogTexts().toString());
        AppHost.dismissDialog();
        // After a miss, the button's tag switches to Clear Search. The next tap clears the search
        // instead of sending it, so the count stays at 1.
        assertEquals("Clear Search", po.findViewById(R.id.search_btn).getTag());
        AppHost.tap(po, R.id.search_btn);
        assertEquals(1, searches().size());

        // RB-NAP-1187 started on 10/01/2026: searched from 12/01/2026 it is not found
        PoSteps.search(po, "RB-NAP-1187", 2026, 11, 1);
        // The second recorded call carries the picked date, month 11 sent as 12.
        assertEquals("12-01-2026", searches().get(1).param("startDate"));
        assertEquals("[Record Not Found in PO Management Table, OK]", AppHost.dialogTexts().toString());
        AppHost.dismissDialog();
        // the same date picked again makes the same query, which is not sent again
        PoSteps.pick(po, R.id.calen_icon, 2026, 11, 1);
        // The unchanged query leaves the button in its clear state, so tapping it sends nothing.
        assertEquals("Clear Search", po.findViewById(R.id.search_btn).getTag());
        AppHost.tap(po, R.id.search_btn);
        assertEquals(2, searches().size());
        // another date is a new query
        PoSteps.pick(po, R.id.calen_icon, 2026, 8, 1);
        // A different date makes the button search again, and this PO is found from the earlier
        // start.
        AppHost.tap(po, R.id.search_btn);
        assertTrue(PoSteps.screen(po) instanceof PoDetailFragment);
        // the search, then the details of the PO found
        assertEquals("09-01-2026", searches().get(2).param("startDate"));
        // The fourth call is the details lookup, asked for the same start date as the search.
        assertEquals("09-01-2026", searches().get(3).param("startDate"));
    }
}
