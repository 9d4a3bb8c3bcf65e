/*
 * Collects a new customer's profile (name, email, phone, title, company, address, state, postal
 * code, driver licence) and passes it on to the password step. Tapping the next button runs
 * validateForm, then validateEmail posts name and email. Only a "200" status there leads to
 * verifyDriverLicense, and only a "200" from that check copies every field into the shared
 * UserSession and opens NewPasswordFragment. The session's country is set to AppUrls.BRAND_CODE in
 * onCreateView and later compared with "CR" to pick province or state lookups, so the view must be
 * built before any network step runs.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.settings.ui.PrivacyPolicyFragment;
import com.lansara.hercmobileapp.settings.ui.TermsFragment;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The next button's clicks come here through the View.OnClickListener interface, and alertHelper
 * and session come from LoginBaseFragment.
 */
public class ProfileInformationFragment extends LoginBaseFragment implements View.OnClickListener {

    private FontManager fontManager;
    /**
     * Shared session from UserSession.getInstance; it also receives the form values and is handed
     * to the next fragment.
     */
    private UserSession accountModel;
    private HertzDINNextLTProBoldButton nextButton;
    private Spinner stateSpinner, newStateSpinner;

    private HertzDINNextLTProRegularEditText firstNameEdit, lastNameEdit, emailEdit, phoneEdit, titleEdit, companyNameEdit, address1Edit, address2Edit, cityEdit, zipCodeEdit, driverLicenseEdit;
    /**
     * Display names shown in both state spinners, taken from the key set of the province or state
     * map chosen in onCreate.
     */
    private ArrayList<String> stateNames = new ArrayList<>();
    /**
     * One adapter is set on both spinners, so both offer the same list in the same order.
     */
    private FontStringAdapter stateAdapter;
    private CheckBox securityQuestionCheckbox;
    private HertzVitesseBoldTextView headerText;
    private HertzDINNextLTProBoldTxtView receivedName;
    private HertzGothamNarrowBookTxtView receivedEmail;
    /**
     * Notice text from R.string.regular_email; its last characters are turned into terms and
     * privacy links by fixed offsets from its end.
     */
    private String emailNotice;
    private LinearLayout profileLayout;
    /**
     * Assigned on each verifyDriverLicense call, so it always holds the most recent licence-check
     * callback.
     */
    private StringCallback responseListener;
    private HertzGothamNarrowBookTxtView rentalEmailText;

