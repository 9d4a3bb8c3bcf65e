/*
 * Collects the second step of an equipment release for a rental contract. The user picks today or
 * tomorrow, a pickup time and optional site contact details, then sends the chosen line items to a
 * release service. Tapping a day button sets dayOption, enables the time field and the send
 * button, and resets the pickup time to the current clock; dayOption later decides both the time
 * check and the date that is sent. Sending first validates the phone field, then builds a JSON
 * request from the form, the user session, the contract and the items given through setLineItems,
 * and passes it to HertzServiceLoader. The callback parses the reply and either shows an alert or
 * opens a confirmation screen with the pickup ticket and any loyalty points.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.m.b.ReleaseItem;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseItemsNextFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private String releaseDateKey = "releaseDate";
    private String releaseTimeKey = "releaseTime";
    private String contactNameKey = "contactName";
    private String contactPhoneKey = "contactPhone";
    private String contactEmailKey = "contactEmail";
    private String siteContactKey = "siteContact";
    private String sitePhoneKey = "sitePhone";
    private String equipPhyLocKey = "equipPhyLoc";
    private String contactCommentsKey = "contactComments";
    private String lineNumbersKey = "lineNumbers";
    private String lineQtyKey = "lineQty";
    /**
     * Two patterns for the same day: MM/dd labels the day buttons, and MMddyy is the form sent as
     * the release date.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd");
    private SimpleDateFormat requestDateFormat = new SimpleDateFormat("MMddyy");
    /**
     * Read from the fragment arguments in onCreate. initViews reads its estimated value and the
     * success intent passes it on, so it must be set before the view is built.
     */
    private Contract contract;
    /**
     * Iterated in submitReleaseRequest to build the line number and quantity lists. It stays null
     * until setLineItems is called.
     */
    private Hashtable<Integer, ReleaseItem> lineItems;
    /**
     * 0 means today and 1 means tomorrow. Only the day buttons set it; the date choice in
     * submitReleaseRequest and the time check in updatePickupTime read it.
     */
    private int dayOption = 0;
    /**
     * Captured once in initViews. It fixes the "today" date that is sent and the time picker's
     * starting hour and minute to the moment the view was built.
     */
    private Calendar calendar;
    private DialogHelper dialogHelper;
    private UserSession userSession;
    private HertzDINNextLTProBoldTxtView estValueView;
    private HertzDINNextLTProBoldButton todayButton;
    private HertzDINNextLTProBoldButton tomorrowButton;
    private HertzGothamNarrowBookTxtView timeSelectionView;
    private HertzDINNextLTProRegularEditText firstNameField;
    private HertzDINNextLTProRegularEditText lastNameField;
    private HertzDINNextLTProRegularEditText phoneField;
    private HertzDINNextLTProRegularEditText physicalAddressField;
    private HertzDINNextLTProRegularEditText driverNoteField;
    private HertzDINNextLTProBoldButton sendButton;
    private LinearLayout mainLayout;
    private StringCallback responseListener;
    /**
     * pickupMinute and pickupHour are the baseline for the today check in updatePickupTime. Each
     * day-button tap sets them to the current time, and accepting a picked time does not change
     * them.
     */
    private int pickupMinute;
    private int pickupHour;
    /**
     * Holds the activity for the time picker without keeping it alive; the picker is skipped once
     * the reference has been cleared.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Hour without padding followed by a two-digit minute, e.g. 9:05 gives "905" and 14:05 gives
     * "1405". It is sent as releaseTime.
     */
    private String pickupTime = "";
    /**
     * Filled from the reply's AddPointsJson block and passed to the confirmation screen.
     */
    private String loyaltyPoints = "";

    /**
     * Reads the form, session and line items at the moment of sending and starts the network call;
     * the reply reaches handleReleaseResponse through responseListener. If building the JSON
     * throws, the stack trace is printed and no request is made.
     */
    private void submitReleaseRequest() {
        String releaseDate = "";
        // Today uses the date captured in initViews, while tomorrow is computed from the current
        // clock. Both use the MMddyy request pattern.
        switch (this.dayOption) {
            case 0:
                releaseDate = this.requestDateFormat.format(this.calendar.getTime());
                break;
            case 1:
                releaseDate = formatTomorrowDate(1);
                break;
        }

        String sitePhone = this.phoneField.getText().toString().trim();
        String phyLoc = this.physicalAddressField.getText().toString().trim();
        String contactComments = this.driverNoteField.getText().toString().trim();
        String contactName = "";
        String contactPhone = "";
        String contactEmail = "";
        String siteContact = "";
        // Without a session the three contact values stay empty strings.
        if (this.userSession != null) {
            // Joins the session's last name and its getPhone() value with ", ".
            contactName = this.userSession.getLastName().trim() + ", " + this.userSession.getPhone().trim();
            contactPhone = this.userSession.getPhoneNumber();
            contactEmail = this.userSession.getEmail();
        }

        // A site contact is sent only when a first name is given, as "first,last" with no space. A
        // last name on its own is dropped.
        if (!this.firstNameField.getText().toString().trim().isEmpty()) {
            siteContact = this.firstNameField.getText().toString().trim() + "," + this.lastNameField.getText().toString().trim();
        }

        // Precondition: setLineItems must have been called, since its keys are read here.
        Enumeration<Integer> e = this.lineItems.keys();
        String lineNo = "";
        String lineQty = "";

        // Comma-separated line numbers and quantities of the selected items
        while (e.hasMoreElements()) {
            // Both lists grow in the same pass, so the nth line number pairs with the nth
            // quantity. Items with line numbers 3 and 7 and quantities 1 and 2 give "3,7" and
            // "1,2". The order follows the hashtable's enumeration, not the key values.
            int intKey = e.nextElement();
            // An empty lineNo marks the first item, so no leading comma is written.
            if (lineNo.equalsIgnoreCase("")) {
                lineNo = this.lineItems.get(intKey).getLineNumber();
                lineQty = this.lineItems.get(intKey).getQuantity();
            } else {
                lineNo = lineNo + "," + this.lineItems.get(intKey).getLineNumber();
                lineQty = lineQty + "," + this.lineItems.get(intKey).getQuantity();
            }
        }

        String serviceUrl = "https://services.example/c/aem/servlets/services/app.releaseEquipmentService.json?";
        AppLogger.debug("ReleaseItemsRequestArr", serviceUrl);

        try {
            JSONObject params = new JSONObject();
            params.put("userId", this.userSession.getUserId());
            params.put("companyCode", this.userSession.getCountry());
            params.put("contractNumber", this.contract.getContractNumber());
            params.put(this.releaseDateKey, releaseDate);
            params.put(this.releaseTimeKey, this.pickupTime);
            params.put(this.contactNameKey, contactName);
            params.put(this.contactPhoneKey, contactPhone);
            params.put(this.contactEmailKey, contactEmail);
            params.put(this.siteContactKey, siteContact);
            params.put(this.sitePhoneKey, sitePhone);
            params.put(this.equipPhyLocKey, phyLoc);
            params.put(this.contactCommentsKey, contactComments);
            params.put(this.lineNumbersKey, lineNo);
            params.put(this.lineQtyKey, lineQty);

            // The callback is also kept in the responseListener field, and each result string it
            // receives goes to handleReleaseResponse.
            this.responseListener = new StringCallback() {
                @Override
                public void onResult(String result) {
                    ReleaseItemsNextFragment.this.handleReleaseResponse(result);
                }
            };
            new HertzServiceLoader(params, serviceUrl, this.responseListener, this.getActivity());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Send becomes clickable only here, after a day is chosen. initViews disables the button and
     * registers no listener for it.
     */
    private void enableSendButton() {
        this.sendButton.setEnabled(true);
        this.sendButton.setBackgroundColor(this.getResources().getColor(R.color.yellow));
        this.sendButton.setTextColor(Color.BLACK);
        this.sendButton.setOnClickListener(this);
    }

    /**
     * Takes the current clock as both the default pickup time and the baseline for the today
     * check. Because the default equals the baseline, updatePickupTime accepts it and overwrites
     * any time picked earlier.
     */
    private void initDefaultTime() {
        Calendar calendar = Calendar.getInstance();
        this.pickupHour = calendar.get(Calendar.HOUR_OF_DAY);
        this.pickupMinute = calendar.get(Calendar.MINUTE);

        this.updatePickupTime(this.pickupHour, this.pickupMinute);
    }

    /**
     * 0 returns tomorrow in the display pattern, 1 returns it in the request pattern, and any
     * other value returns an empty string.
     */
    private String formatTomorrowDate(int formatType) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the last day of a month gives the first
        // of the next.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        SimpleDateFormat sdf;
        if (formatType == 0) {
            sdf = this.displayDateFormat;
        } else {
            if (formatType != 1) {
                return "";
            }
            sdf = this.requestDateFormat;
        }

        return sdf.format(calendar.getTime());
    }

    private void initViews(View view) {
        this.dialogHelper = new DialogHelper();
        this.calendar = Calendar.getInstance();
        this.mainLayout = (LinearLayout) view.findViewById(R.id.release_mainlayout);
        this.mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping bare layout area hides the keyboard. Returning false leaves the touch to
                // normal handling.
                if (ReleaseItemsNextFragment.this.getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) ReleaseItemsNextFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ReleaseItemsNextFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        this.estValueView = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.estValue);
        DateFormatter dateFormatter = DateFormatter.getInstance();
        this.estValueView.setText(dateFormatter.format(this.contract.getEstimatedValue()));
        this.todayButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.btnToday);
        // The Today label uses the same captured calendar that the request later uses when
        // dayOption is 0.
        String today = this.displayDateFormat.format(this.calendar.getTime());
        this.todayButton.setText("Today " + today);
        this.todayButton.setOnClickListener(this);
        this.tomorrowButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.btnTomo);
        this.tomorrowButton.setOnClickListener(this);
        String tomorrow = this.formatTomorrowDate(0);
        this.tomorrowButton.setText("Tomorrow " + tomorrow);
        this.timeSelectionView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.timeSelection);
        // Stays disabled until a day button is tapped; onClick then enables it.
        this.timeSelectionView.setEnabled(false);
        this.timeSelectionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ReleaseItemsNextFragment.this.hideKeyboard();
                // Returning false lets the click still reach onClick, which opens the time picker.
                return false;
            }
        });
        this.timeSelectionView.setOnClickListener(this);
        this.firstNameField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.etFirstName);
        this.firstNameField.setOnFocusChangeListener(this);
        this.lastNameField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.etLastName);
        this.lastNameField.setOnFocusChangeListener(this);
        this.phoneField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.etPhoneNum);
        this.phoneField.setOnFocusChangeListener(this);
        this.physicalAddressField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.etPhyAdd);
        this.physicalAddressField.setOnFocusChangeListener(this);
        this.driverNoteField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.etDriverNoteTxt);
        this.driverNoteField.setOnFocusChangeListener(this);
        this.sendButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.btn_send_req);
        this.sendButton.setEnabled(false);
    }

    /**
     * Checks the reply in order: the "701" and "700" codes, then any text containing "Error" or
     * "Exception", then a JSON body.
     */
    private void handleReleaseResponse(String response) {
        try {
            // "701" means the server is down, "700" a connection failure
            if (response != "701" && !response.equals("701")) {
                if (response == "700" || response.equals("700")) {
                    this.dialogHelper.showAlert(this.getResources().getString(R.string.error_title), this.getResources().getString(R.string.connection_retry), this.getActivity());
                    return;
                }

                // pickupTicket, isSuccess and returnMsg are required. If any is missing, the
                // getters throw, the exception is only printed, and no alert is shown.
                if (!response.contains("Error") && !response.contains("Exception")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String pickupTicket = jsonObject.getString("pickupTicket");
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    String returnMsg = jsonObject.getString("returnMsg");
                    // Points are kept only when the nested block reports a "Status Code" of "200"
                    // and has POINTS. Otherwise loyaltyPoints keeps its previous value.
                    if (jsonObject.has("AddPointsJson")) {
                        JSONObject pointsObject = jsonObject.getJSONObject("AddPointsJson");
                        if (pointsObject.getString("Status Code").equals("200") &&
                                pointsObject.has("POINTS")) {
                            this.loyaltyPoints = pointsObject.getString("POINTS");
                        }
                    }

                    // On success the session is flagged and the confirmation screen opens with the
                    // ticket, contract and points. On failure the server's returnMsg is shown in
                    // an alert.
                    if (isSuccess) {
                        this.userSession.setReleaseSuccess(true);
                        Intent newIntent = new Intent(this.getActivity(), RentalsItemDetailsActivity.class);
                        newIntent.putExtra("screen_name", "ThanksActivity");
                        newIntent.putExtra("message_screen", "Release");
                        newIntent.putExtra("Constant_field", pickupTicket);
                        newIntent.putExtra("ContractsObj", this.contract);
                        newIntent.putExtra("points", this.loyaltyPoints);
                        newIntent.setFlags(67108864 | 268435456);
                        // Sets the shared reloadRentals flag before the next screen starts.
                        AppSession.reloadRentals = true;
                        this.startActivity(newIntent);
                    } else {
                        this.userSession.setReleaseSuccess(false);
                        this.dialogHelper.showAlert("ERROR", returnMsg, this.getActivity());
                    }
                } else {
                    this.dialogHelper.showAlert("Error", "Request Failed", this.getActivity());
                }
            } else {
                this.dialogHelper.showAlert(this.getResources().getString(R.string.error_title), this.getResources().getString(R.string.server_down), this.getActivity());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Checks the time against the default time first; only a time that passes is stored for the
     * request and shown. When the check fails, both keep their previous value.
     */
    private void updatePickupTime(int hour, int minute) {
        String formattedMinute;
        // Minutes under 10 get a leading zero, so 5 becomes "05".
        if (minute < 10) {
            formattedMinute = "0" + minute;
        } else {
            formattedMinute = String.valueOf(minute);
        }

        int displayHour = 0;
        String amPm = "PM";
        // Converts 24-hour to 12-hour: 0 gives 12 AM, 9 gives 9 AM, 12 gives 12 PM and 15 gives 3
        // PM.
        if (hour > 12) {
            displayHour = hour - 12;
        } else if (hour == 0) {
            displayHour = hour + 12;
            amPm = "AM";
        } else if (hour < 12) {
            displayHour = hour;
            amPm = "AM";
        } else if (hour == 12) {
            displayHour = hour;
        } else {
            amPm = " ";
        }

        // A pickup today must not be earlier than the current time
        if (this.dayOption == 0) {
            // The baseline is the time of the last day-button tap, not the clock at picking time.
            // With a baseline of 14:30, 14:15 fails the first rule and 13:45 fails the second,
            // while 14:30 and 15:10 pass.
            int currentHour = this.pickupHour;
            if (hour <= currentHour && minute < this.pickupMinute) {
                this.dialogHelper.showAlert("ERROR", "Pickup On time should be greater than current time", this.getActivity());
                return;
            }

            if (hour < currentHour && minute >= this.pickupMinute) {
                this.dialogHelper.showAlert("ERROR", "Pickup On time should be greater than current time", this.getActivity());
                return;
            }
        }

        // Reached only when the check passes or tomorrow is chosen. For example, 15:10 stores
        // "1510" and shows "3:10 PM".
        this.pickupTime = String.valueOf(hour) + formattedMinute;
        String timeDisplay = String.valueOf(displayHour) + ":" + formattedMinute + " " + amPm;
        this.timeSelectionView.setText(timeDisplay);
    }

    private void validateAndSubmit() {
        // An empty phone passes, so only a non-empty number with the wrong digit count blocks the
        // request.
        if (this.validatePhoneNumber()) {
            this.submitReleaseRequest();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus.
        if (this.getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Stores the caller's table as it is. It must be called before the user sends, since
     * submitReleaseRequest enumerates it.
     */
    public void setLineItems(Hashtable<Integer, ReleaseItem> items) {
        this.lineItems = items;
    }

    @Override
    public void onClick(View view) {
        HertzDINNextLTProBoldButton selectedButton = null;

        // The send and time cases return directly; only the two day buttons fall through to the
        // shared enabling step below.
        switch (view.getId()) {
            case R.id.btn_send_req:
                this.validateAndSubmit();
                return;

            case R.id.timeSelection:
                TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        ReleaseItemsNextFragment.this.updatePickupTime(hourOfDay, minute);
                    }
                };

                if (this.activityRef.get() != null) {
                    // The picker opens at the hour and minute captured in initViews, in 12-hour
                    // mode. The chosen time goes through updatePickupTime.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(this.activityRef.get(), listener, this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE), false);
                    timePickerDialog.show();
                }
                AppLogger.debug("ReleaseContractsNext", String.valueOf(this.pickupHour));
                return;

            case R.id.btnTomo:
                // dayOption is set before initDefaultTime runs below, so the default time is
                // checked against the new day.
                this.dayOption = 1;
                selectedButton = this.tomorrowButton;
                this.todayButton.setBackgroundResource(R.drawable.acct_edittextstyle_greyborder);
                this.todayButton.setTextColor(Color.GRAY);
                this.tomorrowButton.setBackgroundColor(getResources().getColor(R.color.yellow));
                break;

            case R.id.btnToday:
                this.dayOption = 0;
                selectedButton = this.todayButton;
                this.tomorrowButton.setBackgroundResource(R.drawable.acct_edittextstyle_greyborder);
                this.tomorrowButton.setTextColor(Color.GRAY);
                this.todayButton.setBackgroundColor(this.getResources().getColor(R.color.yellow));
                break;
        }
        // Each day tap re-enables the time field and send button and resets the pickup time to
        // now, discarding any earlier choice.
        if (selectedButton != null) {
            selectedButton.setTextColor(Color.BLACK);
            this.timeSelectionView.setEnabled(true);
            this.initDefaultTime();
            this.enableSendButton();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments, contract stays null, yet initViews reads it when the view is
            // built.
            this.contract = bundle.getParcelable("ContractsObj");
        }
        // Captures the activity at creation time for later use by the time picker.
        this.activityRef = new WeakReference<>(this.getActivity());
        this.userSession = UserSession.getInstance(this.getActivity());
        // Points the Adobe Mobile SDK at this activity and turns on its debug logging.
        Config.setContext(this.getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_release_items_next, container, false);
        this.initViews(inflatedView);
        return inflatedView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText editText = null;

        // An empty field that loses focus returns to the default style. A focused field, or one
        // holding text, gets the light background set below.
        switch (v.getId()) {
            case R.id.etDriverNoteTxt:
                if (!hasFocus && this.driverNoteField.getText().length() <= 0) {
                    this.driverNoteField.setBackgroundResource(R.drawable.acct_edittextstyle);
                } else {
                    editText = this.driverNoteField;
                }
                break;
            case R.id.etFirstName:
                if (!hasFocus && this.firstNameField.getText().length() <= 0) {
                    this.firstNameField.setBackgroundResource(R.drawable.acct_edittextstyle);
                } else {
                    editText = this.firstNameField;
                }
                break;
            case R.id.etLastName:
                if (!hasFocus && this.lastNameField.getText().length() <= 0) {
                    this.lastNameField.setBackgroundResource(R.drawable.acct_edittextstyle);
                } else {
                    editText = this.lastNameField;
                }
                break;
            case R.id.etPhoneNum:
                if (!hasFocus && this.phoneField.getText().length() <= 0) {
                    this.phoneField.setBackgroundResource(R.drawable.acct_edittextstyle);
                } else {
                    editText = this.phoneField;
                }
                break;
            case R.id.etPhyAdd:
                if (!hasFocus && this.physicalAddressField.getText().length() <= 0) {
                    this.physicalAddressField.setBackgroundResource(R.drawable.acct_edittextstyle);
                } else {
                    editText = this.physicalAddressField;
                }
                break;
        }

        if (editText != null) {
            editText.setBackgroundResource(R.drawable.shape_edittextlight_bg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses Adobe lifecycle collection; onResume starts it again.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(this.getActivity());
        UserSession uSession = UserSession.getInstance(this.getActivity());
        // Records this screen as the relstep2 state along with the session's tracking data for
        // that state.
        Analytics.trackState("myaccount:dashboards::contracts:relstep2", uSession.getTrackingData("myaccount:dashboards::contracts:relstep2"));
    }

    /**
     * An empty phone is optional and returns true. Otherwise non-digits are stripped and exactly
     * 10 digits pass: "(555) 123-4567" passes, "1 555 123 4567" has 11 digits and shows the
     * phoneno_digits alert, and fewer than 10 digits show phoneno_validation.
     */
    public boolean validatePhoneNumber() {
        if (!this.phoneField.getText().toString().trim().isEmpty()) {
            String numericPhoneNumber = this.phoneField.getText().toString().replaceAll("\\D", "");
            if (numericPhoneNumber.length() > 10) {
                this.dialogHelper.showAlert(this.getResources().getString(R.string.error_title),
                        this.getResources().getString(R.string.phoneno_digits),
                        this.getActivity());
                return false;
            } else if (numericPhoneNumber.length() < 10) {
                this.dialogHelper.showAlert(this.getResources().getString(R.string.error_title),
                        this.getResources().getString(R.string.phoneno_validation),
                        this.getActivity());
                return false;
            } else {
                return true;

            }
        }
        return true;
    }
}
