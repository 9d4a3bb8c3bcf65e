/*
 * Screen where an existing customer enters an account number and has it checked by a remote
 * verification service before moving on to the profile screen. Building the view binds the radio
 * button and the account field. A tap on the submit button hides the keyboard and runs
 * verifyCustomer with the session inherited from LoginBaseFragment. verifyCustomer sends a signed
 * query, and its callback either shows an error dialog or copies the reply's company fields into
 * that session, picks a country code and swaps in ExistingProfileFragment. Analytics lifecycle
 * collection pauses and resumes with the fragment, and each resume records a page-state event.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

public class ExistingCustomerFragment extends LoginBaseFragment implements View.OnClickListener {
    /**
     * Replaced in onCreate by a list made from the keys of the dialog helper's company code map.
     */
    ArrayList<String> companyCodes = new ArrayList<String>();
    private HertzDINNextLTProRegularEditText accountNumberField;
    private RadioButton existingRadio;
    /**
     * A new callback is created on every verifyCustomer call and handed to the loader, so each
     * reply reaches the listener of its own request.
     */
    private StringCallback responseListener;
    /**
     * Obtained in onCreate; its country, not the inherited session's, supplies the companyCode
     * query value.
     */
    UserSession session2 = null;
    View rootView;

    /**
     * Shows the custom confirmation popup with the given title and message; its OK button only
     * dismisses it. Any failure while inflating or showing is logged as a warning under the
     * LoginBaseFragment tag, and no dialog appears.
     */
    public void showAlertDialog(String title,String message,Context context)
    {
        try{
            AlertDialog.Builder builder =new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View promoPopupLayout = inflater.inflate(R.layout.popup_confirmation, null);
            Button okButton = (Button) promoPopupLayout.findViewById(R.id.okbutton);
            TextView alertTitle = (TextView) promoPopupLayout.findViewById(R.id.alertTitlePopUp);
            alertTitle.setText(title);
            TextView alertMsg = (TextView) promoPopupLayout.findViewById(R.id.DialogPopUp);
            alertMsg.setText(message);
            builder.setView(promoPopupLayout);
            // Declared final so the OK button's listener can dismiss this same dialog.
            final AlertDialog dialog = builder.create();
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch(Exception e) {
            AppLogger.warn("LoginBaseFragment","Exception in Launching Alert Dialog"+e.getMessage());
        }
    }


    /**
     * Rejects an empty account field, otherwise sends a signed request; the outcome is handled
     * later in responseListener. The session's country is reset to the brand code and the ESP user
     * flag is set to true before the request, so those values stand until a successful reply
     * overwrites them.
     */
    public void verifyCustomer(UserSession session) {
        this.session = session;
        responseListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {

                    // A reply of exactly 701 or 700 is treated as a status and mapped to the
                    // server-down or retry dialog; any other text is parsed as JSON.
                    if (result == "701" || result.equals("701")) {
                        alertHelper.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                    } else if (result == "700" || result.equals("700")) {
                        alertHelper.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        // Only the string True counts as success. If a later key is missing,
                        // getString throws after earlier setters have already written to the
                        // session, and the catch below only logs it.
                        if (jsonResponse.getString("isSuccess").equals("True")) {
                            session.setBranchCode(jsonResponse.getString("companyName"));
                            session.setPickupDate(jsonResponse.getString("companyAddr1"));
                            session.setRentalDate(jsonResponse.getString("companyAddr2"));
                            session.setCity(jsonResponse.getString("companyCity"));
                            session.setCarType(jsonResponse.getString("companyZip"));
                            session.setRateCode(jsonResponse.getString("companySt"));

                            // The country is chosen from the zip value just stored. A value longer
                            // than two characters, made only of letters, digits and spaces and
                            // containing at least one letter or space, gives CR; any other value
                            // gives HG. For example, A1B 2C3 gives CR, while 12345 and 12345-6789
                            // give HG. A null value or one of two characters or fewer keeps the
                            // brand code set before the request.
                            if (session.getCarType() != null && session.getCarType().length() > 2) {
                                if (session.getCarType().matches("^(?=.*[a-zA-Z ])([a-zA-Z0-9 ]+)$")) {
                                    session.setCountry("CR");
                                } else {
                                    session.setCountry("HG");
                                }
                            }

                            // With the existing-customer radio checked, the typed account number
                            // becomes the only key of the user params map, mapped to the chosen
                            // country; otherwise the ESP user flag is cleared.
                            if (existingRadio.isChecked()) {
                                session.setEspUser(true);
                                LinkedHashMap<String, String> newProfileInfo = new LinkedHashMap<String, String>();
                                newProfileInfo.put(accountNumberField.getText().toString(), session.getCountry());
                                session.setUserParams(newProfileInfo);
                            } else {
                                session.setEspUser(false);
                            }

                            // The host activity must implement HeaderCallbacks; otherwise the cast
                            // throws and the catch only logs it, so no navigation happens.
                            ExistingProfileFragment newProgFrag = new ExistingProfileFragment();
                            ((HeaderCallbacks) getActivity()).setLoadingState(false);
                            FragmentTransaction transaction = getFragmentManager()
                                    .beginTransaction();
                            transaction.replace(R.id.account_frag_container, newProgFrag);
                            // Adding the replacement to the back stack lets Back return to this
                            // screen.
                            transaction.addToBackStack(null);
                            transaction.commit();
                            newProgFrag.setProfile(session);
                        } else {
                            // A reply whose isSuccess is anything but True shows the
                            // existing-customer error popup instead of navigating.
                            showAlertDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.existCust_error), getActivity());
                        }
                    }
                } catch (Exception e) {
                    // Failed parsing, missing keys and failed casts all end here: the error is
                    // logged and printed, and no dialog is shown.
                    AppLogger.debug("ExistingCustFragment", "navigation(model)" + e);
                    e.printStackTrace();
                }
            }
        };

        session.setCountry(AppUrls.BRAND_CODE);
        session.setEspUser(true);
        // Only a completely empty field is rejected; whitespace or any other text is sent as
        // typed.
        if (accountNumberField.getText().toString().equalsIgnoreCase("")) {
            alertHelper.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.accountNo_validate), getActivity());
        } else {

            // The key parameter is a signature of the service id for the current time, so it is
            // computed per request, right before sending.
            String hash = RequestSigner.signForCurrentTime("verifyCustomerService");

            // Query order is companyCode from session2, customerNumber as typed, appid equal to
            // the signed id, then the key.
            String reqParam = "?companyCode=" + session2.getCountry() + "&customerNumber=" + accountNumberField.getText().toString() + "&appid=" + "verifyCustomerService" + "&key=" + hash;

            // The loader receives the listener and is not kept; no POST body is given.
            new HertzServiceLoader(null, "https://custmgr.example/EtrieveItRestService/verifyCustomerService" + reqParam, responseListener, getActivity());
        }
    }

    /**
     * Styles the existing-customer radio as selected and shows the account field, but only while
     * the radio is checked; an unchecked radio is left as it is. Runs once when the view is built
     * and again whenever the group selects that radio.
     */
    public void updateRadioState() {
        if (existingRadio.isChecked()) {
            existingRadio.setTextColor(getResources().getColor(R.color.darkgrey));
            accountNumberField.setVisibility(View.VISIBLE);
            existingRadio.setButtonDrawable(R.drawable.radio_button_select);
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        // Uses the inherited session set in LoginBaseFragment.onCreate, so super.onCreate must
        // have run first.
        verifyCustomer(session);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session2 = UserSession.getInstance(getActivity());
        // The key set is copied into a list so it can back the spinner adapter below.
        Set<String> set = alertHelper.getCompanyCodeMap().keySet();
        companyCodes = new ArrayList<String>(set);
        FontStringAdapter fontSpinnerArrayAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, companyCodes);

        // Initialise the Analytics API
        Config.setContext(getActivity());
        // The analytics Config gets the activity context here, before onResume starts lifecycle
        // collection.
        Config.setDebugLogging(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_existing_customer, container, false);
        // Pan mode keeps the layout size fixed and shifts the window so the focused field stays
        // above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The header lives in the host activity's layout rather than this fragment's, so it is
        // looked up through getActivity().
        HertzVitesseBoldTextView headerText = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.existing_cust_header));

        RelativeLayout main = (RelativeLayout) rootView.findViewById(R.id.exist_customer_layout);
        // Touching the background hides the keyboard when a view has focus; returning false leaves
        // the event to other handlers.
        main.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                    .getWindowToken(),
                            0);
                }
                return false;
            }
        });

        final RadioGroup groupOne = (RadioGroup) rootView.findViewById(R.id.radiogroup_layout);

        existingRadio = (RadioButton) rootView.findViewById(R.id.radiobtn_one);
        accountNumberField = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.account_number_existcust);
        groupOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only selecting the existing-customer radio restyles it and logs the analytics
                // action; other choices do nothing here.
                if (checkedId == R.id.radiobtn_one) {
                    updateRadioState();

                    Analytics.trackAction("myaccount:create-account:existingcreditCTA", null);
                }
            }
        });

        HertzDINNextLTProBoldButton submitButton = (HertzDINNextLTProBoldButton) rootView.findViewById(R.id.button_next_existcust);

        submitButton.setOnClickListener(this);
        // Applies the selected styling at once if the layout already starts with that radio
        // checked.
        updateRadioState();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with collectLifecycleData in onResume so analytics lifecycle data follows the
        // fragment's visible time.
        Config.pauseCollectingLifecycleData();
    }

    public void onResume() {
        super.onResume();

        Config.collectLifecycleData(getActivity());

        // Each resume, including a return from the back stack, records this page name with the
        // session's status map for it.
        Analytics.trackState("myaccount:create-account:existingCTA",
                UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:create-account:existingCTA"));
    }
}
