/*
 * Covers signing in with email and password under Robolectric, with the country set to US and
 * requests answered by the service AppHost holds. signInPage opens the login activity from the
 * welcome screen's sign-in tile. The tests then check where control returns, either the welcome
 * screen or the account tab. They also check what ends up in SecurePreferences and in the plain
 * preferences, and that a new AppHost signs in again from those stored values. The rest cover the
 * local and server error dialogs and the offer to switch country for an account of the other one.
 */
package com.lansara.hercmobileapp.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentTabHost;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HomeActivity;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.storage.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in from the welcome screen, its checks, and the next start signing in by itself. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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

    private Activity signInPage() throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        return login;
    }

    /**
     * Reads what the app stored under USER_PREF with the channel codes; a new instance is built on
     * every call.
     */
    private SecurePreferences stored() {
        return new SecurePreferences(AppHost.app(), "USER_PREF", AppUrls.CHANNEL_CODES, true);
    }

    @Test
    public void aGoodSignInStoresTheCredentialsAndReturnsToTheWelcomeScreen() throws Exception {
        Activity login = signInPage();
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);

        Activity welcome = host.follow();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        // On success the login activity finishes itself and the welcome screen follows it.
        assertTrue(login.isFinishing());
        assertTrue(UserSession.getInstance(welcome).isLoggedIn());
        // The email, password and a token are all kept, which the restart test relies on; ISLOGIN
        // is a flag in the plain preferences of the same name.
        assertEquals("pat.rivera@example.com", stored().getString("USER_ID"));
        assertEquals("Rental2024", stored().getString("PASS"));
        assertNotNull(stored().getString("JWT_TOKEN"));
        assertTrue(AppHost.app().getSharedPreferences("USER_PREF", 0).getBoolean("ISLOGIN", false));
        assertTrue(AppHost.texts(welcome.getWindow().getDecorView()).toString(),
                AppHost.texts(welcome.getWindow().getDecorView()).contains("Pat"));
        // Once signed in, the welcome screen no longer offers Sign In.
        assertFalse(AppHost.texts(welcome.getWindow().getDecorView()).contains("Sign In"));
        // The service does not receive the password as typed but as this fixed value.
        assertEquals("UmVudGFsMjAyNA==", host.service.calls("userAuthenticate").get(0).param("Password"));
    }

    @Test
    public void signingInFromTheAccountTabReturnsToTheTab() throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.account_layout);
        Activity home = host.follow();
        AppHost.tap(home, R.id.acctSignIn);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);

        // Started from the account tab, the login finishes back onto the HomeActivity it came
        // from, and that activity must still be on the account tab.
        assertTrue(login.isFinishing());
        assertTrue(host.follow() instanceof HomeActivity);
        assertEquals("account", ((FragmentTabHost) home.findViewById(R.id.tabhost)).getCurrentTabTag());
        assertTrue(UserSession.getInstance(home).isLoggedIn());
    }

    @Test
    public void theNextStartSignsInWithTheStoredCredentials() throws Exception {
        Activity login = signInPage();
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);
        host.stop();

        // a new process: the in-memory session is gone, the stored credentials stay
        host = new AppHost();
        Activity welcome = host.launch();
        // The launch alone must make exactly one authenticate request, using what the first host
        // stored, and the welcome screen greets the user again.
        assertEquals(1, host.service.calls("userAuthenticate").size());
        assertTrue(UserSession.getInstance(welcome).isLoggedIn());
        assertTrue(AppHost.texts(welcome.getWindow().getDecorView()).contains("Pat"));
    }

    @Test
    public void emptyFieldsAndARefusedSignInShowTheCodesMessages() throws Exception {
        Activity login = signInPage();
        // An empty email is refused first and then an empty password, each in an Error dialog that
        // must be dismissed before the next tap; neither attempt reaches the service.
        AppHost.tap(login, R.id.button);
        assertEquals("[Error, Please enter your email address.]", AppHost.dialogTexts().subList(0, 2).toString());
        AppHost.dismissDialog();

        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.tap(login, R.id.button);
        assertEquals("Please enter your password.", AppHost.dialogTexts().get(1));
        AppHost.dismissDialog();
        assertTrue(host.service.calls("userAuthenticate").isEmpty());

        // A wrong password does reach the service, whose refusal text is shown; nothing is stored
        // and the session stays logged out.
        AppHost.type(login, R.id.signin_password, "wrong");
        AppHost.tap(login, R.id.button);
        assertTrue(AppHost.dialogTexts().toString(),
                AppHost.dialogTexts().contains("The e-mail or password you entered is incorrect."));
        assertFalse(UserSession.getInstance(login).isLoggedIn());
        assertNull(stored().getString("USER_ID"));
    }

    @Test
    public void anAccountOfTheOtherCountryIsOfferedTheSwitch() throws Exception {
        Activity login = signInPage();
        // This account belongs to the Canadian side while the app is set to US, so sign-in is
        // withheld and the dialog offers the switch.
        AppHost.type(login, R.id.signin_emailId, "sam.lee@example.com");
        AppHost.type(login, R.id.signin_password, "Lift4Hire");
        AppHost.tap(login, R.id.button);
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("SWITCH TO CAN"));
        assertFalse(UserSession.getInstance(login).isLoggedIn());

        // Accepting the switch changes the brand code at once and stores CA as the selected
        // country.
        AppHost.tapDialog(R.id.positive_text);
        assertEquals("CR", AppUrls.BRAND_CODE);
        assertEquals("CA", AppHost.app().getSharedPreferences("CountrySelectionPrefs", 0).getString("SelectedCountry", ""));
    }
}
