/*
 * Signs in and opens delete account in settings, then checks the password field, the confirmation
 * dialog, the deleteAccount request and the delayed signed-out welcome screen. It also checks that
 * the deleted address is then refused at sign-in. The service data starts with two accounts: one
 * remains after a delete, and both remain after an empty or wrong password or a cancel.
 * deleteAccount signs in as the same account each time and returns the settings activity showing
 * the page.
 */
package com.lansara.hercmobileapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delete account: password, confirmation, the service call and the logout; the account no longer signs in. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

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

    private Activity deleteAccount() throws Exception {
        Activity settings = SettingsSteps.openSettings(host, SettingsSteps.signIn(host, "pat.rivera@example.com", "Rental2024"));
        AppHost.tap(settings, R.id.rl_delete);
        assertEquals("DELETE ACCOUNT", AppHost.text(settings, R.id.settinghdr_center));
        return settings;
    }

    @Test
    public void aDeletedAccountNoLongerSignsIn() throws Exception {
        Activity settings = deleteAccount();
        AppHost.type(settings, R.id.signin_password, "Rental2024");
        AppHost.tap(settings, R.id.button);
        // The dialog is kept open so tapDialog can answer it.
        SettingsSteps.expectDialogKept(settings.getString(R.string.delete_account_dialogtxt));
        AppHost.tapDialog(R.id.positive_text);
        // The password goes in the form body and not in the query.
        assertEquals("Rental2024", host.service.calls("deleteAccount").get(0).form.get("Password"));
        assertFalse(host.service.calls("deleteAccount").get(0).query.containsKey("Password"));
        // One account remains of the two.
        assertEquals(1, host.service.data().withArray("accounts").size());

        AppHost.later(500);
        Activity welcome = host.follow();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        assertFalse(UserSession.getInstance(welcome).isLoggedIn());
        // The stored e-mail is cleared as well as the signed-in state.
        assertNull(UserSession.getInstance(welcome).getEmail());

        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);
        SettingsSteps.expectDialog("The e-mail or password you entered is incorrect.");
        assertFalse(UserSession.getInstance(login).isLoggedIn());
    }

    @Test
    public void anEmptyOrWrongPasswordOrACancelKeepsTheAccount() throws Exception {
        Activity settings = deleteAccount();
        // With the field empty, the check fails before any confirmation is shown.
        AppHost.tap(settings, R.id.button);
        SettingsSteps.expectDialog("Password is a mandatory field");

        AppHost.type(settings, R.id.signin_password, "Rental2024");
        AppHost.tap(settings, R.id.button);
        // Cancel closes the dialog and sends nothing.
        AppHost.tapDialog(R.id.negative_text);
        assertNull(AppHost.dialog());
        assertTrue(host.service.calls("deleteAccount").isEmpty());

        // A wrong password passes the local check and reaches the confirmation; the service
        // refuses it, and no account is removed.
        AppHost.type(settings, R.id.signin_password, "Rental2025");
        AppHost.tap(settings, R.id.button);
        AppHost.tapDialog(R.id.positive_text);
        SettingsSteps.expectDialog("Invalid Login Credentials");
        assertEquals(2, host.service.data().withArray("accounts").size());
        assertTrue(UserSession.getInstance(settings).isLoggedIn());
    }
}
