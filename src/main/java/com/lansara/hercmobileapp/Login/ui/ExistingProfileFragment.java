/*
 * Shows an existing customer's profile form filled in from the shared UserSession and checks what
 * the user typed. It then asks a remote validateEmail service whether the email is taken, and on a
 * "NO" answer copies the form into the session and opens NewPasswordFragment. onCreate reads
 * session values and builds the state or province spinner adapter. onCreateView binds the views,
 * sets country-specific zip rules and builds the clickable terms and privacy text. A button click
 * runs validateInputs, which caches trimmed field values in fields. The email callback later reads
 * those cached values plus the spinner, zip field and checkbox directly, so validation must run
 * before the callback fires.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles clicks for the next button only; the two link spans in the email text have their own
 * anonymous handlers.
 */
public class ExistingProfileFragment extends LoginBaseFragment implements View.OnClickListener {

    private final String TAG = ExistingProfileFragment.class.getSimpleName();
    private LinearLayout profileLayout;
    private HertzVitesseBoldTextView header,companyNameText;
    private Spinner stateSpinner;
    private HertzDINNextLTProRegularEditText firstNameField, lastNameField, emailField, phoneField, addressLine1Field,
            addressLine2Field, cityField, titleField, zipField;
    private HertzGothamNarrowBookTxtView addressLine1Text, addressLine2Text, addressLine3Text,emailLinkText;
    private CheckBox securityQuestionCheckBox;
    /**
     * Trimmed copies of the text fields, rewritten by validateInputs on every attempt and read
     * later by the email callback; zip, state and checkbox are not cached and are read straight
     * from their views there.
     */
    private String firstName, lastName, email, phone, title, streetAddress, addressLine2, city, stateName;
    private FontStringAdapter stateAdapter;
    private StringCallback emailCheckCallback;
    private DialogHelper dialogHelper = null;
    UserSession profile;
    private FontManager fontManager;
    /**
     * Starts as an empty string so the "CR" comparisons in onCreate and in the callback still work
     * when the session has no country.
     */
    private String countryCode="";
    private String emailText;

    /**
     * Both lists are replaced in onCreate with the key sets of the DialogHelper state and province
     * maps.
     */
    ArrayList<String> stateNames = new ArrayList<>(), provinceNames = new ArrayList<>();



    @Override
    public void onClick(View v) {
        // validateInputs stops at the first failing rule and has already shown the matching alert,
        // so nothing more happens on false.
        if (validateInputs()) {
            // These three are stored before the call because checkEmailExists builds its query
            // from getAccountId, getPhone and getAddress of the model it receives; first name goes
            // through setPhone and last name through setAddress, matching that readback.
            profile.setPhone(firstName);
            profile.setAddress(lastName);
            profile.setAccountId(email);
            checkEmailExists(profile);

        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //for prevent screenshot or screen record
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        dialogHelper=new DialogHelper();
        // Any profile handed in earlier through setProfile is replaced here by the shared session
        // instance.
        profile = UserSession.getInstance(getActivity());

        stateNames = new ArrayList<>();
        stateNames.addAll(dialogHelper.getStateMap().keySet());
        provinceNames = new ArrayList<>();
        provinceNames.addAll(dialogHelper.getProvinceMap().keySet());
        // With no rate code, stateName stays null, and the spinner selection in onCreateView uses
        // whatever position the adapter reports for null.
        if (profile.getRateCode() == null || profile.getRateCode().equalsIgnoreCase("")) {

        } else {
            // Turns the session's rate code into a display name so it can be matched against the
            // spinner list.
            stateName = dialogHelper.getStateName(profile.getRateCode(), getActivity());
        }
        if (profile.getCountry() != null ) {
            countryCode=profile.getCountry();
        }
        // "CR" picks the province list; every other country, or none, uses the state list.
        if(countryCode.equals("CR"))
            stateAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, provinceNames);
        else
            stateAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, stateNames);
        // Supplies the bold typeface used on both link spans in onCreateView.
        fontManager= FontManager.getInstance(getContext());

