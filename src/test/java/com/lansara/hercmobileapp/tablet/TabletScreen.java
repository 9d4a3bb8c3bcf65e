/*
 * Static helpers shared by the tablet item-details and cart tests. They find the fragment showing
 * in the catalog tab and read or locate rows in the two side-by-side column layouts both screens
 * use. Rows are identified by their first text, and a tap waits for the app to settle before
 * returning.
 */
package com.lansara.hercmobileapp.tablet;

import static com.lansara.hercmobileapp.AppHost.text;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.util.ArrayList;
import java.util.List;

/** What the tablet item-details and cart tests share: the screens' two columns. */
final class TabletScreen {

    /** The tablet the tests run on: a 10-inch screen held in landscape. */
    static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    /**
     * Private so the class is used only for its static helpers.
     */
    private TabletScreen() {
    }

    /** The screen showing in the catalog tab. */
    static Fragment shown(Activity home) {
        // Stays null if no child fragment is visible, so callers' instanceof checks fail rather
        // than throw.
        Fragment last = null;
        // Looks only at children of the fragment tagged "catalog", which throws if that fragment
        // is absent. The last visible child in the manager's list is taken as the one on top.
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
                // Each child is named by its first text, which throws if a child has no text.
                rows.add(AppHost.texts(column.getChildAt(i)).get(0));
            }
            columns.add(rows);
        }
        return columns;
    }

    /** The row of either column whose first text is this one. */
    static View row(Activity home, int first, int second, String title) {
        // The first column is searched first, so if both columns held the same title the first
        // column's row would be returned.
        for (int id : new int[]{first, second}) {
            LinearLayout column = home.findViewById(id);
            for (int i = 0; i < column.getChildCount(); i++) {
                if (AppHost.texts(column.getChildAt(i)).get(0).equals(title)) {
                    return column.getChildAt(i);
                }
            }
        }
        // The failure message lists both columns' rows so a missing title can be compared against
        // what was shown.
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
        // Settling lets the click's posted work and service answers finish before the caller
        // asserts.
        AppHost.settle();
    }

}
