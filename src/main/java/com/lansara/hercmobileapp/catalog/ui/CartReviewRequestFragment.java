/*
 * Shows the cart review form, where a user enters a jobsite, picks delivery or pickup and a time,
 * accepts the terms and submits the cart for a reservation. Cart rows come from the local cart
 * database under a per-user key; their dates, branch and comma-joined equipment fields are cached
 * in fields that later requests read. Confirming runs validateCheckoutForm and then submitCart.
 * handleSubmitCartResponse then calls submitReservation for "requester" vendor codes and
 * sendOnsiteMail for others, and both end in finishWithPoints and the thank-you screen. For ESP
 * users, saved account jobsites are fetched into a spinner, and picking one fills the form.
 */
package com.lansara.hercmobileapp.catalog.ui;

import com.adobe.mobile.Config;
import com.adobe.mobile.Analytics;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.shop.model.JobsiteInfo;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularRadionButton;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseLightTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To display the confirmation screen before login. Also opens the login page
 * for signin
 */

public class CartReviewRequestFragment extends CatalogBaseFragment implements OnItemSelectedListener, OnClickListener,OnFocusChangeListener {

	private DialogHelper alertHelper=null;

    private HertzGothamNarrowBookTxtView zipLabel;

	private FontManager fontManager;
	private HertzDINNextLTProRegularRadionButton pickupRadio,deliveryRadio;


	// jobsite info UI
	private HertzDINNextLTProRegularEditText jobsiteNameEdit,
			phoneEdit, address1Edit, address2Edit, cityEdit,zipEdit, purchaseOrderEdit;

  private HertzDINNextLTProRegularEditText instructionsEdit;
 	private Spinner jobsiteSpinner, stateSpinner;

	// checkboxes
	private CheckBox termsCheckBox;


	/**
	 * termsText shows the styled terms sentence; deliveryTimeText shows the chosen time and also
	 * acts as the button that opens the time picker.
	 */
	private HertzGothamNarrowBookTxtView termsText,deliveryTimeText;

	/**
	 * Created in onCreateView; its hour and minute seed the initial delivery time and are the
	 * starting values of every time picker opened.
	 */
	private Calendar calendar;

	/**
	 * Last time passed to setDeliveryTime, kept so choosing the delivery radio again can restore
	 * the time after pickup cleared it.
	 */
	private int startHour, startMinute;

	// date
	private HertzVitesseMediumTextView fromDateText;

 	private RelativeLayout scrollView;

	private HertzDINNextLTProBoldButton confirmButton, saveJobsiteButton,saveJobsiteButtonAlt;

 	private HertzVitesseLightTextView startDateMonth, toDateMonth;
	private HertzVitesseMediumTextView startDateDay, toDateText, toDateDay;

 	private HertzDINNextLTProBoldTxtView branchText;
	private HertzGothamNarrowBookTxtView branchInfoText, selectJobsiteLabel, jobsiteNameLabel, deliveryPickupLabel;

	/**
	 * Held weakly so the time picker is only built while the host activity still exists.
	 */
	private WeakReference<Activity> activityRef = null;
    /**
     * Points object taken from a successful cart response; finishWithPoints reads it to decide
     * whether the thank-you screen opens.
     */
    private JSONObject mPointsJson = null;

	/**
	 * Display form of the delivery time, such as "2:05 PM", built by setDeliveryTime.
	 */
	private String displayTime ="";

    /**
     * Start and end dates in yyyyMMdd form, sent in the JSON body of submitCart.
     */
    private String mStartDateCode = null;

    private String mEndDateCode = null;
	/**
	 * Start and end dates in yyyy-MM-dd form, appended to the query strings of submitReservation
	 * and sendOnsiteMail.
	 */
	private String mStartDateDb = null;

    private String mEndDateDb = null;
	/**
	 * equipCategory, equipClass and equipQuantity hold comma-joined values across priced cart
	 * items, in the same item order; estimatedPrice comes from the first item only.
	 */
	private String equipCategory = null;
	private String estimatedPrice = null;
	private String equipClass = null;
	private String equipQuantity = null;
	private String branchCode = null;
	private String branch = null;
	/**
	 * Built in submitCart and read later by submitReservation and sendOnsiteMail, so those two
	 * depend on submitCart having run first.
	 */
	private String deliveryNotes = "";
	/**
	 * Either "Delivery" or "Pickup", set by the radio clicks and used as the prefix of
	 * deliveryNotes.
	 */
	private String deliveryType = "Delivery";
	/**
	 * Time as hour followed by two-digit minute, for example "1405" or "905"; empty while pickup
	 * is chosen.
	 */
	private String mStartTime = "";
    private UserSession userSession=null;
	/**
	 * False right after onCreateView so the first onResume skips reloading; later resumes, such as
	 * returning from login, reload the cart.
	 */
	private boolean screenOnResumed=true;
	ArrayList<String> stateNameList=null;
	private ArrayList<CartItem> allItemsList=new ArrayList<CartItem>();
	/**
	 * Shared request body: submitCart fills it with order data, while submitReservation and
	 * sendOnsiteMail replace it with a single POST_REQ marker.
	 */
	JSONObject mRequestJson = null;
    private FontStringAdapter stateNameadapter;
	private FontStringAdapter jobsitesSpinnerAdapter;
	private LinearLayout cartReviewHeaderLayout, deliveryLayout;
	/**
	 * Jobsite models in response order; spinner position p maps to entry p - 1 because position 0
	 * holds the placeholder label.
	 */
	ArrayList<JobsiteInfo> jobsiteslist = new ArrayList<JobsiteInfo>();
	private HertzVitesseBoldTextView acctName;
	private HertzVitesseMediumTextView acctNumber;
	/**
	 * The link, colour and bold spans in onCreateView start at offset 23 of this string, so
	 * editing the text means moving that offset too.
	 */
	private String termsAndConditionsStr = "I agree to Acme Company Terms and Services";
    /**
     * Opened in onCreate and used for loading cart rows, summing quantities and clearing the cart
     * after a successful order.
     */
    private CartDbManager cartDbManager = null;
 	/**
 	 * Maps state display names, which are the spinner labels in insertion order, to the state
 	 * codes sent to the services; findStateName does the reverse lookup.
 	 */
 	LinkedHashMap<String, String> codeMap = new LinkedHashMap<String, String>();
	/**
	 * df, mnthFormat and dayFormat give the day number, short month and short weekday shown in the
	 * date boxes.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd");
	SimpleDateFormat mnthFormat = new SimpleDateFormat("MMM");
	SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
	/**
	 * Format for the date codes placed in the JSON body of submitCart.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Format for the dates placed in query strings.
	 */
	SimpleDateFormat pbfdf = new SimpleDateFormat("yyyy-MM-dd");

	private String countryCode = null;

	// service callbacks
	StringCallback submitCallback;
	/**
	 * Each callback field is reassigned every time its request is built, so only the latest
	 * request's handler is kept in the field.
	 */
	StringCallback saveJobsiteCallback;
	StringCallback fetchJobsiteCallback;
	StringCallback onsiteMailCallback;

