/*
 * Exercises the rentals screen's advanced search: a search type from the picker, words in the text
 * field, then the Search button. Most types filter the rentals already loaded, across every tab,
 * without asking the server. Item code searches do call the server, which this test shows through
 * the recorded calls. The cases also cover the form's checks, the no-match dialog, the input kind
 * each type sets, and a search begun on the dashboard that is applied once the rentals screen has
 * loaded.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.rentals.RentalsScreen.open;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.rows;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** The advanced search of the rentals screen: local filters, the item code search and their checks. */
@RunWith(RobolectricTestRunner.class)
public class RentalsSearchTest {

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

    /** Picks a search type, types the words and taps Search; the loading dialog shows for a second. */
    private static void search(Activity rentals, String type, String words) {
        AppHost.choose(rentals, R.id.advsearch_picker, type);
        AppHost.type(rentals, R.id.search_text, words);
        AppHost.tap(rentals, R.id.advsearch_btn);
        // Callers read rows right after this, so the wait has to cover the second the loading
        // dialog shows.
        AppHost.later(1000);
    }

    @Test
    public void eachTypeFiltersTheLoadedRentals() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        // The number of calls made while opening the screen. It is compared again at the end to
        // prove the local searches asked the server nothing.
        int loaded = host.service.calls().size();
        // Each entry is the type, the words, then the rows expected. For example, "CONTRACT #"
        // with "0388" keeps subList(2, 3), which is just CONTRACT 51840388. "nap-1187" finds the
        // contract whose PO reads "RB-NAP-1187", so matching ignores case and needs only part of
        // the field.
        String[][] searches = {
                {"PO #", "nap-1187", "CONTRACT 51840021", "CONTRACT 51840502"},
                {"CONTRACT #", "0388", "CONTRACT 51840388"},
                {"JOB NAME", "Medical", "CONTRACT 51840021", "CONTRACT 51840502"},
                {"JOB LOCATION", "airport", "CONTRACT 51840388"},
                {"ORDERED BY", "okafor", "CONTRACT 51840388"},
                {"START DATE", "11/16/26", "CONTRACT 51840502"},
                {"EST.RETURN", "01/15/27", "CONTRACT 51840021"}};
        for (String[] each : searches) {
            search(rentals, each[0], each[1]);
            // each[0] is the assertion message, so a failure names the search type.
            assertEquals(each[0], Arrays.asList(each).subList(2, each.length), rows(rentals));
        }
        // the other tabs show the matches that are theirs
        search(rentals, "JOB NAME", "medical");
        tab(rentals, "Pick Up");
        assertEquals(Arrays.asList("CONTRACT 51840502"), rows(rentals));
        tab(rentals, "Overdue");
        // No overdue contract has a matching job name, so this tab is empty.
        assertEquals(Arrays.asList(), rows(rentals));
        // pending reservations are found by their job location and dates
        tab(rentals, "Pending");
        search(rentals, "JOB LOCATION", "bonita");
        assertEquals(Arrays.asList("RESERVATION # 60211502"), rows(rentals));
        // A new search replaces the previous one rather than narrowing it: the date search finds
        // the other reservation.
        search(rentals, "START DATE", "12/16/26");
        assertEquals(Arrays.asList("RESERVATION # 60211457"), rows(rentals));
        // all of it happened on the phone
        assertEquals(loaded, host.service.calls().size());

