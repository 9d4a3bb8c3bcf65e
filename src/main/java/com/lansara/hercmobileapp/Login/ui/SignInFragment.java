/*
 * Runs the sign-in screen: onClick checks the email and password fields, and authenticate posts
 * them as JSON through HertzServiceLoader and handles the reply in a StringCallback. On success
 * the reply is saved into the shared session, then the account's country is compared with
 * AppUrls.BRAND_CODE; a mismatch logs out and offers a country switch, and a match stores the
 * token and login flags and goes on to the next screen or to the privacy-policy screen. onCreate
 * must run first because it sets up userAccount and both preference stores that the callback
 * writes to. The "tap here" link swaps in ForgotPasswordFragment in the same container.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.storage.SecurePreferences;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends LoginBaseFragment implements View.OnClickListener {

    /**
     * Set from the form in onClick just before authenticate runs.
     */
    private String email;
    private String password;
    /**
     * The UserSession singleton for this activity; authenticate keeps the same object, so its
     * changes are seen through this field.
     */
    private UserSession userAccount;
    private StringCallback loginListener;
    private RelativeLayout signinLayout;
    private HertzDINNextLTProRegularEditText emailInput;
    private HertzDINNextLTProRegularEditText passwordInput;
    private HertzDINNextLTProBoldButton loginButton;
    private HertzDINNextLTProBoldTxtView tapHereText;
    private HertzVitesseBoldTextView header;
    /**
     * Plain preferences store for the ISLOGIN flag; SecurePreferences below opens the same
     * "USER_PREF" name and holds the token and user values.
     */
    SharedPreferences userPrefs = null;
    SecurePreferences securePrefs;
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Opens the privacy-policy screen in accept mode; the bundle tells PrivacyPolicyFragment to
     * show acceptance, gives it the previous-screen value 102, and passes "empty" as the new
     * password.
     */
    private void openPrivacyPolicy() {
        AppSession.setEmailAddress("privacypolicyenabled");
        PrivacyPolicyFragment fragobj = new PrivacyPolicyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ENABLE_ACCEPTPOLICY", true);
        bundle.putInt("PRIVACY_PREVIOUS_SCREEN", 102);
        bundle.putString("ACCOUNT_NEW_PASSWORD", "empty");
        fragobj.setArguments(bundle);
        
        // Skipped when the fragment is detached; the transaction is added to the back stack so
        // Back returns to sign-in.
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.account_frag_container, fragobj, null);
            ft.addToBackStack(null);
            ft.commit();
        } 
    }

    /**
     * Offers to switch the app's country when the signed-in account belongs to another one.
     *
     * @param countryCode brand code of the account's country.
     */
    private void showCountryMismatchDialog(String countryCode) {
        // Builds a custom dialog from R.layout.login_location_change; its positive button switches
        // the app to the account's country and its negative button only resets the form.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View promptView = inflater.inflate(R.layout.login_location_change, null);
        HertzGothamNarrowBookTxtView txtView = (HertzGothamNarrowBookTxtView) promptView.findViewById(R.id.dialog_description);
        txtView.setText("App Settings and Login Country Mismatch: Please confirm you want to switch countries to continue?");
        HertzDINNextLTProMediumTxtView cancel = (HertzDINNextLTProMediumTxtView) promptView.findViewById(R.id.negative_text);
        cancel.setText(R.string.logout_negitiv_txt);
        ImageView img = (ImageView) promptView.findViewById(R.id.imageView1);
        HertzDINNextLTProMediumTxtView switchCountry = (HertzDINNextLTProMediumTxtView) promptView.findViewById(R.id.positive_text);
        // Brand code "CR" is offered as Canada; every other code is offered as the USA.
        if (countryCode.equals("CR")) {
            switchCountry.setText("SWITCH TO CAN");
            img.setImageResource(R.drawable.canada_flag);
        } else {
            switchCountry.setText("SWITCH TO USA");
            img.setImageResource(R.drawable.us_flag);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);

        final AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
        // Outside taps cannot dismiss it, so the user has to pick one of the two buttons.
        alertD.setCanceledOnTouchOutside(false);

        switchCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons clear the credentials and put focus back on the email field,
                // because the account has already been logged out by the time the dialog is
                // answered.
                alertD.dismiss();
                passwordInput.setText("");
                emailInput.setText("");
                emailInput.requestFocus();
                // Maps brand code back to country: "CR" calls switchCountry("CA"); anything else
                // calls switchCountry("US").
                if (countryCode.equals("CR")) {
                    switchCountry("CA");
                    Toast.makeText(getActivity(), "Switched to CANADA Location", Toast.LENGTH_SHORT).show();
                } else {
                    switchCountry("US");
                    Toast.makeText(getActivity(), "Switched to US Location", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
                passwordInput.setText("");
                emailInput.setText("");
                emailInput.requestFocus();
            }
        });
    }

    /**
     * Gives "GUEST" until the session is logged in and the account ID after that, both passed
     * through DialogHelper.formatUserId.
     */
    private String getUserType() {
        String userId = "GUEST";
        if (userAccount.isLoggedIn())
            userId = userAccount.getAccountId();

        return dialogHelper.formatUserId(userId);
    }

    /**
     * Saves the chosen country and sets the global AppUrls codes. For example, "US" sets
     * BRAND_CODE "HG", COUNTRY_CODE "US" and LANGUAGE_CODE "1"; any other value, such as "CA",
     * sets "CR", "CA" and "2".
     */
    private void switchCountry(String countryCode) {

        SharedPreferences pref = getActivity().getSharedPreferences("CountrySelectionPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Setting "firstStart" to false records that a country has been chosen, in the same
        // "CountrySelectionPrefs" file that holds "SelectedCountry".
        editor.putBoolean("firstStart", false);
        editor.putString("SelectedCountry", countryCode);
        editor.apply();

        String countryBrandCode = "";
        if (countryCode.equals("US")) {
            countryBrandCode = "HG";
            AppUrls.COUNTRY_CODE = "US";
            AppUrls.LANGUAGE_CODE = "1";
        } else {
            countryBrandCode = "CR";
            AppUrls.COUNTRY_CODE = "CA";
            AppUrls.LANGUAGE_CODE = "2";
        }
        AppUrls.BRAND_CODE = countryBrandCode;

    }

    /**
     * Records a "hercApp.loginSuccess" action; any analytics exception is logged as a warning so
     * that the sign-in flow goes on.
     */
    public void trackLoginSuccess() {
        try {
            Map<String, Object> data = new HashMap<String, Object>();

            data.put("hercApp.AccCreationUserType", UserSession.getInstance(getActivity()).getLoginStatusMap());
            Analytics.trackAction("hercApp.loginSuccess", null);

        } catch (Exception e) {
            AppLogger.warn("LoginBaseFragment", "Exception in Making Analytics Call" + e.getMessage());
        }
    }

    /**
     * Sends the credentials held in temp and returns temp as it is. The reply is handled later by
     * loginListener, which updates the same object through the session field.
     */
    public UserSession authenticate(final UserSession temp) {

        session = temp;
        loginListener = new StringCallback() {
            @Override
            public void onResult(String httpResponse) {

                try {
                    AppLogger.debug("SIGNIN", "httpResponse received");
                    // A null reply throws in equals, and the catch only logs it. "701" and "700"
                    // are the loader's failure codes for server-down and connection-retry.
                    if (httpResponse == "701" || httpResponse.equals("701"))
                        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                    else if (httpResponse == "700" || httpResponse.equals("700"))
                        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                    else {
                        JSONObject ob = new JSONObject(httpResponse);

                        if (ob.getString("Status Code").equals("200")) {
                            // Runs before the country check, which reads session.getCountry().
                            alertHelper.saveLoginDetails(getActivity(), ob, session);
                            // A successful login for another country is not kept: for example,
                            // account country "CR" while BRAND_CODE is "HG" shows the Canada
                            // dialog, logs out and clears the session token.
                            if (!session.getCountry().equals(AppUrls.BRAND_CODE)) {
                                showCountryMismatchDialog(session.getCountry());
                                ((LoginHomeActivity) getActivity()).logout();
                                session.setSessionToken(null);
                            } else {
                                SharedPreferences.Editor editor = userPrefs.edit();
                                // The JWT is stored only when the reply carries "userToken";
                                // otherwise any earlier value is left in place.
                                if(ob.has("userToken"))
                                    securePrefs.putString("JWT_TOKEN",ob.getString("userToken"));

                                // The login state is refreshed before storeUserSession, which
                                // reads isLoggedIn through getUserType.
                                DialogHelper.refreshLoginState(getActivity());
                                storeUserSession();

                                // A tracking flag of "true" goes straight to the next screen and
                                // stores ISLOGIN from the session; any other value stores ISLOGIN
                                // false and sends the user to accept the privacy policy first.
                                if (session.getTrackingFlag().equalsIgnoreCase("true")) {
                                    ((HeaderCallbacks) getActivity()).setLoadingState(true);
                                    ((LoginHomeActivity) getActivity()).launchNextScreen();
                                    // Saved only on this path; the privacy-policy path writes only
                                    // ISLOGIN.
                                    securePrefs.putString("USER_ID", session.getEmail());

                                    securePrefs.putString("PASS", session.getZipCode());

                                    editor.putBoolean("ISLOGIN", session.isLoggedIn());
                                    editor.commit();
                                } else {
                                    editor.putBoolean("ISLOGIN", false);
                                    editor.commit();
                                    openPrivacyPolicy();
                                }
                                // Logged for both the next-screen path and the privacy-policy
                                // path, but not for a country mismatch.
                                trackLoginSuccess();
                            }
                        } else {
                          // The error is shown only while the session is not logged in; the
                          // default text is replaced by the server's "Status Message" when one is
                          // present.
                          if(!session.isLoggedIn()) {
                              String errorMsg = getResources().getString(R.string.user_authentication_failed);
                              if (ob.has("Status Message"))
                                  errorMsg = ob.getString("Status Message");
                              alertHelper.showErrorMessage(errorMsg, getActivity());
                          }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.debug("LoginBaseFragment", "signIn(model)" + e);
                    e.printStackTrace();
                }


            }
        };


        JSONObject object = new JSONObject();

        try {

            // The zip-code field of the session carries the password typed in onClick, and it is
            // encoded by alertHelper before it is sent.
            object.put("Email", temp.getAccountId());
            object.put("Password", alertHelper.encodePassword(temp.getZipCode()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creating the loader sends the request; the reply comes back to loginListener.
        new HertzServiceLoader(object, "https://aemweb.equipment-hire.example/c/aem/servlets/myaccservices/account.userAuthenticate.json?", loginListener, getActivity());
        return session;
    }

    /**
     * Writes the value from getUserType, either the formatted "GUEST" or the account ID, into the
     * cart database through updateEmail.
     */
    public void storeUserSession() {
        CartDbManager dbManager = new CartDbManager();
        dbManager.openDatabase(getActivity());
        dbManager.updateEmail(getUserType());
    }

    @Override
    public void onClick(View view) {

        // One listener serves both the login button and the "tap here" link.
        switch (view.getId()) {

            case R.id.button:
                email = emailInput.getText().toString().trim();
                password = passwordInput.getText().toString();

                // The email is trimmed but the password is not, so a password of only spaces
                // passes this check and is sent.
                if (email.equalsIgnoreCase("")) {
                    alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.email_validate_signin), getActivity());
                    return;
                }
                if (password.equalsIgnoreCase("")) {
                    alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.password_validate_signin), getActivity());
                    return;
                }
                hideKeyboard();
                // The password goes into the session's zip-code field, which authenticate then
                // reads and encodes.
                userAccount.setAccountId(email);
                userAccount.setZipCode(password);
                userAccount = authenticate(userAccount);
                break;

            case R.id.taphere_id:
                hideKeyboard();
                // The loading state is turned off before the reset screen replaces this one; the
                // back stack entry lets Back return here.
                ForgotPasswordFragment fragmentForgotPass = new ForgotPasswordFragment();
                ((HeaderCallbacks) getActivity()).setLoadingState(false);
                fragmentForgotPass.setFromSignIn(true);
                FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.account_frag_container, fragmentForgotPass, null);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the sign-in screen out of screenshots and recent-apps previews.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // All three must be set before any click, because authenticate's callback uses
        // userAccount, userPrefs and securePrefs.
        userAccount = UserSession.getInstance(getActivity());
        userPrefs = getActivity().getSharedPreferences("USER_PREF", 0);
        securePrefs = new SecurePreferences(getActivity(), "USER_PREF", AppUrls.CHANNEL_CODES, true);

        Config.setContext(getActivity());
        Config.setDebugLogging(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_signin_home, container, false);
        // Called before the new view is attached, so it can only act on whatever window focus
        // already exists.
        hideKeyboard();

        // The header lives in the host activity, so the activity must already have
        // R.id.hertz_header.
        header = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        header.setText(getResources().getString(R.string.login_header));

        signinLayout = (RelativeLayout) rootView.findViewById(R.id.signin_layout);
        // Tapping the background hides the keyboard; returning false leaves the touch unconsumed.
        signinLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    return false;
                }
                return false;
            }
        });

        emailInput = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.signin_emailId);
        passwordInput = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.signin_password);
        // Removes the long-press action from the password field.
        passwordInput.setLongClickable(false);
        loginButton = (HertzDINNextLTProBoldButton) rootView.findViewById(R.id.button);
        loginButton.setOnClickListener(this);

        tapHereText = (HertzDINNextLTProBoldTxtView) rootView.findViewById(R.id.taphere_id);
        // Adds the underline flag to the existing paint flags so that the link's other flags stay
        // set.
        tapHereText.setPaintFlags(tapHereText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tapHereText.setOnClickListener(this);



        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops lifecycle collection that onResume starts.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(getActivity());

        // The page name is used both as the tracked state and as the key for UserSession's status
        // map.
        Analytics.trackState("accountcreation:signin", UserSession.getInstance(getActivity()).getPageStatusMap("accountcreation:signin"));

    }
}