    /**
     * Builds a dialog from the popup_confirmation layout with the given title and message, and its
     * OK button dismisses it. It is used for the server's "Status Message" when the licence check
     * fails; any exception while inflating or showing is logged, not thrown.
     */
    public void showAlertDialog(String alertTitle, String dialogMsg, Context context) {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.popup_confirmation, null);
            final Button okButton = (Button) dialogView.findViewById(R.id.okbutton);
            TextView alertTitleView = (TextView) dialogView.findViewById(R.id.alertTitlePopUp);
            alertTitleView.setText(alertTitle);
            TextView dialogTextView = (TextView) dialogView.findViewById(R.id.DialogPopUp);
            dialogTextView.setText(dialogMsg);
            dialogBuilder.setView(dialogView);
            final AlertDialog dialog = dialogBuilder.create();
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError("LoginBaseFragment", "Exception in Launching Alert Dialog" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // validateForm has already shown its own alert when it returns false, so nothing more is
        // done here.
        if (validateForm()) {
            // The first name, last name and email texts go into setPhone, setAddress and
            // setAccountId, and validateEmail reads them back with the matching getters.
            accountModel.setPhone(firstNameEdit.getText().toString());
            accountModel.setAddress(lastNameEdit.getText().toString());
            accountModel.setAccountId(emailEdit.getText().toString());
            validateEmail(accountModel);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays
        // while this form holds personal data.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        accountModel = UserSession.getInstance(getActivity());
        // Brand "CR" lists province names; every other brand lists state names. Each name is a map
        // key whose value is looked up again when the form is submitted.
        stateNames = AppUrls.BRAND_CODE.equals("CR") ? new ArrayList<String>(alertHelper.getProvinceMap().keySet()) : new ArrayList<String>(alertHelper.getStateMap().keySet());
        stateAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.spinner_textview, stateNames);
        fontManager = FontManager.getInstance(getContext());
        // Gives the Adobe Mobile SDK its context before onResume starts lifecycle collection and
        // tracks the page.
        Config.setContext(getActivity());
        Config.setDebugLogging(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_information, container, false);
        headerText = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.prfl_info_header));

        profileLayout = (LinearLayout) view.findViewById(R.id.prfl_info);
        // Touching empty form space hides the soft keyboard. Returning false leaves the touch to
        // normal handling.
        profileLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

        receivedName = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.received_name);
        receivedEmail = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.received_email_id);
        // Joins the two session values that onClick fills from the first and last name fields, so
        // the header shows them as "first last".
        receivedName.setText(accountModel.getPhone() + " " + accountModel.getAddress());
        receivedEmail.setText(accountModel.getAccountId());
        securityQuestionCheckbox = (CheckBox) view.findViewById(R.id.secur_que_checkbox);
        firstNameEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.acct_firstname_edittext);
        lastNameEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.acct_lastname_edittext);
        emailEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.acct_emailID_edittext);
        phoneEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_phone_no);
        titleEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_title);
        companyNameEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_company_name);
        address1Edit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_address1);
        address2Edit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_address2);
        cityEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_city);
        zipCodeEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_zipcode);
        // Canadian codes allow the characters in zip_digits_ca, up to 7 of them, so "A1B 2C3" fits
        // with its space. Other countries get a numeric keyboard and a 5-character limit.
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            zipCodeEdit.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits_ca)));
            zipCodeEdit.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            zipCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            zipCodeEdit.setHint(getResources().getString(R.string.profileInfo_zipcode_ca));
        } else {
            zipCodeEdit.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits)));
            zipCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            zipCodeEdit.setHint(getResources().getString(R.string.profileInfo_zipcode));
        }
        HertzGothamNarrowBookTxtView driverLicenseTextView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.newprofile_driver_lic_text);
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            driverLicenseTextView.setText(getResources().getString(R.string.profileInfo_dlText_ca));
        } else {
            driverLicenseTextView.setText(getResources().getString(R.string.profileInfo_dlText));
        }
        newStateSpinner = (Spinner) view.findViewById(R.id.newprofile_newstate_spinner);
        newStateSpinner.setAdapter(stateAdapter);
        newStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-applies the position the user picked; the value is only read later through
                // getSelectedItem.
                newStateSpinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing
            }
        });

        // Hides the keyboard before the dropdown opens. Returning false lets the spinner still
        // handle the touch and show its list.
        newStateSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(newStateSpinner.getWindowToken(), 0);
                return false;
            }
        });

        // Sets the country that verifyDriverLicense later compares with "CR", through session, to
        // choose between the province and state maps.
        accountModel.setCountry(AppUrls.BRAND_CODE);
        driverLicenseEdit = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.newprofile_dl_no);
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            driverLicenseEdit.setHint(getResources().getString(R.string.exist_driver_license_ca));
        } else {
            driverLicenseEdit.setHint(getResources().getString(R.string.exist_driver_license));
        }

        // This spinner picks the licence-issuing state, while newStateSpinner picks the address
        // state.
        stateSpinner = (Spinner) view.findViewById(R.id.newprofile_state_spinner);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stateSpinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Donothing
            }
        });
        stateSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(stateSpinner.getWindowToken(), 0);
                return false;
            }
        });
        nextButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.button_next_profileinfo);
        nextButton.setOnClickListener(this);
        emailNotice = (getResources().getString(R.string.regular_email));
        SpannableStringBuilder emailNote = new SpannableStringBuilder(emailNotice);

        // Opens the terms screen in account_frag_container on the back stack, with HEADER_ENABLE
        // set to true.
        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                TermsFragment termsFragment = new TermsFragment();
                Bundle args = new Bundle();
                args.putBoolean("HEADER_ENABLE", true);
                termsFragment.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.account_frag_container, termsFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

            // The link keeps its clickable behaviour but is drawn without an underline.
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        // The terms link covers the characters from 32 to 19 before the end. For a 100-character
        // notice that is indices 68 to 81. The string must be at least 32 characters long, or
        // setSpan throws IndexOutOfBoundsException.
        emailNote.setSpan(terms, emailNotice.length() - 32, emailNotice.length() - 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The black colour and the bold typeface are set on exactly the same range as the link, so
        // all three span the same characters.
        emailNote.setSpan(new ForegroundColorSpan(Color.BLACK), emailNotice.length() - 32, emailNotice.length() - 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomTypefaceSpan profileInfoBoldTermsCheckBoxTextSpan = new CustomTypefaceSpan(fontManager.getBoldTypeface());
        emailNote.setSpan(profileInfoBoldTermsCheckBoxTextSpan, emailNotice.length() - 32, emailNotice.length() - 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder emailNote1 = new SpannableStringBuilder(emailNotice);
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyFragment privacyFragment = new PrivacyPolicyFragment();
                Bundle args = new Bundle();
                args.putBoolean("HEADER_ENABLE", true);
                privacyFragment.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.account_frag_container, privacyFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        // The privacy link covers the last 15 characters; for a 100-character notice that is
        // indices 85 to 100.
        emailNote.setSpan(privacy, emailNotice.length() - 15, emailNotice.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailNote.setSpan(new ForegroundColorSpan(Color.BLACK), emailNotice.length() - 15, emailNotice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomTypefaceSpan profileInfoBoldTermCheckBoxTextSpan1 = new CustomTypefaceSpan(fontManager.getBoldTypeface());
        emailNote.setSpan(profileInfoBoldTermCheckBoxTextSpan1, emailNotice.length() - 15, emailNotice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rentalEmailText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.rental_email_text);
        // Without LinkMovementMethod the clickable spans would draw but never receive taps.
        rentalEmailText.setMovementMethod(LinkMovementMethod.getInstance());
        rentalEmailText.setText(emailNote);


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing collection here pairs with collectLifecycleData in onResume, so analytics
        // sessions follow this fragment's visibility.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(getActivity());
        // Records a page view for the new-account profile step, with the page status map the
        // session keeps for that same page name.
        Analytics.trackState("myaccount:create-account:new:profile", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:create-account:new:profile"));
    }


    /**
     * Second network step, started only by validateEmail after a "200". It sends the country, the
     * licence state code and the licence number, and on success saves the whole form and moves to
     * the password screen.
     */
    public void verifyDriverLicense() {

        responseListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // "701" and "700" come back as plain strings, not JSON, so they are checked
                    // before parsing. A null result throws here and the catch below logs it.
                    if (result == "701" || result.equals("701")) {
                        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                    } else if (result == "700" || result.equals("700")) {
                        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                    } else {

                        JSONObject driverVerifyObj = new JSONObject(result);
                        // A missing "Status Code" key makes getString throw JSONException, which
                        // the catch logs without showing an alert.
                        if (driverVerifyObj.getString("Status Code").equals("200")) {

                            // Each form field is stored under the session setter shown, and
                            // NewPasswordFragment receives the session with these values.
                            accountModel.setPhone(firstNameEdit.getText().toString());
                            accountModel.setAddress(lastNameEdit.getText().toString());
                            accountModel.setAccountId(emailEdit.getText().toString());
                            accountModel.setFirstName(phoneEdit.getText().toString());
                            accountModel.setCompanyCode(titleEdit.getText().toString());
                            accountModel.setBranchCode(companyNameEdit.getText().toString());
                            accountModel.setPickupDate(address1Edit.getText().toString());
                            accountModel.setRentalDate(address2Edit.getText().toString());
                            accountModel.setCity(cityEdit.getText().toString());
                            accountModel.setCarType(zipCodeEdit.getText().toString());
                            accountModel.setDuration(driverLicenseEdit.getText().toString());
                            String rateCode = "";
                            String stateCode = "";
                            // Maps each spinner's display name back to its code in the province or
                            // state map. The address-state code goes to setRateCode and the
                            // licence-state code to setState.
                            stateCode = session.getCountry().equals("CR") ? alertHelper.getProvinceMap().get(newStateSpinner.getSelectedItem().toString()) : alertHelper.getStateMap().get(newStateSpinner.getSelectedItem().toString());
                            rateCode = session.getCountry().equals("CR") ? alertHelper.getProvinceMap().get(stateSpinner.getSelectedItem().toString()) : alertHelper.getStateMap().get(stateSpinner.getSelectedItem().toString());
                            AppLogger.logDebug("LoginBaseFragment", "Code="+rateCode+"State=="+stateSpinner.getSelectedItem().toString());
                            AppLogger.logDebug("FRAG", "STATE==" + rateCode);
                            accountModel.setState(rateCode);
                            accountModel.setRateCode(stateCode);
                            hideKeyboard();
                            // The security question checkbox is saved as the string "true" or
                            // "false" through setDropoffLocation.
                            accountModel.setDropoffLocation(String.valueOf(securityQuestionCheckbox.isChecked()));
                            NewPasswordFragment newPasswordFragment = new NewPasswordFragment();
                            Bundle args = new Bundle();
                            // Tells the password screen to label its action "Sign Up".
                            args.putString("buttonName", "Sign Up");
                            newPasswordFragment.setArguments(args);

                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.account_frag_container, newPasswordFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                            // setAccount is called after commit, which only schedules the
                            // transaction, on the same instance that was added.
                            newPasswordFragment.setAccount(accountModel);
                        } else {
                            showAlertDialog(getResources().getString(R.string.error_title), driverVerifyObj.getString("Status Message"), getActivity());
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, a missing key or a null result all end here as a debug log,
                    // so the user sees no message.
                    AppLogger.logDebug("ExistingCustFragment", "navigation(model)" + e);
                    e.printStackTrace();

                }
            }
        };

        // The same lookup as in the success path, done now to send the licence-issuing state's
        // code with the request.
        String driverLicenseState = session.getCountry().equals("CR") ? alertHelper.getProvinceMap().get(stateSpinner.getSelectedItem().toString()) : alertHelper.getStateMap().get(stateSpinner.getSelectedItem().toString());
        // The encoded number is used only in the URL string. The JSON body below carries the raw
        // text.
        String driverLicenseNumber = URLEncoder.encode(driverLicenseEdit.getText().toString());

        String URL = "https://mobile-api.example/c/web/servlets/services/verifyDL.json?countryCode=" + session.getCountry() + "&dlState=" + driverLicenseState + "&dlNumber=" + driverLicenseNumber;
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("countryCode", session.getCountry());
            requestObject.put("dlState", driverLicenseState);
            requestObject.put("dlNumber", driverLicenseEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loader gets the JSON body, the verifyDL endpoint, the callback and the activity, and
        // the server's answer comes back through responseListener.onResult.
        HertzServiceLoader loadService = new HertzServiceLoader(requestObject, "https://mobile-api.example/c/web/servlets/services/verifyDL.json?", responseListener, getActivity());
    }

    /**
     * First network step, started from onClick. It also stores the model as the base fragment's
     * session, which verifyDriverLicense then reads for the country code.
     */
    public void validateEmail(final UserSession model) {
        session = model;

        StringCallback responseListener = new StringCallback() {
            public void onResult(String result) {
                try {
                    // An empty or null result is ignored, so the user sees no alert.
                    if (result != null && !result.equals("")) {
                        if (result == "701" || result.equals("701")) {
                            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        } else if (result == "700" || result.equals("700")) {
                            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        } else {
                            JSONObject emailValidateObj = new JSONObject(result);
                            // A "200" status chains straight into the licence check. Otherwise an
                            // "EMAIL_EXIST" of "YES" gives the duplicate-email alert, and if
                            // neither applies, any "Status Message" is shown. If both keys are
                            // missing, getString throws and the catch logs it.
                            if (emailValidateObj.getString("Status Code").equals("200")) {
                                verifyDriverLicense();

                            } else if (emailValidateObj.getString("EMAIL_EXIST").equals("YES")) {

                                alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.email_validation_error), getActivity());
                            } else {
                                if (emailValidateObj.has("Status Message")) {
                                    alertHelper.showAlert(getResources().getString(R.string.serverissue_title), emailValidateObj.getString("Status Message"), getActivity());
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    AppLogger.logDebug("LoginBaseFragment", "navigation(model)" + e);
                    e.printStackTrace();

                }
            }
        };


        JSONObject requestObject = new JSONObject();
        try {
            // The email and names are read through getAccountId, getPhone and getAddress, the
            // setters onClick filled from the form.
            requestObject.put("Email",  model.getAccountId());
            requestObject.put("FirstName",  model.getPhone());
            requestObject.put("LastName", model.getAddress());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HertzServiceLoader loadService = new HertzServiceLoader(requestObject, "https://mobile-api.example/c/aem/servlets/myaccservices/validateEmail.json?", responseListener, getActivity());
    }


    /**
     * Replaces the session created in onCreate. Fields already bound in onCreateView keep the
     * values they showed.
     */
    public void setAccountModel(UserSession accountModel) {
        this.accountModel = accountModel;
    }

    /**
     * Checks the fields in a fixed order and shows one alert for the first failure. It returns
     * true only when every check passes; each failing branch either returns false or falls through
     * to the final return false.
     */
    public boolean validateForm() {

        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        String emailId = emailEdit.getText().toString().trim();

        // The name checks run on trimmed text and allow only ASCII letters and spaces, so
        // "Anne-Marie" fails and "  Ann " passes as "Ann".
        if (firstName.isEmpty()) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.firstname_validate), getActivity());

        } else if (!firstName.matches("[a-zA-Z ]+")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.name_validate), getActivity());
            return false;

        } else if (lastName.isEmpty()) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.lastname_validate), getActivity());
        } else if (!lastName.matches("[a-zA-Z ]+")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.name_validate), getActivity());
            return false;

        } else if (emailId.isEmpty()) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.email_validate), getActivity());
        } else if (!Patterns.EMAIL_ADDRESS.matcher((emailId)).matches()) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.invalid_email), getActivity());
            // Clears the bad address so the user retypes it from scratch.
            emailEdit.setText("");
            return false;
        } else if (phoneEdit.getText().toString().isEmpty()) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_validate), getActivity());
        } else if (phoneEdit.getText().toString().replaceAll("\\D", "").length() > 10) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_digits), getActivity());
            return false;
        } else if (phoneEdit.getText().toString().replaceAll("\\D", "").length() < 10) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_validation), getActivity());
            return false;
        } else if (!phoneEdit.getText().toString().matches("^(\\(\\d{3}\\)|\\d{3})[-]?\\d{3}[-]?\\d{4}$")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_validation), getActivity());
            return false;
        } else if (titleEdit.getText().toString().isEmpty() || titleEdit.getText().toString().trim().length() == 0) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.title_validate), getActivity());
        } else if (companyNameEdit.getText().toString().isEmpty() || companyNameEdit.getText().toString().trim().length() == 0) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.companyName_validate), getActivity());
        } else if (address1Edit.getText().toString().isEmpty() || address1Edit.getText().toString().trim().length() == 0) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.streetAddress_validate), getActivity());
        } else if (cityEdit.getText().toString().isEmpty() || cityEdit.getText().toString().trim().length() == 0) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.cityName_validate), getActivity());
        } else if (newStateSpinner.getSelectedItem().equals("Select Province")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.state_validate_ca), getActivity());
        } else if (newStateSpinner.getSelectedItem().equals("Select State")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.state_validate), getActivity());
        } else if (zipCodeEdit.getText().toString().isEmpty() || zipCodeEdit.getText().toString().trim().length() == 0) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), AppUrls.COUNTRY_CODE.equals("CA") ? getResources().getString(R.string.zipcode_validate_ca) : getResources().getString(R.string.zipcode_validate), getActivity());
        } else if (AppUrls.COUNTRY_CODE.equals("CA") && zipCodeEdit.getText().toString().replaceAll("\\s+", "").length() < 6) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.canada_zipcode_validation), getActivity());
        } else if (AppUrls.COUNTRY_CODE.equals("US") && zipCodeEdit.getText().length() != 5) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.invalid_zipcode), getActivity());
            return false;
        } else if (!Pattern.compile("^[A-Za-z]\\d[A-Za-z][ ]?\\d[A-Za-z]\\d$").matcher(zipCodeEdit.getText().toString()).matches() && AppUrls.COUNTRY_CODE.equals("CA")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.invalid_zipcode_ca), getActivity());
        } else if (newStateSpinner.getSelectedItem().equals("Select Province")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.state_validate_ca), getActivity());
        } else if (stateSpinner.getSelectedItem().equals("Select Province")) { //stateSpinner for dl on left
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.dl_state_validate), getActivity());
        } else if (stateSpinner.getSelectedItem().equals("Select State")) { //stateSpinner for dl on left
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.state_validate), getActivity());
        } else if (driverLicenseEdit.getText().toString().isEmpty()) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), AppUrls.COUNTRY_CODE.equals("CA") ? getResources().getString(R.string.licenseNo_validate_ca) : getResources().getString(R.string.licenseNo_validate), getActivity());
        } else if (driverLicenseEdit.getText().toString().length() < 6 && AppUrls.COUNTRY_CODE.equals("CA")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.unique_no_validate), getActivity());
        } else {
            return true;
        }

        return false;
    }
}
