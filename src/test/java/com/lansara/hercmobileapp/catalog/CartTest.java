/*
 * Exercises the cart screen for a guest near Bonita Springs who adds two electric scissor lifts,
 * and for a signed-in user who marks a favourite. guestCartOfTwo builds the common starting cart,
 * and row, tapIn and pickDate act on that screen. Results are read from visible texts, from rows
 * stored under the user id GUEST via ItemScreen.cartRows, and from host.service's recorded
 * requests. Native graphics and the AppHost.PdfPages shadow are enabled so the share test can
 * compare the written PDF byte for byte.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartCount;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartRows;
import static com.lansara.hercmobileapp.catalog.ItemScreen.day;
import static com.lansara.hercmobileapp.catalog.ItemScreen.pick;
import static com.lansara.hercmobileapp.catalog.ItemScreen.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.CartHomeFragment;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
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

/** The phone cart: its rows and rates, quantities, dates, removing, clearing, favourites and sharing it as a PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.PdfPages.class)
public class CartTest {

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

    /** A guest near Bonita Springs puts both electric scissor lifts in the cart and opens it. */
    static Activity guestCartOfTwo(AppHost host) throws Exception {
        // Static with the host passed in, so it needs no instance of this class. Row 0 ends up as
        // the 19 ft lift and row 1 as the 32 ft one, and the header's right control opens the
        // cart.
        ItemScreen.deviceInBonitaSprings();
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Scissor Lifts", "Electric Scissor Lift");
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        AppHost.later(1500);
        ItemScreen.tapIn(home, "32 ft Platform Height", R.id.add_to_cart);
        AppHost.later(1500);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        return home;
    }

    static View row(Activity home, int index) {
        // Rows are the cart list's children in order, so index 0 is the first item added.
        return ((ViewGroup) home.findViewById(R.id.cart_itemlist_layout)).getChildAt(index);
    }

    static void tapIn(View row, int id) {
        // Clicks the view inside the given row, then settles so the screen updates before its
        // texts are read.
        row.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Picks a day in the date picker a date of the cart opens, some days from today. */
    static void pickDate(Activity home, int id, int daysFromToday) {
        // Tapping the text view opens its picker, and ItemScreen.pick chooses the day.
        AppHost.tap(home, id);
        pick(day(daysFromToday));
    }

    static int daysFromToday(String millis) {
        // Converts a stored start or end time in milliseconds into whole days from today.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Long.parseLong(millis));
        Calendar today = Calendar.getInstance();
        // Today gets the stored day's time of day, so only the date differs. Rounding absorbs a
        // clock change: 71 hours apart is 2.96 days and counts as 3.
        today.set(Calendar.HOUR_OF_DAY, day.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, day.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, day.get(Calendar.SECOND));
        today.set(Calendar.MILLISECOND, day.get(Calendar.MILLISECOND));
        return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Row texts come in a fixed order, so index 3 is the quantity and index 5 the row's rate. The
     * total is the sum of the rows: $420 plus $600 gives $1020.
     */
    @Test
    public void theCartListsItsRowsPricedByTheBranchAndKeepsQuantitiesDatesAndRemovals() throws Exception {
        Activity home = guestCartOfTwo(host);
        assertTrue(shown(home) instanceof CartHomeFragment);
        List<String> screen = ItemScreen.screen(home);
        assertTrue(screen.toString(), screen.contains("2 ITEMS"));
        assertEquals(Arrays.asList("19 ft Platform Height", "Electric, 30 in wide", "300-1019", "1", "Estimated rental rate", "$420", "Remove"),
                AppHost.texts(row(home, 0)));
        assertEquals("$600", AppHost.texts(row(home, 1)).get(5));
        assertEquals("$1020", ((android.widget.TextView) home.findViewById(R.id.est_total_rate_value)).getText().toString());
        assertEquals(home.getString(R.string.item_detail_your_branch_prefix) + "\nBonita Springs\nSuite 100\nBonita Springs, FL-34134",
                ((android.widget.TextView) home.findViewById(R.id.cart_loc_text2)).getText().toString());
        // the rows are priced again at the cart's branch, for the user's country
        assertEquals("HG", host.service.last("getRentalRates").param("companyCode"));
        assertEquals("101", host.service.last("getRentalRates").param("branchCode"));

        // Raising row 0 to 2 doubles its rate to $840 and makes the total $840 plus $600, or
        // $1440. The stored row keeps equipQty 2.
        tapIn(row(home, 0), R.id.cart_add_image);
        assertEquals("2", AppHost.texts(row(home, 0)).get(3));
        assertEquals("$840", AppHost.texts(row(home, 0)).get(5));
        assertEquals("$1440", ((android.widget.TextView) home.findViewById(R.id.est_total_rate_value)).getText().toString());
        assertEquals("2", cartRows("GUEST").get(0).get("equipQty"));

        // a shorter rental from a later start: priced again and stored on every row
        int later = weekday(4);
        pickDate(home, R.id.from_date_text, later);
        // The new start is sent to getRentalRates and written to every stored row, compared as
        // days from today.
        assertEquals(ItemScreen.requestDate(later), host.service.last("getRentalRates").param("startDate"));
        for (java.util.Map<String, String> stored : cartRows("GUEST")) {
            assertEquals(later, daysFromToday(stored.get("startDate")));
        }
        String price = cartRows("GUEST").get(0).get("itemprice");
        // The row's rate is its stored unit price times the quantity of 2, rounded to whole
        // dollars.
        assertEquals("$" + Math.round(2 * Double.parseDouble(price)), AppHost.texts(row(home, 0)).get(5));

        tapIn(row(home, 1), R.id.remove_from_cart);
        // Removing asks first; confirming leaves only the 19 ft row, stored as 3001019.
        assertEquals(Arrays.asList(home.getString(R.string.dialog_description), "Cancel", "Remove"), AppHost.dialogTexts());
        AppHost.tapDialog(R.id.positive_text);
        assertEquals(1, cartRows("GUEST").size());
        assertEquals("3001019", cartRows("GUEST").get(0).get("equipmentnameindex"));
        // cartCount reads 2 with one row left because that row holds quantity 2, while the heading
        // counts rows as 1 ITEMS.
        assertEquals("2", cartCount(home));
        assertTrue(ItemScreen.screen(home).contains("1 ITEMS"));

        // Closing the list offers to clear the cart; confirming empties the stored rows and leaves
        // the cart screen.
        AppHost.tap(home, R.id.cart_list_close);
        assertEquals(Arrays.asList(home.getString(R.string.cart_clear), "Cancel", home.getString(R.string.clear_cart_btn)), AppHost.dialogTexts());
        AppHost.tapDialog(R.id.positive_text);
        assertEquals(0, cartRows("GUEST").size());
        assertFalse(shown(home) instanceof CartHomeFragment);
    }

    @Test
    public void aJobSitePickedFromTheCartPricesItsRowsAtThatBranch() throws Exception {
        Activity home = guestCartOfTwo(host);
        // Job site 33610 moves pricing to branch 104, while both rows stay at $420 and $600.
        ItemScreen.cartJobSite(home, "33610");
        assertTrue(shown(home) instanceof CartHomeFragment);
        assertEquals("33610", AppHost.text(home, R.id.cart_loc_text3));
        // the rate request names the branch by its number, as the item pages do
        assertEquals("104", host.service.last("getRentalRates").param("branchCode"));
        assertEquals(Arrays.asList("$420", "$600"), Arrays.asList(AppHost.texts(row(home, 0)).get(5), AppHost.texts(row(home, 1)).get(5)));
    }

    @Test
    public void theCartIsSharedAsAPdfOnceTheStoragePermissionIsGiven() throws Exception {
        Activity home = guestCartOfTwo(host);
        // first the app asks for the permission, and shares nothing
        AppHost.tap(home, R.id.homeheader_rightlayout);
        host.follow();
        // Without the permission, the first tap only requests WRITE_EXTERNAL_STORAGE and sends no
        // chooser.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        assertNull(host.sent(Intent.ACTION_CHOOSER));

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        host.follow();
        // Once the permission is granted, a chooser wraps an ACTION_SEND of the PDF, whose URI
        // goes through the app's provider authority.
        Intent chooser = host.sent(Intent.ACTION_CHOOSER);
        assertNotNull(host.sentOut.toString(), chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", pdf.getScheme());
        assertEquals("com.lansara.hercmobileapp.provider", pdf.getAuthority());
        // The file sits in the app's external Downloads folder, named from the encoded user id,
        // here GUEST.
        File file = new File(AppHost.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "cart" + DialogHelper.encodeUserId("GUEST") + ".pdf");
        assertTrue(pdf.getPath().endsWith(file.getName()));
        byte[] written = new byte[(int) file.length()];
        // A single read is expected to return the whole file.
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(written.length, in.read(written));
        }
        // one page, the cart's list with a margin
        View cart = home.findViewById(R.id.carthomescreen_scrollview);
        // The media box is the cart scroll view's size plus 40 in width and 30 in height; a 1000
        // by 2000 view would give [0 0 1040 2030].
        assertEquals("%PDF-1.4\n<< /Type /Page /MediaBox [0 0 " + (cart.getWidth() + 40) + " " + (cart.getHeight() + 30) + "] >>\n%%EOF\n",
                new String(written, "US-ASCII"));
    }

    @Test
    public void quantitiesStayBetween1And99DatesFollowTheRulesAndACancelledRemovalKeepsTheRow() throws Exception {
        Activity home = guestCartOfTwo(host);
        // Lowering a quantity of 1 leaves it at 1.
        tapIn(row(home, 0), R.id.cart_delete_image);
        assertEquals("1", AppHost.texts(row(home, 0)).get(3));
        // 100 taps from 1 would reach 101 without a cap, so 99 on screen and in the stored row
        // shows the upper bound. The looper is settled only once, after all the taps.
        for (int i = 0; i < 100; i++) {
            row(home, 0).findViewById(R.id.cart_add_image).performClick();
        }
        AppHost.settle();
        assertEquals("99", AppHost.texts(row(home, 0)).get(3));
        assertEquals("99", cartRows("GUEST").get(0).get("equipQty"));

        // The dates are saved so the refused picks below can be shown to change nothing.
        String start = cartRows("GUEST").get(0).get("startDate");
        String end = cartRows("GUEST").get(0).get("endDate");
        // a start sooner than two days from now (yesterday: a weekend day moves to a Monday at most
        // one day from now, where tomorrow could move to a Monday three days away)
        pickDate(home, R.id.from_date_text, -1);
        assertEquals(Arrays.asList(home.getString(R.string.fromdate_currentdate), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // a start after the end (nine days from now)
        pickDate(home, R.id.from_date_text, 12);
        assertEquals(Arrays.asList(home.getString(R.string.fromdate_enddate), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // an end before the start (yesterday, as above)
        pickDate(home, R.id.to_date_text, -1);
        assertTrue(AppHost.dialogTexts().contains(home.getString(R.string.todate_fromdate)));
        AppHost.dismissDialog();
        assertEquals(start, cartRows("GUEST").get(0).get("startDate"));
        assertEquals(end, cartRows("GUEST").get(0).get("endDate"));

        // a rental of more than 25 days keeps its end when the cart opens again
        int farEnd = weekday(40);
        // The long end is sent to getRentalRates and is still the stored end date after leaving
        // the cart and opening it again.
        pickDate(home, R.id.to_date_text, farEnd);
        assertEquals(ItemScreen.requestDate(farEnd), host.service.last("getRentalRates").param("endDate"));
        AppHost.pressBack(home);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        assertEquals(farEnd, daysFromToday(cartRows("GUEST").get(0).get("endDate")));

        // Cancelling the removal keeps both rows; row 1's item number is compared with its hyphen
        // removed.
        tapIn(row(home, 1), R.id.remove_from_cart);
        AppHost.tapDialog(R.id.negative_text);
        assertEquals(2, cartRows("GUEST").size());
        assertEquals("3001032", AppHost.texts(row(home, 1)).get(2).replace("300-", "300"));
    }

    @Test
    public void aSignedInUserMarksACartItemAsAFavouriteAndUnmarksIt() throws Exception {
        // Signs in as a user the service holds, adds one lift and opens the cart.
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024", "Aerial", "Scissor Lifts",
                "Electric Scissor Lift");
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        AppHost.later(1500);
        AppHost.tap(home, R.id.homeheader_rightlayout);
        android.widget.CheckBox favourite = row(home, 0).findViewById(R.id.fav_cat_class);
        assertFalse(favourite.isChecked());
        // Checking the box sends addToFavorites with update 1 and stores the item under the user's
        // e-mail. Its alert is closed before unchecking sends update 2 and removes the item.
        favourite.performClick();
        AppHost.settle();
        assertEquals("1", host.service.last("addToFavorites").param("update"));
        assertTrue(host.service.data().path("favouriteItems").path("pat.rivera@example.com").toString().contains("300-1019"));
        AppHost.dismissDialog();
        favourite.performClick();
        AppHost.settle();
        assertEquals("2", host.service.last("addToFavorites").param("update"));
        assertFalse(host.service.data().path("favouriteItems").path("pat.rivera@example.com").toString().contains("300-1019"));
    }
}
