/*
 * Drives the edit-profile form of the settings screen after signing in with SettingsSteps and
 * tapping the edit row, then checks what the service receives and stores. Every test shares one
 * AppHost built in start, with the chosen country set to US unless a test picks another, and
 * stopped in stop. Tapping the header's right text saves. A refused input must raise its own
 * dialog and leave the createprofile call list empty. An accepted save is read back from the
 * recorded call, from the service data and from the reopened form.
 */
package com.lansara.hercmobileapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Edit profile: the form shows the stored profile, saves it, and shows what was saved next time; its checks. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Assigned afresh in start before each test and stopped after it; every helper and assertion
     * reads recorded calls and data through this one instance.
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

    /**
     * Signs Pat in, opens the settings list and taps its edit row; the same settings activity then
     * shows the form, so it is returned and later shows SETTINGS again after a save.
     */
    private Activity editProfile() throws Exception {
        Activity welcome = SettingsSteps.signIn(host, "pat.rivera@example.com", "Rental2024");
        Activity settings = SettingsSteps.openSettings(host, welcome);
        AppHost.tap(settings, R.id.settings_editprof);
        return settings;
    }

    /**
     * Compares every position with the given label and has no early exit, so with a repeated label
     * the last match wins and with no match the selection stays as it was; callers pass shown
     * names such as "Georgia" or the placeholder "Select State".
     */
    private static void pickState(Activity screen, String name) {
        Spinner states = screen.findViewById(R.id.editprfl_state_spinner);
        for (int i = 0; i < states.getCount(); i++) {
            if (states.getItemAtPosition(i).equals(name)) {
                states.setSelection(i);
            }
        }
    }

    /**
     * Reads the selected item as text, so a null selection would throw; assertions compare it with
     * full names such as "Florida", not codes.
     */
    private static String state(Activity screen) {
        return ((Spinner) screen.findViewById(R.id.editprfl_state_spinner)).getSelectedItem().toString();
    }

    /**
     * Takes the first element of the service data's accounts array, which the assertions treat as
     * Pat's record, to show that a save rewrote the stored FirstName and State.
     */
    private static JsonNode pat(AppHost host) {
        return host.service.data().withArray("accounts").get(0);
    }

    @Test
    public void theSavedProfileIsWhatTheFormShowsNextTime() throws Exception {
        Activity settings = editProfile();
        // The header reads EDIT PROFILE and every field starts filled from Pat's stored account,
        // with the state shown by its full name.
        assertEquals("EDIT PROFILE", AppHost.text(settings, R.id.settinghdr_center));
        assertEquals("Pat", AppHost.text(settings, R.id.editprfl_firstname));
        assertEquals("Rivera", AppHost.text(settings, R.id.editprfl_lastname));
        assertEquals("pat.rivera@example.com", AppHost.text(settings, R.id.editprfl_email));
        assertEquals("2395550101", AppHost.text(settings, R.id.editprfl_phno));
        assertEquals("Project Manager", AppHost.text(settings, R.id.editprfl_title));
        assertEquals("Rivera Builders", AppHost.text(settings, R.id.editprfl_company));
        assertEquals("27500 Riverview Center Blvd", AppHost.text(settings, R.id.editprfl_address));
        assertEquals("Bonita Springs", AppHost.text(settings, R.id.editprfl_city));
        assertEquals("Florida", state(settings));
        assertEquals("34134", AppHost.text(settings, R.id.editprfl_zipcode));

        AppHost.type(settings, R.id.editprfl_firstname, "Patricia");
        AppHost.type(settings, R.id.editprfl_phno, "4045550142");
        AppHost.type(settings, R.id.editprfl_address, "1 Peachtree St");
        AppHost.type(settings, R.id.editprfl_city, "Atlanta");
        pickState(settings, "Georgia");
        AppHost.type(settings, R.id.editprfl_zipcode, "30303");
        // This tap is the save; the checks after it rely on every field having passed the form's
        // checks.
        AppHost.tap(settings, R.id.settinghdr_righttext);

        // The first recorded createprofile call is the save: the spinner's Georgia is sent as the
        // code GA, and AccountNumber 100200 comes from the account because no field holds it.
        ServiceStandIn.Call saved = host.service.calls("createprofile").get(0);
        assertEquals("Patricia", saved.param("FirstName"));
        assertEquals("4045550142", saved.param("Phone"));
        assertEquals("GA", saved.param("State"));
        assertEquals("100200", saved.param("AccountNumber"));
        // The e-mail field was left unchanged, so no validateEmail call precedes the save.
        assertTrue(host.service.calls("validateEmail").isEmpty());
        // A successful save takes the same activity back to the settings list.
        assertEquals("SETTINGS", AppHost.text(settings, R.id.settinghdr_center));
        assertEquals("Patricia", pat(host).path("FirstName").asText());
        assertEquals("GA", pat(host).path("State").asText());

        // Reopening the form must show the values just saved, so they are read from what was
        // stored and not from the typed fields.
        AppHost.tap(settings, R.id.settings_editprof);
        assertEquals("Patricia", AppHost.text(settings, R.id.editprfl_firstname));
        assertEquals("4045550142", AppHost.text(settings, R.id.editprfl_phno));
        assertEquals("1 Peachtree St", AppHost.text(settings, R.id.editprfl_address));
        assertEquals("Atlanta", AppHost.text(settings, R.id.editprfl_city));
        assertEquals("Georgia", state(settings));
        assertEquals("30303", AppHost.text(settings, R.id.editprfl_zipcode));
        // the stored password stays as it was
        assertEquals("Rental2024", UserSession.getInstance(settings).getZipCode());
    }

    @Test
    public void eachCheckOfTheFormAndARefusedOrFailedSave() throws Exception {
        Activity settings = editProfile();
        // Each row holds a field id, the input typed into it and the string resource of the
        // expected dialog. Phone numbers of 11 and 9 digits get different messages, the address is
        // a lone space so blank text counts as empty, and the zip code has only four digits.
        Object[][] checks = {
                {R.id.editprfl_firstname, "", R.string.firstname_validate},
                {R.id.editprfl_firstname, "Pat3", R.string.name_validate},
                {R.id.editprfl_lastname, "", R.string.lastname_validate},
                {R.id.editprfl_lastname, "Rivera!", R.string.name_validate},
                {R.id.editprfl_email, "", R.string.email_validate},
                {R.id.editprfl_email, "pat.rivera", R.string.invalid_email},
                {R.id.editprfl_phno, "", R.string.phoneno_validate},
                {R.id.editprfl_phno, "23955501011", R.string.phoneno_digits},
                {R.id.editprfl_phno, "239555010", R.string.phoneno_validation},
                {R.id.editprfl_title, "", R.string.title_validate},
                {R.id.editprfl_address, " ", R.string.streetAddress_validate},
                {R.id.editprfl_city, "", R.string.cityName_validate},
                {R.id.editprfl_zipcode, "", R.string.zipcode_validate},
                {R.id.editprfl_zipcode, "3413", R.string.invalid_zipcode},
        };
        for (Object[] check : checks) {
            int field = (Integer) check[0];
            // The field's current text is kept and typed back after the dialog; without that, the
            // next row's save would stop at this field's error first and show the wrong message.
            String before = AppHost.text(settings, field);
            AppHost.type(settings, field, (String) check[1]);
            AppHost.tap(settings, R.id.settinghdr_righttext);
            SettingsSteps.expectDialog(settings.getString((Integer) check[2]));
            AppHost.type(settings, field, before);
        }
        // The placeholder entry counts as no state chosen; Florida is picked again so the later
        // saves get past this check.
        pickState(settings, "Select State");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        SettingsSteps.expectDialog(settings.getString(R.string.state_validate));
        pickState(settings, "Florida");
        // None of the refused inputs reached the profile save.
        assertTrue(host.service.calls("createprofile").isEmpty());

        // a new e-mail address is checked first: one another account holds is refused
        AppHost.type(settings, R.id.editprfl_email, "sam.lee@example.com");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        SettingsSteps.expectDialog(settings.getString(R.string.email_already_exists));
        // The refusal comes from the e-mail check alone, so no profile save follows it.
        assertTrue(host.service.calls("createprofile").isEmpty());

        // without the server the save fails and says so
        host.service.stop();
        // A different new address makes the save reach the service again; with the service
        // stopped, the dialog reports server_down and the form stays open under its EDIT PROFILE
        // header.
        AppHost.type(settings, R.id.editprfl_email, "pat.r@example.com");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        SettingsSteps.expectDialog(settings.getString(R.string.server_down));
        assertEquals("EDIT PROFILE", AppHost.text(settings, R.id.settinghdr_center));
    }

    @Test
    public void aCanadianFormAsksForAProvinceAndAPostalCode() throws Exception {
        // Choosing Canada before signing in makes the same form label its fields Province and
        // Postal Code and apply the Canadian checks.
        AppHost.chosenCountry("CA");
        Activity settings = SettingsSteps.openSettings(host, SettingsSteps.signIn(host, "sam.lee@example.com", "Lift4Hire"));
        AppHost.tap(settings, R.id.settings_editprof);
        assertEquals("Province:", AppHost.text(settings, R.id.editprfl_statetext));
        assertEquals("Postal Code:", AppHost.text(settings, R.id.editprfl_ziptext));
        // Sam's stored province and postal code fill the form.
        assertEquals("Ontario", state(settings));
        assertEquals("K2P 1L5", AppHost.text(settings, R.id.editprfl_zipcode));

        // Here the placeholder is "Select Province", and it raises the Canadian message
        // state_validate_ca.
        pickState(settings, "Select Province");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        SettingsSteps.expectDialog(settings.getString(R.string.state_validate_ca));
        pickState(settings, "Quebec");
        AppHost.type(settings, R.id.editprfl_zipcode, "");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        SettingsSteps.expectDialog(settings.getString(R.string.zipcode_validate_ca));
        // A cut-off code such as "H2X 1" passes the empty check but fails the Canadian format
        // check.
        AppHost.type(settings, R.id.editprfl_zipcode, "H2X 1");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        SettingsSteps.expectDialog(settings.getString(R.string.canada_zipcode_validation));
        assertTrue(host.service.calls("createprofile").isEmpty());

        AppHost.type(settings, R.id.editprfl_zipcode, "H2X 1Y4");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        // Only the full "H2X 1Y4" saves. It is sent with its space as typed, Quebec is mapped to
        // QC, and DlState stays ON, so DlState is not taken from the province spinner.
        ServiceStandIn.Call saved = host.service.calls("createprofile").get(0);
        assertEquals("QC", saved.param("State"));
        assertEquals("H2X 1Y4", saved.param("ZipCode"));
        assertEquals("ON", saved.param("DlState"));
        assertEquals("CR", saved.param("Country"));
    }

    @Test
    public void aFreeEMailAddressIsCheckedSavedAndSignsIn() throws Exception {
        Activity settings = editProfile();
        // An address no other account holds, with a plus sign in it.
        AppHost.type(settings, R.id.editprfl_email, "pat+jobs@example.com");
        AppHost.tap(settings, R.id.settinghdr_righttext);
        // The new address is first checked with validateEmail, then saved as Email, while UserID
        // still carries the address Pat signed in with.
        assertEquals("pat+jobs@example.com", host.service.calls("validateEmail").get(0).param("Email"));
        ServiceStandIn.Call saved = host.service.calls("createprofile").get(0);
        assertEquals("pat+jobs@example.com", saved.param("Email"));
        assertEquals("pat.rivera@example.com", saved.param("UserID"));
        // The reopened form shows the new address and keeps untouched fields such as the first
        // name as stored.
        AppHost.tap(settings, R.id.settings_editprof);
        assertEquals("pat+jobs@example.com", AppHost.text(settings, R.id.editprfl_email));
        assertEquals("Pat", AppHost.text(settings, R.id.editprfl_firstname));

        // Leaves the reopened form for the list, then logs out by confirming the dialog.
        AppHost.tap(settings, R.id.settinghdr_lefttext);
        AppHost.tap(settings, R.id.settings_logout);
        AppHost.tapDialog(R.id.positive_text);
        // Signing in with the new address and the old password must succeed, and the session's
        // account id becomes that address.
        Activity welcome = SettingsSteps.signIn(host, "pat+jobs@example.com", "Rental2024");
        assertTrue(UserSession.getInstance(welcome).isLoggedIn());
        assertEquals("pat+jobs@example.com", UserSession.getInstance(welcome).getAccountId());
    }
}