        // The Adobe Mobile config gets its context here, before onResume starts lifecycle
        // collection; debug logging is switched on for every run of this fragment.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_existing_profile_information, container, false);
        // The header is looked up in the activity's layout, not in this fragment's view, so the
        // host activity must contain hertz_header.
        header = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        header.setText(getResources().getString(R.string.prfl_info_header));
        profileLayout = (LinearLayout) view.findViewById(R.id.existCust_profile);
        // The listener only hides the soft keyboard when the form background is touched.
        profileLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so child views and scrolling still
                // receive it.
                return false;
            }
        });
        firstNameField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.profile_first_name);
        lastNameField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.profile_last_name);
        emailField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.profile_second_line);
        phoneField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.profile_third_line);
        titleField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.profile_fourth_line);
        companyNameText = (HertzVitesseBoldTextView) view.findViewById(R.id.exist_cmpny_name);
        // Read-only summary block: branch code as company name, then pickup date and rental date
        // as the first two address lines.
        companyNameText.setText(profile.getBranchCode());
        addressLine1Text = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.addressline_one_exist);
        addressLine1Text.setText(profile.getPickupDate());
        addressLine2Text = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.addressline_two_exist);
        // When the rental date is null or empty, the second summary line is hidden instead of
        // showing an empty row.
        if (profile.getRentalDate() == null || profile.getRentalDate().equalsIgnoreCase("")) {
            addressLine2Text.setVisibility(View.GONE);
        } else {
            addressLine2Text.setText(profile.getRentalDate());
        }
        addressLine3Text = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.addressline_three_exist);
        // Plain concatenation, so a null part prints as "null"; city "Springfield", rate code "XY"
        // and car type "12345" give "Springfield,XY 12345".
        addressLine3Text.setText(profile.getCity() + "," + profile.getRateCode() + " " + profile.getCarType());

        addressLine1Field = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.address_first_line);
        addressLine1Field.setText(profile.getPickupDate());
        addressLine2Field = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.address_second_line);
        addressLine2Field.setText(profile.getRentalDate());
        cityField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.address_city_edittext);
        cityField.setText(profile.getCity());
        stateSpinner = (Spinner) view.findViewById(R.id.address_state_spinner);
        stateSpinner.setAdapter(stateAdapter);
        // Preselects the session's state or province when its name appears in the adapter list.
        stateSpinner.setSelection(stateAdapter.getPosition(stateName));
        zipField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.address_third_line);
        zipField.setText(profile.getCarType());
        // Zip rules follow the build-wide AppUrls.COUNTRY_CODE, not the session countryCode that
        // chose the spinner list. For "CA" the key listener limits input to the zip_digits_ca
        // characters while setRawInputType keeps a text keyboard, and the cap of 7 leaves room for
        // six characters plus a space.
        if(AppUrls.COUNTRY_CODE.equals("CA")) {
            zipField.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits_ca)));
            zipField.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            zipField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            zipField.setHint(getResources().getString(R.string.profileInfo_zipcode_ca));
        }
        else
        {
            // For any other code there is a numeric keyboard and a 5-character cap, which
            // validateInputs later requires to be filled for "US".
            zipField.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits)));
            zipField.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            zipField.setHint(getResources().getString(R.string.profileInfo_zipcode));

        }

        HertzDINNextLTProBoldButton noButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.nextbtn_existing_profile);
        // Only this button routes to this fragment's onClick.
        noButton.setOnClickListener(this);
        securityQuestionCheckBox = (CheckBox) view.findViewById(R.id.secur_que_checkbox);


        //register listeners for the links at the end of the text
        emailText = getResources().getString(R.string.regular_email);
        // Both links are spans over the end of one string resource, found by counting back from
        // its length.
        SpannableStringBuilder str = new SpannableStringBuilder(emailText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //load terms and conditions
                TermsFragment fragment = new TermsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("HEADER_ENABLE", true);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replacing the shared container and adding to the back stack lets Back return to
                // this form with its entries.
                transaction.replace(R.id.account_frag_container, fragment);
                transaction.addToBackStack(null

                );
                transaction.commit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The underline is removed; the black color and bold typeface spans below mark the
                // link instead.
                ds.setUnderlineText(false);
            }
        };
        // The terms link covers the 13 characters ending 19 before the end of regular_email. For a
        // 100-character string it spans 68 to 81 and the privacy link 85 to 100. A string shorter
        // than 32 characters gives a negative start, and setSpan throws.
        str.setSpan(clickableSpan, str.length()-32, str.length()-19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.BLACK), str.length()-32, str.length()-19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new CustomTypefaceSpan(fontManager.getBoldTypeface()), str.length() - 32, str.length() -19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        new SpannableStringBuilder(emailText);
        // The variable is reused for the privacy link; the terms span already holds its own
        // instance.
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick (View widget){
                //load privacy and policy info
                PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("HEADER_ENABLE", true);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.account_frag_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void updateDrawState (TextPaint ds){
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The privacy link covers the last 15 characters of the string.
        str.setSpan(clickableSpan, str.length() - 15, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.BLACK), str.length() - 15, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new CustomTypefaceSpan(fontManager.getBoldTypeface()), str.length() - 15, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        emailLinkText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.rental_email_text);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        emailLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        emailLinkText.setText(str);

        return view;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pairs with collectLifecycleData in onResume, so Adobe lifecycle collection runs only
        // while this fragment is resumed.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {

        super.onResume();
        Config.collectLifecycleData(getActivity());
        // The same page name is the tracked state and the key for the session's page status map.
        Analytics.trackState("myaccount:create-account:existing:profile",
                UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:create-account:existing:profile"));

    }

    /**
     * Saves the model into session, then requests validateEmail with the encoded email, first name
     * and last name taken from the model's getAccountId, getPhone and getAddress.
     * emailCheckCallback is handed to HertzServiceLoader for the response. The callback reads this
     * fragment's cached fields and views, so validateInputs must have run just before.
     */
    public void checkEmailExists(final UserSession model) {
        session = model;
        emailCheckCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null || !result.equals("")) {
                        // 701: server down, 700: connection problem
                        if ((result == "701") || (result.equals("701"))) {
                            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        } else {
                            if ((result == "700") || (result.equals("700"))) {
                                dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                            } else {
                                // Any answer other than the two codes is parsed as JSON; a parse
                                // failure falls to the catch below and shows the generic oops
                                // alert.
                                JSONObject jsonObject = new JSONObject(result);
                                // An empty object shows the generic alert, while an object without
                                // EMAIL_EXIST returns with no alert at all.
                                if (jsonObject.length() > 0) {
                                    if (!jsonObject.has("EMAIL_EXIST")) {
                                        return;
                                    }
                                    // Only "NO" moves forward; the remaining cached values are
                                    // written to the session here and nowhere else.
                                    if (jsonObject.getString("EMAIL_EXIST").equals("NO")) {
                                        hideKeyboard();
                                        profile.setPhone(firstName);
                                        profile.setAddress(lastName);
                                        profile.setAccountId(email);
                                        // Phone goes through setFirstName, title through
                                        // setCompanyCode, and the two street lines through
                                        // setPickupDate and setRentalDate, the same getters
                                        // onCreateView uses to fill the form.
                                        profile.setFirstName(phone);
                                        profile.setCompanyCode(title);
                                        profile.setPickupDate(streetAddress);
                                        profile.setRentalDate(addressLine2);
                                        profile.setDuration(null);
                                        profile.setState(null);
                                        String rateCode =null;
                                        // The selected display name is mapped back to its code
                                        // through the same map that filled the adapter, chosen by
                                        // the same "CR" check; a name not in that map gives null.
                                        if(countryCode.equals("CR"))
                                             rateCode= (String) dialogHelper.getProvinceMap().get(stateSpinner.getSelectedItem().toString()
                                                    );
                                        else
                                        rateCode = (String) dialogHelper.getStateMap().get(stateSpinner.getSelectedItem().toString()
                                        );
                                        profile.setRateCode(rateCode);
                                        profile.setCity(city);
                                        // Unlike the cached fields, the zip is read untrimmed
                                        // straight from its view.
                                        profile.setCarType(zipField.getText().toString());
                                        // The checkbox state is stored as the string "true" or
                                        // "false".
                                        profile.setDropoffLocation(String.valueOf(securityQuestionCheckBox.isChecked()));
                                        NewPasswordFragment nextFragment = new NewPasswordFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("buttonName", "Sign Up");
                                        nextFragment.setArguments(bundle);
                                        // commit only schedules the transaction, so setAccount
                                        // below still reaches the new fragment before it is
                                        // attached.
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.account_frag_container, nextFragment);
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                        nextFragment.setAccount(profile);
                                    } else if (jsonObject.getString("EMAIL_EXIST").equals("YES")) {
                                        dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.email_validation_error), getActivity());
                                    } else if (jsonObject.has("Status Message")) {
                                        String message = jsonObject.getString("Status Message");
                                        dialogHelper.showAlert(getResources().getString(R.string.error_title), message, getActivity());
                                    }
                                } else {
                                    dialogHelper.showAlert(getResources().getString(R.string.error_headertitle), getResources().getString(R.string.alert_oops), getActivity());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling the answer is logged and turned into the same
                    // generic alert shown for an empty object.
                    AppLogger.log(TAG, "isEmailExists(model)" + e);
                    dialogHelper.showAlert(getResources().getString(R.string.error_headertitle), getResources().getString(R.string.alert_oops), getActivity());
                    e.printStackTrace();
                }
            }
        };
        // The email and both name parts go through dialogHelper.encode before being placed in the
        // query string.
        new HertzServiceLoader(null, "https://aemweb.example/c/aem/servlets/myaccservices/validateEmail.json?Email=" + dialogHelper.encode(model.getAccountId())
                + "&FirstName=" + dialogHelper.encode(model.getPhone())
                + "&LastName=" + dialogHelper.encode(model.getAddress()), emailCheckCallback, getActivity());
    }

    /**
     * onCreate assigns profile from UserSession.getInstance, so a value set here before onCreate
     * is replaced.
     */
    public void setProfile(UserSession profile) {
        this.profile = profile;
    }

    /**
     * Caches the trimmed text of eight fields, then applies the rules in a fixed order and stops
     * at the first failure with one alert; returns true only when every rule passes.
     */
    public boolean validateInputs () {
        firstName = firstNameField.getText().toString().trim();
        lastName = lastNameField.getText().toString().trim();
        email = emailField.getText().toString().trim();
        phone = phoneField.getText().toString().trim();
        title = titleField.getText().toString().trim();
        streetAddress = addressLine1Field.getText().toString().trim();
        addressLine2 = addressLine2Field.getText().toString().trim();
        city = cityField.getText().toString().trim();

        if (firstName.isEmpty()) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.firstname_validate), getActivity());
            return false;
        } else if (!firstName.matches("[a-zA-Z ]+")) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.name_validate), getActivity());
            return false;
        } else if (lastName.isEmpty()) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.lastname_validate), getActivity());
            return false;
        } else if (!lastName.matches("[a-zA-Z ]+")) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.name_validate), getActivity());
            return false;
        } else if (email.isEmpty()) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.email_validate), getActivity());
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // An invalid email is cleared from the field before the alert is shown.
            emailField.setText("");
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.invalid_email), getActivity());
            return false;
        } else if (phone.isEmpty()) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_validate), getActivity());
            return false;
        }else if((phoneField.getText().toString().replaceAll("\\D", "").length())>10){

            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_digits), getActivity());
            return false;
            }else if((phoneField.getText().toString().replaceAll("\\D", "").length())<10){

            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.phoneno_validation), getActivity());
            return false;
        }
        else if (title.isEmpty()) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.title_validate), getActivity());
            return false;
        } else if (streetAddress.isEmpty()) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.streetAddress_validate), getActivity());
            return false;
        } else if (city.isEmpty()) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.cityName_validate), getActivity());
            return false;
        } else if (stateSpinner.getSelectedItem().equals("Select State")) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.state_validate), getActivity());
            return false;
        }
        else if (stateSpinner.getSelectedItem().equals("Select Province")) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.state_validate_ca), getActivity());
            return false;
        }
        else if (zipField.getText().toString().isEmpty()) {
            // An empty zip gets the Canadian or the default message depending on
            // AppUrls.COUNTRY_CODE.
            if(AppUrls.COUNTRY_CODE.equals("CA"))
                dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.zipcode_validate_ca), getActivity());
            else
                dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.zipcode_validate), getActivity());
            return false;
        }
        else if (AppUrls.COUNTRY_CODE.equals("US") && zipField.getText().length()<5) {

            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.invalid_zipcode), getActivity());
            return false;
        }else if(AppUrls.COUNTRY_CODE.equals("CA") && zipField.getText().toString().replaceAll("\\s+","").length()<6){
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.canada_zipcode_validation), getActivity());
            return false;
        } else {
            return true;
        }
    }


}
