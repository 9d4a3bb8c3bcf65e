/*
 * Helpers shared by the rentals tests: they sign the business user in, open the account dashboard
 * and its tiles, and read or tap the tab bar and the list. Every tab draws into the same list
 * view, lvPickUpItems, so rows and row always read whatever the current tab last put there. Taps
 * go through performClick followed by AppHost.settle, so the app's answer has landed before the
 * caller reads the screen again.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.accountTab;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.signIn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.util.ArrayList;
import java.util.List;


/** What the rentals tests share: the way in from the account dashboard, the tabs and the rows. */
final class RentalsScreen {

    /**
     * Only static helpers live here, and the class is never instantiated.
     */
    private RentalsScreen() {
    }

    /** The business user's account dashboard. */
    static Activity dashboard(AppHost host) throws Exception {
        return accountTab(host, signIn(host, "pat.rivera@example.com", "Rental2024"));
    }

    /** Taps a tile of the dashboard and returns the screen it opens. */
    static Activity open(AppHost host, Activity dashboard, int tile) throws Exception {
        AppHost.tap(dashboard, tile);
        return host.follow();
    }

    /** The business user's rentals, opened from the "items on rent" tile (the Contracts tab). */
    static Activity rentals(AppHost host) throws Exception {
        return open(host, dashboard(host), R.id.acct_row2);
    }

    static TabHost tabs(Activity screen) {
        // Searches the whole window depth first. The first TabHost found is taken as the screen's
        // tab host.
        return find(screen.getWindow().getDecorView(), TabHost.class);
    }

    /** The words of the tabs in the tab bar. */
    static List<String> tabNames(Activity screen) {
        TabWidget bar = tabs(screen).getTabWidget();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The first text inside each tab indicator is used as that tab's name.
            names.add(AppHost.texts(bar.getChildAt(i)).get(0));
        }
        return names;
    }

    /** Taps the tab with this word and lets the app answer. */
    static void tab(Activity screen, String name) {
        TabWidget bar = tabs(screen).getTabWidget();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // A tab matches when any one of its texts equals the name exactly.
            if (AppHost.texts(bar.getChildAt(i)).contains(name)) {
                bar.getChildAt(i).performClick();
                AppHost.settle();
                return;
            }
        }
        // Reached only when no tab matches. The message lists the tabs that do exist.
        throw new AssertionError("no tab " + name + " in " + tabNames(screen));
    }

    /** The first text of each row of the list the open tab shows, or nothing when it shows none. */
    static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.lvPickUpItems);
        // While the no-data view shows, the list is hidden, so an empty list is returned instead
        // of rows left over from an earlier tab.
        return list.isShown() ? AppHost.rows(screen, R.id.lvPickUpItems) : new ArrayList<String>();
    }

    /** The texts of one row of the list the open tab shows. */
    static List<String> row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.lvPickUpItems);
        // getView with a null convert view builds a fresh row, so positions outside the visible
        // area can be read too.
        return AppHost.texts(list.getAdapter().getView(position, null, list));
    }

    /** Taps a view of one row of the open tab's list (the row itself, or one of its actions). */
    static void tapInRow(Activity screen, int position, int id) {
        ListView list = screen.findViewById(R.id.lvPickUpItems);
        // The click goes to a row freshly built by the adapter, not to the one on screen, and
        // lands on its child with this id.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Pre-order search: the view itself first, then each child in order, returning the first view
     * of the type and null when the tree holds none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
