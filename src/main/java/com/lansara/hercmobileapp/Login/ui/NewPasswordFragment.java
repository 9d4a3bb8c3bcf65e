/*
 * Runs the screen where a user picks a password while creating an account: it checks the two
 * entries, creates the profile, then sets the password and routes to the next screen. A tap on the
 * submit button runs the empty, match, blacklist and complexity checks before createProfile posts
 * the session's profile data. handleCreateProfileResponse reads that reply and, on status 200,
 * calls setNewPassword, which posts the encoded password. The shared UserSession in account
 * supplies every request field and receives the password and login details. Depending on
 * buttonName, the session's login state and its tracking flag, the user then goes to the privacy
 * policy, the account success screen or the activity's next screen.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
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
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public  class NewPasswordFragment extends LoginBaseFragment implements View.OnClickListener{
    /**
     * Handler for the set-password reply, built anew by each setNewPassword call.
     */
    private StringCallback listener;
    /**
     * Shared session that feeds the profile and password requests; set in onCreate and replaceable
     * through setAccount or setNewPassword.
     */
    UserSession account;

    /**
     * Last password text read; written by the click handler, containsBlacklistedChar and
     * validatePassword.
     */
    private String newPassword;
    private String repeatPassword;
    private View rootView;
    private ImageView headerLeftImage;

    private HertzDINNextLTProBoldButton signInButton;
    private  HertzVitesseBoldTextView headerText;
    private HertzDINNextLTProRegularEditText enterPasswordField;
    private HertzDINNextLTProRegularEditText repeatPasswordField;

    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Label taken from the fragment arguments; when it equals "Sign Up" it selects the sign-up
     * branch of the set-password reply, and it is passed on to the privacy policy screen.
     */
    private String buttonName ;

  /**
   * Built in setNewPassword for the action dialog shown when the sign-up reply finds the session
   * not logged in.
   */
  private View.OnClickListener dialogClickListener;
    /**
     * Action dialog from that branch, kept so the listener can dismiss it before navigating.
     */
    private Dialog dialog;
    private RelativeLayout formLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session must exist before the click handler and createProfile read from it.
        account = UserSession.getInstance(getActivity());
        SharedPreferences userPref = getActivity().getSharedPreferences("USER_PREF",0);
        SecurePreferences userSecPreferences = new SecurePreferences(getActivity(),"USER_PREF", AppUrls.CHANNEL_CODES, true);
        // Gives the analytics library the activity context before onResume starts lifecycle
        // collection.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
     // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_set_new_password, container, false);
        // The keyboard is hidden now, and the window mode keeps it hidden when the screen first
        // appears.
        hideKeyboard();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The header title and back image belong to the activity's layout, not this fragment's, so
        // they are found through getActivity(); the activity must contain both.
        headerText = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.new_password_header));

        headerLeftImage = (ImageView) getActivity().findViewById(R.id.header_leftimage);
        headerLeftImage.setVisibility(View.VISIBLE);

        headerLeftImage.setClickable(true);

        formLayout = (RelativeLayout) rootView.findViewById(R.id.set_new_password_layout);
        // Returning false lets the touch continue to the form's normal handling after the keyboard
        // is hidden.
        formLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getActivity().getCurrentFocus()!= null){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });


        enterPasswordField = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.edit_enter_password);
        repeatPasswordField = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.edit_repeat_password);
        // Turning off long click blocks the long-press menu on both password fields.
        enterPasswordField.setLongClickable(false);
        repeatPasswordField.setLongClickable(false);

        signInButton = (HertzDINNextLTProBoldButton)rootView.findViewById(R.id.setPassword_signin);

        // The fragment must be created with arguments that hold buttonName; without arguments the
        // bundle is null and this throws.
        Bundle bundle = this.getArguments();
        buttonName = bundle.getString("buttonName");
        signInButton.setText(buttonName);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty first field, empty
                // second field, a mismatch (which also clears both fields), then validatePassword.
                // The profile is created only when all of them pass.
                newPassword = enterPasswordField.getText().toString();
                repeatPassword = repeatPasswordField.getText().toString();

                if (newPassword.equalsIgnoreCase("")) {
                    dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.newPassword_validate), getActivity());
                } else if (repeatPassword.equalsIgnoreCase("")) {
                     dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.repeatPassword_validate), getActivity());
                } else if (!newPassword.equals(repeatPassword)) {
                    dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.password_not_matched), getActivity());
                    enterPasswordField.setText("");
                    repeatPasswordField.setText("");
               } else if (validatePassword(newPassword)) {
                                            hideKeyboard();
                   // The password itself is sent later by setNewPassword, and only after this
                   // profile call returns status 200.
                   createProfile(account);
               }
           }
        });
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts lifecycle collection, which onPause pauses again, and records the set-password
        // page view with the session's data for that state.
        Config.collectLifecycleData(getActivity());
        Analytics.trackState("myaccount:create-account:set:Password", UserSession.getInstance(getActivity()).getAnalyticsData("myaccount:create-account:set:Password"));
    }
    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Posts a profile-create request built from the session and hands the reply to
     * handleCreateProfileResponse. With a licence state and number the request carries DlState and
     * DlNumber. Otherwise it carries AccountNumber taken from the session's user params. When
     * neither is present, no request is sent and no alert is shown.
     */
    private void createProfile(final UserSession account) {
        AppLogger.debug("create profs", "Navigation");
        StringCallback profileCreateCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                // The reply can arrive after the fragment is detached; returning here avoids
                // touching resources or the activity when there is none.
                if (getActivity() == null) {
                    return;
                }
                handleCreateProfileResponse(result, account);
            }
        };

        try {
            AppLogger.debug("SECU", "6666666=="+account.getState()+"Number="+account.getDuration());
            // Profile identified by driver's licence state and number
            if (null != account.getState() && null != account.getDuration()) {
                    AppLogger.debug("SECU", "5555555555");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Email", account.getAccountId());
                        jsonObject.put("UserID", account.getAccountId());
                        jsonObject.put("FirstName", account.getPhone());
                        jsonObject.put("LastName", account.getAddress());
                        jsonObject.put("Phone", account.getFirstName());
                        jsonObject.put("Title", account.getCompanyCode());
                        jsonObject.put("CompanyName", account.getBranchCode());
                        jsonObject.put("StreetAddress", account.getPickupDate());
                        // AddressLine2 is added only when the value is non-empty, so an empty
                        // value leaves the key out of the request.
                        if (account.getRentalDate().length() > 0) {
                            jsonObject.put("AddressLine2", account.getRentalDate());
                        }
                        jsonObject.put("City", account.getCity());
                        jsonObject.put("State", account.getRateCode());
                        jsonObject.put("ZipCode", account.getCarType());
                        jsonObject.put("DlState", account.getState());
                        jsonObject.put("DlNumber", account.getDuration());
                        // The security question and answer are always sent empty.
                        jsonObject.put("SecurityQuestion", "");
                        jsonObject.put("SecurityAnswer", "");
                        jsonObject.put("getEmailCheck", account.getDropoffLocation());
                        jsonObject.put("Country", account.getCountry());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new HertzServiceLoader(jsonObject, "https://www.equipment-rentals.example/c/mobile/servlets/myaccservices/account.createprofile.json?", profileCreateCallback, getActivity());
                }else if(null != account.getUserParams() && account.getUserParams().size()>0) {
                    // Otherwise the first account number is used
                    Map<String, String> aMap = account.getUserParams();
                    // Takes the key of the first entry the map's iterator yields, so which entry
                    // is used depends on the map's ordering. With a single entry keyed 12345,
                    // AccountNumber becomes 12345.
                    Map.Entry<String,String> entry = aMap.entrySet().iterator().next();
                    String number = entry.getKey();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Email", account.getAccountId());
                        jsonObject.put("UserID", account.getAccountId());
                        jsonObject.put("FirstName", account.getPhone());
                        jsonObject.put("LastName", account.getAddress());
                        jsonObject.put("Phone", account.getFirstName());
                        jsonObject.put("Title", account.getCompanyCode());
                        jsonObject.put("CompanyName", account.getBranchCode());
                        jsonObject.put("StreetAddress", account.getPickupDate());
                        if (account.getRentalDate().length() > 0) {
                            jsonObject.put("AddressLine2", account.getRentalDate());
                        }
                        jsonObject.put("City", account.getCity());
                        jsonObject.put("State", account.getRateCode());
                        jsonObject.put("ZipCode", account.getCarType());
                        jsonObject.put("AccountNumber", number);
                        jsonObject.put("SecurityQuestion", "");
                        jsonObject.put("SecurityAnswer", "");
                        jsonObject.put("getEmailCheck", account.getDropoffLocation());
                        jsonObject.put("Country", account.getCountry());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppLogger.debug("SECU", "4444");
                    new HertzServiceLoader(jsonObject, "https://www.equipment-rentals.example/c/mobile/servlets/myaccservices/account.createprofile.json?", profileCreateCallback, getActivity());
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the account container with the privacy policy screen in accept mode and adds it to
     * the back stack, so Back returns here. The arguments turn acceptance on, give 101 as the
     * previous screen and pass buttonName along.
     */
    private void navigateToPrivacyPolicy() {
        Fragment privacyFragment = new PrivacyPolicyFragment();
        AppSession.setEmailAddress("privacypolicyenabled");
        Bundle bundle = new Bundle();
        bundle.putBoolean("ENABLE_ACCEPTPOLICY", true);
        bundle.putInt("PRIVACY_PREVIOUS_SCREEN", 101);
        bundle.putString("ACCOUNT_NEW_PASSWORD", buttonName);

        privacyFragment.setArguments(bundle);
        // Skipped when the fragment is detached, because there is no fragment manager then.
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.account_frag_container, privacyFragment, null);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
    /**
     * Maps the create-profile reply to an alert or to the password step. The strings 701 and 700
     * arrive in place of a body and show the server-down and retry alerts, and any other text is
     * parsed as JSON. Status Code 200 saves the profile and calls setNewPassword. Status 500 shows
     * the server's Status Message if present, else the server-down text, and any other status
     * shows nothing. An empty or null reply, a missing Status Code or a parse error shows an
     * alert.
     */
    private void handleCreateProfileResponse(String response, UserSession account){
        // Default text, replaced only by a 500 reply's Status Message.
        String errorMessage = getResources().getString(R.string.server_down);
        try {
            if (null != response && response != "") {
                if(response == "701" || response.equals("701")) {
                    alertHelper.showAlert(getResources().getString(R.string.error_title), errorMessage, getActivity());
                }
                else if(response == "700" || response.equals("700")) {
                    alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                }
                else {
                    JSONObject jsonObject = new JSONObject(response);
                    AppLogger.debug("crt prfl", response);
                    String statusCode = null;
                    if (jsonObject.has("Status Code")) {
                        statusCode = jsonObject.getString("Status Code");
                        if (statusCode.equals("200")) {

                            // Only this branch moves on; every other outcome ends without sending
                            // the password request.
                            alertHelper.saveProfileResponse(jsonObject, getContext());
                            setNewPassword(account);

                        } else if (statusCode.equals("500")) {
                            if (jsonObject.has("Status Message")) {
                                errorMessage = jsonObject.getString("Status Message");
                            }
                            alertHelper.showAlert(getResources().getString(R.string.error_title), errorMessage, getActivity());
                        }
                    } else {
                        alertHelper.showAlert(getResources().getString(R.string.error_title), errorMessage, getActivity());
                    }
                }
            } else {
                alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle), getResources().getString(R.string.server_down), getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            alertHelper.showAlert(getResources().getString(R.string.error_title), errorMessage, getActivity());
        }
    }


@Override
public void onClick(View v) {
        // Hides the keyboard for clicks on any view other than the two fields and the button, so
        // tapping into a field or submitting leaves it as it is.
        AppLogger.warn("LoginBaseFragment", "Clicked View is >>>>" + v);
        if (v != enterPasswordField && v != repeatPasswordField && v != signInButton) {
        hideKeyboard2();
        }
        }


        /**
         * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. Nothing happens
         * when no view has focus, because there is no window token to use.
         */
        public void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
        {
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }
        }
    /**
     * Returns true when the password holds any of the 15 characters in the array, and stops at the
     * first one found. It also stores the password in newPassword. "Pass=word1" hits '=' and
     * returns true; "Password1" checks all 15 and returns false.
     */
    public boolean containsBlacklistedChar(String password) {
        newPassword = password;
        boolean flag = false;
        char blacklstChars []= "[%?`<>/|{}^;=\\]".toCharArray();

        // The bound 15 matches the array length, so changing the character list means changing
        // this bound too.
        for(int i=0;i<15;i++) {
            if (newPassword.indexOf(blacklstChars[i])>=0) {
                flag = true;
                break;
            }
        }

        if(flag) {
            AppLogger.debug("LoginBaseFragment", "One of the Black lst CHAR exists");
        }
        else   {
            AppLogger.debug("LoginBaseFragment", "Black lst CHAR DONT exists");
        }

        return flag;
    }

    /**
     * Reads the first field's password, stores it in the session through two setters, and posts
     * the trimmed account id with the encoded password. The listener handles the reply. The
     * dialogClickListener built first is used only when a sign-up reply finds the session not
     * logged in.
     */
    public void setNewPassword(UserSession userSession){
        account = userSession;
        final String password = enterPasswordField.getText().toString();
        account.setIgnoredTextA(password);
        account.setZipCode(password);
        AppLogger.debug("temp Password", "Navigation");

        // Closes the action dialog and opens the account success screen, the same target as the
        // logged-in sign-up path.
        dialogClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                AccountSuccessFragment accountSuccessFragment = new AccountSuccessFragment();
                if (getActivity() != null) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.account_frag_container, accountSuccessFragment, null);
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }

        };
        listener = new StringCallback() {
            @Override
            public void onResult(String response) {
                if (getActivity() == null) {
                    return;
                }
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = null;

                    // If Status Code is missing, statusCode stays null and the equals call below
                    // throws. The catch then says that the server could not be reached.
                    if (jsonObject.has("Status Code")) {
                        statusCode = jsonObject.getString("Status Code");
                    }
                    AppLogger.debug("new Password", response);

                    // On 200 the Log In Details object must be present; getJSONObject throws
                    // otherwise, and the catch shows the server-down alert.
                    if (statusCode.equals("200")) {
                        JSONObject logDetailsObject = jsonObject.getJSONObject("Log In Details");
                        alertHelper.saveLoginDetails(getActivity(), logDetailsObject, account);
                        // From here on the account id also serves as the session's email.
                        account.setEmail(account.getAccountId());

                        // In the sign-up branch IS_VALIDATION must exist, since getString throws
                        // otherwise, and only PASS goes on; any other value does nothing.
                        if(buttonName.equals("Sign Up")){

                            String isValidation = jsonObject.getString("IS_VALIDATION");
                            if(isValidation.equalsIgnoreCase("PASS")){
                                AppLogger.debug("temp Password", "1111 IS_VALIDATION=PASS");
                                // When logged in, a tracking flag of "false" sends the user to
                                // accept the privacy policy and any other value to the success
                                // screen. When not logged in, the login details' Status Message
                                // appears in an action dialog whose button leads to the success
                                // screen.
                                if(account.isLoggedIn()){
                                    AppLogger.debug("temp Password", "2222 ismIsLoggedIn=TRUE");
                                    if(account.getTrackingFlag().equalsIgnoreCase("false")){
                                        AppLogger.debug("temp Password", "3333 getmIsTCSelected=FALSE, laucnh privcay");
                                        navigateToPrivacyPolicy();
                                    }else{
                                        AppLogger.debug("temp Password", "44444 getmIsTCSelected=FALSE, laucnh success");
                                        AccountSuccessFragment accountSuccessFragment = new AccountSuccessFragment();
                                        if (getActivity() != null) {
                                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                            ft.replace(R.id.account_frag_container, accountSuccessFragment, null);
                                            ft.addToBackStack(null);
                                            ft.commit();
                                        }
                                    }
                                }else{
                                    AppLogger.debug("temp Password", "5555 ismIsLoggedIn=FALSE");
                                    String alertMessage = logDetailsObject.getString("Status Message");
                                    dialog = alertHelper.showActionDialog(alertMessage, getActivity(), dialogClickListener);
                                }

                            }
                        }else{
                            // For other button labels, a tracking flag of "false" opens the
                            // privacy policy. Otherwise the activity shows its loading state and
                            // launches its next screen, which needs it to be a LoginHomeActivity
                            // that implements HeaderCallbacks; a failed cast lands in the catch
                            // and shows an alert.
                            if(account.getTrackingFlag().equalsIgnoreCase("false")){
                                navigateToPrivacyPolicy();
                            }else{
                                ((HeaderCallbacks) getActivity()).setLoadingState(true);
                                ((LoginHomeActivity) getActivity()).launchNextScreen();
                            }
                        }

                    } else if (statusCode.equals("500")) {
                        // On 500 the server's Status Message is shown, and it stays null if that
                        // key is absent; other status codes show nothing.
                        String errorMessage = null;

                        if (jsonObject.has("Status Message")) {
                            errorMessage = jsonObject.getString("Status Message");

                        }
                        dialogHelper.showMessage( errorMessage, getActivity());


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                }
            }
        };

        // Trimmed so surrounding spaces in the id do not reach the server; a null id skips the
        // trim.
        String accountId = account.getAccountId();
        if ( null != accountId ){
            accountId = accountId.trim();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Email", accountId);
            // The request carries only the encoded form of the password.
            jsonObject.put("NewPassword", dialogHelper.encodePassword(password));
            jsonObject.put("SecurityAnswer", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HertzServiceLoader(jsonObject, "https://www.equipment-rentals.example/c/mobile/servlets/myaccservices/account.setPassword.json?", listener, getActivity());

    }
    /**
     * Replaces the session used by later profile and password requests.
     */
    public void setAccount(UserSession currentAccount){
        account = currentAccount;
    }

    /**
     * Checks the current text of the first password field, first against the character blacklist
     * and then against the complexity pattern. It shows a message and returns false at the first
     * failure.
     */
    public boolean validatePassword(String nwPassword) {
        boolean isPasswordValid = true;
        newPassword = enterPasswordField.getText().toString();

        if (containsBlacklistedChar(newPassword)) {
            dialogHelper.showMessage("Do not use the following special characters % ` \" < > ; { } [ ] = ? | / \\ ^", getActivity());
            return false;
        }

        // The password needs at least one digit, at least one uppercase letter, no whitespace, and
        // 8 to 20 characters. "Secret12" passes, "secret12" fails for lack of an uppercase letter,
        // and "Sec12" fails at 5 characters.
        if(newPassword.matches("^(?=.*\\d)(?=.*[A-Z])(?!.*\\s).{8,20}$")) {
        isPasswordValid = true;
        }else{
            dialogHelper.showMessage(getResources().getString(R.string.pwd_complexity_popup_text), getActivity());
            isPasswordValid = false;
        }
        return isPasswordValid;
    }
}
