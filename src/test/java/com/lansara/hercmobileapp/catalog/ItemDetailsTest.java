/*
 * Exercises the item details screen reached through the catalogue, for guests and signed-in users.
 * Each test opens an item through ItemScreen helpers, then checks the requests made to the host's
 * service (product lookup, geocode, nearest branch, one rental-rate call per variant, favourites)
 * and the texts of the header, location block, dates and variant rows. Dates are compared through
 * ItemScreen's day and requestDate helpers so the tests hold on any day they run. A fresh AppHost
 * with US chosen backs each test; some tests switch country or alter service data mid-test to
 * reach other branches, refusals and a stopped server.
 */
package com.lansara.hercmobileapp.catalog;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.header;
import static com.lansara.hercmobileapp.catalog.CatalogBrowseTest.shown;
import static com.lansara.hercmobileapp.catalog.ItemScreen.day;
import static com.lansara.hercmobileapp.catalog.ItemScreen.pick;
import static com.lansara.hercmobileapp.catalog.ItemScreen.requestDate;
import static com.lansara.hercmobileapp.catalog.ItemScreen.texts;
import static com.lansara.hercmobileapp.catalog.ItemScreen.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogLocationFragment;
import com.lansara.hercmobileapp.catalog.ui.SubCategoryListFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/**
 * An item's page on the phone: its picture pages, overview and variants, the job site and branch
 * it is priced at, the rates of each variant, the rental dates, favourites and the account header.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

    /**
     * Rebuilt before each test and stopped after it, so calls counted through host.service belong
     * only to the current test.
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

    @Test
    public void aGuestSeesTheItemPricedPerVariantAtTheBranchNearestTheDevice() throws Exception {
        // Places the device so the job site can be found by reverse geocoding; the Canadian test,
        // which skips this, gets no job site.
        ItemScreen.deviceInBonitaSprings();
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        assertTrue(shown(home) instanceof CatalogItemDetailsFragment);
        assertEquals("Articulating Boom Lift", header(home));
        assertEquals("Articulating Boom Lift", host.service.last("getMasterProductById").param("EquipmentName"));
        // A guest's product lookup carries the literal text "null" as its user parameter, not an
        // absent one.
        assertEquals("null", host.service.last("getMasterProductById").param("user"));

        // two picture pages with their dots, the overview cut short until "more" is tapped
        assertEquals(2, ((ViewPager) home.findViewById(R.id.custom_Pager)).getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.circle)).getChildCount());
        // The shortened overview ends in four dots; tapping "more" replaces it with the full text.
        assertTrue(text(home, R.id.expand_text).endsWith("...."));
        AppHost.tap(home, R.id.more_button);
        assertTrue(text(home, R.id.expand_text).endsWith("four-wheel drive models handle rough terrain."));

        // the job site comes from the device's position, the branch is the nearest to it
        assertEquals("26.34,-81.78", host.service.last("geocode").param("latlng"));
        assertEquals("34134", host.service.last("getNearByBranchNew").param("Zipcode"));
        assertEquals("Job Site ZIP Code", text(home, R.id.cart_loc_text1));
        assertEquals("34134", text(home, R.id.cart_loc_text3));
        // A heading line, then branch name, address line and "city, state-ZIP", each on its own
        // line.
        assertEquals("Your Branch: \nBonita Springs\nSuite 100\nBonita Springs, FL-34134", text(home, R.id.cart_loc_text2));
        // A guest sees the sign-in link while the account header stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.itemdetails_hdr_signin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.itemdetails_hdr_layout).getVisibility());

        // a week from the earliest start (today and the reservation interval of two days)
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, 2);
        // Only the two-digit day of month is shown; if today is the 5th, the start reads "07" and
        // the end, seven days later, "14".
        assertEquals(String.format("%02d", start.get(Calendar.DAY_OF_MONTH)), text(home, R.id.start_date_text));
        start.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(String.format("%02d", start.get(Calendar.DAY_OF_MONTH)), text(home, R.id.end_date_text));

        // one row per variant, each priced by its own signed rate request
        assertEquals(Arrays.asList("40 ft Platform Height", "60 ft Platform Height"),
                Arrays.asList(ItemScreen.variants(home).keySet().toArray()));
        // Row texts in view order: name, description, class id, day, week and four-week rates,
        // quantity, label, the estimate (the weekly rate for this one-week rental) and the button.
        assertEquals(Arrays.asList("40 ft Platform Height", "Diesel, 4WD", "300-2040", "$325 /day", "$975 /week",
                "$2450 / 4 wk", "1", "Estimated rental rate", "$975", "Add to Cart"), texts(home, "40 ft Platform Height"));
        assertEquals(Arrays.asList("60 ft Platform Height", "Diesel, 4WD", "300-2060", "$410 /day", "$1230 /week",
                "$3100 / 4 wk", "1", "Estimated rental rate", "$1230", "Add to Cart"), texts(home, "60 ft Platform Height"));
        // One rate call per variant, so two here; each must use the nearest branch's company and
        // branch, the start two days out, the end nine days out and category 300.
        assertEquals(2, host.service.calls("getRentalRates").size());
        for (ServiceStandIn.Call rates : host.service.calls("getRentalRates")) {
            assertEquals("HG", rates.param("companyCode"));
            assertEquals("101", rates.param("branchCode"));
            assertEquals(requestDate(2), rates.param("startDate"));
            assertEquals(requestDate(9), rates.param("endDate"));
            assertEquals("300", rates.param("equipCatg"));
            // A guest's rate request sends no customer number at all.
            assertNull(rates.param("customerNumber"));
        }
        // the quantity changes the estimate, down to one at the least
        ItemScreen.tapIn(home, "40 ft Platform Height", R.id.add_image);
        ItemScreen.tapIn(home, "40 ft Platform Height", R.id.add_image);
        assertTrue(texts(home, "40 ft Platform Height").containsAll(Arrays.asList("3", "$2925")));
        // Three taps down from 3 stop at 1, not 0, and the estimate returns to $975.
        for (int i = 0; i < 3; i++) {
            ItemScreen.tapIn(home, "40 ft Platform Height", R.id.delete_image);
        }
        assertTrue(texts(home, "40 ft Platform Height").containsAll(Arrays.asList("1", "$975")));
    }

    @Test
    public void aBusinessUserSeesTheirAccountAndItsRatesAndKeepsVariantsAsFavourites() throws Exception {
        Activity home = ItemScreen.signedInOnItem(host, "pat.rivera@example.com", "Rental2024",
                "Aerial", "Boom Lifts", "Articulating Boom Lift");
        // Once signed in, the product lookup carries the account's e-mail as its user.
        assertEquals("pat.rivera@example.com", host.service.last("getMasterProductById").param("user"));
        assertEquals(View.GONE, home.findViewById(R.id.itemdetails_hdr_signin).getVisibility());
        assertEquals("Account 100200", text(home, R.id.acct_number_cart));
        assertEquals("Rivera Builders - Naples", text(home, R.id.acct_name_cart));
        // the job site is the profile's ZIP code; the branch and the rates are the account's
        assertTrue(host.service.calls("geocode").isEmpty());
        assertEquals("34134", host.service.last("getNearByBranchNew").param("Zipcode"));
        // The branch lookup and the rate request both carry account 100200, and the row then shows
        // the lower account rates ($870 a week against a guest's $975) with the "Special account
        // rates" label.
        assertEquals("100200", host.service.last("getNearByBranchNew").param("Account"));
        assertEquals("100200", host.service.last("getRentalRates").param("customerNumber"));
        assertEquals(Arrays.asList("40 ft Platform Height", "Special account rates", "Diesel, 4WD", "300-2040", "Favorite",
                "$290 /day", "$870 /week", "$2200 / 4 wk", "1", "Estimated rental rate", "$870", "Add to Cart"),
                texts(home, "40 ft Platform Height"));

        // Ticking the 60 ft checkbox sends update "1" with its class id, stores the id under the
        // user in the service data and adds it to DialogHelper's selected equipment.
        ItemScreen.tapIn(home, "60 ft Platform Height", R.id.fav_cat_class);
        ServiceStandIn.Call favourite = host.service.last("addToFavorites");
        assertEquals("1", favourite.param("update"));
        assertEquals("300-2060", favourite.param("details"));
        assertEquals("[\"300-2060\"]", host.service.data().path("favouriteItems").path("pat.rivera@example.com").toString());
        assertTrue(com.lansara.hercmobileapp.util.DialogHelper.getSelectedEquipment(home).contains("300-2060"));

        // seen again, the variant is ticked; unticking it takes it off
        home.onBackPressed();
        // Lets the back navigation finish before the list row is tapped to reopen the item.
        AppHost.settle();
        AppHost.tapRow(home, R.id.subcategory_list, "Articulating Boom Lift");
        assertTrue(((android.widget.CheckBox) ItemScreen.variant(home, "60 ft Platform Height").findViewById(R.id.fav_cat_class)).isChecked());
        assertFalse(((android.widget.CheckBox) ItemScreen.variant(home, "40 ft Platform Height").findViewById(R.id.fav_cat_class)).isChecked());
        ItemScreen.tapIn(home, "60 ft Platform Height", R.id.fav_cat_class);
        // Unticking sends update "2", empties the stored list and removes the id from the selected
        // equipment.
        assertEquals("2", host.service.last("addToFavorites").param("update"));
        assertEquals("[]", host.service.data().path("favouriteItems").path("pat.rivera@example.com").toString());
        assertFalse(com.lansara.hercmobileapp.util.DialogHelper.getSelectedEquipment(home).contains("300-2060"));
    }

    @Test
    public void aGuestWhoSignsInFromTheItemSeesItPricedAtTheBranchOfTheirProfile() throws Exception {
        // Canada changes the label to "Postal Code"; this test sets no device position, so the
        // guest starts with no job site.
        AppHost.chosenCountry("CA");
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        assertEquals("Job Site Postal Code", text(home, R.id.cart_loc_text1));
        // without a job site there is no branch and no rate: each variant offers the branch's number
        assertTrue(host.service.calls("getRentalRates").isEmpty());
        assertTrue(texts(home, "40 ft Platform Height").contains("Call the branch for rates"));

        AppHost.tap(home, R.id.itemdetails_hdr_signin);
        Activity login = host.follow();
        // The login screen is started with LOGIN_TYPE 102; the default of 0 would show the extra
        // was missing.
        assertEquals(102, login.getIntent().getIntExtra("LOGIN_TYPE", 0));
        AppHost.type(login, R.id.signin_emailId, "sam.lee@example.com");
        AppHost.type(login, R.id.signin_password, "Lift4Hire");
        AppHost.tap(login, R.id.button);
        // Follows to the screen the sign-in started, then goes back to the item screen, which by
        // then shows the profile's postal code and the Ottawa branch.
        host.follow();
        host.back();
        assertEquals(View.GONE, home.findViewById(R.id.itemdetails_hdr_signin).getVisibility());
        assertEquals("K2P 1L5", text(home, R.id.cart_loc_text3));
        assertEquals("Your Branch: \nOttawa\nOttawa, ON-K1B 3R2", text(home, R.id.cart_loc_text2));
        // Rates now come from company CR and branch 501, and the row gains the Favorite checkbox
        // beside the guest price.
        assertEquals("CR", host.service.last("getRentalRates").param("companyCode"));
        assertEquals("501", host.service.last("getRentalRates").param("branchCode"));
        assertTrue(texts(home, "40 ft Platform Height").containsAll(Arrays.asList("$325 /day", "$975", "Favorite")));
    }

    /**
     * Formats a day counted from today as the date fields show it, two digits with a leading zero;
     * if day(0) falls on the 3rd, dayOfMonth(0) gives "03".
     */
    private static String dayOfMonth(int daysFromToday) {
        return String.format("%02d", day(daysFromToday).get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theDatePickersKeepTheEndAfterTheStartAndTheDatesOfTheCart() throws Exception {
        ItemScreen.deviceInBonitaSprings();
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Scissor Lifts", "Electric Scissor Lift");
        // Counted after the item opens, so later checks measure only the calls that date changes
        // add.
        int requests = host.service.calls("getRentalRates").size();

        // a later start moves the end a week after it and prices the variants again
        int start = weekday(12);
        AppHost.tap(home, R.id.start_date_text);
        pick(day(start));
        assertEquals(dayOfMonth(start), text(home, R.id.start_date_text));
        assertEquals(dayOfMonth(start + 7), text(home, R.id.end_date_text));
        // A new start adds exactly two rate calls, one for each of this item's variants.
        assertEquals(requests + 2, host.service.calls("getRentalRates").size());
        assertEquals(requestDate(start), host.service.last("getRentalRates").param("startDate"));
        assertEquals(requestDate(start + 7), host.service.last("getRentalRates").param("endDate"));

        // an end before the start is refused; a later one prices the longer rental
        AppHost.tap(home, R.id.end_date_text);
        // An end before the new start shows todate_fromdate and leaves both the end date and the
        // rate-call count unchanged.
        pick(day(weekday(4)));
        assertEquals(Arrays.asList(home.getString(R.string.todate_fromdate), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals(dayOfMonth(start + 7), text(home, R.id.end_date_text));
        assertEquals(requests + 2, host.service.calls("getRentalRates").size());
        AppHost.tap(home, R.id.end_date_text);
        pick(day(start + 28));
        // Picking an end 28 days after the start reprices with that end date, and the 19 ft
        // estimate becomes $980.
        assertEquals(requestDate(start + 28), host.service.last("getRentalRates").param("endDate"));
        assertTrue(texts(home, "19 ft Platform Height").containsAll(Arrays.asList("$420 /week", "$980")));

        // once an item is in the cart, its dates hold for the rest; an emptied quantity adds one
        ((TextView) ItemScreen.variant(home, "19 ft Platform Height").findViewById(R.id.item_quantity)).setText("");
        ItemScreen.tapIn(home, "19 ft Platform Height", R.id.add_to_cart);
        assertEquals("1", ItemScreen.cartRows("GUEST").get(0).get("equipQty"));
        // Moves the clock on 1500 ms before the next date tap.
        AppHost.later(1500);
        AppHost.tap(home, R.id.start_date_text);
        pick(day(weekday(start + 1)));
        // With an item in the cart, both pickers refuse a change with dbdate_errormsg, and the
        // dates stay at start and start + 28.
        assertEquals(Arrays.asList(home.getString(R.string.dbdate_errormsg), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        AppHost.tap(home, R.id.end_date_text);
        pick(day(start + 35));
        assertEquals(Arrays.asList(home.getString(R.string.dbdate_errormsg), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals(dayOfMonth(start), text(home, R.id.start_date_text));
        assertEquals(dayOfMonth(start + 28), text(home, R.id.end_date_text));
    }

    @Test
    public void aVariantWithoutARateOffersTheBranchCallAndCannotBeAdded() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        ItemScreen.deviceInBonitaSprings();
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Telescopic Boom Lift");
        // The 60 ft row is priced normally, so only the 80 ft variant lacks a rate at this branch.
        assertTrue(texts(home, "60 ft Platform Height").contains("$1350 /week"));
        // the Bonita Springs branch quotes no rate for the 80 ft lift
        assertEquals(Arrays.asList("80 ft Platform Height", "Diesel, 4WD", "300-3080", "$0 /day", "$0 /week", "$0 / 4 wk",
                "1", "Estimated rental rate", "Add to Cart", "Call the branch for rates"), texts(home, "80 ft Platform Height"));
        // Adding a zero-rate variant shows no dialog and adds no cart row.
        ItemScreen.tapIn(home, "80 ft Platform Height", R.id.add_to_cart);
        assertNull(AppHost.dialog());
        assertTrue(ItemScreen.cartRows("GUEST").isEmpty());
        ItemScreen.tapIn(home, "80 ft Platform Height", R.id.tv_call_branch);
        host.follow();
        // The branch call opens the dialler (ACTION_DIAL) with the branch number.
        assertEquals("tel:800-555-0199", host.sent(Intent.ACTION_DIAL).getDataString());

        // the immediate-assistance number dials too
        host.sentOut.clear();
        TextView assistance = home.findViewById(R.id.immediateassistance_text);
        ((Spanned) assistance.getText()).getSpans(0, assistance.length(), ClickableSpan.class)[0].onClick(assistance);
        host.follow();
        assertEquals("tel:800-555-0199", host.sent(Intent.ACTION_DIAL).getDataString());
    }

    @Test
    public void withoutAFixTheItemAsksForTheJobSiteAndItsButtonOpensTheLocationSearch() throws Exception {
        ItemScreen.deviceInBonitaSprings();
        android.location.LocationManager manager = (android.location.LocationManager)
                AppHost.app().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Clears the network provider's last known location after placing the device, so no
        // position is available and geocode is never called.
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, null);
        Activity home = ItemScreen.guestOnItem(host, "Aerial", "Boom Lifts", "Articulating Boom Lift");
        assertTrue(host.service.calls("geocode").isEmpty());
        // The no-GPS dialog appears, the branch block keeps only its heading, and the dialog's
        // positive button opens the location search.
        assertEquals(Arrays.asList(home.getString(R.string.branchstatus_no_gps), "OK"), AppHost.dialogTexts());
        assertEquals(home.getString(R.string.item_detail_your_branch), text(home, R.id.cart_loc_text2));
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(shown(home) instanceof CatalogLocationFragment);
    }

    @Test
    public void anItemTheServiceCannotGiveSaysSoAndLeadsBackToTheList() throws Exception {
        Activity home = CatalogBrowseTest.openCatalog(host);
        AppHost.tapRow(home, R.id.catloggridView, "Aerial");
        AppHost.tapRow(home, R.id.subcategory_list, "Boom Lifts");
        // the item leaves the catalogue after the list showed it
        Iterator<JsonNode> items = host.service.data().path("catalog").path("items").elements();
        // Removes the item from the service data after the list already showed it, so the details
        // lookup finds nothing.
        while (items.hasNext()) {
            if (items.next().path("name").asText().equals("Telescopic Boom Lift")) {
                items.remove();
            }
        }
        AppHost.tapRow(home, R.id.subcategory_list, "Telescopic Boom Lift");
        // The no-result dialog's OK returns to the subcategory list with its header intact.
        assertEquals(Arrays.asList(home.getString(R.string.str_no_search_result), "OK"), AppHost.dialogTexts());
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(shown(home) instanceof SubCategoryListFragment);
        assertEquals("Boom Lifts", header(home));

        // With the service stopped, opening another item shows the server-issue dialog, and OK
        // again leaves the list on screen.
        host.service.stop();
        AppHost.tapRow(home, R.id.subcategory_list, "Articulating Boom Lift");
        assertEquals(Arrays.asList(home.getString(R.string.serverissue_title), home.getString(R.string.server_down), "OK"),
                AppHost.dialogTexts());
        AppHost.tapDialog(android.R.id.button1);
        assertTrue(shown(home) instanceof SubCategoryListFragment);
    }
}
