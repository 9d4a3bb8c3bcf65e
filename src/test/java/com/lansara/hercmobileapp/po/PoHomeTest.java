/*
 * Checks the PO tool's home screen in three cases. The first covers the account header, the rows
 * of the list, the request that fetched them and the View Details button on a row. The second
 * covers the PO # formats dialog on the add form before and after switching to the second account.
 * The third covers an account whose stored orders are emptied, and a return from the account list
 * after the service base URL has been changed.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.po.ui.PoDetailFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The PO tool's home: the account header, the account's PO list by end date, the PO # formats and the account switch. */
@RunWith(RobolectricTestRunner.class)
public class PoHomeTest {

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
    public void theHomeListsTheAccountsPosByEndDateAndEachRowOpensItsDetails() throws Exception {
        Activity po = PoSteps.poHome(host);
        assertEquals("PO Management", text(po, R.id.hertz_header));
        assertEquals("Account 100200", text(po, R.id.acct_num));
        assertEquals("Rivera Builders - Naples", text(po, R.id.acct_name));
        assertEquals("LAST UPDATED: 12/12/26", text(po, R.id.last_updated_time));
        assertEquals(Arrays.asList("PO #RB-NAP-1099", "PO #RB-NAP-1160", "PO #RB-NAP-1187", "PO #RB-NAP-1205"), AppHost.rows(po, R.id.po_list));
        // each row shows the fields stored for its PO: amount, remaining, type, status, start, end and created dates
        ListView list = po.findViewById(R.id.po_list);
        // Row 1 carries all nine texts: amount, remaining, type, status, three dates and the
        // button label.
        assertEquals("[PO #RB-NAP-1160, $15,000.00, $7,827.50, Standard, Active, 08/15/2026, 12/31/2026, 08/10/2026, View Details]",
                AppHost.texts(list.getAdapter().getView(1, null, list)).toString());
        // This row gives one text fewer, with no type shown, and its remaining sum reads Not
        // Available.
        assertEquals("[PO #RB-NAP-1205, $8,000.00, Not Available, Active, 12/01/2026, 06/30/2027, 12/01/2026, View Details]",
                AppHost.texts(list.getAdapter().getView(3, null, list)).toString());
        ServiceStandIn.Call request = host.service.calls("getPoList").get(0);
        // The list request is keyed by the account number shown in the header.
        assertEquals("100200", request.param("customerNumber"));

        // View Details opens the PO with its own start date
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.view_details_btn).performClick();
        // settle lets the work posted by the click finish before the screen is read.
        AppHost.settle();
        assertTrue(PoSteps.screen(po) instanceof PoDetailFragment);
        assertEquals("PO #RB-NAP-1160", text(po, R.id.reqNo));
        // The detail request sends the PO's start date with dashes, while the list shows it with
        // slashes.
        assertEquals("08-15-2026", host.service.calls("searchPo").get(0).param("startDate"));
        assertEquals("$15,000.00", text(po, R.id.po_amount_value));
    }

    @Test
    public void switchingTheAccountShowsItsPosAndItsPoNumberFormats() throws Exception {
        Activity po = PoSteps.poHome(host);
        AppHost.tap(po, R.id.add_new_po_btn);
        AppHost.tap(po, R.id.iconinfo);
        assertEquals("PO # Formats", AppHost.dialogTexts().get(0));
        // The first account's dialog lists its allowed PO # patterns as bullets.
        assertTrue(AppHost.dialogTexts().get(1), AppHost.dialogTexts().get(1).startsWith("• RB-NAP-#### \n # - Numeric Value"));
        AppHost.dismissDialog();
        // Back returns to the home, so the account switch starts from there.
        AppHost.pressBack(po);

        PoSteps.switchAccount(host, po, 1);
        assertEquals("Account 100201", text(po, R.id.acct_num));
        assertEquals("Rivera Builders - Tampa", text(po, R.id.acct_name));
        assertEquals(Arrays.asList("PO #RB-TPA-0347"), AppHost.rows(po, R.id.po_list));
        List<ServiceStandIn.Call> lists = host.service.calls("getPoList");
        // The latest list call is the one for the switched account.
        assertEquals("100201", lists.get(lists.size() - 1).param("customerNumber"));
        AppHost.tap(po, R.id.add_new_po_btn);
        AppHost.tap(po, R.id.iconinfo);
        // An account with no rules gets a fixed message in the same dialog.
        assertEquals("[PO # Formats, No PO format rules available, OK]", AppHost.dialogTexts().toString());
    }

    @Test
    public void anAccountWithoutPosShowsNoRecordsAndAFailedAccountRequestShowsAnAlert() throws Exception {
        ((ObjectNode) host.service.data().get("purchaseOrders").get("100200")).putArray("orders");
        Activity po = PoSteps.poHome(host);
        assertEquals("[No Records Found, OK]", AppHost.dialogTexts().toString());
        AppHost.dismissDialog();
        // The empty list is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, po.findViewById(R.id.po_list).getVisibility());

        // back from the account list with the back end out of reach
        AppHost.tap(po, R.id.acct_header_layout);
        Activity accounts = host.follow();
        AppHost.tapRow(accounts, R.id.search_list, 1);
        // The base URL is a static field, so the new value applies to the next request, the one
        // the resumed screen makes.
        AppUrls.SERVICE_BASE_URL = "http://127.0.0.1:9";
        host.resumeTop();
        // Resuming the PO screen after an account is picked sends a new request; it fails, and the
        // server_down alert shows.
        assertEquals("[" + po.getString(R.string.error_title) + ", " + po.getString(R.string.server_down) + ", OK]", AppHost.dialogTexts().toString());
    }
}
