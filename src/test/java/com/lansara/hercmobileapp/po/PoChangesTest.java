/*
 * Checks the PO Changes screen for one PO: the history rows and their order, plus the search box
 * that narrows them. The changes helper turns each visible row into its list of texts. The second
 * test writes an extra history entry into the service data before the PO home opens, so the screen
 * loads it with the stored ones.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PO's change history, newest first, and its text filter. */
@RunWith(RobolectricTestRunner.class)
public class PoChangesTest {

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
     * Returns an empty list whenever the list is not visible, because the visibility test sits in
     * the loop condition ahead of any adapter read.
     */
    private static List<String> changes(Activity po) {
        ListView list = po.findViewById(R.id.po_summary_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            rows.add(AppHost.texts(list.getAdapter().getView(i, null, list)).toString());
        }
        return rows;
    }

    @Test
    public void theChangesAreListedNewestFirstAndFilteredByEventPersonOrTime() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1187");
        PoSteps.action(po, "View PO Changes");
        assertEquals("PO Changes", text(po, R.id.hertz_header));
        assertEquals("PO #RB-NAP-1187", text(po, R.id.po_no_header));
        assertEquals("[[Modified By: dana.okafor@example.com, PO Amount changed from 45000 to 60000, 11/20/2026 11:05:37 AM], "
                + "[Modified By: pat.rivera@example.com, PO imported, 10/02/2026 03:40:11 PM], "
                + "[Modified By: pat.rivera@example.com, PO added, 09/28/2026 09:14:02 AM]]", changes(po).toString());

        AppHost.type(po, R.id.productSearch, "Amount");
        assertEquals(1, changes(po).size());
        AppHost.type(po, R.id.productSearch, "PAT.RIVERA");
        // The filter ignores case, so the upper-case name matches both entries by that person.
        assertEquals(2, changes(po).size());
        AppHost.type(po, R.id.productSearch, "10/02/2026");
        // Searching the displayed time text keeps only the import entry; index 1 of its texts is
        // the event line.
        assertEquals("PO imported", AppHost.texts(((ListView) po.findViewById(R.id.po_summary_list)).getAdapter().getView(0, null, null)).get(1));
        AppHost.type(po, R.id.productSearch, "released");
        assertEquals(0, changes(po).size());
        // With no match the list is hidden, which changes reports as empty, and the no_data view
        // shows instead.
        assertEquals(View.VISIBLE, po.findViewById(R.id.no_data).getVisibility());
        AppHost.tap(po, R.id.close_btn);
        // Close clears the search text and brings back all three entries.
        assertEquals("", text(po, R.id.productSearch));
        assertEquals(3, changes(po).size());
    }

    @Test
    public void aChangeMadeAtNoonIsListedNewestAndAfterNoon() throws Exception {
        host.service.data().with("purchaseOrders").with("100200").withArray("history").addObject().put("poNum", "RB-NAP-1187")
                .put("eventType", "PO Amount changed from 60000 to 65000").put("eventDateAndTime", "2026-11-20 12:30:00.0")
                .put("performedBy", "dana.okafor@example.com");
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1187");
        PoSteps.action(po, "View PO Changes");
        // An hour of 12 is shown as 12:30:00 PM. This entry also sorts ahead of the one at
        // 11:05:37 AM.
        assertEquals("[Modified By: dana.okafor@example.com, PO Amount changed from 60000 to 65000, 11/20/2026 12:30:00 PM]",
                changes(po).get(0));
    }
}
