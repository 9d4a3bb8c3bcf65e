/*
 * Tests the Solutions tab under Robolectric by driving the app through AppHost and checking what
 * it shows and what it sends to host.service. Each test launches the app, sometimes signed in
 * through AccountDashboardTest.signIn, and opens the tab from the welcome screen. It then taps
 * grid cells, list rows and header buttons, and checks which child page of the "solutions"
 * fragment is visible, the header title, texts, dialogs and outgoing intents. The start and stop
 * methods run around every test, so no test reuses another's host or data. The shown, header and
 * texts helpers read the screen, while solutionsTab, tapIn and back change it.
 */
package com.lansara.hercmobileapp.solutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account2.AccountDashboardTest;
import com.lansara.hercmobileapp.catalog.ui.AccountSwitchFragment;
import com.lansara.hercmobileapp.catalog.ui.CartHomeFragment;
import com.lansara.hercmobileapp.catalog.ui.CartReviewRequestFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogLocationFragment;
import com.lansara.hercmobileapp.solutions.ui.CallDialogActivity;
import com.lansara.hercmobileapp.solutions.ui.SolutionDetailsFragment;
import com.lansara.hercmobileapp.solutions.ui.SolutionsHomeFragment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.TestRoutes;

/** The Solutions tab: its grid, a solution's page, the item pages it opens and the cart pages it routes to. */
@RunWith(RobolectricTestRunner.class)
public class SolutionsTest {

