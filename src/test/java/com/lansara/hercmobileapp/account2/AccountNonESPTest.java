/*
 * Robolectric tests of the account tab for a signed-in user with no business account. Its
 * dashboard shows rental counts looked up by driver's licence, the loyalty points balance, and
 * tiles that open rentals and tools. Its search box checks the search type and length before
 * handing the search to rentals, and an e-mail address containing a plus sign still fetches its
 * points. Each test builds a fresh AppHost with Canada chosen, and every test runs sign-in, then
 * accountTab, then onAccountTab, the helpers taken from AccountDashboardTest. Tiles are tapped
 * through opened, which reads exactly one recorded start after each tap.
 */
package com.lansara.hercmobileapp.account2;

import standin.Loyalty;
import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.accountTab;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.onAccountTab;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.favorites.ui.FavoritesBaseActivity;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;
import com.lansara.hercmobileapp.photobook.ui.JobSiteActivity;
import com.lansara.hercmobileapp.rentals.ui.RentalsMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The dashboard of a signed-in user without business accounts: counts by driver licence, points, search, tools. */
@RunWith(RobolectricTestRunner.class)
public class AccountNonESPTest {

    /**
     * A new host for every test, built in start and stopped in stop, so no screen or service state
     * carries from one test to the next.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // The country is set right after the host is built and before any test launches a screen.
        AppHost.chosenCountry("CA");
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns the second entry of the service's "accounts" array as an editable node; the
     * plus-sign test changes its fields in place before signing in, so the sign-in meets the
     * edited account.
     */
    private ObjectNode sam() {
        return (ObjectNode) host.service.data().get("accounts").get(1);
    }

    /**
     * Taps a tile and returns the next intent the host recorded as started, or null when the tap
     * started nothing, as the search test checks.
     */
    private Intent opened(Activity home, int tile) {
        AppHost.tap(home, tile);
        return host.nextStarted();
    }

    @Test
    public void aUserWithoutAccountsSeesTheCountsOfHisLicenceHisPointsAndTools() throws Exception {
        Activity welcome = signIn(host, "sam.lee@example.com", "Lift4Hire");
        // Points are earned after sign-in but before the account tab opens, so the dashboard's
        // points request sees them; the tab shows 350, so the 150 earned here adds to points
        // already held.
        Loyalty.earn(host.service, "sam.lee@example.com", "rental", 150);
        Activity home = accountTab(host, welcome);
        // The signed-in tab without business accounts must be the non-business fragment, not the
        // dashboard that shows an account number.
        assertTrue(onAccountTab(home) instanceof AccountNonESPFragment);
        assertEquals("3", text(home, R.id.itemsonrent_count));
        assertEquals("1", text(home, R.id.openreservation_count));
        assertEquals("1", text(home, R.id.overdue_count));
        assertEquals("LAST UPDATED: 12/12/26", text(home, R.id.last_updated_time));
        // The points tile holds the number and "pts" on two lines, joined by a newline.
        assertEquals("350\npts", text(home, R.id.incentives_img));
        // These business-account views are absent from this layout altogether, so findViewById
        // returns null rather than a hidden view.
        assertNull(home.findViewById(R.id.acct_number));
        assertNull(home.findViewById(R.id.openinvoiceslayout));
        // The counts come from the first licenseInfo request, which carries the company code,
        // licence state and licence number instead of a customer number.
        ServiceStandIn.Call counts = host.service.calls("licenseInfo").get(0);
        assertEquals("CR", counts.param("companyCode"));
        assertEquals("ON", counts.param("licenseState"));
        assertEquals("L12345678901234", counts.param("licenseNumber"));

        // The tile and tab arrays are read in pairs by index: the rentals tile selects
        // ContractsFrag, open reservations PendingFrag, and overdue OverdueFrag, all in
        // RentalsMainActivity.
        int[] tabTiles = {R.id.acct_row2, R.id.openreservationlayout, R.id.overduelayout};
        String[] tabs = {"ContractsFrag", "PendingFrag", "OverdueFrag"};
        for (int i = 0; i < tabTiles.length; i++) {
            Intent rentals = opened(home, tabTiles[i]);
            assertEquals(RentalsMainActivity.class.getName(), rentals.getComponent().getClassName());
            assertEquals(tabs[i], rentals.getStringExtra("SELECT_TAB"));
        }
        // Each tool tile, paired by index with its activity class, opens that class directly.
        int[] toolTiles = {R.id.photo_book, R.id.incentives, R.id.favourites_layout};
        Class<?>[] tools = {JobSiteActivity.class, IncentiveBaseActivity.class, FavoritesBaseActivity.class};
        for (int i = 0; i < toolTiles.length; i++) {
            assertEquals(tools[i].getName(), opened(home, toolTiles[i]).getComponent().getClassName());
        }
        // The telematics tile first asks in a dialog; its positive button (button1) leads, after
        // follow, to an outside view intent whose address carries a token query.
        AppHost.tap(home, R.id.telematics_layout);
        assertEquals("Telematics", AppHost.dialogTexts().get(0));
        AppHost.tapDialog(android.R.id.button1);
        host.follow();
        assertTrue(host.sent(Intent.ACTION_VIEW).getDataString().startsWith("https://procontrol.equipco.example/#/intermediate?token="));
    }

