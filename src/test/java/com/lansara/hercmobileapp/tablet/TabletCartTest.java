package com.lansara.hercmobileapp.tablet;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartRows;
import static com.lansara.hercmobileapp.catalog.ItemScreen.day;
import static com.lansara.hercmobileapp.catalog.ItemScreen.pick;
import static com.lansara.hercmobileapp.catalog.ItemScreen.weekday;
import static com.lansara.hercmobileapp.tablet.TabletScreen.cartRow;
import static com.lansara.hercmobileapp.tablet.TabletScreen.shown;
import static com.lansara.hercmobileapp.tablet.TabletScreen.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ItemScreen;
import com.lansara.hercmobileapp.catalog.ui.AccountSwitchFragment;
import com.lansara.hercmobileapp.catalog.ui.CartReviewRequestFragment;
import com.lansara.hercmobileapp.catalog.ui.itemdetails.CartHomeFragment;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ServiceStandIn;

/** The tablet cart: rows in two columns with their rates, quantity, removing, clearing, the job site, the account, checkout, the PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TabletScreen.TABLET, shadows = AppHost.PdfPages.class)
public class TabletCartTest {

    /**
     * Built fresh in start and stopped in stop, so recorded calls, stored rows and session counts
     * never carry over between tests.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Set before any screen launches. The seeded rows still carry their own country code HG,
        // which is what the rates request sends as companyCode.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** A variant of the articulating boom lift as the item page stores it at the Bonita Springs branch. */
    private static void inCart(Activity screen, String user, String spec, String catClass, String price) {
        // Writes the row directly into the cart table, so the cart screen is tested without going
        // through the item page; the user column holds the encoded id, the form the cart looks
        // rows up by.
        ContentValues row = new ContentValues();
        // The index drops the hyphen, so "300-2040" is stored as "3002040".
        row.put("equipmentnameindex", catClass.replace("-", ""));
        row.put("loggedinusermailid", DialogHelper.encodeUserId(user));
        row.put("itemspec1", spec);
        row.put("itemspec2", "Diesel, 4WD");
        row.put("itemspec3", catClass);
        row.put("itemprice", price);
        row.put("branchCode", "101");
        row.put("locationbranchCodeactual", "H101");
        row.put("jobSiteAddress", "27600 Bermont Rd|Suite 100");
        row.put("jobSiteCity", "Bonita Springs, FL-34134");
        row.put("jobSiteZip", "34134");
        // Starts three weekdays ahead and ends seven days after that, so the date tests have room
        // to move either end.
        row.put("startDate", day(weekday(3)).getTimeInMillis());
        row.put("endDate", day(weekday(3) + 7).getTimeInMillis());
        // The category and class assume a three-character category, a hyphen at index 3 and the
        // class after it: "300-2040" gives "300" and "2040".
        row.put("equipCatg", catClass.substring(0, 3));
        row.put("equipClass", catClass.substring(4));
        row.put("equipQty", 1);
        row.put("usercountrycode", "HG");
        // The rows must be in the table before the cart opens, because they are read when the cart
        // is shown.
        new CartDbManager().openDatabase(screen).insert("HertzCartTable", null, row);
    }

    /**
     * Two boom lifts in the cart of a user, at the prices the item page stored; the catalog tab
     * opens, then the cart from the header.
     */
    private Activity cartOfTwo(Activity welcome, String user, String price40, String price60) throws Exception {
        // Insertion order decides the layout: the first row lands in the first column and the
        // second in the second, and cartRows(...).get(1) is the 60 ft row.
        inCart(welcome, user, "40 ft Platform Height", "300-2040", price40);
        inCart(welcome, user, "60 ft Platform Height", "300-2060", price60);
        AppHost.tap(welcome, R.id.catalog_layout);
        // Opening the catalog tab starts a new activity, which follow hands back; the cart is a
        // fragment inside it.
        Activity home = host.follow();
        AppHost.tap(home, R.id.homeheader_rightlayout);
        assertTrue(shown(home) instanceof CartHomeFragment);
        return home;
    }

    private static List<String> texts(Activity home, String spec) {
        return AppHost.texts(cartRow(home, spec));
    }

    @Test
    public void aGuestsCartIsPricedInTwoColumnsItsQuantitiesChangeAndItsItemsGo() throws Exception {
        Activity home = cartOfTwo(host.launch(), "GUEST", "900.00", "1200.00");
        assertEquals(Arrays.asList(Arrays.asList("40 ft Platform Height"), Arrays.asList("60 ft Platform Height")),
                TabletScreen.columns(home, R.id.cart_itemlist_layoutone, R.id.cart_itemlist_layouttwo));
        // Both rate parameters come from the seeded rows (usercountrycode and branchCode), not
        // from the country chosen in start.
        assertEquals("HG", host.service.last("getRentalRates").param("companyCode"));
        assertEquals("101", host.service.last("getRentalRates").param("branchCode"));
        assertEquals("2 ITEMS", text(home, R.id.cart_itemcount));
        assertEquals("Your Branch:\n27600 Bermont Rd\nSuite 100\nBonita Springs, FL-34134", text(home, R.id.cart_loc_text2));
        assertEquals(Arrays.asList("60 ft Platform Height", "Diesel, 4WD", "300-2060", "1", "Estimated rental rate", "$1230", "Remove"),
                texts(home, "60 ft Platform Height"));
        // The total is the sum of the repriced rows: 975 for the 40 ft item plus 1230 for the 60
        // ft item gives 2205.
        assertEquals("$2205", text(home, R.id.est_total_rate_value));
        // The price the cart fetched replaces the 1200.00 the row was seeded with, so the table
        // keeps the current rate.
        assertEquals("1230.00", cartRows("GUEST").get(1).get("itemprice"));

        tapIn(cartRow(home, "60 ft Platform Height"), R.id.cart_add_image);
        // The line rate scales with quantity: 2 × 1230 = 2460, and the total becomes 2460 + 975 =
        // 3435.
        assertTrue(texts(home, "60 ft Platform Height").containsAll(Arrays.asList("2", "$2460")));
        assertEquals("$3435", text(home, R.id.est_total_rate_value));
        assertEquals("2", cartRows("GUEST").get(1).get("equipQty"));

        // removing asks first; the other column's item moves up
        tapIn(cartRow(home, "60 ft Platform Height"), R.id.remove_from_cart);
        assertEquals(Arrays.asList(home.getString(R.string.dialog_description), "Cancel", "Remove"), AppHost.dialogTexts());
        AppHost.tapDialog(R.id.positive_text);
        // With one item left, the first column holds it and the second column is empty, not
        // dropped.
        assertEquals(Arrays.asList(Arrays.asList("40 ft Platform Height"), Arrays.asList()),
                TabletScreen.columns(home, R.id.cart_itemlist_layoutone, R.id.cart_itemlist_layouttwo));
        assertEquals("1 ITEM", text(home, R.id.cart_itemcount));
        // The session's cart count follows the table, so the header badge and the stored rows
        // agree after a removal.
        assertEquals(1, AppSession.getCartItemCount());
        assertEquals(1, cartRows("GUEST").size());

        // The close button clears the whole cart after a confirmation; once the cart is empty, the
        // cart fragment is no longer the one shown.
        AppHost.tap(home, R.id.cart_list_close);
        assertEquals(Arrays.asList(home.getString(R.string.cart_clear), "Cancel", home.getString(R.string.clear_cart_btn)),
                AppHost.dialogTexts());
        AppHost.tapDialog(R.id.positive_text);
        assertTrue(cartRows("GUEST").isEmpty());
        assertFalse(shown(home) instanceof CartHomeFragment);
    }

    @Test
    public void aBusinessUsersCartFollowsTheJobSiteAndTheAccountAndGoesOnToTheReview() throws Exception {
        // 10000 points more take the balance past 10000: an order earns twice the base points
        ObjectNode bonus = host.service.data().withArray("pointsLedger").addObject();
        bonus.put("Email", "pat.rivera@example.com").put("Kind", "rental").put("Contract", "C-49000").put("Points", 10000);
        // Sign-in is reused from the account dashboard tests, which leave the session holding this
        // user and their first account.
        Activity welcome = com.lansara.hercmobileapp.account2.AccountDashboardTest.signIn(host, "pat.rivera@example.com", "Rental2024");
        Activity home = cartOfTwo(welcome, "pat.rivera@example.com", "870.00", "1110.00");
        assertEquals("Account 100200", text(home, R.id.acct_number_cart));
        assertEquals("Rivera Builders - Naples", text(home, R.id.acct_name_cart));
        assertEquals("100200", host.service.last("getRentalRates").param("customerNumber"));
        // The account's special rate matches the stored 870.00, so the 40 ft row shows $870.
        assertTrue(texts(home, "40 ft Platform Height").contains("$870"));
        assertEquals("You will earn 400.0 pts !", text(home, R.id.cart_points));

        tapIn(cartRow(home, "60 ft Platform Height"), R.id.fav_cat_class);
        assertEquals("1", host.service.last("addToFavorites").param("update"));
        assertEquals("300-2060", host.service.last("addToFavorites").param("details"));
        assertEquals("[\"300-2060\"]", host.service.data().path("favouriteItems").path("pat.rivera@example.com").toString());

        // a job site picked from the cart moves every item to its branch
        ItemScreen.cartJobSite(home, "33610");
        assertTrue(shown(home) instanceof CartHomeFragment);
        // cart_loc_text3 shows the chosen ZIP code, and text2 shows the new branch in place of the
        // seeded one.
        assertEquals("33610", text(home, R.id.cart_loc_text3));
        assertEquals("Your Branch: \nTampa\nTampa, FL-33610", text(home, R.id.cart_loc_text2));
        assertEquals("104", host.service.last("getRentalRates").param("branchCode"));
        // Both rows are rewritten, checked through the ZIP code on the first row and the branch on
        // the second.
        assertEquals("33610", cartRows("pat.rivera@example.com").get(0).get("jobSiteZip"));
        assertEquals("104", cartRows("pat.rivera@example.com").get(1).get("branchCode"));
        // the password kept in the session is never sent as a ZIP code
        for (ServiceStandIn.Call call : host.service.calls("getNearByBranchNew")) {
            assertFalse("Rental2024".equals(call.param("Zipcode")));
        }

        // The account header opens the account switcher; choosing another account returns to the
        // cart and fetches rates for that customer number.
        AppHost.tap(home, R.id.cart_hdr_layout);
        assertTrue(shown(home) instanceof AccountSwitchFragment);
        AppHost.tapRow(home, R.id.search_list, "Account 100201");
        assertTrue(shown(home) instanceof CartHomeFragment);
        assertEquals("Account 100201", text(home, R.id.acct_number_cart));
        assertEquals("100201", host.service.last("getRentalRates").param("customerNumber"));
        // The second account has no special rate, so the 40 ft item falls back to $975, the same
        // rate a guest sees.
        assertTrue(texts(home, "40 ft Platform Height").contains("$975"));

        AppHost.tap(home, R.id.cart_next_btn);
        assertTrue(shown(home) instanceof CartReviewRequestFragment);
    }

    @Test
    public void aGuestGoesOnToSignInOrCallsForHelp() throws Exception {
        Activity home = cartOfTwo(host.launch(), "GUEST", "900.00", "1200.00");
        // A guest has no account, so the account header stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.cart_hdr_layout).getVisibility());
        assertEquals("You will earn 200.0 pts !", text(home, R.id.cart_points));

        TextView assistance = home.findViewById(R.id.immediateassistance_text);
        ((Spanned) assistance.getText()).getSpans(0, assistance.length(), ClickableSpan.class)[0].onClick(assistance);
        host.follow();
        // The span opens the dialer through an ACTION_DIAL intent with a tel: URI, not a direct
        // call.
        assertEquals("tel:800-555-0199", host.sent(Intent.ACTION_DIAL).getDataString());

        AppHost.tap(home, R.id.cart_next_btn);
        // For a guest, Next shows the sign-in panel instead of moving on to the review screen.
        assertNotNull(home.findViewById(R.id.acctSignIn));
        assertEquals(View.VISIBLE, home.findViewById(R.id.acctSignIn).getVisibility());
    }

    @Test
    public void theCartIsSharedAsAPdfOnceStorageIsAllowed() throws Exception {
        Activity home = cartOfTwo(host.launch(), "GUEST", "900.00", "1200.00");
        // On the cart, the same header button shares the cart. Without the storage permission it
        // only requests it, so no chooser is sent yet.
        AppHost.tap(home, R.id.homeheader_rightlayout);
        host.follow();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        assertNull(host.sent(Intent.ACTION_CHOOSER));

        // Granting the permission on the application and tapping again writes the PDF and sends it
        // through a chooser.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        host.follow();
        Intent chooser = host.sent(Intent.ACTION_CHOOSER);
        assertNotNull(host.sentOut.toString(), chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(AppHost.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "cart" + DialogHelper.encodeUserId("GUEST") + ".pdf");
        // The URI comes from the app's file provider authority, not from a raw file path.
        assertEquals("com.lansara.hercmobileapp.provider", pdf.getAuthority());
        assertTrue(pdf.getPath().endsWith(file.getName()));
        byte[] written = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            // A single read must fill the whole buffer, proving the file on disk is complete.
            assertEquals(written.length, in.read(written));
        }
        // one page: both columns of the cart with a margin
        View cart = home.findViewById(R.id.carthomescreen_scrollview);
        assertTrue(cart.getWidth() > 0);
        // The page box is the scroll view's size plus 40 in width and 30 in height; a view 900 by
        // 1200 would give "/MediaBox [0 0 940 1230]".
        assertTrue(new String(written, "US-ASCII").contains("/MediaBox [0 0 " + (cart.getWidth() + 40) + " "
                + (cart.getHeight() + 30) + "]"));
    }

    @Test
    public void theCartsDatesKeepTheEndAfterTheStartAndPriceTheItemsAgain() throws Exception {
        Activity home = cartOfTwo(host.launch(), "GUEST", "900.00", "1200.00");
        // Taken as a baseline so later steps can count only the rate requests that they cause.
        int requests = host.service.calls("getRentalRates").size();
        // a start after the end and an end before the start are refused
        AppHost.tap(home, R.id.from_date_text);
        // The start picker is offered a day after the seeded end (weekday(3) + 7), so the pick is
        // refused.
        pick(day(weekday(20)));
        assertEquals(Arrays.asList(home.getString(R.string.fromdate_enddate), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        AppHost.tap(home, R.id.to_date_text);
        // The start stayed on weekday(3), so an end on that same day is refused too.
        pick(day(weekday(3)));
        assertEquals(Arrays.asList(home.getString(R.string.todate_fromdate), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // Refused picks send no rate request at all.
        assertEquals(requests, host.service.calls("getRentalRates").size());

        // a later end prices both items for the longer rental and is kept with them
        int end = weekday(31);
        AppHost.tap(home, R.id.to_date_text);
        pick(day(end));
        // The end field shows only the two-digit day of the month.
        assertEquals(String.format("%02d", day(end).get(Calendar.DAY_OF_MONTH)), text(home, R.id.to_date_text));
        // The rates request sends the end date in MMddyy form.
        assertEquals(new SimpleDateFormat("MMddyy").format(day(end).getTime()), host.service.last("getRentalRates").param("endDate"));
        // One rate request is made per cart item, so two items add two requests.
        assertEquals(requests + 2, host.service.calls("getRentalRates").size());
        Calendar stored = Calendar.getInstance();
        // The new end is written back to the stored row as milliseconds; comparing the day of the
        // year ignores the time of day.
        stored.setTimeInMillis(Long.parseLong(cartRows("GUEST").get(0).get("endDate")));
        assertEquals(day(end).get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
    }
}
