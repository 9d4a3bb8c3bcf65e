/*
 * Holds the steps the PO tests share. Every test starts from poHome, which signs in, opens the PO
 * tool from the dashboard and returns its activity; all later steps act on that activity. Search,
 * openPo and pick drive the home's search box and date controls. Action, screen and texts read or
 * tap the fragment showing in the tool's container.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account2.AccountDashboardTest;
import com.lansara.hercmobileapp.po.ui.PoManagementBaseActivity;

/** The steps the PO tests share: the PO tool reached from the business user's dashboard, and its screens. */
final class PoSteps {

    /**
     * Only static helpers; no instances.
     */
    private PoSteps() {
    }

    /** Signs in as the business user and opens the PO tool from the dashboard's PO tile. */
    static Activity poHome(AppHost host) throws Exception {
        // Signs in through the account dashboard tests' helpers and goes to the account tab, whose
        // PO tile is tapped next.
        Activity welcome = AccountDashboardTest.signIn(host, "pat.rivera@example.com", "Rental2024");
        Activity dashboard = AccountDashboardTest.accountTab(host, welcome);
        AppHost.tap(dashboard, R.id.po_management_navigation);
        Activity po = host.follow();
        // Fails at once if the tile led anywhere but the PO tool.
        assertTrue(po instanceof PoManagementBaseActivity);
        return po;
    }

    /** Switches the PO tool to the account in this row of the account list (0: 100200, 1: 100201). */
    static void switchAccount(AppHost host, Activity po, int row) throws Exception {
        AppHost.tap(po, R.id.acct_header_layout);
        Activity accounts = host.follow();
        AppHost.tapRow(accounts, R.id.search_list, row);
        // Resumes the top activity after the account row is picked, so the PO tool is showing
        // again for the caller's steps.
        host.resumeTop();
    }

    /** Searches a PO number (and a picked start date, when year is not 0) from the PO home. */
    static void search(Activity po, String number, int year, int month, int day) {
        AppHost.type(po, R.id.search_text, number);
        // Year 0 means no date is picked and the screen keeps its default start; a search for year
        // 0 itself cannot be made this way.
        if (year != 0) {
            pick(po, R.id.calen_icon, year, month, day);
        }
        AppHost.tap(po, R.id.search_btn);
    }

    /** Opens a PO's details by searching its number. */
    static void openPo(Activity po, String number) {
        search(po, number, 0, 0, 0);
        // Works only for a number the table has, since it expects the search to land straight on
        // the details.
        assertEquals("PO #" + number, text(po, R.id.reqNo));
    }

    /** Taps a date control and picks this date (month from 0) in the calendar it opens. */
    static void pick(Activity screen, int id, int year, int month, int day) {
        AppHost.tap(screen, id);
        // The tap must open a DatePickerDialog, or the cast fails.
        DatePickerDialog calendar = (DatePickerDialog) AppHost.dialog();
        // Month counts from 0, as DatePicker expects, so 9 picks the tenth month.
        calendar.updateDate(year, month, day);
        calendar.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the work the date choice posted run before the next step.
        AppHost.settle();
    }

    /** Opens the PO detail's actions menu and taps one of its items. */
    static void action(Activity po, String item) {
        AppHost.tap(po, R.id.menu_btn);
        AppHost.tapPopupItem(item);
    }

    /** The PO screen showing in the tool's container. */
    static Fragment screen(Activity po) {
        // Null when nothing is in the container.
        return ((FragmentActivity) po).getSupportFragmentManager().findFragmentById(R.id.po_frag_container);
    }

    /** The texts the screen shows. */
    static String texts(Activity screen) {
        return AppHost.texts(screen.getWindow().getDecorView()).toString();
    }
}
