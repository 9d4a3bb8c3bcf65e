/*
 * Drives the contract-extension flow under Robolectric against the JSON that host.service serves.
 * Each test edits that data to set a contract's dates, walks the screens with the AppHost and
 * RentalsScreen helpers, then checks three things: the request the service recorded, the change it
 * made to the contract node, and the screens that follow. Every expected date is an offset from
 * TODAY, so the assertions hold on any day. start builds a new AppHost before each test and stop
 * shuts it down afterwards.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.row;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.rows;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tab;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tapInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Extending a contract: the new return date and its rules, the request, the confirmation and the lists after it. */
@RunWith(RobolectricTestRunner.class)
public class ExtendContractTest {

    /**
     * Read once when the class loads; every date in these tests is built from it, so the same base
     * is used when setting the data and when checking the screens.
     */
    private static final LocalDate TODAY = LocalDate.now();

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

    /** Contract 51840388 (the Overdue tab's only row) was due back some days ago, and the snapshot is from yesterday. */
    private ObjectNode overdueContract(int daysAgo) {
        // Index 1 of account 100200's contract array. The node is live, so the edits below are
        // what the app loads, and later assertions read the same node to see what the extension
        // wrote.
        ObjectNode contract = (ObjectNode) host.service.data().with("contracts").withArray("100200").get(1);
        // Stored in ISO form from LocalDate.toString. For daysAgo 3 the extend screen shows TODAY
        // minus three days as its estimated return.
        contract.put("estReturnDate", TODAY.minusDays(daysAgo).toString());
        contract.put("lastDateUpd", TODAY.minusDays(1).toString());
        return contract;
    }

