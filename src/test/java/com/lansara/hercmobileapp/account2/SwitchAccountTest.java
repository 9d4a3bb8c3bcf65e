/*
 * A Robolectric test of switching business accounts from the dashboard's account header. The
 * signed-in user has two accounts; tapping the header opens SwitchAccountActivity, which lists
 * each account number over its name and filters them by typed text. Back leaves the current
 * account in place, while tapping a row finishes the activity and stores the chosen number in
 * UserSession. When the home activity resumes, the dashboard reloads its header and counts with a
 * new customerInfo request for that number.
 */
package com.lansara.hercmobileapp.account2;

import static com.lansara.hercmobileapp.AppHost.text;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.accountTab;
import static com.lansara.hercmobileapp.account2.AccountDashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.SwitchAccountActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Switching the business account from the dashboard's account header. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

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

    @Test
    public void pickingAnotherAccountReloadsTheDashboardForIt() throws Exception {
        Activity home = accountTab(host, signIn(host, "pat.rivera@example.com", "Rental2024"));
        AppHost.tap(home, R.id.acct_hdr_layout);
        Activity accounts = host.follow();
        assertTrue(accounts instanceof SwitchAccountActivity);
        // All texts of the window in view order: the title, then the number and name of each
        // account.
        assertEquals("[SWITCH ACCOUNT, Account 100200, Rivera Builders - Naples, Account 100201, Rivera Builders - Tampa]",
                AppHost.texts(accounts.getWindow().getDecorView()).toString());
        // Back leaves the account as it was
        AppHost.pressBack(accounts);
        assertTrue(accounts.isFinishing());
        host.resumeTop();
        // After back and resume, the header still shows the first account.
        assertEquals("Account 100200", text(home, R.id.acct_number));

        AppHost.tap(home, R.id.acct_hdr_layout);
        accounts = host.follow();
        ListView list = accounts.findViewById(R.id.search_list);
        // "0200" matches only the first account number, so one row remains; clearing the field
        // brings both rows back.
        AppHost.type(accounts, R.id.productSearch, "0200");
        assertEquals(1, list.getAdapter().getCount());
        AppHost.type(accounts, R.id.productSearch, "");
        assertEquals(2, list.getAdapter().getCount());
        // Row index 1 is the second account, and tapping it closes the list at once.
        AppHost.tapRow(accounts, R.id.search_list, 1);
        assertTrue(accounts.isFinishing());
        // The chosen account number is what UserSession's getPickupLocation returns.
        assertEquals("100201", UserSession.getInstance(home).getPickupLocation());

        // The number of customerInfo calls is taken before resuming, so a count that grows
        // afterwards proves the dashboard asked again.
        int before = host.service.calls("customerInfo").size();
        host.resumeTop();
        assertEquals("Account 100201", text(home, R.id.acct_number));
        assertEquals("Rivera Builders - Tampa", text(home, R.id.acct_name_hdr));
        assertEquals("4", text(home, R.id.itemsonrent_count));
        assertEquals("1", text(home, R.id.openreservation_count));
        assertEquals("0", text(home, R.id.overdue_count));
        assertEquals("0", text(home, R.id.pickup_count));
        assertEquals("1", text(home, R.id.openinvoices_count));
        List<ServiceStandIn.Call> counts = host.service.calls("customerInfo");
        assertTrue(counts.size() > before);
        // The latest customerInfo request carries the new customer number.
        assertEquals("100201", counts.get(counts.size() - 1).param("customerNumber"));
    }
}
