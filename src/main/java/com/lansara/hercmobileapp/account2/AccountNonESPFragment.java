/*
 * Shows the account dashboard for a logged-in user who is not an ESP user. It shows counts of
 * items on rent, open reservations and overdue items, plus earned incentive points, and has tiles
 * that open the rentals, photo book, incentives, telematics and favorites screens. onCreate sends
 * the dashboard request, onCreateView binds the views and sends the points request, and onResume
 * re-runs the extend/release check and, when the session's ready flag is set, refreshes points and
 * dashboard. Replies come back through StringCallback objects given to HertzServiceLoader; they
 * fill the count fields and, where the views exist, the views. Counts that arrive before the view
 * is built are shown when onCreateView runs.
 */
package com.lansara.hercmobileapp.account2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;
import com.lansara.hercmobileapp.favorites.ui.FavoritesBaseActivity;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.JobSiteActivity;
import com.lansara.hercmobileapp.rentals.ui.RentalsMainActivity;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzDINNextProRegularButton;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseLightTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountNonESPFragment extends BaseAccountFragment implements View.OnClickListener {

    private UserSession session;
    private DialogHelper alertHelper;
    StringCallback dashboardListener;
    StringCallback extendReleaseListener;
    private HertzVitesseLightTextView itemsOnRentView;
    private RelativeLayout itemsOnRentLayout;
    private TextView lastUpdatedView;
    private LinearLayout openReservationLayout;
    private LinearLayout overdueLayout;
    private LinearLayout incentivesLayout;
    private LinearLayout photoBookLayout;
    private LinearLayout favouritesLayout;
    private HertzVitesseLightTextView openReservationView;
    private HertzVitesseLightTextView overdueView;
    private Spinner searchPicker;
    /**
     * The dashboard counts stay as the strings the server sent and default to "0"; onClick
     * compares the shown text with "0" to decide whether a count tile may open the rentals screen.
     */
    String equipOnRentCount = "0";
    String lastUpdatedDate = "0";
    String overdueCount = "0";
    String openResCount = "0";
    /**
     * Last parsed points value; onCreateView shows it, so it reads 0 until the points callback has
     * run.
     */
    int earnedPoints = 0;
    private LinearLayout telematicsLayout = null;
    private LinearLayout searchCloseButton = null;
    private HertzDINNextLTProRegularEditText searchText = null;
    private HertzDINNextProRegularButton advSearchButton = null;
    private FontStringAdapter searchAdapter;
    /**
     * Spinner labels loaded from advSearch_options; position 0 counts as "no search type chosen"
     * and position 3 switches the search field to a numeric keypad.
     */
    ArrayList<String> searchOptions = null;
    private HertzGothamNarrowBookTxtView incentivesView;
    StringCallback earnPointsListener;
    private Dialog telematicsDialog = null;
    /**
     * Holds the date picked last; the picker dialog takes its starting date from this value each
     * time the view is created.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Stays null until onCreateView builds it; the spinner's selection listener shows it.
     */
    private DatePickerDialog datePickerDialog = null;
    private DatePickerDialog.OnDateSetListener dateSetListener = null;

    /**
     * Sends the dashboard request only for a logged-in session; the reply is handled by the
     * callback built here, which is kept in a field.
     */
    private void loadDashboard() {
        if (session.isLoggedIn()) {
            dashboardListener = new StringCallback() {
                @Override
                public void onResult(String response) {

                    try {

                        // A bare "701" reply is not JSON, so it is checked before parsing; it
                        // shows the server_down alert.
                        if (response.equals("701")) {
                            alertHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                            return;
                        } else {
                            JSONObject responseJson = new JSONObject(response);
                            AppLogger.debug("responseJson Dashboard", "responseJson=" + responseJson);
                            // Only an isSuccess value of exactly "True" (case matters) reaches
                            // applyDashboardData; a missing field, any other value or unparseable
                            // text all show the same server_down alert.
                            if (responseJson.has("isSuccess")) {
                                if (responseJson.getString("isSuccess").equals("True")) {
                                    applyDashboardData(responseJson);
                                } else {
                                    alertHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                                }
                            } else {
                                alertHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        alertHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                    }
                }
            };
            String query = null;
            String userNumber = null;
            // With country "US" and state "tx", the query starts as
            // "licenseInfo?companyCode=US&licenseState=TX"; country goes in as it is and state is
            // upper-cased.
            query = "licenseInfo" + "?" + "companyCode" + '=' + session.getCountry();
            query = query + "&" + "licenseState" + '=' + session.getState().toUpperCase();
            // Only this value passes through encodeValue, after being upper-cased; country and
            // state go into the query without encoding.
            userNumber = alertHelper.encodeValue(session.getDuration().toUpperCase());
            query = query + "&" + "licenseNumber" + '=' + userNumber;
            // The appid and key from RequestSigner.generateKey are appended after the query, and
            // the whole string becomes the path segment after the service name.
            String strKey = query + "&appid=" + "getDashBoardService" + "&key=" + RequestSigner.generateKey("getDashBoardService");
            // Null post data; the reply comes back through dashboardListener.
            new HertzServiceLoader(null, "https://custmgr.service.example/EtrieveItRestService/" + "getDashBoardService" + "/" + strKey, dashboardListener, getActivity());
        }
    }

    /**
     * Asks the account service whether the user may extend rentals and release equipment, and
     * stores both answers as session flags. A null or empty reply is ignored with no alert; "701"
     * and "700" show alerts with the server_down and connection_retry texts; any other reply is
     * parsed only if it contains "Status Code".
     */
    private void checkExtendReleaseOption() {

        extendReleaseListener = new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    if (response != null) {
                        if (!response.equals("")) {

                            AppLogger.debug("AccountNonESPFragment", "ENTER checkExtendReleaseOption 111111");

                            if (response == "701" || response.equals("701")) {
                                alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());

                            } else if (response == "700" || response.equals("700")) {
                                alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());

                            } else if (response.contains("Status Code")) {
                                JSONObject responseJson = new JSONObject(response);
                                String statusCode = responseJson.getString("Status Code");
                                // A "200" status with IsSuccess equal to "true" in any case
                                // updates the flags. Each flag changes only when its key is
                                // present, so {"Status
                                // Code":"200","IsSuccess":"TRUE","extend":"true"} allows extending
                                // and leaves the release flag as it was.
                                if (statusCode.equals("200")) {
                                    if (responseJson.getString("IsSuccess").equalsIgnoreCase("true")) {
                                        if (responseJson.has("extend")) {
                                            session.setExtendAllowed(responseJson.getString("extend").equals("true"));
                                        }
                                        if (responseJson.has("releaseEquip")) {
                                            session.setReleaseAllowed(responseJson.getString("releaseEquip").equals("true"));
                                        }
                                    }
                                } else {
                                    // Any status other than 200 shows the server's own Status
                                    // Message, or the server_down text when none is sent.
                                    String statusMessage = null;
                                    if (responseJson.has("Status Message")) {
                                        statusMessage = responseJson.getString("Status Message");
                                    } else {
                                        statusMessage = getResources().getString(R.string.server_down);
                                    }
                                    alertHelper.showAlert(getResources().getString(R.string.serverissue_title), statusMessage, getActivity());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; both session flags keep their earlier
                    // values.
                    e.printStackTrace();
                }
            }
        };
        AppLogger.debug("AccountNonESPFragment", "ENTER checkExtendReleaseOption ");
        // The request body is {"UserId": email}; it is built even when the email is null, but then
        // it is never sent.
        JSONObject postData = new JSONObject();
        try {
            postData.put("UserId", session.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without an email in the session, no request goes out and the flags stay unchanged.
        if (session.getEmail() != null) {
            new HertzServiceLoader(postData, "https://aemweb.service.example/c/aem/servlets/myaccservices/herc.getUserAllInfo.json",
                    extendReleaseListener, getActivity());
        }
    }

    /**
     * Runs in onCreate so the adapter exists before onCreateView attaches it to the spinner; the
     * labels are copied into a mutable list for FontStringAdapter.
     */
    private void initSearchOptions() {
        searchOptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.advSearch_options)));
        searchAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, searchOptions);
    }

    /**
     * Writes the picked date into the search field as two-digit month, day and year with US
     * formatting; asking for focus makes the focus listener show the close button.
     */
    private void updateDateField(Calendar calendar) {
        String format = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        searchText.getText().clear();
        searchText.setText(sdf.format(calendar.getTime()));
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
    }

    /**
     * Picks the action from the tapped view's id. Cases that break share the single startActivity
     * at the end; cases that return either start their own screen, show a dialog, or do nothing.
     */
    @Override
    public void onClick(View v) {
        AppLogger.warn("AccountNonESPFragment", "inside onClick,befoere setting adapter  = " + v.getId());
        Intent i = null;

        switch (v.getId()) {

            // The items-on-rent tile opens the contracts tab only when its shown count is not "0"
            // and the user is logged in; it is the only count tile that hides the keyboard first.
            case R.id.acct_row2:
                if (!itemsOnRentView.getText().toString().equalsIgnoreCase("0") && session.isLoggedIn()) {
                    hideKeyboard();
                    i = new Intent(getActivity(), RentalsMainActivity.class);
                    i.putExtra("SELECT_TAB", "ContractsFrag");
                } else {
                    return;
                }
                break;
            // Opens the pending tab, with the same rule: a count other than "0" and a logged-in
            // session, otherwise the tap does nothing.
            case R.id.openreservationlayout:
                if (!openReservationView.getText().toString().equalsIgnoreCase("0") && session.isLoggedIn()) {
                    i = new Intent(getActivity(), RentalsMainActivity.class);
                    i.putExtra("SELECT_TAB", "PendingFrag");
                } else {
                    return;
                }
                break;
            // Opens the overdue tab, under the same count and login rule.
            case R.id.overduelayout:
                if (!overdueView.getText().toString().equalsIgnoreCase("0") && session.isLoggedIn()) {
                    i = new Intent(getActivity(), RentalsMainActivity.class);
                    i.putExtra("SELECT_TAB", "OverdueFrag");
                } else {
                    return;
                }
                break;

            case R.id.photo_book:
                AppLogger.warn("AccountNonESPFragment", "inside onClick,  photo_book action  ");
                i = new Intent(getActivity(), JobSiteActivity.class);
                break;

            case R.id.incentives:
                AppLogger.warn("AccountNonESPFragment", "inside onClick,  Incentives action  ");
                i = new Intent(getActivity(), IncentiveBaseActivity.class);
                break;

            case R.id.telematics_layout:
                AppLogger.warn("AccountNonESPFragment", "inside onClick,  Telematics action  ");
                // The dialog is kept in a field so the Continue listener can dismiss it after
                // opening the link from getTelematicsLink.
                telematicsDialog = alertHelper.showConfirmDialog(getActivity().getResources().getString(R.string.telematics_title),
                        getActivity().getResources().getString(R.string.telematics_message), "Continue", getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertHelper.openLink(alertHelper.getTelematicsLink(session), getActivity());
                                telematicsDialog.dismiss();
                            }
                        });
                // Returns because this case only shows a dialog and leaves i null.
                return;

            // Search needs a non-"0" items-on-rent count and a login, a spinner choice past
            // position 0, and trimmed text longer than two characters. For example, "ab" shows the
            // three-character alert, while "abc" opens contracts with the type label and text as
            // extras.
            case R.id.advsearch_btn:
                hideKeyboard();
                String searchValue = searchText.getText().toString().trim();
                if (!itemsOnRentView.getText().toString().equalsIgnoreCase("0") && session.isLoggedIn()) {
                    if ((searchPicker.getSelectedItemPosition() == 0)) {
                        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.rentals_validatesearchType), getActivity());
                        return;
                    } else if (searchValue.length() > 2) {
                        i = new Intent(getActivity(), RentalsMainActivity.class);
                        i.putExtra("SELECT_TAB", "ContractsFrag");
                        i.putExtra("RENTAL_SEARCH_TYPE", searchPicker.getSelectedItem().toString());
                        i.putExtra("RENTAL_SEARCH_INPUT", searchValue);
                        startActivity(i);
                    } else {
                        alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.rentals_enter_three_or_more_chars), getActivity());
                        return;
                    }
                    // The activity was already started inside this branch, so returning avoids
                    // starting a second one.
                    return;
                } else {
                    return;
                }
            case R.id.favourites_layout:
                i = new Intent(getActivity(), FavoritesBaseActivity.class);
                break;
            default:
                // Unknown ids return here, so startActivity is never reached with a null intent.
                return;
        }
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The session and alert helper are set before loadDashboard because both the request and
        // its callback use them. The request goes out before any view exists, which is why
        // applyDashboardData checks each view for null.
        super.onCreate(savedInstanceState);
        session = UserSession.getInstance(getActivity());
        alertHelper = new DialogHelper();
        loadDashboard();
        // Gives the analytics Config the activity context and turns on its debug logging; onPause
        // and onResume report lifecycle and page state through the same library.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
        initSearchOptions();
    }

    /**
     * Returns no view when the session is logged out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (session.isLoggedIn()) {
            View view = null;
            if (!session.isEspUser()) {
                view = inflater.inflate(R.layout.fragment_acct_nonesp_home, container, false);
                LinearLayout screenLayout = (LinearLayout) view.findViewById(R.id.screen_bg_lay);
                // Picks the Canadian background when AppUrls.COUNTRY_CODE is "CA" and the USA one
                // for any other code.
                screenLayout.setBackgroundResource((AppUrls.COUNTRY_CODE.equals("CA") ? R.drawable.bg_procontrol_ca : R.drawable.bg_procontrol_usa));

                itemsOnRentLayout = (RelativeLayout) view.findViewById(R.id.acct_row2);
                itemsOnRentLayout.setOnClickListener(this);

                openReservationLayout = (LinearLayout) view.findViewById(R.id.openreservationlayout);
                openReservationLayout.setOnClickListener(this);

                overdueLayout = (LinearLayout) view.findViewById(R.id.overduelayout);
                overdueLayout.setOnClickListener(this);
                itemsOnRentView = (HertzVitesseLightTextView) view.findViewById(R.id.itemsonrent_count);
                openReservationView = (HertzVitesseLightTextView) view.findViewById(R.id.openreservation_count);
                overdueView = (HertzVitesseLightTextView) view.findViewById(R.id.overdue_count);
                lastUpdatedView = (TextView) view.findViewById(R.id.last_updated_time);
                HertzGothamNarrowBookTxtView itemsonRentText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.itemsonrent_text);
                HertzGothamNarrowBookTxtView overDueText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.overdue_text);
                HertzGothamNarrowBookTxtView photoBookText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.photobook_text);
                incentivesView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.incentives_img);
                // Shows the last known points, 0 before any reply, formatted with grouping, for
                // example "0\npts".
                incentivesView.setText(formatPoints(String.valueOf(earnedPoints)) + "\npts");
                photoBookLayout = (LinearLayout) view.findViewById(R.id.photo_book);
                incentivesLayout = (LinearLayout) view.findViewById(R.id.incentives);
                telematicsLayout = (LinearLayout) view.findViewById(R.id.telematics_layout);
                favouritesLayout = (LinearLayout) view.findViewById(R.id.favourites_layout);

                photoBookLayout.setOnClickListener(this);
                incentivesLayout.setOnClickListener(this);
                telematicsLayout.setOnClickListener(this);
                favouritesLayout.setOnClickListener(this);

                // Fills the counts from the fields, so values from a dashboard reply that came
                // before this view existed still appear; before any reply they read "0".
                itemsOnRentView.setText(equipOnRentCount);
                lastUpdatedView.setText("LAST UPDATED: " + lastUpdatedDate);
                overdueView.setText(overdueCount);
                openReservationView.setText(openResCount);
            }

            LinearLayout advSearchDropBox = (LinearLayout) view.findViewById(R.id.search_view);
            searchText = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.search_text);
            advSearchButton = (HertzDINNextProRegularButton) view.findViewById(R.id.advsearch_btn);
            advSearchButton.setOnClickListener(this);
            searchCloseButton = (LinearLayout) view.findViewById(R.id.searchclose_btn);

            // The close button is visible only while the search field has focus.
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    searchCloseButton.setVisibility((hasFocus ? View.VISIBLE : View.INVISIBLE));
                }
            });
            // Before each touch is handled, the input type follows the spinner: position 3 gives a
            // numeric keypad and anything else gives text. Returning false lets the field handle
            // the touch as usual.
            searchText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (searchPicker.getSelectedItemPosition() == 3) {
                        searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    return false;
                }
            });
            // Clears the text, brings back text input if the numeric type was active, and resets
            // the spinner to position 0, the "no type" entry.
            searchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    if (searchText.getText().toString().length() > 0) {
                        searchText.setText("");
                    }
                    if (searchPicker.getSelectedItemPosition() == 3) {
                        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    searchPicker.setSelection(0);
                }
            });
            searchPicker = (Spinner) view.findViewById(R.id.advsearch_picker);
            searchPicker.setAdapter(searchAdapter);
            // Choosing a label that matches START DATE or EST.RETURN, ignoring case, opens the
            // date picker; the picked date then fills the search field through dateSetListener.
            searchPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AppLogger.warn("On Item Selected in android ", searchOptions.get(position));
                    if (searchOptions.get(position).equalsIgnoreCase("START DATE") || searchOptions.get(position).equalsIgnoreCase("EST.RETURN")) {
                        datePickerDialog.show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The points request is sent every time the view is created, as well as on a ready
            // resume.
            loadEarnedPoints();
            // Copies the picked year, month and day into the shared calendar; monthOfYear is
            // zero-based like Calendar.MONTH, so it is passed on unchanged.
            dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    updateDateField(calendar);
                }
            };
            try {
                // The dialog opens on the calendar's current date. If building it fails, the error
                // is only logged and datePickerDialog keeps its earlier value.
                datePickerDialog = new DatePickerDialog(getContext(), R.style.datePickerTheme, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                AppLogger.warn("DatePicker formed successfully>>>", "Sucess");
            } catch (Exception ex) {
                AppLogger.warn("Exception in formation datepicker>>>", ex.getMessage());
            }
            return view;
        } else {
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the analytics library's lifecycle data collection while the fragment is not
        // shown.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The extend/release flags are refreshed on every resume, whatever the ready flag says.
        checkExtendReleaseOption();
        // When the session is marked ready, this shows the points string saved by the last points
        // reply, then requests fresh points and dashboard data. It clears the flag so later
        // resumes skip this until the flag is set again.
        if (session.isReady()) {
            loadEarnedPoints();

            if (incentivesView != null) {
                incentivesView.setText(formatPoints(session.getLanguage()) + "\npts");
            }
            loadDashboard();
            session.setReady(false);
        }
        // Each resume clears the search text and resets the spinner; the null checks cover the
        // view not yet being built.
        if (searchText != null) {
            searchText.setText("");
        }
        if (searchPicker != null) {
            searchPicker.setSelection(0);
        }
        // Reports this page key to analytics, along with the status map the session keeps for it.
        String key = "myaccount:mainpage:dashboard:nonesp";
        Analytics.trackState(key, UserSession.getInstance(getActivity()).getPageStatusMap(key));
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the activity; does nothing when no
     * view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);

        if (getActivity().getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Parses the text as a double and formats it with grouping commas and no decimals, so "12345"
     * becomes "12,345" and "1234.6" becomes "1,235". Text that does not parse, such as "" or null,
     * comes back unchanged.
     */
    public String formatPoints(String points) {

        String formattedString = "";
        try {
            double i = Double.parseDouble(points);
            DecimalFormat formatter = new DecimalFormat("#,###");
            formattedString = formatter.format(i).toString();
            AppLogger.warn("HertzServiceLoader", "Points>>>." + formattedString);
        } catch (Exception ex) {
            formattedString = points;
            AppLogger.warn("HertzServiceLoader", "Exception>>>." + ex.getMessage());

        }
        return formattedString;
    }


    /**
     * Copies the three counts and the last-updated date from the reply into the fields, and into
     * each view that exists. A missing key throws JSONException: the keys read before it stay
     * applied and the later ones are skipped.
     */
    public void applyDashboardData(JSONObject responseJson) {

        try {
            equipOnRentCount = responseJson.getString("equipOnRentCount");
            // An empty count becomes "0", so the "0" checks in onClick treat it as nothing to
            // open.
            if (equipOnRentCount.equals("")) {
                equipOnRentCount = "0";
            }
            if (itemsOnRentView != null) {
                itemsOnRentView.setText(equipOnRentCount);
            }

            lastUpdatedDate = responseJson.getString("lastDateUpd");
            if (lastUpdatedView != null) {
                lastUpdatedView.getText().toString().replace("@", lastUpdatedDate);
                // The date is passed through DateFormatter only when the label view exists;
                // otherwise the raw value stays in the field and onCreateView shows it as it is.
                lastUpdatedDate = DateFormatter.getInstance().formatDate(lastUpdatedDate);
                lastUpdatedView.setText("LAST UPDATED: " + lastUpdatedDate);
            }

            overdueCount = responseJson.getString("overdueCount");
            if (overdueCount.equals("")) {
                overdueCount = "0";
            }
            if (overdueView != null) {
                overdueView.setText(overdueCount);
            }

            openResCount = responseJson.getString("openResCount");
            if (openResCount.equals("")) {
                openResCount = "0";
            }
            if (openReservationView != null) {
                openReservationView.setText(openResCount);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's earned points using the URL-encoded email. On status "200" it parses
     * EARNED_POINTS, shows it formatted and saves the raw string through session.setLanguage,
     * which onResume reads back. Any failure is only logged.
     */
    public void loadEarnedPoints() {
        earnPointsListener = new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String statusCode = responseJson.getString("Status Code");
                    if (statusCode.equals("200")) {
                        String strEarnedPoints = responseJson.getString("EARNED_POINTS");
                        // Integer.parseInt runs before the view update, so a value such as "1,200"
                        // or "12.5" throws here, and both the display and the session value stay
                        // unchanged.
                        earnedPoints = Integer.parseInt(strEarnedPoints);

                        incentivesView.setText(formatPoints(strEarnedPoints) + "\npts");
                        session.setLanguage(strEarnedPoints);
                    }
                } catch (Exception ex) {
                    AppLogger.warn("AccountNonESPFragment", "Exception>>>" + ex.getMessage());
                }
            }
        };
        new HertzServiceLoader(null, "https://aemweb.service.example/c/aem/servlets/services/herc.getEarnPoints.json?" + "UserName=" + alertHelper.encodeValue(session
                .getEmail()), earnPointsListener, getActivity());

    }
}
