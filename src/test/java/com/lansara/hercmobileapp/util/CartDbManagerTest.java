/*
 * Tests the cart table through CartDbManager on a Robolectric application context. Each test
 * inserts rows with the column names the item screens use and checks the manager's reads, sums,
 * matching, deletes and location updates. The database opened before each test is used for raw
 * inserts and updates, while the manager is called for everything under test.
 */
package com.lansara.hercmobileapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lansara.hercmobileapp.cart.model.CartItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart table through CartDbManager, with rows written the way the item screens write them. */
@RunWith(RobolectricTestRunner.class)
public class CartDbManagerTest {

    /**
     * One manager per test instance; its openDatabase result is kept for the raw writes the tests
     * make.
     */
    private final CartDbManager manager = new CartDbManager();
    private SQLiteDatabase db;

    @Before
    public void open() {
        // Opened against the application context before each test.
        db = manager.openDatabase(RuntimeEnvironment.getApplication());
    }

    private void add(String user, String name, String spec1, String price, int qty) {
        ContentValues values = new ContentValues();
        values.put("equipmentnameindex", name);
        // The user column is written as given, without encoding, so reads in these tests use the
        // same plain strings.
        values.put("loggedinusermailid", user);
        values.put("itemspec1", spec1);
        values.put("itemspec2", "19 ft");
        values.put("itemspec3", "EQ-" + name);
        values.put("itemprice", price);
        values.put("branchCode", "123");
        values.put("jobSitePhone", "5551234567");
        values.put("jobSiteAddress", "1 Main St|Suite 2");
        values.put("jobSiteCity", "Naples, FL-34102");
        values.put("jobSiteZip", "34102");
        values.put("startDate", 1000L);
        values.put("endDate", 2000L);
        values.put("equipClass", "300");
        values.put("equipCatg", "20");
        values.put("equipQty", qty);
        values.put("locationbranchCodeactual", "H123");
        // insertOrThrow makes a bad column or constraint fail the test at once, not return -1.
        db.insertOrThrow("HertzCartTable", null, values);
    }

    @Test
    public void rowsReadBackEachValueFromItsOwnColumn() {
        add("USER", "20-300", "Scissor lift", "125.00", 2);
        ArrayList<CartItem> items = manager.getCartItems(null, "USER");
        assertEquals(1, items.size());
        CartItem item = items.get(0);
        assertEquals("20-300", item.getEquipmentName());
        assertEquals("Scissor lift", item.getItemSpec1());
        assertEquals("125.00", item.getItemPrice());
        assertEquals("123", item.getBranchCode());
        assertEquals("300", item.getEquipClass());
        assertEquals("20", item.getEquipCategory());
        // The getters map onto differently named columns: the branch description reads
        // jobSiteAddress, the branch address reads jobSiteCity, and the description reads
        // jobSitePhone.
        assertEquals("1 Main St|Suite 2", item.getBranchDescription());
        assertEquals("Naples, FL-34102", item.getBranchAddress());
        assertEquals("H123", item.getLocationBranchCode());
        assertEquals("5551234567", item.getDescription());
        assertEquals(2, item.getQuantity());
        assertEquals(Long.valueOf(1000L), item.getStartDateMillis());
        // The ZIP code is read back per user from the stored rows.
        assertEquals("34102", manager.getZipCode("USER"));
    }

    @Test
    public void quantityUpdatesAddUpPerUserAndDeletesKeepOtherUsers() {
        add("USER", "20-300", "Scissor lift", "125.00", 2);
        add("USER", "40-100", "Boom lift", "310.00", 1);
        add("GUEST", "20-300", "Scissor lift", "125.00", 5);
        // The sum covers only this user's rows: 2 + 1 = 3, leaving the guest's 5 out.
        assertEquals(3, manager.sumEquipQty("USER"));

        ContentValues qty = new ContentValues();
        qty.put("equipQty", 7);
        db.update("HertzCartTable", qty, "equipmentnameindex=? AND loggedinusermailid=?", new String[]{"40-100", "USER"});
        // Setting the boom lift to 7 gives 2 + 7 = 9, so the sum follows updates rather than
        // counting rows.
        assertEquals(9, manager.sumEquipQty("USER"));

        AppSession.setCartItemCount(9);
        manager.deleteByEmail("USER");
        // Deleting a user's rows also resets the session's cart count to 0.
        assertEquals(0, AppSession.getCartItemCount());
        assertEquals(0, manager.getCartItems(null, "USER").size());
        // The guest's 5 is untouched by the other user's delete.
        assertEquals(5, manager.sumEquipQty("GUEST"));

        // deleteAll clears every user's rows.
        manager.deleteAll();
        assertEquals(0, manager.sumEquipQty("GUEST"));
        assertTrue(manager.getCartItems(null, "GUEST").isEmpty());
    }

    @Test
    public void anItemAlreadyInTheCartIsFoundEvenWithAQuoteInItsName() {
        // The name holds both a double and a single quote, so finding the row requires the query
        // to carry the name safely as text.
        add("USER", "3/4\" Drill's", "Drill", "12.00", 1);
        CartItem probe = new CartItem();
        probe.setEquipmentNameIndex("3/4\" Drill's");
        probe.setItemSpec1("Drill");
        probe.setItemSpec2("19 ft");
        probe.setEquipClass("300");
        assertEquals(1, manager.countMatchingItems(probe, "USER"));
        // The match is per user: the same item counts 0 for a user who has none.
        assertEquals(0, manager.countMatchingItems(probe, "GUEST"));
    }

    @Test
    public void aLocationChangeMovesEveryRow() {
        add("USER", "20-300", "Scissor lift", "125.00", 1);
        // The update takes no user, so it rewrites the location of every row in the table.
        manager.updateLocation("10001", "New York, NY-10001", "H456", "456", "9 Broadway|");
        CartItem item = manager.getCartItems(null, "USER").get(0);
        assertEquals("10001", manager.getZipCode("USER"));
        assertEquals("456", item.getBranchCode());
        assertEquals("H456", item.getLocationBranchCode());
        assertEquals("New York, NY-10001", item.getBranchAddress());
    }
}
