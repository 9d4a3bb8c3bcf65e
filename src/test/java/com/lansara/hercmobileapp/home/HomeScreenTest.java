/*
 * Drives the app's home screen through AppHost, which launches screens, follows the activity each
 * tap starts and routes back presses. Cart rows are written straight into the cart database before
 * the home screen opens, so the header badge and the sign-in flow read them as if the catalog had
 * added them. Each test taps header areas and checks three things: the screen key the session
 * reports through AppSession.getEmailAddress, the header title and which activity is on top. Each
 * test gets a fresh host, with the US chosen before anything launches.
 */
package com.lansara.hercmobileapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.WelcomeScreenTest;
import com.lansara.hercmobileapp.common.HomeActivity;
import com.lansara.hercmobileapp.settings.ui.NeedHelpFragment;
import com.lansara.hercmobileapp.settings.ui.SettingsHomeActivity;
import com.lansara.hercmobileapp.settings.ui.SettingsHomeFragment;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen: tabs under the shared header, its cart badge, back routing, shortcuts and the sign-in from the cart. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Created anew before each test and stopped after it, so no launched activity or cart row
     * carries into the next test.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Set before any launch, so every screen in these tests starts with the US already chosen.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        // Stops everything the host started for this test.
        host.stop();
    }

    /** Puts an item in the cart of a user (or of the guest, "GUEST"), as the catalog does. */
    public static void inCart(Activity screen, String user, String item, int quantity) {
        // Builds one cart row with every column filled, so screens that read the cart find no
        // missing values.
        ContentValues row = new ContentValues();
        row.put("equipmentnameindex", item);
        // The owner is stored encoded, so cart sums later have to pass the same encoded id to
        // match this row.
        row.put("loggedinusermailid", DialogHelper.encodeUserId(user));
        row.put("itemspec1", "26 ft");
        row.put("itemspec2", "Electric");
        row.put("itemspec3", "EQ-" + item);
        row.put("itemprice", "165.00");
        row.put("branchCode", "0412");
        row.put("jobSiteAddress", "1200 Goodlette-Frank Rd N|");
        row.put("jobSiteCity", "Naples, FL-34102");
        row.put("jobSiteZip", "34102");
        // Dates are set 3 and 10 days ahead (86400000 ms per day), so the rental always lies in
        // the future whenever the test runs.
        row.put("startDate", System.currentTimeMillis() + 3 * 86400000L);
        row.put("endDate", System.currentTimeMillis() + 10 * 86400000L);
        row.put("equipClass", "2640");
        row.put("equipCatg", "310");
        row.put("equipQty", quantity);
        row.put("locationbranchCodeactual", "0412");
        // Writes straight into the cart table on the given screen's context, bypassing the catalog
        // UI.
        new CartDbManager().openDatabase(screen).insert("HertzCartTable", null, row);
    }

    /** A guest with an item in the cart opens the catalog tab and the cart from the header. */
    public static Activity guestCart(AppHost host) throws Exception {
        // The row goes in while the welcome screen is up, before the home screen exists, so home
        // reads it when it first builds its header.
        Activity welcome = host.launch();
        inCart(welcome, "GUEST", "Scissor Lift 26'", 3);
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        // The right header area on the catalog tab opens the cart on the same home activity, which
        // is why no follow comes after this tap.
        AppHost.tap(home, R.id.homeheader_rightlayout);
        return home;
    }

    /**
     * Reads the shared header title, which changes as the home activity swaps tabs and inner
     * screens.
     */
    static String title(Activity home) {
        return ((TextView) home.findViewById(R.id.hertz_header)).getText().toString();
    }

    @Test
    public void theCartBadgeCountsTheCartAndBackWalksBackToTheWelcomeScreen() throws Exception {
        Activity welcome = host.launch();
        inCart(welcome, "GUEST", "Scissor Lift 26'", 2);
        inCart(welcome, "GUEST", "Light Tower", 1);
        // Belongs to another user, so its quantity of 5 must not reach the guest's badge.
        inCart(welcome, "sam.lee@example.com", "Dehumidifier", 5);
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        TextView badge = home.findViewById(R.id.header_cartcount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Shows 3 because the guest's quantities are 2 + 1 and the other user's 5 is left out.
        assertEquals("3", badge.getText().toString());

        AppHost.tap(home, R.id.homeheader_leftlayout);
        // The left header on the catalog tab opens search inside the same activity, so only the
        // session's screen key and the title change.
        assertEquals("catalogsearch", AppSession.getEmailAddress());
        assertEquals("SEARCH", title(home));
        // The first back returns from search to the catalog and restores the header image, and the
        // badge still reads 3.
        AppHost.pressBack(home);
        assertEquals("catalog", AppSession.getEmailAddress());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hertz_imgheader).getVisibility());
        assertEquals("3", badge.getText().toString());
        // A second back on the tab's first screen finishes the home activity and leaves the
        // welcome screen on top.
        AppHost.pressBack(home);
        assertTrue(home.isFinishing());
        assertTrue(host.top() instanceof WelcomeScreenActivity);

        // on a tab's first screen the header bar leads home too
        AppHost.tap(welcome, R.id.location_layout);
        home = host.follow();
        // The location tab keeps the badge INVISIBLE rather than GONE, even though the guest's
        // cart still holds items.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.header_cartcount).getVisibility());
        AppHost.tap(home, R.id.llheader);
        assertTrue(home.isFinishing());
        assertTrue(host.top() instanceof WelcomeScreenActivity);
    }

    @Test
    public void theAccountTabsHeaderOpensSettingsAndHelp() throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.account_layout);
        Activity home = host.follow();
        // On the account tab the right header opens a separate settings activity, unlike on the
        // catalog tab.
        AppHost.tap(home, R.id.homeheader_rightlayout);
        Activity settings = host.follow();
        assertTrue(settings instanceof SettingsHomeActivity);
        assertEquals("settingshomescreen", settings.getIntent().getStringExtra("SETTINGS_PAGE"));
        assertTrue(WelcomeScreenTest.shown((FragmentActivity) settings) instanceof SettingsHomeFragment);
        AppHost.pressBack(settings);
        assertTrue(settings.isFinishing());
        // After settings finishes, the home activity has to be resumed before it can take the next
        // tap.
        host.resumeTop();

        AppHost.tap(home, R.id.homeheader_leftlayout);
        Activity help = host.follow();
        assertTrue(help instanceof SettingsHomeActivity);
        assertEquals("feedbackneedhelp", help.getIntent().getStringExtra("SETTINGS_PAGE"));
        assertTrue(WelcomeScreenTest.shown((FragmentActivity) help) instanceof NeedHelpFragment);
    }

    @Test
    public void signingInFromTheCartReturnsToTheReviewWithTheCartMovedToTheUser() throws Exception {
        Activity home = guestCart(host);
        assertEquals("REQUEST CART", title(home));
        // The cart's next button with no one signed in switches to the account tab and sets the
        // screen key that marks a launch from the cart.
        AppHost.tap(home, R.id.cart_next_btn);
        assertEquals("AccountOnLaunchfromCart", AppSession.getEmailAddress());
        AppHost.tap(home, R.id.acctSignIn);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        assertEquals("cartmainscreen", login.getIntent().getStringExtra("LOGIN_PREVIOUSSCREEN"));
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        // A successful sign-in finishes the login activity, which sends control back to the home
        // activity beneath it.
        AppHost.tap(login, R.id.button);
        assertTrue(login.isFinishing());

        // Back on home, the screen key and title show that the cart moved on to the review step
        // instead of starting over.
        assertTrue(host.resumeTop() instanceof HomeActivity);
        assertEquals("cartreviewrequest", AppSession.getEmailAddress());
        assertEquals("REVIEW REQUEST", title(home));
        CartDbManager cart = new CartDbManager();
        cart.openDatabase(home);
        // After sign-in the guest's 3 units all belong to the user, so the guest's sum drops to 0
        // and the user's sum is 3.
        assertEquals(0, cart.sumEquipQty(DialogHelper.encodeUserId("GUEST")));
        assertEquals(3, cart.sumEquipQty(DialogHelper.encodeUserId("pat.rivera@example.com")));
        // The tab label that read Account now shows the signed-in user's first name.
        assertFalse(AppHost.texts(home.findViewById(R.id.tabhost)).contains("Account"));
        assertTrue(AppHost.texts(home.findViewById(R.id.tabhost)).contains("Pat"));
    }
}
