/*
 * Signs in, opens the change password page in settings, and checks each form rule, the
 * updatePassword request and where its fields travel, and the success message. It then checks the
 * delayed move to a signed-out welcome screen and that only the new password signs in.
 * changePassword reaches the page and submit fills all three fields before tapping the button.
 * Because every submit retypes each field, the checks can run one after another on the same page.
 * Accounts are read from and edited in the "accounts" array of the service data.
 */
package com.lansara.hercmobileapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Change password: its checks, the service call and the logout after it; the old password no longer signs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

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
     * The page opens inside the settings activity itself: the header text changes and the same
     * activity is returned.
     */
    private Activity changePassword(String email, String password) throws Exception {
        Activity settings = SettingsSteps.openSettings(host, SettingsSteps.signIn(host, email, password));
        AppHost.tap(settings, R.id.settings_changepwd);
        assertEquals("CHANGE PASSWORD", AppHost.text(settings, R.id.settinghdr_center));
        return settings;
    }

    private static void submit(Activity screen, String old, String changed, String repeated) {
        AppHost.type(screen, R.id.changepwd_enterold, old);
        AppHost.type(screen, R.id.changepwd_enternew, changed);
        AppHost.type(screen, R.id.changepwd_reenternew, repeated);
        AppHost.tap(screen, R.id.changepwd_button);
    }

    @Test
    public void theNewPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        Activity settings = changePassword("pat.rivera@example.com", "Rental2024");
        submit(settings, "Rental2024", "Equip2025Go", "Equip2025Go");
        // param finds a value wherever it was sent; the next lines check the form body and the
        // query apart.
        ServiceStandIn.Call call = host.service.calls("updatePassword").get(0);
        assertEquals("pat.rivera@example.com", call.param("UserID"));
        assertEquals("Rental2024", call.param("OldPassword"));
        assertEquals("Equip2025Go", call.param("NewPassword"));
        // the passwords go in the form body, never in the URL
        assertEquals("Rental2024", call.form.get("OldPassword"));
        assertEquals("Equip2025Go", call.form.get("NewPassword"));
        assertFalse(call.query.containsKey("OldPassword") || call.query.containsKey("NewPassword"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changepwd_success).getVisibility());
        assertEquals(settings.getString(R.string.changepwd_success), AppHost.text(settings, R.id.changepwd_success));

        // Time is moved forward 500 ms so the step after success can run; follow then returns the
        // screen it started.
        AppHost.later(500);
        Activity welcome = host.follow();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        assertFalse(UserSession.getInstance(welcome).isLoggedIn());

        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);
        // The refused sign-in leaves the user on the login screen.
        SettingsSteps.expectDialog("The e-mail or password you entered is incorrect.");
        assertTrue(host.follow() instanceof LoginHomeActivity);
        // Only the password is retyped; the e-mail typed before is kept.
        AppHost.type(login, R.id.signin_password, "Equip2025Go");
        AppHost.tap(login, R.id.button);
        assertTrue(host.follow() instanceof WelcomeScreenActivity);
        assertTrue(UserSession.getInstance(login).isLoggedIn());
    }

    @Test
    public void eachCheckOfTheFormAndAPasswordTheServerRefuses() throws Exception {
        Activity settings = changePassword("pat.rivera@example.com", "Rental2024");
        // Each submission breaks one rule and keeps the others valid, so each dialog belongs to a
        // single check.
        submit(settings, "", "Equip2025Go", "Equip2025Go");
        SettingsSteps.expectDialog("Old Password is a mandatory field");
        // A wrong old password is refused without reaching the service, as the empty call list
        // below shows.
        submit(settings, "Rental2023", "Equip2025Go", "Equip2025Go");
        SettingsSteps.expectDialog("Incorrect Old Password");
        submit(settings, "Rental2024", "", "Equip2025Go");
        SettingsSteps.expectDialog("Password is a mandatory field");
        submit(settings, "Rental2024", "Equip2025Go", "");
        SettingsSteps.expectDialog("Password is a mandatory field");
        // The two new passwords differ only in the case of one letter, so the match is
        // case-sensitive.
        submit(settings, "Rental2024", "Equip2025Go", "Equip2025go");
        SettingsSteps.expectDialog(settings.getString(R.string.password_not_matched));
        submit(settings, "Rental2024", "Equip2025<Go", "Equip2025<Go");
        SettingsSteps.expectDialog("Do not use the following special characters % ` \"< > ; { } [ ] = ? | / \\ ^");
        submit(settings, "Rental2024", "equipment2025", "equipment2025");
        SettingsSteps.expectDialog(settings.getString(R.string.pwd_complexity_popup_text));
        // None of the seven submissions above sent updatePassword; every check ran on the device.
        assertTrue(host.service.calls("updatePassword").isEmpty());

        // the password was changed elsewhere since this sign-in: the service refuses the old one
        ((ObjectNode) host.service.data().withArray("accounts").get(0)).put("Password", "Other2025Pw");
        // The old password still passes the local check, so this request is sent and refused by
        // the service.
        submit(settings, "Rental2024", "Equip2025Go", "Equip2025Go");
        SettingsSteps.expectDialog("The old password is incorrect.");
        // After the refusal the user stays signed in and no success message is shown.
        assertTrue(UserSession.getInstance(settings).isLoggedIn());
        assertEquals(View.GONE, settings.findViewById(R.id.changepwd_success).getVisibility());
    }

    @Test
    public void anAddressWithAPlusReachesTheServiceAsTyped() throws Exception {
        // The second account is copied, given the new address, and added to the list; the original
        // entry is left as it was.
        ObjectNode plus = ((ObjectNode) host.service.data().withArray("accounts").get(1)).deepCopy();
        plus.put("Email", "sam+site@example.com").put("UserID", "sam+site@example.com").put("Country", "HG");
        host.service.data().withArray("accounts").add(plus);
        Activity settings = changePassword("sam+site@example.com", "Lift4Hire");
        submit(settings, "Lift4Hire", "Lift2025Up", "Lift2025Up");
        // The address arrives with its plus sign unchanged, both as the user and as the one who
        // set the password.
        assertEquals("sam+site@example.com", host.service.calls("updatePassword").get(0).param("UserID"));
        assertEquals("sam+site@example.com", host.service.calls("updatePassword").get(0).param("SetBy"));
        // The copy added to the data holds the new password, so the service updated that entry.
        assertEquals("Lift2025Up", plus.path("Password").asText());
    }
}
