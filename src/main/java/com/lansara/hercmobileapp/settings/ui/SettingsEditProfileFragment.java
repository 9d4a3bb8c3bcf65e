/*
 * Runs the edit-profile settings screen. It fills the form from the shared UserSession, checks the
 * input, and posts the changes as JSON to the profile service. The flow is validateAndSave, then
 * validateForm, then either checkEmailExists or submitProfile directly, and finally
 * handleProfileResponse through profileResponseListener. On a 200 reply the session is updated and
 * the screen closes. onCreate must run first because it creates alertHelper, accountSession and
 * the profile listener, and onCreateView binds every field the other methods read.
 * AppUrls.COUNTRY_CODE sets the zip rules, while the session country "CR" chooses the province
 * list over the state list.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are null until onCreateView binds them, so validation, submit and response
 * handling must only run after the view exists.
 */
public class SettingsEditProfileFragment extends SettingsBaseFragment {
    private HertzDINNextLTProRegularEditText firstNameField;
    private HertzDINNextLTProRegularEditText lastNameField;
    private HertzDINNextLTProRegularEditText emailField;
    private HertzDINNextLTProRegularEditText phoneField;
    private HertzDINNextLTProRegularEditText titleField;
    private HertzDINNextLTProRegularEditText addressField;
    private HertzDINNextLTProRegularEditText address2Field;
    private HertzDINNextLTProRegularEditText cityField;
    /**
     * Holds either provinceAdapter or stateAdapter, depending on the session country. Its selected
     * label is used as a key into the matching map in submitProfile.
     */
    private Spinner stateSpinner;
    private HertzDINNextLTProRegularEditText zipCodeField;
    private HertzDINNextLTProRegularEditText companyField;

    /**
     * Root container; its touch listener dismisses the keyboard.
     */
    private RelativeLayout scrollView;

    /**
     * Null from the constructor until onCreate. It shows alerts, URL-encodes query values and
     * supplies the state and province maps and state names.
     */
    private DialogHelper alertHelper;
    /**
     * Created once in onCreate and handed to every profile request in submitProfile.
     */
    private StringCallback profileResponseListener;
    /**
     * Replaced with a new callback on each checkEmailExists call.
     */
    private StringCallback emailResponseListener;
    /**
     * Shared session instance. It supplies the values shown in the form and receives the edited
     * values after a successful save.
     */
    private UserSession accountSession;


    /**
     * Built in onCreateView over the key sets of the province and state maps; only one is attached
     * to stateSpinner.
     */
    private FontStringAdapter provinceAdapter, stateAdapter;

