/*
 * Drives the PO tool under Robolectric through two flows: importing a PO that a search found only
 * in the rental system, and updating a PO already in the PO table. Each test gets a fresh AppHost
 * with the US country chosen and stops it afterwards, so changes to the service data do not carry
 * over to the next test. This includes edits to the order list of account 100200 under
 * purchaseOrders. The tests tap through the screens in the order a user would. After each step
 * they check the requests the service recorded, the dialog texts shown and which fragment sits in
 * the PO container.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.po.ui.POImportFragment;
import com.lansara.hercmobileapp.po.ui.POUpdateFragment;
import com.lansara.hercmobileapp.po.ui.PoDetailFragment;
import com.lansara.hercmobileapp.po.ui.PoManagementFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Importing a PO the rental system has into the PO table, and updating a PO of the table. */
@RunWith(RobolectricTestRunner.class)
public class PoImportUpdateTest {

    /**
     * Created in start and stopped in stop; the tests read its service both for the calls the app
     * sent and for the data the service kept.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Set before any screen opens; the expected texts below, such as dollar amounts and
        // month-first dates, are written for this country.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Passes only when the one dialog showing has exactly this title, this message and a single OK
     * button, in that order. It then dismisses the dialog so the next submit starts with none
     * open.
     */
    private static void expectAlert(String title, String message) {
        assertEquals("[" + title + ", " + message + ", OK]", AppHost.dialogTexts().toString());
        AppHost.dismissDialog();
    }

    /**
     * Reads what the service stored for account 100200 after a call. In the first test the
     * imported PO is found at index 4 of this list.
     */
    private JsonNode order(int index) {
        return host.service.data().get("purchaseOrders").get("100200").get("orders").get(index);
    }

    @Test
    public void anImportedPoJoinsTheTableAndItsDetailsOpen() throws Exception {
        // The month argument counts from 0, so picking 9 makes the request below carry month 10.
        // The positive button of the record-found dialog opens the import form.
        Activity po = PoSteps.poHome(host);
        PoSteps.search(po, "RB-NAP-1192", 2026, 9, 1);
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(PoSteps.screen(po) instanceof POImportFragment);
        AppHost.type(po, R.id.edit_po_amount, "30000");
        PoSteps.pick(po, R.id.po_end_date_pick, 2027, 2, 31);
        AppHost.tap(po, R.id.submit_btn);
        // The first importNewPo request; its dates go out in MM-dd-yyyy form, although the form
        // shows them with slashes.
        ServiceStandIn.Call request = host.service.calls("importNewPo").get(0);
        assertEquals("10-01-2026", request.param("startDate"));
        assertEquals("03-31-2027", request.param("endDate"));
        assertEquals("30000", request.param("poAmount"));
        assertEquals("[Import PO, PO #RB-NAP-1192 has successfully been imported! You can now view and manage your purchase order by selecting View Details for this PO., OK]",
                AppHost.dialogTexts().toString());
        // Dismissing the success alert is what brings the home back and opens the imported PO's
        // details.
        AppHost.tapDialog(android.R.id.button1);

        // back on the home, the imported PO's details open
        assertTrue(PoSteps.screen(po) instanceof PoDetailFragment);
        assertEquals("PO #RB-NAP-1192", text(po, R.id.reqNo));
        assertEquals("$30,000.00", text(po, R.id.po_amount_value));
        // invoiced 4,428.00 unpaid; a month of the telehandler on rent (3,900.00) to bill
        assertEquals("$4,428.00", text(po, R.id.invoice_unpaid_value));
        // Worked: 30,000.00 amount minus 4,428.00 invoiced unpaid minus 3,900.00 still to bill
        // leaves 21,672.00.
        assertEquals("$21,672.00", text(po, R.id.est_po_balance_value));
        assertEquals("RB-NAP-1192", order(4).get("poNum").asText());
        // The service stored the import under the searched number, flagged inRm.
        assertTrue(order(4).get("inRm").asBoolean());
        // Back from the details lands on the management list, which now includes the imported PO.
        AppHost.pressBack(po);
        assertTrue(PoSteps.screen(po) instanceof PoManagementFragment);
        assertTrue(AppHost.rows(po, R.id.po_list).contains("PO #RB-NAP-1192"));
    }

    @Test
    public void theImportChecksItsFieldsTheNumberSearchedAndTheDates() throws Exception {
        // the account's first PO
        ((ObjectNode) host.service.data().get("purchaseOrders").get("100200")).putArray("orders");
        Activity po = PoSteps.poHome(host);
        // With no orders stored, the home shows a dialog first; it is dismissed so the search can
        // be typed.
        AppHost.dismissDialog();
        // Year 0 skips the date pick, so the search carries no chosen start date.
        PoSteps.search(po, "RB-NAP-1192", 0, 0, 0);
        AppHost.tapDialog(android.R.id.button1);
        // no date was searched: the import starts today
        assertEquals("", text(po, R.id.po_start_date));
        // Read from resources so the check follows the app's own strings.
        String error = po.getString(R.string.error_title);
        // The checks run in a fixed order: amount first, then end date, then the number must match
        // the one searched, then start must come before end. Each submit below clears one of them.
        AppHost.tap(po, R.id.submit_btn);
        expectAlert(error, po.getString(R.string.po_amount_validate));
        AppHost.type(po, R.id.edit_po_amount, "30000");
        AppHost.tap(po, R.id.submit_btn);
        expectAlert(error, po.getString(R.string.end_date_validate));
        // Month 0 of the same year gives an end date that is not after a start of today, which the
        // last check catches once the number is set back.
        PoSteps.pick(po, R.id.po_end_date_pick, 2026, 0, 31);
        AppHost.type(po, R.id.edit_po_number, "RB-NAP-1193");
        AppHost.tap(po, R.id.submit_btn);
        expectAlert(error, "No matches for the PO# you have entered. Please check the values entered.");
        AppHost.type(po, R.id.edit_po_number, "RB-NAP-1192");
        AppHost.tap(po, R.id.submit_btn);
        expectAlert("Import PO", "Start Date should be lesser than End Date");
        // None of the refused submits reached the service.
        assertEquals(0, host.service.calls("importNewPo").size());
        PoSteps.pick(po, R.id.po_end_date_pick, 2027, 11, 31);
        AppHost.tap(po, R.id.submit_btn);
        AppHost.tapDialog(android.R.id.button1);
        assertEquals("PO #RB-NAP-1192", text(po, R.id.reqNo));
        // with no list of the account's POs to check against, an update goes on to its confirmation
        PoSteps.action(po, "Update PO");
        AppHost.type(po, R.id.edit_po_amount, "35000");
        AppHost.tap(po, R.id.submit_btn);
        // Only the title is checked here, since the confirmation text depends on what changed.
        assertEquals("Update PO", AppHost.dialogTexts().get(0));
    }

