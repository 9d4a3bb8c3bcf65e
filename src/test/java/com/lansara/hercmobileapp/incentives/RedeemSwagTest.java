/*
 * Exercises the redeem page that opens when a catalogue item is tapped on the rewards home. The
 * user picks a quantity, fills the shipping form and a state, then confirms. The page checks the
 * fields one at a time and the cost against the balance, then calls redeemPoints on host.service,
 * which records the call and stores the order among its swagOrders. Private helpers read the
 * quantity, fill fields by resource name, pick a state and check then dismiss each warning dialog,
 * so every test step starts with no dialog open. The balance starts at 1,500 points.
 */
package com.lansara.hercmobileapp.incentives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Redeeming swag: the quantity, the shipping form and its checks, the redeem call and the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class RedeemSwagTest {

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

    /**
     * Reads the quantity from the screen currently in front, because the redeem page sits over the
     * rewards home.
     */
    private static String quantity(IncentiveBaseActivity rewards) {
        return ((TextView) Rewards.front(rewards).findViewById(R.id.incentives_swag_item_quantity)).getText().toString();
    }

    /**
     * Searches the spinner by display text and settles after selecting, so the selection listener
     * runs before the next step; a missing state fails the test.
     */
    private static void chooseState(IncentiveBaseActivity rewards, String state) {
        Spinner spinner = Rewards.front(rewards).findViewById(R.id.incentives_state_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (state.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no state " + state);
    }

    /**
     * Takes alternating resource id names and texts; the id is looked up by name in the app's
     * package, and an odd count would fail on the missing text.
     */
    private static void fill(IncentiveBaseActivity rewards, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = rewards.getResources().getIdentifier(idsAndTexts[i], "id", rewards.getPackageName());
            Rewards.type(rewards, id, idsAndTexts[i + 1]);
        }
    }

    /**
     * Settles pending work so the dialog exists, checks that it shows the expected message under
     * the notes title, then dismisses it so the next check starts clean.
     */
    private static void confirmExpecting(int message) {
        AppHost.settle();
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(AppHost.app().getString(message)));
        assertTrue(AppHost.dialogTexts().contains(AppHost.app().getString(R.string.notes_title)));
        AppHost.dismissDialog();
    }

    @Test
    public void redeemingAnItemShipsItToTheFormsAddressAndTakesItsPoints() throws Exception {
        IncentiveBaseActivity rewards = Rewards.open(host);
        Rewards.tapItem(rewards, "Work Gloves");
        List<String> texts = Rewards.texts(rewards);
        // Work Gloves costs 400 points each, which sets the limits on quantity below.
        assertTrue(texts.toString(), texts.contains("400 pts"));
        assertTrue(texts.contains("Leather-palm work gloves with a knit cuff and the company logo."));

        // Two taps from the starting quantity of 1 give 3 pairs, 1,200 points of the 1,500
        // balance.
        Rewards.tap(rewards, R.id.incentives_add_image);
        Rewards.tap(rewards, R.id.incentives_add_image);
        assertEquals("3", quantity(rewards));
        // a fourth pair would cost 1,600 of the 1,500 points
        Rewards.tap(rewards, R.id.incentives_add_image);
        // The add tap is ignored when the next unit would go over the balance, so the quantity
        // stays 3.
        assertEquals("3", quantity(rewards));

        fill(rewards, "incentives_name", "Pat Rivera", "incentives_company_name", "Rivera Builders",
                "incentives_address1", "27500 Riverview Center Blvd", "incentives_address2", "Suite 210",
                "incentives_city_name", "Bonita Springs", "incentives_postalcode", "34134",
                "incentives_PhoneNo", "2395550101", "incentives_notes", "Leave at the gate");
        chooseState(rewards, "Florida");
        // Confirming with a valid form and 1,200 ≤ 1,500 sends one redeemPoints call that carries
        // the total cost, not the unit price.
        Rewards.tap(rewards, R.id.incentives_confirmation_button);

        ServiceStandIn.Call call = host.service.calls("redeemPoints").get(0);
        assertEquals("pat.rivera@example.com", call.param("UserName"));
        assertEquals("Work Gloves", call.param("ItemName"));
        assertEquals("3", call.param("Quantity"));
        assertEquals("1200", call.param("Points"));
        // The order the service stored holds every form field, including the optional second
        // address line and notes.
        JsonNode order = host.service.data().withArray("swagOrders").get(0);
        assertEquals("Pat Rivera", order.path("ReceiverName").asText());
        assertEquals("27500 Riverview Center Blvd", order.path("ReceiverAddress").asText());
        assertEquals("Suite 210", order.path("ReceiverAddress2").asText());
        assertEquals("Bonita Springs", order.path("ReceiverCity").asText());
        assertEquals("Florida", order.path("ReceiverState").asText());
        assertEquals("34134", order.path("ReceiverPostalCode").asText());
        assertEquals("2395550101", order.path("ReceiverPhoneNumber").asText());
        assertEquals("Leave at the gate", order.path("ReceiverNotes").asText());
        assertTrue(Rewards.texts(rewards).toString(), Rewards.texts(rewards)
                .contains("Your order is on its way. Keep earning: share the app for 100pts more."));
        // The session balance drops right away: 1,500 − 1,200 = 300.
        assertEquals("300", UserSession.getInstance(rewards).getLanguage());

        Rewards.tap(rewards, R.id.okbtn);
        texts = Rewards.texts(rewards);
        assertTrue(texts.toString(), texts.contains("300"));
        // Back on the home, 300 points leaves 5,000 − 300 = 4,700 to the first upgrade.
        assertTrue(texts.contains("4700  pts to the next level"));
    }

    @Test
    public void theQuantityStaysBetweenOneAndNinetyNine() throws Exception {
        IncentiveBaseActivity rewards = Rewards.open(host);
        Rewards.tapItem(rewards, "Decal Sheet");
        Rewards.tap(rewards, R.id.incentives_delete_image);
        // Removing at 1 leaves the quantity at 1, so it never drops below one.
        assertEquals("1", quantity(rewards));
        Rewards.type(rewards, R.id.incentives_swag_item_quantity, "98");
        Rewards.tap(rewards, R.id.incentives_add_image);
        assertEquals("99", quantity(rewards));
        Rewards.tap(rewards, R.id.incentives_add_image);
        // Adding from 98 reaches 99, and 99 is the ceiling even though the decals would still be
        // affordable.
        assertEquals("99", quantity(rewards));
        Rewards.tap(rewards, R.id.incentives_delete_image);
        assertEquals("98", quantity(rewards));
        // an emptied quantity starts again from one
        Rewards.type(rewards, R.id.incentives_swag_item_quantity, "");
        Rewards.tap(rewards, R.id.incentives_add_image);
        assertEquals("1", quantity(rewards));
    }

    @Test
    public void theFormIsCheckedInOrderAndARefusedOrderLeavesTheUserOnTheForm() throws Exception {
        IncentiveBaseActivity rewards = Rewards.open(host);
        Rewards.tapItem(rewards, "Hard Hat");
        // An empty form is checked field by field: name, company, first address line, phone, then
        // state, each with its own dialog.
        Rewards.tap(rewards, R.id.incentives_confirmation_button);
        confirmExpecting(R.string.incentives_name_field);
        fill(rewards, "incentives_name", "Pat Rivera");
        Rewards.tap(rewards, R.id.incentives_confirmation_button);
        confirmExpecting(R.string.incentives_company_field);
        fill(rewards, "incentives_company_name", "Rivera Builders");
        Rewards.tap(rewards, R.id.incentives_confirmation_button);
        confirmExpecting(R.string.incentives_address_field);
        fill(rewards, "incentives_address1", "27500 Riverview Center Blvd");
        Rewards.tap(rewards, R.id.incentives_confirmation_button);
        confirmExpecting(R.string.incentives_phoneno_field);
        fill(rewards, "incentives_PhoneNo", "2395550101");
        Rewards.tap(rewards, R.id.incentives_confirmation_button);
        confirmExpecting(R.string.incentives_spinner_field);
        chooseState(rewards, "Florida");
        Rewards.type(rewards, R.id.incentives_swag_item_quantity, "2");
        Rewards.tap(rewards, R.id.incentives_confirmation_button);
        // City and postal code are never asked for before the cost check, and 2 × 1,200 = 2,400 >
        // 1,500 is refused on the device.
        confirmExpecting(R.string.incentives_error_message_overlimit);
        // None of the refusals reached the service.
        assertTrue(host.service.calls("redeemPoints").isEmpty());

        // meanwhile 400 of the points went on an order from another device
        host.service.data().withArray("swagOrders").addObject()
                .put("Email", "pat.rivera@example.com").put("ItemName", "Work Gloves").put("Quantity", 1).put("Points", 400);
        Rewards.type(rewards, R.id.incentives_swag_item_quantity, "1");
        Rewards.tap(rewards, R.id.incentives_confirmation_button);
        // The other order leaves 1,500 − 400 = 1,100 < 1,200, so the service refuses and the page
        // shows the server-down dialog.
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(AppHost.app().getString(R.string.server_down)));
        // Only the order from the other device is stored, and the session balance stays at the
        // 1,500 loaded on open.
        assertEquals(1, host.service.data().withArray("swagOrders").size());
        assertEquals("1500", UserSession.getInstance(rewards).getLanguage());
    }

    @Test
    public void anItemBeyondTheBalanceShowsOnlyItsDescription() throws Exception {
        IncentiveBaseActivity rewards = Rewards.open(host);
        // At 2,500 points the cooler costs more than the 1,500 balance, so quantity, form and
        // submit are all hidden and only the description shows.
        Rewards.tapItem(rewards, "Rolling Cooler");
        View front = Rewards.front(rewards);
        assertEquals(View.GONE, front.findViewById(R.id.incentives_quantity_layout).getVisibility());
        assertEquals(View.GONE, front.findViewById(R.id.incentives_inputfieldLayout).getVisibility());
        assertEquals(View.GONE, front.findViewById(R.id.submit_button_layout).getVisibility());
        assertTrue(Rewards.texts(rewards).contains("A 60-quart cooler on wheels that keeps ice for five days."));
    }
}
