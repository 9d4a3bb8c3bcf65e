/*
 * Drives a guest's checkout end to end under Robolectric: each test builds a two-item guest cart
 * through CartTest, opens the guest form, types the four contact fields and taps the checkout
 * button. It then reads back what reached the host's service and what the app showed. The success
 * path checks the request body field by field, the emptied GUEST cart, and the confirmation
 * activity's texts, mail intent and call intent. The failure path walks the form's checks in order
 * and ends with a request the service refuses while the cart is kept.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.Login.ui.GuestCheckoutFragment;
import com.lansara.hercmobileapp.catalog.ui.CartThankyouActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest's checkout from the cart: the contact form, the request sent, the guest confirmation. */
@RunWith(RobolectricTestRunner.class)
public class GuestCheckoutTest {

    /**
     * Created anew before each test and stopped after it, so recorded service calls and edited
     * service data never carry from one test into the next.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Chosen before any screen opens; the second test later makes the cart's branch refuse
        // requests from this country.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** A guest's cart of both electric scissor lifts, on the guest checkout form. */
    private Activity guestForm() throws Exception {
        // The cart holds two rows, so the comma-joined request fields checked below carry one
        // entry per row, in cart order.
        Activity home = CartTest.guestCartOfTwo(host);
        AppHost.tap(home, R.id.cart_next_btn);
        // The guest option is tapped after the cart's next button; the assert stops the test early
        // if the form did not open, rather than letting the later taps hit missing views.
        AppHost.tap(home, R.id.acctguestCheckout);
        assertTrue(shown(home) instanceof GuestCheckoutFragment);
        return home;
    }

    /**
     * Always types all four fields in form order; an empty string leaves a field blank, which the
     * validation test uses to reach each check in turn.
     */
    private static void contact(Activity home, String first, String last, String email, String phone) {
        AppHost.type(home, R.id.guest_firstname_edittext, first);
        AppHost.type(home, R.id.guest_lastname_edittext, last);
        AppHost.type(home, R.id.guest_emailID_edittext, email);
        AppHost.type(home, R.id.guest_phone_edittext, phone);
    }

