/*
 * Runs the screen for adding a new purchase order: the user enters a PO number, an amount, a type
 * and start and end dates, then submits them to a PO insert service. onCreateView wires every
 * input, clear icon, date-pick icon and the submit button to this fragment's onClick and
 * TextWatcher methods. Submitting runs validateInputs, then isPoNumberInUse, then
 * isDateRangeInvalid, then shows a confirm dialog whose OK button calls submitPo. startCalendar
 * and endCalendar hold the picked dates and feed both the range check and the request.
 * activeDialog is shared by the confirm dialog and the later success dialog, so each listener
 * dismisses whichever one is current.
 */
package com.lansara.hercmobileapp.po.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.model.BranchDetails;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PoAddNewFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private ImageView startDatePick;
    private ImageView endDatePickButton;
    private Spinner typeSpinner;
    private FontStringAdapter poTypeAdapter;
    /**
     * Replaced in onCreate by the po_type string array; it backs the type spinner, whose selected
     * item is sent as the type parameter.
     */
    private ArrayList<String> poTypes = new ArrayList<>();
    private DialogHelper dialogHelper;
    private HertzVitesseBoldTextView headerText;
    private HertzDINNextLTProRegularEditText startDateField;
    /**
     * Holds the picked start date; it starts at the current moment, and the date picker only
     * changes year, month and day, so the time of day stays at its creation value.
     */
    private Calendar startCalendar;
    private HertzDINNextLTProRegularEditText endDateField;
    /**
     * Same as startCalendar but for the end date; the two are compared in isDateRangeInvalid and
     * formatted separately in submitPo.
     */
    private Calendar endCalendar;
    private HertzDINNextLTProRegularEditText poNumberField;
    private HertzDINNextLTProRegularEditText poAmountField;
    /**
     * Existing POs passed in through the PO_LIST argument; isPoNumberInUse compares each element's
     * getBranchCode against the typed PO number.
     */
    private ArrayList<BranchDetails> poList = new ArrayList<>();
    /**
     * Holds the dialog currently on screen, first the confirm dialog and then the success dialog,
     * so the OK, cancel and dismiss listeners can close it.
     */
    Dialog activeDialog = null;
    /**
     * From the IS_PO_RULES argument; when false the info icon shows a fixed no-rules message
     * instead of poRulesFormats.
     */
    private boolean isPoRules = false;
    private ArrayList<String> poRulesFormats = new ArrayList<>();
    private ImageView poAmountClose;
    private ImageView poNumberClose;
    private ImageView startDateClose;
    private ImageView endDateClose;
    /**
     * Compared with the amount text in onTextChanged; the shown code never assigns it again, so it
     * stays the empty string.
     */
    private String lastAmountText ="";
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener dismissListener;
    /**
     * Receives the raw response from the insert request; it is built fresh on each submitPo call.
     */
    StringCallback createListener;
    private UserSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the PO type labels and creates both calendars and helpers here, before
        // onCreateView uses them to fill the spinner and seed the date pickers.
        poTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.po_type)));
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        dialogHelper = new DialogHelper();
        session = UserSession.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_po_add_new, container, false);
        // The header text view belongs to the host activity's layout, not this fragment's, so it
        // is looked up through getActivity().
        headerText = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.po_add_po_header));
        // Without arguments the defaults stay: an empty PO list, no rules, and an empty rules
        // list.
        if (getArguments() != null) {
            poList = getArguments().getParcelableArrayList("PO_LIST");
            isPoRules = getArguments().getBoolean("IS_PO_RULES");
            poRulesFormats = getArguments().getStringArrayList("PO_RULES_FORMAT");

        }
        typeSpinner = (Spinner) view.findViewById(R.id.edit_po_type);
        poTypeAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, poTypes);
        typeSpinner.setAdapter(poTypeAdapter);
        startDateField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.po_start_date);
        endDateField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.po_end_date);
        // The date fields are made unfocusable so typing cannot reach them; a tap instead goes to
        // onClick, which opens a date picker.
        closeKeyboard(startDateField);
        startDateField.setOnClickListener(this);
        // 2:: to disalbe char use by user
        startDateField.setFocusable(false);

        closeKeyboard(endDateField);
        endDateField.setOnClickListener(this);
        // 3:: to disalbe char use by user
        endDateField.setFocusable(false);
        poNumberField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.edit_po_number);
        poAmountField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.edit_po_amount);
        poAmountClose = (ImageView) view.findViewById(R.id.edit_po_amount_close);
        poNumberClose = (ImageView) view.findViewById(R.id.edit_po_number_close);
        startDateClose = (ImageView) view.findViewById(R.id.po_start_date_close);
        endDateClose = (ImageView) view.findViewById(R.id.po_end_date_close);
        startDatePick = (ImageView) view.findViewById(R.id.po_start_date_pick);
        endDatePickButton = (ImageView) view.findViewById(R.id.po_end_date_pick);
        // 1:: To display po in All CAPS
        InputFilter[] editFilters = poNumberField.getFilters();
        // Copies the field's existing filters into a larger array and appends AllCaps, so limits
        // already set on the field keep working and the PO number is upper-cased as typed.
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps ();
        poNumberField.setFilters(newFilters);
        int iconColor = getActivity().getResources().getColor(R.color.po_tool_grey);
        ImageView infoIcon = (ImageView) view.findViewById(R.id.iconinfo);
        // SRC_ATOP tints the info icon's opaque pixels with the grey colour while keeping its
        // shape.
        infoIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        infoIcon.setOnClickListener(this);
        // All four text fields share this fragment as their watcher; onTextChanged tells them
        // apart by comparing hash codes.
        poNumberField.addTextChangedListener(this);
        poAmountField.addTextChangedListener(this);
        startDateField.addTextChangedListener(this);
        endDateField.addTextChangedListener(this);
        poAmountClose.setOnClickListener(this);
        poNumberClose.setOnClickListener(this);
        startDateClose.setOnClickListener(this);
        endDateClose.setOnClickListener(this);
        startDatePick.setOnClickListener(this);
        endDatePickButton.setOnClickListener(this);
        Button submitButton = (Button) view.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // One handler serves every clickable view; the field and its pick icon share a case so
        // tapping either opens the same picker.
        final DatePickerDialog datePickerDialog;
        switch (view.getId()) {
            case R.id.po_start_date:
            case R.id.po_start_date_pick:
                closeKeyboard(startDateField);
                // The picker's month is zero-based, so the text adds 1: a picked monthOfYear of 2
                // shows as 3, in month/day/year order without leading zeros.
                DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startDateField.setText(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                    }

                };

                // The picker opens on the calendar's current value, which is today until a date
                // has been chosen and the last chosen date after that.
                datePickerDialog = new DatePickerDialog(getActivity(), R.style.datePickerTheme, startDate, startCalendar
                        .get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;

            case R.id.po_end_date:
            case R.id.po_end_date_pick:
                closeKeyboard(endDateField);
                DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, monthOfYear);
                        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        endDateField.setText(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                    }

                };

                datePickerDialog = new DatePickerDialog(getActivity(), R.style.datePickerTheme, endDate, endCalendar
                        .get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;

            case R.id.submit_btn:
                // Each check shows its own alert and stops the chain, so the confirm dialog
                // appears only when all fields are filled, the number is new and the range is
                // valid.
                if (validateInputs()) {
                    // The comparison is exact; since the field upper-cases input, a stored PO
                    // number in lower case would not be matched.
                    if (isPoNumberInUse(poNumberField.getText().toString())) {
                        dialogHelper.showAlert(
                                "Add New PO",
                                "This PO #"+poNumberField.getText().toString()+" is already in use. Please add a unique PO # or update the existing PO",
                                getActivity());
                    } else {
                        // Equal start and end dates pass; only a start after the end is rejected.
                        if (isDateRangeInvalid()) {
                            dialogHelper.showAlert(
                                    "Add New PO",
                                    "Start Date should be lesser than End Date",
                                    getActivity());
                        } else {
                            okListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (activeDialog != null) {
                                            activeDialog.dismiss();
                                            // The request is sent only when a dialog reference
                                            // exists; the confirm dialog is dismissed before the
                                            // network call begins.
                                            submitPo();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            };
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (activeDialog != null) {
                                            activeDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            };
                            // The returned dialog is kept in activeDialog so the OK and cancel
                            // listeners above can close it.
                            activeDialog = dialogHelper.showConfirmDialog("Add New PO", "Are you sure you want to add this PO? \n Note: this PO will not be linked with our internal system until you choose Settings->Import in the table after adding.", "Add", getActivity(), okListener, cancelListener);
                        }
                    }
                }
                break;

            case R.id.edit_po_number_close:
                // Clearing the text fires onTextChanged with an empty value, which hides this
                // clear icon again.
                if (poNumberField.getText() != null && poNumberField.getText().toString().length()>0)
                    poNumberField.getText().clear();
                break;

            case R.id.edit_po_amount_close:
                if (poAmountField.getText() != null && poAmountField.getText().toString().length()>0)
                    poAmountField.getText().clear();
                break;

            case R.id.po_start_date_close:
                if (startDateField.getText() != null && startDateField.getText().toString().length()>0)
                    startDateField.getText().clear();
                break;

            case R.id.po_end_date_close:
                if (endDateField.getText() != null && endDateField.getText().toString().length()>0)
                    endDateField.getText().clear();
                break;

            case R.id.iconinfo:
                // Builds one line per rule, each starting with a newline and a bullet; two rules A
                // and B give a line break, bullet A, a line break, bullet B.
                if (!isPoRules) {
                    dialogHelper.showAlert(
                            "PO # Formats",
                            "No PO format rules available",
                            getActivity());
                } else {
                    String messageString = "";
                    for (int i=0; i<poRulesFormats.size(); i++) {
                        messageString = messageString + "\n" + "\u2022"+" " + poRulesFormats.get(i);
                    }
                    // The footer explains the symbols used in the rule patterns and is passed
                    // separately from the rule list.
                    String footerMessage = " \n # - Numeric Value \n * - Non-digit Value \n ? - Wildcard Value";
                    dialogHelper.showInfoAlert(
                            "PO # Formats",
                            messageString, footerMessage, getActivity());
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called for every edit in all four fields; it shows a field's clear icon only while its
     * trimmed text is non-empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.toString().trim().length();
        // The hash code of each field's current text is compared with the changed text's hash to
        // work out which field fired.
        if (poNumberField.getText().hashCode() == s.hashCode()) {
            poNumberClose.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
        } else if (poAmountField.getText().hashCode() == s.hashCode()) {
            poAmountClose.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
            // to trigger the textchangedListener for this line and remove the listener from this edittext
            if (s.length() != 0 && !s.toString().equals(lastAmountText)) {
                // The watcher is removed before setText, because setText would call onTextChanged
                // again and reformat in a loop.
                poAmountField.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();
                    if (originalString.contains(",")) {
                        // Commas from the earlier formatting are removed before parsing, so typing
                        // 5 after 1,234 gives 1,2345, which becomes 12345.
                        originalString = originalString.replaceAll(",", "");
                    }
                    // Text that is not a whole number, such as 12.5, or is too large for a long,
                    // throws here and the field keeps what the user typed.
                    Long longval = Long.parseLong(originalString);
                    // Groups digits in threes: 12345 becomes 12,345 and 1234567 becomes 1,234,567.
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String formattedString = formatter.format(longval);
                    poAmountField.setText(formattedString);
                    // Moves the cursor to the end, since setText would otherwise reset it and the
                    // next keystroke would go in the wrong place.
                    poAmountField.setSelection(poAmountField.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Added back on every path, including after a parse failure, so later edits are
                // still watched.
                poAmountField.addTextChangedListener(this);
            }
        } else if (startDateField.getText().hashCode() == s.hashCode()) {
            startDateClose.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
        } else if (endDateField.getText().hashCode() == s.hashCode()) {
            endDateClose.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard using the given view's window token; the result is always true and
     * callers ignore it.
     */
    public boolean closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
    }

    public boolean validateInputs() {
        ((HeaderCallbacks) getActivity()).onBackRequested();
        // Before these checks the host activity's onBackRequested is called through
        // HeaderCallbacks, which hides the keyboard; the fields are then checked in on-screen
        // order and only the first empty one is reported.
        String poNo = poNumberField.getText().toString().trim();
        String poAmount = poAmountField.getText().toString().trim();
        String poStartDate = startDateField.getText().toString().trim();
        String poEndDate = endDateField.getText().toString().trim();
        if (poNo.isEmpty()) {
            dialogHelper.showAlert(
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.po_number_validate),
                    getActivity());
            return false;
        } else if (poAmount.isEmpty()) {
            dialogHelper.showAlert(
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.po_amount_validate),
                    getActivity());
            return false;
        } else if (poStartDate.isEmpty()) {
            dialogHelper.showAlert(
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.start_date_validate),
                    getActivity());
            return false;
        } else if (poEndDate.isEmpty()) {
            dialogHelper.showAlert(
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.end_date_validate),
                    getActivity());
            return false;
        } 

        return true;
    }

    /**
     * Compares full Date values, so the time of day carried by each calendar also counts when the
     * dates are the same.
     */
    private boolean isDateRangeInvalid() {
        int value = startCalendar.getTime().compareTo(
                endCalendar.getTime());
        // Only a start later than the end returns true; earlier and equal both return false, so
        // the later branches all give the same answer.
        if (value > 0) {
            System.out.println("Date 1 occurs after Date 2");
            return true;
        } else if (startCalendar.getTime().compareTo(
                endCalendar.getTime()) < 0) {
            System.out.println("Date 1 occurs before Date 2");
            return false;
        } else if (startCalendar.getTime().compareTo(
                endCalendar.getTime()) == 0) {
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void submitPo() {
        // Closes the success dialog and then leaves this screen through the activity's back
        // handling.
        dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (activeDialog != null) {
                        activeDialog.dismiss();
                    }
                    getActivity().onBackPressed();
                } catch (Exception e) {
                }
            }
        };

        // Response codes 700 and 701 are ignored; otherwise a JSON body with a Status of 200 shows
        // success and 500 shows the server's Message, or a format error when the Message is empty,
        // and other statuses show nothing.
        createListener = new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    if ((response != "701") && (!response.equals("701"))
                            && (response != "700") && (!response.equals("700"))) {
                        // The text check before parsing keeps non-JSON responses out of the
                        // JSONObject constructor; parse errors are still caught below.
                        if (response.contains("Status")) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Status")) {
                                String status = jsonObject.getString("Status");
                                if (status.equalsIgnoreCase("200")) {
                                    String content = "PO #"+poNumberField.getText().toString()+ " has been successfully added.";
                                    SpannableStringBuilder spn = new SpannableStringBuilder(content);
                                    // Colours only the PO number part of the message black; its
                                    // start is found with indexOf inside the message built from
                                    // the same text.
                                    spn.setSpan(new ForegroundColorSpan(Color.BLACK), content.indexOf(poNumberField.getText().toString()), content.indexOf(poNumberField.getText().toString())+poNumberField.getText().toString().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    activeDialog = dialogHelper.showSuccessDialog(
                                            "Add New PO",
                                            content,
                                            getActivity(),
                                            dismissListener,
                                            spn);
                                }  else if (status.equalsIgnoreCase("500")) {
                                    // An empty or absent Message falls back to a generic format
                                    // error.
                                    if (jsonObject.has("Message") && jsonObject.getString("Message").length() > 0) {
                                        dialogHelper.showAlert(
                                                "Add New PO",
                                                jsonObject.getString("Message"),
                                                getActivity());
                                    } else {
                                        dialogHelper.showAlert(
                                                "Add New PO",
                                                "Invalid PO # format",
                                                getActivity());
                                    }
                                }
                            }
                        } 
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The dates sent come from the calendars, not the field text, and use dashes with
        // two-digit month and day, unlike the slash format shown on screen.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String startDateString = dateFormat.format(startCalendar.getTime());
        String endDateString = dateFormat.format(endCalendar.getTime());
        String poAmountstring="";
        poAmountstring = poAmountField.getText().toString();
        // Removes the display grouping so the server receives bare digits: 12,345 is sent as
        // 12345.
        if (poAmountstring.contains(",")) {
            poAmountstring = poAmountstring.replaceAll(",","");
        }
        // The token is built from the same customer number and PO number that go into the request.
        String poPostTokenValue = DialogHelper.buildPoToolToken(session.getPickupLocation(),
                poNumberField.getText().toString());
        // The PO number, type and username go through encodeValue. The amount, the dates and the
        // customer number are added to the URL as they are.
        String insertUrl = "https://aemweb.equipment.example/c/mobile/servlets/poservices/app.insertNewPo.json" +"?country="+ AppUrls.LANGUAGE_CODE+"&customerNumber="+session.getPickupLocation()+"&poNumber="+dialogHelper.encodeValue(poNumberField.getText().toString())+
                "&poAmount="+poAmountstring+"&type="+dialogHelper.encodeValue(typeSpinner.getSelectedItem().toString())+"&startDate="+startDateString+"&endDate="+endDateString+"&username="+dialogHelper.encodeValue(session.getEmail())+"&poToolToken="+poPostTokenValue;

        // The request starts in the constructor and createListener receives the response text.
        new HertzServiceLoader(null, insertUrl, createListener, getActivity());
    }

    /**
     * Returns false for a null or empty list; otherwise true when any existing entry's code equals
     * the typed number exactly.
     */
    private boolean isPoNumberInUse(String poNumber) {
        if (poList!=null && poList.size()>0) {
            for (BranchDetails poDetail : poList) {
                if (poDetail.getBranchCode().equals(poNumber)) {
                    return true;
                }
            }
        }
        return false;
    }
}