    @Test
    public void anUpdateListsItsChangesAndTheDetailsShowTheNewValues() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1187");
        PoSteps.action(po, "Update PO");
        assertTrue(PoSteps.screen(po) instanceof POUpdateFragment);
        // The form is prefilled from the PO: number, amount with grouping, type, and start and end
        // dates in slash form. Linked contracts stay collapsed until their header is tapped.
        assertEquals("[Update PO, RB-NAP-1187, 60,000, Blanket, Start Date, 10/01/2026, 03/31/2027, Linked Contracts, Submit]", PoSteps.texts(po));
        AppHost.tap(po, R.id.resourcesname_layout);
        assertTrue(PoSteps.texts(po), PoSteps.texts(po).endsWith("Linked Contracts, CONTRACT #51840021, CONTRACT #51840502, Submit]"));
        // Submitting with nothing changed only shows a toast; no confirmation opens.
        AppHost.tap(po, R.id.submit_btn);
        assertEquals("No Changes made", ShadowToast.getTextOfLatestToast());

        AppHost.type(po, R.id.edit_po_amount, "65000");
        PoSteps.pick(po, R.id.po_end_date_pick, 2027, 3, 30);
        AppHost.tap(po, R.id.submit_btn);
        // The confirmation lists each changed field. The old amount appears as stored, without
        // grouping, and the new one with grouping. The new end date's month has no leading zero,
        // while the old date keeps it.
        assertEquals("[Update PO, Are you sure want to update\n PO Amount from 60000 to 65,000 ?\n PO End Date from 03/31/2027 to 4/30/2027 ?"
                + "\n Note: Updates apply to all linked contracts., Cancel, Update]", AppHost.dialogTexts().toString());
        AppHost.tapDialog(android.R.id.button1);
        // The number is unchanged, so only updatePO is sent; oldPONum names the PO being updated.
        assertEquals(0, host.service.calls("updatePOContracts").size());
        assertEquals("RB-NAP-1187", host.service.calls("updatePO").get(0).param("oldPONum"));
        assertEquals("[Update PO, PO #RB-NAP-1187 has successfully been updated!, OK]", AppHost.dialogTexts().toString());
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(PoSteps.screen(po) instanceof PoDetailFragment);
        assertEquals("$65,000.00", text(po, R.id.po_amount_value));
        // The service stored the new end date in dash form.
        assertEquals("04-30-2027", order(0).get("endDate").asText());
    }

    @Test
    public void aNewNumberMovesTheLinkedContractsAndTheScreensFollowIt() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1187");
        PoSteps.action(po, "Update PO");
        AppHost.type(po, R.id.edit_po_number, "RB-NAP-1160");
        AppHost.tap(po, R.id.submit_btn);
        // A number another PO of the table already uses is refused with an alert before any
        // request.
        expectAlert("Update PO", "This PO #RB-NAP-1160 is already in use. Please add a unique PO # or update the existing PO");
        AppHost.type(po, R.id.edit_po_number, "RB-NAP-1188");
        AppHost.tap(po, R.id.submit_btn);
        // Confirms the update; the new number also moves the linked contracts.
        AppHost.tapDialog(android.R.id.button1);
        // The linked contracts go out first as one comma-joined list of their numbers.
        assertEquals("51840021,51840502", host.service.calls("updatePOContracts").get(0).param("contractList"));
        assertEquals("RB-NAP-1188", host.service.calls("updatePO").get(0).param("poNumber"));
        // Dismissing the success alert returns to the details, now under the new number.
        AppHost.tapDialog(android.R.id.button1);

        assertEquals("PO #RB-NAP-1188", text(po, R.id.reqNo));
        assertEquals(Arrays.asList("Contract #51840021", "Contract #51840502"), AppHost.rows(po, R.id.linked_contracts_list));
        // its history came along, with the change; the details keep the new number after it
        PoSteps.action(po, "View PO Changes");
        assertEquals("PO #RB-NAP-1188", text(po, R.id.po_no_header));
        AppHost.type(po, R.id.productSearch, "changed from RB-NAP-1187");
        // Searching the change entry by the old number keeps the summary list shown, so the
        // history moved with the PO.
        assertEquals(View.VISIBLE, po.findViewById(R.id.po_summary_list).getVisibility());
        AppHost.pressBack(po);
        assertEquals("PO #RB-NAP-1188", text(po, R.id.reqNo));
        AppHost.pressBack(po);
        // The table lists the new number in place of the old one.
        assertEquals(Arrays.asList("PO #RB-NAP-1099", "PO #RB-NAP-1160", "PO #RB-NAP-1188", "PO #RB-NAP-1205"), AppHost.rows(po, R.id.po_list));
    }
}
