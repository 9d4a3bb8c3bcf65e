/*
 * Lets the user request a later return date for one contract, passed in through the "ContractsObj"
 * argument. The date comes only from a DatePickerDialog. applyReturnDate writes it into the field
 * only when it is no earlier than the estimated return date, no more than one year after it and
 * not before now. The next button runs submitExtension, which builds a JSON body from the field,
 * the comments and UserSession values and hands it to HertzServiceLoader with a callback into
 * handleExtendResponse. An isSuccess of "True" starts the thanks screen in
 * RentalsItemDetailsActivity; any other result shows an alert.
 */
package com.lansara.hercmobileapp.rentals.ui;

import com.adobe.mobile.Config;
import com.adobe.mobile.Analytics;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AlertHelper;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendContractFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the date chosen in the picker. It is created as the current time in onCreateView and
     * reused as the picker's starting date, so reopening the picker shows the last choice.
     */
    private Calendar calendar;
    private String contactCommentKey;
    private String contactEmailKey;
    private String contactNameKey;
    private String contactPhoneKey;
    private String contractNumberKey;
    private Contract contract;
    private HertzDINNextLTProBoldTxtView estReturnDateView;
    /**
     * Estimated return date in display form. applyReturnDate parses it as MM/dd/yy, so
     * toDisplayDate must produce that pattern; otherwise every pick fails to parse and is dropped.
     */
    private String estReturnDateValue;
    private HertzDINNextLTProBoldButton nextButton;
    /**
     * Starts empty and is replaced only when the response reports points, so the intent carries an
     * empty string when no points came back.
     */
    private String points = "";
    private HertzDINNextLTProRegularEditText commentsField;
    private HertzDINNextLTProRegularEditText returnDateField;
    private StringCallback responseListener;
    private RelativeLayout mainLayout = null;
    private String modeFlagKey;
    AlertHelper alertHelper = null;
    private UserSession userSession;
    private String newReturnDateKey;

    /**
     * JSON key names used by submitExtension for the extension request body.
     */
    public ExtendContractFragment() {
        String str = "modeFlag";
        modeFlagKey = str;
        contractNumberKey = "contractNumber";
        newReturnDateKey = "newReturnDate";
        contactNameKey = "contactName";
        contactPhoneKey = "contactPhone";
        contactEmailKey = "contactEmail";
        contactCommentKey = "contactComment";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = UserSession.getInstance(getActivity());
        alertHelper = new AlertHelper();
        Bundle arguments = getArguments();
        if (arguments != null) {
            contract = arguments.getParcelable("ContractsObj");
            // The contract is used right away, so whenever arguments exist the bundle must hold a
            // Contract under "ContractsObj"; with no arguments both contract and
            // estReturnDateValue stay null.
            estReturnDateValue = DateFormatter.getInstance().toDisplayDate(contract.getEstReturnDate());
        }
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entended_contract, viewGroup, false);
        calendar = Calendar.getInstance();
        mainLayout = view.findViewById(R.id.extend_mainlayout);
        // Tapping the background closes the soft keyboard. Returning false leaves the touch
        // unconsumed, so child views still receive it.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        estReturnDateView = view.findViewById(R.id.est_return_date);
        estReturnDateView.setText(estReturnDateValue);
        returnDateField = view.findViewById(R.id.et_return_date);
        hideKeyboard(returnDateField);
        returnDateField.setOnClickListener(this);
        // Not focusable, so a tap reaches onClick and opens the date picker instead of the
        // keyboard; only applyReturnDate sets this field's text.
        returnDateField.setFocusable(false);
        commentsField = view.findViewById(R.id.et_comments);
        nextButton = view.findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);
        return view;
    }

    public boolean hideKeyboard(View v) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }

    private void submitExtension() {
        String companyCode = userSession.getCountry();
        String agreementNumber = contract.getContractNumber();
        // An empty field gives an empty or null service date, which the check below catches before
        // any request is built.
        String etDate = DateFormatter.getInstance().toServiceDate(returnDateField.getText().toString().trim());
        String comments = commentsField.getText().toString().trim();
        String contactName = userSession.getPhone().trim() + ", " + userSession.getAddress().trim();
        String contactPhone = userSession.getFirstName();
        String contactEmail = userSession.getAccountId();
        String userId = userSession.getEmail();
        AppLogger.debug("extencontractsfrag", "  KAI## etDate  ===" + etDate);
        if (etDate == null || etDate.equalsIgnoreCase("")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.validate_returndate), getActivity());
            return;
        }
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("userId", userId);
            postObj.put("companyCode", companyCode);
            // "UPD" is always sent as the mode flag for this request.
            postObj.put(modeFlagKey, "UPD");
            postObj.put(contractNumberKey, agreementNumber);
            postObj.put(newReturnDateKey, etDate);
            postObj.put(contactNameKey, contactName);
            postObj.put(contactPhoneKey, contactPhone);
            postObj.put(contactEmailKey, contactEmail);
            postObj.put(contactCommentKey, comments);
            responseListener = new StringCallback() {
                public void onResult(String responseStr) {
                    handleExtendResponse(responseStr);
                }
            };
            // The loader gets the body, the endpoint and the callback. No reference to it is kept
            // here; its result comes back through responseListener.
            new HertzServiceLoader(postObj, "https://aemweb.equipment.example/c/aem/servlets/services/app.extendContractService.json?", responseListener, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleExtendResponse(String responseStr) {
        try {
            // A null or empty response ends here with no alert.
            if (responseStr != null && !responseStr.equals("")) {
                // "701": server down, "700": connection failure
                if (responseStr == "701" || responseStr.equals("701")) {
                    alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                } else if (responseStr == "700" || responseStr.equals("700")) {
                    alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                } else {
                    // getString throws JSONException when "rentalAmount", "isSuccess" or
                    // "returnMsg" is missing. The catch below only prints it, so the user sees
                    // nothing.
                    JSONObject responseObject = new JSONObject(responseStr);
                    responseObject.getString("rentalAmount");
                    String isSuccess = responseObject.getString("isSuccess");
                    String returnMsg = responseObject.getString("returnMsg");
                    if (responseObject.has("AddPointsJson")) {
                        JSONObject pointsObj = responseObject.getJSONObject("AddPointsJson");
                        String statusCode = pointsObj.getString("Status Code");
                        // Points are taken only when the nested "Status Code" is "200" and a
                        // "POINTS" key exists.
                        if (statusCode.equals("200") && pointsObj.has("POINTS")) {
                            points = pointsObj.getString("POINTS");
                        }
                    }
                    // The comparison is case-sensitive: "true" takes the failure branch and shows
                    // returnMsg.
                    if (isSuccess.equals("True")) {
                        userSession.setReady(true);
                        Intent reservationIntent = new Intent(getActivity(), RentalsItemDetailsActivity.class);
                        reservationIntent.putExtra("screen_name", "ThanksActivity");
                        reservationIntent.putExtra("message_screen", "Extend");
                        // The chosen date is passed in its displayed MM/dd/yy form, not in the
                        // service form.
                        reservationIntent.putExtra("Constant_field", returnDateField.getText().toString());
                        reservationIntent.putExtra("ContractsObj", contract);
                        reservationIntent.putExtra("points", points);
                        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                        reservationIntent.setFlags(335544320);
                        // Only the success path sets the shared reloadRentals flag in AppSession,
                        // and it does so before startActivity.
                        AppSession.reloadRentals = true;
                        startActivity(reservationIntent);
                    } else {
                        userSession.setReady(false);
                        alertHelper.showAlert(getActivity().getResources().getString(R.string.serverissue_title), returnMsg, getActivity());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_return_date:
                hideKeyboard(returnDateField);
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.datePickerTheme, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The
                        // picker's monthOfYear is zero-based, matching Calendar.MONTH. The time of
                        // day already held in calendar is kept.
                        calendar.set(1, year);
                        calendar.set(2, monthOfYear);
                        calendar.set(5, dayOfMonth);
                        // Validation runs after the pick is written into calendar, so a rejected
                        // date still becomes the picker's next starting date.
                        applyReturnDate();
                    }
                }, calendar.get(1), calendar.get(2), calendar.get(5));
                dpd.show();
                return;
            case R.id.nextBtn:
                try {
                    // Any exception from building or handing off the request is printed, and the
                    // screen stays as it is.
                    submitExtension();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    private void applyReturnDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
        new Date();
        try {
            // A parse failure lands in the catch below, which only prints it and leaves the field
            // unchanged.
            Date misDate = sdf.parse(estReturnDateValue);
            Calendar calStart = Calendar.getInstance();
            calStart.setTime(misDate);
            // Field 1 is Calendar.YEAR, so maxDate is the estimate plus one year. An estimate
            // parsed as midnight 06/10/24 gives a limit of midnight 06/10/25. Whole timestamps are
            // compared, so calendar's time of day counts too.
            calStart.add(1, 1);
            Date maxDate = calStart.getTime();
            Calendar c = Calendar.getInstance();
            // The checks run in order and only the first failing one is shown: before the
            // estimate, then more than a year after it, then before the current instant.
            if (calendar.getTime().before(misDate)) {
                alertHelper.showAlert("ERROR", "Return Date can't be less than EST. Return Date.", getActivity());
            } else if (calendar.getTime().after(maxDate)) {
                alertHelper.showAlert("ERROR", "Return Date should be with in 1 Year from EST. Return Date.", getActivity());
            } else if (calendar.getTime().before(c.getTime())) {
                alertHelper.showAlert("ERROR", "Return Date should not be less than Current Date.", getActivity());
            } else {
                // Only a date that passes all three checks reaches the field, formatted as
                // MM/dd/yy.
                returnDateField.setText(sdf.format(calendar.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        // Pairs with pauseCollectingLifecycleData in onPause; the state name is also the key
        // passed to getPageStatusMap.
        Config.collectLifecycleData(getActivity());
        Analytics.trackState("myaccount:dashboards::contracts:extContract", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::contracts:extContract"));
    }

    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }
}