    @Test
    public void aGuestSendsTheCartWithContactDetailsAndSeesTheRequestNumber() throws Exception {
        Activity home = guestForm();
        contact(home, "Jordan", "Ellis", "jordan.ellis@example.com", "239-555-0166");
        AppHost.tap(home, R.id.guest_checkout);

        // Index 0 is the first stored guest request; this test taps checkout only once, so it is
        // the one just sent.
        JsonNode sent = host.service.data().withArray("guestRequests").get(0);
        assertEquals("Jordan", sent.path("FirstName").asText());
        assertEquals("Ellis", sent.path("LastName").asText());
        assertEquals("jordan.ellis@example.com", sent.path("EmailId").asText());
        assertEquals("239-555-0166", sent.path("contactNo").asText());
        // One entry per cart row: both rows are category 300, classes 1019 and 1032, one of each.
        assertEquals("300,300", sent.path("equipCategory").asText());
        assertEquals("1019,1032", sent.path("equipClass").asText());
        assertEquals("1,1", sent.path("equipQuantity").asText());
        // A single total for the whole cart rather than a per-row list.
        assertEquals("1020", sent.path("estimatedPrice").asText());
        assertEquals("101", sent.path("branchNum").asText());
        assertEquals("Bonita Springs", sent.path("city").asText());
        assertEquals("FL", sent.path("state").asText());
        // The job site country carries the branch's company code "HG", not the chosen "US".
        assertEquals("HG", sent.path("JobsiteCountry").asText());
        // A successful checkout leaves no GUEST rows in the cart.
        assertEquals(0, cartRows("GUEST").size());

        // follow() moves to the activity the tap started; the confirmation shows fixed guest texts
        // plus the request number the service returned.
        Activity thanks = host.follow();
        assertTrue(thanks instanceof CartThankyouActivity);
        assertEquals(thanks.getString(R.string.request_no), text(thanks, R.id.cart_reservationtitle));
        assertEquals("70410001", text(thanks, R.id.cart_reservationno));
        assertEquals(thanks.getString(R.string.ThanksTextDesc), text(thanks, R.id.cart_request_description));
        assertEquals(thanks.getString(R.string.guest_storetitle), text(thanks, R.id.cart_rental_loc_city));
        assertEquals(thanks.getString(R.string.guest_supportphone), text(thanks, R.id.cart_phone_no));

        // the blank line under the title is the help link: a mail to the help desk
        AppHost.tap(thanks, R.id.cart_rental_loc_address);
        host.follow();
        Intent mail = host.sent(Intent.ACTION_SENDTO);
        assertEquals("mailto:" + thanks.getString(R.string.needhelp_mail), mail.getDataString());
        assertEquals(thanks.getString(R.string.guestcheckout_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the presence of the string "5.8.1" in the mail body is checked, not the rest of the
        // text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("5.8.1"));

        // Granted before the tap; the test then expects a direct ACTION_CALL intent to the support
        // number.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.tap(thanks, R.id.cart_phone_no);
        host.follow();
        assertEquals("tel:" + thanks.getString(R.string.guest_supportphone), host.sent(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void theNamesEmailAndPhoneAreCheckedInTurnAndARefusedRequestKeepsTheCart() throws Exception {
        Activity home = guestForm();
        // Each row is first name, last name, e-mail, phone and the expected message, ordered as
        // the form checks them, so each row mends the previous fault and leaves the next one
        // failing; for example row two puts a digit in the first name to get name_validate, and
        // the phone rows use twelve digits for phoneno_digits and six for phoneno_validation.
        Object[][] steps = {
                {"", "", "", "", R.string.firstname_validate},
                {"Jordan2", "", "", "", R.string.name_validate},
                {"Jordan", "", "", "", R.string.lastname_validate},
                {"Jordan", "Ellis-Park", "", "", R.string.name_validate},
                {"Jordan", "Ellis", "", "", R.string.email_validate},
                {"Jordan", "Ellis", "jordan.ellis@", "", R.string.invalid_email},
                {"Jordan", "Ellis", "jordan.ellis@example.com", "", R.string.phoneno_validate},
                {"Jordan", "Ellis", "jordan.ellis@example.com", "239555016612", R.string.phoneno_digits},
                {"Jordan", "Ellis", "jordan.ellis@example.com", "239555", R.string.phoneno_validation},
        };
        // Every pass re-types all four fields, so nothing from the previous step lingers, and
        // dismisses the dialog before the next tap.
        for (Object[] step : steps) {
            contact(home, (String) step[0], (String) step[1], (String) step[2], (String) step[3]);
            AppHost.tap(home, R.id.guest_checkout);
            // The dialog must hold exactly the error title, the step's message and an OK button,
            // in that order.
            assertEquals(Arrays.asList(home.getString(R.string.error_title), home.getString((Integer) step[4]), "OK"),
                    AppHost.dialogTexts());
            AppHost.dismissDialog();
        }
        // only a wrong e-mail address is cleared
        contact(home, "Jordan", "Ellis", "jordan.ellis@", "2395550166");
        AppHost.tap(home, R.id.guest_checkout);
        AppHost.dismissDialog();
        assertEquals("", text(home, R.id.guest_emailID_edittext));
        assertEquals("Ellis", text(home, R.id.guest_lastname_edittext));
        // None of the refused attempts reached the service's guestCheckoutMobile call.
        assertTrue(host.service.calls("guestCheckoutMobile").isEmpty());

        // the cart's branch takes no requests from this country
        for (JsonNode branch : host.service.data().withArray("branches")) {
            // Edits the branch entry in the service data in place, so the next request meets
            // branch H101 under company "CR".
            if (branch.path("BRANCH_CODE").asText().equals("H101")) {
                ((com.fasterxml.jackson.databind.node.ObjectNode) branch).put("COMPANY", "CR");
            }
        }
        contact(home, "Jordan", "Ellis", "jordan.ellis@example.com", "2395550166");
        AppHost.tap(home, R.id.guest_checkout);
        // This refusal comes from the service's reply rather than the form, so its text is
        // compared literally instead of against a string resource.
        assertEquals(Arrays.asList("Error", "This branch does not take requests from your country.", "OK"), AppHost.dialogTexts());
        // A refused request keeps both cart rows and leaves the guest form on screen.
        assertEquals(2, cartRows("GUEST").size());
        assertTrue(shown(home) instanceof GuestCheckoutFragment);
    }
}
