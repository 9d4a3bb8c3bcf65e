package com.lansara.hercmobileapp.tablet;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartCount;
import static com.lansara.hercmobileapp.catalog.ItemScreen.cartRows;
import static com.lansara.hercmobileapp.tablet.TabletScreen.shown;
import static com.lansara.hercmobileapp.tablet.TabletScreen.tapIn;
import static com.lansara.hercmobileapp.tablet.TabletScreen.variant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ItemScreen;
import com.lansara.hercmobileapp.catalog.ui.AccountSwitchFragment;
import com.lansara.hercmobileapp.catalog.ui.SuggestionsFragment;
import com.lansara.hercmobileapp.catalog.ui.itemdetails.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tablet item page: variants in two columns, branch and rates, adding to the cart, add-ons, the account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TabletScreen.TABLET)
public class TabletItemDetailsTest {

    /**
     * A new host per test, so recorded calls and cart rows start empty each time.
     */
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

    private static List<String> texts(Activity home, String spec) {
        // Reads every text in a variant's row in layout order, which the list assertions depend
        // on.
        return AppHost.texts(variant(home, spec));
    }

    @Test
    public void aGuestAddsAVariantPricedAtTheNearestBranchAndThenItsAddOn() throws Exception {
        // Must be set before the item opens, because the nearest branch is looked up from the
        // device location when the page loads.
        ItemScreen.deviceInBonitaSprings();
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals(Arrays.asList(Arrays.asList("40 ft Platform Height"), Arrays.asList("60 ft Platform Height")),
                TabletScreen.columns(home, R.id.item_details_listone, R.id.item_details_listtwo));
        // The branch shown comes from the nearest-branch lookup for the device location, and its
        // code 101 is what the rate request sends.
        assertEquals("34134", text(home, R.id.cart_loc_text3));
        assertEquals("Your Branch: \n27600 Bermont Rd\nSuite 100\nBonita Springs, FL-34134", text(home, R.id.cart_loc_text2));
        assertEquals("101", host.service.last("getRentalRates").param("branchCode"));
        // The estimated rate for quantity 1 equals the weekly rate, $975, given the page's default
        // dates.
        assertEquals(Arrays.asList("40 ft Platform Height", "Diesel, 4WD", "300-2040", "$325 /day", "$975 /week",
                "$2450 / 4 wk", "1", "Estimated rental rate", "$975", "Add to Cart"), texts(home, "40 ft Platform Height"));

        // an emptied quantity counts as one
        ((android.widget.TextView) variant(home, "40 ft Platform Height").findViewById(R.id.item_quantity)).setText("");
        tapIn(variant(home, "40 ft Platform Height"), R.id.add_image);
        tapIn(variant(home, "40 ft Platform Height"), R.id.add_image);
        // Empty counts as 1, so two taps on add give 3, and the estimate is 3 × 975 = 2925.
        assertTrue(texts(home, "40 ft Platform Height").containsAll(Arrays.asList("3", "$2925")));
        tapIn(variant(home, "40 ft Platform Height"), R.id.add_to_cart);
        assertEquals(Arrays.asList(home.getString(R.string.cart_success)), AppHost.dialogTexts());
        // The header count shows the stored quantity, 3, not the number of rows.
        assertEquals("3", cartCount(home));
        Map<String, String> row = cartRows("GUEST").get(0);
        assertEquals("3002040", row.get("equipmentnameindex"));
        assertEquals("3", row.get("equipQty"));
        // The stored price is the unit weekly rate, 975.00, not the 2925 estimate for the whole
        // line.
        assertEquals("975.00", row.get("itemprice"));
        assertEquals("101", row.get("branchCode"));
        assertEquals("H101", row.get("locationbranchCodeactual"));
        assertEquals("34134", row.get("jobSiteZip"));
        // The address lines are joined with "|", the same form the cart splits into lines when
        // showing the branch.
        assertEquals("27600 Bermont Rd|Suite 100", row.get("jobSiteAddress"));
        assertEquals("Bonita Springs, FL-34134", row.get("jobSiteCity"));
        assertEquals("HG", row.get("usercountrycode"));

        // the add-ons of the variant follow, priced at the same branch for the same dates
        AppHost.later(1500);
        assertTrue(shown(home) instanceof SuggestionsFragment);
        // The add-ons are priced at the branch already chosen for the variant, so no new lookup is
        // made.
        assertEquals("101", host.service.last("getSuggestedCartList").param("branchNumber"));
        ListView addOns = home.findViewById(R.id.suggestions_list);
        View addOn = addOns.getChildAt(0);
        assertEquals(Arrays.asList("Boom Lift Harness Kit", "Universal size", "6 ft lanyard", "310-0100", "Price : $75.00", "Add"),
                AppHost.texts(addOn));
        tapIn(addOn, R.id.add_to_cart);
        List<Map<String, String>> rows = cartRows("GUEST");
        assertEquals(2, rows.size());
        // An add-on row is stored under its name, not a class-based index like the variant.
        assertEquals("Boom Lift Harness Kit", rows.get(1).get("equipmentnameindex"));
        // The add-on copies the variant's dates, so both lines are priced for the same rental.
        assertEquals(row.get("startDate"), rows.get(1).get("startDate"));
        assertEquals(row.get("endDate"), rows.get(1).get("endDate"));
    }