	/**
	 * Turns the account jobsite response into spinner labels and JobsiteInfo models; a missing
	 * "records" key leaves the list empty and the spinner untouched.
	 */
	private void populateJobsites(JSONObject jobsitesObj) {

        ArrayList<String> jobsitesList = new ArrayList<String>();
		// Cleared first so a reload after saving a jobsite replaces old entries rather than adding
		// to them.
		jobsiteslist.clear();
		try {

			// For ESP users the label and spinner are made visible as soon as the response has
			// records, even if the array turns out empty.
			if (jobsitesObj.has("records")) {
				if(userSession.isEspUser()){
					selectJobsiteLabel.setVisibility(View.VISIBLE);
					AppLogger.d("spinner", "visible");
					jobsiteSpinner.setVisibility(View.VISIBLE);
				}


					JSONArray jArr1 = jobsitesObj.getJSONArray("records");
					int jsonArrayLength = jArr1.length();
					JSONObject eachRecord;
					JobsiteInfo addJobsitemodel;
					for (int kk = 0; kk < jsonArrayLength; kk++) {
						eachRecord = jArr1.getJSONObject(kk);


						addJobsitemodel = new JobsiteInfo();
						if (eachRecord.has("LLocationName")) {
							// The "Select Job Site" placeholder is added only before the first
							// record's name, which keeps labels one position ahead of
							// jobsiteslist.
							if (kk == 0)
								jobsitesList.add("Select Job Site");
							jobsitesList.add(eachRecord
									.getString("LLocationName"));
							addJobsitemodel.setName(eachRecord
									.getString("LLocationName"));
						}
						if (eachRecord.has("LAddress1")) {
							addJobsitemodel.setAddress1(eachRecord
									.getString("LAddress1"));
						}
						if (eachRecord.has("LAddress2"))
							addJobsitemodel.setAddress2(eachRecord
									.getString("LAddress2"));
						if (eachRecord.has("LCity"))
							addJobsitemodel.setCity(eachRecord.getString("LCity"));
						if (eachRecord.has("LCountry"))
							addJobsitemodel.setCountry(eachRecord
									.getString("LCountry"));
						if (eachRecord.has("LState"))
							addJobsitemodel.setState(eachRecord.getString("LState"));
						if (eachRecord.has("LZip"))
							addJobsitemodel.setZip(eachRecord.getString("LZip"));
						if (eachRecord.has("LPhoneNum"))
							addJobsitemodel.setPhone(eachRecord.getString("LPhoneNum"));
						// A model is added for every record, with fields left unset where the key
						// is absent.
						jobsiteslist.add(addJobsitemodel);
					}

			}

		} catch (JSONException e) {
			// A parse failure part way through keeps the models already added, and the spinner is
			// still rebuilt from them below.
			e.printStackTrace();
		}

		// The adapter is replaced only when at least one model exists; selection resets to the
		// placeholder at position 0.
		if (jobsiteslist.size() > 0) {

			AppLogger.d("CartReviewRequest", "jobsiteslist.size()     = " + jobsiteslist.size());
			jobsitesSpinnerAdapter = new FontStringAdapter(
					getActivity().getBaseContext(),
					R.layout.support_simple_spinner_dropdown_item, jobsitesList);
			jobsiteSpinner.setVisibility(View.VISIBLE);
			jobsiteSpinner.setAdapter(jobsitesSpinnerAdapter);
			jobsitesSpinnerAdapter.notifyDataSetChanged();
			jobsiteSpinner.setSelection(0);
		}


	}

	/**
	 * Cart rows are stored under this key, so the same value must be used when reading, summing
	 * and clearing them; guests share the "GUEST" account name before formatting.
	 */
	private String getUserKey() {
		String mAcctName = "GUEST";
		if (userSession.isLoggedIn()) {
			mAcctName = userSession.getAccountId();

		}
		DialogHelper helper = new DialogHelper();
		return helper.formatUserKey(mAcctName);

	}

	// Shortens the contact name to the first character of the phone followed by '.'
	// and at most the first 18 characters of the address when longer than 20 characters
	private String getTruncatedName() {
		// Example: phone "5551234567" and a 25-character address give a 36-character contact name,
		// so the result is "5." followed by the first 18 address characters; a 10-character total
		// is returned unchanged.
		String userNameText = "";

		String contactName = userSession.getPhone() + ' '
				+ userSession.getAddress();
		String contactNo = userSession.getPhone();
		String addressStr = userSession.getAddress();
		try {

			// Addresses of 18 characters or fewer are kept whole; longer ones are cut to 18.
			if (contactName.length() > 20) {
				if (addressStr.length() < 19) {
					userNameText = contactNo.substring(0, 1) + '.'
							+ addressStr;
				} else {
					userNameText = contactNo.substring(0, 1)
							+ '.'
							+ addressStr.substring(0, 18);
				}
			} else
				userNameText = contactName;
		} catch (Exception e) {
			// An empty phone makes substring(0, 1) throw, and this fallback then returns the
			// untruncated contact name.
			AppLogger.e("CartReviewRequest",
					"error while truncateOrderedByField");
			userNameText = contactName;
		}

		return userNameText;
	}

	/**
	 * Fills the header with the account number and its display name for logged-in ESP users.
	 */
	private void updateAccountHeader() {

        cartReviewHeaderLayout.setVisibility(View.VISIBLE);
 		HashMap<String, String> mPageParams = userSession.getPageParams();
 		String acctNum = null;

		// An existing pickup location wins; otherwise the first user-param entry becomes the
		// pickup location and its value becomes the session country, which changes what later
		// requests send.
		if (userSession.getPickupLocation() != null) {
			acctNum = userSession.getPickupLocation();
		} else if (userSession.getUserParams() != null && userSession.getUserParams().size() > 0) {
            // These writes persist in the session, so submitCart and the jobsite calls later use
            // this first account.
            userSession.setPickupLocation(userSession.getFirstKey());
            acctNum = userSession.getFirstKey();
            userSession.setCountry(userSession.getFirstValue());
		}

		acctNumber.setText("Account " + acctNum);
		String actName = null;
 		if (userSession != null) {
 			// The account name is looked up in the page params by the same account number shown
 			// above.
 			actName = mPageParams.get(acctNum);
 		}
		acctName.setText(actName);
	}

	/**
	 * Derives the comma-joined equipment fields and the branch data that the submit methods send.
	 */
	private void updateCartItemsView() {

		AppLogger.d("CartReviewRequest", "Enter updateItemsModel - " + allItemsList.size());

			for (CartItem itemmodel : allItemsList) {
				// Items priced "0.00" are left out of all three lists; example: two priced items
				// with quantities 2 and 1 give equipQuantity "2,1".
				if(!itemmodel.getEstimatedPrice().equals("0.00")) {
					equipClass = equipClass == null ? itemmodel.getEquipClass() : equipClass + "," + itemmodel.getEquipClass();
					equipCategory = equipCategory == null ? itemmodel.getEquipCategory() : equipCategory + "," + itemmodel.getEquipCategory();
					equipQuantity = equipQuantity == null ? "" + itemmodel.getQuantity() : equipQuantity + "," + itemmodel.getQuantity();
				}
 			}


		// Branch code, branch, price and the branch text all come from the first cart item only.
		if (allItemsList != null && allItemsList.size() > 0) {
			final CartItem cartItem = allItemsList.get(0);
 			String branchName = cartItem.getBranchName();
 			String branchAddress = cartItem.getBranchAddress();
			String branchCity = cartItem.getBranchCity();
 			branchCode = cartItem.getBranchCode();
			branch = cartItem.getBranch();
			estimatedPrice = cartItem.getEstimatedPrice();

 			branchText.setText(branchName);

 			// Branch text has the branch prefix string on its first line, then the city and the
 			// address on separate lines.
 			branchInfoText.setText(getResources().getString(R.string.item_detail_your_branch_prefix) +" " + "\n" + branchCity + "\n" + branchAddress);


 		}
		
	}

	/**
	 * Stores the chosen time and rebuilds both the service form in mStartTime and the 12-hour
	 * display text.
	 */
	private void setDeliveryTime(int hourOfDay, int minute) {

		startHour = hourOfDay;
		startMinute = minute;
		// Minutes are padded to two digits; hours are not, so 9:05 gives mStartTime "905".
		String minuteStr = minute < 10?"0"+minute:String.valueOf(minute);

		// Example: 14 and 5 give "1405"; midnight with 30 minutes gives "030".
		mStartTime = hourOfDay + minuteStr;
		AppLogger.d("CartReviewRequest", "mStartTime = " + mStartTime);

		// Hours above 12 drop by 12 and become PM, 12 stays as 12 PM, 0 becomes 12 AM, and 1 to 11
		// stay AM; for example 14:05 shows "2:05 PM".
		String time = "AM";
		if (hourOfDay > 12) {
			hourOfDay -= 12;
			time = "PM";
		} else if (hourOfDay >= 12 || hourOfDay == 0) {
			if (hourOfDay == 0) {
				hourOfDay += 12;
			} else if (hourOfDay != 12) {
				time = " ";
			} else {
				time = "PM";
			}
		}

        displayTime = String.valueOf(hourOfDay) + ":" + minuteStr + " " + time;
		deliveryTimeText.setText(displayTime);
	}

	private void refreshDeliveryView() {

		}

