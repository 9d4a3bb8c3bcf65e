/*
 * Drives the sign-in screens through AppHost under Robolectric to check four things: the
 * forgot-password flow, logout, sign-in with no network or no server, and a session the server no
 * longer accepts. Each test builds a fresh host with the country set to US, and stop releases it,
 * so no state carries between tests. signInPage and signIn chain taps, and each host.follow
 * returns the activity the last tap started. The assertions read what the app leaves behind:
 * dialog texts, sent intents, UserSession, the USER_PREF secure store, shared preferences, the
 * cart database, and the requests the service recorded.
 */
package com.lansara.hercmobileapp.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.Login.ui.ResetPasswordThankYouActivity;
import com.lansara.hercmobileapp.Login.ui.SignInFragment;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.settings.ui.SettingsHomeActivity;
import com.lansara.hercmobileapp.storage.SecurePreferences;
import com.lansara.hercmobileapp.util.CartDbManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password, logout, and the loader's own rules (no network; a refused session). */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    /**
     * Recreated before every test; owns the launched app and, through host.service, the data and
     * call log of the service the app talks to.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Set right after the host is built and before any launch, so every screen these tests
        // open runs under the US choice.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, so a stopped service or changed network in
        // one test cannot leak into the next.
        host.stop();
    }

    /**
     * Opens the sign-in screen from the welcome screen's sign-in entry and returns the activity
     * that tap started.
     */
    private Activity signInPage() throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.signin_layout);
        return host.follow();
    }

    /**
     * Signs in with an account the service already holds; the activity returned is the one the
     * logout test seeds and navigates from.
     */
    private Activity signIn() throws Exception {
        Activity login = signInPage();
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);
        return host.follow();
    }

    @Test
    public void forgotPasswordSendsTheRequestAndTheThankYouScreenCallsAndMails() throws Exception {
        Activity login = signInPage();
        AppHost.tap(login, R.id.taphere_id);
        // Submitting with the field still empty raises a local alert, which must be closed before
        // the next tap.
        AppHost.tap(login, R.id.btn_rp_submit);
        assertTrue(AppHost.dialogTexts().contains("Please enter your user ID or email address."));
        AppHost.dismissDialog();

        AppHost.type(login, R.id.email_edittext, "nobody@example.com");
        AppHost.tap(login, R.id.btn_rp_submit);
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("We could not find an account with that user ID."));
        AppHost.dismissDialog();

        // The capital letters and trailing space are accepted: the reset the service records holds
        // the lower-cased, trimmed address.
        AppHost.type(login, R.id.email_edittext, "Pat.Rivera@example.com ");
        AppHost.tap(login, R.id.btn_rp_submit);
        Activity thanks = host.follow();
        assertTrue(thanks instanceof ResetPasswordThankYouActivity);
        assertEquals("pat.rivera@example.com", host.service.data().withArray("passwordResets").get(0).asText());

        // CALL_PHONE is granted before the phone text is tapped so that an ACTION_CALL can be
        // sent; host.sent then finds each intent by its action.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.tap(thanks, R.id.tv_rp_phone);
        AppHost.tap(thanks, R.id.tv_rp_email);
        host.follow();
        assertEquals("tel:833-555-0100", host.sent(Intent.ACTION_CALL).getDataString());
        assertEquals("mailto:custcare@hercrentals.example", host.sent(Intent.ACTION_SENDTO).getDataString());

        AppHost.tap(thanks, R.id.tv_rp_okay);
        assertTrue(host.follow() instanceof WelcomeScreenActivity);
    }

    @Test
    public void logoutClearsTheSessionCartCredentialsAndPointsAndShowsTheWelcomeScreen() throws Exception {
        Activity welcome = signIn();
        CartDbManager cart = new CartDbManager();
        ContentValues row = new ContentValues();
        // The row is tied to the same user value that sumEquipQty reads after logout, so a total
        // of 0 shows that logout removed it.
        row.put("equipmentnameindex", "20-300");
        row.put("loggedinusermailid", "R1VFU1Q");
        row.put("equipQty", 1);
        cart.openDatabase(welcome).insert("HertzCartTable", null, row);
        AppHost.app().getSharedPreferences("INCENTIVES_PREF", 0).edit().putString("BALANCE_PTS", "1500").commit();

        AppHost.tap(welcome, R.id.account_layout);
        Activity home = host.follow();
        // Closes the alert that is open on arriving at the account home screen, so the header tap
        // reaches the screen.
        AppHost.dismissDialog();
        AppHost.tap(home, R.id.homeheader_rightlayout);
        Activity settings = host.follow();
        assertTrue(settings instanceof SettingsHomeActivity);
        AppHost.tap(settings, R.id.settings_logout);
        assertTrue(AppHost.dialogTexts().contains("Are you sure you want to log out?"));
        AppHost.tapDialog(R.id.positive_text);

        assertTrue(host.follow() instanceof WelcomeScreenActivity);
        assertFalse(UserSession.getInstance(welcome).isLoggedIn());
        assertNull(UserSession.getInstance(welcome).getEmail());
        assertEquals(0, cart.sumEquipQty("R1VFU1Q"));
        // Reads the stored ID, password and token back through SecurePreferences, opened with the
        // same arguments the other tests use.
        SecurePreferences stored = new SecurePreferences(AppHost.app(), "USER_PREF", AppUrls.CHANNEL_CODES, true);
        assertNull(stored.getString("USER_ID"));
        assertNull(stored.getString("PASS"));
        assertNull(stored.getString("JWT_TOKEN"));
        assertTrue(AppHost.app().getSharedPreferences("INCENTIVES_PREF", 0).getAll().isEmpty());
    }

    @Test
    public void withoutANetworkTheScreenAsksToRetryAndWithoutTheServerItSaysSo() throws Exception {
        Activity login = signInPage();
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored later; setting null makes the app see no
        // connection at all.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        AppHost.tap(login, R.id.button);
        assertTrue(AppHost.dialogTexts().toString(),
                AppHost.dialogTexts().contains(AppHost.app().getString(R.string.connection_retry)));
        // With no connection, the sign-in tap must not reach the service at all.
        assertTrue(host.service.calls().isEmpty());
        AppHost.dismissDialog();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the service stopped, the request fails, which must show
        // server_down and leave the user signed out.
        host.service.stop();
        AppHost.tap(login, R.id.button);
        assertTrue(AppHost.dialogTexts().contains(AppHost.app().getString(R.string.server_down)));
        assertFalse(UserSession.getInstance(login).isLoggedIn());
    }

    @Test
    public void aSessionRefusedByTheServerSignsTheUserOut() throws Exception {
        Activity welcome = signIn();
        // the same account signs in on another device, which ends this one's session
        HttpURLConnection other = (HttpURLConnection) new URL(host.service.baseUrl()
                + "/c/aem/servlets/myaccservices/account.userAuthenticate.json").openConnection();
        // Signs the same account in straight against the authenticate endpoint as form data,
        // outside the app, so the app's own session is the one replaced.
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write("Email=pat.rivera%40example.com&Password=UmVudGFsMjAyNA%3D%3D".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());

        // With the session refused, opening the account area lands on the sign-in fragment, and
        // the stored user ID is gone.
        AppHost.tap(welcome, R.id.account_layout);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        assertTrue(com.lansara.hercmobileapp.WelcomeScreenTest.shown((FragmentActivity) login) instanceof SignInFragment);
        assertFalse(UserSession.getInstance(login).isLoggedIn());
        assertNull(new SecurePreferences(AppHost.app(), "USER_PREF", AppUrls.CHANNEL_CODES, true).getString("USER_ID"));
    }
}
