/*
 * Edits one existing purchase order in a form. Fragment arguments supply the PO record, its linked
 * contract IDs, the other POs and optional PO-number format rules, and the form is filled from
 * that record. Text watchers toggle the clear icons and regroup the amount with commas, while the
 * date pickers write into two Calendars that later feed the request. On submit the code validates,
 * rejects a number another PO already uses, and lists each changed field in a confirmation dialog.
 * Confirming either relinks the contracts and then updates the PO, or updates the PO directly, and
 * the success dialog stores values in AppSession and navigates back.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.model.BranchDetails;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class POUpdateFragment extends BaseFragment implements View.OnClickListener, TextWatcher{

    /**
     * Replaced in onCreate from the po_type string array; the spinner adapter is built on this
     * list, and its indexOf is used to preselect the stored type.
     */
    ArrayList<String> poTypes = new ArrayList<>();
    /**
     * Seeded from the stored dates in onCreateView and changed only by the date pickers; updatePo
     * formats these Calendars, not the field text, so clearing a date field leaves its Calendar
     * value unchanged.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    HertzDINNextLTProRegularEditText poNumberEdit, poAmountEdit, startDateEdit, endDateEdit;
    LinearLayout resourcesListView;
    RelativeLayout resourcesLayout;
    ImageView plusIcon;
    private Spinner poTypeSpinner;
    private FontStringAdapter typeAdapter;
    private ImageView poNumberClose,poAmountClose,startDateClose,endDateClose,startDatePick,endDatePick;
    /**
     * Comma-separated contract IDs from the arguments; split for display rows and sent unsplit as
     * the contractList parameter.
     */
    private String appendedContracts;
    /**
     * The PO being edited, read through BranchDetails getters: branch code holds the PO number,
     * name the amount, state the start date and latitude the end date (both MM-dd-yyyy), and city
     * the PO type.
     */
    BranchDetails poInfo;
    DialogHelper dialogHelper;
    StringCallback updatePoCallback, updateContractsCallback;
    private HertzVitesseBoldTextView headerText;
    private UserSession userSession;
    /**
     * Other POs used for the uniqueness check; the arguments can replace this list with null,
     * which isPoNumberInUse handles.
     */
    private ArrayList<BranchDetails> poList = new ArrayList<>();
    private View.OnClickListener confirmListener, cancelListener,successListener;
    /**
     * Holds whichever dialog is currently shown, the confirmation or the success dialog, so its
     * listeners can dismiss it.
     */
    Dialog dialog = null;
    private boolean isUpdated = false;
    private boolean hasPoRules = false;
    private ArrayList<String> poRulesFormat = new ArrayList<>();
    /**
     * Spanned copy of the confirmation text, rebuilt by each buildUpdateMessage call and passed to
     * the confirm dialog.
     */
    private SpannableStringBuilder confirmMessage = null;
    private String searchedStartDate;
    /**
     * True when some listed PO has exactly this number (case-sensitive) and the number differs,
     * ignoring case, from the edited PO's own number. Example: while editing A1, entering A1 gives
     * false even if the list holds A1; entering B2 when the list holds B2 gives true.
     */
    private boolean isPoNumberInUse(String poNumber){
        boolean poNumExists=false;
        for(BranchDetails poDetails:poList != null ? poList : new ArrayList<BranchDetails>()){
            if(poDetails.getBranchCode().equals(poNumber) && !poNumber.equalsIgnoreCase(poInfo.getBranchCode())){
                poNumExists = true;
                break;
            }
        }
        return poNumExists;
    }

    /**
     * Builds a plain string and a spannable in step with identical text, so offsets found in the
     * plain string are valid span positions in the spannable. For each changed field it adds a
     * "from old to new" line and colours both values black. When nothing changed, the returned
     * string is exactly the base prompt, which onClick uses to detect that case.
     */
    private String buildUpdateMessage(){
        String message = "Are you sure want to update";
        confirmMessage =  new SpannableStringBuilder("Are you sure want to update");

        if (!poNumberEdit.getText().toString().equals(poInfo.getBranchCode())) {
            message = message + "\n PO # from " + poInfo.getBranchCode()
                    + " to " + poNumberEdit.getText().toString() + " ?";
            confirmMessage.append("\n PO # from " + poInfo.getBranchCode() + " to " + poNumberEdit.getText().toString() + " ?");

            // The old value is coloured at its first occurrence; the new value is searched from
            // one character past the old value's end. Example: old 12 and new 123 on the same
            // line, so the search finds 123 after 12 rather than matching inside it.
            confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), message.indexOf(poInfo.getBranchCode()),
                    message.indexOf(poInfo.getBranchCode()) + poInfo.getBranchCode().length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), (message.indexOf(poNumberEdit.getText().toString(),
                    message.indexOf(poInfo.getBranchCode()) + poInfo.getBranchCode().length() + 1)),
                    message.indexOf(poNumberEdit.getText().toString(),message.indexOf(poInfo.getBranchCode()) +
                            poInfo.getBranchCode().length() + 1) + poNumberEdit.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Commas are stripped from the field because the text watcher inserts grouping. Example:
        // stored 5000 and field 5,000 compare equal, so no amount line is added.
        if (!poAmountEdit.getText().toString().replaceAll(",", "").equals(poInfo.getName())) {
            message = message + "\n PO Amount from " + poInfo.getName() + " to " + poAmountEdit.getText().toString() + " ?";
            confirmMessage.append("\n PO Amount from " + poInfo.getName() + " to " + poAmountEdit.getText().toString() + " ?");

            confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), message.indexOf(poInfo.getName()),
                    message.indexOf(poInfo.getName()) + poInfo.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), (message.indexOf(poAmountEdit.getText().toString(),
                    message.indexOf(poInfo.getName()) + poInfo.getName().length() + 1)),
                    message.indexOf(poAmountEdit.getText().toString(),message.indexOf(poInfo.getName()) +
                            poInfo.getName().length() + 1) + poAmountEdit.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Stored dates are reparsed from MM-dd-yyyy and reformatted as MM/dd/yyyy to compare with
        // the field text; if either fails to parse, both date checks are skipped while the type
        // check below still runs.
        try {
            SimpleDateFormat sdfserver = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat sdfApp = new SimpleDateFormat("MM/dd/yyyy");

            Date startDate = sdfserver.parse(poInfo.getState());
            Date endDate = sdfserver.parse(poInfo.getLatitude());

            String start = sdfApp.format(startDate);
            String end = sdfApp.format(endDate);

            if (!startDateEdit.getText().toString().equals(start)) {
                message = message + "\n PO Start Date from " + start + " to " + startDateEdit.getText().toString() + " ?";
                confirmMessage.append("\n PO Start Date from " + start + " to " + startDateEdit.getText().toString() + " ?");

                confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), message.indexOf(start),
                        message.indexOf(start) + start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), (message.indexOf(startDateEdit.getText().toString())),
                        message.indexOf(startDateEdit.getText().toString()) + startDateEdit.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!endDateEdit.getText().toString().equals(end)) {
                message = message + "\n PO End Date from " + end + " to " + endDateEdit.getText().toString() + " ?";
                confirmMessage.append("\n PO End Date from " + end + " to " + endDateEdit.getText().toString() + " ?");

                confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), message.indexOf(end),
                        message.indexOf(end) + end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), (message.indexOf(endDateEdit.getText().toString())),
                        message.indexOf(endDateEdit.getText().toString()) + endDateEdit.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        // Compares the spinner's selected item with the stored type; the spinner was preselected
        // with that type only when the stored type is in the list.
        if (!poTypeSpinner.getSelectedItem().toString().equals(poInfo.getCity())) {
            message = message + "\n PO Type from " + poInfo.getCity() + " to " + poTypeSpinner.getSelectedItem().toString() + " ?";
            confirmMessage.append("\n PO Type from " + poInfo.getCity() + " to " + poTypeSpinner.getSelectedItem().toString() + " ?");

            confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), message.indexOf(poInfo.getCity()),
                    message.indexOf(poInfo.getCity()) + poInfo.getCity().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            confirmMessage.setSpan(new ForegroundColorSpan(Color.BLACK), (message.indexOf(poTypeSpinner.getSelectedItem().toString())),
                    message.indexOf(poTypeSpinner.getSelectedItem().toString()) + poTypeSpinner.getSelectedItem().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The note goes only into the spannable, after every span is set, so the returned plain
        // string still equals the base prompt when no field changed.
        confirmMessage.append("\n Note: Updates apply to all linked contracts.");

        return  message;
    }

    /**
     * Relinks the contracts to the new PO number before the PO itself is updated: updatePo runs
     * only when the response's isSuccess is true. When it is false, a non-empty Message is shown.
     * Responses of 700 or 701, or without isSuccess, end silently.
     */
    private void updateContracts() {

        updateContractsCallback = new StringCallback() {
            @Override
            public void onResult(String serviceResult) {
                try {
                    // Only a body that contains isSuccess is parsed as JSON; a parse failure lands
                    // in the catch below and shows nothing.
                    if(serviceResult!= "701" && !serviceResult.equals("701") && serviceResult!= "700" && !serviceResult.equals("700")
                            && serviceResult.contains("isSuccess")) {
                        JSONObject responseObj = new JSONObject(serviceResult);
                        if (responseObj.has("isSuccess")) {
                            String status = responseObj.getString("isSuccess");
                            if (status.equalsIgnoreCase("true")) {
                                updatePo();
                            } else if (status.equalsIgnoreCase("false")) {
                                if (responseObj.has("Message") && (responseObj.getString("Message").length() > 0)){
                                    dialogHelper.showAlert("Update PO", responseObj.getString("Message"), getActivity());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Token built from the customer number and the new PO number, the same inputs updatePo
        // uses for its own token.
        String poToolToken = DialogHelper.buildPoToolToken(userSession.getPickupLocation(),poNumberEdit.getText().toString());

        // PO number, email and user are URL-encoded; the contract list, customer number and token
        // are inserted as they are.
        String updatePoContractsRequest = "https://aemweb.example/c/mobile/servlets/poservices/app.updatePOContracts.json?companyCode=" + AppUrls.LANGUAGE_CODE +
                "&customerNumber=" + userSession.getPickupLocation() +
                "&email=" + dialogHelper.urlEncode(userSession.getAccountId())+
                "&poNumber=" + dialogHelper.urlEncode(poNumberEdit.getText().toString()) +
                "&contractList=" +appendedContracts +
                "&user=" + dialogHelper.urlEncode(userSession.getUsername()) + "&poToolToken=" + poToolToken;
        // Constructing the loader starts the request; the result arrives later in
        // updateContractsCallback.
        new HertzServiceLoader(null,updatePoContractsRequest, updateContractsCallback, getActivity());


    }
    /**
     * Hides the soft keyboard for the window that holds v; always returns true.
     */
    public boolean hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed length decides icon visibility, so a field holding only spaces hides its clear
        // icon.
        int length = s.toString().trim().length();
        // Identify which field changed by comparing the editable's hash with the changed text
        if(poNumberEdit.getText().hashCode() == s.hashCode()){
            if(length == 0){
                poNumberClose.setVisibility(View.GONE);
            }
            else{
                poNumberClose.setVisibility(View.VISIBLE);
            }
        }
        else if(poAmountEdit.getText().hashCode() == s.hashCode()){
            if(length == 0){
                poAmountClose.setVisibility(View.GONE);
            }else{
                poAmountClose.setVisibility(View.VISIBLE);
            }
            // Strips commas, parses the rest as a long and regroups it. Example: typing 12345
            // turns the text into 12,345 with the cursor at the end.
            if (s.length() != 0 && !s.toString().equals("")) {
                // Detach the watcher while reformatting the amount with grouping separators
                this.poAmountEdit.removeTextChangedListener(this);
                try {
                    String givenstring = s.toString();
                    if(givenstring.contains(",")){
                        givenstring =  givenstring.replaceAll(",","");
                    }
                    // Text that is not a whole number, such as 12.5, or a value beyond the long
                    // range throws NumberFormatException; it is caught and the text stays as
                    // typed.
                    Long longval = Long.parseLong(givenstring);
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String formattedString = formatter.format(longval);
                    // setText would call onTextChanged again, and it would reformat endlessly,
                    // which is why the watcher is detached around this block and reattached after
                    // it.
                    this.poAmountEdit.setText(formattedString);
                    this.poAmountEdit.setSelection(this.poAmountEdit.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.poAmountEdit.addTextChangedListener(this);
            }
        }
        else if(startDateEdit.getText().hashCode() == s.hashCode()){
            if(length == 0){
                startDateClose.setVisibility(View.GONE);
            }else{
                startDateClose.setVisibility(View.VISIBLE);
            }
        }
        else if(endDateEdit.getText().hashCode() == s.hashCode()){
            if(length == 0){
                endDateClose.setVisibility(View.GONE);
            }else{
                endDateClose.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists because onCreateView builds the spinner adapter from this
        // list.
        poTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.po_type)));
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        dialogHelper = new DialogHelper();
        // Source of the customer number, account id and username sent with both requests.
        userSession = UserSession.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_po_update, container, false);
        headerText = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.po_update_po_header));

        Bundle bundle = getArguments();
        if(bundle != null) {
            // Absent keys give null strings and lists and false flags, so each later use has to
            // allow for null.
            appendedContracts = getArguments().getString("APPENDED_CONTRACTS");
            poInfo = getArguments().getParcelable("PO_INFO");
            poList = getArguments().getParcelableArrayList("PO_LIST");
            isUpdated = getArguments().getBoolean("IS_UPDATED");
            hasPoRules = getArguments().getBoolean("IS_PO_RULES");
            poRulesFormat = getArguments().getStringArrayList("PO_RULES_FORMAT");
            searchedStartDate = getArguments().getString("SEARCHED_START_DATE");
            // A true IS_UPDATED flag sets the AppSession flag as soon as the view is created,
            // before any submit.
            if(isUpdated ) {
                AppSession.enableFeatureF = true;
            }
        }

        poNumberEdit = (HertzDINNextLTProRegularEditText)rootView.findViewById(R.id.edit_po_number);
        poAmountEdit = (HertzDINNextLTProRegularEditText)rootView.findViewById(R.id.edit_po_amount);
        startDateEdit =(HertzDINNextLTProRegularEditText)rootView.findViewById(R.id.po_start_date);
        endDateEdit =(HertzDINNextLTProRegularEditText)rootView.findViewById(R.id.po_end_date);
        poAmountClose = (ImageView) rootView.findViewById(R.id.edit_po_amount_close);
        poNumberClose = (ImageView) rootView.findViewById(R.id.edit_po_number_close);
        startDateClose = (ImageView) rootView.findViewById(R.id.po_start_date_close);
        endDateClose = (ImageView) rootView.findViewById(R.id.po_end_date_close);
        startDatePick = (ImageView) rootView.findViewById(R.id.po_start_date_pick);
        endDatePick = (ImageView) rootView.findViewById(R.id.po_end_date_pick);


        // All four fields share this fragment as watcher; onTextChanged works out which field
        // changed.
        poNumberEdit.addTextChangedListener(this);
        poAmountEdit.addTextChangedListener(this);
        startDateEdit.addTextChangedListener(this);
        endDateEdit.addTextChangedListener(this);

        poAmountClose.setOnClickListener(this);
        poNumberClose.setOnClickListener(this);
        startDateClose.setOnClickListener(this);
        endDateClose.setOnClickListener(this);
        startDatePick.setOnClickListener(this);
        endDatePick.setOnClickListener(this);

        // Date fields are made non-focusable so a tap reaches onClick and opens a picker instead
        // of the keyboard.
        hideKeyboard(startDateEdit);
        startDateEdit.setOnClickListener(this);
        startDateEdit.setFocusable(false);

        hideKeyboard(endDateEdit);
        endDateEdit.setOnClickListener(this);
        endDateEdit.setFocusable(false);

        // Appends AllCaps to the layout's existing filters instead of replacing them, so the PO
        // number is always upper-cased.
        InputFilter[] filterArray = poNumberEdit.getFilters();
        InputFilter[] newFilterArray = new InputFilter[filterArray.length + 1];
        System.arraycopy(filterArray, 0, newFilterArray, 0, filterArray.length);
        newFilterArray[filterArray.length] = new InputFilter.AllCaps();
        poNumberEdit.setFilters(newFilterArray);

        resourcesLayout = (RelativeLayout) rootView.findViewById(R.id.resourcesname_layout);
        plusIcon = (ImageView) rootView.findViewById(R.id.plus_icon);
        int color = getActivity().getResources().getColor(R.color.yellow);
        plusIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        resourcesLayout.setOnClickListener(this);

        resourcesListView = (LinearLayout) rootView.findViewById(R.id.resource_listView);
        int color1 = getActivity().getResources().getColor(R.color.po_tool_grey);
        ImageView iconinfo = (ImageView)rootView.findViewById(R.id.iconinfo);
        iconinfo.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
        iconinfo.setOnClickListener(this);
        // Rows are shown only for a non-empty list. Example: C1,C2 gives two rows, while a lone
        // comma splits into an empty array and hides the section.
        if(appendedContracts != null && !appendedContracts.equalsIgnoreCase("")) {
            String[] contractIds = appendedContracts.split(",");
            if (contractIds != null && contractIds.length != 0) {
                resourcesLayout.setVisibility(View.VISIBLE);
                addContractViews(contractIds);
            } else {
                resourcesLayout.setVisibility(View.GONE);
            }
        }else {
            resourcesLayout.setVisibility(View.GONE);
        }

        poTypeSpinner = (Spinner) rootView.findViewById(R.id.edit_po_type);


        typeAdapter = new FontStringAdapter(getActivity().getBaseContext(),
                R.layout.support_simple_spinner_dropdown_item, poTypes);
        poTypeSpinner.setAdapter(typeAdapter);

        // Watchers are attached above, so these setText calls already show the clear icons and
        // regroup the stored amount.
        if(poInfo != null){
            poNumberEdit.setText(poInfo.getBranchCode());
            poAmountEdit.setText(poInfo.getName());
            // When the stored type is not in the list, the spinner keeps its default first item.
            if (poTypes.indexOf(poInfo.getCity()) >= 0) {
                poTypeSpinner.setSelection(poTypes.indexOf(poInfo.getCity()));
            }




            SimpleDateFormat sdfserver = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat sdfApp = new SimpleDateFormat("MM/dd/yyyy");

            // Calendars are set only after both dates parse; if either fails, both fields stay
            // blank and both Calendars keep the current time.
            try {
                Date startDate = sdfserver.parse(poInfo.getState());
                Date endDate = sdfserver.parse(poInfo.getLatitude());

                String start = sdfApp.format(startDate);
                String end = sdfApp.format(endDate);

                endCalendar.setTime(endDate);
                startCalendar.setTime(startDate);

                startDateEdit.setText(start);
                endDateEdit.setText(end);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Button submitBtn = (Button)rootView.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        return rootView;
    }

    /**
     * Inflates one row without a parent and labels it CONTRACT # followed by the ID at position.
     */
    public View inflateContractRow(String[] list, int resource, int position) {

        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(resource, null);

        HertzDINNextLTProBoldTxtView contractId = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.contract_number);
        contractId.setText("CONTRACT #"+list[position]);

        return view;
    }

    /**
     * Adds one row per contract ID to the list layout, in the given order.
     */
    private void addContractViews(String[] list){

        for (int i=0;i<list.length;i++){
            final View contractView = inflateContractRow(list, R.layout.contract_update_po_list_item, i);
            resourcesListView.addView(contractView);
            contractView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Sends the PO update with both the new and the old values. The success dialog's button stores
     * the new PO number and the searched start date in AppSession, sets enableFeatureF, and navigates
     * back.
     */
    private void updatePo(){
        successListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AppSession.enableFeatureF = true;
                    AppSession.setSessionId(poNumberEdit.getText().toString());
                    AppSession.setBranchCode(searchedStartDate);
                    getActivity().onBackPressed();
                }catch (Exception e){

                }
            }
        };

        // A Status of 200 shows the success dialog with the PO number in black and stores that
        // dialog in the dialog field so successListener can dismiss it. A Status of 500 shows the
        // server's Message, or a default format error when Message is empty. Any other status, 700
        // or 701, or a body without Status shows nothing.
        updatePoCallback = new StringCallback() {
            @Override
            public void onResult(String serviceResult) {
                try {
                    if(serviceResult!= "701" && !serviceResult.equals("701") && serviceResult!= "700" && !serviceResult.equals("700")
                            && serviceResult.contains("Status")) {
                        JSONObject responseObj = new JSONObject(serviceResult);
                        if (responseObj.has("Status")) {
                            String status = responseObj.getString("Status");
                            if (status.equalsIgnoreCase("200")) {

                                    String message =  "PO #" + poNumberEdit.getText().toString() + " has successfully been updated!";
                                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
                                            message);
                                    spanBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), message.indexOf(poNumberEdit.getText().toString()),
                                            message.indexOf(poNumberEdit.getText().toString()) + poNumberEdit.getText().toString().length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    dialog = dialogHelper.showSpannedDialog("Update PO", message, getActivity(), successListener,
                                            spanBuilder);
                            } else if (status.equalsIgnoreCase("500")) {
                                if (responseObj.has("Message") && (responseObj.getString("Message").length() > 0)){
                                    dialogHelper.showAlert("Update PO", responseObj.getString("Message"), getActivity());
                                }else {
                                    dialogHelper.showAlert("Update PO", "Invalid PO # format", getActivity());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // Dates come from the Calendars in the server's MM-dd-yyyy form, not from the edit text,
        // and commas are stripped from the amount. Example: 12,345 is sent as 12345.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

        String startDate = sdf.format(startCalendar.getTime());
        String endDate = sdf.format(endCalendar.getTime());
        String namount = poAmountEdit.getText().toString();
        if(namount.contains(",")){
            namount = namount.replaceAll(",","");
        }

        String poToolToken = DialogHelper.buildPoToolToken(userSession.getPickupLocation(),poNumberEdit.getText().toString());

        // Sends new and old values side by side. PO numbers, username, old dates, old amount and
        // both types are URL-encoded; the new dates, amount, customer number and token are not.
        String updatePoRequest = "https://aemweb.example/c/mobile/servlets/poservices/app.updatePO.json?poNumber=" +
                dialogHelper.urlEncode(poNumberEdit.getText().toString()) + "&username=" +
                dialogHelper.urlEncode(userSession.getUsername()) + "&poAmount=" + namount +
                "&country=" + AppUrls.LANGUAGE_CODE + "&customerNumber="+userSession.getPickupLocation() +
                "&poStartDateOld=" +
                dialogHelper.urlEncode(poInfo.getState()) + "&poEndDateOld=" +
                dialogHelper.urlEncode(poInfo.getLatitude()) + "&poAmountOld=" +
                dialogHelper.urlEncode(poInfo.getName()) + "&oldPONum=" +
                dialogHelper.urlEncode(poInfo.getBranchCode()) + "&poStartDate="+
                startDate + "&poEndDate="+
                endDate+ "&poType=" + dialogHelper.urlEncode(poTypeSpinner.getSelectedItem().toString()) +
                "&poTypeOld=" + dialogHelper.urlEncode(poInfo.getCity())+
                "&poToolToken=" + poToolToken;
        new HertzServiceLoader(null,updatePoRequest, updatePoCallback, getActivity());
    }

    @Override
    public void onClick(View view) {
        DatePickerDialog endDatePickerDialog;
        DatePickerDialog startDatePickerDialog;
        // Dispatches on view id; every clickable view in the layout was given this fragment as
        // listener.
        switch (view.getId()){

            // Clearing the text fires onTextChanged, which hides this clear icon.
            case R.id.edit_po_number_close:
                if(poNumberEdit.getText() != null && poNumberEdit.getText().toString().length() >0){
                    poNumberEdit.getText().clear();
                }
                break;
            case R.id.edit_po_amount_close:
                if(poAmountEdit.getText() != null && poAmountEdit.getText().toString().length() >0){
                    poAmountEdit.getText().clear();
                }
                break;
            case R.id.po_start_date_pick:
            case R.id.po_start_date:
                hideKeyboard(startDateEdit);
                // The picker's month is zero-based, so 1 is added for display. Example: month 2
                // and day 5 display as 3/5/ followed by the year.
                DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        startCalendar.set(Calendar.YEAR, selectedYear);
                        startCalendar.set(Calendar.MONTH, selectedMonth);
                        startCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                        startDateEdit.setText((selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear);
                    }
                };

                // The picker opens on the Calendar's current value: the last picked date, or else
                // the stored start date.
                startDatePickerDialog = new DatePickerDialog(getActivity(), R.style.datePickerTheme, startDate,
                        startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                startDatePickerDialog.show();
                break;
            case R.id.po_start_date_close:
                if(startDateEdit.getText() != null && startDateEdit.getText().toString().length() >0){
                    startDateEdit.getText().clear();
                }
                break;
            case R.id.po_end_date_pick:
            case R.id.po_end_date:
                hideKeyboard(endDateEdit);
                DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        endCalendar.set(Calendar.YEAR, selectedYear);
                        endCalendar.set(Calendar.MONTH, selectedMonth);
                        endCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                        endDateEdit.setText((selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear);
                    }
                };

                // Same as the start picker, using and updating endCalendar.
                endDatePickerDialog = new DatePickerDialog(getActivity(), R.style.datePickerTheme, endDate,
                        endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH));
                endDatePickerDialog.show();
                break;
            case R.id.po_end_date_close:
                if(endDateEdit.getText() != null && endDateEdit.getText().toString().length() >0){
                    endDateEdit.getText().clear();
                }
                break;
            // Toggles the contract list and swaps between plus and minus icons; the colour filter
            // is reapplied after the image changes.
            case R.id.resourcesname_layout:
                if (resourcesListView.getVisibility() == View.VISIBLE) {
                    resourcesListView.setVisibility(View.GONE);
                    plusIcon.setImageResource(R.drawable.plusicon);
                } else {
                    resourcesListView.setVisibility(View.VISIBLE);
                    plusIcon.setImageResource(R.drawable.minusicon);
                }
                int color = getActivity().getResources().getColor(R.color.yellow);
                plusIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                break;

            // Without rules a fixed alert is shown; otherwise each rule becomes a bullet line,
            // with a legend for the #, * and ? symbols.
            case R.id.iconinfo:
                if(!hasPoRules) {
                    dialogHelper.showAlert("PO # Formats", "No PO format rules available", getActivity());
                }else{
                    String finalString ="";
                    for(int i=0;i<poRulesFormat.size(); i++){
                        finalString = finalString + "\n"+ "\u2022 "+poRulesFormat.get(i);
                    }
                    dialogHelper.showFormatDialog("PO # Formats",finalString," \n # - Numeric Value \n * - Non-digit Value \n ? - Wildcard Value", getActivity());
                }
                break;

            // Order: validate the fields, reject a number in use, then build the message, and show
            // the confirm dialog only when something changed.
            case R.id.submit_btn:
                if(validateInputs()){
                    if(isPoNumberInUse(poNumberEdit.getText().toString())){
                        dialogHelper.showAlert("Update PO", "This PO #"+poNumberEdit.getText().toString()+" is already in use. Please add a unique PO # or update the existing PO", getActivity());
                    }else {
                        confirmListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        // Contracts are relinked first only when the PO number
                                        // changed, ignoring case, and contract IDs exist;
                                        // otherwise the PO is updated directly. Nothing happens
                                        // unless the dialog field is non-null.
                                        if(!poNumberEdit.getText().toString().equalsIgnoreCase(poInfo.getBranchCode()) && (appendedContracts != null && !appendedContracts.isEmpty() && appendedContracts.length()>0)) {
                                            updateContracts();
                                        }else{
                                            updatePo();
                                        }
                                    }
                                }catch (Exception e){

                                }
                            }
                        };
                        cancelListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }catch (Exception e){

                                }
                            }
                        };
                        // Also rebuilds confirmMessage, which the confirm dialog below displays.
                        String message = buildUpdateMessage();
                        // Equality with the base prompt means no field differs from the stored PO.
                        if(!message.equalsIgnoreCase("Are you sure want to update")){
                            dialog = dialogHelper.showConfirmDialog("Update PO",message,"Update",getActivity(),confirmListener, cancelListener,confirmMessage);
                        }else{
                            Toast.makeText(getActivity(), "No Changes made", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Calls the activity's onBackRequested first, which requires the activity to implement
     * HeaderCallbacks. It then checks PO number, amount and end date in that order. The first
     * empty one shows an alert and returns false; the start date is not checked.
     */
    public boolean validateInputs() {
        ((HeaderCallbacks)getActivity()).onBackRequested();
        String poNumberStr = poNumberEdit.getText().toString().trim();
        String poAmountStr = poAmountEdit.getText().toString().trim();
        String endDateStr = endDateEdit.getText().toString().trim();

        if(poNumberStr.isEmpty()){
            dialogHelper.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.po_number_validate),getActivity());
            return false;
        }else if(poAmountStr.isEmpty()){
            dialogHelper.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.po_amount_validate),getActivity());
            return false;
        }
        else if(endDateStr.isEmpty()){
            dialogHelper.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.end_date_validate),getActivity());
            return false;
        }
        return true;
    }
}
