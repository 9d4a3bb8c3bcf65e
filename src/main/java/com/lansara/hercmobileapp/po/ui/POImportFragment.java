/*
 * Presents a form that imports a purchase order: fragment arguments supply the expected PO number,
 * an optional start date and optional PO-number format rules, and the user enters the amount, type
 * and end date. onCreate prepares the type list, both calendars and the session before
 * onCreateView reads the arguments and registers this fragment as click listener and text watcher
 * on the fields. Submitting runs validateInputs, then isStartAfterEnd, then submitImport, which
 * builds the request URL from the fields and both calendars and hands it, with a result callback,
 * to HertzServiceLoader. A 200 status shows a success dialog whose OK button records the PO in
 * AppSession and leaves the screen, while a 500 status shows the server message.
 */
package com.lansara.hercmobileapp.po.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as its own click listener and text watcher, so onClick switches on the view id and
 * onTextChanged has to work out which field changed.
 */
public class POImportFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    DialogHelper dialogUtils;

    StringCallback importListener;

    /**
     * Built anew on each submitImport and used as the OK action of the success dialog.
     */
    private View.OnClickListener dialogOkListener;

    private UserSession session;
    private HertzVitesseBoldTextView headerView;
    /**
     * Expected PO number from the PO_NUMBER argument; validateInputs rejects any entry not equal
     * to it, so a null argument makes that check fail on every submit.
     */
    private String poNumberArg;
    /**
     * Start date from the START_DATE argument, parsed as MM/dd/yyyy; the user cannot change it
     * here because the start field has no picker.
     */
    private String startDateArg;

    /**
     * Both start as the moment onCreate runs; startCalendar changes only when START_DATE parses,
     * and endCalendar only when a date is picked; both feed isStartAfterEnd and the request dates.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    HertzDINNextLTProRegularEditText poNumberField;
    HertzDINNextLTProRegularEditText poAmountField;
    HertzDINNextLTProRegularEditText startDateField;
    HertzDINNextLTProRegularEditText endDateField;

    private ImageView poNumberClose, poAmountClose, startDateClose, endDateClose, endDatePick;

    private Spinner poTypeSpinner;
    private FontStringAdapter typeAdapter;
    /**
     * Holds the success dialog so dialogOkListener can dismiss it.
     */
    Dialog activeDialog=null;

    ArrayList<String> poTypes = new ArrayList<String>();

    /**
     * Set from IS_PO_RULES; when false, the info icon shows a fixed no-rules alert instead of the
     * list in poRulesFormat.
     */
    private boolean hasPoRules = false;
    private ArrayList<String> poRulesFormat = new ArrayList<>();

    public POImportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner choices come from the po_type string array, and the selected item's text is
        // sent as the type parameter.
        String[] arrayRes = getResources().getStringArray(R.array.po_type);
        poTypes = new ArrayList<String>(Arrays.asList(arrayRes));
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        session = UserSession.getInstance(getActivity());
        dialogUtils = new DialogHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_po_update, container, false);
        // The header lives in the host activity's layout, so it is looked up through getActivity
        // and not through the inflated view.
        headerView = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerView.setText(getResources().getString(R.string.po_import_po_header));
        // getArguments returns null when no Bundle was set, so the fragment must be given one
        // before it is shown.
        poNumberArg = getArguments().getString("PO_NUMBER");
        startDateArg = getArguments().getString("START_DATE");

        // getBoolean yields false when the key is absent, which disables the rules list.
        hasPoRules = getArguments().getBoolean("IS_PO_RULES");
        poRulesFormat = getArguments().getStringArrayList("PO_RULES_FORMAT");

        poNumberField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.edit_po_number);
        poAmountField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.edit_po_amount);
        startDateField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.po_start_date);
        endDateField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.po_end_date);
        poAmountClose = (ImageView) view.findViewById(R.id.edit_po_amount_close);
        poNumberClose = (ImageView) view.findViewById(R.id.edit_po_number_close);
        startDateClose = (ImageView) view.findViewById(R.id.po_start_date_close);
        endDateClose = (ImageView) view.findViewById(R.id.po_end_date_close);
        endDatePick = (ImageView) view.findViewById(R.id.po_end_date_pick);
        RelativeLayout startdateBox = (RelativeLayout) view.findViewById(R.id.po_start_date_lay);
        TextView startlabel = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.po_start_date_txt);
        startdateBox.setVisibility(View.VISIBLE);
        startlabel.setVisibility(View.VISIBLE);

        // All four fields share this fragment as their TextWatcher, and onTextChanged tells them
        // apart.
        poNumberField.addTextChangedListener(this);
        poAmountField.addTextChangedListener(this);
        startDateField.addTextChangedListener(this);
        endDateField.addTextChangedListener(this);

        // startDateClose gets no click listener, so that icon only reflects whether the start
        // field has text.
        poAmountClose.setOnClickListener(this);
        poNumberClose.setOnClickListener(this);
        endDateClose.setOnClickListener(this);
        endDatePick.setOnClickListener(this);

        // The date fields are made non-focusable, so a tap fires onClick rather than focusing the
        // field for typing.
        hideKeyboard(startDateField);
        startDateField.setOnClickListener(this);
        startDateField.setFocusable(false);

        hideKeyboard(endDateField);
        endDateField.setOnClickListener(this);
        endDateField.setFocusable(false);

        // The field's existing filters are kept and AllCaps is appended, so a typed PO number is
        // upper-cased before validateInputs compares it with poNumberArg.
        InputFilter[] poNumberFilters = poNumberField.getFilters();
        InputFilter[] newFilters = new InputFilter[poNumberFilters.length + 1];
        System.arraycopy(poNumberFilters, 0, newFilters, 0, poNumberFilters.length);

        newFilters[poNumberFilters.length] = new InputFilter.AllCaps();
        poNumberField.setFilters(newFilters);

        int iconColor = getActivity().getResources().getColor(R.color.po_tool_grey);
        ImageView infoButton = (ImageView) view.findViewById(R.id.iconinfo);
        infoButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        infoButton.setOnClickListener(this);

        poTypeSpinner = (Spinner) view.findViewById(R.id.edit_po_type);
        typeAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, poTypes);
        poTypeSpinner.setAdapter(typeAdapter);

        if(poNumberArg!=null){
            poNumberField.setText(poNumberArg);
        }

        // The argument is parsed and re-formatted with the same MM/dd/yyyy pattern, so the field
        // shows a normalized date and startCalendar moves to that day at midnight; if parsing
        // fails, both stay unchanged and the request sends the onCreate date.
        if(startDateArg!=null)
        {
            SimpleDateFormat inputDate = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
            Date dt1 = null;
            try {
                dt1 = format1.parse(startDateArg);
                String formatted = format1.format(dt1);
                startCalendar.setTime(dt1);
                startDateField.setText(formatted);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Button submitButton = (Button) view.findViewById(R.id.submit_btn);
        submitButton.setText("Import");
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_po_amount_close:
                // Each close icon clears its field only when there is text; clearing fires
                // onTextChanged, which hides the icon again.
                if(poAmountField.getText()!=null && poAmountField.getText().toString().length() > 0) {
                    poAmountField.getText().clear();
                }
                break;
            case R.id.edit_po_number_close:
                if(poNumberField.getText()!=null && poNumberField.getText().toString().length() > 0) {
                    poNumberField.getText().clear();
                }
                break;
            case R.id.po_end_date_close:
                if(endDateField.getText()!=null && endDateField.getText().toString().length() > 0) {
                    endDateField.getText().clear();
                }
                break;
            case R.id.iconinfo:
                //Check Po# rules first
                if(!hasPoRules) {
                    dialogUtils.showAlert("PO # Formats", "No PO format rules available", getActivity());
                    return;
                }
                String formatString = "";
                // Each rule becomes a new line starting with a bullet, so rules A and B give "\n•
                // A\n• B".
                for (int idx = 0; idx < poRulesFormat.size(); idx ++) {
                    formatString += "\n• " + poRulesFormat.get(idx);
                }
                dialogUtils.showInfoAlert("PO # Formats", formatString, " \n # - Numeric Value \n * - Non-digit Value \n ? - Wildcard Value", getActivity());
                break;
            // The start date has no picker, so a tap only hides the keyboard.
            case R.id.po_start_date:
                hideKeyboard(startDateField);
                break;
            case R.id.po_end_date:
            case R.id.po_end_date_pick:
                hideKeyboard(endDateField);
                // monthOfYear is zero-based: it is stored as-is in Calendar.MONTH but shown plus
                // one and unpadded, so month index 2 and day 5 display as 3/5 followed by the
                // year.
                DatePickerDialog.OnDateSetListener enddate = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, monthOfYear);
                        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        endDateField.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    }
                };

                // The picker opens on the last chosen end date, or on the onCreate date before any
                // pick.
                DatePickerDialog enddatePicker = new DatePickerDialog(getActivity(), R.style.datePickerTheme, enddate,
                        endCalendar.get(Calendar.YEAR), endCalendar
                        .get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH));
                enddatePicker.show();
                break;
            case R.id.submit_btn:
                // The field checks run first, then the date-order check, and only then is the
                // request sent; equal start and end instants pass.
                if (validateInputs()) {
                    if(isStartAfterEnd())
                    {
                        dialogUtils.showAlert("Import PO", "Start Date should be lesser than End Date", getActivity());
                        return;
                    }
                    submitImport();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The trimmed length drives the close icons, so whitespace-only text hides them.
        int length = charSequence.toString().trim().length();
        // The changed field is found by comparing the hash of each field's current text with that
        // of the changed sequence, in the order number, amount, start, end; the first match wins.
        if (poNumberField.getText().hashCode() == charSequence.hashCode()) {
            if (length == 0) {
                poNumberClose.setVisibility(View.GONE);
            }
            else {
                poNumberClose.setVisibility(View.VISIBLE);
            }
        }
        else if (poAmountField.getText().hashCode() == charSequence.hashCode()) {
            if (length == 0) {
                poAmountClose.setVisibility(View.GONE);
            }
            else {
                poAmountClose.setVisibility(View.VISIBLE);
            }

            if (charSequence.length() != 0 && !charSequence.toString().equals("")) {
                // The listener is removed so the setText below does not re-enter onTextChanged,
                // and it is added back afterwards even when parsing fails.
                poAmountField.removeTextChangedListener(this);
                try {
                    String originalString = charSequence.toString();
                    Long longval;
                    // Commas from earlier formatting are stripped first, so typing a digit into
                    // "1,234" gives "12345" before regrouping.
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // Anything that is not a whole number within long range, such as "12.5" or a
                    // lone minus sign, throws, and the text stays as typed.
                    longval = Long.parseLong(originalString);

                    // The pattern groups digits in threes, so 1234567 becomes "1,234,567" and
                    // 12345 becomes "12,345".
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String formattedString = formatter.format(longval);

                    //setting text after format to EditText
                    poAmountField.setText(formattedString);
                    // The cursor is moved to the end, since replacing the text would otherwise
                    // reposition it.
                    poAmountField.setSelection(poAmountField.getText().length());
                }
                catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                poAmountField.addTextChangedListener(this);
            }
        }
        else if (startDateField.getText().hashCode() == charSequence.hashCode()) {
            if (length == 0) {
                startDateClose.setVisibility(View.GONE);
            }
            else {
                startDateClose.setVisibility(View.VISIBLE);
            }
        }
        else if (endDateField.getText().hashCode() == charSequence.hashCode()) {
            if (length == 0) {
                endDateClose.setVisibility(View.GONE);
            }
            else {
                endDateClose.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Always returns true; it calls getContext, so the fragment must be attached.
     */
    public boolean hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
    }

    public boolean validateInputs() {
        ((HeaderCallbacks)getActivity()).onBackRequested();
        final String str_po_no = poNumberField.getText().toString().trim();
        final String str_po_amnt = poAmountField.getText().toString().trim();

        final String str_end_date = endDateField.getText().toString().trim();
        
        // The checks run in order and stop at the first failure, so at most one alert appears: PO
        // number, amount, end date, then equality with poNumberArg; the start date is not checked.
        if (str_po_no.isEmpty()) {
            dialogUtils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.po_number_validate), getActivity());
            return false;
        } if (str_po_amnt.isEmpty()) {
            dialogUtils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.po_amount_validate), getActivity());
            return false;
        } if (str_end_date.isEmpty()) {
            dialogUtils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.end_date_validate), getActivity());
            return false;
        }
        else if (!str_po_no.equals(poNumberArg)) {
            // Entered PO number must match the one passed in
            dialogUtils.showAlert(getResources().getString(R.string.error_title), "No matches for the PO# you have entered. Please check the values entered.", getActivity());
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Compares full timestamps, time of day included: a parsed start sits at midnight, while a
     * picked end keeps the time of day from onCreate, so the same calendar day counts as start
     * before end. Only a strictly later start returns true, and the printlns only log.
     */
    private boolean isStartAfterEnd() {
        boolean isStart = false;
        if (startCalendar.getTime().compareTo(endCalendar.getTime()) > 0) {
            System.out.println("Date 1 occurs after Date 2");
            isStart = true;
        }
        else if (startCalendar.getTime().compareTo(endCalendar.getTime()) < 0) {
            System.out.println("Date 1 occurs before Date 2");
        }
        return isStart;
    }

    private void submitImport() {

        // Created before the request so the success dialog can use it; it reads the PO field and
        // startCalendar when tapped, not when built.
        dialogOkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try{
                    if (activeDialog != null)
                        activeDialog.dismiss();
                    // Records the import in AppSession before leaving: the enableFeatureH flag,
                    // the PO number through setSessionId and the start date through setBranchCode.
                    AppSession.enableFeatureH = true;
                    AppSession.setSessionId(poNumberField.getText().toString());
                    // The start date the import sent (today when none was passed in), as MM/dd/yyyy.
                    AppSession.setBranchCode(new SimpleDateFormat("MM/dd/yyyy").format(startCalendar.getTime()));
                    // Leaves through the activity's back handling; any exception in this block is
                    // ignored, so the screen may stay open.
                    getActivity().onBackPressed();
                }catch (Exception e){

                }
            }
        };
        importListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                try
                {
                    // Results equal to 700 or 701, or lacking the text Status, are dropped without
                    // any alert.
                    if(result != "701" &&
                            !result.equals("701") &&
                            result != "700" &&
                            !result.equals("700") && result.contains("Status")) {
                        JSONObject jResponse = new JSONObject(result);
                        if (jResponse.has("Status")) {
                            // Status is compared as text, ignoring case; statuses other than 200
                            // and 500 show nothing.
                            if (jResponse.getString("Status").equalsIgnoreCase("200")) {
                                String str = "PO #" + poNumberField.getText().toString() + " has successfully been imported! You can now view and manage your purchase order by selecting View Details for this PO.";
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
                                // indexOf finds the first occurrence of the PO number, right after
                                // "PO #", so for AB12 the span covers indexes 4 to 8 and colors
                                // just the number black.
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),
                                        str.indexOf(poNumberField.getText().toString()),
                                        str.indexOf(poNumberField.getText().toString()) + poNumberField.getText().toString().length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                // Stored in activeDialog so dialogOkListener can dismiss it.
                                activeDialog = dialogUtils.showActionDialog("Import PO", str, getActivity(), dialogOkListener, spannableStringBuilder);
                            } else if (jResponse.getString("Status").equalsIgnoreCase("500")) {
                                // An absent or empty Message falls back to a fixed format error.
                                if(jResponse.has("Message") && jResponse.getString("Message").length()>0) {
                                    dialogUtils.showAlert("Import PO", jResponse.getString("Message"), getActivity());
                                }
                                else {
                                    dialogUtils.showAlert("Import PO", "Invalid PO # format", getActivity());
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // JSON parse errors and any other failures are only printed, and no alert is
                    // shown.
                    e.printStackTrace();
                }
            }
        };

        // The request uses dashes, MM-dd-yyyy, unlike the slashes shown in the fields, keeping the
        // same month-day-year order.
        SimpleDateFormat outputDate = new SimpleDateFormat("MM-dd-yyyy");
        String str_sDate = outputDate.format(startCalendar.getTime());
        String str_eDate = outputDate.format(endCalendar.getTime());

        String poAmount = poAmountField.getText().toString();
        // Commas added by onTextChanged are stripped, so "1,234,567" is sent as 1234567.
        if (poAmount.contains(",")) {
            poAmount=poAmount.replaceAll(",", "");
        }

        // The token is derived from the customer number and the current PO field text.
        String poToolToken = DialogHelper.createPoToolToken(session.getCustomerNumber(), poNumberField.getText().toString());

        // Only the PO number, type and username are URL encoded; the other values are appended as
        // they are.
        String url = "https://mobile.example/c/mobile/servlets/poservices/importNewPo.json?country=" + AppUrls.COUNTRY_CODE + "&customerNumber=" + session.getCustomerNumber() + "&poNumber=" + dialogUtils.urlEncode(poNumberField.getText().toString())
                + "&poAmount=" + poAmount
                + "&type=" + dialogUtils.urlEncode(poTypeSpinner.getSelectedItem().toString()) + "&startDate=" + str_sDate + "&endDate="
                + str_eDate + "&username=" + dialogUtils.urlEncode(session.getUsername()) + "&poToolToken=" + poToolToken;

        // The URL and importListener are handed together to HertzServiceLoader, with null as its
        // first argument.
        new HertzServiceLoader(null, url, importListener, getActivity());
    }
}
