/*
 * Drives the PO detail screen through its Link Contracts action and checks two things: the request
 * sent to host's service and the contract records that service stores. The test opens a PO with no
 * links, ticks two contracts and submits, then reopens the picker and unticks one. The tick helper
 * clicks row checkboxes. The poOf helper reads back which PO each stored contract names. Both
 * helpers work on account 100200's data only, which is the account the PO home opens on.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.po.ui.LinkContractsFragment;
import com.lansara.hercmobileapp.po.ui.PoDetailFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Linking the account's contracts to a PO from its actions menu, and the PO's list of linked contracts. */
@RunWith(RobolectricTestRunner.class)
public class LinkContractsTest {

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

    /** Ticks or clears the box of the row of this contract, as a tap on it does. */
    private static void tick(Activity po, String contract) {
        ListView list = po.findViewById(R.id.link_contracts_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row, so the label match
            // and the click both act on a row for the current position.
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains("CONTRACT #" + contract)) {
                CheckBox box = row.findViewById(R.id.link_contracts_cb);
                box.performClick();
                return;
            }
        }
        // Reaching here means no row carried that label, so the test fails here rather than going
        // on with nothing ticked.
        throw new AssertionError("no contract " + contract);
    }

    private String poOf(String contract) {
        // Returns the purchaseOrder text of the first stored record with this number, or null when
        // none matches; an unlinked record reads as an empty string, which the last check relies
        // on.
        for (JsonNode each : host.service.data().get("contracts").get("100200")) {
            if (each.get("contractNumber").asText().equals(contract)) {
                return each.get("purchaseOrder").asText();
            }
        }
        return null;
    }

    @Test
    public void theChosenContractsAreLinkedAndListedUnderThePo() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1160");
        assertEquals(po.getString(R.string.po_no_linked_contracts), text(po, R.id.no_data));

        PoSteps.action(po, "Link Contracts");
        assertTrue(PoSteps.screen(po) instanceof LinkContractsFragment);
        assertEquals("Link Contracts", text(po, R.id.hertz_header));
        assertEquals("PO #RB-NAP-1160", text(po, R.id.po_no_header));
        assertEquals(Arrays.asList("CONTRACT #51840021", "CONTRACT #51840388", "CONTRACT #51840502"), AppHost.rows(po, R.id.link_contracts_list));
        tick(po, "51840388");
        tick(po, "51840502");
        AppHost.tap(po, R.id.link_contracts_btn);
        // The two ticked numbers reach the service as one string joined by commas, and the
        // untouched first contract is left out.
        assertEquals("51840388,51840502", host.service.calls("updatePOContracts").get(0).param("contractList"));
        assertEquals("RB-NAP-1160", poOf("51840388"));
        assertEquals("RB-NAP-1160", poOf("51840502"));

        assertTrue(PoSteps.screen(po) instanceof PoDetailFragment);
        assertEquals(Arrays.asList("Contract #51840388", "Contract #51840502"), AppHost.rows(po, R.id.linked_contracts_list));

        // linked ones come ticked, with their PO; clearing one unlinks it
        PoSteps.action(po, "Link Contracts");
        ListView list = po.findViewById(R.id.link_contracts_list);
        // Row 0 now holds the linked contract, not the one that led the first list, and shows its
        // PO as a second text.
        assertEquals("[CONTRACT #51840388, PO #RB-NAP-1160]", AppHost.texts(list.getAdapter().getView(0, null, list)).toString());
        // The box of a linked contract comes ticked, so this tap clears it, and submitting empties
        // that record's purchaseOrder.
        tick(po, "51840502");
        AppHost.tap(po, R.id.link_contracts_btn);
        assertEquals("", poOf("51840502"));
        assertEquals(Arrays.asList("Contract #51840388"), AppHost.rows(po, R.id.linked_contracts_list));
    }
}
