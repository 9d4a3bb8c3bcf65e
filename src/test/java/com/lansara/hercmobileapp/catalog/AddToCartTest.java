/*
 * Robolectric tests of adding an item variant to the cart from its page as a guest near Bonita
 * Springs. ItemScreen opens the item, and taps within the variant card named by its title change
 * the quantity or add it. An add stores one row per variant in the app's cart database, with the
 * header showing the total quantity. After 1500 ms the success message closes and, if the variant
 * has add-ons, the suggestions screen replaces the item. A second add of the same variant raises
 * the quantity of its row instead of adding a row, refusing any total over 99 and leaving other
 * users' rows alone.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.header;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartCount;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.SuggestionsFragment;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a variant of an item to the cart from its page: the cart row, the header's count, the add-ons. */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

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

    @Test
    public void anAddedVariantBecomesACartRowCountedInTheHeaderThenItsAddOnsShow() throws Exception {
        ItemScreen.deviceInBonitaSprings();
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        // The plus control raises the variant's quantity from 1 to 2 before the add, which is why
        // the row and the header both read 2.
        ItemScreen.tapIn(home, "40 ft Platform Height", R.id.add_image);
        ItemScreen.tapIn(home, "40 ft Platform Height", R.id.add_to_cart);
        assertEquals(Arrays.asList(home.getString(R.string.cart_success)), AppHost.dialogTexts());
        assertEquals("2", cartCount(home));

        // A guest's rows are stored under the user "GUEST".
        assertEquals(1, cartRows("GUEST").size());
        Map<String, String> row = cartRows("GUEST").get(0);
        assertEquals("3002040", row.get("equipmentnameindex"));
        assertEquals("40 ft Platform Height", row.get("itemspec1"));
        assertEquals("Diesel, 4WD", row.get("itemspec2"));
        assertEquals("300-2040", row.get("itemspec3"));
        assertEquals("975.00", row.get("itemprice"));
        assertEquals("2", row.get("equipQty"));
        assertEquals("101", row.get("branchCode"));
        assertEquals("H101", row.get("locationbranchCodeactual"));
        assertEquals("34134", row.get("jobSiteZip"));
        assertEquals("Bonita Springs, FL-34134", row.get("jobSiteCity"));
        assertEquals("Bonita Springs|Suite 100", row.get("jobSiteAddress"));
        assertEquals("239-555-0140", row.get("jobSitePhone"));
        assertEquals("300", row.get("equipCatg"));
        assertEquals("2040", row.get("equipClass"));
        assertEquals("false", row.get("ismEspUser"));
        assertEquals("HG", row.get("usercountrycode"));
        // The start date is stored in milliseconds and falls two days after today; only the day of
        // the year is compared, so the time of day does not matter.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Long.parseLong(row.get("startDate")));
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // The end is exactly seven days after the start: 7 × 86,400,000 ms = 604,800,000 ms.
        assertEquals(7 * 86400000L, Long.parseLong(row.get("endDate")) - Long.parseLong(row.get("startDate")));

        // the success message closes, and the add-ons of the variant show
        AppHost.later(1500);
        assertTrue(shown(home) instanceof SuggestionsFragment);
        assertEquals("Suggested Items", header(home));
        // The suggestions are asked for by the same equipment index the row stored.
        assertEquals("3002040", host.service.last("getSuggestedCartList").param("equipName"));
    }

    @Test
    public void addingAgainRaisesTheQuantityOfTheRowUpTo99() throws Exception {
        ItemScreen.deviceInBonitaSprings();
        // another user's row of the same variant, on the same device
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Scissor Lifts", "Electric Scissor Lift");
        // A row for another user is written straight into the cart table, keyed by the encoded
        // user id with a quantity of 4, to show that the guest's adds neither merge with it nor
        // change it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("CART01.db").getPath(), null, 0);
        ContentValues other = new ContentValues();
        other.put("equipmentnameindex", "3001019");
        other.put("loggedinusermailid", DialogHelper.encodeUserId("sam.lee@example.com"));
        other.put("equipQty", 4);
        db.insert("HertzCartTable", null, other);
        db.close();

        // The first add has quantity 1; this variant has no add-ons, so the item page stays after
        // 1500 ms.
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        AppHost.later(1500);
        // no add-ons are suggested with it: the item stays
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        // Two plus taps make the quantity 3, and adding it to the existing row gives 1 + 3 = 4 in
        // a single row.
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_image);
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_image);
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        AppHost.later(1500);
        assertEquals(1, cartRows("GUEST").size());
        assertEquals("4", cartRows("GUEST").get(0).get("equipQty"));
        // The header count follows the row quantity, 4, not the number of rows.
        assertEquals("4", cartCount(home));
        // The other user's row still holds the 4 it was written with.
        assertEquals("4", cartRows("sam.lee@example.com").get(0).get("equipQty"));

        // 96 more would make 100
        AppHost.type(home, R.id.item_quantity, "96");
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        // 4 + 96 = 100 passes the 99 limit, so the error shows and the row keeps 4; 4 + 95 = 99 is
        // accepted.
        assertTrue(AppHost.dialogTexts().contains(home.getString(R.string.cart_errormsg)));
        AppHost.dismissDialog();
        assertEquals("4", cartRows("GUEST").get(0).get("equipQty"));
        AppHost.later(1500);
        AppHost.type(home, R.id.item_quantity, "95");
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        assertEquals("99", cartRows("GUEST").get(0).get("equipQty"));
        assertEquals("99", cartCount(home));

        // another item opened now is priced where the cart is, without asking the device
        AppHost.later(1500);
        // Going back to the subcategory list and opening another item must reuse the cart's
        // location: the geocode call count stays the same, and the nearby-branch request and
        // location text use the cart's zip code.
        home.onBackPressed();
        AppHost.settle();
        int fixes = host.service.calls("geocode").size();
        AppHost.tapRow(home, R.id.subcategory_list, "Rough Terrain Scissor Lift");
        assertEquals(fixes, host.service.calls("geocode").size());
        assertEquals("34134", host.service.last("getNearByBranchNew").param("Zipcode"));
        assertEquals("34134", ((android.widget.TextView) home.findViewById(R.id.cart_loc_text3)).getText().toString());
    }
}