    @Test
    public void aBusinessUserSeesTheirAccountKeepsAFavouriteAndAnotherAccountRepricesTheItem() throws Exception {
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024",
                "Aerial", "Boom Lifts", "Articulating Boom Lift");
        // The sign-in header is hidden once a user is signed in.
        assertEquals(View.GONE, home.findViewById(R.id.itemdetails_hdr_signin).getVisibility());
        assertEquals("Account 100200", text(home, R.id.acct_number_cart));
        assertEquals("Rivera Builders - Naples", text(home, R.id.acct_name_cart));
        // The nearby-branch lookup for the signed-in user still uses ZIP 34134.
        assertEquals("34134", host.service.last("getNearByBranchNew").param("Zipcode"));
        // The first account has a special rate, so the row carries the "Special account rates"
        // label and $870 in place of $975.
        assertTrue(texts(home, "40 ft Platform Height").containsAll(Arrays.asList("Special account rates", "$870")));

        // Tapping the heart on a variant stores its class under the user, as in the cart.
        tapIn(variant(home, "60 ft Platform Height"), R.id.fav_cat_class);
        assertEquals("1", host.service.last("addToFavorites").param("update"));
        assertEquals("[\"300-2060\"]", host.service.data().path("favouriteItems").path("pat.rivera@example.com").toString());

