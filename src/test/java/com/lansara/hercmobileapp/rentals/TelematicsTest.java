/*
 * Opens the first contract's details and checks that each item asks the location service where it
 * is. An item the service locates shows its map, while the other keeps the map hidden. Tapping the
 * map opens a confirmation dialog, and Continue sends a VIEW intent carrying a link for that item.
 * A key the service does not accept still leads to both requests being made but shows no map at
 * all.
 */
package com.lansara.hercmobileapp.rentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Each item of a contract asks the telematics service where it is; a located item offers the map. */
@RunWith(RobolectricTestRunner.class)
public class TelematicsTest {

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

    /** The details of the first contract (a scissor lift that reports its place, a light tower that does not). */
    private Activity details() throws Exception {
        Activity rentals = RentalsScreen.rentals(host);
        // Row 0's item_layout opens the details of the first contract.
        RentalsScreen.tapInRow(rentals, 0, R.id.item_layout);
        return host.follow();
    }

    private static View item(Activity details, int index, int id) {
        // Reads the child at this index of the details list as it is laid out, so the rows must
        // already be on screen.
        return ((ViewGroup) details.findViewById(R.id.lvContractDetails)).getChildAt(index).findViewById(id);
    }

    @Test
    public void aLocatedItemOffersTheMapAndItsLinkOpensTheTelematicsSite() throws Exception {
        Activity details = details();
        assertEquals(View.VISIBLE, item(details, 0, R.id.map_view_container).getVisibility());
        // The item with no reported place keeps its map INVISIBLE, so the map still takes up its
        // space in the row.
        assertEquals(View.INVISIBLE, item(details, 1, R.id.map_view_container).getVisibility());
        List<ServiceStandIn.Call> asked = host.service.calls("Location");
        // One location request goes out per item, whether or not it gets located.
        assertEquals(2, asked.size());
        assertEquals("/LocationAPI/api/Equipments/Location", asked.get(0).path);
        assertEquals(details.getString(R.string.telematics_release_key), asked.get(0).header("x-api-key"));
        // The request body names the item code and the division.
        assertEquals("{\"equipmentIC\":\"1127834\",\"division\":\"HG\"}", asked.get(0).json().toString());
        assertEquals("1098841", asked.get(1).json().path("equipmentIC").asText());

        item(details, 0, R.id.mapImageView).performClick();
        AppHost.settle();
        assertEquals("[Telematics, " + details.getString(R.string.telematics_message) + ", Cancel, Continue]", AppHost.dialogTexts().toString());
        // button1 is Continue, the positive button. The link then leaves the app as a VIEW intent.
        AppHost.tapDialog(android.R.id.button1);
        host.follow();
        String link = host.sent(Intent.ACTION_VIEW).getDataString();
        assertTrue(link, link.startsWith("https://procontrol.equipco.example/#/intermediate?token="));
        // The link ends with the code of the located item.
        assertTrue(link, link.endsWith("&eIC=1127834"));
    }

    @Test
    public void aRefusedKeyShowsNoMap() throws Exception {
        // The service now expects a different key from the one the app sends. Both requests are
        // still made, but neither item gets located.
        host.service.data().put("telematicsApiKey", "ANOTHER_KEY");
        Activity details = details();
        assertEquals(2, host.service.calls("Location").size());
        assertEquals(View.INVISIBLE, item(details, 0, R.id.map_view_container).getVisibility());
        assertEquals(View.INVISIBLE, item(details, 1, R.id.map_view_container).getVisibility());
    }
}
