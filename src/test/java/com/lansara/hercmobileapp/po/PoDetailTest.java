/*
 * Checks the PO detail screen in three states: a PO that is synced, a PO kept only in the
 * account's table, and a PO the service holds that gets imported. Each test opens a PO through
 * PoSteps and reads several things. These are the screen texts, the sync icon through syncIcon,
 * the tab count and the actions popup. The tests also check requests and stored data through
 * host's service. Menu actions go through PoSteps.action or the popup helpers of AppHost. An
 * import changes the icon, the tabs and the money rows on the same screen.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.solutions.ui.CallDialogActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PO's details: its summary, sync indicator, contracts and invoices tabs and actions menu. */
@RunWith(RobolectricTestRunner.class)
public class PoDetailTest {

    /**
     * Full actions menu of a synced PO in popup order; the local PO's menu is this string with
     * View Invoices removed.
     */
    private static final String MENU = "[Call Us, Import PO, Link Contracts, Update PO, View Contracts, View Invoices, View PO Changes]";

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

    private static int tabs(Activity po) {
        return ((TabLayout) po.findViewById(R.id.simpleTabLayout)).getTabCount();
    }

    private static int syncIcon(Activity po) {
        ImageView icon = po.findViewById(R.id.sync_icon);
        // Yields 0 when the icon is hidden, otherwise the drawable resource the icon was created
        // from, so it compares directly with R.drawable ids.
        return icon.getVisibility() != View.VISIBLE ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSyncedPoShowsItsMoneyBothTabsAndTheFullMenu() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1187");
        // The remaining sum is the amount less unbilled rent and both invoiced sums: 60,000 -
        // 5,880 - 0 - 0 = 54,120.
        assertEquals("[PO Management, PO #RB-NAP-1187, PO Amount, $60,000.00, Unbilled On Rent, $5,880.00, Invoiced UnPaid, $0.00, "
                + "Invoiced Paid, $0.00, PO Amount Remaining, $54,120.00, View Contracts, View Invoices, Contract #51840021, Contract #51840502]",
                PoSteps.texts(po));
        assertEquals(0, syncIcon(po));
        assertEquals(2, tabs(po));

        AppHost.tap(po, R.id.menu_btn);
        assertEquals(MENU, AppHost.popupItems().toString());
        AppHost.tapPopupItem("View Invoices");
        // The invoices tab drops the contract rows, so the screen texts now end with the two tab
        // labels.
        assertTrue(PoSteps.texts(po), PoSteps.texts(po).endsWith("View Contracts, View Invoices]"));
        assertEquals(View.VISIBLE, po.findViewById(R.id.open_invoice_navigation).getVisibility());
        PoSteps.action(po, "View Contracts");
        assertEquals(Arrays.asList("Contract #51840021", "Contract #51840502"), AppHost.rows(po, R.id.linked_contracts_list));

        PoSteps.action(po, "Call Us");
        // nextStarted returns the intent the Call Us action launched; the number travels in its
        // DIAL_PHONENO extra.
        Intent call = host.nextStarted();
        assertEquals(CallDialogActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("888-555-0142", call.getStringExtra("DIAL_PHONENO"));
    }

    @Test
    public void aLocalPoShowsItsTableFieldsOneTabAndCannotBeImportedWhenTheRentalSystemLacksIt() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1205");
        // A PO kept only in the table shows Not Available as its remaining sum and lists its table
        // fields in place of the money rows.
        assertEquals("[PO Management, PO #RB-NAP-1205, PO Amount, $8,000.00, PO Amount Remaining, Not Available, Type, "
                + "Status, Active, Start Date, 12/01/2026, View Contracts, " + po.getString(R.string.po_no_linked_contracts) + "]", PoSteps.texts(po));
        assertEquals(R.drawable.po_sync, syncIcon(po));
        assertEquals(1, tabs(po));
        AppHost.tap(po, R.id.menu_btn);
        assertEquals(MENU.replace("View Invoices, ", ""), AppHost.popupItems().toString());
        AppHost.tapPopupItem("Import PO");
        // Import asks the service by number; when the service lacks the PO, an alert says so and
        // the PO stays local.
        assertEquals("RB-NAP-1205", host.service.calls("importAvailablePo").get(0).param("poNumber"));
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().get(0).startsWith("This PO is not in our internal system."));
        AppHost.dismissDialog();

        // a synced PO the rental system no longer has shows the not-linked icon
        AppHost.pressBack(po);
        PoSteps.openPo(po, "RB-NAP-1099");
        // This PO was synced, yet its icon is the not-linked one rather than hidden.
        assertEquals(R.drawable.rm_not_linked_icon, syncIcon(po));
    }

    @Test
    public void aPoTheRentalSystemHasOffersTheImportAndOnceImportedShowsItsMoney() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.switchAccount(host, po, 1);
        PoSteps.openPo(po, "RB-TPA-0347");
        // A PO the service holds but the table has not imported prompts an import on opening;
        // Cancel (button2) keeps it local with the sync icon and one tab.
        assertEquals("[Record Found, Please import the record and manage in the PO Management Tool, Cancel, Import]", AppHost.dialogTexts().toString());
        AppHost.tapDialog(android.R.id.button2);
        assertEquals(R.drawable.po_sync, syncIcon(po));
        assertEquals(1, tabs(po));

        PoSteps.action(po, "Import PO");
        // The import request carries the PO's start date as month-day-year joined by dashes.
        assertEquals("11-15-2026", host.service.calls("importAvailablePo").get(0).param("startDate"));
        assertTrue(host.service.data().get("purchaseOrders").get("100201").get("orders").get(0).get("inRm").asBoolean());
        // Once it is stored with inRm true, the icon hides and the invoices tab returns.
        assertEquals(0, syncIcon(po));
        assertEquals(2, tabs(po));
        assertEquals("$40,000.00", text(po, R.id.po_amount_value));
        // a month of the contract's rent still to bill: 2 x 1,850 + 860 + 1,380
        assertEquals("$5,940.00", text(po, R.id.unbilled_value));
        // Remaining is 40,000 - 5,940 = 34,060.
        assertEquals("$34,060.00", text(po, R.id.est_po_balance_value));
        assertEquals(Arrays.asList("Contract #51852210"), AppHost.rows(po, R.id.linked_contracts_list));
        ListView contracts = po.findViewById(R.id.linked_contracts_list);
        View row = contracts.getAdapter().getView(0, null, contracts);
        // The plus icon expands the row in place, adding the contract's dates and job site to the
        // same view's texts.
        row.findViewById(R.id.plus_icon).performClick();
        assertEquals("[Contract #51852210, 11-23-2026, 02-19-2027, WESTSHORE OFFICE TOWER, 4950 W Kennedy Blvd, Tampa, FL]", AppHost.texts(row).toString());
    }
}
