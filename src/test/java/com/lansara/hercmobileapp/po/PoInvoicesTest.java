/*
 * Opens a PO's invoices from its details and checks the open and the paid lists, each reached by
 * its own navigation tap. It also checks the body and header of the request behind each list. Each
 * test gets a fresh AppHost with the US country chosen, signs in through PoSteps and opens a PO by
 * searching its number. The paid request reaches six months back from today, and a PO with no
 * invoices shows a message in place of the list.
 */
package com.lansara.hercmobileapp.po;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.po.ui.PoInvoiceFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The open and paid invoices of a PO, from its invoices tab. */
@RunWith(RobolectricTestRunner.class)
public class PoInvoicesTest {

    /**
     * Created in start and stopped in stop; its service records the invoice requests the screens
     * send.
     */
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

    /** Each invoice the list shows: its header, then its details. */
    private static List<String> invoices(Activity po) {
        ExpandableListView list = po.findViewById(R.id.invoice_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            shown.add(AppHost.texts(adapter.getGroupView(i, true, null, list)) + " " + AppHost.texts(adapter.getChildView(i, 0, true, null, list)));
        }
        return shown;
    }

    @Test
    public void theOpenAndThePaidInvoicesOfThePoAreListed() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1160");
        PoSteps.action(po, "View Invoices");
        AppHost.tap(po, R.id.open_invoice_navigation);
        assertTrue(PoSteps.screen(po) instanceof PoInvoiceFragment);
        assertEquals("Open Invoices", text(po, R.id.hertz_header));
        assertEquals("PO #RB-NAP-1160", text(po, R.id.po_no_header));
        assertEquals("[[Invoice #51839877.1] [OPEN, 2026-11-20, 2026-12-20, 0412, OPEN, 4862.50, 4862.50, NMP-02, NAPLES MEDICAL PLAZA, PAT RIVERA]]",
                invoices(po).toString());
        // The open-invoices request is sent as a JSON body naming the account and the PO number.
        JsonNode request = host.service.calls("getOpenInvoices").get(0).json();
        assertEquals("100200", request.get("custNum").asText());
        assertEquals("RB-NAP-1160", request.get("poNum").asText());
        // The API key goes in the x-api-key header of the request.
        assertEquals("YOUR_API_KEY", host.service.calls("getOpenInvoices").get(0).header("x-api-key"));

        // Back returns to the PO details, whose menu opens the invoices tab again for the paid
        // list.
        AppHost.pressBack(po);
        PoSteps.action(po, "View Invoices");
        AppHost.tap(po, R.id.paid_invoice_navigation);
        assertEquals("Paid Invoices", text(po, R.id.hertz_header));
        assertEquals("[[Invoice #51839512.2] [PAID, 2026-10-05, 0412, PAID, 2310.00, 0.00, NMP-01, NAPLES MEDICAL PLAZA, PAT RIVERA]]",
                invoices(po).toString());
        // The paid request's start is today minus six months, formatted yyyy-MM-dd the same way as
        // in the request.
        Calendar sixMonthsBack = Calendar.getInstance();
        sixMonthsBack.add(Calendar.MONTH, -6);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(sixMonthsBack.getTime()),
                host.service.calls("getPaidInvoices").get(0).json().get("startDt").asText());
    }

    @Test
    public void aPoWithoutInvoicesSaysSo() throws Exception {
        Activity po = PoSteps.poHome(host);
        PoSteps.openPo(po, "RB-NAP-1187");
        PoSteps.action(po, "View Invoices");
        AppHost.tap(po, R.id.paid_invoice_navigation);
        // With no invoices, the no_data text is shown with the no-invoices message and the list is
        // hidden.
        assertEquals(View.VISIBLE, po.findViewById(R.id.no_data).getVisibility());
        assertEquals(po.getString(R.string.po_no_invoices), text(po, R.id.no_data));
        assertEquals(View.GONE, po.findViewById(R.id.invoice_list).getVisibility());
    }
}
