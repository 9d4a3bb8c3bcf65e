/*
 * Drives the new-customer sign-up flow of LoginHomeActivity end to end under Robolectric. It taps
 * and types through AppHost, then checks the fragment on screen and what host.service recorded or
 * stored. The private helpers form a chain, signUpPage then passwordPage then termsPage, so each
 * later page is reached through the real earlier pages. The package-level static helpers shown,
 * message, says and refuses are imported by ExistingCustomerTest too, so changing them changes
 * both files. Every test starts from a fresh AppHost set to the US, and the Canada test switches
 * the country before the first screen opens.
 */
package com.lansara.hercmobileapp.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.AccountSuccessFragment;
import com.lansara.hercmobileapp.Login.ui.CreateAccountFragment;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.Login.ui.NewPasswordFragment;
import com.lansara.hercmobileapp.Login.ui.PrivacyPolicyFragment;
import com.lansara.hercmobileapp.Login.ui.ProfileInformationFragment;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.WelcomeScreenTest;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.storage.SecurePreferences;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.ServiceStandIn;
import standin.TestRoutes;

/** Creating an account as a new customer, accepting the terms, and the account-created screen. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    /**
     * Created anew in start and stopped in stop, so no screen, session or service data carries
     * over between tests.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // The country is set before any screen is launched, which is why the Canada test calls
        // this again before signUpPage.
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity signUpPage() throws Exception {
        // Goes from the welcome screen's create-account entry into LoginHomeActivity, then checks
        // that the sign-up fragment is the one shown.
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.createAccount_layout);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        assertTrue(shown(login) instanceof CreateAccountFragment);
        return login;
    }

    static Object shown(Activity activity) {
        // Package-level and static so ExistingCustomerTest can reuse it; the cast requires every
        // activity passed in to be a FragmentActivity.
        return WelcomeScreenTest.shown((FragmentActivity) activity);
    }

    static String message() {
        // Used as the assertion message, so a failing check prints what the alert actually said.
        return AppHost.dialogTexts().toString();
    }

    static boolean says(String text) {
        return AppHost.dialogTexts().contains(text);
    }

    /** Taps the screen's button and checks the alert it shows, then closes the alert. */
    static void refuses(Activity screen, int button, String expected) {
        // Matches by containment, so expected may be one line of a longer alert. The alert is then
        // closed so the next tap reaches the screen rather than the dialog.
        AppHost.tap(screen, button);
        assertTrue(expected + " / " + message(), says(expected));
        AppHost.dismissDialog();
    }

    /** Fills the new customer's profile form with good values. */
    private static void fillProfile(Activity login, String email) {
        // These defaults are what the first test later finds stored: Pennsylvania is saved as
        // State "PA", and the licence keeps its spaces as "12 345 678".
        fillProfile(login, email, "Pennsylvania", "15219", "12 345 678");
    }

    private static void fillProfile(Activity login, String email, String state, String zip, String licence) {
        AppHost.type(login, R.id.acct_firstname_edittext, "Alex");
        AppHost.type(login, R.id.acct_lastname_edittext, "Morgan");
        AppHost.type(login, R.id.acct_emailID_edittext, email);
        AppHost.type(login, R.id.newprofile_phone_no, "412-555-0188");
        AppHost.type(login, R.id.newprofile_title, "Site Lead");
        AppHost.type(login, R.id.newprofile_company_name, "Morgan Masonry");
        AppHost.type(login, R.id.newprofile_address1, "600 Grant St");
        AppHost.type(login, R.id.newprofile_city, "Pittsburgh");
        // The state is chosen on two spinners: newstate_spinner for the address and state_spinner
        // for the licence, as the Canada test's separate alerts for each show. Both get the same
        // value here.
        AppHost.choose(login, R.id.newprofile_newstate_spinner, state);
        AppHost.type(login, R.id.newprofile_zipcode, zip);
        AppHost.choose(login, R.id.newprofile_state_spinner, state);
        AppHost.type(login, R.id.newprofile_dl_no, licence);
    }

    private Activity passwordPage() throws Exception {
        Activity login = signUpPage();
        // Answering no to having an account leads to the new-customer profile form.
        AppHost.tap(login, R.id.no_create_act);
        fillProfile(login, "alex.morgan@example.com");
        AppHost.tap(login, R.id.button_next_profileinfo);
        assertTrue(message(), shown(login) instanceof NewPasswordFragment);
        // On this path the password page's button must read Sign Up.
        assertEquals("[Sign Up]", AppHost.texts(login.findViewById(R.id.setPassword_signin)).toString());
        return login;
    }

    private Activity termsPage() throws Exception {
        Activity login = passwordPage();
        // The two fields must match and pass the password rules for the terms page to open.
        AppHost.type(login, R.id.edit_enter_password, "Mason2024");
        AppHost.type(login, R.id.edit_repeat_password, "Mason2024");
        AppHost.tap(login, R.id.setPassword_signin);
        assertTrue(message(), shown(login) instanceof PrivacyPolicyFragment);
        return login;
    }

    private JsonNode account(String email) {
        // Returns the first entry in the service's accounts array whose Email matches exactly
        // (case-sensitive), or null when there is none. Callers dereference the result, so a
        // missing account fails with a NullPointerException.
        for (JsonNode account : host.service.data().withArray("accounts")) {
            if (account.path("Email").asText().equals(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Walks the whole happy path, then checks persistence: the account fields held by the service,
     * the signed-in welcome screen, and a relaunch that signs in again on its own.
     */
    @Test
    public void aNewCustomerCreatesAnAccountAcceptsTheTermsSeesThePointsAndCanSignInAfterwards() throws Exception {
        Activity login = termsPage();
        AppHost.tap(login, R.id.accept_policy_checkbox);
        AppHost.tap(login, R.id.accept_policy_Nextbtn);

        assertTrue(shown(login) instanceof AccountSuccessFragment);
        // Only the first text of the points view is compared, so any further texts there are
        // ignored.
        assertEquals("200pts!", AppHost.texts(login.findViewById(R.id.account_earned_points)).get(0));
        // the title is light on the screen's black background
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) login.findViewById(R.id.nice_text_id)).getCurrentTextColor());
        JsonNode account = account("alex.morgan@example.com");
        // The password and licence are stored as typed, while the spinner's Pennsylvania arrives
        // as PA.
        assertEquals("Mason2024", account.path("Password").asText());
        assertEquals("12 345 678", account.path("DlNumber").asText());
        assertEquals("PA", account.path("State").asText());
        assertEquals("412-555-0188", account.path("Phone").asText());
        assertEquals("true", account.path("IsTandCselected").asText());

        AppHost.tap(login, R.id.acct_success_btn);
        // The success button leaves LoginHomeActivity, so the next activity is followed to reach
        // the welcome screen.
        Activity welcome = host.follow();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        assertTrue(UserSession.getInstance(welcome).isLoggedIn());
        assertTrue(AppHost.texts(welcome.getWindow().getDecorView()).toString(),
                AppHost.texts(welcome.getWindow().getDecorView()).contains("Alex"));

        // the next start signs the new account in with the credentials the sign-up stored
        host.restart();
        welcome = host.launch();
        // The automatic sign-in is shown by the Email of the first recorded userAuthenticate call
        // after the relaunch.
        assertEquals("alex.morgan@example.com", host.service.calls("userAuthenticate").get(0).param("Email"));
        assertTrue(UserSession.getInstance(welcome).isLoggedIn());
        assertTrue(AppHost.texts(welcome.getWindow().getDecorView()).contains("Alex"));
    }

    /**
     * Sign-up already signs the user in before the terms page, so leaving that page without
     * accepting must undo the session.
     */
    @Test
    public void leavingTheTermsWithoutAcceptingSignsTheNewUserOut() throws Exception {
        Activity login = termsPage();
        assertTrue(UserSession.getInstance(login).isLoggedIn());
        AppHost.tap(login, R.id.accept_policy_Nextbtn);
        // Next without the checkbox only shows the terms alert and sends no termAndCondition
        // request.
        assertTrue(message(), says(login.getString(R.string.terms_condn)));
        AppHost.dismissDialog();
        assertTrue(host.service.calls("termAndCondition").isEmpty());

        // Back from the terms page is what signs the user out; settle lets that work finish before
        // the stored state is read.
        login.onBackPressed();
        AppHost.settle();
        assertFalse(UserSession.getInstance(login).isLoggedIn());
        // Sign-out is checked in three places: the JWT token in the encrypted USER_PREF store, the
        // plain ISLOGIN flag, and the account's IsTandCselected, which stays "false".
        assertNull(new SecurePreferences(AppHost.app(), "USER_PREF", AppUrls.CHANNEL_CODES, true).getString("JWT_TOKEN"));
        assertFalse(AppHost.app().getSharedPreferences("USER_PREF", 0).getBoolean("ISLOGIN", false));
        assertEquals("false", account("alex.morgan@example.com").path("IsTandCselected").asText());
    }

    /**
     * Each table row gives a view id name, a bad value, and the string resource name of the alert
     * it must raise. Both names are resolved at runtime with getIdentifier.
     */
    @Test
    public void theProfileFormChecksEachFieldBeforeAnyRequest() throws Exception {
        Activity login = signUpPage();
        AppHost.tap(login, R.id.no_create_act);
        int next = R.id.button_next_profileinfo;
        String[][] fields = {
                {"acct_firstname_edittext", "", "firstname_validate"}, {"acct_firstname_edittext", "Al3x", "name_validate"},
                {"acct_lastname_edittext", "", "lastname_validate"}, {"acct_lastname_edittext", "Morgan-Lee", "name_validate"},
                {"acct_emailID_edittext", "", "email_validate"}, {"acct_emailID_edittext", "alex.morgan@", "invalid_email"},
                {"newprofile_phone_no", "", "phoneno_validate"}, {"newprofile_phone_no", "41255501889", "phoneno_digits"},
                {"newprofile_phone_no", "412555018", "phoneno_validation"}, {"newprofile_phone_no", "412.555.0188", "phoneno_validation"},
                {"newprofile_title", " ", "title_validate"}, {"newprofile_company_name", "", "companyName_validate"},
                {"newprofile_address1", "", "streetAddress_validate"}, {"newprofile_city", "", "cityName_validate"},
                {"newprofile_zipcode", "", "zipcode_validate"}, {"newprofile_zipcode", "152", "invalid_zipcode"},
                {"newprofile_dl_no", "", "licenseNo_validate"}};
        // The whole form is refilled with good values before each row, so exactly one field is
        // wrong per tap. For example, "Al3x" fails name_validate for its digit, the 11-digit
        // "41255501889" fails phoneno_digits, and the 9-digit "412555018" fails
        // phoneno_validation.
        for (String[] field : fields) {
            fillProfile(login, "alex.morgan@example.com");
            int id = login.getResources().getIdentifier(field[0], "id", login.getPackageName());
            AppHost.type(login, id, field[1]);
            refuses(login, next, login.getString(login.getResources().getIdentifier(field[2], "string", login.getPackageName())));
            // Only a malformed e-mail is also cleared from its field after the alert.
            if (field[2].equals("invalid_email")) {
                assertTrue("an invalid e-mail is cleared", AppHost.texts(login.findViewById(id)).isEmpty());
            }
        }
        fillProfile(login, "alex.morgan@example.com");
        // The placeholder entry of either state spinner counts as no state and raises
        // state_validate.
        AppHost.choose(login, R.id.newprofile_newstate_spinner, "Select State");
        refuses(login, next, login.getString(R.string.state_validate));
        fillProfile(login, "alex.morgan@example.com");
        AppHost.choose(login, R.id.newprofile_state_spinner, "Select State");
        refuses(login, next, login.getString(R.string.state_validate));
        // No validateEmail call means every check above ran on the device before any request.
        assertTrue(host.service.calls().toString(), host.service.calls("validateEmail").isEmpty());
    }

    /**
     * In Canada the same form takes provinces, postal codes and longer licences, each with its own
     * alerts.
     */
    @Test
    public void inCanadaTheFormAsksForProvincesPostalCodesAndLicencesOfSixCharacters() throws Exception {
        AppHost.chosenCountry("CA");
        Activity login = signUpPage();
        AppHost.tap(login, R.id.no_create_act);
        int next = R.id.button_next_profileinfo;
        fillProfile(login, "alex.morgan@example.com", "Ontario", "L4M 3A7", "M12345678901234");
        // Each pair is a postal code and the alert it raises: empty, "L4M 3A" one character short,
        // and "123 456" with digits where letters belong.
        String[][] fields = {{"", "zipcode_validate_ca"}, {"L4M 3A", "canada_zipcode_validation"}, {"123 456", "invalid_zipcode_ca"}};
        for (String[] zip : fields) {
            AppHost.type(login, R.id.newprofile_zipcode, zip[0]);
            refuses(login, next, login.getString(login.getResources().getIdentifier(zip[1], "string", login.getPackageName())));
        }
        AppHost.type(login, R.id.newprofile_zipcode, "L4M 3A7");
        AppHost.type(login, R.id.newprofile_dl_no, "");
        refuses(login, next, login.getString(R.string.licenseNo_validate_ca));
        // A five-character licence is refused with unique_no_validate, while the fifteen-character
        // one passes.
        AppHost.type(login, R.id.newprofile_dl_no, "M1234");
        refuses(login, next, login.getString(R.string.unique_no_validate));
        AppHost.type(login, R.id.newprofile_dl_no, "M12345678901234");
        // The Select Province placeholder on the licence spinner raises dl_state_validate; on the
        // address spinner below, it raises state_validate_ca.
        AppHost.choose(login, R.id.newprofile_state_spinner, "Select Province");
        refuses(login, next, login.getString(R.string.dl_state_validate));
        AppHost.choose(login, R.id.newprofile_state_spinner, "Ontario");
        AppHost.choose(login, R.id.newprofile_newstate_spinner, "Select Province");
        refuses(login, next, login.getString(R.string.state_validate_ca));
        assertTrue(host.service.calls("validateEmail").isEmpty());

        AppHost.choose(login, R.id.newprofile_newstate_spinner, "Ontario");
        AppHost.tap(login, next);
        assertTrue(message(), shown(login) instanceof NewPasswordFragment);
        // verifyDL is sent only once the form passes. Its parameters are compared as a list:
        // country code, licence state, licence number, with Ontario sent as ON.
        ServiceStandIn.Call licence = host.service.calls("verifyDL").get(0);
        assertEquals("[CR, ON, M12345678901234]",
                java.util.Arrays.asList(licence.param("countryCode"), licence.param("dlState"), licence.param("dlNumber")).toString());
    }

    /**
     * Refusals come in order: the held e-mail, then the licence checks, then the local password
     * rules, and finally an e-mail clash and a reply without a status.
     */
    @Test
    public void aHeldEMailAnUnverifiedLicenceAndWeakPasswordsAreRefused() throws Exception {
        Activity login = signUpPage();
        AppHost.tap(login, R.id.no_create_act);
        int next = R.id.button_next_profileinfo;
        fillProfile(login, "Pat.Rivera@example.com");
        // The e-mail is checked with the service before the licence, since no verifyDL call has
        // been made yet.
        refuses(login, next, login.getString(R.string.email_validation_error));
        assertTrue(host.service.calls("verifyDL").isEmpty());

        fillProfile(login, "alex.morgan@example.com");
        // A licence one digit off the good default cannot be verified, and the Georgia number is
        // reported as suspended. Either alert keeps the user on the profile form.
        AppHost.type(login, R.id.newprofile_dl_no, "12 345 679");
        refuses(login, next, "We could not verify this driver's license.");
        AppHost.choose(login, R.id.newprofile_state_spinner, "Georgia");
        AppHost.type(login, R.id.newprofile_dl_no, "055123456");
        refuses(login, next, "This driver's license is suspended.");
        assertFalse(shown(login) instanceof NewPasswordFragment);

        fillProfile(login, "alex.morgan@example.com");
        AppHost.tap(login, next);
        assertTrue(message(), shown(login) instanceof NewPasswordFragment);
        int signUp = R.id.setPassword_signin;
        // Password checks run in order: an empty first field, then an empty repeat, then a
        // mismatch, which also clears both fields.
        refuses(login, signUp, login.getString(R.string.newPassword_validate));
        AppHost.type(login, R.id.edit_enter_password, "Mason2024");
        refuses(login, signUp, login.getString(R.string.repeatPassword_validate));
        AppHost.type(login, R.id.edit_repeat_password, "Mason2025");
        refuses(login, signUp, login.getString(R.string.password_not_matched));
        assertTrue(AppHost.texts(login.findViewById(R.id.edit_enter_password)).isEmpty());
        assertTrue(AppHost.texts(login.findViewById(R.id.edit_repeat_password)).isEmpty());
        String[][] weak = {{"Mason<2024", "Do not use the following special characters % ` \" < > ; { } [ ] = ? | / \\ ^"},
                {"mason2024", login.getString(R.string.pwd_complexity_popup_text)},
                {"Mason24", login.getString(R.string.pwd_complexity_popup_text)},
                {"Mason 2024", login.getString(R.string.pwd_complexity_popup_text)}};
        // Each weak password goes into both fields, so only the character or complexity rule can
        // fail. "<" is a banned character, while "mason2024", "Mason24" and "Mason 2024" get the
        // complexity alert.
        for (String[] password : weak) {
            AppHost.type(login, R.id.edit_enter_password, password[0]);
            AppHost.type(login, R.id.edit_repeat_password, password[0]);
            refuses(login, signUp, password[1]);
        }
        // None of the refusals so far reached createprofile.
        assertTrue(host.service.calls("createprofile").isEmpty());

        // the address is taken by someone else before the profile is created
        host.service.data().withArray("accounts").addObject().put("Email", "alex.morgan@example.com");
        AppHost.type(login, R.id.edit_enter_password, "Mason2024");
        AppHost.type(login, R.id.edit_repeat_password, "Mason2024");
        // With the address now taken, the sign-up is refused before setPassword is called; the
        // user stays signed out on the password page.
        refuses(login, signUp, "An account with this e-mail address already exists.");
        assertTrue(host.service.calls("setPassword").isEmpty());
        assertFalse(UserSession.getInstance(login).isLoggedIn());
        assertTrue(shown(login) instanceof NewPasswordFragment);

        // a set-password reply without a status says that the server could not be reached
        host.service.data().withArray("accounts").remove(host.service.data().withArray("accounts").size() - 1);
        // The clash entry has been removed, and setPassword now answers with an empty JSON object.
        // The single recorded setPassword call shows that this reply is what raised server_down.
        TestRoutes.answer(host.service, "setPassword", (call, server) -> ServiceStandIn.Reply.json(Collections.emptyMap()));
        refuses(login, signUp, login.getString(R.string.server_down));
        assertEquals(1, host.service.calls("setPassword").size());
    }

    /** Signs up on the password page, goes back while the service's reply is held, then lets it come. */
    private void goBackWhileWaitingFor(String service) throws Exception {
        // Holds the named service's reply on a latch, so the Back press lands while the request is
        // still open.
        Activity login = passwordPage();
        CountDownLatch reply = TestRoutes.hold(host.service, service);
        AppHost.type(login, R.id.edit_enter_password, "Mason2024");
        AppHost.type(login, R.id.edit_repeat_password, "Mason2024");
        // After the click, the loop idles the main looper every 5 ms until the held call is
        // recorded, giving up after 10 seconds.
        login.findViewById(R.id.setPassword_signin).performClick();
        for (long end = System.currentTimeMillis() + 10000; host.service.calls(service).isEmpty() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // Back is pressed and processed before the latch is released, so the reply arrives only
        // after the user has left the password page.
        login.onBackPressed();
        ShadowLooper.idleMainLooper();
        reply.countDown();
        AppHost.settle();
        // Still showing the profile form means the late reply was not acted on.
        assertTrue(shown(login) instanceof ProfileInformationFragment);
    }

    /**
     * Holds the createprofile reply.
     */
    @Test
    public void aProfileReplyThatComesAfterTheUserWentBackIsDropped() throws Exception {
        goBackWhileWaitingFor("createprofile");
    }

    /**
     * Holds the setPassword reply, which comes after createprofile has answered.
     */
    @Test
    public void aSetPasswordReplyThatComesAfterTheUserWentBackIsDropped() throws Exception {
        goBackWhileWaitingFor("setPassword");
    }
}
