/*
 * Walks the two-step release flow. The first step lists the contract's items with check boxes and
 * quantity steppers. nextBtn switches the same activity to a second step for the day, time and
 * site contact, and btn_send_req sends releaseEquipmentService. Tests read that call's parameters
 * and the items in host.service's data, where a successful release records a pickup ticket. The
 * row helpers look inside the ListView's drawn children, so they reach only rows on screen; one
 * test adds items to push rows below the fold.
 */
package com.lansara.hercmobileapp.rentals;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.rows;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tab;
import static com.lansara.hercmobileapp.rentals.RentalsScreen.tapInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Releasing items of a contract for pick-up: items and quantities, the day, time and site contact, the request and the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseItemsTest {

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

    /** The texts of each row of the release list. */
    private static List<List<String>> items(Activity release) {
        // getChildCount counts only drawn rows, so this lists what is on screen, not every adapter
        // item.
        ListView list = release.findViewById(R.id.lvReleaseItems);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppHost.texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static View item(Activity release, int position, int id) {
        ListView list = release.findViewById(R.id.lvReleaseItems);
        // position indexes the drawn children, which matches the adapter position only while the
        // list is unscrolled.
        return list.getChildAt(position).findViewById(id);
    }

    private static void tapItem(Activity release, int position, int id) {
        item(release, position, id).performClick();
        AppHost.settle();
    }

    private static boolean checked(Activity release, int position) {
        return ((CheckBox) item(release, position, R.id.select_item)).isChecked();
    }

    private static String line(JsonNode item) {
        // Gives equipment number, quantity on rent and ticket in one string; items not released
        // read 0 as their ticket in the assertions below.
        return item.path("equipNumber").asText() + " " + item.path("qtyCurrOnRent").asInt() + " " + item.path("pickupTicket").asText();
    }

    /** The line numbers a release request names, in order. */
    private static String lineNumbers(ServiceStandIn.Call sent) {
        // Rebuilt through a TreeSet, which sorts and drops duplicates, so 2,1 and 1,2 compare
        // equal. The sort is by string, so 10 would come before 2.
        return String.join(",", new TreeSet<>(Arrays.asList(sent.param("lineNumbers").split(","))));
    }

    /** Taps the time field and sets a time in the time picker. */
    static void time(Activity release, int hour, int minute) {
        AppHost.tap(release, R.id.timeSelection);
        TimePickerDialog picker = (TimePickerDialog) AppHost.dialog();
        // The hour is on a 24-hour clock.
        picker.updateTime(hour, minute);
        // The positive button hands the time to the app's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void releaseSomeOfAContractsItemsForPickUpTomorrow() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        // Row 0 of the default tab is contract 51840021; rel_items opens its release screen.
        tapInRow(rentals, 0, R.id.rel_items);
        Activity release = host.follow();
        assertEquals("RELEASE ITEMS", text(release, R.id.hertz_header));
        // Each row gives the description, equipment number and quantity.
        assertEquals(Arrays.asList(Arrays.asList("SCISSOR LIFT 26' ELECTRIC", "1127834", "2"),
                Arrays.asList("LIGHT TOWER 6KW TOWABLE", "1098841", "1")), items(release));
        // the items start selected, each with all of its quantity
        CheckBox all = release.findViewById(R.id.select_cb);
        assertTrue(all.isChecked() && checked(release, 0) && checked(release, 1));
        all.performClick();
        AppHost.settle();
        assertFalse(checked(release, 0) || checked(release, 1));
        all.performClick();
        AppHost.settle();
        assertTrue(checked(release, 0) && checked(release, 1));
        // one scissor lift of two, no light tower
        tapItem(release, 1, R.id.select_item);
        // Select-all follows the items: with one unticked it turns off.
        assertFalse(all.isChecked());
        // Minus takes 2 to 1, and at 1 the minus button is disabled, so a quantity cannot reach
        // zero.
        tapItem(release, 0, R.id.minus);
        assertEquals("1", ((TextView) item(release, 0, R.id.qty)).getText().toString());
        assertFalse(item(release, 0, R.id.minus).isEnabled());
        // The second step is shown in the same activity, so release stays the activity to read
        // from.
        AppHost.tap(release, R.id.nextBtn);

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // estValue shows the contract's estimated return from the data, as MM/dd/yy.
        assertEquals("01/15/27", text(release, R.id.estValue));
        assertEquals("Tomorrow " + tomorrow.format(DateTimeFormatter.ofPattern("MM/dd")), text(release, R.id.btnTomo));
        // Send stays disabled until a day is picked; picking tomorrow enables it even before a
        // time is set.
        assertFalse(release.findViewById(R.id.btn_send_req).isEnabled());
        AppHost.tap(release, R.id.btnTomo);
        assertTrue(release.findViewById(R.id.btn_send_req).isEnabled());
        time(release, 9, 5);
        // 9:05 shows as 9:05 AM and is sent as 905: the hour without a leading zero, then
        // two-digit minutes.
        assertEquals("9:05 AM", text(release, R.id.timeSelection));
        AppHost.type(release, R.id.etFirstName, "Luis");
        AppHost.type(release, R.id.etLastName, "Ortega");
        AppHost.type(release, R.id.etPhoneNum, "(239) 555-0199");
        AppHost.type(release, R.id.etPhyAdd, "North gate, bay 3");
        AppHost.type(release, R.id.etDriverNoteTxt, "Call on arrival");
        AppHost.tap(release, R.id.btn_send_req);

        ServiceStandIn.Call sent = host.service.calls("releaseEquipmentService").get(0);
        assertEquals("pat.rivera@example.com", sent.param("userId"));
        assertEquals("HG", sent.param("companyCode"));
        assertEquals("51840021", sent.param("contractNumber"));
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("MMddyy")), sent.param("releaseDate"));
        assertEquals("905", sent.param("releaseTime"));
        // The contact name is sent last part first, joined by a comma and a space.
        assertEquals("Rivera, Pat", sent.param("contactName"));
        assertEquals("2395550101", sent.param("contactPhone"));
        assertEquals("pat.rivera@example.com", sent.param("contactEmail"));
        // The site contact joins the first and last names with a bare comma.
        assertEquals("Luis,Ortega", sent.param("siteContact"));
        // The site phone goes as typed, while contactPhone holds digits only.
        assertEquals("(239) 555-0199", sent.param("sitePhone"));
        assertEquals("North gate, bay 3", sent.param("equipPhyLoc"));
        assertEquals("Call on arrival", sent.param("contactComments"));
        assertEquals("1", sent.param("lineNumbers"));
        assertEquals("1", sent.param("lineQty"));

        Activity thanks = host.follow();
        assertTrue(thanks instanceof RentalsItemDetailsActivity);
        // For a release, request_no shows the returned pickup ticket.
        assertEquals(Arrays.asList("PT2208716", thanks.getString(R.string.str_rental_text)),
                Arrays.asList(text(thanks, R.id.request_no), text(thanks, R.id.rentalReviewTxt)));

        // one scissor lift is called off under the ticket, the other stays on rent
        JsonNode items = host.service.data().with("contracts").withArray("100200").get(0).get("items");
        // The service split the scissor lift: the original item keeps 1 on rent with no ticket,
        // and a new third item holds the released 1 under the ticket.
        assertEquals(Arrays.asList("1127834 1 0", "1098841 1 0", "1127834 1 PT2208716"), Arrays.asList(
                line(items.get(0)), line(items.get(1)), line(items.get(2))));
        // The new item keeps tomorrow in ISO form and the time as sent.
        assertEquals(tomorrow + " 905", items.get(2).path("releaseDate").asText() + " " + items.get(2).path("releaseTime").asText());

        // back on the rentals, the lists are loaded again: the contract is on the Pick Up tab
        AppHost.tap(thanks, R.id.okbtn);
        // Finishing the release screen lets back reach the rentals activity.
        release.finish();
        host.back();
        tab(rentals, "Pick Up");
        // Pick Up now lists 51840021 along with 51840502.
        assertEquals(Arrays.asList("CONTRACT 51840021", "CONTRACT 51840502"), rows(rentals));
    }

    /** The second release step for all of the first contract's items. */
    private Activity nextStep() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        tapInRow(rentals, 0, R.id.rel_items);
        Activity release = host.follow();
        // Every item starts selected with its whole quantity, so nextBtn moves straight to the
        // second step with all of them.
        AppHost.tap(release, R.id.nextBtn);
        return release;
    }

    @Test
    public void theTimeTodayIsNotBeforeNowAndASitePhoneHasTenDigits() throws Exception {
        Activity release = nextStep();
        // Before a day is picked, both the time field and send are disabled.
        assertFalse(release.findViewById(R.id.timeSelection).isEnabled());
        assertFalse(release.findViewById(R.id.btn_send_req).isEnabled());
        // Today fills the time field, which is read back as now.
        AppHost.tap(release, R.id.btnToday);
        String now = text(release, R.id.timeSelection);
        LocalTime shown = LocalTime.parse(now, DateTimeFormatter.ofPattern("h:mm a", Locale.US));
        // Skips rather than fails when the shown hour is 0, since an hour earlier would fall on
        // the previous day.
        assumeTrue("an hour earlier is still today", shown.getHour() > 0);
        // An hour before the shown time is refused, and the field keeps its value.
        time(release, shown.getHour() - 1, shown.getMinute());
        assertEquals(Arrays.asList("ERROR", "Pickup On time should be greater than current time", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals(now, text(release, R.id.timeSelection));

        // Nine digits are refused with phoneno_validation.
        AppHost.type(release, R.id.etPhoneNum, "239 555 019");
        AppHost.tap(release, R.id.btn_send_req);
        assertEquals(Arrays.asList(release.getString(R.string.error_title), release.getString(R.string.phoneno_validation), "OK"),
                AppHost.dialogTexts());
        AppHost.dismissDialog();
        // Eleven digits get a separate message, phoneno_digits.
        AppHost.type(release, R.id.etPhoneNum, "239 555 0199 1");
        AppHost.tap(release, R.id.btn_send_req);
        assertEquals(Arrays.asList(release.getString(R.string.error_title), release.getString(R.string.phoneno_digits), "OK"),
                AppHost.dialogTexts());
        AppHost.dismissDialog();
        assertEquals(0, host.service.calls("releaseEquipmentService").size());

        // the site phone may stay empty; the time sent is the one shown, not the refused one
        AppHost.type(release, R.id.etPhoneNum, "");
        AppHost.tap(release, R.id.btn_send_req);
        ServiceStandIn.Call sent = host.service.calls("releaseEquipmentService").get(0);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MMddyy")), sent.param("releaseDate"));
        // For example, a shown 2:07 PM has hour 14 and is sent as 1407.
        assertEquals(shown.getHour() + String.format("%02d", shown.getMinute()), sent.param("releaseTime"));
        // No site names were typed, so siteContact is empty rather than a lone comma.
        assertEquals("", sent.param("siteContact"));
        // Both items of the first contract, since all of them started selected.
        assertEquals("1,2", lineNumbers(sent));
    }

    @Test
    public void itemsTheListHasNotDrawnCountInTheSelection() throws Exception {
        // three more light towers on the first contract: five items, more than the screen shows
        ArrayNode contractItems = (ArrayNode) host.service.data().with("contracts").withArray("100200").get(0).get("items");
        for (int line = 3; line <= 5; line++) {
            // Copies of item 1 with new line and equipment numbers, 1098843 to 1098845, give five
            // items.
            ObjectNode tower = contractItems.get(1).deepCopy();
            contractItems.add(tower.put("equipLine", "" + line).put("equipNumber", "109884" + line));
        }
        Activity rentals = RentalsScreen.rentals(host);
        tapInRow(rentals, 0, R.id.rel_items);
        Activity release = host.follow();
        ListView list = release.findViewById(R.id.lvReleaseItems);
        // Fewer drawn rows than adapter items shows that some rows are off screen.
        assertTrue(list.getChildCount() < list.getCount());
        CheckBox all = release.findViewById(R.id.select_cb);
        assertTrue(all.isChecked());

        // unticking select-all unticks every item, drawn or not
        all.performClick();
        AppHost.settle();
        AppHost.tap(release, R.id.nextBtn);
        // With nothing selected, nextBtn shows a No Selection toast and stays on the first step.
        assertEquals("No Selection", ShadowToast.getTextOfLatestToast());

        // all but the first: the items below the fold are released with the rest
        all.performClick();
        AppHost.settle();
        tapItem(release, 0, R.id.select_item);
        AppHost.tap(release, R.id.nextBtn);
        AppHost.tap(release, R.id.btnTomo);
        AppHost.tap(release, R.id.btn_send_req);
        ServiceStandIn.Call sent = host.service.calls("releaseEquipmentService").get(0);
        assertEquals("2,3,4,5", lineNumbers(sent));
    }

    @Test
    public void fromTheDetailsOnlyTheItemsStillOnRentAreListedAndReleased() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        // Row 2 of the default tab is 51840502; its details open the release screen.
        tapInRow(rentals, 2, R.id.item_layout);
        Activity details = host.follow();
        AppHost.tap(details, R.id.rel_items);
        Activity release = host.follow();
        assertEquals(Arrays.asList(Arrays.asList("PLATE COMPACTOR 20\"", "1166203", "2")), items(release));

        // nothing chosen, nothing to release
        tapItem(release, 0, R.id.select_item);
        AppHost.tap(release, R.id.nextBtn);
        assertEquals("No Selection", ShadowToast.getTextOfLatestToast());
        // The refused step leaves the list as it was.
        assertEquals(Arrays.asList(Arrays.asList("PLATE COMPACTOR 20\"", "1166203", "2")), items(release));

        tapItem(release, 0, R.id.select_item);
        AppHost.tap(release, R.id.nextBtn);
        AppHost.tap(release, R.id.btnTomo);
        AppHost.tap(release, R.id.btn_send_req);
        ServiceStandIn.Call sent = host.service.calls("releaseEquipmentService").get(0);
        assertEquals("51840502", sent.param("contractNumber"));
        assertEquals("2", sent.param("lineNumbers"));
        // The full quantity of 2 is sent.
        assertEquals("2", sent.param("lineQty"));
        // The service writes the returned ticket on the released item.
        assertEquals("PT2208716", host.service.data().with("contracts").withArray("100200").get(2).get("items").get(1).path("pickupTicket").asText());
    }

    @Test
    public void aRefusedOrFailedReleaseSaysSoAndStays() throws Exception {
        Activity release = nextStep();
        AppHost.tap(release, R.id.btnTomo);
        // the light tower was called off meanwhile
        JsonNode items = host.service.data().with("contracts").withArray("100200").get(0).get("items");
        ((ObjectNode) items.get(1)).put("pickupTicket", "PT2208790");
        AppHost.tap(release, R.id.btn_send_req);
        assertEquals(Arrays.asList("ERROR", "These items cannot be released.", "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();
        // The scissor lift has no ticket either: nothing was released.
        assertEquals("0", items.get(0).path("pickupTicket").asText());
        assertEquals(null, host.nextStarted());

        // With the service stopped, the next send fails to connect and shows server_down.
        host.service.stop();
        AppHost.tap(release, R.id.btn_send_req);
        assertEquals(Arrays.asList(release.getString(R.string.error_title), release.getString(R.string.server_down), "OK"),
                AppHost.dialogTexts());
    }
}