        // The field is focused as it would be while typing. Closing then clears the words, resets
        // the picker to position 0 and shows every row again.
        rentals.findViewById(R.id.search_text).requestFocus();
        AppHost.tap(rentals, R.id.searchclose_btn);
        assertEquals("", ((EditText) rentals.findViewById(R.id.search_text)).getText().toString());
        assertEquals(0, ((Spinner) rentals.findViewById(R.id.advsearch_picker)).getSelectedItemPosition());
        assertEquals(Arrays.asList("RESERVATION # 60211457", "RESERVATION # 60211502"), rows(rentals));
        tab(rentals, "Contracts");
        // Closing the search cleared it for the other tabs too, so Contracts shows all three
        // again.
        assertEquals(3, rows(rentals).size());
    }

    @Test
    public void anItemCodeSearchAsksTheServer() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        // IC # is the type that asks the server. The call carries the company code, the customer
        // number and the typed code.
        search(rentals, "IC #", "1203317");
        assertEquals(Arrays.asList("CONTRACT 51840388"), rows(rentals));
        ServiceStandIn.Call call = host.service.calls("searchOpenRentalsByItemServiceCustomerInfo").get(0);
        assertEquals("HG", call.param("companyCode"));
        assertEquals("100200", call.param("customerNumber"));
        assertEquals("1203317", call.param("itemSearch"));
        // The server's answer filters the other tabs as well.
        tab(rentals, "Overdue");
        assertEquals(Arrays.asList("CONTRACT 51840388"), rows(rentals));

        tab(rentals, "Contracts");
        search(rentals, "IC #", "4400000");
        // An item code nothing matches brings up the no-match dialog and leaves the list empty.
        assertEquals(Arrays.asList("No rentals match your search.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals(Arrays.asList(), rows(rentals));
    }

    @Test
    public void aSearchNeedsATypeAndThreeCharactersAndSaysWhenNothingMatches() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        // No type is picked here, and the type check fires even though the words would be long
        // enough.
        AppHost.type(rentals, R.id.search_text, "medical");
        AppHost.tap(rentals, R.id.advsearch_btn);
        assertEquals(Arrays.asList("Error", "Please select a search type.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();

        // " me " has four characters but only two once trimmed, so it is refused for length.
        search(rentals, "JOB NAME", " me ");
        assertEquals(Arrays.asList("Error", "Please enter 3 or more characters to search.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // A refused search leaves all three contracts showing.
        assertEquals(3, rows(rentals).size());

        search(rentals, "JOB NAME", "harbour");
        assertEquals(Arrays.asList("No rentals match your search.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals(Arrays.asList(), rows(rentals));
    }

    @Test
    public void datesComeFromACalendarAndContractNumbersFromTheNumberPad() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        Spinner picker = rentals.findViewById(R.id.advsearch_picker);
        EditText words = rentals.findViewById(R.id.search_text);
        AppHost.choose(rentals, R.id.advsearch_picker, "CONTRACT #");
        // Touching the field after choosing CONTRACT # switches it to the number pad.
        words.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(InputType.TYPE_CLASS_NUMBER, words.getInputType());

        // The picker is touched before EST.RETURN is chosen, and the choice then opens a calendar
        // dialog.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.choose(rentals, R.id.advsearch_picker, "EST.RETURN");
        DatePickerDialog calendar = (DatePickerDialog) AppHost.dialog();
        // DatePicker months count from 0, so month 11 appears as 12 in the field.
        calendar.updateDate(2026, 11, 4);
        calendar.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("12/04/26", words.getText().toString());
        // The calendar filled the field, so Search is tapped straight away with the same
        // one-second wait.
        AppHost.tap(rentals, R.id.advsearch_btn);
        AppHost.later(1000);
        assertEquals(Arrays.asList("CONTRACT 51840388"), rows(rentals));
    }

    @Test
    public void aSearchFromTheDashboardIsAppliedOnceTheRentalsAreIn() throws Exception {
        Activity dashboard = RentalsScreen.dashboard(host);
        AppHost.choose(dashboard, R.id.advsearch_picker, "ORDERED BY");
        AppHost.type(dashboard, R.id.search_text, "pat rivera");
        // The dashboard's search box passes its type and words on to the rentals screen it opens.
        Activity rentals = open(host, dashboard, R.id.advsearch_btn);
        AppHost.later(1000);
        assertEquals("ORDERED BY", ((Spinner) rentals.findViewById(R.id.advsearch_picker)).getSelectedItem().toString());
        assertEquals("pat rivera", ((EditText) rentals.findViewById(R.id.search_text)).getText().toString());
        assertEquals(Arrays.asList("CONTRACT 51840021", "CONTRACT 51840502"), rows(rentals));
        // No dialog is left, because the search ran after the rentals loaded and it found matches.
        assertNull(AppHost.dialog());
    }
}