    /**
     * Created fresh in start and stopped in stop, so each test gets its own host and service data.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Set before any test launches the app, so every test runs with the US country chosen.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The page the Solutions tab shows. */
    static Fragment shown(Activity home) {
        // Walks every child fragment of the fragment tagged "solutions" and keeps the last visible
        // one. If two pages are visible, the later one in the manager's list wins, and the result
        // is null when none is visible. A missing "solutions" fragment throws instead.
        Fragment last = null;
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("solutions")
                .getChildFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                last = fragment;
            }
        }
        return last;
    }

    static String header(Activity home) {
        // On the grid page this title is empty, as the first test checks after going back twice.
        return ((TextView) home.findViewById(R.id.hertz_header)).getText().toString();
    }

    private static List<String> texts(Activity home) {
        // Texts under the visible page's view only, so views outside the tab's page are not
        // included.
        return AppHost.texts(shown(home).getView());
    }

    /** The Solutions tab opened from the welcome screen. */
    private Activity solutionsTab(Activity welcome) throws Exception {
        // The caller must pass the welcome activity, and follow returns the activity this tap
        // started.
        AppHost.tap(welcome, R.id.solution_layout);
        Activity home = host.follow();
        assertTrue(shown(home) instanceof SolutionsHomeFragment);
        return home;
    }

    /** Taps the row of a linear list on the tab's page that shows this text. */
    private static void tapIn(Activity home, int listId, String text) {
        // Rows are scanned in order and the first row holding a text exactly equal to the given
        // one is clicked. Partial matches do not count.
        LinearLayout list = shown(home).getView().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                // Settling after the click lets the page change finish before the caller checks
                // what is shown.
                AppHost.settle();
                return;
            }
        }
        // The message lists every text in the list, so a misspelt row name shows what was there
        // instead.
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }

    private static void back(Activity home) {
        // The header's left button acts as back for every page in the tab.
        AppHost.tap(home, R.id.homeheader_leftlayout);
    }

    @Test
    public void aSolutionShowsItsTextResourcesAndEquipmentAndOpensTheItemsAndCallUs() throws Exception {
        Activity home = solutionsTab(host.launch());
        assertEquals(Arrays.asList("CLIMATE CONTROL", "POWER GENERATION", "ENTERTAINMENT", "PROCONTRACTOR",
                "FLOOR CARE & SURFACE PREP", "PUMP", "GOVERNMENT", "REMEDIATION & RESTORATION", "INDUSTRIAL"),
                AppHost.rows(home, R.id.solgridView));

        AppHost.tapRow(home, R.id.solgridView, "CLIMATE CONTROL");
        assertTrue(shown(home) instanceof SolutionDetailsFragment);
        assertEquals("CLIMATE CONTROL", header(home));
        assertEquals("CLIMATE CONTROL", host.service.last("getSolutionDetails").param("SolutionName"));
        // Reads the first entry of the service's "solutions" data, which this test takes to be the
        // climate control one.
        String description = host.service.data().path("solutions").get(0).path("description").asText();
        // The collapsed text is the first 170 characters plus four dots. The description must be
        // at least 170 characters long or substring throws.
        assertTrue(texts(home).contains(description.substring(0, 170) + "...."));
        AppHost.tap(home, R.id.sol_more_button);
        assertTrue(texts(home).contains(description));
        // The suggestion section is checked from its heading to the end of the page's texts, so it
        // must be the last thing on the page.
        assertEquals(Arrays.asList("You Might Need", "Portable Heater", "Indirect-fired diesel heater", "400,000 BTU",
                "Towable Generator", "Diesel generator on a trailer", "25 kW - 150 kW"),
                texts(home).subList(texts(home).indexOf("You Might Need"), texts(home).size()));

        // the resources: web page, document and video, each opened by the device
        AppHost.tap(home, R.id.resourcesname_layout);
        assertEquals(Arrays.asList("Climate Control Solutions", "Temporary Heat Planning Guide", "Setting Up a Portable Heater"),
                AppHost.texts(home.findViewById(R.id.resource_listView)));
        tapIn(home, R.id.resource_listView, "Temporary Heat Planning Guide");
        // The tap starts an activity, and host.sent then gives the view intent it carried, whose
        // data is the document's link.
        host.follow();
        assertEquals("https://www.equipco.example/docs/temporary-heat-guide.pdf", host.sent(Intent.ACTION_VIEW).getDataString());

        AppHost.tap(home, R.id.call_layout);
        Activity call = host.follow();
        assertTrue(call instanceof CallDialogActivity);
        assertEquals(Arrays.asList("Climate Control", "555-555-0100", "CANCEL", "CALL"), AppHost.texts(call.getWindow().getDecorView()));
        call.finish();
        // The dialog is finished by hand and host.back returns to the tab's activity before the
        // next tap.
        host.back();

        // an item it may need, then back to the solution and the grid
        tapIn(home, R.id.suggestionlist, "Portable Heater");
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("Portable Heater", header(home));
        assertEquals("Portable Heater", host.service.last("getMasterProductById").param("EquipmentName"));
        back(home);
        assertTrue(shown(home) instanceof SolutionDetailsFragment);
        assertEquals("CLIMATE CONTROL", header(home));
        back(home);
        assertTrue(shown(home) instanceof SolutionsHomeFragment);
        // Two back taps go from the item page to the solution page and then to the grid, which
        // clears the title.
        assertEquals("", header(home));
    }

    @Test
    public void theServiceIsAskedForTheSolutionsFullNameAndEmptyLinksAreLeftOut() throws Exception {
        Activity home = solutionsTab(host.launch());
        AppHost.tapRow(home, R.id.solgridView, "PROCONTRACTOR");
        // The grid label PROCONTRACTOR is sent to the service under a longer full name, unlike the
        // other labels checked here.
        assertEquals("PRO CONTRACTOR TOOLS", host.service.last("getSolutionDetails").param("SolutionName"));
        assertTrue(texts(home).contains("Cordless Drill Kit"));
        back(home);

        AppHost.tapRow(home, R.id.solgridView, "FLOOR CARE & SURFACE PREP");
        assertEquals("FLOOR CARE & SURFACE PREP", host.service.last("getSolutionDetails").param("SolutionName"));
        assertTrue(texts(home).contains("Floor Scrubber"));
        back(home);

        // the government document has no link
        AppHost.tapRow(home, R.id.solgridView, "GOVERNMENT");
        AppHost.tap(home, R.id.resourcesname_layout);
        // Only one resource row appears because the document without a link is not listed.
        assertEquals(Arrays.asList("Government Services"), AppHost.texts(home.findViewById(R.id.resource_listView)));
        back(home);

        // a reply that comes after the user went back is dropped
        CountDownLatch reply = TestRoutes.hold(host.service, "getSolutionDetails");
        // Position 0 is CLIMATE CONTROL in the grid order checked by the first test. Only the main
        // looper is idled, so the held reply cannot arrive before the back tap.
        GridView grid = home.findViewById(R.id.solgridView);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.homeheader_leftlayout).performClick();
        ShadowLooper.idleMainLooper();
        // Releasing the latch lets the held handler answer, and settle delivers that late reply,
        // which must leave the grid showing.
        reply.countDown();
        AppHost.settle();
        assertTrue(shown(home) instanceof SolutionsHomeFragment);

        // With the service stopped, the next request fails. The error dialog appears, yet the
        // details page still opens.
        host.service.stop();
        AppHost.tapRow(home, R.id.solgridView, "PUMP");
        assertEquals(Arrays.asList("Error", "We are unable to reach our servers right now. Please try again later.", "OK"),
                AppHost.dialogTexts());
        assertTrue(shown(home) instanceof SolutionDetailsFragment);
    }

    /**
     * On an item opened from a solution, adding an item with add-ons keeps its page (the tab has no
     * suggested-items page), and its account header opens the tab's account switch.
     */
    private void itemWithAddOnsStaysInTheTab(int variants) throws Exception {
        // The variants list id differs between the phone and tablet layouts, so each test passes
        // its own id.
        Activity home = solutionsTab(AccountDashboardTest.signIn(host, "pat.rivera@example.com", "Rental2024"));
        AppHost.tapRow(home, R.id.solgridView, "CLIMATE CONTROL");
        tapIn(home, R.id.suggestionlist, "Towable Generator");
        ((LinearLayout) home.findViewById(variants)).getChildAt(0).findViewById(R.id.add_to_cart).performClick();
        AppHost.later(1600);
        // Compares the exact class name, so a subclass of the item page would not pass this check.
        assertEquals("CatalogItemDetailsFragment", shown(home).getClass().getSimpleName());
        AppHost.tap(home, R.id.itemdetails_hdr_layout);
        // The item page's account header opens the account switch inside this tab rather than
        // leaving it.
        assertTrue(shown(home) instanceof AccountSwitchFragment);
    }

    @Test
    public void anItemOfASolutionKeepsItsAddOnsAndAccountSwitchInTheTab() throws Exception {
        itemWithAddOnsStaysInTheTab(R.id.item_details_list);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void onATabletAnItemOfASolutionKeepsItsAddOnsAndAccountSwitchInTheTab() throws Exception {
        // The tablet qualifiers select the layout whose variant list has this id.
        itemWithAddOnsStaysInTheTab(R.id.item_details_listone);
    }

    /** Signs Pat in and puts the portable heater into the cart from its page in the Solutions tab. */
    private Activity heaterInTheCart() throws Exception {
        // The item is added from the first variant row of the phone layout's list.
        Activity home = solutionsTab(AccountDashboardTest.signIn(host, "pat.rivera@example.com", "Rental2024"));
        AppHost.tapRow(home, R.id.solgridView, "CLIMATE CONTROL");
        tapIn(home, R.id.suggestionlist, "Portable Heater");
        LinearLayout variants = home.findViewById(R.id.item_details_list);
        variants.getChildAt(0).findViewById(R.id.add_to_cart).performClick();
        AppHost.later(1600);
        return home;
    }

    @Test
    @Config(shadows = AppHost.PdfPages.class)
    public void theTabsCartOpensFromTheHeaderAndIsSharedAsAPdf() throws Exception {
        Activity home = heaterInTheCart();
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        // On the item page the right header button opens the cart.
        AppHost.tap(home, R.id.homeheader_rightlayout);
        assertTrue(shown(home) instanceof CartHomeFragment);
        assertTrue(texts(home).toString(), texts(home).contains("400,000 BTU"));

        // The permission is granted before the second tap, when the same header button on the cart
        // page shares the cart.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        host.follow();
        // The share intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        Intent chooser = host.sent(Intent.ACTION_CHOOSER);
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // The read-grant flag lets the receiving app open the file behind the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lansara.hercmobileapp.provider", pdf.getAuthority());
        // The file name is the URI's last path segment inside the app's external downloads folder.
        File file = new File(home.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), pdf.getLastPathSegment());
        // With the PdfPages shadow, the written file must be exactly one page object between the
        // header and end marker.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "US-ASCII").matches("%PDF-1.4\n<< /Type /Page [^\n]*>>\n%%EOF\n"));

        back(home);
        // Back from the cart returns to the item page it was opened from.
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
    }

    @Test
    public void fromTheCartTheTabOpensTheReviewTheAccountSwitchAndTheLocationSearch() throws Exception {
        Activity home = heaterInTheCart();
        AppHost.tap(home, R.id.homeheader_rightlayout);
        assertTrue(shown(home) instanceof CartHomeFragment);

        // Each of the three pages opened from the cart returns to the cart on back.
        AppHost.tap(home, R.id.cart_next_btn);
        assertTrue(shown(home) instanceof CartReviewRequestFragment);
        back(home);
        assertTrue(shown(home) instanceof CartHomeFragment);

        AppHost.tap(home, R.id.cart_hdr_layout);
        assertTrue(shown(home) instanceof AccountSwitchFragment);
        back(home);
        assertTrue(shown(home) instanceof CartHomeFragment);

        AppHost.tap(home, R.id.cart_loc_icon);
        assertTrue(shown(home) instanceof CatalogLocationFragment);
        back(home);
        assertTrue(shown(home) instanceof CartHomeFragment);
    }

    @Test
    public void aGuestsCartInTheTabLeadsToTheAccountPageAndGuestCheckoutAndAnEmptyCartOpensNothing() throws Exception {
        Activity home = solutionsTab(host.launch());
        // A guest with an empty cart taps the cart button and stays on the grid.
        AppHost.tap(home, R.id.homeheader_rightlayout);
        assertTrue(shown(home) instanceof SolutionsHomeFragment);

        // a guest whose device is near the Bonita Springs branch
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The network provider is enabled with a last known fix, so any location lookup during the
        // flow finds these coordinates.
        android.location.LocationManager manager = (android.location.LocationManager) AppHost.app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(26.34);
        fix.setLongitude(-81.78);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        AppHost.tapRow(home, R.id.solgridView, "CLIMATE CONTROL");
        tapIn(home, R.id.suggestionlist, "Portable Heater");
        ((LinearLayout) home.findViewById(R.id.item_details_list)).getChildAt(0).findViewById(R.id.add_to_cart).performClick();
        AppHost.later(1600);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        assertTrue(shown(home) instanceof CartHomeFragment);

        // For a guest, the cart's next button leads to the account page instead of the review
        // page.
        AppHost.tap(home, R.id.cart_next_btn);
        assertTrue(shown(home) instanceof com.lansara.hercmobileapp.account2.AccountOnLaunchFragment);
        // Choosing guest checkout there opens the guest checkout page within the tab.
        AppHost.tap(home, R.id.acctguestCheckout);
        assertTrue(shown(home) instanceof com.lansara.hercmobileapp.Login.ui.GuestCheckoutFragment);
    }
}