	/**
	 * Fills the from and to date boxes and the two date-code forms from the first cart item's
	 * start and end times in milliseconds.
	 */
	private void updateDatesView() {

		final Calendar sCalendar = Calendar.getInstance();
 		final Calendar eCalendar = Calendar.getInstance();

		if (allItemsList != null && allItemsList.size() > 0) {
			final CartItem item = allItemsList.get(0);
  			Long strstartdate = item.getStartDate();
			AppLogger.d("CartReviewRequest", "updateUIViewsWithDBValues,strstartdate = "+strstartdate);
			Long strenddate = item.getEndDate();
			AppLogger.d("CartReviewRequest", "updateUIViewsWithDBValues,strenddate = "+strenddate);

			// Both calendars use the device time zone, so the formatted days follow the local
			// clock.
			sCalendar.setTimeInMillis(strstartdate);
			eCalendar.setTimeInMillis(strenddate);

			String fromdate = df.format(sCalendar.getTime());
			String day = dayFormat.format(sCalendar.getTime());
			String month = mnthFormat.format(sCalendar.getTime());

			fromDateText.setText(fromdate);
			startDateDay.setText(day);
			startDateMonth.setText(month);

			String todate = df.format(eCalendar.getTime());
			String today = dayFormat.format(eCalendar.getTime());
			String tomonth = mnthFormat.format(eCalendar.getTime());

			toDateText.setText(todate);
			toDateDay.setText(today);
			toDateMonth.setText(tomonth);

  			// mStartDateCode and mEndDateCode go into submitCart's JSON; the Db variants below go
  			// into the query strings.
  			mStartDateCode = sdf.format(sCalendar.getTime());
			mEndDateCode = sdf.format(eCalendar.getTime());

			// When the cart is empty none of these fields are set and they stay null in later
			// requests.
			mStartDateDb = pbfdf.format(sCalendar.getTime());
			mEndDateDb = pbfdf.format(eCalendar.getTime());

			AppLogger.d("CartReviewRequest", " date in PBF format = "+mStartDateDb+ " &&enddate = "+mEndDateDb);

		}

	}


