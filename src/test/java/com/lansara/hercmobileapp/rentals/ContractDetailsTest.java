/*
 * Opens a contract's details from the rentals list and checks what the details and the list rows
 * do. This covers the header and items, the branch card filled from the branch nearest the
 * job-site zip code, e-mailing the contract, dialing the branch, and opening the branch's
 * location. Each test gets a fresh AppHost with the US country chosen. Several tests edit the
 * service data (accounts, contracts, their items or zip) before or between screens, so the next
 * request sees the change. Service calls and stored e-mails are read back to check what was sent.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tab;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tapInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.locations.ui.LocationDetailActivity;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** A contract's details: header, branch card, items, e-mail, the branch's phone and its location. */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailsTest {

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

    /** The rentals screen, and the details of its contract at this row of the Contracts tab. */
    private Activity details(Activity rentals, int position) throws Exception {
        tapInRow(rentals, position, R.id.item_layout);
        Activity details = host.follow();
        assertTrue(details instanceof RentalsItemDetailsActivity);
        return details;
    }

    /**
     * The texts of the details' item list alone, in order.
     */
    private static String items(Activity details) {
        return AppHost.texts(details.findViewById(R.id.lvContractDetails)).toString();
    }

    @Test
    public void aContractRowOpensItsHeaderBranchAndItems() throws Exception {
        // Row 2 of the Contracts tab.
        Activity details = details(RentalsScreen.rentals(host), 2);
        // Only the first 16 texts are compared, which covers the header, the action buttons and
        // the branch card.
        assertEquals(Arrays.asList("CONTRACT #51840502", "11/16/26", "12/18/26", "RB-NAP-1187", "NAPLES MEDICAL PLAZA",
                "1200 Goodlette-Frank Rd N, Naples, FL", "PAT RIVERA", "3 Items", "Last Updated: 12/12/26",
                "Extend", "Release", "Email", "Call Branch", "Naples, FL", "3850 Enterprise Ave",
                "Aerial,Compaction,Power Generation,"),
                AppHost.texts(details.getWindow().getDecorView()).subList(0, 16));
        // the branch is the one nearest the job site's zip code
        ServiceStandIn.Call nearby = host.service.calls("getNearByBranchNew").get(0);
        assertEquals("34102", nearby.param("Zipcode"));
        // The account number goes with the job-site zip code.
        assertEquals("100200", nearby.param("Account"));
        // an item on rent shows its rates, an item called off its pick-up time and ticket
        assertEquals("[MINI EXCAVATOR 3.5 TON, 1, Equip # 1187450, 12/11/26 2:30 PM, PT2208715, "
                + "PLATE COMPACTOR 20\", 2, Equip # 1166203, $85.00 /, $230.00 /, $520.00 /]", items(details));
        // The last customerInfo call names the contract whose details are open.
        assertEquals("51840502", host.service.last("customerInfo").param("contractNumber"));
    }

    @Test
    public void anOverdueContractShowsItsReturnDateInRed() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        tab(rentals, "Overdue");
        Activity details = details(rentals, 0);
        assertEquals("CONTRACT #51840388", text(details, R.id.contractNo));
        // An overdue contract shows its return date in red and the overdue status icon.
        assertEquals(Color.RED, ((TextView) details.findViewById(R.id.est_return_value)).getCurrentTextColor());
        assertEquals(R.drawable.acct_overdue, shadowOf(((android.widget.ImageView) details.findViewById(R.id.ivContStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emailTheContractToTheSignedInUser() throws Exception {
        ((ObjectNode) host.service.data().withArray("accounts").get(0)).put("LastName", "Rivera & Soto");
        Activity rentals = RentalsScreen.rentals(host);
        Activity details = details(rentals, 0);
        AppHost.tap(details, R.id.email_contract);
        assertEquals("Email Sent Successfully", ShadowToast.getTextOfLatestToast());
        JsonNode sent = host.service.data().get("contractEmails").get(0);
        assertEquals("{\"contractNumber\":\"51840021\",\"contactEmail\":\"pat.rivera@example.com\","
                + "\"contactFirstName\":\"Pat\",\"contactLastName\":\"Rivera & Soto\"}", sent.toString());

        // the same from the contract's row in the list
        details.finish();
        host.back();
        // Row 1's e-mail button sends that row's contract number with the same contact.
        tapInRow(rentals, 1, R.id.email_contract);
        assertEquals("51840388", host.service.data().get("contractEmails").get(1).path("contractNumber").asText());
        assertEquals("Rivera & Soto", host.service.data().get("contractEmails").get(1).path("contactLastName").asText());

        // a contract that is no longer open is not sent
        host.service.data().with("contracts").withArray("100200").remove(0);
        tapInRow(rentals, 0, R.id.email_contract);
        assertEquals("Server is unavailable, please try again later", ShadowToast.getTextOfLatestToast());
        // The refused send adds nothing to the stored e-mails.
        assertEquals(2, host.service.data().get("contractEmails").size());
    }

    @Test
    public void callTheBranchOfTheContract() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        Activity details = details(rentals, 0);
        AppHost.tap(details, R.id.call_contract);
        // Follows the dial started by the tap; the number comes from the branch details.
        host.follow();
        assertEquals("tel:239-555-0150", host.sent(Intent.ACTION_DIAL).getDataString());
        ServiceStandIn.Call branch = host.service.calls("getBranchDetails").get(0);
        // The branch number and the signed-in user go with the branch request.
        assertEquals("9102", branch.param("BranchNumber"));
        assertEquals("pat.rivera@example.com", branch.param("UserName"));

        // from the list, the branch comes from the contract's items first
        details.finish();
        host.back();
        // Clears the sent intents, so host.sent finds the second dial rather than the first.
        host.sentOut.clear();
        tab(rentals, "Overdue");
        tapInRow(rentals, 0, R.id.call_contract);
        host.follow();
        assertEquals("tel:239-555-0150", host.sent(Intent.ACTION_DIAL).getDataString());
        // From the list, the overdue row's contract is looked up first, which is where the branch
        // comes from.
        assertEquals("51840388", host.service.last("customerInfo").param("contractNumber"));
    }

    @Test
    public void aContractWhoseItemsAreGoneHasNoBranchToCall() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        ((ObjectNode) host.service.data().with("contracts").withArray("100200").get(0)).putArray("items");
        Activity details = details(rentals, 0);
        assertEquals("[]", items(details));
        AppHost.tap(details, R.id.call_contract);
        // With no items there is no branch number, so an error dialog shows and no branch request
        // is made.
        assertEquals(Arrays.asList("ERROR", details.getString(R.string.contact_notavailable), "OK"), AppHost.dialogTexts());
        assertEquals(0, host.service.calls("getBranchDetails").size());
    }

    @Test
    public void theBranchCardOpensTheBranchLocation() throws Exception {
        Activity details = details(RentalsScreen.rentals(host), 0);
        // The branch card first geocodes the branch address, sent with the job-site zip code at
        // its end.
        AppHost.tap(details, R.id.state_details);
        Activity location = host.follow();
        assertTrue(location instanceof LocationDetailActivity);
        assertTrue(host.service.calls("geocode").get(0).param("address").endsWith(" 34102"));
        Intent opened = location.getIntent();
        // The location screen gets the branch code and the coordinates the geocode returned.
        assertEquals("H102", opened.getStringExtra("BRANCH_CODE"));
        assertEquals(26.142, opened.getDoubleExtra("LAT", 0), 1e-6);
        assertEquals(-81.7948, opened.getDoubleExtra("LNG", 0), 1e-6);
        // without the location permission it is asked for, and the branch opens without the user's place
        assertFalse(opened.hasExtra("LATITUDE"));
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(details).getLastRequestedPermission().requestedPermissions));

        // with it, the user's last known place goes along
        location.finish();
        host.back();
        // Grants both location permissions and gives the network provider a last known fix, so the
        // next tap finds the user's place.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) AppHost.app().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(26.33);
        fix.setLongitude(-81.80);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        AppHost.tap(details, R.id.state_details);
        opened = host.follow().getIntent();
        // The fix's latitude now goes along as an extra.
        assertEquals(26.33, opened.getDoubleExtra("LATITUDE", 0), 1e-6);
    }

    @Test
    public void aJobSiteWithoutANearbyBranchShowsNone() throws Exception {
        // The dashboard is opened before the zip code is changed, and the rentals screen is opened
        // from it afterwards, so the contracts loaded there carry the new zip.
        Activity dashboard = RentalsScreen.dashboard(host);
        ((ObjectNode) host.service.data().with("contracts").withArray("100200").get(0)).put("jobLocZip", "99501");
        Activity details = details(RentalsScreen.open(host, dashboard, R.id.acct_row2), 0);
        // No branch near that zip: the card's city and address read NA.
        assertEquals("NA", text(details, R.id.city_name));
        assertEquals("NA", text(details, R.id.address));
        AppHost.tap(details, R.id.state_details);
        // Tapping the NA card only toasts; no geocode is requested.
        assertEquals("NA", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.service.calls("geocode").size());
        // The items still show although the branch is missing.
        assertEquals(View.VISIBLE, details.findViewById(R.id.lvContractDetails).getVisibility());
    }
}
