/*
 * Helpers the catalog tests use to place the emulated device, walk from the catalog grid to an
 * item, act on one variant row of that item, pick dates, and read back the cart the app stored.
 * The navigation helpers return the activity, and the variant helpers then find a row by its first
 * text within that activity's item_details_list. Taps go through AppHost and are followed by
 * AppHost.settle, so the app's answer is on screen before the caller asserts. The cart is read
 * straight from the app's SQLite file, so checks see what was stored and not only what is shown.
 */
package com.lansara.hercmobileapp.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the item-details, cart-adding, suggestion, location and account-switch tests share. */
public final class ItemScreen {

    private ItemScreen() {
    }

    /** The user allows location and both providers know this fix. */
    public static void deviceAt(double latitude, double longitude) {
        // Granting both permissions on the application's shadow gives what the user's consent
        // would give, before the providers are enabled.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only the network provider gets the fix as its last known location; calling deviceAt
        // again replaces it, which is how a test moves the device mid-test.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Near the Bonita Springs branch (ZIP 34134). */
    public static void deviceInBonitaSprings() {
        deviceAt(26.34, -81.78);
    }

    /** From the catalog grid down to an item: its category, its subcategory (or none), the item. */
    public static void openItem(Activity home, String category, String subcategory, String item) {
        AppHost.tapRow(home, R.id.catloggridView, category);
        // A null subcategory skips the middle level; the item row is then tapped in the same
        // subcategory_list, which by then lists items.
        if (subcategory != null) {
            AppHost.tapRow(home, R.id.subcategory_list, subcategory);
        }
        AppHost.tapRow(home, R.id.subcategory_list, item);
    }

    /** The catalog tab of a guest, opened on an item. */
    public static Activity guestOnItem(AppHost host, String category, String subcategory, String item) throws Exception {
        Activity home = CatalogBrowseTest.openCatalog(host);
        openItem(home, category, subcategory, item);
        return home;
    }

    /** Signs in through the sign-in screen and opens the catalog tab on an item. */
    public static Activity signedInOnItem(AppHost host, String email, String password, String category, String subcategory,
                                          String item) throws Exception {
        // signIn returns the welcome screen; the catalog tile starts the catalog activity, which
        // host.follow hands back.
        Activity welcome = com.lansara.hercmobileapp.account2.AccountDashboardTest.signIn(host, email, password);
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        openItem(home, category, subcategory, item);
        return home;
    }

    /** The rows of the item (one per variant), by their first text (the variant's spec line). */
    static Map<String, View> variants(Activity home) {
        // Rows are keyed by their first text in screen order; two variants with the same spec line
        // would leave only the later one in the map.
        LinearLayout list = home.findViewById(R.id.item_details_list);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(AppHost.texts(list.getChildAt(i)).get(0), list.getChildAt(i));
        }
        return rows;
    }

    static View variant(Activity home, String spec) {
        View row = variants(home).get(spec);
        // A missing spec fails with the specs actually shown, so a wrong name can be told apart
        // from a list that has not loaded.
        if (row == null) {
            throw new AssertionError("no variant " + spec + " in " + variants(home).keySet());
        }
        return row;
    }

    /** Taps a view inside one variant's row and lets the app answer. */
    static void tapIn(Activity home, String spec, int id) {
        // The view is looked up inside the row only, so an id repeated in every variant row, such
        // as add_to_cart, reaches the right one.
        variant(home, spec).findViewById(id).performClick();
        AppHost.settle();
    }

    static List<String> texts(Activity home, String spec) {
        return AppHost.texts(variant(home, spec));
    }

    /** A date as the rate and suggestion requests carry it, some days from today. */
    static String requestDate(int daysFromToday) {
        // The pattern gives two-digit month, day and year with no separators, six characters in
        // all, in the default locale and time zone.
        return new SimpleDateFormat("MMddyy").format(day(daysFromToday).getTime());
    }

    /** Now, some days from today. */
    public static Calendar day(int daysFromToday) {
        // The current time of day is kept and only the date moves; adding across a month or year
        // end rolls the other fields over.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return day;
    }

    /** The dialog of a date picker: sets the date and presses OK. */
    public static void pick(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) AppHost.dialog();
        // Calendar months run from 0 and updateDate takes them the same way, so the month is
        // passed through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing OK runs the dialog's own date listener, and settle lets the screen show the
        // chosen date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** The first weekday at least this many days from today (the pickers move weekends to Monday). */
    public static int weekday(int days) {
        // Example: if today plus days is a Saturday, the loop tries Sunday and then Monday and
        // returns days plus 2; a weekday is returned as given.
        while (day(days).get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day(days).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            days++;
        }
        return days;
    }

    /** The cart rows stored for a user ("GUEST" or the e-mail typed at sign-in), column by column. */
    public static List<Map<String, String>> cartRows(String user) {
        List<Map<String, String>> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("CART01.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Rows are matched on the form DialogHelper.encodeUserId gives, so callers pass the plain
        // e-mail or GUEST, not an encoded one.
        try (Cursor cursor = db.query("HertzCartTable", null, "loggedinusermailid=?",
                new String[]{DialogHelper.encodeUserId(user)}, null, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as a string, so numbers come back as text such as 75.00
                    // or 1.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // The cursor is closed by the try block before this close runs, and the database is
            // closed even when the query fails.
            db.close();
        }
        return rows;
    }

    /** The count the header's cart badge shows. */
    public static String cartCount(Activity home) {
        return ((android.widget.TextView) home.findViewById(R.id.header_cartcount)).getText().toString();
    }

    /** From the cart, picks the job site of this ZIP code and confirms that the cart moves there. */
    public static void cartJobSite(Activity home, String zip) {
        AppHost.tap(home, R.id.cart_loc_icon);
        AppHost.type(home, R.id.catalog_location_zipcode, zip);
        // Settling lets the ZIP search answer and fill catalog_searched_location before it is
        // tapped.
        AppHost.settle();
        AppHost.tap(home, R.id.catalog_searched_location);
        // button1 is the positive button of the dialog that confirms moving the cart to the new
        // job site.
        AppHost.tapDialog(android.R.id.button1);
    }

    /** The texts of a view group's visible children, or of the whole screen. */
    static List<String> screen(Activity home) {
        // The decor view holds the whole window, so the texts include the header and whatever
        // fragment is shown.
        return AppHost.texts((ViewGroup) home.getWindow().getDecorView());
    }
}