	// submit cart
	private void submitCart() {

 		// Builds the reservation JSON from the form and cached cart fields, posts it, and hands a
 		// JSON reply to handleSubmitCartResponse.
 		String jobsitecountry = userSession.getCountry();
		String jobsiteContact = getTruncatedName();
		String jobsiteState = codeMap.get(stateSpinner.getSelectedItem().toString());
		String jobsiteName = jobsiteNameEdit.getText().toString();
		String userKey= "";
		String licenseState= "";
		String esp_accountNumber="";
		String sourceId = "";
			// Vendor code "requester" is matched ignoring case and marks the order "VALIDATE";
			// every other code sends "Mobile".
			if (userSession.getVendorCode().equalsIgnoreCase(
					"requester")) {
				sourceId = "VALIDATE";
			} else {
				sourceId = "Mobile";
			}

		// check if signin using ESP and use different params in submission
		boolean useEsp= userSession.isEspUser();
		// ESP users send their pickup location as the customer number; others send the session
		// state as licenseState and getDuration as licenseNumber.
		esp_accountNumber = useEsp? userSession.getPickupLocation():"";
		userKey= useEsp? "":userSession.getDuration();
		licenseState= useEsp? "":userSession.getState();

		// Add deliverytype to deliverynotes
		String splInstrWithDeliveryType = "";
		// Example: delivery with instructions "call on arrival" gives "Delivery:call on arrival";
		// pickup with blank instructions gives "Pickup".
		String splInstructions = instructionsEdit.getText().toString().trim();
		if (splInstructions.equals("") || splInstructions == null) {
			splInstrWithDeliveryType = deliveryType;
			AppLogger.d("CartReviewRequest", " no spl instructions so only Deliverynotes = "+splInstructions);
		} else {
			splInstrWithDeliveryType = deliveryType + ":" + splInstructions;
		}

		// Stored in the field because submitReservation and sendOnsiteMail reuse it after this
		// reply.
		deliveryNotes = splInstrWithDeliveryType;

		// Replies "701" or empty show the server-down alert, "700" asks to retry the connection,
		// and any text containing "Error" or "Exception" gives a generic alert; other replies must
		// parse as JSON.
		submitCallback = new StringCallback() {

			@Override
			public void onResult(String result) {
				try {

					AppLogger.d("CartReviewRequest", "FINAL rsp = "+result.toString());
					// handling other errors
					if (result.equals("701") || result == "701" || result.equals("")) {
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
						return;
					} else if (result == "700" || result.equals("700")){
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
						return;
					}else if (result.contains("Error") || result.contains("Exception")) {
						alertHelper.showAlert("Error","Cart submission Error", getActivity());
						return;
					}


 					// handling success case
					JSONObject jsonObject = new JSONObject(result);
					// Success and failure inside the parsed object are decided by
					// handleSubmitCartResponse; a parse exception is only printed.
					handleSubmitCartResponse(jsonObject);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		try {

			AppLogger.d("CartReviewRequest", "jobsitecontact"+jobsiteContact);
			AppLogger.d("CartReviewRequest", "jobsitecontact"+alertHelper.escapeQuotes(jobsiteContact));

			String userMailAddress = userSession.getEmail();
			// A new body is built on every submit, so values from an earlier attempt do not carry
			// over.
			mRequestJson = new JSONObject();
			mRequestJson.put("userId", userMailAddress);
			mRequestJson.put("DeviceType", "android");
			mRequestJson.put("companyCode", jobsitecountry);
			if(useEsp){
				mRequestJson.put("customerNumber",esp_accountNumber);
			}else{
				mRequestJson.put("licenseState",licenseState);
				mRequestJson.put("licenseNumber",userKey);
			}
			mRequestJson.put("branchCode",branchCode);
			mRequestJson.put("jobSite",jobsiteName);
			mRequestJson.put("jobSiteContact",jobsiteContact);
			mRequestJson.put("jobSitePhone", phoneEdit.getText().toString());
			mRequestJson.put("jobSiteAddress1", address1Edit.getText().toString());
			mRequestJson.put("jobSiteAddress2", address2Edit.getText().toString());
			mRequestJson.put("jobSiteState",jobsiteState);
			mRequestJson.put("jobSiteCity", cityEdit.getText().toString());
			mRequestJson.put("jobSiteZip", zipEdit.getText());
			mRequestJson.put("purchaseOrder",purchaseOrderEdit.getText().toString());
			mRequestJson.put("startDate",mStartDateCode);
			mRequestJson.put("estReturnDate",mEndDateCode);
			mRequestJson.put("equipCatg", equipCategory);
			mRequestJson.put("equipClass",equipClass);
			mRequestJson.put("equipQty",equipQuantity);
			mRequestJson.put("emailAddress",userSession.getAccountId());
			mRequestJson.put("sourceID", sourceId);
			mRequestJson.put("deliveryNotes",deliveryNotes);
			mRequestJson.put("orderedBy",jobsiteContact);
			mRequestJson.put("startTime",mStartTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Query string is empty; all order data travels in the JSON body.
		String server =  "https://api.equipment.example/c/aem/servlets/services/reservationService.json?";
		try {
			// Constructing the loader starts the request; the reply arrives later through
			// submitCallback.
			new HertzServiceLoader(mRequestJson, server,
					submitCallback, getActivity());
		} catch (Exception e) {
			AppLogger.d("CartReviewRequest", "Service" + e);
		}
 	}

	// saveJobsite
	private void saveJobsite() {

		// Saves the form's jobsite to the account; on success the jobsite list is fetched again so
		// the new entry appears in the spinner.
		String jobsiteState = codeMap.get(stateSpinner.getSelectedItem().toString());

		// "700" and "701" alerts match the other callbacks; after that only a "Status Code" of
		// "200" counts as saved, and a reply without that key shows nothing.
		saveJobsiteCallback = new StringCallback() {

			@Override
			public void onResult(String result) {
				try {
					// handling other errors
					if (result.equals("701") || result == "701") {
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
						return;
					} else if (result == "700" || result.equals("700")){
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
						return;
					}  else {

						AppLogger.d("CartReviewRequest", "FINAL SAVE_JONBSITE response = "+result);

						try {
							JSONObject jsonObject = new JSONObject(result);

							if (jsonObject.has("Status Code")) {
								if (jsonObject.getString("Status Code").equals("200")) {
									// Reloading rebuilds the spinner through populateJobsites,
									// which resets its selection to the placeholder.
									loadAccountJobsites();
									String cartheadermsg = getResources().getString(R.string.save_jobsite_success);
									alertHelper.showAlert("", cartheadermsg, getActivity());
								} else {
									alertHelper.showAlert("Error","Update Jobsite failed", getActivity());
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};


		// Trimmed so an address line of only spaces is left out of the request.
		String address2 = address2Edit.getText().toString().trim();

		JSONObject addJobsiteRequest = new JSONObject();
		try {
			// Fields are only added for logged-in users; otherwise an empty object is posted.
			if(userSession.isLoggedIn()) {
				addJobsiteRequest.put("UserId", userSession.getEmail());
				addJobsiteRequest.put("JobLocationName", alertHelper.escapeQuotes(jobsiteNameEdit.getText().toString()));
				addJobsiteRequest.put("AccountId",userSession.getPickupLocation());
				addJobsiteRequest.put("Branch", branch);
				addJobsiteRequest.put("PhoneNum", phoneEdit.getText().toString());
				addJobsiteRequest.put("AddressLine1", alertHelper.escapeQuotes(address1Edit.getText().toString()));
				// AddressLine2 is sent only when non-empty; text fields go through escapeQuotes
				// while phone, account and branch go as typed or stored.
				if(!address2.equals("") || address2.length() != 0) {
					addJobsiteRequest.put("AddressLine2", alertHelper.escapeQuotes(address2));
				}
				addJobsiteRequest.put("City", alertHelper.escapeQuotes(cityEdit.getText().toString()));
				addJobsiteRequest.put("Country", userSession.getCountry());
				addJobsiteRequest.put("State", jobsiteState);
				addJobsiteRequest.put("ZipCode", alertHelper.escapeQuotes(zipEdit.getText().toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// Called from onClick only after the name check and validateSaveJobsiteForm have passed.
		String server = "https://api.equipment.example/c/web/servlets/services/addJobLocation.json";
		try {
			new HertzServiceLoader(addJobsiteRequest, server,
					saveJobsiteCallback, getActivity());
		} catch (Exception e) {
			AppLogger.d("CartReviewRequest", "Service" + e);
		}
	}

	/*
	 * to autofill jobsite form with selected option
	 */

	private void fillJobsiteFields(JobsiteInfo jobsiteInfo) {

		// Copies the chosen jobsite into the form and moves the state spinner to the matching
		// name.
		AppLogger.d("CartReviewRequest", "ENter autoPopulateJobsiteData" + jobsiteInfo.getName());

		// The phone is compared with the literal text "null", which is then shown as an empty
		// field.
		if (!jobsiteInfo.getPhone().equals("null")) {
			phoneEdit.setText(jobsiteInfo.getPhone());
		} else {
			phoneEdit.setText("");
		}
		jobsiteNameEdit.setText(jobsiteInfo.getName());
		address1Edit.setText(jobsiteInfo.getAddress1());
		address2Edit.setText(jobsiteInfo.getAddress2());
		cityEdit.setText(jobsiteInfo.getCity());
		String statecode=jobsiteInfo.getState();
		AppLogger.d("CartReviewRequest", "ENter autoPopulateJobsiteData   statecode= "+statecode);
		// The stored state is a code, so it is first turned into its display name through codeMap
		// and then into a spinner index.
		int stateIndex=stateNameList.indexOf(findStateName(statecode));
		AppLogger.d("CartReviewRequest", "ENter autoPopulateJobsiteData index  stateindex= "+stateIndex);
		stateSpinner.setSelection(stateIndex);
		zipEdit.setText(jobsiteInfo.getZip());

    };



	// Submits the reservation for requester users
	private void submitReservation(final String reservationNumber) {

		// Sends the order as query parameters to the cart reservation service for "requester"
		// users, after submitCart has returned a reservation number.
		String jobsitecountry = userSession.getCountry();
		String jobsiteContact = getTruncatedName();
		String jobsiteState = codeMap.get(stateSpinner.getSelectedItem().toString());
		String jobsiteName = jobsiteNameEdit.getText().toString();
		String account = "";

		boolean useEsp= userSession.isEspUser();
		account = useEsp? userSession.getPickupLocation():"";

		// Body is only a POST_REQ marker; the data goes in the query string built below.
		mRequestJson = new JSONObject();
		try {
			mRequestJson.put("POST_REQ", "Cartcheckoutservice");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Handles "700" and "701" like submitCart, then parses the reply and leaves the status
		// check to handleSubmitResponse with the reservation number captured here.
		submitCallback = new StringCallback() {

			@Override
			public void onResult(String result) {
				try {

					if (result.equals(" ") || result == null) {
						alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
										getResources().getString(R.string.server_down), getActivity());
 					}

					// handling other errors
					if (result.equals("701") || result == "701") {
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
						return;
					} else if (result == "700" || result.equals("700")){
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
						return;
					}

					// handling success
					JSONObject jsonObject = new JSONObject(result);
					// The reservation number is kept from the enclosing call so the thank-you
					// screen can show it.
					handleSubmitResponse(jsonObject,reservationNumber);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		String server = "";

        // For non-ESP users nothing is added after "UserID=", so the request carries only the base
        // address and marker body.
        server="https://api.equipment.example/c/web/servlets/services/cartReservationMobile.json?"  +  "UserID=";

					// Free-text values go through escapeQuotes; zip, country, state code, dates,
					// price and branch code are appended as they are.
					if (useEsp) {
 						server += userSession.getEmail()
								+ "&AccountNumber="
								+ account
								+ "&JobsiteName="
								+ alertHelper.escapeQuotes(jobsiteName);
						// JobsiteAddress2 is added only when the second address line has text.
						if (address2Edit.getText().length() == 0)
							server += "&JobsiteAddress="
									+ alertHelper.escapeQuotes(address1Edit
									.getText().toString());
						else
							server += "&JobsiteAddress="
									+ alertHelper.escapeQuotes(address1Edit
									.getText().toString())
									+ "&JobsiteAddress2="
									+ alertHelper.escapeQuotes(address2Edit
									.getText().toString());
						server += "&JobsiteCity="
								+ alertHelper.escapeQuotes(cityEdit.getText().toString())
								+ "&JobsiteZip=" + zipEdit.getText() + "&jobSiteZip=" + zipEdit.getText() + "&JobsiteCountry="
								+ jobsitecountry
								+ "&JobsiteContact="
								+ alertHelper.escapeQuotes(jobsiteContact)
								+ "&JobsitePhone="
								+ alertHelper.escapeQuotes(phoneEdit.getText().toString());
						// PurchaseOrder is appended only when the field is non-empty, while
						// sourceID is fixed to Mobile here.
						if (purchaseOrderEdit.getText().length() == 0)
							server += "&sourceID=Mobile&DeliveryNotes="
									+alertHelper.escapeQuotes(deliveryNotes)
									+ "&orderedBy="
									+ alertHelper.escapeQuotes(jobsiteContact);
						else
							server += "&sourceID=Mobile&DeliveryNotes="
									+alertHelper.escapeQuotes(deliveryNotes)
									+ "&orderedBy="
									+ alertHelper.escapeQuotes(jobsiteContact)
									+ "&PurchaseOrder="
									+ alertHelper.escapeQuotes(purchaseOrderEdit.getText().toString());
						// Dates use the yyyy-MM-dd form and the equipment lists stay comma-joined,
						// matching the order built in updateCartItemsView.
						server += "&JobsiteState="
								+ jobsiteState
								+ "&startDate="
								+ mStartDateDb
								+ "&endDate="
								+ mEndDateDb
								+ "&equipCate="
								+ alertHelper.escapeQuotes(equipCategory)
								+ "&equipClass="
								+alertHelper.escapeQuotes(equipClass)
								+ "&equipquantity="
								+ alertHelper.escapeQuotes(equipQuantity)
								+ "&estimatedPrice="
								+ estimatedPrice + "&branchCode=" + branchCode;

						// startTime is empty when pickup is chosen, so the parameter is sent
						// without a value.
						server += "&startTime=" + mStartTime;


					}


		// Any exception while starting the request is only logged and no alert is shown.
		try {
			new HertzServiceLoader(mRequestJson, server,
					submitCallback, getActivity());
		} catch (Exception e) {
			AppLogger.d("CartReviewRequest", "Service" + e);
		}


	}

	/**
	 * For ESP users sends the on-site mail request with the reservation details, then finishes;
	 * other users finish straight away.
	 */
	private void sendOnsiteMail(final String reservationNumber){

 		String jobsitecountry = userSession.getCountry();
		String jobsiteName = jobsiteNameEdit.getText().toString();
		String account = "";

		boolean useEsp= userSession.isEspUser();
		account = useEsp? userSession.getPickupLocation():"";

		// Same marker-only body as submitReservation, replacing the order JSON in the shared
		// field.
		mRequestJson = new JSONObject();
		try {
			mRequestJson.put("POST_REQ", "Cartcheckoutservice");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The status only affects logging; finishWithPoints runs whenever the reply parses,
		// whatever its status code.
		onsiteMailCallback = new StringCallback() {

			@Override
			public void onResult(String result) {
				try {

						JSONObject jsonObject = new JSONObject(result);

 							if (jsonObject.has("Status Code")) {
								if (jsonObject.getString("Status Code").equals("200"))
									AppLogger.d("CartReviewRequest", "Status Message  ==  " + jsonObject.getString("Status Message"));

                        	}

                    // A reply that is not JSON throws before this line and the thank-you screen is
                    // not opened.
                    finishWithPoints(reservationNumber);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Unlike submitReservation this query always carries PurchaseOrder and never a second
		// address line.
		if (useEsp) {
			String server = "https://api.equipment.example/c/aem/servlets/services/cartReservationOnsiteMailMobile.json?" + "userid="
					+ userSession.getEmail()
					+ "&reservationnum="
					+ reservationNumber
					+ "&AccountNumber="
					+ account
					+ "&JobsiteName="
					+ alertHelper.escapeQuotes(jobsiteName);


				server += "&JobsiteAddress="
						+ alertHelper.escapeQuotes(address1Edit.getText()
						.toString());
			server += "&JobsiteCity="
					+ alertHelper.escapeQuotes(cityEdit.getText().toString()) + "&JobsiteZip="
					+ zipEdit.getText() + "&JobsiteCountry="+jobsitecountry;


			// Parameter names differ from submitReservation, such as deliveryNotes, equipCat,
			// quantity and Branchcode, so each service's spelling must be kept.
			server += "&deliveryNotes="+alertHelper.escapeQuotes(deliveryNotes)
						+ "&startDate="+mStartDateDb+"&endDate="+mEndDateDb+"&PurchaseOrder="+ alertHelper.escapeQuotes(purchaseOrderEdit.getText().toString())
						+ "&equipCat="
						+ alertHelper.escapeQuotes(equipCategory) + "&equipClass="
						+ alertHelper.escapeQuotes(equipClass) + "&quantity="
						+ alertHelper.escapeQuotes(equipQuantity) + "&estimatedPrice="
						+ estimatedPrice + "&Branchcode=" + branchCode;


			try {
				new HertzServiceLoader(mRequestJson, server,
						onsiteMailCallback, getActivity());
			} catch (Exception e) {
				AppLogger.d("CartReviewRequest", "Service" + e);
			}
		}else{
			// Non-ESP users need no mail request and go directly to the points check.
			finishWithPoints(reservationNumber);
		}
	}

	/**
	 * Seeds the delivery time from the calendar taken in onCreateView, so the screen opens with
	 * the current hour and minute.
	 */
	private void initDeliveryTime(){
		// Initial delivery time is set to current time

		int initStartHour, initStartMinute;
		initStartHour = calendar.get(Calendar.HOUR_OF_DAY);
		initStartMinute = calendar.get(Calendar.MINUTE);

 		setDeliveryTime(initStartHour, initStartMinute);
	}

	//Api call to load Account Jobsites for ESP Users
	private void loadAccountJobsites() {

		// Fetches the account's saved jobsites and passes a parsed reply to populateJobsites;
		// "700" and "701" show alerts instead.
		fetchJobsiteCallback = new StringCallback() {

			@Override
			public void onResult(String result) {
				try {
					// handling other errors
					if (result.equals("701") || result == "701") {
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
						return;
					} else if (result == "700" || result.equals("700")){
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
						return;
					}

						try {
							JSONObject jsonObject = new JSONObject(result);
							populateJobsites(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Called from onCreate for ESP users before the views exist, so the reply is expected
		// after onCreateView has built the spinner and labels.
		JSONObject getJobsiteRequest = new JSONObject();
		try {
			// A logged-out user sends an empty object.
			if(userSession.isLoggedIn()) {
				getJobsiteRequest.put("UserId", userSession.getEmail());
				getJobsiteRequest.put("AccountNumber", userSession.getPickupLocation());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String server = "https://api.equipment.example/c/web/servlets/services/getAccountJobsiteLocation.json";
		try {
			new HertzServiceLoader(getJobsiteRequest, server,
					fetchJobsiteCallback, getActivity());
		} catch (Exception e) {
			AppLogger.d("CartReviewRequest", "Service" + e);
		}
	}

	/**
	 * Opens the thank-you screen unless a points object came back with a non-200 status, in which
	 * case only a loyalty-points alert is shown.
	 */
	private void finishWithPoints(String reservationNumber){



		String acctpoints ="";
         if(mPointsJson!=null){

			try {
				// Status "200" opens the screen with the POINTS value, or with an empty string
				// when that key is absent.
				if (mPointsJson.getString("Status Code").equals("200")) {
                     if(mPointsJson.has("POINTS"))
                     {
                          acctpoints = mPointsJson.getString("POINTS");
						 // The points string is stored in the session through setLanguage.
						 userSession.setLanguage(acctpoints);
                     }
					AppLogger.d("POINTS", acctpoints);
						openThankYouScreen(reservationNumber, acctpoints);
				} else {

					// On this path the cart is not cleared and the user stays on the review
					// screen.
					String loyaltyPointsfailMsg = getResources().getString(R.string.loyaltypoints_fail);
					String errorTitle = getResources().getString(R.string.serverissue_title);
					alertHelper.showAlert(errorTitle, loyaltyPointsfailMsg, getActivity());


				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			 // With no points object, as when the cart reply lacked AddPointsJson, the screen
			 // opens with empty points.
			 openThankYouScreen(reservationNumber, acctpoints);
			 }

	}

	/**
	 * Builds the list the thank-you activity reads: reservation number, then branch address, city
	 * and phone when the cart has items, and points last.
	 */
	private void openThankYouScreen(String reservationNumber, String acctpoints){
		ArrayList<String> strings = new ArrayList<String>();
		// The reservation number may be null if the cart reply had none.
		strings.add(reservationNumber);
		if(allItemsList!=null && allItemsList.size() > 0) {
			final CartItem cartItem = allItemsList.get(0);
			strings.add(cartItem.getBranchAddress());
			strings.add(cartItem.getBranchCity());
			strings.add(cartItem.getBranchPhone());
		}
		strings.add(acctpoints);
		// Guest-checkout flag is passed as the string "false", not a boolean.
		Intent thankyouIntent = new Intent(getActivity(), CartThankyouActivity.class);
		thankyouIntent.putStringArrayListExtra("CARTSUBMISSION_DATA" ,
				strings);
		thankyouIntent.putExtra("com.lansara.hercmobileapp.IS_GUEST_CHECKOUT" , "false");
		startActivity(thankyouIntent);
		AppLogger.d("CartReviewRequest", "to finish the activity from GUESTCHECKOUT");
		((HeaderCallbacks)getActivity()).onRefreshRequested();
		// The local cart is emptied after the new screen starts, and the session email marker is
		// set to "cartrequestsent" after the host refreshes.
		cartDbManager.deleteAll();
		AppSession.setEmailAddress("cartrequestsent");

	}

	// handle reservation submission response
		public void handleSubmitResponse(JSONObject jsonRes,String reservationNumber) {

			// Acts only on replies with a "Status Code"; without one, nothing is shown and no
			// screen opens.
			if (jsonRes.has("Status Code")) {

				String statusCode = null;
				try {
					statusCode = jsonRes.getString("Status Code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// "200" goes on to the points check; any other code shows the server's "Status
				// Message" or a default text.
				if (statusCode!=null && statusCode.equals("200")) {
			    finishWithPoints( reservationNumber);
				} else {
					String eMsg = "Cart Submission failed";
					if (jsonRes.has("Status Message")) {
						try {
							eMsg = jsonRes.getString("Status Message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					alertHelper.showAlert("Error", eMsg, getActivity());
				}
			}
		}

	/**
	 * Checks run in a fixed order and only the first failing rule shows an alert; true only when
	 * every rule passes, including the terms box.
	 */
	public boolean validateCheckoutForm() {

		String name = jobsiteNameEdit.getText().toString().trim();
		String address1str = address1Edit.getText().toString().trim();
		String phoneno = phoneEdit.getText().toString().trim();
		String cityName = cityEdit.getText().toString().trim();
 		String zipCode = zipEdit.getText().toString().trim();

		// Each field is trimmed, so whitespace-only input counts as empty.
		if (name.isEmpty()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.jobsite_name_validate), getActivity());
		} else if (phoneno.isEmpty()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.jobsite_phoneno_validate), getActivity());
		} else if ((phoneno.replaceAll("\\D","")).length() > 10) {
			// Phone digits are counted after removing every non-digit, so "(555) 123-4567" has 10
			// digits and passes; 11 or 9 digits fail.
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.phoneno_digits), getActivity());

		} else  if ((phoneno.replaceAll("\\D","")).length() < 10) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.phoneno_validation), getActivity());

		}else if (address1str.isEmpty()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.jobsite_address_validate), getActivity());

		} else if (cityName.isEmpty()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.jobsite_city_validate), getActivity());

		} else if (stateSpinner.getSelectedItemPosition() == 0) {
			// Position 0 of the state spinner is treated as no choice; Canada gets its own
			// province wording.
			if(AppUrls.COUNTRY_CODE.equals("CA")) {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_state_validate_ca), getActivity());
			} else {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_state_validate), getActivity());
			}

		}  else if (zipCode.isEmpty()) {
			if(AppUrls.COUNTRY_CODE.equals("CA")) {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_validate_ca), getActivity());
			} else {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_validate), getActivity());
			}
		}else if (zipCode.length() < 5) {
			// Any zip shorter than 5 characters fails here for every country, with Canadian
			// wording when the country code is CA.
			if(AppUrls.COUNTRY_CODE.equals("CA")) {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_invalid_ca), getActivity());
			} else {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_invalid), getActivity());
			}
		}
		else if (!termsCheckBox.isChecked()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.terms_condn), getActivity());
		} else {
			// Reached only when no earlier branch showed an alert.
			return true;

		}
		return false;

	}

	//Method to validate jobsite fields
	public boolean validateSaveJobsiteForm() {

		// Used before saving a jobsite; the name is checked in onClick and the terms box is not
		// required here.
		String address1 = address1Edit.getText().toString().trim();
		String city = cityEdit.getText().toString().trim();
		String zipcode = zipEdit.getText().toString().trim();
		String phoneno = phoneEdit.getText().toString().trim();


		if (phoneno.isEmpty()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.jobsite_phoneno_validate), getActivity());
		} else if ((phoneno.replaceAll("\\D","")).length() > 10) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.phoneno_digits), getActivity());

		} else  if ((phoneno.replaceAll("\\D","")).length() < 10) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.phoneno_validation), getActivity());
 		}else if (address1.isEmpty()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.jobsite_address_validate), getActivity());
		} else if (stateSpinner.getSelectedItemPosition() == 0) {
			if(AppUrls.COUNTRY_CODE.equals("CA")) {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_state_validate_ca), getActivity());
			} else {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_state_validate), getActivity());
			}
		} else if (city.isEmpty()) {
			alertHelper.showAlert(getResources().getString(R.string.error_title),
					getResources().getString(R.string.jobsite_city_validate), getActivity());
		} else if (zipcode.isEmpty()) {
			if(AppUrls.COUNTRY_CODE.equals("CA")) {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_validate_ca), getActivity());
			} else {
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_validate), getActivity());
			}
		} else if (AppUrls.COUNTRY_CODE.equals("US") && zipcode.length() <5) {

				// The minimum zip length depends on country: 5 for US, 6 for CA, and no length
				// rule for other codes.
				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_invalid), getActivity());

		} else if (AppUrls.COUNTRY_CODE.equals("CA") && zipcode.length() < 6) {

				alertHelper.showAlert(getResources().getString(R.string.error_title),
						getResources().getString(R.string.jobsite_zipcode_invalid_ca), getActivity());
		} else {
			return true;

		}
		return false;

	}

	//Handle on click action button for all clicks
	@Override
	public void onClick(View v) {
 		// The keyboard is hidden before handling any click so alerts and dialogs are not covered.
 		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		String logMsg = "";
		// Save requires a jobsite name first, then the save-form rules.
		if(v.getId()== R.id.reviewcart_save_jobsite){
			if(jobsiteNameEdit.getText().toString().trim().length() == 0){
				alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.enter_jobsitename), getActivity());
			} else{
				if(validateSaveJobsiteForm()) {
					saveJobsite();
				}
			}
		}
		else if (v.getId() == R.id.delivery_radio) {


				deliveryPickupLabel
						.setText(getResources().getString(R.string.str_delivery_time));
				// Switching back to delivery reruns setDeliveryTime with the last chosen time so
				// mStartTime, cleared by pickup, is rebuilt.
				deliveryType = "Delivery";
				deliveryTimeText.setText(displayTime);
				deliveryTimeText.setEnabled(true);
				deliveryLayout.setVisibility(View.VISIBLE);
				// The layout shown again here was hidden by the pickup branch.
				setDeliveryTime(startHour, startMinute);

		} else if (v.getId() == R.id.pickup_radio) {
				// Clearing mStartTime makes the submitted startTime empty for pickup orders.
				mStartTime="";
				deliveryType = "Pickup";
				deliveryTimeText.setText("");
				deliveryTimeText.setEnabled(false);
				deliveryLayout.setVisibility(View.GONE);



		} else if (v.getId() == R.id.deliverytimeSelection) {
			// The chosen time goes through setDeliveryTime, which updates the stored hour, minute,
			// service string and display text together.
			TimePickerDialog.OnTimeSetListener mTimeListener = new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker arg0, int hourOfDay,
						int minute) {

					setDeliveryTime(hourOfDay, minute);
				}

			};

			logMsg = "TIME set:::";
			TimePickerDialog timeDialog = null;

			// The picker opens with the calendar from onCreateView, not the last chosen time, and
			// uses 12-hour mode.
			if(activityRef.get()!=null){
			   timeDialog = new TimePickerDialog(activityRef.get(), mTimeListener,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);
			   timeDialog.show();
		    }

			AppLogger.d("CartReviewRequest", logMsg);

		} else if (validateCheckoutForm()) {
			// Any other view, including the confirm button, reaches this point only after
			// validateCheckoutForm passes; only the confirm id acts on it.
			if (v.getId() == R.id.reviewcart_confirmation_button) {

				logMsg = "cart_confirmation_btn";
				// Check User
				if (!userSession.isLoggedIn()) {
					logMsg += ", GUEST LOGIN ";
					AppLogger.d("CartReviewRequest", logMsg);

					AppLogger.w("CartReviewRequest",
							"inside onClick,  acctSignIn action  ");
					// Guests are sent to login with type 102 and this screen as the previous one;
					// on return, onResume reloads the cart for the signed-in user.
					final Intent acctsigninIntent = new Intent(getActivity(),
							LoginHomeActivity.class);
					acctsigninIntent.putExtra(
							"LOGIN_TYPE",
							102);
					acctsigninIntent.putExtra(
							"LOGIN_PREVIOUSSCREEN", "cartreviewrequest");
					startActivity(acctsigninIntent);

				} else {
					logMsg += ", USER SIGNED, SUBMIT CART";

					// signed in user and so send server request.

					int count= cartDbManager.sumEquipQty(getUserKey());
					// Submits only when the summed quantity of stored cart rows is above zero; an
					// empty cart shows an alert instead.
					if (count > 0) {
						submitCart();
					} else {
						alertHelper.showAlert(
								"",
                                getResources()
                                        .getString(
                                                R.string.noitems_carterror),
                                getActivity());
					}

					// Logs the session email marker, which openThankYouScreen sets after a
					// successful order.
					logMsg += AppSession.getEmailAddress();
					AppLogger.d("CartReviewRequest", logMsg);
				}

			}
		}


	}

  	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the session, cart data and state lists before the view is built, so onCreateView
		// can bind the adapter and read allItemsList.
		super.onCreate(savedInstanceState);
		alertHelper = new DialogHelper();

		userSession = UserSession.getInstance(getActivity());
		// Logged-in users use their session country; guests use the app's brand code, which
		// decides the state list below.
		countryCode = userSession.isLoggedIn()?userSession.getCountry():AppUrls.BRAND_CODE;
        cartDbManager = new CartDbManager();
  		activityRef = new WeakReference<Activity>(getActivity());
		// The database must be opened before getCartItems reads the rows for this user's key.
		cartDbManager.openDatabase(getActivity().getBaseContext());
 		allItemsList =	cartDbManager.getCartItems(null, getUserKey());
        fontManager = FontManager.getInstance(getContext());

		// Country code "CR" selects the alternate state table; every other code uses the default
		// one.
		codeMap = countryCode.equals("CR")? alertHelper.getCrStateCodes():alertHelper.getStateCodes();
        // Starts the jobsite fetch early; its reply fills the spinner once the views exist.
        if(userSession.isEspUser()) loadAccountJobsites();
        // The spinner labels are the map's keys in insertion order, so position 0 is the first
        // key, which the validators treat as no selection.
        stateNameList = new ArrayList<String>(codeMap.keySet());
        stateNameadapter = new FontStringAdapter(
                getActivity().getBaseContext(),
                R.layout.support_simple_spinner_dropdown_item,
                stateNameList);

  		// The analytics library gets the activity context and debug logging before onResume tracks
  		// this screen.
  		Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
        // Pan mode keeps the focused field visible above the keyboard without resizing the layout.
        getActivity().getWindow().setSoftInputMode(
       		    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reset here so the onResume that follows view creation does not reload data just read in
		// onCreate.
		screenOnResumed=false;

		calendar = Calendar.getInstance();
		final View rootView = inflater.inflate(R.layout.fragment_cart_review_request,
				container, false);

		scrollView = (RelativeLayout) rootView
				.findViewById(R.id.cart_review_scrollview);

		// Touching the background hides the keyboard; returning false lets the touch carry on to
		// child views.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// hide keyboard
				if (getActivity().getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(), 0);

				}
				return false;
			}
		});


		 cartReviewHeaderLayout = (LinearLayout) rootView.findViewById(R.id.cartreview_hdr_layout);
		 acctName = (HertzVitesseBoldTextView) rootView
				.findViewById(R.id.acct_name_cartreview);
		 acctNumber = (HertzVitesseMediumTextView) rootView
				.findViewById(R.id.acct_number_cartreview);
        // The account header is shown only to logged-in ESP users who have user params; everyone
        // else has it hidden.
        if(userSession.isLoggedIn()&&userSession.isEspUser()) {
			if (userSession.getUserParams() != null && userSession.getUserParams().size() > 0)
				updateAccountHeader();
		} else {
			cartReviewHeaderLayout.setVisibility(View.GONE);
		}

		 deliveryLayout = (LinearLayout) rootView
				.findViewById(R.id.delivery_layout);


		// Update zip label by country
        zipLabel = (HertzGothamNarrowBookTxtView)rootView.findViewById(R.id.reviewcart_loc_text1);

		// Canadian builds label the field as a postal code, others as a zip code.
		if(com.lansara.hercmobileapp.common.AppUrls.COUNTRY_CODE.equals("CA")) {
			zipLabel.setText(getResources().getString(R.string.item_detail_zipcode_ca));
		} else {
			zipLabel.setText(getResources().getString(R.string.item_detail_zipcode));
		}

		// branch name and address
		branchText = (HertzDINNextLTProBoldTxtView)rootView.findViewById(R.id.reviewcart_loc_text3);
		branchInfoText = (HertzGothamNarrowBookTxtView)rootView.findViewById(R.id.reviewcart_loc_text2);

		// fetch, store and update date
		fromDateText = (HertzVitesseMediumTextView)rootView.findViewById(R.id.reviewcart_from_date_text);
		startDateDay = (HertzVitesseMediumTextView)rootView.findViewById(R.id.reviewcart_start_date_day);
		startDateMonth = (HertzVitesseLightTextView)rootView


				.findViewById(R.id.reviewcart_start_date_month);
		toDateText = (HertzVitesseMediumTextView)rootView.findViewById(R.id.review_to_date_text);
		toDateDay = (HertzVitesseMediumTextView)rootView


				.findViewById(R.id.reviewcart_to_date_day);
		toDateMonth = (HertzVitesseLightTextView)rootView


				.findViewById(R.id.reviewcart_to_date_month);

		//Save jobsite button layout
        RelativeLayout saveJobsiteLayout = (RelativeLayout) rootView
        		.findViewById(R.id.reviewcart_save_jobsite_layout);

		//Save jobsite button
		saveJobsiteButton = (HertzDINNextLTProBoldButton) rootView
				.findViewById(R.id.reviewcart_save_jobsite);
		saveJobsiteButton.setOnClickListener(this);
		// Resolves the same view id as saveJobsiteButton; for ESP users it is made visible and
		// given this listener.
		saveJobsiteButtonAlt = (HertzDINNextLTProBoldButton) rootView
        		.findViewById(R.id.reviewcart_save_jobsite);

		jobsiteSpinner = (Spinner) rootView
				.findViewById(R.id.reviewcart_select_jobsite_input);
		selectJobsiteLabel =(HertzGothamNarrowBookTxtView) rootView
        		.findViewById(R.id.reviewcart_select_jobsite_text);
		jobsiteNameLabel =(HertzGothamNarrowBookTxtView) rootView
        		.findViewById(R.id.reviewcart_jobsite_name_text);

		// ESP users see the new-jobsite name label and the save button; the jobsite spinner itself
		// is shown later by populateJobsites.
		if(userSession.isEspUser()) {
			jobsiteNameLabel.setText(getResources().getString(R.string.name_jobsite_new_esp));
			jobsiteNameLabel.setVisibility(View.VISIBLE);
			saveJobsiteButtonAlt.setVisibility(View.VISIBLE);
			saveJobsiteButtonAlt.setOnClickListener(this);
		}
		// Both spinners share onItemSelected, which tells them apart by parent id.
		jobsiteSpinner.setOnItemSelectedListener(this);
		jobsiteSpinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		// fill autopopulated data from jobsite
		jobsiteNameEdit = (HertzDINNextLTProRegularEditText) rootView
				.findViewById(R.id.reviewcart_jobsite_name_input);
		jobsiteNameEdit.setOnFocusChangeListener(this);
		// fill autopopulated data from jobsite
		phoneEdit = (HertzDINNextLTProRegularEditText) rootView
				.findViewById(R.id.reviewcart_jobsite_phoneno);
		phoneEdit.setOnFocusChangeListener(this);

		// fill autopopulated data from jobsite
		address1Edit = (HertzDINNextLTProRegularEditText) rootView
				.findViewById(R.id.reviewcart_jobsite_address1);
		address1Edit.setOnFocusChangeListener(this);
		address2Edit = (HertzDINNextLTProRegularEditText) rootView
				.findViewById(R.id.reviewcart_jobsite_address2);
		address2Edit.setOnFocusChangeListener(this);
        // fill autopopulated data from jobsite
		cityEdit = (HertzDINNextLTProRegularEditText) rootView
				.findViewById(R.id.reviewcart_jobsite_address3);
		cityEdit.setOnFocusChangeListener(this);
		// side by side views stateCode and zipCode
		stateSpinner = (Spinner) rootView.findViewById(R.id.reviewcart_spinner_jobsite_address4);
		// The adapter from onCreate is attached here; setting the listener also brings an initial
		// selection callback for position 0.
		stateSpinner.setAdapter(stateNameadapter);
		stateSpinner.setOnItemSelectedListener(this);
		stateSpinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		zipEdit = (HertzDINNextLTProRegularEditText) rootView.findViewById(R.id.reviewcart_jobsite_zipcode);

		zipEdit.setOnFocusChangeListener(this);
		// Canadian input is limited to the allowed postal characters and 7 characters in all;
		// other countries get numeric input capped at 5 digits.
		if(com.lansara.hercmobileapp.common.AppUrls.COUNTRY_CODE.equals("CA")) {
			zipEdit.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits_ca)));
			zipEdit.setRawInputType(96);
			zipEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(7)});
			zipEdit.setHint(getResources().getString(R.string.profileInfo_zipcode_ca));
		} else {
			// The 5-character cap here and the 5-character minimum in the validators together
			// require exactly 5 digits.
			zipEdit.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits)));
			zipEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			zipEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
			zipEdit.setHint(getResources().getString(R.string.profileInfo_zipcode));
		}

         // fill autopopulated data from jobsite
		purchaseOrderEdit = (HertzDINNextLTProRegularEditText) rootView
				.findViewById(R.id.reviewcart_jobsite_address_po_number);
		purchaseOrderEdit.setOnFocusChangeListener(this);
		//pickup, delivery
		pickupRadio = (HertzDINNextLTProRegularRadionButton)rootView
				.findViewById(R.id.pickup_radio);
		pickupRadio.setOnClickListener(this);
		deliveryRadio = (HertzDINNextLTProRegularRadionButton)rootView
				.findViewById(R.id.delivery_radio);
		deliveryRadio.setOnClickListener(this);

		instructionsEdit = (HertzDINNextLTProRegularEditText) rootView
				.findViewById(R.id.reviewcart_instruction_text);
		instructionsEdit.setOnFocusChangeListener(this);



