/*
 * Shows either an open-invoice list or a rentals list in one frame container, chosen by the
 * "SELECT_TAB" intent extra, under a header and an advanced-search bar made of a spinner of search
 * types, a text field and a date picker for the date types. Searches and resets all go through
 * showFragment, which either replaces the container with a new RentalsMainFragment carrying the
 * search type and value as arguments or calls search on the visible one. selectedTab,
 * searchInputType and searchInputValue are shared state read by showFragment and initSearchViews,
 * so onCreate sets them from the intent and builds the spinner adapter before the views are wired.
 * For ESP users, onResume fetches the account list into UserSession and redraws the account
 * header. Returning from the switch-account screen (request 1003) clears the search and reloads
 * the list.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.common.SwitchAccountActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzDINNextProRegularButton;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalsMainActivity extends HercBaseActivity implements HeaderCallbacks,View.OnClickListener {

	/**
	 * Tab name from the "SELECT_TAB" extra; "INVOICE" selects the invoice fragment and any other
	 * value selects the rentals fragment. showFragment and onCreate call methods on it, so it must
	 * be set before they run.
	 */
	private String										selectedTab=null;
	private ImageView									headerRightImage=null;
	private ImageView									headerLeftImage=null;
	private HertzVitesseBoldTextView					headerTitle=null;
	private HertzVitesseMediumTextView   				headerCartCount=null;

	private DialogHelper                                alertHelper=null;

	private LinearLayout                                accountHeaderLayout=null;
	private RelativeLayout								procontrolHeaderLayout=null;

	private UserSession                                 accountSession=null;
	private HertzGothamNarrowBookTxtView				accountNumberText=null;
	private HertzVitesseMediumTextView					accountNameText=null;

	private Spinner  									advSearchPicker=null;
	private FontStringAdapter							searchOptionAdapter=null;
	private LinearLayout								searchViewLayout=null;
	private LinearLayout                                advSearchLayout=null;
	private LinearLayout 								searchCloseButton=null;
	private HertzDINNextLTProRegularEditText			searchText=null;
	private	HertzDINNextProRegularButton 				advSearchButton=null;

	/**
	 * Set only through setFragmentTag; the header search icon reads it to choose which search
	 * screen to open.
	 */
	private String                                      fragmentTag;
	/**
	 * Spinner positions index straight into this list; position 0 is treated as "no type chosen"
	 * by the search button, and positions 1 to 8 are the types matched in initSearchViews.
	 */
	ArrayList<String>                                   searchOptions=null;

	/**
	 * Holds the typed search text, or the "SEARCH_INPUT_NONE" marker after the close button is
	 * pressed; null means no search was requested.
	 */
	private String                                      searchInputValue=null;
	/**
	 * Holds the spinner label of the current search type, for example "PO" or "START DATE".
	 */
	private String                                      searchInputType=null;

	/**
	 * Receives the picked date in onDateSet and gives the date picker its starting year, month and
	 * day.
	 */
	private Calendar 									calendar=Calendar.getInstance();
	private DatePickerDialog 							datePickerDialog=null;
	private DatePickerDialog.OnDateSetListener 			dateSetListener=null;
	/**
	 * Becomes true on the first finger-down on the spinner and is never reset, so selections made
	 * by code before any touch, as in initSearchViews, do not pop up the date picker.
	 */
	private boolean 									isSpinnerTouched=false;

	/**
	 * To initialize the advanced search options
	 */
	private void initSearchOptions()
	{
		// Copied into an ArrayList so onItemSelected can look up labels by position; this must run
		// before initSearchViews, which attaches the adapter to the spinner.
		searchOptions=new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.advSearch_options)));
		searchOptionAdapter=new FontStringAdapter(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, searchOptions);

	}


	/**
	 * To replace respected fragment
	 */
	private void showFragment(boolean isSearch, boolean isViewPaging) {

		// isSearch is only forwarded to RentalsMainFragment.search, while isViewPaging forces a
		// new fragment even if one is already showing.
		AppLogger.debug("RentalsMain" , "replaceFrag         isSearchEnabled="+ isSearch);

		FragmentManager fm =getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The invoice tab always gets a fresh fragment and hides both search layouts, so the
		// search bar is not usable there.
		if(selectedTab.equalsIgnoreCase("INVOICE")){
			OpenInvoiceFragment invoiceFragment = new OpenInvoiceFragment();

			ft.replace(R.id.frame_container, invoiceFragment, "InvoiceFragment");
			// commitAllowingStateLoss lets the replacement go through even if it runs after the
			// activity state was saved, as it can from onActivityResult.
			ft.commitAllowingStateLoss();
			advSearchLayout.setVisibility(View.GONE);
			searchViewLayout.setVisibility(View.GONE);	
		}else{	
			if(isViewPaging){
				Fragment rentalsFragment = new RentalsMainFragment();
				Bundle args = new Bundle();
				args.putString("SELECT_TAB", selectedTab);
				// Search arguments are added only when both values exist; after a 1003 result both
				// are null, so the new fragment starts without a search.
				if(searchInputType!=null && searchInputValue!=null){
					args.putString("RENTAL_SEARCH_TYPE", searchInputType);
					args.putString("RENTAL_SEARCH_INPUT",searchInputValue);
				}
				rentalsFragment.setArguments(args);
				ft.replace(R.id.frame_container, rentalsFragment,"RentalsMainFragment");
				ft.commitAllowingStateLoss();
			}else{
				RentalsMainFragment rentalsMainFragObj =   (RentalsMainFragment) fm.findFragmentByTag("RentalsMainFragment");
				// A visible fragment is reused unless AppSession.reloadRentals is set, in which
				// case a new one is built in the else branch.
				if(rentalsMainFragObj!=null &&rentalsMainFragObj.isVisible() && !AppSession.reloadRentals	){
					AppLogger.debug("RentalsMain" , "RentalsMainFragment ALREADY exists before     ");
					// Only the "ORDERED BY" type needs three or more characters here; for example
					// type "ORDERED BY" with "ab" shows the alert, while type "PO" with the
					// "SEARCH_INPUT_NONE" marker from the close button searches.
					if (searchInputValue.length() > 2 ||!searchInputType.equalsIgnoreCase("ORDERED BY")) {
						rentalsMainFragObj.search(searchInputType, searchInputValue, isSearch,true);
					}else{
						alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.rentals_enter_three_or_more_chars), this);
					}
				}else{
					AppLogger.debug("RentalsMain" , "RentalsMainFragment DONT exists before     ");

					Fragment rentalsFragment = new RentalsMainFragment();
					// The flag is cleared as the fragment is rebuilt, so onResume does not rebuild
					// it again on the next resume.
					AppSession.reloadRentals=false;
					Bundle args = new Bundle();
					args.putString("SELECT_TAB", selectedTab);
					if(searchInputType!=null && searchInputValue!=null){
						args.putString("RENTAL_SEARCH_TYPE", searchInputType);
						args.putString("RENTAL_SEARCH_INPUT",searchInputValue);
					}
					rentalsFragment.setArguments(args);
					ft.replace(R.id.frame_container, rentalsFragment,"RentalsMainFragment");
				}

				// One commit serves both branches; in the reuse branch the transaction holds no
				// operations.
				ft.commit();

			}

		}

	}

	private void displayDate(Calendar calendar) {
		// Two-digit month, day and year separated by slashes; Locale.US keeps digits and
		// separators the same whatever the device locale.
		String myFormat = "MM/dd/yy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		searchText.getText().clear();
		searchText.setText(sdf.format(calendar.getTime()));
		
		// Focus moves back to the field after the picker closes, which also makes the close button
		// visible through the focus listener.
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();
		
	}

	/**
	 * To Initialize search views
	 */
	@SuppressWarnings("deprecation")
	private void initSearchViews(){

		getSupportFragmentManager();
		searchViewLayout=(LinearLayout)findViewById(R.id.search_view);
		searchText=(HertzDINNextLTProRegularEditText)findViewById(R.id.search_text);
		// An incoming search value is shown in the field, but the reset marker is not.
		if(searchInputValue!=null && !searchInputValue.equals("SEARCH_INPUT_NONE")){
			searchText.setText(searchInputValue);
		}

		advSearchButton=(HertzDINNextProRegularButton)findViewById(R.id.advsearch_btn);
		advSearchButton.setOnClickListener(this);
		searchCloseButton=(LinearLayout)findViewById(R.id.searchclose_btn);
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean f) {
				// The close button is visible only while the text field has focus.
				searchCloseButton.setVisibility(f?View.VISIBLE:View.INVISIBLE);

			}
		});

		searchText.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// contract search (position 3) uses the numeric keypad
				if(advSearchPicker.getSelectedItemPosition()==3){
					// The input type is set on every touch, before the keyboard opens, so it
					// follows the spinner choice made since the last touch.
					searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				else{
					searchText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				return false;
			}
		});


		searchCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing hides the keyboard, clears the text, and resets the spinner to position
				// 0; a number keypad left from the contract search is switched back to text first.
				onBackRequested();

				if(searchText.getText().toString().length()>0 ){
					searchText.setText("");
				}
				if(advSearchPicker.getSelectedItemPosition()==3){
					searchText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				advSearchPicker.setSelection(0);
				searchInputValue="SEARCH_INPUT_NONE";
				// The type becomes the position 0 label, which is not "ORDERED BY", so
				// showFragment skips the length check and calls search with the
				// "SEARCH_INPUT_NONE" value.
				searchInputType=advSearchPicker.getSelectedItem().toString();
				showFragment(false,false);	

			}
		});
		advSearchPicker=(Spinner)findViewById(R.id.advsearch_picker);
		advSearchPicker.setAdapter(searchOptionAdapter);
		advSearchPicker.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					// Returning false below lets the spinner still handle the touch and open its
					// dropdown, while the keyboard is hidden.
					isSpinnerTouched = true;
				}

				onBackRequested();
				return false;
			}
		});
		advSearchPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent , View itemView , int position , long id) {
				AppLogger.warn("On Item Selected in android " , searchOptions.get(position));
				// The two date types open the date picker, but only after the user has touched the
				// spinner at least once.
				if(searchOptions.get(position).equalsIgnoreCase("START DATE") || 
						searchOptions.get(position).equalsIgnoreCase("EST.RETURN")   ){
					if(isSpinnerTouched)	datePickerDialog.show();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The incoming type label is matched by substring, and the first match in this order wins;
		// a label matching none leaves the spinner where it is.
		if(searchInputType!=null)
		{
			if(searchInputType.contains("PO")){
				advSearchPicker.setSelection(1);
			}
			else if (searchInputType.contains("IC")) {
				advSearchPicker.setSelection(2);
			}
			else if (searchInputType.contains("CONTRACT")) {
				advSearchPicker.setSelection(3);
			}
			else if (searchInputType.contains("ORDERED BY")) {
				advSearchPicker.setSelection(4);
			}
			else if (searchInputType.contains("JOB NAME")) {
				advSearchPicker.setSelection(5);
			}
			else if (searchInputType.contains("JOB LOCATION")) {
				advSearchPicker.setSelection(6);
			}
			else if (searchInputType.contains("START DATE")) {
				advSearchPicker.setSelection(7);
				
			}
			else if (searchInputType.contains("EST.RETURN")) {
				advSearchPicker.setSelection(8);		
			}
		}
		else
		{
			advSearchPicker.setSelection(0);
		}

		// The picked year, month and day are written into the shared calendar, and displayDate
		// puts the formatted date into the search field.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				displayDate(calendar);
			}

		};
		// If the dialog cannot be built, the exception is only logged.
		try
		{
			datePickerDialog = new DatePickerDialog(this, R.style.datePickerTheme, dateSetListener, calendar
				    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				    calendar.get(Calendar.DAY_OF_MONTH));
			AppLogger.warn("DatePicker formed successfully>>>" ,"Sucess");
		}
		catch(Exception e)
		{
			AppLogger.warn("Exception in formation datepicker>>>" ,e.getMessage());
		}

	}

	/**
	 * To Set Fragment Tag
	 * 
	 * @param fragmentTag
	 */
	public void setFragmentTag(String fragmentTag){
		this.fragmentTag=fragmentTag;
	}

	/**
	 * To refresh accountInfo  header 
	 */
	@SuppressWarnings("deprecation")

	public void refreshAccountHeader() {
		// The shown account is the stored pickup location when it is a key of the page params;
		// otherwise the first user-params key is taken and saved as the new pickup location, with
		// its value as the country.
		HashMap<String,String> accHashmap = accountSession.getPageParams();
		String firstKey=null;
		if(accountSession.getPickupLocation()!=null && accHashmap!=null && accHashmap.containsKey(accountSession.getPickupLocation())){
			firstKey=accountSession.getPickupLocation();
		}
		else if(accountSession.getUserParams()!=null && accountSession.getUserParams().size()>0){
			firstKey=accountSession.getFirstKey();
			accountSession.setPickupLocation(firstKey);
			accountSession.setCountry(accountSession.getFirstValue());
		}		
		// For example a pickup location "123" that is a key of the page params shows "Account 123"
		// with that key's name below it.
		String accNum="Account "+firstKey;
		accountNumberText.setText(accNum);
		String accName=null;

		// Page params map account number to account name, as built in requestAccountInfo.
		if(accHashmap!=null && accHashmap.get(firstKey)!=null){
			// If firstKey is not in the map, the name stays null.
			accName=accHashmap.get(firstKey).toString();
		}
		accountNameText.setText(accName);
	}

	/**
	 * To request to server to get AccountInfo details 
	 */
	private void requestAccountInfo() {
		String serverUrl="https://aemweb.example/c/mobile/servlets/myaccservices/account.getUserAccountInfo.json?";
		// The response is read as a status string or JSON: "701" shows the server-down alert,
		// "700" the retry alert, text with "Status Code" is parsed as JSON, and anything else
		// shows the server-down alert.
		StringCallback response=new StringCallback()
		{

			@Override
			public void onResult(String responseString) {
				if(responseString!=null){
					try{
						if (responseString == "701" || responseString.equals("701")) {
							alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), RentalsMainActivity.this);

						} else if (responseString == "700" || responseString.equals("700")) {
							alertHelper.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.connection_retry),RentalsMainActivity.this);
						}else if (responseString.contains("Status Code")) {

							JSONObject json=new JSONObject(responseString);
							// A 200 status whose message lacks "Success" shows that message;
							// otherwise the "Data" array of accounts is read.
							if(json.getString("Status Code").equals("200")){
								if(json.has("Status Message") && !json.getString("Status Message").contains("Success")){

									alertHelper.showAlert(RentalsMainActivity.this.getResources().getString(R.string.serverissue_title), json.getString("Status Message"), RentalsMainActivity.this);	
								}else{	
									JSONArray	myJsonArray = json.getJSONArray("Data");
									if(myJsonArray != null && myJsonArray.length()>0){
										String locationName, locationNumber;
										String country = null;
										JSONObject myJSONArrayObject;
										// LinkedHashMap keeps the server's account order, for
										// example numbers A, B, C stay in that order in both maps.
										LinkedHashMap<String,String> locationMap = new LinkedHashMap<String,String>();
										LinkedHashMap<String,String> countryMap = new LinkedHashMap<String,String>();

										for (int j = 0; j < myJsonArray.length(); j++) {
											myJSONArrayObject=myJsonArray.getJSONObject(j);
											locationName=myJSONArrayObject.getString("AccountName");
											locationNumber=myJSONArrayObject.getString("AccountNumber");
											locationMap.put(locationNumber, locationName);
											// Each account gets the session's current country, not
											// one from the response.
											country =accountSession.getCountry();
											countryMap.put(locationNumber,country );
										}
										// Page params become number to name and user params number
										// to country, and only then is the header redrawn from
										// them.
										accountSession.setPageParams(locationMap);
										accountSession.setUserParams(countryMap);
										refreshAccountHeader();
									}
								}
							}else if(json.has("Status Message")){

								alertHelper.showAlert(RentalsMainActivity.this.getResources().getString(R.string.serverissue_title), json.getString("Status Message"), RentalsMainActivity.this);	
							}
							else{
								alertHelper.showAlert(RentalsMainActivity.this.getResources().getString(R.string.serverissue_title), getResources().getString(R.string.alert_oops), RentalsMainActivity.this);
							}


						}else {
							alertHelper.showAlert(RentalsMainActivity.this.getResources().getString(R.string.serverissue_title), getResources().getString(R.string.server_down) , RentalsMainActivity.this);
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					AppLogger.debug("Switch Account Response", "no response");
				}
			}
		};
		// The loader is given the callback, which runs with the response text or null.
		new HertzServiceLoader(null, serverUrl, response,RentalsMainActivity.this);	
	}
	/**
	 * Closes this screen when the switch-account page reports back
	 * 
	 * @param container
	 * @param tag
	 * @param fragment
	 */
	@Override
	public void replaceFragment(int container, String tag,
			Fragment fragment)
	{
		// Acts only when AppSession's email slot holds the "switchUserAccount" marker and the tag
		// is that same string; then it hides the keyboard and goes back.
		final String emailAddress = AppSession.getEmailAddress();
		switch (emailAddress) { 
		case "switchUserAccount":
			if (tag == "switchUserAccount") {
				onBackRequested();
				onBackPressed();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackRequested() {
		// hides the soft keyboard
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * The method to be triggered when response receives from child activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){

		// 1003 is the request code used when the account header starts the switch-account screen.
		case 1003:

			AppLogger.debug("RentalsMain" , "result code = "+resultCode+"  &&RESULT_OK ==" +  RESULT_OK);
			// On success with a logged-in user, the header is redrawn for ESP users, the search is
			// cleared and a new fragment with no search arguments replaces the list.
			if (resultCode == RESULT_OK) {
				if(accountSession!=null && accountSession.isLoggedIn())
				{
					if(accountSession.isEspUser()){	    				    					
						refreshAccountHeader();
					}
					if(searchText.getText().toString().length()>0 ){
						searchText.setText("");
					}

					advSearchPicker.setSelection(0);
					searchInputType=null;
					searchInputValue=null;
					showFragment(false,true);		

				}

			} 

			break;

		}

		// Every request code, including 1003, is also passed on to the base class.
		super.onActivityResult(requestCode, resultCode, data);	
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.header_leftimage:
			// "account" is stored in AppSession's email slot before the screen closes.
			AppSession.setEmailAddress("account");
			finish();
			break;
		case R.id.header_rightimage:	
			intent = new Intent(this, RentalsItemDetailsActivity.class);
			// fragmentTag is set from outside this class; only the contracts and pending tabs search.
			if("ContractsFrag".equalsIgnoreCase(fragmentTag)){
				intent.putExtra("screen_name", "SearchContracts");
			}else if("pendingFrag".equalsIgnoreCase(fragmentTag)){
				intent.putExtra("screen_name", "SearchReservations");
			}else{
				// For any other tag, the break leaves the switch before startActivity, so the icon
				// does nothing.
				break;
			}
			startActivity(intent);
			break;
		case R.id.advsearch_btn:		
			onBackRequested();
			String	searchInput=searchText.getText().toString().trim();


			// Position 0 is the placeholder, so a real search type must be picked first.
			if (advSearchPicker.getSelectedItemPosition()==0){
				alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.rentals_validatesearchType), this);
			}else if (searchInput.length() > 2 ) {

				searchInputValue=searchText.getText().toString();
				searchInputType=advSearchPicker.getSelectedItem().toString();
				// This is the only caller passing isSearch as true.
				showFragment(true,false);

			}else{
				alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.rentals_enter_three_or_more_chars), this);	
			}
			break;
		case R.id.acct_header_layout:
			try{
				Intent switchAccount = new Intent(RentalsMainActivity.this, SwitchAccountActivity.class);
				switchAccount.putExtra("CATALOG_PAGE", "switchUserAccount");
				switchAccount.putExtra("SWITCHACCOUNT_PREVIOUS", "RentalsMainActivity");
				// The request code 1003 is what onActivityResult checks for.
				startActivityForResult(switchAccount, 1003);
			}catch(ClassCastException e){
				e.printStackTrace();
			}
			break;

		default:
			break;
		}		
	}

	/**
	 * The method to be triggered when activity is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentals_main);
		// When the welcome screen has not been created, it is started in a cleared task and this
		// activity finishes; the rest of onCreate still runs, because finish does not return
		// early.
		if(!WelcomeScreenActivity.isCreated){
			Intent intent = new Intent(this, WelcomeScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			AppLogger.debug("RentalsMainActivity" , "not initialized");
		}else{

			AppLogger.debug("RentalsMainActivity" , " initialized");
		}
		alertHelper  = new DialogHelper();
		accountSession=UserSession.getInstance(this);
		// The spinner adapter is built here because initSearchViews attaches it.
		initSearchOptions();

		Intent i=getIntent();	
		// These extras feed initSearchViews and the first showFragment call below.
		selectedTab=i.getStringExtra("SELECT_TAB");	
		searchInputType=i.getStringExtra("RENTAL_SEARCH_TYPE");
		searchInputValue=i.getStringExtra("RENTAL_SEARCH_INPUT");

		AppLogger.debug("RENTALS_MAIN_search" , "mSearchInputType= "+searchInputType+"   &mSearchInputValue=="+searchInputValue);
		headerLeftImage=(ImageView)findViewById(R.id.header_leftimage);
		headerLeftImage.setImageResource(R.drawable.back_btn);
		headerLeftImage.setOnClickListener(this);

		headerRightImage=(ImageView)findViewById(R.id.header_rightimage);
		headerRightImage.setImageResource(R.drawable.search);
		headerRightImage.setOnClickListener(this);
		headerTitle=(HertzVitesseBoldTextView)findViewById(R.id.hertz_header);

		View  dividerView = findViewById(R.id.view_divider);
			// The invoice tab hides the divider, uses the open-invoice title and clears the search
			// icon image.
			if(selectedTab.equalsIgnoreCase("INVOICE")){
			dividerView.setVisibility(View.GONE);
			headerTitle.setText(getResources().getString(R.string.str_open_invoices));
			headerRightImage.setImageResource(0);
			
		}else{
			dividerView.setVisibility(View.VISIBLE);
			headerTitle.setText(getResources().getString(R.string.str_rentals));
		
		}
		
		headerCartCount=(HertzVitesseMediumTextView)findViewById(R.id.header_cartcount);
		headerCartCount.setVisibility(View.GONE);

		accountHeaderLayout=(LinearLayout)findViewById(R.id.acct_header_layout);
		procontrolHeaderLayout=(RelativeLayout)findViewById(R.id.procontrol_hdr_layout);


		advSearchLayout=(LinearLayout)findViewById(R.id.ll_advsearch);
		searchViewLayout=(LinearLayout)findViewById(R.id.search_view);
		accountHeaderLayout.setOnClickListener(this);

		accountNumberText = (HertzGothamNarrowBookTxtView) findViewById(R.id.acct_num);
		accountNameText = (HertzVitesseMediumTextView) findViewById(R.id.acct_name);

		// ESP users get the tappable account header for switching accounts; other logged-in users
		// get the other header layout instead.
		if(accountSession.isLoggedIn())
		{
			if(accountSession.isEspUser()){
				accountHeaderLayout.setVisibility(View.VISIBLE);
				procontrolHeaderLayout.setVisibility(View.GONE);

				// The header is drawn now only when a pickup location is stored; otherwise the
				// account request in onResume fills it.
				if(accountSession.getPickupLocation()!=null && !accountSession.getPickupLocation().equalsIgnoreCase("")){
					accountSession.getPickupLocation();
					refreshAccountHeader();
				}

			}else{
				accountHeaderLayout.setVisibility(View.GONE);
				procontrolHeaderLayout.setVisibility(View.VISIBLE);

			}
		}

		// Views must be wired before showFragment, which changes the visibility of the search
		// layouts.
		initSearchViews();
		showFragment(false,false);

	}
	@Override
	public void onResume() {
		super.onResume();	
		// ESP users refetch their account list on every resume, and a pending
		// AppSession.reloadRentals rebuilds the list.
		if(accountSession!=null && accountSession.isLoggedIn())
		{
			if(accountSession.isEspUser()){
				requestAccountInfo();	
			}

			if(AppSession.reloadRentals){

				showFragment(false,false);

			}
		}
	}
}
