/*
 * Covers the Add New PO form reached from the PO home, checking both the requests sent to host's
 * service and the orders it stores. The first test fills every field, confirms the dialog, and
 * follows the new PO into the list and its details. The second submits the form after each single
 * change to show the order in which the checks fire. That order is the empty fields first, then
 * the duplicate number, then the date order, and last the number format after confirming. The
 * expectAlert helper reads and closes each single-button alert between steps.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.po.ui.PoAddNewFragment;
import com.lansara.hercmobileapp.po.ui.PoManagementFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Adding a new PO to the account's PO table from the PO home. */
@RunWith(RobolectricTestRunner.class)
public class PoAddNewTest {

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
     * Asserts the open dialog holds exactly a title, a message and one OK button, then dismisses
     * it so the next submit raises a fresh dialog.
     */
    private static void expectAlert(String title, String message) {
        assertEquals("[" + title + ", " + message + ", OK]", AppHost.dialogTexts().toString());
        AppHost.dismissDialog();
    }

    @Test
    public void aNewPoIsConfirmedAddedAndListed() throws Exception {
        Activity po = PoSteps.poHome(host);
        AppHost.tap(po, R.id.add_new_po_btn);
        assertTrue(PoSteps.screen(po) instanceof PoAddNewFragment);
        assertEquals("Add New PO", text(po, R.id.hertz_header));
        AppHost.type(po, R.id.edit_po_number, "RB-NAP-1210");
        AppHost.type(po, R.id.edit_po_amount, "125000");
        // Grouping commas appear only in the field; the insert request below carries the bare
        // digits.
        assertEquals("125,000", text(po, R.id.edit_po_amount));
        AppHost.choose(po, R.id.edit_po_type, "Project");
        // The month argument counts from zero: 0 comes back as 01 in the request and 8 as 09.
        PoSteps.pick(po, R.id.po_start_date_pick, 2027, 0, 4);
        PoSteps.pick(po, R.id.po_end_date_pick, 2027, 8, 30);
        assertEquals("1/4/2027", text(po, R.id.po_start_date));
        AppHost.tap(po, R.id.submit_btn);
        assertEquals("[Add New PO, Are you sure you want to add this PO? \n Note: this PO will not be linked with our internal system until you choose Settings->Import in the table after adding., Cancel, Add]",
                AppHost.dialogTexts().toString());
        // android.R.id.button1 is the dialog's positive button, here Add, and the insertNewPo call
        // is read right after tapping it.
        AppHost.tapDialog(android.R.id.button1);
        ServiceStandIn.Call insert = host.service.calls("insertNewPo").get(0);
        assertEquals("125000", insert.param("poAmount"));
        assertEquals("01-04-2027", insert.param("startDate"));
        assertEquals("09-30-2027", insert.param("endDate"));
        // No field on the form was filled with this value; it is sent alongside the typed ones.
        assertEquals("pat.rivera@example.com", insert.param("username"));
        assertEquals("[Add New PO, PO #RB-NAP-1210 has been successfully added., OK]", AppHost.dialogTexts().toString());
        AppHost.tapDialog(android.R.id.button1);

        assertTrue(PoSteps.screen(po) instanceof PoManagementFragment);
        // The new PO lands last, making five rows for the account.
        assertEquals(Arrays.asList("PO #RB-NAP-1099", "PO #RB-NAP-1160", "PO #RB-NAP-1187", "PO #RB-NAP-1205", "PO #RB-NAP-1210"),
                AppHost.rows(po, R.id.po_list));
        // Index 4 is the fifth stored order, the one just inserted, since the account held four
        // before.
        JsonNode added = host.service.data().get("purchaseOrders").get("100200").get("orders").get(4);
        assertEquals("Project", added.get("type").asText());
        PoSteps.openPo(po, "RB-NAP-1210");
        assertEquals("$125,000.00", text(po, R.id.po_amount_value));
        assertEquals("01/04/2027", text(po, R.id.est_po_balance_value));
    }

    @Test
    public void theFieldsTheNumberTheDatesAndTheAccountsFormatsAreChecked() throws Exception {
        Activity po = PoSteps.poHome(host);
        AppHost.tap(po, R.id.add_new_po_btn);
        String error = po.getString(R.string.error_title);
        AppHost.tap(po, R.id.submit_btn);
        // Each empty required field is reported alone, in the order number, amount, start date and
        // end date; filling one moves the check on to the next.
        expectAlert(error, po.getString(R.string.po_number_validate));
        AppHost.type(po, R.id.edit_po_number, "RB-NAP-1187");
        AppHost.tap(po, R.id.submit_btn);
        expectAlert(error, po.getString(R.string.po_amount_validate));
        AppHost.type(po, R.id.edit_po_amount, "900");
        AppHost.tap(po, R.id.submit_btn);
        expectAlert(error, po.getString(R.string.start_date_validate));
        PoSteps.pick(po, R.id.po_start_date_pick, 2027, 5, 1);
        AppHost.tap(po, R.id.submit_btn);
        expectAlert(error, po.getString(R.string.end_date_validate));
        PoSteps.pick(po, R.id.po_end_date_pick, 2027, 4, 1);
        AppHost.tap(po, R.id.submit_btn);
        // With every field set, the duplicate number is reported before the dates are compared,
        // although the end date here precedes the start.
        expectAlert("Add New PO", "This PO #RB-NAP-1187 is already in use. Please add a unique PO # or update the existing PO");
        // A number not in use passes the duplicate check, so the date order check is reached.
        AppHost.type(po, R.id.edit_po_number, "RB-1211");
        AppHost.tap(po, R.id.submit_btn);
        expectAlert("Add New PO", "Start Date should be lesser than End Date");
        PoSteps.pick(po, R.id.po_end_date_pick, 2027, 6, 1);
        // The dates are now in order, so submit raises the Cancel/Add confirmation instead of an
        // alert.
        AppHost.tap(po, R.id.submit_btn);
        // Cancel sends nothing
        AppHost.tapDialog(android.R.id.button2);
        assertEquals(0, host.service.calls("insertNewPo").size());
        AppHost.tap(po, R.id.submit_btn);
        AppHost.tapDialog(android.R.id.button1);
        // the account takes PO #s of the form RB-NAP-####
        expectAlert("Add New PO", "Invalid PO # format");
        // The failed format check leaves four stored orders and keeps the form on screen.
        assertEquals(4, host.service.data().get("purchaseOrders").get("100200").get("orders").size());
        assertTrue(PoSteps.screen(po) instanceof PoAddNewFragment);
    }
}
