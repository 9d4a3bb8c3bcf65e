/*
 * Shows a customer account's purchase orders, lets the user search one PO by number and start
 * date, and routes to detail, import or add-new screens. onResume drives the flow: it loads the
 * account list, the PO rules and then either the full list or a pending search. Replies come back
 * as strings in StringCallback objects, are parsed as JSON, and update the list view or open a
 * dialog or child fragment. The calendar, the search button's string tag and the last-searched PO
 * number and date are shared state. Search, picker, clear and callback code all read and reset
 * them, so the order of these updates matters.
 */
package com.lansara.hercmobileapp.po.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.common.SwitchAccountActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.LoadingDialog;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.adapter.PurchaseOrderAdapter;
import com.lansara.hercmobileapp.model.BranchDetails;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzDINNextProRegularButton;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoManagementFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Shown only after a non-empty list is sorted and bound; hidden when the service returns zero
     * records.
     */
    ListView poListView = null;

    private HertzVitesseBoldTextView headerText;
    private HertzVitesseMediumTextView accountNameText;
    private HertzGothamNarrowBookTxtView accountNumberText, lastUpdatedText;
    private HertzDINNextLTProRegularEditText searchField, dateField;
    private HertzDINNextProRegularButton searchButton;
    private ImageView clearButton, calendarIcon;

    /**
     * Holds the start date sent with a search. It is reset to now by the clear actions, moved back
     * two years when no date is chosen, and set by the picker or by a pending search in onResume.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private UserSession accountSession;
    private DialogHelper dialogHelper;
    /**
     * The last message or two-button dialog shown, kept so that each button listener can dismiss
     * it.
     */
    Dialog activeDialog = null;
    private View.OnClickListener importClickListener, cancelClickListener;
    /**
     * Created once on first showLoading and kept in this field afterwards.
     */
    ProgressDialog loadingDialog;
    StringCallback poListCallback, poSearchCallback, poRulesCallback;
    /**
     * Records of the last list load, sorted by end date; passed to the add-new and detail
     * fragments when non-empty.
     */
    private ArrayList<BranchDetails> poList;
    /**
     * Set only by the rules callback; copied into each child fragment's arguments together with
     * poRulesFormat.
     */
    private boolean poRulesEnabled = false;
    private ArrayList<String> poRulesFormat;
    /**
     * PO number and date-field text of the last search that found no PO details; onTextChanged
     * compares the fields against them before re-enabling Search.
     */
    private String lastPoNumber = "", lastStartDate = "", lastUpdatedDate = "";

    /**
     * Open Import Form
     */

    private void openImportForm(String poNumber, String startDateTxt) {

        // Passes the searched PO and date text to the import form, plus the rule formats only when
        // rules are on, so the child can treat a missing list as no rules.
        Fragment fragment = new POImportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PO_NUMBER", poNumber);
        bundle.putString("START_DATE", startDateTxt);
        bundle.putBoolean("IS_PO_RULES", poRulesEnabled);
        if (poRulesEnabled) {
            bundle.putStringArrayList("PO_RULES_FORMAT", poRulesFormat);
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.po_frag_container, fragment, null);
        // Adding to the back stack lets Back return to this list, which then runs onResume again
        // and reloads.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Show the loading dailog
     */
    private void showLoading() {
        // Checks the field, not isShowing, so a second call while the dialog exists does nothing.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this.getActivity());
            loadingDialog.setMessage("Loading");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    /**
     * Hide the loading dailog
     */
    private void hideLoading() {
        // Dismisses only when the dialog is up and the host activity is still alive, since
        // dismissing against a finishing activity can fail.
        if (null != loadingDialog && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Update the user account details
     */

    private void updateAccountDisplay() {
        // pageParams maps account number to account name, as filled by loadAccountList.
        HashMap pageParams = this.accountSession.getPageParams();
        String pickupLoctionKey = null;
        String userParam = null;

        // Keeps the current pickup location when it is a known account. Otherwise it falls back to
        // the first user-params entry and stores that key as the pickup location and its value as
        // the country.
        if (this.accountSession.getPickupLocation() != null && pageParams.containsKey(this.accountSession.getPickupLocation())) {
            pickupLoctionKey = this.accountSession.getPickupLocation();
        } else if (this.accountSession.getUserParams() != null && this.accountSession.getUserParams().size() > 0) {
            pickupLoctionKey = this.accountSession.getFirstKey();
            this.accountSession.setPickupLocation(pickupLoctionKey);
            this.accountSession.setCountry(this.accountSession.getFirstValue());
        }

        // If neither branch above matched, the key is still null here and both labels are built
        // from null.
        this.accountNumberText.setText("Account " + pickupLoctionKey);

        if (pageParams != null) {
            userParam = (String) pageParams.get(pickupLoctionKey);
        }
        this.accountNameText.setText(userParam);
    }

    /**
     * Load the purchase order list
     */
    private void loadPoList() {

        // Parses only replies that are neither of the sentinel strings "701" or "700" and that
        // contain "totalresults"; any other reply is dropped without feedback.
        poListCallback = new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    if ((response != "701" && !response.equals("701")) && (response != "700" && !response.equals("700")) && (response.contains("totalresults"))) {
                        JSONObject poResultObj = new JSONObject(response);
                        if (poResultObj.has("rmUpdatedDate")) {
                            // An empty rmUpdatedDate shows NA; a non-empty one goes through
                            // DateFormatter before display.
                            lastUpdatedDate = poResultObj.getString("rmUpdatedDate");
                            if (!lastUpdatedDate.equals("")) {
                                lastUpdatedDate = DateFormatter.getInstance().formatDate(lastUpdatedDate);
                                lastUpdatedText.setText("LAST UPDATED: " + lastUpdatedDate);
                            } else {
                                lastUpdatedText.setText("LAST UPDATED: NA");
                            }
                        }

                        if (poResultObj.has("records")) {
                            JSONArray recordsArray = poResultObj.getJSONArray("records");

                            // Both outcomes of the records check are handled here, a populated
                            // list or a No Records Found dialog; the previous list is hidden
                            // rather than cleared.
                            if (recordsArray.length() > 0) {
                                populatePoList(poResultObj);
                            } else {
                                View.OnClickListener okClickListener = new View.OnClickListener() {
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
                                poListView.setVisibility(View.INVISIBLE);
                                activeDialog = dialogHelper.showMessageDialog("No Records Found", getActivity(), okClickListener);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Resets any active search (text, button label, date and calendar) before the full list is
        // fetched, so the screen no longer shows search state.
        if (!searchField.getText().toString().isEmpty()) {
            searchField.getText().clear();
            searchButton.setText("Search");
            if (!dateField.getText().toString().isEmpty()) {
                dateField.getText().clear();
            }
            calendar = Calendar.getInstance();
        }

        // The list token is built from the pickup location and the language code; the search token
        // uses the PO number instead.
        String poToken = DialogHelper.buildPoToolToken(accountSession.getPickupLocation(),
                AppUrls.LANGUAGE_CODE);
        String url = "https://portal.example/c/mobile/servlets/poservices/app.getPoList.json?companyCode=" + AppUrls.LANGUAGE_CODE + "&customerNumber=" + accountSession.getPickupLocation() + "&poToolToken=" + poToken;
        // The loader gets the URL and callback; the reply is handled in onResult above.
        new HertzServiceLoader(null, url, poListCallback, getActivity());

    }

    /**
     * Load the Po rules
     */
    private void loadPoRules() {

        poRulesCallback = new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    // Same sentinel filter as the list callback, here keyed on the presence of
                    // isSuccess.
                    if ((response != "701" && !response.equals("701")) && (response != "700" && !response.equals("700")) && (response.contains("isSuccess"))) {
                        JSONObject poResultObj = new JSONObject(response);
                        if (poResultObj.has("isSuccess")) {
                            // Accepts "true" in any letter case; any other value counts as
                            // failure.
                            Boolean issuccess = poResultObj.getString("isSuccess").equalsIgnoreCase("true") ? true : false;

                            if (issuccess) {
                                // Cleared first so that a success reply without usable rules
                                // leaves rules off; poRulesFormat is replaced, not appended to,
                                // when rules are found.
                                poRulesEnabled = false;

                                // Rules are enabled only when hasPONumRules equals "true" in any
                                // letter case and poFormatRules is non-empty. A successful reply
                                // without rules (another account's) turns them off.
                                if (poResultObj.has("hasPONumRules") && poResultObj.getString("hasPONumRules").equalsIgnoreCase("True") && poResultObj.has("poFormatRules") && poResultObj.getJSONArray("poFormatRules").length() > 0) {
                                    poRulesEnabled = true;
                                    JSONArray poRulesFormatArray = poResultObj.getJSONArray("poFormatRules");
                                    poRulesFormat = new ArrayList<String>();
                                    for (int ruleCtr = 0; ruleCtr < poRulesFormatArray.length(); ruleCtr++) {
                                        // Each entry is cast to String, so a non-string element
                                        // throws and lands in the catch, leaving rules already
                                        // enabled with a partial list.
                                        poRulesFormat.add((String)poRulesFormatArray.get(ruleCtr));
                                    }
                                }

                            } else {
                                poRulesEnabled = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The rules query uses the brand code as company code and sends the license fields empty.
        String url = "https://portal.example/c/web/servlets/services/app.getPORules.json?companyCode=" + AppUrls.BRAND_CODE + "&customerNumber=" + accountSession.getPickupLocation() + "&licenseState=&licenseNumber=";
        new HertzServiceLoader(null, url, poRulesCallback, getActivity());

    }

    /**
     * Fetches the user's accounts and stores them in the session before refreshing the header.
     * Sentinel replies and non-200 statuses become alert dialogs.
     */
    private void loadAccountList() {
        StringCallback accountListCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {

                    try {
                        // "701" is reported as server down and "700" as a connection retry.
                        if (result == "701" || result.equals("701")) {
                            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());

                        } else if (result == "700" || result.equals("700")) {

                            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        } else if (result.contains("Status Code")) {
                            JSONObject jsonRootObject = new JSONObject(result);
                            String statusCode = jsonRootObject.getString("Status Code");
                            // A 200 status with no Status Message is treated as success.
                            if (statusCode.equals("200")) {
                                String statusMsg;
                                if (jsonRootObject.has("Status Message")) {
                                    statusMsg = jsonRootObject.getString("Status Message");
                                } else {
                                    statusMsg = "Success";
                                }
                                if (statusMsg.contains("Success")) {
                                    //Get the instance of JSONArray that contains JSONObjects
                                    JSONArray jsonArray = jsonRootObject.getJSONArray("Data");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // Both maps are keyed by account number and keep server
                                        // order, which updateAccountDisplay relies on when it
                                        // falls back to the first key.
                                        LinkedHashMap userInfo = new LinkedHashMap();
                                        LinkedHashMap userCountryMap = new LinkedHashMap();
                                        //Map each account number to its name and to the session country
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String accName = jsonObject.getString("AccountName");
                                            String accNumber = jsonObject.getString("AccountNumber");
                                            userInfo.put(accNumber, accName);
                                            // Every account gets the session's current country,
                                            // not a per-account value.
                                            userCountryMap.put(accNumber, accountSession.getCountry());
                                        }
                                        accountSession.setPageParams(userInfo);
                                        accountSession.setUserParams(userCountryMap);
                                    }
                                    // Runs even when Data is empty, so the header is refreshed
                                    // from whatever the session already holds.
                                    updateAccountDisplay();

                                } else {
                                    dialogHelper.showAlert(getResources().getString(R.string.serverissue_title), jsonRootObject.getString("Status Message"), getActivity());
                                }
                            } else {
                                if (jsonRootObject.has("Status Message")) {
                                    dialogHelper.showAlert(getResources().getString(R.string.serverissue_title), jsonRootObject.getString("Status Message"), getActivity());
                                } else {
                                    dialogHelper.showAlert(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.alert_oops), getActivity());
                                }
                            }

                        } else {
                            dialogHelper.showAlert(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.server_down), getActivity());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLogger.debug("Switch Account Response", "no response");
                }
            }

        };
        new HertzServiceLoader(null, "https://portal.example/c/mobile/servlets/myaccservices/app.getUserAccountInfo.json?", accountListCallback, getActivity());
    }

    /**
     * Search the po number
     */

    private void searchPo() {

        // Only a reply containing poDetails reaches showPoDetails; other replies, including
        // sentinels, are ignored.
        poSearchCallback = new StringCallback() {
            @Override
            public void onResult(String response) {
                try {

                    if ((response != "701" && !response.equals("701")) && (response != "700" && !response.equals("700")) && (response.contains("poDetails"))) {
                        JSONObject poResultObj = new JSONObject(response);
                        if (poResultObj.has("poDetails")) {
                            showPoDetails(poResultObj);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // With no chosen date, searches start two years back: the calendar is set to now and its
        // year is lowered by 2, keeping month and day.
        if (dateField.getText().toString().isEmpty()) {
            calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year - 2);
        }
        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        // Formats as MM-dd-yyyy, so month 0 from the calendar becomes 01 in the query.
        String startDate = dateFormat.format(calendar.getTime());

        AppLogger.debug("getcurrent date", "date");


        // The search token is built from the pickup location and the raw PO text, while the URL
        // carries the PO number passed through encodeParam.
        String poToken = DialogHelper.buildPoToolToken(accountSession.getPickupLocation(),
                searchField.getText().toString());

        String url = "https://portal.example/c/mobile/servlets/poservices/app.searchPo.json?companyCode=" + AppUrls.LANGUAGE_CODE + "&customerNumber=" + accountSession.getPickupLocation() + "&poNumber=" + dialogHelper.encodeParam(searchField.getText().toString())+ "&startDate=" + startDate + "&poToolToken=" + poToken;
        new HertzServiceLoader(null, url, poSearchCallback, getActivity());

    }

    /**
     * Handles every click registered in onCreateView; the date field and calendar icon share the
     * picker branch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.acct_header_layout:
                try {
                    Intent intent = new Intent(getActivity(), SwitchAccountActivity.class);
                    // Extras tell the switch-account screen which page to show and where it came
                    // from; when it returns, onResume reloads accounts.
                    intent.putExtra("CATALOG_PAGE", "switchUserAccount");
                    intent.putExtra("SWITCHACCOUNT_PREVIOUS", "account");
                    startActivity(intent);
                } catch (ClassCastException exception) {
                    exception.printStackTrace();
                }
                break;
            case R.id.add_new_po_btn:
                Fragment fragment = new PoAddNewFragment();
                Bundle bundle = new Bundle();
                // The list is sent only when non-empty, so the add form sees no PO_LIST key when
                // none were loaded.
                if (poList != null && poList.size() > 0) {
                    bundle.putParcelableArrayList("PO_LIST", poList);
                }
                bundle.putBoolean("IS_PO_RULES", poRulesEnabled);
                if (poRulesEnabled) {
                    bundle.putStringArrayList("PO_RULES_FORMAT", poRulesFormat);
                }
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.po_frag_container, fragment, null);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.search_btn:
                ((HeaderCallbacks) getActivity()).onBackRequested();
                if (!searchField.getText().toString().isEmpty()) {
                    // A non-empty field searches only while the tag is Search. After a search that
                    // found no details the tag is Clear Search, so repeat taps do nothing until
                    // the text or date changes.
                    if ((((String) searchButton.getTag()).equalsIgnoreCase("Search"))) {
                        searchPo();
                    }
                } else if (searchButton.getText().toString().equalsIgnoreCase("Clear Search")) {
                    if (!dateField.getText().toString().isEmpty()) {
                        dateField.getText().clear();
                    }
                    searchButton.setText("Search");
                    calendar = Calendar.getInstance();
                    loadPoList();
                } else {
                    Toast.makeText(getActivity(), "Please enter PO # to search", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.date_select:
            case R.id.calen_icon:
                // The date field is not focusable, so the picker replaces the keyboard for date
                // entry.
                hideKeyboard(dateField);
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Writes the picked date into the shared calendar that searchPo formats.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // The picker's month is zero-based, so 1 is added for display; the text is
                        // M/d/yyyy without padding, so month index 2 with day 7 reads 3/7/
                        // followed by the year.
                        dateField.setText((month + 1) + "/" + day + "/" + year);
                    }

                };

                // The picker opens on the calendar's current value, which is today or the last
                // chosen or pending date.
                new DatePickerDialog(this.getActivity(), R.style.datePickerTheme, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.cal_close_btn:
                // Clearing the date resets the calendar to now; the next search then falls back to
                // two years back.
                if (dateField.getText() != null && dateField.getText().toString().length() > 0) {
                    dateField.getText().clear();
                    calendar = Calendar.getInstance();
                }
                break;
            case R.id.iconinfo:
                //get screen size
                Rect rectangle = new Rect();
                Window window = getActivity().getWindow();
                // The visible display frame excludes system bars; its size becomes the banner's
                // minimum size.
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

                //calculate the width by percentage
                int mScreenWidth = rectangle.width();
                mScreenWidth *= 1.00f;

                //calculate the height by percentage
                int mScreenHeight = rectangle.height();
                mScreenHeight *= 1.00f;

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                final ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
                // Inflated against the content view for layout params but not attached; the dialog
                // owns it via setView.
                final View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.welcome_banner_layout, viewGroup, false);

                dialogView.setMinimumWidth(mScreenWidth);
                dialogView.setMinimumHeight(mScreenHeight);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                final Button okBtn = dialogView.findViewById(R.id.buttonOk);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Gets the session singleton and a dialog helper before any view exists, since onCreateView
     * and onResume use both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountSession = UserSession.getInstance(this.getActivity());
        dialogHelper = new DialogHelper();
    }

    /**
     * Inflates the layout, wires every clickable view to this fragment and both text fields to the
     * same TextWatcher, and bolds part of the add button's label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_po_management_home, container, false);
        calendar = Calendar.getInstance();
        // The header lives in the host activity, not in this fragment's view.
        headerText = getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.po_header));
        poListView = view.findViewById(R.id.po_list);
        searchField = view.findViewById(R.id.search_text);
        InputFilter[] inputFilters = searchField.getFilters();
        // Copies the existing filters and appends AllCaps, so any length or other filters set in
        // the layout still apply.
        InputFilter[] newFilters = new InputFilter[inputFilters.length + 1];
        System.arraycopy(inputFilters, 0, newFilters, 0, inputFilters.length);
        newFilters[inputFilters.length] = new InputFilter.AllCaps();
        searchField.setFilters(newFilters);
        searchButton = view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        LinearLayout addNewButton = view.findViewById(R.id.add_new_po_btn);
        addNewButton.setOnClickListener(this);

        //switch account
        LinearLayout headerLayout = view.findViewById(R.id.acct_header_layout);
        headerLayout.setOnClickListener(this);

        //InfoLayout
        ImageView iconinfoLayout = view.findViewById(R.id.iconinfo);
        iconinfoLayout.setOnClickListener(this);

        clearButton = view.findViewById(R.id.cal_close_btn);
        clearButton.setOnClickListener(this);

        calendarIcon = view.findViewById(R.id.calen_icon);
        calendarIcon.setOnClickListener(this);

        accountNameText = view.findViewById(R.id.acct_name);
        accountNumberText = view.findViewById(R.id.acct_num);
        lastUpdatedText = view.findViewById(R.id.last_updated_time);

        // Fills the account header at once when the session already has accounts; otherwise
        // loadAccountList fills it later.
        if (this.accountSession.getUserParams() != null && this.accountSession.getUserParams().size() > 0) {
            updateAccountDisplay();
        }

        TextView twoRowBtnText = view.findViewById(R.id.add_new_po_txt);

        dateField = view.findViewById(R.id.date_select);
        hideKeyboard(dateField);
        dateField.setOnClickListener(this);
        // Not focusable, so a tap goes to onClick and opens the picker.
        dateField.setFocusable(false);
        dateField.addTextChangedListener(this);
        searchField.addTextChangedListener(this);

        FontManager fontManager = FontManager.getInstance(getActivity());
        String outputString = twoRowBtnText.getText().toString();
        Spannable spannable = new SpannableString(outputString);
        // Bolds from "Add" to the end of "PO#", adding 3 for its length; for a label "Add New PO#"
        // that is indexes 0 to 11, the whole label.
        spannable.setSpan(new CustomTypefaceSpan(fontManager.getBoldTypeface()), outputString.indexOf("Add"), outputString.indexOf("PO#") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        twoRowBtnText.setText(spannable, TextView.BufferType.SPANNABLE);

        return view;

    }

    /**
     * Runs on every return to this screen, including Back from a child fragment, so the list and
     * rules are reloaded each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        headerText = getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.po_header));

        // This flag makes the screen jump straight to a PO's detail. The session date is parsed as
        // MM/dd/yyyy and reformatted to MM-dd-yyyy, and account and rules loading are skipped. The
        // flag is cleared so this happens once.
        if (AppSession.enableFeatureH) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat secondSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            try {
                String startDate = simpleDateFormat.format(secondSimpleDateFormat.parse(AppSession.getBranchCode()));
                openPoDetailFragment(AppSession.getSessionId(), startDate, "InRM");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppSession.enableFeatureH = false;
        } else {
            loadAccountList();
            loadPoRules();
            // A pending search fills the PO field and date from the session before searching. Here
            // the session date is read as MM-dd-yyyy and shown as MM/dd/yyyy, the reverse of the
            // branch above.
            if (AppSession.searchPoPending) {
                searchField.setText(AppSession.getSessionId());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat secondSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date date = null;
                try {
                    date = simpleDateFormat.parse(AppSession.getBranchCode());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String startDate = secondSimpleDateFormat.format(date);
                dateField.setText(startDate);
                // Sets the calendar to the pending date so searchPo and the picker use it rather
                // than the two-year default.
                calendar.setTime(date);
                // Cleared before searching so the next resume shows the list instead of repeating
                // the search.
                AppSession.searchPoPending = false;
                searchPo();
            } else {
                loadPoList();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Unused; both fields react in onTextChanged only.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shared by both fields. The search field is recognised when its editable's hash matches s;
     * any other change is treated as coming from the date field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String searchValue = s.toString().trim();
        int searchValueLength = searchValue.length();
        if (searchField.getText().hashCode() == s.hashCode()) {
            // Emptying the search field sets the tag to Clear Search with a grey background.
            // Search is re-enabled (tag Search, yellow) only when the text or date differs from
            // the last search that found no details.
            if (s.toString().isEmpty() || s.toString().equalsIgnoreCase("")) {
                searchButton.setTag("Clear Search");
                searchButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            } else if ((((String) searchButton.getTag()).equalsIgnoreCase("Clear Search"))) {
                if (!s.toString().equalsIgnoreCase(lastPoNumber) || !dateField.getText().toString().equalsIgnoreCase(lastStartDate)) {
                    searchButton.setTag("Search");
                    searchButton.setBackgroundColor(getResources().getColor(R.color.yellow));
                }
            }

        } else {
            // Date-field changes show the clear icon only while the date has non-blank text.
            if (s.toString().trim().length() == 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            // A date change can also re-enable Search when the search field is filled and the pair
            // differs from the last search.
            if (!searchField.getText().toString().isEmpty()) {
                if (((String) searchButton.getTag()).equalsIgnoreCase("Clear Search")) {
                    if (!searchField.getText().toString().equalsIgnoreCase(lastPoNumber) || !dateField.getText().toString().equalsIgnoreCase(lastStartDate)) {
                        searchButton.setTag("Search");
                        searchButton.setBackgroundColor(getResources().getColor(R.color.yellow));
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Always returns true; hides the soft keyboard attached to the given view's window.
     */
    public boolean hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }

    /**
     * Binds a new adapter over the current poList on each call, passing this fragment to it, then
     * hides the spinner and shows the list.
     */
    public void showPoList() {
        PurchaseOrderAdapter adapter = new PurchaseOrderAdapter(getActivity(), poList, this);
        poListView.setAdapter(adapter);
        this.hideLoading();
        poListView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds poList from the records array, sorts it and shows it. Any parse or sort error hides
     * the spinner and leaves the previous adapter in place.
     */
    public void populatePoList(JSONObject poResultObj) {
        this.showLoading();
        try {

            JSONArray recordsArray = poResultObj.getJSONArray("records");

            // Replaces the list each load, so stale records never mix with new ones.
            poList = new ArrayList<BranchDetails>();
            for (int j = 0; j < recordsArray.length(); j++) {
                JSONObject recordObj = recordsArray.getJSONObject(j);

                BranchDetails branch = new BranchDetails();

                if (recordObj.has("poNum")) {
                    // PO fields are stored in BranchDetails setters as named: the PO number goes
                    // to branch code, the end date to latitude, and the expiry and removed flags
                    // to open and pickup.
                    branch.setBranchCode(recordObj.getString("poNum"));
                }
                if (recordObj.has("poAmount")) {
                    branch.setName(recordObj.getString("poAmount"));
                }
                if (recordObj.has("poAmountRemaining")) {
                    branch.setAddress(recordObj.getString("poAmountRemaining"));
                }
                if (recordObj.has("type")) {
                    branch.setCity(recordObj.getString("type"));
                }
                if (recordObj.has("startDate")) {
                    branch.setState(recordObj.getString("startDate"));
                }
                if (recordObj.has("createdDate")) {
                    branch.setZip(recordObj.getString("createdDate"));
                }
                if (recordObj.has("poStatus")) {
                    branch.setPhone(recordObj.getString("poStatus"));
                }
                if (recordObj.has("endDate")) {
                    branch.setLatitude(recordObj.getString("endDate"));
                }
                if (recordObj.has("pcamOnly")) {
                    branch.setCountry(recordObj.getString("pcamOnly"));
                }
                if (recordObj.has("isExpired")) {
                    branch.setOpen(recordObj.getBoolean("isExpired"));
                }
                if (recordObj.has("noLongerAvailInRm")) {
                    branch.setPickup(recordObj.getBoolean("noLongerAvailInRm"));
                }

                poList.add(branch);
            }
            if (poList != null && poList.size() > 0) {
                // Sorts ascending by end date read back from getLatitude, so the earliest-ending
                // PO comes first.
                Collections.sort(poList, new Comparator<BranchDetails>() {

                    DateFormat f = new SimpleDateFormat("MM-dd-yyyy");

                    @Override
                    public int compare(BranchDetails o1, BranchDetails o2) {
                        try {
                            return f.parse(o1.getLatitude()).compareTo(f.parse(o2.getLatitude()));
                        } catch (ParseException e) {
                            // An unparseable end date aborts the sort; the outer catch then hides
                            // the spinner and the list is not shown.
                            throw new IllegalArgumentException(e);
                        }
                    }
                });
                showPoList();
            }

        } catch (Exception e) {
            this.hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * A non-empty poDetails opens the detail screen. An empty one opens an import prompt when
     * isSyncNeeded is true and a not-found dialog otherwise.
     */
    public void showPoDetails(JSONObject poResultObj) {
        try {
            Dialog modalDialog;

            JSONObject poDetailsObj = poResultObj.getJSONObject("poDetails");

            if (poDetailsObj.length() > 0) {

                BranchDetails poDetails = new BranchDetails();

                if (poDetailsObj.has("poNum")) {
                    poDetails.setBranchCode(poDetailsObj.getString("poNum"));
                }
                if (poDetailsObj.has("poAmount")) {
                    poDetails.setName(poDetailsObj.getString("poAmount"));
                }
                if (poDetailsObj.has("poAmountRemaining")) {
                    poDetails.setAddress(poDetailsObj.getString("poAmountRemaining"));
                }
                if (poDetailsObj.has("type")) {
                    poDetails.setCity(poDetailsObj.getString("type"));
                }
                if (poDetailsObj.has("startDate")) {
                    poDetails.setState(poDetailsObj.getString("startDate"));
                }
                if (poDetailsObj.has("createdDate")) {
                    poDetails.setZip(poDetailsObj.getString("createdDate"));
                }
                if (poDetailsObj.has("poStatus")) {
                    poDetails.setPhone(poDetailsObj.getString("poStatus"));
                }
                if (poDetailsObj.has("endDate")) {
                    poDetails.setLatitude(poDetailsObj.getString("endDate"));
                }
                if (poDetailsObj.has("pcamOnly")) {
                    poDetails.setCountry(poDetailsObj.getString("pcamOnly"));
                }
                if (poDetailsObj.has("noLongerAvailInRm")) {
                    poDetails.setPickup(poDetailsObj.getBoolean("noLongerAvailInRm"));
                }

                // Paid, unpaid, unbilled and summary amount remaining go into the hours, fax,
                // email and distance setters.
                if (poResultObj.has("financialSummary")) {
                    JSONObject financialSummaryObj = poResultObj.getJSONObject("financialSummary");
                    if (financialSummaryObj.has("paid")) {
                        poDetails.setHours(financialSummaryObj.getString("paid"));
                    }
                    if (financialSummaryObj.has("unpaid")) {
                        poDetails.setFax(financialSummaryObj.getString("unpaid"));
                    }
                    if (financialSummaryObj.has("unbilled")) {
                        poDetails.setEmail(financialSummaryObj.getString("unbilled"));
                    }
                    if (financialSummaryObj.has("poAmountRemaining")) {
                        poDetails.setDistance(financialSummaryObj.getString("poAmountRemaining"));
                    }
                }


                String indicatorState;
                // The state is InRM when either amount remaining is non-empty, NotInRM when only
                // the removed flag is set, and InLocal otherwise. Empty amounts, no summary and
                // noLongerAvailInRm true give NotInRM.
                if ((poDetails.getDistance() != null && !poDetails.getDistance().equalsIgnoreCase("")) || (poDetails.getAddress() != null && !poDetails.getAddress().equalsIgnoreCase(""))) {
                    indicatorState = "InRM";
                } else if (poDetails.isPickup()) {
                    indicatorState = "NotInRM";
                } else {
                    indicatorState = "InLocal";
                }

                dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                // The calendar still holds the start date that was searched (two years back when
                // no date was chosen).
                String startDate = dateFormat.format(calendar.getTime());
                // Opened before the fields are cleared below, so the detail gets the searched
                // start date.
                openPoDetailFragment(poDetails.getBranchCode(), startDate, indicatorState);

                // After a successful lookup the search state is reset, so returning here shows a
                // plain list after onResume reloads it.
                if (!searchField.getText().toString().isEmpty()) {
                    searchField.getText().clear();
                    if (!dateField.getText().toString().isEmpty()) {
                        dateField.getText().clear();
                    }
                    calendar = Calendar.getInstance();
                    searchButton.setText("Search");
                }
            } else {
                if (poResultObj.has("isSyncNeeded") && poResultObj.getBoolean("isSyncNeeded")) {
                    importClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (activeDialog != null) {
                                    activeDialog.dismiss();
                                    // Reads the field texts at tap time and passes the date as
                                    // shown (slash format), not the MM-dd-yyyy form sent to the
                                    // detail screen.
                                    openImportForm(searchField.getText().toString(), dateField.getText().toString());
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    cancelClickListener = new View.OnClickListener() {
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
                    modalDialog = dialogHelper.showTwoButtonDialog("Record Found", "Please import the record and manage in the PO Management Tool", "Import", getActivity(), importClickListener, cancelClickListener);
                } else {
                    View.OnClickListener okClickListener = new View.OnClickListener() {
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
                    modalDialog = dialogHelper.showMessageDialog("Record Not Found in PO Management Table", getActivity(), okClickListener);
                }
                // Stored so that the button listeners above can dismiss it.
                activeDialog = modalDialog;
                // Disables repeat searches for this PO and date: onTextChanged sets the tag back
                // to Search only when either field differs from these saved values.
                searchButton.setTag("Clear Search");
                lastPoNumber = searchField.getText().toString();
                lastStartDate = dateField.getText().toString();
                if (lastStartDate.isEmpty()) {
                    lastStartDate = "";
                }
                searchButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the PO, start date, indicator state, rules and loaded list to the detail screen. It
     * replaces this fragment in the same container and goes on the back stack so Back returns
     * here.
     */
    public void openPoDetailFragment(String poNumber, String startDateTxt, String indicatorState) {
        Fragment fragment = new PoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PO_NUMBER", poNumber);
        bundle.putString("START_DATE", startDateTxt);
        bundle.putBoolean("IS_PO_RULES", poRulesEnabled);
        bundle.putString("INDICATOR_STATE", indicatorState);
        if (poRulesEnabled) {
            bundle.putStringArrayList("PO_RULES_FORMAT", poRulesFormat);
        }
        // As with the add form, PO_LIST is absent when no records were loaded.
        if (poList != null && poList.size() > 0) {
            bundle.putParcelableArrayList("PO_LIST", poList);
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.po_frag_container, fragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
