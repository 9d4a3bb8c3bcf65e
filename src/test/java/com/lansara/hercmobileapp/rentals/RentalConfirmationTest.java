/*
 * Checks the confirmation shown after an extension. It looks up the branch near the contract's
 * job-site zip with getNearByBranchNew, shows that branch's location and address, offers its phone
 * for dialing, and shows the loyalty points the request added. Each test edits the service data
 * first, then runs the same extension through extended(), which reuses ExtendContractTest.pick.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tapInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Loyalty;
import standin.ServiceStandIn;

/** The confirmation after an extension or a release: the branch of the job site, its phone and the points earned. */
@RunWith(RobolectricTestRunner.class)
public class RentalConfirmationTest {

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

    /** Extends the first contract (due back in five days) by a week and returns the confirmation. */
    private Activity extended() throws Exception {
        // Due five days out, so a week after that is neither past nor beyond a year from the
        // estimate.
        LocalDate due = LocalDate.now().plusDays(5);
        contract().put("estReturnDate", due.toString());
        Activity rentals = RentalsScreen.rentals(host);
        // The ext_contract button of row 0 on the default tab.
        tapInRow(rentals, 0, R.id.ext_contract);
        Activity extend = host.follow();
        ExtendContractTest.pick(extend, due.plusDays(7));
        AppHost.tap(extend, R.id.nextBtn);
        return host.follow();
    }

    private ObjectNode contract() {
        // Contract index 0 of account 100200, edited before the screens load it.
        return (ObjectNode) host.service.data().with("contracts").withArray("100200").get(0);
    }

    @Test
    public void theConfirmationShowsTheJobSitesBranchToCallAndThePointsEarned() throws Exception {
        // Read before the extension so that the added points can be checked as a difference.
        int before = Loyalty.balance(host.service, "pat.rivera@example.com");
        Activity thanks = extended();
        assertEquals("Rental Location: Naples, FL", text(thanks, R.id.rent_loc));
        assertEquals("3850 Enterprise Ave", text(thanks, R.id.rental_address));
        ServiceStandIn.Call nearby = host.service.last("getNearByBranchNew");
        // Zipcode is the contract's job-site zip; another test changes jobLocZip to reach a zip
        // with no branch.
        assertEquals("34102", nearby.param("Zipcode"));
        assertEquals("100200", nearby.param("Account"));
        // the points shown are those the extension added to the user's ledger
        assertEquals("100 pts !", text(thanks, R.id.cart_earned_points));
        assertEquals(before + 100, Loyalty.balance(host.service, "pat.rivera@example.com"));

        AppHost.tap(thanks, R.id.rent_phone_no);
        host.follow();
        // The phone tap sends a dial intent whose data is the branch number as a tel: URI.
        assertEquals("tel:239-555-0150", host.sent(Intent.ACTION_DIAL).getDataString());
        AppHost.tap(thanks, R.id.okbtn);
        // okbtn finishes the confirmation.
        assertEquals(true, thanks.isFinishing());
    }

    @Test
    public void aJobSiteWithoutABranchNearbyHasNoneToCall() throws Exception {
        // A zip for which the branch lookup finds nothing.
        contract().put("jobLocZip", "99501");
        Activity thanks = extended();
        assertEquals(Arrays.asList("Rental Location: NA", "NA"), Arrays.asList(text(thanks, R.id.rent_loc), text(thanks, R.id.rental_address)));
        // NA fills both fields, and the phone is hidden.
        assertEquals(View.GONE, thanks.findViewById(R.id.rent_phone_no).getVisibility());
    }

    @Test
    public void aBranchWithoutAPhoneNumberHasNoneToDial() throws Exception {
        // Empties PHONE_NUMBERS of H102, the branch the default job site resolves to, as the
        // location still showing below confirms.
        for (JsonNode branch : host.service.data().withArray("branches")) {
            if (branch.path("BRANCH_CODE").asText().equals("H102")) {
                ((ObjectNode) branch).putArray("PHONE_NUMBERS");
            }
        }
        Activity thanks = extended();
        assertEquals("Rental Location: Naples, FL", text(thanks, R.id.rent_loc));
        AppHost.tap(thanks, R.id.rent_phone_no);
        host.follow();
        // The phone stays tappable but shows a toast, and no dial intent is sent.
        assertEquals("Number doesn't exist.", ShadowToast.getTextOfLatestToast());
        assertNull(host.sent(Intent.ACTION_DIAL));
    }
}