//terms and services
		SpannableStringBuilder termsAndConditionsSpan = new SpannableStringBuilder(
				termsAndConditionsStr);

		// Tapping the linked part asks the host activity, which must implement HeaderCallbacks, to
		// open the terms screen; underlining is turned off.
		ClickableSpan clickableSpan_tc = new ClickableSpan() {
			public void onClick(View textView) {

				((HeaderCallbacks) getActivity()).launchScreen("TERMS");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};

		// The same start offset is used for the link, colour and bold spans, so all three cover
		// the same tail of the terms string.
		int tncStartIndex = 23;
		termsAndConditionsSpan.setSpan(clickableSpan_tc, tncStartIndex,
				termsAndConditionsStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // to bold the check box text with custom fonts.
		CharacterStyle HighLightStyle = new ForegroundColorSpan(Color.BLACK);
		// Black colour and a bold typeface mark the linked words inside the checkbox text.
		termsAndConditionsSpan.setSpan(HighLightStyle, tncStartIndex,
				termsAndConditionsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		CustomTypefaceSpan font = new CustomTypefaceSpan(fontManager.
				getBoldTypeface());
		 termsAndConditionsSpan.setSpan(font, tncStartIndex,
				termsAndConditionsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		deliveryPickupLabel = (HertzGothamNarrowBookTxtView)rootView.findViewById(R.id.delivery_pickup_tv);
		//On deliverytime click call Timepicker
		deliveryTimeText = (HertzGothamNarrowBookTxtView)rootView.findViewById(R.id.deliverytimeSelection);
		// Enabled at start because delivery is the default type; the pickup radio disables it.
		deliveryTimeText.setEnabled(true);
		deliveryTimeText.setOnClickListener(this);

		//Initialize delivery time
		initDeliveryTime();

 		termsText = (HertzGothamNarrowBookTxtView) rootView

				.findViewById(R.id.reviewcart_terms_and_services);
		termsText.setText(termsAndConditionsSpan);
		// LinkMovementMethod is needed for the clickable span to receive taps; a transparent
		// highlight hides the press colour.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
		termsText.setHighlightColor(Color.TRANSPARENT);

		// continue to confirm
		confirmButton = (HertzDINNextLTProBoldButton) rootView

				.findViewById(R.id.reviewcart_confirmation_button);
		confirmButton.setOnClickListener(this);

		termsCheckBox = (CheckBox) rootView
				.findViewById(R.id.reviewcart_terms_checkBox);
		// Only swaps the checkbox drawable; whether it is ticked is read later by
		// validateCheckoutForm.
		termsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {

				if (termsCheckBox.isChecked()) {
                    termsCheckBox.setButtonDrawable(R.drawable.tickmark_checkbox);
				} else {
					termsCheckBox.setButtonDrawable(R.drawable.tickmark_unselect);
				}
			}
		});

		// Dates run first, then cart fields, and both need allItemsList loaded in onCreate.
		updateDatesView();
		updateCartItemsView();

		return rootView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// An empty field that loses focus gets the outlined style; focused or filled fields get
		// the light background.
		switch (v.getId()) {
			case R.id.reviewcart_jobsite_address2:
				if (hasFocus == false && address2Edit.getText().length() <= 0) {
					address2Edit.setBackgroundResource(R.drawable.acct_edittextstyle);
					break;
				} else {
					address2Edit
							.setBackgroundResource(R.drawable.shape_edittextlight_bg);
					break;
				}

			case R.id.reviewcart_jobsite_address1:
				if (hasFocus == false && address1Edit.getText().length() <= 0) {
					address1Edit.setBackgroundResource(R.drawable.acct_edittextstyle);
					break;
				} else {
					address1Edit
							.setBackgroundResource(R.drawable.shape_edittextlight_bg);
					break;
				}
			case R.id.reviewcart_jobsite_address3:
				if (hasFocus == false && cityEdit.getText().length() <= 0) {
					cityEdit.setBackgroundResource(R.drawable.acct_edittextstyle);
					break;
				} else {
					cityEdit.setBackgroundResource(R.drawable.shape_edittextlight_bg);
					break;
				}

			case R.id.reviewcart_jobsite_zipcode:
				if (hasFocus == false && zipEdit.getText().length() <= 0) {
					zipEdit.setBackgroundResource(R.drawable.acct_edittextstyle);
					break;
				} else {
					zipEdit.setBackgroundResource(R.drawable.shape_edittextlight_bg);
					break;
				}

			case R.id.reviewcart_jobsite_phoneno:
				if (hasFocus == false && phoneEdit.getText().length() <= 0) {
					phoneEdit.setBackgroundResource(R.drawable.acct_edittextstyle);
					break;
				} else {
					phoneEdit.setBackgroundResource(R.drawable.shape_edittextlight_bg);
					break;
				}

			case R.id.reviewcart_jobsite_address_po_number:
				if (hasFocus == false && purchaseOrderEdit.getText().length() <= 0) {
					purchaseOrderEdit
							.setBackgroundResource(R.drawable.acct_edittextstyle);
					break;
				} else {
					purchaseOrderEdit
							.setBackgroundResource(R.drawable.shape_edittextlight_bg);
					break;
				}

			case R.id.reviewcart_instruction_text:

				if (hasFocus == false && instructionsEdit.getText().length() <= 0) {
					instructionsEdit
							.setBackgroundResource(R.drawable.acct_edittextstyle);
					break;
				} else {
					instructionsEdit
							.setBackgroundResource(R.drawable.shape_edittextlight_bg);

				}

			default:

		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		AppLogger.d("LOGGER selected ", "" + parent.getItemAtPosition(position).toString());

		AppLogger.d("CartReviewRequest", "spinner isd = "
				+ parent.getId());

		// For the jobsite spinner, a position above 0 fills the form from jobsiteslist at position
		// minus one; position 0 is the placeholder and only resets the style.
		if(parent.getId()==R.id.reviewcart_select_jobsite_input) {
			if (jobsiteSpinner.getSelectedItemPosition() > 0) {
				jobsiteSpinner.setBackgroundResource(R.drawable.acct_spinnerfocusstyle);
				// The offset relies on the placeholder label that populateJobsites adds before the
				// first name.
				fillJobsiteFields(jobsiteslist.get(position - 1));
			} else {
				jobsiteSpinner.setBackgroundResource(R.drawable.acct_edittextstyle1);
			}
		}else {
			// Any other spinner is the state spinner, which only changes its background to show
			// whether a state is chosen.
			if (stateSpinner.getSelectedItemPosition() > 0) {
				stateSpinner.setBackgroundResource(R.drawable.acct_spinnerfocusstyle);
			} else {
				stateSpinner.setBackgroundResource(R.drawable.acct_edittextstyle1);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}


	@Override
	public void onPause() {
		super.onPause();
        // Pairs with the analytics tracking in onResume.
        Config.pauseCollectingLifecycleData();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		AppLogger.d("CartReviewRequest", " onResume    mScreenOnResumed="+screenOnResumed);
		// The page is tracked on every resume, including the first one after the view is built.
		Analytics.trackState("catalog:cart:review",
				UserSession.getInstance(getActivity()).getPageStatusMap("catalog:cart:review"));

 		// Reloads only on later resumes and only for logged-in users, such as returning from the
 		// login screen.
 		if (screenOnResumed&&userSession.isLoggedIn()) {

			AppSession.setCartItemCount(cartDbManager.sumEquipQty(getUserKey()));
			allItemsList.clear();
			// Rows are read again under the current user key, which changes from the guest key
			// after login.
			allItemsList	= cartDbManager.getCartItems(null, getUserKey());
			updateCartItemsView();
			updateDatesView();

 			((HeaderCallbacks) getActivity()).navigateTo(null);

				// Update account header
				if(userSession.isEspUser()) updateAccountHeader();

				refreshDeliveryView();
				confirmButton.setOnClickListener(this);

		}
		// Set after the check so every resume after the first one reloads.
		screenOnResumed = true;
	}

	/**
	 * Hides the keyboard when a view has focus; called from the spinners' touch listeners before
	 * their lists open.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

 		// Hide only when a view currently has focus
		if (getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Reverse lookup in codeMap: returns the first display name whose code equals statecode, or
	 * null when none matches.
	 */
	public String findStateName(String statecode){
		String statename= null;
		for (Map.Entry<String, String>  entry : codeMap.entrySet()){
			if(statecode.equals(entry.getValue())) {
				statename = entry.getKey();
				break;
			}

		}
		return statename;
	}

    //Code to handle submitcartresponse
	public void handleSubmitCartResponse(JSONObject jsonObject){

		// Routes a cart reply: isSuccess "True", matched ignoring case, continues the order;
		// anything else shows an error alert.
		String isSuccess = null;
		if (jsonObject.has("isSuccess")) {

			try {
				isSuccess = jsonObject.getString("isSuccess");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A missing or unreadable isSuccess leaves it null and goes to the failure branch.
		if ((isSuccess != null && isSuccess.equalsIgnoreCase("True"))) {


			String reservationNumber = null;
			if (jsonObject.has("reservationNumber")) {

				try {
					reservationNumber = jsonObject

							.getString("reservationNumber");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				// The points object is kept in a field because finishWithPoints runs only after
				// the follow-up request returns.
				if (jsonObject.has("AddPointsJson")) {
					mPointsJson = jsonObject
							.getJSONObject("AddPointsJson");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppLogger.d("CartReviewRequest", "mUsermodel.getmUserRole()  ====>" +userSession.getVendorCode());
			// The same vendor-code rule as sourceId in submitCart: "requester" goes to
			// submitReservation, everyone else to sendOnsiteMail.
			if (userSession.getVendorCode().equalsIgnoreCase("requester")) {
				submitReservation(reservationNumber);

			} else {
				sendOnsiteMail(reservationNumber);
			}
		} else {
			String errorMsg ="Cart submission failed";
			// The server's returnMsg replaces the default text only when isSuccess is "False"; a
			// missing isSuccess keeps "Cart submission failed".
			if(isSuccess!=null && isSuccess.equalsIgnoreCase("False")){
				if (jsonObject.has("returnMsg")) {
					try {
						errorMsg = jsonObject.getString("returnMsg").trim();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			alertHelper.showAlert("Error", errorMsg, getActivity());

		}
	}


}