    /**
     * Two-digit month, day and year joined by slashes, as the screens show dates; the request
     * carries the same fields without slashes (MMddyy).
     */
    static String shown(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("MM/dd/yy"));
    }

    /** Taps the return date field and picks a day in the date picker. */
    static void pick(Activity extend, LocalDate date) {
        AppHost.tap(extend, R.id.et_return_date);
        DatePickerDialog picker = (DatePickerDialog) AppHost.dialog();
        // DatePicker months run from 0 to 11 while getMonthValue runs from 1 to 12, hence the
        // minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Clicking the positive button is what hands the date to the dialog's listener; updateDate
        // alone only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted UI work run before callers read the field or an error dialog.
        AppHost.settle();
    }

    @Test
    public void extendAnOverdueContractToANewReturnDate() throws Exception {
        // Three days overdue, so any day from TODAY onward lies after the estimated return.
        ObjectNode contract = overdueContract(3);
        Activity rentals = RentalsScreen.rentals(host);
        tab(rentals, "Overdue");
        assertEquals(Arrays.asList("CONTRACT 51840388"), rows(rentals));
        // The row's ext_contract button starts the extend screen, which follow returns.
        tapInRow(rentals, 0, R.id.ext_contract);
        Activity extend = host.follow();
        assertEquals("EXTEND CONTRACT", text(extend, R.id.hertz_header));
        assertEquals(shown(TODAY.minusDays(3)), text(extend, R.id.est_return_date));

        pick(extend, TODAY.plusDays(14));
        assertEquals(shown(TODAY.plusDays(14)), text(extend, R.id.et_return_date));
        AppHost.type(extend, R.id.et_comments, "Slab pour moved");
        // nextBtn sends the request; the checks below read the first recorded
        // extendContractService call.
        AppHost.tap(extend, R.id.nextBtn);

        ServiceStandIn.Call sent = host.service.calls("extendContractService").get(0);
        assertEquals("pat.rivera@example.com", sent.param("userId"));
        assertEquals("HG", sent.param("companyCode"));
        assertEquals("UPD", sent.param("modeFlag"));
        assertEquals("51840388", sent.param("contractNumber"));
        // The date travels as MMddyy, unlike the slashed form on screen.
        assertEquals(TODAY.plusDays(14).format(DateTimeFormatter.ofPattern("MMddyy")), sent.param("newReturnDate"));
        // contactName is two comma-joined parts, in the opposite order to the one the release
        // request sends.
        assertEquals("Pat, Rivera", sent.param("contactName"));
        assertEquals("2395550101", sent.param("contactPhone"));
        assertEquals("pat.rivera@example.com", sent.param("contactEmail"));
        assertEquals("Slab pour moved", sent.param("contactComment"));
        // The service updated the contract node in place, so the node taken before the call now
        // holds the new date in ISO form.
        assertEquals(TODAY.plusDays(14).toString(), contract.path("estReturnDate").asText());

        Activity thanks = host.follow();
        // For an extension, request_no on the confirmation holds the new return date rather than a
        // request number.
        assertTrue(thanks instanceof RentalsItemDetailsActivity);
        assertEquals(Arrays.asList(shown(TODAY.plusDays(14)), thanks.getString(R.string.str_ext_text)),
                Arrays.asList(text(thanks, R.id.request_no), text(thanks, R.id.rentalReviewTxt)));

        // back on the rentals (the confirmation cleared the extend screen), the lists are loaded
        // again: the contract shows its new date and is no longer overdue
        AppHost.tap(thanks, R.id.okbtn);
        // Finishing the extend screen in the test lets back land on the rentals activity.
        extend.finish();
        host.back();
        // Counting only calls whose path holds getUniqueContractDetailService gives two: one when
        // rentals first opened and one on return.
        assertEquals(2, host.service.calls("customerInfo").stream().filter(call -> call.path.contains("/getUniqueContractDetailService/")).count());
        // Row 1 of the default list is this contract, and column 2 is its return date.
        assertEquals(shown(TODAY.plusDays(14)), row(rentals, 1).get(2));
        tab(rentals, "Overdue");
        assertEquals(Arrays.asList(), rows(rentals));
    }

    /** The extend screen of contract 51840388, opened from its details. */
    private Activity extendFromDetails() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        // Row 1 of the default tab is 51840388. item_layout opens its details, and ext_contract
        // there opens the same extend screen as the row button.
        tapInRow(rentals, 1, R.id.item_layout);
        Activity details = host.follow();
        AppHost.tap(details, R.id.ext_contract);
        return host.follow();
    }

    @Test
    public void theNewDateIsFromTheEstimatedReturnWithinAYearAndNotPast() throws Exception {
        // Estimated return three days back, so the accepted window runs from TODAY to one year
        // after that estimate.
        overdueContract(3);
        Activity extend = extendFromDetails();
        assertEquals(shown(TODAY.minusDays(3)), text(extend, R.id.est_return_date));

        // Four days back is before the estimate, so the first rule refuses it.
        pick(extend, TODAY.minusDays(4));
        assertEquals(Arrays.asList("ERROR", "Return Date can't be less than EST. Return Date.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // TODAY minus two days plus a year is one day past the estimate plus a year, so the
        // one-year bound refuses it.
        pick(extend, TODAY.minusDays(2).plusYears(1));
        assertEquals(Arrays.asList("ERROR", "Return Date should be with in 1 Year from EST. Return Date.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // One day back is after the estimate but before TODAY, so only the not-in-the-past rule
        // applies.
        pick(extend, TODAY.minusDays(1));
        assertEquals(Arrays.asList("ERROR", "Return Date should not be less than Current Date.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // Each refused pick leaves the field empty.
        assertEquals("", text(extend, R.id.et_return_date));

        // without a date nothing is sent
        AppHost.tap(extend, R.id.nextBtn);
        assertEquals(Arrays.asList(extend.getString(R.string.error_title), extend.getString(R.string.validate_returndate), "OK"),
                AppHost.dialogTexts());
        assertEquals(0, host.service.calls("extendContractService").size());
        AppHost.dismissDialog();

        // a day inside the year is taken
        pick(extend, TODAY.minusDays(4).plusYears(1));
        // TODAY minus four days plus a year is one day inside the bound of TODAY minus three plus
        // a year.
        assertEquals(shown(TODAY.minusDays(4).plusYears(1)), text(extend, R.id.et_return_date));
    }

    @Test
    public void aRefusedOrFailedExtensionSaysSoAndStays() throws Exception {
        // Kept so it can be put back after the removal below.
        ObjectNode contract = overdueContract(3);
        Activity extend = extendFromDetails();
        pick(extend, TODAY.plusDays(5));

        // the contract was closed meanwhile
        host.service.data().with("contracts").withArray("100200").remove(1);
        AppHost.tap(extend, R.id.nextBtn);
        // A refusal shows serverissue_title with the service's own message.
        assertEquals(Arrays.asList(extend.getString(R.string.serverissue_title), "Contract not found", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // No activity started, so the screen stays put.
        assertEquals(null, host.nextStarted());

        // the back end out of reach
        host.service.data().with("contracts").withArray("100200").insert(1, contract);
        // Stopping the service makes the next send fail to connect, which shows error_title with
        // server_down.
        host.service.stop();
        AppHost.tap(extend, R.id.nextBtn);
        assertEquals(Arrays.asList(extend.getString(R.string.error_title), extend.getString(R.string.server_down), "OK"), AppHost.dialogTexts());
        // The date is unchanged because neither attempt reached the update.
        assertEquals(TODAY.minusDays(3).toString(), contract.path("estReturnDate").asText());
    }
}
