/*
 * Robolectric tests of a business user's checkout. review signs in, puts a 19 ft scissor lift in
 * the cart and opens the review form, which the tests fill, send and follow to the confirmation
 * screen. The UserRole held in the account's service data decides the path: as loaded, a send
 * files an approval request after a validation-only reservation, while admin books the
 * reservation, mails the job site and earns points. Other tests walk the form's checks one field
 * at a time, save a new job site but refuse a second under the same name, and show that a refused
 * or unreachable request keeps the cart. Helpers read and change the service data directly to set
 * the role or country and to total the points ledger.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.CartReviewRequestFragment;
import com.lansara.hercmobileapp.catalog.ui.CartThankyouActivity;
import com.lansara.hercmobileapp.common.HomeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user's checkout: the review form, saved job sites, the request sent, the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The signed-in user's email, used to sign in and to find that user's account record, points
     * entries and cart rows.
     */
    private static final String PAT = "pat.rivera@example.com";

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

    /** Pat (a business user) with a 19 ft scissor lift in the cart, on the review screen. */
    private Activity review() throws Exception {
        // Adds the item's 19 ft row to the cart, waits through later(1500), then opens the cart
        // from the header's right button.
        Activity home = ItemScreen.signedInOnItem(host, PAT, "Rental2024", "Aerial", "Scissor Lifts", "Electric Scissor Lift");
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        AppHost.later(1500);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        // Next moves from the cart to the review form, which is checked before the activity is
        // returned.
        AppHost.tap(home, R.id.cart_next_btn);
        assertTrue(shown(home) instanceof CartReviewRequestFragment);
        return home;
    }

    private static void agree(Activity home) {
        // Clicks only when the box is unticked, since a click toggles it and would untick a box
        // that is already ticked.
        CheckBox terms = home.findViewById(R.id.reviewcart_terms_checkBox);
        if (!terms.isChecked()) {
            terms.performClick();
        }
    }

    /** Types into a field, picks in a list, or ticks the terms, as the form needs. */
    private static void fill(Activity home, int id, String value) {
        // The state is a spinner, so it is chosen rather than typed; the terms box is only ticked,
        // and its value, null in the steps, is ignored.
        if (id == R.id.reviewcart_spinner_jobsite_address4) {
            AppHost.choose(home, id, value);
        } else if (id == R.id.reviewcart_terms_checkBox) {
            agree(home);
        } else {
            AppHost.type(home, id, value);
        }
    }

    private ObjectNode pat() {
        // Returns the account record itself from the service data, so a put on it changes what the
        // service sees on the next request; the test fails if no account has that email.
        for (JsonNode account : host.service.data().withArray("accounts")) {
            if (account.path("Email").asText().equals(PAT)) {
                return (ObjectNode) account;
            }
        }
        throw new AssertionError("no " + PAT);
    }

    private int points() {
        // Sums every ledger entry for the user, so it gives the whole balance: the confirmation's
        // 200 points on top of the 1500 the requester test ends with make 1700.
        int points = 0;
        for (JsonNode entry : host.service.data().withArray("pointsLedger")) {
            if (entry.path("Email").asText().equals(PAT)) {
                points += entry.path("Points").asInt();
            }
        }
        return points;
    }

    @Test
    public void aRequesterSendsTheCartToTheAccountAdminForApproval() throws Exception {
        Activity home = review();
        // The review header carries the account the cart is priced for.
        assertEquals("Account 100200", text(home, R.id.acct_number_cartreview));
        assertEquals("Rivera Builders - Naples", text(home, R.id.acct_name_cartreview));
        // Choosing a saved job site fills in its name, address, city, state spinner and ZIP.
        AppHost.choose(home, R.id.reviewcart_select_jobsite_input, "Naples Medical Center");
        assertEquals("Naples Medical Center", text(home, R.id.reviewcart_jobsite_name_input));
        assertEquals("1050 Pine Ridge Rd", text(home, R.id.reviewcart_jobsite_address1));
        assertEquals("Naples", text(home, R.id.reviewcart_jobsite_address3));
        assertEquals("Florida", ((Spinner) home.findViewById(R.id.reviewcart_spinner_jobsite_address4)).getSelectedItem());
        assertEquals("34108", text(home, R.id.reviewcart_jobsite_zipcode));
        AppHost.type(home, R.id.reviewcart_jobsite_address_po_number, "PO 7781");
        // delivery five minutes past midnight
        AppHost.tap(home, R.id.deliverytimeSelection);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) AppHost.dialog();
        time.updateTime(0, 5);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Hour 0 shows as 12 in the field, while the request below carries this time as 005.
        assertEquals("12:05 AM", text(home, R.id.deliverytimeSelection));
        agree(home);
        AppHost.tap(home, R.id.reviewcart_confirmation_button);

        // the order is only checked, then goes to the admin
        assertEquals("VALIDATE", host.service.last("reservationService").param("sourceID"));
        // Delivery stays selected, so the notes read just Delivery, unlike the Pickup: prefix in
        // the next test.
        assertEquals("Delivery", host.service.last("reservationService").param("deliveryNotes"));
        assertEquals("005", host.service.last("reservationService").param("startTime"));
        // Copies the approval requests the service stored, so a size of one shows exactly one
        // filing.
        List<JsonNode> sent = new java.util.ArrayList<>();
        host.service.data().withArray("approvalRequests").forEach(sent::add);
        assertEquals(1, sent.size());
        assertEquals("100200", sent.get(0).path("AccountNumber").asText());
        assertEquals("Naples Medical Center", sent.get(0).path("JobsiteName").asText());
        assertEquals("PO 7781", sent.get(0).path("PurchaseOrder").asText());
        // The approval carries the item's category and class codes as asserted, and a quantity of
        // 1.
        assertEquals("300", sent.get(0).path("equipCate").asText());
        assertEquals("1019", sent.get(0).path("equipClass").asText());
        assertEquals("1", sent.get(0).path("equipquantity").asText());
        // No job-site mail is sent while the order waits on approval.
        assertTrue(host.service.calls("cartReservationOnsiteMailMobile").isEmpty());
        // The balance does not grow for a request that is only awaiting approval.
        assertEquals(1500, points());

        // follow picks up the confirmation activity that the send started.
        Activity thanks = host.follow();
        assertTrue(thanks instanceof CartThankyouActivity);
        List<String> shown = AppHost.texts(thanks.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Your Rental Request has been sent to your account admin for approval. "
                + "You will receive a confirmation email once reviewed by your admin."));
        assertTrue(shown.toString(), shown.contains("Rental Location: Bonita Springs, FL-34134"));
        // The cart is emptied even though the order still waits on approval.
        assertEquals(0, cartRows(PAT).size());
    }

    @Test
    public void anotherRoleBooksTheReservationMailsTheJobSiteEarnsPointsAndSeesTheConfirmation() throws Exception {
        // The role is changed in the service data before review signs in, which sends this user
        // down the booking path.
        pat().put("UserRole", "admin");
        Activity home = review();
        AppHost.choose(home, R.id.reviewcart_select_jobsite_input, "Estero Parkway Bridge");
        // the saved site has no phone
        assertEquals("", text(home, R.id.reviewcart_jobsite_phoneno));
        // The form requires a phone, so one is typed into the empty field.
        AppHost.type(home, R.id.reviewcart_jobsite_phoneno, "(239) 555-0188");
        // Pickup replaces delivery, so the notes become Pickup: followed by the instructions, and
        // no start time is sent.
        AppHost.tap(home, R.id.pickup_radio);
        AppHost.type(home, R.id.reviewcart_instruction_text, "Gate code 4411");
        agree(home);
        AppHost.tap(home, R.id.reviewcart_confirmation_button);

        // The booking path sends Mobile as the source instead of VALIDATE.
        assertEquals("Mobile", host.service.last("reservationService").param("sourceID"));
        assertEquals("Pickup:Gate code 4411", host.service.last("reservationService").param("deliveryNotes"));
        assertEquals("", host.service.last("reservationService").param("startTime"));
        assertEquals("Estero Parkway Bridge", host.service.last("cartReservationOnsiteMailMobile").param("JobsiteName"));
        // The reservation number from the booking is passed on to the job-site mail.
        assertEquals("60230001", host.service.last("cartReservationOnsiteMailMobile").param("reservationnum"));
        assertEquals(1, host.service.data().withArray("onsiteMails").size());
        // No separate cartReservationMobile call is made on this path.
        assertTrue(host.service.calls("cartReservationMobile").isEmpty());
        assertEquals(1700, points());
        // The reservation is stored under the account number.
        assertTrue(host.service.data().path("reservations").path("100200").toString().contains("60230001"));

        Activity thanks = host.follow();
        assertTrue(thanks instanceof CartThankyouActivity);
        assertEquals("60230001", text(thanks, R.id.cart_reservationno));
        assertEquals("200 pts !", text(thanks, R.id.cart_earned_points));
        // The confirmation shows the branch phone, not the job-site phone typed above.
        assertEquals("239-555-0140", text(thanks, R.id.cart_phone_no));
        assertEquals(0, cartRows(PAT).size());

        // the call button asks for the phone permission first, then calls the branch
        AppHost.tap(thanks, R.id.cart_phone_no);
        // The first tap only requests CALL_PHONE; no call intent is sent until the permission is
        // granted.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(thanks).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(host.sent(Intent.ACTION_CALL));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.tap(thanks, R.id.cart_phone_no);
        // The second tap, with the permission held, starts the call to the branch number.
        host.follow();
        assertEquals("tel:239-555-0140", host.sent(Intent.ACTION_CALL).getDataString());

        AppHost.tap(thanks, R.id.cart_okay);
        // Okay finishes the confirmation and opens HomeActivity with the catalog option selected.
        assertTrue(thanks.isFinishing());
        Activity catalog = host.follow();
        assertTrue(catalog instanceof HomeActivity);
        assertEquals("catalog", catalog.getIntent().getStringExtra("OPTION_SELECTED"));
    }

    @Test
    public void theJobSiteFormIsCheckedFieldByFieldBeforeTheRequestGoes() throws Exception {
        Activity home = review();
        // each check in turn, then what the user types to pass it
        Object[][] steps = {
                {R.string.jobsite_name_validate, R.id.reviewcart_jobsite_name_input, "Fort Myers Yard"},
                {R.string.jobsite_phoneno_validate, R.id.reviewcart_jobsite_phoneno, "239555012345"},
                {R.string.phoneno_digits, R.id.reviewcart_jobsite_phoneno, "239555"},
                {R.string.phoneno_validation, R.id.reviewcart_jobsite_phoneno, "(239) 555-0123"},
                {R.string.jobsite_address_validate, R.id.reviewcart_jobsite_address1, "2200 Main St"},
                {R.string.jobsite_city_validate, R.id.reviewcart_jobsite_address3, "Fort Myers"},
                {R.string.jobsite_state_validate, R.id.reviewcart_spinner_jobsite_address4, "Florida"},
                {R.string.jobsite_zipcode_validate, R.id.reviewcart_jobsite_zipcode, "339"},
                {R.string.jobsite_zipcode_invalid, R.id.reviewcart_jobsite_zipcode, "33901"},
                {R.string.terms_condn, R.id.reviewcart_terms_checkBox, null},
        };
        // Each step taps send, expects the next check's message, dismisses it and fills that
        // field, so the rows must follow the form's own check order. The twelve-digit phone is
        // refused with phoneno_digits and the six-digit one with phoneno_validation. An empty ZIP
        // gets zipcode_validate and 339 gets zipcode_invalid.
        for (Object[] step : steps) {
            AppHost.tap(home, R.id.reviewcart_confirmation_button);
            assertEquals(Arrays.asList(home.getString(R.string.error_title), home.getString((Integer) step[0]), "OK"), AppHost.dialogTexts());
            AppHost.dismissDialog();
            fill(home, (Integer) step[1], (String) step[2]);
        }
        // No reservation request is made while any check fails.
        assertTrue(host.service.calls("reservationService").isEmpty());
    }

    @Test
    public void aBusinessUserSavesANewJobSiteOnceItsFieldsPassAndNotTwiceUnderOneName() throws Exception {
        Activity home = review();
        AppHost.tap(home, R.id.reviewcart_save_jobsite);
        // Saving with no name asks for one first; get(1) is the dialog's message line.
        assertEquals(home.getString(R.string.enter_jobsitename), AppHost.dialogTexts().get(1));
        AppHost.dismissDialog();
        AppHost.type(home, R.id.reviewcart_jobsite_name_input, "Fort Myers Yard");
        // Saving checks the fields in its own order, state before city, with no terms step; a
        // ten-digit phone passes at once.
        Object[][] steps = {
                {R.string.jobsite_phoneno_validate, R.id.reviewcart_jobsite_phoneno, "2395550123"},
                {R.string.jobsite_address_validate, R.id.reviewcart_jobsite_address1, "2200 Main St"},
                {R.string.jobsite_state_validate, R.id.reviewcart_spinner_jobsite_address4, "Florida"},
                {R.string.jobsite_city_validate, R.id.reviewcart_jobsite_address3, "Fort Myers"},
                {R.string.jobsite_zipcode_validate, R.id.reviewcart_jobsite_zipcode, "339"},
                {R.string.jobsite_zipcode_invalid, R.id.reviewcart_jobsite_zipcode, "33901"},
        };
        for (Object[] step : steps) {
            AppHost.tap(home, R.id.reviewcart_save_jobsite);
            assertEquals(home.getString((Integer) step[0]), AppHost.dialogTexts().get(1));
            AppHost.dismissDialog();
            fill(home, (Integer) step[1], (String) step[2]);
        }
        AppHost.tap(home, R.id.reviewcart_save_jobsite);
        // Once every field is valid the save succeeds; here get(0) is the success text at the top
        // of the dialog.
        assertEquals(home.getString(R.string.save_jobsite_success), AppHost.dialogTexts().get(0));
        AppHost.dismissDialog();
        // The new site is the third one stored for the account, at index 2.
        JsonNode saved = host.service.data().path("jobSites").path("100200").get(2);
        assertEquals("Fort Myers Yard", saved.path("LLocationName").asText());
        assertEquals("2200 Main St", saved.path("LAddress1").asText());
        // The spinner's Florida is stored as FL.
        assertEquals("FL", saved.path("LState").asText());
        assertEquals("33901", saved.path("LZip").asText());
        assertEquals("H101", host.service.last("addJobLocation").param("Branch"));
        // the list is loaded again with it
        AppHost.choose(home, R.id.reviewcart_select_jobsite_input, "Fort Myers Yard");

        // A second save under the same name fails, and the account still holds three sites.
        AppHost.tap(home, R.id.reviewcart_save_jobsite);
        assertEquals(Arrays.asList("Error", "Update Jobsite failed", "OK"), AppHost.dialogTexts());
        assertEquals(3, host.service.data().path("jobSites").path("100200").size());
    }

    @Test
    public void aRefusedOrUnreachableRequestShowsItsErrorAndKeepsTheCart() throws Exception {
        Activity home = review();
        AppHost.choose(home, R.id.reviewcart_select_jobsite_input, "Naples Medical Center");
        agree(home);
        // the user's company no longer takes the account's orders
        pat().put("Country", "CR");
        // With the account's country changed in the service data, the send is refused with the
        // service's message.
        AppHost.tap(home, R.id.reviewcart_confirmation_button);
        assertEquals(Arrays.asList("Error", "We could not find your account for this request.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // No approval is filed and the cart keeps its one row.
        assertTrue(host.service.data().withArray("approvalRequests").isEmpty());
        assertEquals(1, cartRows(PAT).size());

        // With the service stopped, the same tap brings the server-down dialog, the form stays in
        // place and the cart is kept.
        host.service.stop();
        AppHost.tap(home, R.id.reviewcart_confirmation_button);
        assertEquals(Arrays.asList(home.getString(R.string.error_title), home.getString(R.string.server_down), "OK"),
                AppHost.dialogTexts());
        assertEquals(1, cartRows(PAT).size());
        assertTrue(shown(home) instanceof CartReviewRequestFragment);
    }
}