    @Test
    public void theSearchChecksItsTypeAndLengthAndHandsTheSearchToRentals() throws Exception {
        Activity home = accountTab(host, signIn(host, "sam.lee@example.com", "Lift4Hire"));
        Spinner picker = home.findViewById(R.id.advsearch_picker);
        // Text is typed before any search type is chosen, so the button shows the error dialog
        // whose title, message and button appear in that order.
        AppHost.type(home, R.id.search_text, "elgin");
        AppHost.tap(home, R.id.advsearch_btn);
        assertEquals("[Error, Please select a search type., OK]", AppHost.dialogTexts().toString());
        AppHost.dismissDialog();

        // The type at position 2 needs at least three characters, so the two-character "30" gets
        // the length message, read at index 1 after the dialog title, and no rentals screen
        // starts.
        picker.setSelection(2);
        AppHost.type(home, R.id.search_text, "30");
        AppHost.tap(home, R.id.advsearch_btn);
        assertEquals("Please enter 3 or more characters to search.", AppHost.dialogTexts().get(1));
        AppHost.dismissDialog();
        assertNull(host.nextStarted());

        // Choosing the type at position 8 opens a date picker once the main looper settles, so the
        // typed text is replaced by a picked date.
        picker.setSelection(8);
        AppHost.settle();
        DatePickerDialog calendar = (DatePickerDialog) AppHost.dialog();
        // The month is zero-based, so 11 is December and the 10th is sent as "12/10/26", in
        // month/day/two-digit-year form.
        calendar.updateDate(2026, 11, 10);
        calendar.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // A valid search opens rentals on the contracts tab with the type key and the input as
        // extras.
        Intent rentals = opened(home, R.id.advsearch_btn);
        assertEquals("ContractsFrag", rentals.getStringExtra("SELECT_TAB"));
        assertEquals("EST.RETURN", rentals.getStringExtra("RENTAL_SEARCH_TYPE"));
        assertEquals("12/10/26", rentals.getStringExtra("RENTAL_SEARCH_INPUT"));
    }

    @Test
    public void anAddressWithAPlusStillGetsItsPoints() throws Exception {
        // put returns the same node, so both the e-mail and the user id of that account change to
        // the plus address.
        sam().put("Email", "sam.lee+reno@example.com").put("UserID", "sam.lee+reno@example.com");
        Activity welcome = signIn(host, "sam.lee+reno@example.com", "Lift4Hire");
        Loyalty.earn(host.service, "sam.lee+reno@example.com", "rental", 350);
        Activity home = accountTab(host, welcome);
        // The points request names the user by the full address, plus sign included, and the
        // balance still shows.
        assertEquals("sam.lee+reno@example.com", host.service.calls("getEarnPoints").get(0).param("UserName"));
        assertEquals("350\npts", text(home, R.id.incentives_img));
    }
}
