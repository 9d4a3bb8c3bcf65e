/*
 * Robolectric tests of the favourites screen reached from the account tab after the PAT user has
 * signed in and chosen a job site by ZIP on an item's page. Favourites are seeded by adding
 * cat-class strings to the service's favouriteItems array for PAT, which the service also updates
 * as favourites are toggled or removed. A test opens the screen through signedInWithJobSite and
 * openFavourites, acts on rows found by their texts, then checks the list, the recorded service
 * calls, the dialogs and the cart rows the app wrote to its SQLite file. Covered are listing with
 * rates, adding to the cart with quantities, the 99 limit, per-user cart rows, removal, calling a
 * branch, an empty list and a failing service.
 */
package com.lansara.hercmobileapp.favorites;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account2.AccountDashboardTest;
import com.lansara.hercmobileapp.common.HomeActivity;
import com.lansara.hercmobileapp.favorites.ui.FavoritesBaseActivity;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** The favourites screen of the account tab: its list with rates, the cart, removing and calling. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Used as the sign-in name and as the key of both the favourites array and the cart rows.
     */
    private static final String PAT = "pat.rivera@example.com";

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

    private ArrayNode favourites() {
        // with and withArray create the object and the array when they are missing, so seeding
        // works on a service with no favourites yet.
        return host.service.data().with("favouriteItems").withArray(PAT);
    }

    /**
     * Signs Pat in, opens the Articulating Boom Lift in the catalog and picks the job site of a ZIP
     * code there; returns the welcome screen.
     */
    private Activity signedInWithJobSite(String zip) throws Exception {
        Activity welcome = AccountDashboardTest.signIn(host, PAT, "Rental2024");
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        AppHost.tapRow(home, R.id.catloggridView, "Aerial");
        AppHost.tapRow(home, R.id.subcategory_list, "Boom Lifts");
        AppHost.tapRow(home, R.id.subcategory_list, "Articulating Boom Lift");
        // The ZIP search on the item's page sets the job site that the favourites screen later
        // uses for its branch and rates.
        AppHost.tap(home, R.id.cart_loc_icon);
        AppHost.type(home, R.id.catalog_location_zipcode, zip);
        AppHost.settle();
        AppHost.tap(home, R.id.catalog_searched_location);
        // The welcome screen is returned because the account tab is opened from it; the catalog
        // activity stays on top, where host.top finds it.
        return welcome;
    }

    /** From the welcome screen: the account tab, then its Favourites tile. */
    private Activity openFavourites(Activity welcome) throws Exception {
        // Each tap starts an activity that host.follow hands back.
        AppHost.tap(welcome, R.id.account_layout);
        Activity account = host.follow();
        AppHost.tap(account, R.id.favourites_layout);
        Activity favourites = host.follow();
        assertTrue(favourites instanceof FavoritesBaseActivity);
        return favourites;
    }

    private static List<String> rows(Activity favourites) {
        return AppHost.rows(favourites, R.id.favorite_list);
    }

    /** The row of the list showing this equipment. */
    private static View row(Activity favourites, String name) {
        ListView list = favourites.findViewById(R.id.favorite_list);
        // A ListView holds children only for rows it has laid out; laying it out 4000 pixels tall
        // makes every row a child, so rows below the first screen are found.
        if (list.getChildCount() < list.getCount()) {
            list.layout(0, 0, 320, 4000);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(favourites));
    }

    private static void tapIn(Activity favourites, String name, int id) {
        row(favourites, name).findViewById(id).performClick();
        AppHost.settle();
    }

    /** Pat's cart rows, by cat-class. */
    private static Map<String, Map<String, String>> cart() {
        // Keyed by itemspec3, which holds the cat-class, so a second PAT row of the same cat-class
        // would replace the first in the map; other users' rows are left out by the query.
        Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("CART01.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.query("HertzCartTable", null, "loggedinusermailid=?",
                new String[]{DialogHelper.encodeUserId(PAT)}, null, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row.get("itemspec3"), row);
            }
        } finally {
            db.close();
        }
        return rows;
    }

    @Test
    public void aFavouriteTickedOnAnItemIsListedWithItsRateAndTheSelectedOnesGoToTheCart() throws Exception {
        // Two favourites exist before sign-in; ticking the 40 ft variant appends its cat-class
        // 300-2040 as the third.
        favourites().add("310-0100").add("640-0120");
        Activity welcome = signedInWithJobSite("34104");
        // the favourite toggle of a variant on the item's page
        Activity home = host.top();
        LinearLayout variants = home.findViewById(R.id.item_details_list);
        for (int i = 0; i < variants.getChildCount(); i++) {
            if (AppHost.texts(variants.getChildAt(i)).contains("40 ft Platform Height")) {
                // Every row whose texts include the spec is toggled, and settle lets the favourite
                // request answer.
                variants.getChildAt(i).findViewById(R.id.fav_cat_class).performClick();
                AppHost.settle();
            }
        }
        assertEquals("[\"310-0100\",\"640-0120\",\"300-2040\"]", favourites().toString());

        // Opening the screen asks for one rate per favourite, three more than before, at the
        // branch found from the job-site ZIP.
        int ratesBefore = host.service.calls("getRentalRates").size();
        Activity favourites = openFavourites(welcome);
        ServiceStandIn.Call branch = host.service.last("getNearByBranchNew");
        assertEquals("34104", branch.param("Zipcode"));
        assertEquals("100200", branch.param("Account"));
        assertEquals(ratesBefore + 3, host.service.calls("getRentalRates").size());
        assertEquals("102", host.service.last("getRentalRates").param("branchCode"));
        assertEquals(Arrays.asList("Boom Lift Harness Kit", "Floor Scrubber", "Articulating Boom Lift"), rows(favourites));
        // the account's rate for a week; the Naples branch quotes none for the harness kit
        assertEquals(Arrays.asList("Articulating Boom Lift", "40 ft Platform Height", "Diesel, 4WD", "300-2040", "X", "1",
                "$870/week", "Est. Rate", "Select"), AppHost.texts(row(favourites, "Articulating Boom Lift")));
        assertTrue(AppHost.texts(row(favourites, "Boom Lift Harness Kit")).contains("Call branch for rates"));

        // one item selected with three of it, then all that have a rate
        tapIn(favourites, "Floor Scrubber", R.id.add_to_cart_cb);
        // The box ticked just above selects the row at quantity 1; these two taps on the plus
        // raise it to 3.
        tapIn(favourites, "Floor Scrubber", R.id.cart_add_image);
        tapIn(favourites, "Floor Scrubber", R.id.cart_add_image);
        assertTrue(AppHost.texts(row(favourites, "Floor Scrubber")).contains("3"));
        assertEquals("Select All", text(favourites, R.id.fav_select_all));
        // Select All selects the lift as well; the harness kit has no rate and stays out of the
        // cart.
        AppHost.tap(favourites, R.id.fav_select_all);
        assertEquals("Unselect All", text(favourites, R.id.fav_select_all));
        AppHost.tap(favourites, R.id.fav_add_to_cart);
        assertEquals(Arrays.asList("Item added to your cart."), AppHost.dialogTexts());
        // 1600 ms of simulated time lets the success dialog close by itself.
        AppHost.later(1600);
        assertNull(AppHost.dialog());

        Map<String, Map<String, String>> cart = cart();
        // Two rows in the order added: the scrubber with quantity 3, then the lift with 1.
        assertEquals(Arrays.asList("640-0120", "300-2040"), new ArrayList<>(cart.keySet()));
        Map<String, String> scrubber = cart.get("640-0120");
        assertEquals("3", scrubber.get("equipQty"));
        assertEquals("285.00", scrubber.get("itemprice"));
        assertEquals("6400120", scrubber.get("equipmentnameindex"));
        assertEquals("1", cart.get("300-2040").get("equipQty"));
        assertEquals("870.00", cart.get("300-2040").get("itemprice"));
        // Both rows take the branch and job site of the ZIP chosen on the item's page.
        for (Map<String, String> item : cart.values()) {
            assertEquals("102", item.get("branchCode"));
            assertEquals("H102", item.get("locationbranchCodeactual"));
            assertEquals("34104", item.get("jobSiteZip"));
            assertEquals("Naples, FL-34104", item.get("jobSiteCity"));
            assertEquals("3850 Enterprise Ave", item.get("jobSiteAddress"));
        }
        // The cart count sums quantities: 3 scrubbers and 1 lift make 4.
        assertEquals(4, AppSession.getCartItemCount());
    }

    @Test
    public void removingFavouritesTakesThemOffTheListAndTheAccountUntilNoneIsLeft() throws Exception {
        favourites().add("300-2040").add("640-0120");
        Activity favourites = openFavourites(signedInWithJobSite("34104"));
        // The X asks the service to remove the favourite; the row and the stored selection both
        // drop it.
        tapIn(favourites, "Floor Scrubber", R.id.cart_list_close);
        ServiceStandIn.Call removal = host.service.last("addToFavorites");
        assertEquals(PAT, removal.param("user"));
        assertEquals("2", removal.param("update"));
        assertEquals("640-0120", removal.param("details"));
        assertEquals("[\"300-2040\"]", favourites().toString());
        assertEquals(Arrays.asList("Articulating Boom Lift"), rows(favourites));
        assertFalse(DialogHelper.getSelectedEquipment(favourites).contains("640-0120"));

        // the last one gone, the screen offers the catalog
        tapIn(favourites, "Articulating Boom Lift", R.id.cart_list_close);
        // With the last favourite gone, a dialog offers the catalog, and its Add button starts
        // HomeActivity on the catalog option.
        assertEquals("[]", favourites().toString());
        assertEquals(Arrays.asList("My Favorites", "You have no favorite equipment yet. Add equipment from the catalog to see it here.",
                "Cancel", "Add"), AppHost.dialogTexts());
        AppHost.tapDialog(android.R.id.button1);
        Intent catalog = host.nextStarted();
        assertEquals(HomeActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals("catalog", catalog.getStringExtra("OPTION_SELECTED"));
    }

    @Test
    public void anItemWithoutARateOffersTheBranchsNumber() throws Exception {
        favourites().add("310-0100");
        Activity favourites = openFavourites(signedInWithJobSite("34104"));
        // the phone permission not granted yet: the app asks for it
        tapIn(favourites, "Boom Lift Harness Kit", R.id.tv_call_branch);
        // Without the permission a toast is shown and CALL_PHONE is requested from the activity.
        assertEquals("Unable to make call", ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.asList(shadowOf(favourites).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));

        // Once the permission is granted, the same tap starts a dial intent with the branch's
        // number.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapIn(favourites, "Boom Lift Harness Kit", R.id.tv_call_branch);
        host.follow();
        assertEquals("tel:800-555-0100", host.sent(Intent.ACTION_DIAL).getDataString());
    }

    @Test
    public void withNoFavouritesTheScreenOffersTheCatalogOrCloses() throws Exception {
        Activity favourites = openFavourites(signedInWithJobSite("34104"));
        // Exactly one favourites request is made on opening, carrying the chosen country.
        assertEquals(1, host.service.calls("getFavorites").size());
        assertEquals("US", host.service.last("getFavorites").param("country"));
        assertTrue(rows(favourites).isEmpty());
        assertTrue(AppHost.dialogTexts().contains("You have no favorite equipment yet. Add equipment from the catalog to see it here."));
        // button2 is the dialog's negative button, Cancel, which finishes the screen.
        AppHost.tapDialog(android.R.id.button2);
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void aCartHoldsAtMost99OfAnItem() throws Exception {
        favourites().add("640-0120");
        Activity favourites = openFavourites(signedInWithJobSite("34104"));
        tapIn(favourites, "Floor Scrubber", R.id.add_to_cart_cb);
        // The tick sets quantity 1, and 59 taps on the plus raise it to 60.
        for (int i = 1; i < 60; i++) {
            tapIn(favourites, "Floor Scrubber", R.id.cart_add_image);
        }
        AppHost.tap(favourites, R.id.fav_add_to_cart);
        AppHost.later(1600);
        assertEquals("60", cart().get("640-0120").get("equipQty"));
        // sixty more would make 120
        AppHost.tap(favourites, R.id.fav_add_to_cart);
        // The second add would take 60 plus 60 to 120, over 99, so it is refused whole and the
        // cart stays at 60.
        assertEquals(Arrays.asList("Error", "You can add at most 99 of an item to the cart.", "OK"), AppHost.dialogTexts());
        assertEquals("60", cart().get("640-0120").get("equipQty"));
        assertEquals(60, AppSession.getCartItemCount());
    }

    @Test
    public void addingAFavouriteAgainRaisesOnlyThisUsersRowOfIt() throws Exception {
        favourites().add("640-0120");
        Activity favourites = openFavourites(signedInWithJobSite("34104"));
        tapIn(favourites, "Floor Scrubber", R.id.add_to_cart_cb);
        AppHost.tap(favourites, R.id.fav_add_to_cart);
        AppHost.later(1600);
        // another user of the device has the same item in their cart
        ContentValues other = new ContentValues();
        // A copy of PAT's row, with another user's encoded id and quantity 5, is written straight
        // to the table.
        for (Map.Entry<String, String> column : cart().get("640-0120").entrySet()) {
            other.put(column.getKey(), column.getValue());
        }
        String sam = DialogHelper.encodeUserId("sam.lee@example.com");
        other.put("loggedinusermailid", sam);
        other.put("equipQty", "5");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("CART01.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.insert("HertzCartTable", null, other);

        // Adding the scrubber again raises only PAT's row from 1 to 2; the other user's 5 is left
        // as it was.
        AppHost.tap(favourites, R.id.fav_add_to_cart);
        AppHost.later(1600);
        assertEquals("2", cart().get("640-0120").get("equipQty"));
        assertEquals("5", DatabaseUtils.stringForQuery(db, "select equipQty from HertzCartTable where loggedinusermailid = ?",
                new String[]{sam}));
        db.close();
    }

    @Test
    public void aRefusedRemovalKeepsTheFavouriteAndAnUnreachableBackEndIsReported() throws Exception {
        favourites().add("640-0120");
        Activity welcome = signedInWithJobSite("34104");
        Activity favourites = openFavourites(welcome);
        // the equipment left the catalogue since the list was shown
        ((ArrayNode) host.service.data().with("catalog").withArray("items")).removeAll();
        // With the service's catalogue emptied, the removal is refused, the favourite stays in the
        // list and an Account error dialog is shown.
        tapIn(favourites, "Floor Scrubber", R.id.cart_list_close);
        assertEquals(Arrays.asList("Account", "No equipment of this cat-class.", "OK"), AppHost.dialogTexts());
        assertEquals(Arrays.asList("Floor Scrubber"), rows(favourites));
        AppHost.dismissDialog();

        // Finishing the screen and going back returns to the account screen, whose tile is tapped
        // again with the service stopped.
        favourites.finish();
        host.back();
        host.service.stop();
        AppHost.tap(host.top(), R.id.favourites_layout);
        Activity again = host.follow();
        // The unreachable service gives an error dialog and an empty list.
        assertEquals(Arrays.asList("Error", "We are unable to reach our servers right now. Please try again later.", "OK"),
                AppHost.dialogTexts());
        assertTrue(rows(again).isEmpty());
    }
}
