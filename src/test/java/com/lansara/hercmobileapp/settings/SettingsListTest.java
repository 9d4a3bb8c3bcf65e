/*
 * Checks the settings list for a signed-in user and for a guest: rows and version, store links,
 * the logout dialog and country changes. It also checks the terms and privacy pages and the need
 * help screen's mail and call links. A country change shows in two places: the saved preference
 * read by country, and the static AppUrls codes. A signed-in user must confirm a change to another
 * country and is signed out. A guest's choice applies at once, and the terms and privacy URLs then
 * follow the new country.
 */
package com.lansara.hercmobileapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.solutions.ui.CallDialogActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings list (rows, version, store links, country, logout dialog), the terms and privacy pages, need help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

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
     * Reads the saved country from the app's private preferences, or null if none is stored.
     */
    private static String country() {
        return AppHost.app().getSharedPreferences("CountrySelectionPrefs", 0).getString("SelectedCountry", null);
    }

    @Test
    public void theListShowsTheVersionOpensTheStoreAndAnotherCountrySignsOut() throws Exception {
        Activity welcome = SettingsSteps.signIn(host, "pat.rivera@example.com", "Rental2024");
        Activity settings = SettingsSteps.openSettings(host, welcome);
        assertEquals("SETTINGS", AppHost.text(settings, R.id.settinghdr_center));
        // The window's texts in screen order; the last one is the version.
        assertEquals(Arrays.asList("SETTINGS", "Edit Profile", "Change Password", "Terms of Use", "Privacy Policy", "Country",
                "Rate the App", "Update the App", "Delete Account", "Log Out", "1.0"),
                AppHost.texts(settings.getWindow().getDecorView()));

        AppHost.tap(settings, R.id.rl_rate);
        AppHost.tap(settings, R.id.rl_update);
        host.follow();
        // Both taps send an intent out of the app, and both are recorded.
        assertEquals(2, host.sentOut.size());
        for (Intent store : host.sentOut) {
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Rate and update open the same store page.
            assertEquals("market://details?id=com.lansara.hercmobileapp", store.getDataString());
        }

        // logging out is asked first; "cancel" keeps the user signed in
        AppHost.tap(settings, R.id.settings_logout);
        SettingsSteps.expectDialogKept(settings.getString(R.string.logout_dialogtxt));
        AppHost.tapDialog(R.id.negative_text);
        assertTrue(UserSession.getInstance(settings).isLoggedIn());

        // the same country changes nothing; another one is asked first, then signs out
        AppHost.tap(settings, R.id.rl_select_country);
        // Picking US, the country already set, closes the dialog without a question.
        AppHost.tapDialog(R.id.select_country_us);
        assertNull(AppHost.dialog());
        assertTrue(UserSession.getInstance(settings).isLoggedIn());
        AppHost.tap(settings, R.id.rl_select_country);
        AppHost.tapDialog(R.id.select_country_ca);
        // Another country asks first; cancelling leaves the country and brand codes as they were.
        SettingsSteps.expectDialogKept(settings.getString(R.string.country_logout_dialogtxt));
        AppHost.tapDialog(R.id.negative_text);
        assertEquals("US", AppUrls.COUNTRY_CODE);
        assertEquals("HG", AppUrls.BRAND_CODE);
        AppHost.tap(settings, R.id.rl_select_country);
        AppHost.tapDialog(R.id.select_country_ca);
        // Confirming opens the login screen, signs out, and switches the saved country and every
        // AppUrls code.
        AppHost.tapDialog(R.id.positive_text);
        assertTrue(host.follow() instanceof LoginHomeActivity);
        assertFalse(UserSession.getInstance(settings).isLoggedIn());
        assertEquals("CA", country());
        assertEquals("CA", AppUrls.COUNTRY_CODE);
        assertEquals("2", AppUrls.LANGUAGE_CODE);
        assertEquals("CR", AppUrls.BRAND_CODE);
    }

    @Test
    public void aGuestSeesTheTermsAndPrivacyPagesOfTheCountryChosen() throws Exception {
        // Launching without sign-in makes a guest, whose list has the INFO header and no profile,
        // password, delete or logout rows.
        Activity settings = SettingsSteps.openSettings(host, host.launch());
        assertEquals("INFO", AppHost.text(settings, R.id.settinghdr_center));
        assertEquals(Arrays.asList("INFO", "Terms of Use", "Privacy Policy", "Country", "Rate the App", "Update the App", "1.0"),
                AppHost.texts(settings.getWindow().getDecorView()));

        AppHost.tap(settings, R.id.settings_terms);
        assertEquals("TERMS", AppHost.text(settings, R.id.settinghdr_center));
        // The page shows the last URL loaded into the web view.
        assertEquals(AppUrls.US_TERMS_OF_USE_URL, shadowOf((WebView) settings.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The left header image returns to the list in the same activity.
        AppHost.tap(settings, R.id.settinghdr_leftimage);
        assertEquals("INFO", AppHost.text(settings, R.id.settinghdr_center));
        AppHost.tap(settings, R.id.settings_privacy);
        assertEquals("PRIVACY POLICY", AppHost.text(settings, R.id.settinghdr_center));
        assertEquals(AppUrls.US_PRIVACY_POLICY_URL, shadowOf((WebView) settings.findViewById(R.id.web_view)).getLastLoadedUrl());
        settings.onBackPressed();
        // Pending work is run after back so the list is shown again before the next tap.
        AppHost.settle();

        // a guest's country changes at once
        AppHost.tap(settings, R.id.rl_select_country);
        AppHost.tapDialog(R.id.select_country_ca);
        // No dialog is shown: the guest's country is saved at once.
        assertNull(AppHost.dialog());
        assertEquals("CA", country());
        assertEquals("CR", AppUrls.BRAND_CODE);
        AppHost.tap(settings, R.id.settings_terms);
        // The terms page now loads the CA URL.
        assertEquals(AppUrls.CA_TERMS_OF_USE_URL, shadowOf((WebView) settings.findViewById(R.id.web_view)).getLastLoadedUrl());
        settings.onBackPressed();
        AppHost.settle();
        AppHost.tap(settings, R.id.settings_privacy);
        assertEquals(AppUrls.CA_PRIVACY_POLICY_URL, shadowOf((WebView) settings.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void needHelpMailsAndCallsTheTwoNumbers() throws Exception {
        // The extra id opens the screen through the home header's left layout, which leads to need
        // help.
        Activity help = SettingsSteps.openSettings(host, host.launch(), R.id.homeheader_leftlayout);
        assertEquals("NEED HELP", AppHost.text(help, R.id.settinghdr_center));
        List<String> shown = AppHost.texts(help.getWindow().getDecorView());
        // The shown texts are the failure message, so a miss prints what was there.
        assertTrue(shown.toString(), shown.contains("Email: support@hercrentals.example"));

        SettingsSteps.tapLink(help, R.id.mail_hercsales);
        host.follow();
        Intent mail = host.sent(Intent.ACTION_SENDTO);
        assertEquals("mailto:support@hercrentals.example", mail.getDataString());
        assertEquals(help.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The two arrays pair by index: each link with the number it must dial.
        int[] links = {R.id.call_hercsupport, R.id.call_equipsupport};
        String[] numbers = {"833-555-0100", "888-555-0100"};
        for (int i = 0; i < links.length; i++) {
            SettingsSteps.tapLink(help, links[i]);
            Activity dial = host.follow();
            assertTrue(dial instanceof CallDialogActivity);
            // Each link first opens a call dialog showing its number; only the dial tap sends the
            // dial intent.
            assertEquals(numbers[i], AppHost.text(dial, R.id.call_phone_number));
            AppHost.tap(dial, R.id.call_dial);
            host.follow();
            assertEquals("tel:" + numbers[i], host.sent(Intent.ACTION_DIAL).getDataString());
        }

        AppHost.tap(help, R.id.settinghdr_leftimage);
        // The left header image finishes the need help screen.
        assertTrue(help.isFinishing());
    }
}
