package com.lansara.hercmobileapp.tablet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import standin.ServiceStandIn;

/** What the tablet item-details and cart tests share: the device, the screens' two columns, the cart table. */
final class TabletScreen {

    /** The tablet the tests run on: a 10-inch screen held in landscape. */
    static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    private TabletScreen() {
    }

    /** The user allows location and the network provider knows this fix. */
    static void deviceAt(double latitude, double longitude) {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Near the Bonita Springs branch (ZIP 34134). */
    static void deviceInBonitaSprings() {
        deviceAt(26.34, -81.78);
    }

    /** From the catalog tab's grid down to an item of a subcategory. */
    static void openItem(Activity home, String category, String subcategory, String item) {
        AppHost.tapRow(home, R.id.catloggridView, category);
        AppHost.tapRow(home, R.id.subcategory_list, subcategory);
        AppHost.tapRow(home, R.id.subcategory_list, item);
    }

    static Activity guestOnItem(AppHost host, String category, String subcategory, String item) throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        openItem(home, category, subcategory, item);
        return home;
    }

    static Activity signedInOnItem(AppHost host, String email, String password, String category, String subcategory,
                                   String item) throws Exception {
        Activity welcome = com.lansara.hercmobileapp.account2.AccountDashboardTest.signIn(host, email, password);
        AppHost.tap(welcome, R.id.catalog_layout);
        Activity home = host.follow();
        openItem(home, category, subcategory, item);
        return home;
    }

    /** The screen showing in the catalog tab. */
    static Fragment shown(Activity home) {
        Fragment last = null;
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("catalog")
                .getChildFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                last = fragment;
            }
        }
        return last;
    }

    /** The rows of a two-column screen, column by column, by their first text. */
    static List<List<String>> columns(Activity home, int first, int second) {
        List<List<String>> columns = new ArrayList<>();
        for (int id : new int[]{first, second}) {
            LinearLayout column = home.findViewById(id);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < column.getChildCount(); i++) {
                rows.add(AppHost.texts(column.getChildAt(i)).get(0));
            }
            columns.add(rows);
        }
        return columns;
    }

    /** The row of either column whose first text is this one. */
    static View row(Activity home, int first, int second, String title) {
        for (int id : new int[]{first, second}) {
            LinearLayout column = home.findViewById(id);
            for (int i = 0; i < column.getChildCount(); i++) {
                if (AppHost.texts(column.getChildAt(i)).get(0).equals(title)) {
                    return column.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + title + " in " + columns(home, first, second));
    }

    /** A variant's row on the item page. */
    static View variant(Activity home, String spec) {
        return row(home, R.id.item_details_listone, R.id.item_details_listtwo, spec);
    }

    /** An item's row in the cart. */
    static View cartRow(Activity home, String spec) {
        return row(home, R.id.cart_itemlist_layoutone, R.id.cart_itemlist_layouttwo, spec);
    }

    /** Taps a view inside a row and lets the app answer. */
    static void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        AppHost.settle();
    }

    static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static ServiceStandIn.Call last(AppHost host, String service) {
        List<ServiceStandIn.Call> calls = host.service.calls(service);
        return calls.get(calls.size() - 1);
    }

    /** The count the header's cart badge shows. */
    static String cartCount(Activity home) {
        return text(home, R.id.header_cartcount);
    }

    /** The cart rows stored for a user ("GUEST" or the signed-in e-mail), column by column. */
    static List<Map<String, String>> cartRows(String user) {
        List<Map<String, String>> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("CART01.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.query("HertzCartTable", null, "loggedinusermailid=?",
                new String[]{DialogHelper.encodeUserId(user)}, null, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