    /**
     * The real helper is created in onCreate, because resources and the activity are not yet
     * usable here.
     */
    public SettingsEditProfileFragment() {
        alertHelper = null;
    }

   
    /**
     * Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was forced open
     * on screen.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            //Hide the keyboard
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

  
    /**
     * Sends the three values as encoded query parameters to the email validation service, and only
     * continues to submitProfile when the reply says the email is free. Every other outcome ends
     * in an alert, except a JSON reply with no EMAIL_EXIST key, which ends silently.
     */
    public void checkEmailExists(String _emai, String _firstName, String _lastName) {
        emailResponseListener = new StringCallback() {
            @Override
            public void onResult(String _response) {
                try {

                    if (_response != null || !_response.equals("")) {
                        // The plain replies "701" and "700" are not JSON, so they are matched
                        // before parsing: 701 shows server_down and 700 shows connection_retry.
                        if (_response == "701" || _response.equals("701")) {
                            alertHelper.showAlert(getResources().getString(R.string.error_title),
                                    getResources().getString(R.string.server_down), getActivity());

                        } else if (_response == "700" || _response.equals("700")) {
                            alertHelper.showAlert(getResources().getString(R.string.error_title),
                                    getResources().getString(R.string.connection_retry), getActivity());

                        } else {

                            JSONObject json = new JSONObject(_response);

                            // An empty object such as {} skips to the generic oops alert below.
                            if (json.length() > 0) {
                                // A reply without EMAIL_EXIST ends here with no alert and no
                                // submit.
                                if (!json.has("EMAIL_EXIST")) {
                                    return;
                                }
                                // Only an exact "NO" submits. For example, "no" in lowercase
                                // matches neither branch and falls through to the Status Message
                                // check.
                                if (json.getString("EMAIL_EXIST").equals("NO")) {
                                    submitProfile();
                                } else if (json.getString("EMAIL_EXIST").equals("YES")) {

                                    alertHelper.showAlert(getResources().getString(R.string.error_title),
                                            getResources().getString(R.string.email_already_exists), getActivity());


                                } else if (json.has("Status Message")) {

                                    // Reached only when EMAIL_EXIST is neither YES nor NO. The
                                    // server's own message is shown; without one, nothing happens.
                                    String error_msg = json.getString("Status Message");

                                    alertHelper.showAlert(getResources().getString(R.string.error_title),
                                            error_msg, getActivity());

                                }

                            } else {

                                alertHelper.showAlert(getResources().getString(R.string.error_headertitle),
                                        getResources().getString(R.string.alert_oops), getActivity());

                            }
                        }
                    }


                } catch (Exception _e) {
                    // Catches parse errors and any runtime exception raised in the callback, then
                    // falls back to the generic alert.
                    AppLogger.debug("SettingsEditProfile", "isEmailExists(model)" + _e);

                    alertHelper.showAlert(getResources().getString(R.string.error_headertitle),
                            getResources().getString(R.string.alert_oops), getActivity());

                    _e.printStackTrace();
                }
            }
        };

        // The email and the first and last names pass through encodeForUrl.
        String locationURL = "https://api.rentals.example/c/aem/servlets/myaccservices/app.validateEmail.json?Email=" + alertHelper.encodeForUrl(_emai)
                + "&FirstName=" + alertHelper.encodeForUrl(_firstName) + "&LastName=" +
                alertHelper.encodeForUrl(_lastName);

        // The body is null, so the URL carries all the data; the reply is delivered to
        // emailResponseListener.
        HertzServiceLoader emailServiceTask = new HertzServiceLoader(null, locationURL, emailResponseListener, getActivity());
        // The keyboard is hidden only when the loader reports its task as running.
        if (emailServiceTask.isTaskRunning()) {
            hideKeyboard();
        }


    }

   
    /**
     * Builds a JSON body from the form and session, then hands it to the loader with
     * profileResponseListener, whose non-null replies reach handleProfileResponse. It performs no
     * validation of its own, so callers go through validateAndSave or the email check first.
     */
    public void submitProfile() {

        String email = emailField.getText().toString();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String phone = phoneField.getText().toString();
        String title = titleField.getText().toString();
        // The stored branch code takes priority. companyField is read only when that code is
        // empty, which matches onCreateView making companyField editable only in that case.
        String companyName = accountSession.getBranchCode();
        String address = addressField.getText().toString();
        String address2 = address2Field.getText().toString();
        String city = cityField.getText().toString();
        String zipCode = zipCodeField.getText().toString();

        String postURL = "https://api.rentals.example/c/mobile/servlets/myaccservices/app.createprofile.json?";

        JSONObject mainObj = new JSONObject();

        try {
            // Empty values are left out of the body rather than sent as "". For example, a blank
            // second address line produces no AddressLine2 key.
            if (email != null && !email.equals("")) {
                mainObj.put("Email", email);
            }

            // UserID comes from the session, so it still names the stored account even when the
            // Email field holds a new address.
            if (accountSession.getEmail() != null && !accountSession.getEmail().equalsIgnoreCase("")) {
                mainObj.put("UserID", accountSession.getEmail());
            }

            if (firstName != null && !firstName.equalsIgnoreCase("")) {
                mainObj.put("FirstName", firstName.trim());
            }

            if (lastName != null && !lastName.equalsIgnoreCase("")) {
                mainObj.put("LastName", lastName.trim());
            }

            if (phone != null && !phone.equalsIgnoreCase("")) {
                mainObj.put("Phone", phone.trim());
            }

            // Title also skips a value of exactly one space; longer whitespace passes this test
            // and is trimmed to "".
            if (title != null && !title.equalsIgnoreCase("") && !title.equalsIgnoreCase(" ")) {
                mainObj.put("Title", title.trim());
            }

            if (companyName != null && !companyName.equalsIgnoreCase("")) {
                mainObj.put("CompanyName", companyName);
            } else {
                mainObj.put("CompanyName", companyField.getText().toString().trim());
            }

            if (address != null && !address.equalsIgnoreCase("")) {
                mainObj.put("StreetAddress", address);
            }
            if (address2 != null && !address2.equalsIgnoreCase("")) {
                mainObj.put("AddressLine2", address2);
            }
            if (city != null && !city.equalsIgnoreCase("")) {
                mainObj.put("City", city.trim());
            }
            if (zipCode != null && !zipCode.equalsIgnoreCase("")) {
                mainObj.put("ZipCode", zipCode.trim());
            }
            // Both security fields are always sent with the fixed value "none".
            mainObj.put("SecurityQuestion", "none");
            mainObj.put("SecurityAnswer", "none");

            if (accountSession.getDropoffLocation() != null && !accountSession.getDropoffLocation().equalsIgnoreCase("")) {
                mainObj.put("getEmailCheck", accountSession.getDropoffLocation());
            }

            // Non-ESP users send State, DlState, DlNumber and Country only when both session
            // getState and getDuration are non-null. ESP users send State, AccountNumber and
            // Country only when getPickupLocation is non-null. Otherwise no State key is sent at
            // all.
            if (!accountSession.isEspUser()) {
                if (accountSession.getState() != null && accountSession.getDuration() != null) {
                    // The spinner label is looked up in the province map for country CR and in the
                    // state map otherwise. A label with no entry yields null, and org.json removes
                    // the key rather than storing null.
                    mainObj.put("State", (accountSession.getCountry().equals("CR") ? alertHelper.getProvinceMap() : alertHelper.getStateMap()).get(stateSpinner.getSelectedItem().toString()));
                    mainObj.put("DlState", accountSession.getState());
                    mainObj.put("DlNumber", accountSession.getDuration());
                    mainObj.put("Country", accountSession.getCountry());

                }
            } else {
                if (accountSession.getPickupLocation() != null) {
                    mainObj.put("State", (accountSession.getCountry().equals("CR") ? alertHelper.getProvinceMap() : alertHelper.getStateMap()).get(stateSpinner.getSelectedItem().toString()));
                    mainObj.put("AccountNumber", accountSession.getPickupLocation());
                    mainObj.put("Country", accountSession.getCountry());
                }
            }

        } catch (JSONException e) {
            // The error is only printed, and the request below still goes out with whatever keys
            // were added before it.
            e.printStackTrace();
        }

        AppLogger.debug("Edit Target", postURL + (String) null);

        // Sends the JSON body to the profile URL; the reply comes back through
        // profileResponseListener.
        HertzServiceLoader profileServiceTask =
                new HertzServiceLoader(mainObj, postURL, profileResponseListener, getActivity());
        if (profileServiceTask.isTaskRunning()) {
            hideKeyboard();
        }
    }

    
    /**
     * Handles the profile service reply. A null or empty reply, or JSON without "Status Code",
     * shows server_down. Code "200" copies the form into the session and leaves the screen. Code
     * "500" shows the server's message. Any other code does nothing visible.
     */
    public void handleProfileResponse(String _response) {

        try {

            if (_response == null || _response == "") {

                alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
                        getResources().getString(R.string.server_down), getActivity());
            } else {

                JSONObject transactionObj = new JSONObject(_response);
                if (transactionObj.has("Status Code")) {
                    String statusCode = transactionObj.getString("Status Code");
                    // getString throws when "Status Message" is absent, which sends control to the
                    // catch block and its server_down alert.
                    String statusMessage = transactionObj.getString("Status Message");

                    if (statusCode.equals("200")) {
                        // The form values are written back through the same session getter and
                        // setter pairings used to fill the fields in onCreateView.
                        accountSession.setPhone(firstNameField.getText().toString().trim());
                        accountSession.setLastName(lastNameField.getText().toString().trim());
                        accountSession.setAccountId(emailField.getText().toString().trim());
                        accountSession.setFirstName(phoneField.getText().toString().trim());
                        accountSession.setTitle(titleField.getText().toString().trim());
                        accountSession.setCompanyName(companyField.getText().toString().trim());
                        accountSession.setStreetAddress(addressField.getText().toString());
                        accountSession.setAddressLine2(address2Field.getText().toString());
                        accountSession.setCity(cityField.getText().toString().trim());
                        accountSession.setStateName(stateSpinner.getSelectedItem().toString().trim());
                        accountSession.setPostalCode(zipCodeField.getText().toString());
                        // Marks the session so other code can tell the profile was changed.
                        accountSession.setProfileUpdated(true);
                        // Values of two characters or fewer leave the country code untouched. The
                        // pattern needs at least one letter or space plus only letters, digits and
                        // spaces. For example, "K1A 0B1" and even "902 10" give CR, while "90210"
                        // gives HG.
                        if (accountSession.getCarType() != null && accountSession.getCarType().length() > 2) {
                            // Postal codes containing letters are treated as Canadian
                            if (accountSession.getCarType().matches("^(?=.*[a-zA-Z ])([a-zA-Z0-9 ]+)$")) {
                                accountSession.setCountryCode("CR");
                            } else {
                                accountSession.setCountryCode("HG");
                            }
                        }
                        // Shows the server's success message, then pops this screen through the
                        // activity's back handling.
                        Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();

                    } else if (statusCode.equals("500")) {

                        // Shows the server's message for a 500. Any other status code falls
                        // through with no alert.
                        alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
                                statusMessage, getActivity());

                    }
                } else {
                    alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
                            getResources().getString(R.string.server_down), getActivity());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported to the user as the server being down.
            alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
                    getResources().getString(R.string.server_down), getActivity());
        }
    }

   
    public void validateAndSave() {
        if (validateForm()) {

            String emailID = emailField.getText().toString().trim();
            String firstName = firstNameField.getText().toString().trim();
            String lastName = lastNameField.getText().toString().trim();

            if (accountSession.getEmail().equals(accountSession.getAccountId()) &&
                    !emailID.trim().equals(accountSession.getAccountId())) {
                checkEmailExists(emailID, firstName, lastName);
            } else {
                submitProfile();
            }
        }
    }

    
    /**
     * An empty string shows email_validate and returns false. A match with Android's EMAIL_ADDRESS
     * pattern returns true. Anything else shows invalid_email and returns false. The input is not
     * trimmed, so a trailing space fails the pattern.
     */
    public boolean validateEmail(String emailAddress) {

        if (emailAddress.isEmpty()) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.email_validate), getActivity());
        } else if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
        } else {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.invalid_email), getActivity());
        }
        return false;
    }


    
    /**
     * Checks the fields in a fixed order and alerts only on the first failure, so the user sees
     * one message at a time. It returns true only when every check passes.
     */
    public boolean validateForm() {
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String phone = phoneField.getText().toString();
        if (firstName.isEmpty() || firstName.trim().length() == 0) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.firstname_validate), getActivity());
        } else if (!firstName.matches("[a-zA-Z ]+")) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.name_validate), getActivity());
        } else if (lastName.isEmpty() || lastName.trim().length() == 0) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.lastname_validate), getActivity());
        } else if (!lastName.matches("[a-zA-Z ]+")) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.name_validate), getActivity());
        } else if (!validateEmail(emailField.getText().toString())) {
            return false;
        } else if (phone.isEmpty()) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.phoneno_validate), getActivity());
        } else if (phone.replaceAll("\\D", "").length() > 10) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.phoneno_digits), getActivity());
        } else if (phone.replaceAll("\\D", "").length() < 10) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.phoneno_validation), getActivity());
        } else if (titleField.getText().toString().isEmpty()) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.title_validate), getActivity());
        } else if (addressField.getText().toString().isEmpty() || addressField.getText().toString().trim().length() == 0) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.streetAddress_validate), getActivity());
        } else if (cityField.getText().toString().isEmpty() || cityField.getText().toString().trim().length() == 0) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.cityName_validate), getActivity());
        } else if ("Select Province".equals(stateSpinner.getSelectedItem())) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.state_validate_ca), getActivity());
        } else if (stateSpinner.getSelectedItem() == null || stateSpinner.getSelectedItem().equals("Select State")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.state_validate), getActivity());
        } else if (zipCodeField.getText().toString().isEmpty()) {

            // The wording of the alert follows AppUrls.COUNTRY_CODE, not the session's country.
            if (AppUrls.COUNTRY_CODE.equals("CA")) {
                alertHelper.showAlert(getResources().getString(R.string.error_title),
                        getResources().getString(R.string.zipcode_validate_ca), getActivity());
            } else {
                alertHelper.showAlert(getResources().getString(R.string.error_title),
                        getResources().getString(R.string.zipcode_validate), getActivity());
            }
        } else if (AppUrls.COUNTRY_CODE.equals("US") && zipCodeField.getText().length() != 5) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.invalid_zipcode), getActivity());
        } else if (AppUrls.COUNTRY_CODE.equals("CA") && zipCodeField.getText().toString().replaceAll("\\s+", "").length() < 6) {

            alertHelper.showAlert(getResources().getString(R.string.error_title),
                    getResources().getString(R.string.canada_zipcode_validation), getActivity());
        } else {
            return true;
        }
        return false;
    }



    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set on the host activity's whole window, which keeps its content out of
        // screenshots and non-secure displays.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        alertHelper = new DialogHelper();
        // Both objects are created here so that onCreateView, which the fragment lifecycle runs
        // after onCreate, can already use them.
        accountSession = UserSession.getInstance(getActivity());

        profileResponseListener = new StringCallback() {
            @Override
            public void onResult(String _response) {
                // A null reply is dropped without any alert.
                if (_response != null) {
                    handleProfileResponse(_response);
                }
            }
        };

        // Gives the analytics library its context and turns on its debug logging; onPause and
        // onResume then drive its lifecycle collection.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    
    /**
     * Inflates the form, sets the zip field's rules by app country, fills the spinner and every
     * field from the session, and locks the company field when a stored value exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_edit_profile, container, false);

        scrollView = (RelativeLayout) view.findViewById(R.id.editprfl_scrollview);
        // Returning false lets the touch continue to other handlers after the keyboard is
        // dismissed.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), 0);
                }
                return false;
            }
        });

        firstNameField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_firstname);

        lastNameField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_lastname);

        emailField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_email);

        phoneField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_phno);

        titleField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_title);

        companyField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_company);

        addressField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_address);

        address2Field = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_address2);

        cityField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_city);


        stateSpinner = (Spinner) view.findViewById(R.id.editprfl_state_spinner);



        HertzGothamNarrowBookTxtView profileState_text = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.editprfl_statetext);

        HertzGothamNarrowBookTxtView profileZip_text = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.editprfl_ziptext);

        zipCodeField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.editprfl_zipcode);


        // For CA, the field accepts the characters listed in zip_digits_ca and at most 7 of them,
        // which fits a value like "K1A 0B1". Elsewhere it uses a number keyboard and a 5-character
        // limit, matching the US length check in validateForm.
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            profileZip_text.setText("Postal Code:");
            profileState_text.setText("Province:");
            zipCodeField.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits_ca)));
            zipCodeField.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(7);
            zipCodeField.setFilters(FilterArray);
            zipCodeField.setHint(getResources().getString(R.string.profileInfo_zipcode_ca));
        } else {
            profileZip_text.setText("Zip Code:");
            profileState_text.setText("State:");
            zipCodeField.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits)));
            zipCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(5);
            zipCodeField.setFilters(FilterArray);
            zipCodeField.setHint(getResources().getString(R.string.profileInfo_zipcode));
        }


        // The company name can only be edited when none is stored yet
        if (accountSession.getBranchCode() == null || accountSession.getBranchCode().equalsIgnoreCase("")) {
            companyField.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            companyField.setFocusable(true);
            companyField.setClickable(true);
        } else {
            // With no input type and no focus, the stored company stays visible but cannot be
            // edited, and submitProfile sends the stored branch code instead.
            companyField.setInputType(InputType.TYPE_NULL);
            companyField.setFocusable(false);
            companyField.setClickable(false);
        }

        stateSpinner = (Spinner) view.findViewById(R.id.editprfl_state_spinner);
        // Hides the keyboard before the dropdown opens. Returning false lets the spinner still
        // handle the touch.
        stateSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) SettingsEditProfileFragment.this
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(stateSpinner.getWindowToken(), 0);

                return false;
            }

        });
        // Each adapter lists its map's keys, so the selected label can later be looked up in the
        // same map in submitProfile.
        provinceAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item,
                new ArrayList<String>(alertHelper.getProvinceMap().keySet()));

        stateAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item,
                new ArrayList<String>(alertHelper.getStateMap().keySet()));


        AppLogger.debug("CAN STATE", accountSession.getRateCode());

        // No adapter is attached when the session country is null; the selection then stays null
        // and validateForm stops at state_validate.
        if (accountSession.getCountry() != null) {
            String state = "";

            // A value longer than two characters is used as the label directly, such as "Ontario".
            // A value of two characters or fewer, such as "ON", is passed through
            // alertHelper.getStateName first.
            if (accountSession.getRateCode() != null && !accountSession.getRateCode().equalsIgnoreCase("")) {
                if (accountSession.getRateCode().length() > 2) {
                    state = accountSession.getRateCode();
                } else {

                    state = alertHelper.getStateName(accountSession.getRateCode(), getActivity());
                }


            }

            if (accountSession.getCountry().equals("CR")) {
                stateSpinner.setAdapter(provinceAdapter);
                stateSpinner.setSelection(provinceAdapter.getPosition(state));
                AppLogger.debug("state position111", provinceAdapter.getPosition("ON") + "");
            } else {
                stateSpinner.setAdapter(stateAdapter);
                stateSpinner.setSelection(stateAdapter.getPosition(state));
            }
        }


        // Each field is filled from the session getter paired with it here; handleProfileResponse
        // writes the edited values back through the matching setters.
        firstNameField.setText(accountSession.getPhone());
        lastNameField.setText(accountSession.getAddress());
        emailField.setText(accountSession.getAccountId());
        phoneField.setText(accountSession.getFirstName());
        titleField.setText(accountSession.getCompanyCode());
        companyField.setText(accountSession.getBranchCode());
        addressField.setText(accountSession.getPickupDate());
        // A stored literal "null" string is shown as an empty field.
        address2Field.setText(accountSession.getRentalDate().equals("null") ? "" : accountSession.getRentalDate());


        cityField.setText(accountSession.getCity());


        zipCodeField.setText(accountSession.getCarType());

        return view;
    }

    
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the analytics library's lifecycle collection while the screen is hidden.
        Config.pauseCollectingLifecycleData();
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // Resumes lifecycle collection, then reports the editProfile screen state along with the
        // session's analytics data for it.
        Config.collectLifecycleData(getActivity());

        Analytics.trackState("myaccount:settings:editProfile",
                UserSession.getInstance(getActivity()).getAnalyticsData("myaccount:settings:editProfile"));
    }

}