        AppHost.tap(home, R.id.itemdetails_hdr_layout);
        assertTrue(shown(home) instanceof AccountSwitchFragment);
        AppHost.tapRow(home, R.id.search_list, "Account 100201");
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("Account 100201", text(home, R.id.acct_number_cart));
        assertEquals("Rivera Builders - Tampa", text(home, R.id.acct_name_cart));
        // Switching the account repeats the branch lookup with the new account and the same ZIP,
        // then reprices.
        assertEquals("34134", host.service.last("getNearByBranchNew").param("Zipcode"));
        assertEquals("100201", host.service.last("getNearByBranchNew").param("Account"));
        assertEquals("100201", host.service.last("getRentalRates").param("customerNumber"));
        // The second account has no special rate, so the label disappears and the guest rates
        // return.
        assertFalse(texts(home, "40 ft Platform Height").contains("Special account rates"));
        assertTrue(texts(home, "40 ft Platform Height").containsAll(Arrays.asList("$325 /day", "$975")));
    }

    @Test
    public void aGuestSignsInFromTheItemAndSeesItAtTheBranchOfTheirProfile() throws Exception {
        // Set before launch so the guest starts in the CA catalog.
        AppHost.chosenCountry("CA");
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        assertEquals(View.VISIBLE, home.findViewById(R.id.itemdetails_hdr_signin).getVisibility());
        AppHost.tap(home, R.id.itemdetails_hdr_signin);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        // The login screen is opened with extras naming the login type and the screen to return
        // to, which is how it brings the user back to this item.
        assertEquals(102, login.getIntent().getIntExtra("LOGIN_TYPE", 0));
        assertEquals("catalogdetails", login.getIntent().getStringExtra("LOGIN_PREVIOUSSCREEN"));
        AppHost.type(login, R.id.signin_emailId, "sam.lee@example.com");
        AppHost.type(login, R.id.signin_password, "Lift4Hire");
        AppHost.tap(login, R.id.button);
        host.follow();
        // Going back from the screen that follows sign-in returns to the same item page, now
        // showing the signed-in user.
        host.back();
        assertEquals(View.GONE, home.findViewById(R.id.itemdetails_hdr_signin).getVisibility());
        // After sign-in the job site comes from the user's profile, so the ZIP field and branch
        // change without the device being asked.
        assertEquals("K2P 1L5", text(home, R.id.cart_loc_text3));
        assertEquals("CR", host.service.last("getRentalRates").param("companyCode"));
        assertEquals("501", host.service.last("getRentalRates").param("branchCode"));
        assertTrue(texts(home, "40 ft Platform Height").containsAll(Arrays.asList("$325 /day", "$975", "Favorite")));
    }

    private static void inCart(Activity screen, String user, int quantity) {
        // A cart row with a Tampa job site and a chosen quantity, written straight into the table
        // for the user given.
        ContentValues row = new ContentValues();
        row.put("equipmentnameindex", "3002040");
        row.put("loggedinusermailid", DialogHelper.encodeUserId(user));
        row.put("itemspec1", "40 ft Platform Height");
        row.put("itemprice", "975.00");
        row.put("branchCode", "104");
        row.put("locationbranchCodeactual", "H104");
        row.put("jobSiteZip", "33610");
        // The dates are set relative to the current time, 3 and 10 days ahead, at 86400000 ms per
        // day, so the rental is always in the future.
        row.put("startDate", System.currentTimeMillis() + 3 * 86400000L);
        row.put("endDate", System.currentTimeMillis() + 10 * 86400000L);
        row.put("equipQty", quantity);
        new CartDbManager().openDatabase(screen).insert("HertzCartTable", null, row);
    }

    @Test
    public void theCartsJobSiteWinsOverTheDeviceAndALineStopsAt99ForItsOwnUserOnly() throws Exception {
        ItemScreen.deviceInBonitaSprings();
        Activity welcome = host.launch();
        // The guest's row and the other user's row share one table; only the user column keeps
        // them apart.
        inCart(welcome, "GUEST", 95);
        inCart(welcome, "sam.lee@example.com", 4);
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        ItemScreen.openItem(home, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        // the ZIP code saved with the cart finds the branch; the device is not asked
        assertTrue(host.service.calls("geocode").isEmpty());
        assertEquals("33610", host.service.last("getNearByBranchNew").param("Zipcode"));
        assertEquals("33610", text(home, R.id.cart_loc_text3));

        // Starting from 1, four taps bring the quantity to 5; with 95 already in the cart, 95 + 5
        // = 100 is over the cap.
        for (int i = 0; i < 4; i++) {
            tapIn(variant(home, "40 ft Platform Height"), R.id.add_image);
        }
        tapIn(variant(home, "40 ft Platform Height"), R.id.add_to_cart);
        // The over-limit add only shows the error; the stored quantity stays 95.
        assertTrue(AppHost.dialogTexts().contains(home.getString(R.string.cart_errormsg)));
        AppHost.dismissDialog();
        assertEquals("95", cartRows("GUEST").get(0).get("equipQty"));

        // One tap on delete brings the quantity to 4, so 95 + 4 = 99 is accepted.
        tapIn(variant(home, "40 ft Platform Height"), R.id.delete_image);
        tapIn(variant(home, "40 ft Platform Height"), R.id.add_to_cart);
        assertEquals("99", cartRows("GUEST").get(0).get("equipQty"));
        // The other user's row keeps its 4, so the cap and the merge apply only to the guest's own
        // rows.
        assertEquals("4", cartRows("sam.lee@example.com").get(0).get("equipQty"));
    }
}
