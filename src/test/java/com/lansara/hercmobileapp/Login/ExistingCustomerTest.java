/*
 * Drives sign-up for a customer who already holds an account number, reached from the account tab.
 * existingCustomerPage and profilePage lead to the existing-customer profile form, which the tests
 * fill and check against what host.service recorded and stored. Alerts and the shown fragment are
 * read with helpers imported from CreateAccountTest, and each test starts from a fresh AppHost set
 * to the US.
 */
package com.lansara.hercmobileapp.Login;

import static com.lansara.hercmobileapp.Login.CreateAccountTest.message;
import static com.lansara.hercmobileapp.Login.CreateAccountTest.refuses;
import static com.lansara.hercmobileapp.Login.CreateAccountTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.AccountSuccessFragment;
import com.lansara.hercmobileapp.Login.ui.ExistingCustomerFragment;
import com.lansara.hercmobileapp.Login.ui.ExistingProfileFragment;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.Login.ui.NewPasswordFragment;
import com.lansara.hercmobileapp.Login.ui.PrivacyPolicyFragment;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.RequestSigner;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Creating an account as an existing customer, from the account tab, with the account number. */
@RunWith(RobolectricTestRunner.class)
public class ExistingCustomerTest {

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

    private Activity existingCustomerPage() throws Exception {
        // Goes from welcome to the account tab, taps createNewAccount, then answers yes to having
        // an account, landing on the account-number form.
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.account_layout);
        Activity home = host.follow();
        AppHost.tap(home, R.id.createNewAccount);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        AppHost.tap(login, R.id.yes_create_act);
        assertTrue(shown(login) instanceof ExistingCustomerFragment);
        return login;
    }

    private Activity profilePage() throws Exception {
        Activity login = existingCustomerPage();
        // Selects the first option, then enters account number 100200, which the service accepts.
        AppHost.tap(login, R.id.radiobtn_one);
        AppHost.type(login, R.id.account_number_existcust, "100200");
        AppHost.tap(login, R.id.button_next_existcust);
        assertTrue(message(), shown(login) instanceof ExistingProfileFragment);
        return login;
    }

    private static void fillProfile(Activity login) {
        // The e-mail contains a plus sign, which the first test shows is accepted; this form has
        // no licence field.
        AppHost.type(login, R.id.profile_first_name, "Dana");
        AppHost.type(login, R.id.profile_last_name, "Cruz");
        AppHost.type(login, R.id.profile_second_line, "dana+site@riverabuilders.example");
        AppHost.type(login, R.id.profile_third_line, "(239) 555-0142");
        AppHost.type(login, R.id.profile_fourth_line, "Foreman");
        AppHost.type(login, R.id.address_first_line, "3500 Tamiami Trl N");
        AppHost.type(login, R.id.address_city_edittext, "Naples");
        AppHost.choose(login, R.id.address_state_spinner, "Florida");
        AppHost.type(login, R.id.address_third_line, "34103");
    }

    @Test
    public void anExistingCustomerSignsUpWithTheAccountNumberAndGetsTheAccount() throws Exception {
        Activity login = profilePage();
        // verifyCustomerService is called on the way to the profile page, with a company code and
        // a signed key.
        ServiceStandIn.Call check = host.service.calls("verifyCustomerService").get(0);
        assertEquals("HG", check.param("companyCode"));
        long now = RequestSigner.currentTimeSeconds();
        // Either of two keys is accepted, one signed for now and one for 100 seconds earlier, so
        // the check passes even if the request was signed a little before this line ran.
        assertTrue(check.param("key").equals(RequestSigner.signAt("verifyCustomerService", now))
                || check.param("key").equals(RequestSigner.signAt("verifyCustomerService", now - 100)));
        // the company and its address come from the account
        assertEquals("[Rivera Builders, 3500 Tamiami Trl N, Suite 210, Naples,FL 34103]",
                AppHost.texts(login.findViewById(R.id.existCust_profile)).subList(0, 4).toString());
        assertEquals("Florida", ((Spinner) login.findViewById(R.id.address_state_spinner)).getSelectedItem());
        assertEquals("[34103]", AppHost.texts(login.findViewById(R.id.address_third_line)).toString());

        fillProfile(login);
        AppHost.tap(login, R.id.nextbtn_existing_profile);
        assertTrue(message(), shown(login) instanceof NewPasswordFragment);
        // The profile's e-mail goes to validateEmail before the password page opens.
        assertEquals("dana+site@riverabuilders.example", host.service.calls("validateEmail").get(0).param("Email"));
        AppHost.type(login, R.id.edit_enter_password, "Naples2024");
        AppHost.type(login, R.id.edit_repeat_password, "Naples2024");
        AppHost.tap(login, R.id.setPassword_signin);
        assertTrue(message(), shown(login) instanceof PrivacyPolicyFragment);
        ServiceStandIn.Call created = host.service.calls("createprofile").get(0);
        assertEquals("100200", created.param("AccountNumber"));
        // An existing customer's profile request carries the account number and no licence number.
        assertNull(created.param("DlNumber"));

        AppHost.tap(login, R.id.accept_policy_checkbox);
        AppHost.tap(login, R.id.accept_policy_Nextbtn);
        assertTrue(shown(login) instanceof AccountSuccessFragment);
        assertEquals("200pts!", AppHost.texts(login.findViewById(R.id.account_earned_points)).get(0));
        // After acceptance, the session is marked by isEspUser and uses the account number as its
        // pickup location.
        assertTrue(UserSession.getInstance(login).isEspUser());
        assertEquals("100200", UserSession.getInstance(login).getPickupLocation());

        JsonNode account = null;
        // This loop has no early return, unlike account in CreateAccountTest, so it keeps the last
        // matching entry.
        for (JsonNode each : host.service.data().withArray("accounts")) {
            if (each.path("Email").asText().equals("dana+site@riverabuilders.example")) {
                account = each;
            }
        }
        assertEquals("Naples2024", account.path("Password").asText());
        assertEquals("Rivera Builders", account.path("CompanyName").asText());
        // The stored account holds the company name taken from the customer account and lists that
        // account under Accounts.
        assertEquals("100200", account.path("Accounts").get(0).path("AccountNumber").asText());
        assertEquals("true", account.path("IsTandCselected").asText());

        AppHost.tap(login, R.id.acct_success_btn);
        Activity welcome = host.follow();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        assertTrue(AppHost.texts(welcome.getWindow().getDecorView()).contains("Dana"));
    }

    @Test
    public void theAccountNumberAndTheProfileFormAreChecked() throws Exception {
        Activity login = existingCustomerPage();
        // Refused with accountNo_validate before anything is chosen or typed. The count below
        // shows this sent no request.
        refuses(login, R.id.button_next_existcust, login.getString(R.string.accountNo_validate));
        AppHost.tap(login, R.id.radiobtn_one);
        // an account of the Canadian company: this app is set to the US
        AppHost.type(login, R.id.account_number_existcust, "300400");
        // An account belonging to another country is refused with existCust_error after exactly
        // one verifyCustomerService call.
        refuses(login, R.id.button_next_existcust, login.getString(R.string.existCust_error));
        assertEquals(1, host.service.calls("verifyCustomerService").size());
        AppHost.type(login, R.id.account_number_existcust, "100200");
        AppHost.tap(login, R.id.button_next_existcust);
        assertTrue(shown(login) instanceof ExistingProfileFragment);

        int next = R.id.nextbtn_existing_profile;
        String[][] fields = {
                {"profile_first_name", "", "firstname_validate"}, {"profile_first_name", "D4na", "name_validate"},
                {"profile_last_name", "", "lastname_validate"}, {"profile_last_name", "O'Cruz", "name_validate"},
                {"profile_second_line", "", "email_validate"}, {"profile_second_line", "dana@", "invalid_email"},
                {"profile_third_line", "", "phoneno_validate"}, {"profile_third_line", "239555014211", "phoneno_digits"},
                {"profile_third_line", "239555014", "phoneno_validation"}, {"profile_fourth_line", " ", "title_validate"},
                {"address_first_line", "", "streetAddress_validate"}, {"address_city_edittext", "", "cityName_validate"},
                {"address_third_line", "", "zipcode_validate"}, {"address_third_line", "341", "invalid_zipcode"}};
        // As in CreateAccountTest, the form is refilled before each row so one field is wrong at a
        // time. "O'Cruz" fails for its apostrophe, and a 12-digit phone number fails
        // phoneno_digits.
        for (String[] field : fields) {
            fillProfile(login);
            int id = login.getResources().getIdentifier(field[0], "id", login.getPackageName());
            AppHost.type(login, id, field[1]);
            refuses(login, next, login.getString(login.getResources().getIdentifier(field[2], "string", login.getPackageName())));
        }
        fillProfile(login);
        AppHost.choose(login, R.id.address_state_spinner, "Select State");
        refuses(login, next, login.getString(R.string.state_validate));
        // All of these checks are local, since no validateEmail request was made.
        assertTrue(host.service.calls("validateEmail").isEmpty());

        fillProfile(login);
        // An address the service already holds is refused once the local checks pass, and the
        // password page does not open.
        AppHost.type(login, R.id.profile_second_line, "pat.rivera@example.com");
        refuses(login, next, login.getString(R.string.email_validation_error));
        assertFalse(shown(login) instanceof NewPasswordFragment);
    }

    /**
     * Simulates the system recreating the activity. Its state is saved to a Bundle, the host
     * restarts, and a new LoginHomeActivity is built from the same intent with that Bundle.
     */
    @Test
    public void theProfilePageComesBackWhenTheSystemRestartsTheApp() throws Exception {
        Activity login = profilePage();
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(login, saved);
        host.restart();
        Activity restored = Robolectric.buildActivity(LoginHomeActivity.class, login.getIntent()).setup(saved).get();
        AppHost.settle();
        assertTrue(shown(restored) instanceof ExistingProfileFragment);
        // The restored state spinner's adapter still begins with its Select State placeholder.
        assertEquals("Select State", ((Spinner) restored.findViewById(R.id.address_state_spinner)).getAdapter().getItem(0));
    }
}
