/*
 * Exercises the account tab of a signed-in business user, whose dashboard takes its counts, points
 * and flags from the service. The public static helpers signIn, accountTab and onAccountTab form a
 * reusable path: sign in from the welcome screen, open the account tab, then find the screen in
 * the tab's child container. Tests change the service data before the dashboard opens, such as
 * points earned, feature flags, contracts or a changed email, or they stop the service. They then
 * assert on texts, on visibility and on the intents tiles start, which opened collects.
 */
package com.lansara.hercmobileapp.account2;

import static com.lansara.hercmobileapp.AppHost.text;
import standin.Loyalty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.favorites.ui.FavoritesBaseActivity;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;
import com.lansara.hercmobileapp.photobook.ui.JobSiteActivity;
import com.lansara.hercmobileapp.po.ui.PoManagementBaseActivity;
import com.lansara.hercmobileapp.rentals.ui.RentalsMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The business (ESP) user's dashboard on the account tab: counts, points, flags, search and tool tiles. */
@RunWith(RobolectricTestRunner.class)
public class AccountDashboardTest {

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

    /** Signs in through the sign-in screen; returns the welcome screen it comes back to. */
    public static Activity signIn(AppHost host, String email, String password) throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, email);
        AppHost.type(login, R.id.signin_password, password);
        AppHost.tap(login, R.id.button);
        // The second follow returns the screen the sign-in leads back to; success is not checked
        // here, so callers assert on what comes next.
        return host.follow();
    }

    /** Opens the account tab from the welcome screen. */
    public static Activity accountTab(AppHost host, Activity welcome) throws Exception {
        AppHost.tap(welcome, R.id.account_layout);
        return host.follow();
    }

    /** The screen the account tab shows. */
    public static Fragment onAccountTab(Activity home) {
        // The account tab is a fragment tagged account whose own child manager holds the screen;
        // this returns null if the container is empty and throws if the tab has not been added.
        Fragment tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("account");
        return tab.getChildFragmentManager().findFragmentById(R.id.account_ui_container);
    }

    private Activity dashboard() throws Exception {
        return accountTab(host, signIn(host, "pat.rivera@example.com", "Rental2024"));
    }

    /**
     * Jackson returns the node itself, not a copy, so puts on it change the service data directly.
     */
    private ObjectNode user(int index) {
        return (ObjectNode) host.service.data().get("accounts").get(index);
    }

    /**
     * Returns the next intent the app started after the tap, or null when the tap started nothing,
     * which the empty-tile test relies on.
     */
    private Intent opened(Activity home, int tile) {
        AppHost.tap(home, tile);
        return host.nextStarted();
    }

    @Test
    public void theBusinessUserSeesTheCountsPointsAndToolsOfTheFirstAccount() throws Exception {
        Activity welcome = signIn(host, "pat.rivera@example.com", "Rental2024");
        // Points are earned after sign-in but before the tab opens, so the dashboard's points
        // request sees them.
        Loyalty.earn(host.service, "pat.rivera@example.com", "rental", 250);
        Activity home = accountTab(host, welcome);
        assertTrue(onAccountTab(home) instanceof AccountDashboardFragment);
        assertEquals("Account 100200", text(home, R.id.acct_number));
        assertEquals("Rivera Builders - Naples", text(home, R.id.acct_name_hdr));
        assertEquals("7", text(home, R.id.itemsonrent_count));
        assertEquals("2", text(home, R.id.openreservation_count));
        assertEquals("1", text(home, R.id.overdue_count));
        assertEquals("1", text(home, R.id.pickup_count));
        assertEquals("2", text(home, R.id.openinvoices_count));
        assertEquals("LAST UPDATED: 12/12/26", text(home, R.id.last_updated_time));
        // The total is shown with a thousands separator and a line break before pts.
        assertEquals("1,750\npts", text(home, R.id.incentives_img));
        // With the default flags every optional tile is visible; the flags test turns them off.
        assertEquals(View.VISIBLE, home.findViewById(R.id.telematics_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.po_management_navigation).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.scroll_btn).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.openinvoiceslayout).getVisibility());
        // The counts come from customerInfo, sent with the company code, the account number and
        // getDashBoardService as appid; the user's details come from getUserAllInfo, keyed by
        // email.
        ServiceStandIn.Call counts = host.service.calls("customerInfo").get(0);
        assertEquals("HG", counts.param("companyCode"));
        assertEquals("100200", counts.param("customerNumber"));
        assertEquals("getDashBoardService", counts.param("appid"));
        assertEquals("pat.rivera@example.com", host.service.calls("getUserAllInfo").get(0).param("UserId"));
    }

    @Test
    public void eachTileOpensItsScreenWithTheExtrasTheDashboardSends() throws Exception {
        Activity home = dashboard();
        // All rental tiles open RentalsMainActivity and differ only in SELECT_TAB; the tiles and
        // tab names are parallel arrays.
        int[] tabTiles = {R.id.acct_row2, R.id.openreservationlayout, R.id.overduelayout, R.id.pickuplayout, R.id.openinvoiceslayout};
        String[] tabs = {"ContractsFrag", "PendingFrag", "OverdueFrag", "PickUpFrag", "INVOICE"};
        for (int i = 0; i < tabTiles.length; i++) {
            Intent rentals = opened(home, tabTiles[i]);
            assertEquals(RentalsMainActivity.class.getName(), rentals.getComponent().getClassName());
            assertEquals(tabs[i], rentals.getStringExtra("SELECT_TAB"));
        }
        // Tool tiles open their own activities and pass no extras at all.
        int[] toolTiles = {R.id.photo_book, R.id.incentives, R.id.favourites_layout, R.id.po_management_navigation};
        Class<?>[] tools = {JobSiteActivity.class, IncentiveBaseActivity.class, FavoritesBaseActivity.class, PoManagementBaseActivity.class};
        for (int i = 0; i < toolTiles.length; i++) {
            Intent tool = opened(home, toolTiles[i]);
            assertEquals(tools[i].getName(), tool.getComponent().getClassName());
            assertNull(tool.getExtras());
        }

        // Telematics first asks in a dialog; Continue (button1) sends a view intent whose link
        // must start with the fixed portal address and run past 70 characters once a token follows
        // token=.
        AppHost.tap(home, R.id.telematics_layout);
        assertEquals("[Telematics, " + home.getString(R.string.telematics_message) + ", Cancel, Continue]", AppHost.dialogTexts().toString());
        AppHost.tapDialog(android.R.id.button1);
        host.follow();
        String link = host.sent(Intent.ACTION_VIEW).getDataString();
        assertTrue(link, link.startsWith("https://procontrol.equipco.example/#/intermediate?token="));
        assertTrue(link.length() > 70);
    }

    @Test
    public void theSearchChecksItsTypeAndLengthAndHandsTheSearchToRentals() throws Exception {
        Activity home = dashboard();
        Spinner picker = home.findViewById(R.id.advsearch_picker);
        EditText search = home.findViewById(R.id.search_text);
        AppHost.type(home, R.id.search_text, "naples");
        AppHost.tap(home, R.id.advsearch_btn);
        // Position 0 of the picker means no type, so the search is refused before the text is
        // looked at.
        assertEquals("[Error, Please select a search type., OK]", AppHost.dialogTexts().toString());
        AppHost.dismissDialog();

        // Entry 5 is the job-name search; the text is trimmed before the length check, so " na "
        // counts as two characters and is refused without starting anything.
        picker.setSelection(5);
        AppHost.type(home, R.id.search_text, " na ");
        AppHost.tap(home, R.id.advsearch_btn);
        assertEquals("Please enter 3 or more characters to search.", AppHost.dialogTexts().get(1));
        AppHost.dismissDialog();
        assertNull(host.nextStarted());

        AppHost.type(home, R.id.search_text, " naples ");
        Intent rentals = opened(home, R.id.advsearch_btn);
        assertEquals("ContractsFrag", rentals.getStringExtra("SELECT_TAB"));
        assertEquals("JOB NAME", rentals.getStringExtra("RENTAL_SEARCH_TYPE"));
        assertEquals("naples", rentals.getStringExtra("RENTAL_SEARCH_INPUT"));

        // a contract number is typed on the number keyboard
        picker.setSelection(3);
        AppHost.settle();
        // The input type is read only after a touch on the field.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(InputType.TYPE_CLASS_NUMBER, search.getInputType());

        // a date type is picked from a calendar
        picker.setSelection(7);
        AppHost.settle();
        // Entry 7 opens a DatePickerDialog at once; its month argument counts from zero, and the
        // chosen day is written as month/day/two-digit year.
        DatePickerDialog calendar = (DatePickerDialog) AppHost.dialog();
        calendar.updateDate(2026, 10, 16);
        calendar.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("11/16/26", search.getText().toString());
        rentals = opened(home, R.id.advsearch_btn);
        assertEquals("START DATE", rentals.getStringExtra("RENTAL_SEARCH_TYPE"));
        assertEquals("11/16/26", rentals.getStringExtra("RENTAL_SEARCH_INPUT"));

        // Close empties the text and puts the picker back at position 0.
        AppHost.tap(home, R.id.searchclose_btn);
        assertEquals("", search.getText().toString());
        assertEquals(0, picker.getSelectedItemPosition());
    }

    @Test
    public void emptyTilesOpenNothingAndTheUsersFlagsHideTheirTiles() throws Exception {
        // Flags are changed before sign-in so the dashboard reads them on its first load; the
        // values are strings.
        ObjectNode flags = (ObjectNode) host.service.data().get("features").get("pat.rivera@example.com");
        flags.put("fleet", "false").put("editpo", "0").put("reports", "YYYYNNYYYYNNN");
        // every rental of the first account has gone back
        host.service.data().with("contracts").putArray("100200");
        Activity home = dashboard();

        assertEquals("0", text(home, R.id.itemsonrent_count));
        assertEquals("0", text(home, R.id.overdue_count));
        assertEquals("0", text(home, R.id.pickup_count));
        assertEquals("2", text(home, R.id.openreservation_count));
        // Tiles whose count is 0 start nothing, while reservations, still 2, open as usual; a
        // search against the empty contract list starts nothing and shows no dialog.
        for (int tile : new int[] {R.id.acct_row2, R.id.overduelayout, R.id.pickuplayout}) {
            assertNull(opened(home, tile));
        }
        ((Spinner) home.findViewById(R.id.advsearch_picker)).setSelection(5);
        AppHost.type(home, R.id.search_text, "naples");
        assertNull(opened(home, R.id.advsearch_btn));
        assertNull(AppHost.dialog());
        assertEquals(RentalsMainActivity.class.getName(), opened(home, R.id.openreservationlayout).getComponent().getClassName());

        // With these flags all four optional tiles are gone; the weight sum is compared with a
        // delta of 0, so it must be exactly 0.
        assertEquals(View.GONE, home.findViewById(R.id.telematics_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.po_management_navigation).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.scroll_btn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.openinvoiceslayout).getVisibility());
        assertEquals(0f, ((LinearLayout) home.findViewById(R.id.reportlayout)).getWeightSum(), 0f);
    }

    @Test
    public void withoutTheServerTheDashboardSaysSoAndCountsNothing() throws Exception {
        Activity welcome = signIn(host, "pat.rivera@example.com", "Rental2024");
        // The service stops after sign-in but before the tab opens, so the dashboard's requests
        // fail: the dialog shows server_down, the account number still shows, and the counts fall
        // back to 0.
        host.service.stop();
        Activity home = accountTab(host, welcome);
        assertEquals(home.getString(R.string.server_down), AppHost.dialogTexts().get(1));
        assertEquals("Account 100200", text(home, R.id.acct_number));
        assertEquals("0", text(home, R.id.itemsonrent_count));
        assertEquals("0", text(home, R.id.openinvoices_count));
    }

    @Test
    public void anAddressWithAPlusStillGetsItsPoints() throws Exception {
        // The first account's Email and UserID are changed to an address containing a plus, and
        // the old address's feature flags are copied under the new key so the dashboard finds the
        // same flags.
        user(0).put("Email", "pat.rivera+site@example.com").put("UserID", "pat.rivera+site@example.com");
        host.service.data().with("features").set("pat.rivera+site@example.com", host.service.data().get("features").get("pat.rivera@example.com"));
        Activity welcome = signIn(host, "pat.rivera+site@example.com", "Rental2024");
        Loyalty.earn(host.service, "pat.rivera+site@example.com", "rental", 1750);
        Activity home = accountTab(host, welcome);
        // getEarnPoints must receive the plus intact as UserName, and the full 1,750 earned is
        // shown.
        assertEquals("pat.rivera+site@example.com", host.service.calls("getEarnPoints").get(0).param("UserName"));
        assertEquals("1,750\npts", text(home, R.id.incentives_img));
    }
}
