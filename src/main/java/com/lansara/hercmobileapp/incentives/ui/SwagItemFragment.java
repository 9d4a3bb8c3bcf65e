/*
 * Shows one incentive item and, when the arguments mark it editable, an order form for redeeming
 * it with points. onCreate takes the item, its cached bitmap and the available points from the
 * hosting IncentiveBaseActivity and the arguments. onCreateView fills the header and then either
 * wires the quantity buttons, state spinner and shipping fields, or hides them and shows the full
 * description. The quantity buttons and validateForm both rely on isQuantityExceeded, which also
 * leaves the price of the checked quantity in totalPoints. On confirm, a query URL is built from
 * the form and given to HertzServiceLoader; a 200 reply updates the stored balance and adds
 * SendOutFragment on top.
 */
package com.lansara.hercmobileapp.incentives.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.incentives.swag.SwagItem;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Incentives GetStuff Page Fragment
 *
 */
public class SwagItemFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Number of description characters shown while collapsed; longer descriptions get a "...."
	 * suffix and a toggle button.
	 */
	private static final int CLOSE_DESCRIPTION_TEXT_COUNT = 170;
	private static final String TAG = "IncentiveSwagItemFrag";
	private IncentiveBaseActivity baseActivity;
	private FontStringAdapter stateAdapter;
	StringCallback serviceCallback;
	UserSession userSession;
	SwagItem selectedItem;
	BitmapCache imageCache;
	FontManager fontManager;
	EditText quantityEdit;
	EditText nameEdit;
	EditText companyEdit;
	EditText addressEdit;
	EditText address2Edit;
	EditText cityEdit;
	EditText phoneEdit;
	EditText postalCodeEdit;
	EditText notesEdit;
	HertzGothamNarrowBookTxtView emailText;
	LinearLayout mainLayout;
	Spinner stateSpinner;
	HertzDINNextLTProBoldButton confirmButton;
	String userName;
	/**
	 * Points the user can spend, read from the CurrentPoints argument; isQuantityExceeded compares
	 * prices against it.
	 */
	int currentPoints;
	/**
	 * Holds the price of the last quantity passed to isQuantityExceeded, or the value recomputed
	 * in onResult; it is sent as the Points parameter.
	 */
	int totalPoints;
	/**
	 * Kept as text and parsed with Integer.parseInt wherever arithmetic is needed.
	 */
	String pointsPerItem;
	String itemDescription;
	ArrayList<SwagItem> swagItems;
	ImageView swagImage;
	Bitmap itemImage;
	TextView overImageText;
	TextView descriptionText;
	ImageView headerBackImage;
	ImageView expandButton;
	LinearLayout bodyLayout;
	LinearLayout submitLayout;
	LinearLayout quantityLayout;
	LinearLayout inputFieldLayout;
	LinearLayout addButton;
	LinearLayout deleteButton;
	ImageView decrementButton;
	ImageView incrementButton;
	TextView productNameText;
	/**
	 * Set from the IsEditable argument: 0 gives the read-only view, and any other value gives the
	 * order form.
	 */
	private boolean isEditable = false;
	/**
	 * True while the full description is on screen; the expand button's handler flips it.
	 */
	private boolean DescriptionExpanded = false;
	String productName;
	View rootView;
	DialogHelper dialogHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All lookups share one try block, so a failure such as a Position outside swagItems is
		// only logged. The later fields then stay null or false, and onCreateView checks the
		// image, points and title for null before using them.
		try {
			baseActivity = (IncentiveBaseActivity)getActivity();
			userSession = UserSession.getInstance(baseActivity);
			userName = userSession.getPhone() + userSession.getAddress();
			// Only this second assignment survives, so userName holds the session email when it is
			// sent as UserName.
			userName = userSession.getEmail();
			swagItems = baseActivity.getSwagItems();
			imageCache= baseActivity.getPhotoBook();
			if(getArguments() != null) {
				int position = getArguments().getInt("Position");
				currentPoints = getArguments().getInt("CurrentPoints");
				// Position indexes the activity's swag list, so that list must already be loaded
				// when this fragment is created.
				selectedItem = swagItems.get(position);
				// onCreateView only sets the image when this lookup returned a bitmap.
				itemImage= imageCache.getBitmap(selectedItem.getImageUrl());
				pointsPerItem = selectedItem.getPoints();
				itemDescription = selectedItem.getDescription();
				productName = selectedItem.getTitle();
				if (getArguments().getInt("IsEditable") == 0) {
					isEditable = false;
				} else {
					isEditable = true;
				}
			}
		} catch(Exception ex) {
			AppLogger.warn(TAG,"Exception getting Cache Items>>>>"+ex.getMessage());
		}
		// Created outside the try block, so the helper exists even when the item lookups failed.
		dialogHelper = new DialogHelper();
		Config.setContext(getActivity());
		Config.setDebugLogging(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_incentive_swagitem,
				container, false);

		View view = rootView;
		swagImage = view.findViewById(R.id.incentives_swag_image);
		overImageText = view.findViewById(R.id.incentives_item_text_over_image);
		descriptionText = view.findViewById(R.id.item_description);
		productNameText = view.findViewById(R.id.incentives_item_name);
		quantityLayout = view.findViewById(R.id.incentives_quantity_layout);
		inputFieldLayout= view.findViewById(R.id.incentives_inputfieldLayout);
		submitLayout= view.findViewById(R.id.submit_button_layout);
		bodyLayout= view.findViewById(R.id.bodyView);
		mainLayout = view.findViewById(R.id.getstuff_mainlayout);
		// Any touch on the main layout hides the keyboard; returning false lets the touch continue
		// to normal handling.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(getActivity().getCurrentFocus() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				}
				return false;
			}
		});
		headerBackImage = view.findViewById(R.id.header_leftimage);
		headerBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseActivity.onBackPressed();
			}
		});
		fontManager = FontManager.getInstance(baseActivity);
		// Covers only the image, points label and title, so a failure here still lets the form or
		// read-only layout be built.
		try {
			if (itemImage != null) {
				swagImage.setImageBitmap(itemImage);
				swagImage.setAdjustViewBounds(true);
				swagImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			if (pointsPerItem != null) {
				// For pointsPerItem "150" the label reads "150 pts", and only the three characters
				// of "pts" are turned white.
				overImageText.setText(pointsPerItem + " pts");
				SpannableStringBuilder spannableString = new SpannableStringBuilder(overImageText.getText().toString());
				spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), overImageText.getText().toString().indexOf("pts"), overImageText.getText().toString().indexOf("pts") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				overImageText.setText(spannableString, TextView.BufferType.SPANNABLE);
			}
			if (productName != null) {
				productNameText.setText(productName);
			}
		} catch (Exception ex) {
			AppLogger.warn(TAG,"Exception in setting Values" + ex.getMessage());
		}
			// Editable items get the full order form and step 3; otherwise the quantity and input
			// sections are hidden and the body takes over the submit area's weight.
			if (isEditable == true) {
			deleteButton = view.findViewById(R.id.incentives_delete_image);
			addButton = view.findViewById(R.id.incentives_add_image);
			addButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			incrementButton = view.findViewById(R.id.qty_incr_button);
			decrementButton = view.findViewById(R.id.qty_decr_button);
			quantityEdit = view.findViewById(R.id.incentives_swag_item_quantity);
			quantityEdit.setTypeface(fontManager.getTypeface());
			emailText = view.findViewById(R.id.incentives_email);
			emailText.setTypeface(fontManager.getTypeface());
			nameEdit = view.findViewById(R.id.incentives_name);
			nameEdit.setTypeface(fontManager.getTypeface());
			companyEdit = view.findViewById(R.id.incentives_company_name);
			companyEdit.setTypeface(fontManager.getTypeface());
			addressEdit = view.findViewById(R.id.incentives_address1);
			addressEdit.setTypeface(fontManager.getTypeface());
			address2Edit = view.findViewById(R.id.incentives_address2);
			address2Edit.setTypeface(fontManager.getTypeface());
			cityEdit = view.findViewById(R.id.incentives_city_name);
			cityEdit.setTypeface(fontManager.getTypeface());
			stateSpinner = view.findViewById(R.id.incentives_state_spinner);
			ArrayList<String> statesList = null;
			// Brand code "CR" takes its state names from a separate region map; in both cases the
			// spinner lists that map's keys.
			if(AppUrls.BRAND_CODE.equals("CR")) {
				statesList = new ArrayList<String>(dialogHelper.getCrRegionMap().keySet());
			} else {
				statesList = new ArrayList<String>(dialogHelper.getRegionMap().keySet());
			}
			// The collapsible description is set up only in this editable branch, and only when
			// the item has a description.
			if(itemDescription != null) {
				expandButton = view.findViewById(R.id.expandButton);
				initDescription();
			}
			stateAdapter = new FontStringAdapter(
					getActivity().getBaseContext(),
					R.layout.support_simple_spinner_dropdown_item,
					statesList);
			stateSpinner.setAdapter(stateAdapter);
			stateSpinner.setOnItemSelectedListener(this);
			postalCodeEdit = view.findViewById(R.id.incentives_postalcode);
			postalCodeEdit.setTypeface(fontManager.getTypeface());
			phoneEdit = view.findViewById(R.id.incentives_PhoneNo);
			phoneEdit.setTypeface(fontManager.getTypeface());
			notesEdit = view.findViewById(R.id.incentives_notes);
			notesEdit.setTypeface(fontManager.getTypeface());
			confirmButton = view.findViewById(R.id.incentives_confirmation_button);
			confirmButton.setOnClickListener(this);
			// Quantity buttons are locked when even two items cost more than the available points
			if(isQuantityExceeded(2)) {
				// The check above also leaves totalPoints at the price of two items until the next
				// check.
				deleteButton.setClickable(false);
				addButton.setClickable(false);
				incrementButton.setImageResource(2131231114);
				decrementButton.setImageResource(2131231112);
			} else {
				// Delete keeps the clickable state that setOnClickListener gave it.
				addButton.setClickable(true);
				incrementButton.setImageResource(2131231113);
			}
			// Marks step 3 in the activity; SendOutFragment later marks step 4.
			baseActivity.setCurrentStep(3);
		} else {
			quantityLayout.setVisibility(View.GONE);
			inputFieldLayout.setVisibility(View.GONE);
			descriptionText.setText(itemDescription);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)bodyLayout.getLayoutParams();
			// Weight 9 on the body and weight 0 on the submit area hand the body the space of the
			// hidden submit section.
			params.weight=9;
			bodyLayout.setLayoutParams(params);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)submitLayout.getLayoutParams();
			params2.weight=0;
			submitLayout.setLayoutParams(params2);
			submitLayout.setVisibility(View.GONE);
			submitLayout.invalidate();
		}
		return view;
	}

	/**
	 * Collapses descriptions longer than 170 characters to their first 170 plus "....", with the
	 * more image; shorter ones are shown in full and marked expanded. For a 200-character
	 * description, the first tap shows all 200 and switches to the less image, and the next tap
	 * collapses it again.
	 */
	private void initDescription() {
		if(itemDescription.length() > CLOSE_DESCRIPTION_TEXT_COUNT ) {
			SpannableStringBuilder spannableString = new SpannableStringBuilder(itemDescription, 0, CLOSE_DESCRIPTION_TEXT_COUNT);
			spannableString.append("....");
			descriptionText.setText(spannableString);
			expandButton.setVisibility(View.VISIBLE);
			expandButton.setImageResource(R.drawable.more_btn);
		} else {
			descriptionText.setText(itemDescription);
			DescriptionExpanded = true;
		}
		expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle depends only on DescriptionExpanded, which the branch above has set
				// to match the text currently shown.
				if(DescriptionExpanded){
					SpannableStringBuilder spannableString = new SpannableStringBuilder(itemDescription, 0, CLOSE_DESCRIPTION_TEXT_COUNT);
					spannableString.append("....");
					descriptionText.setText(spannableString);
					expandButton.setImageResource(R.drawable.more_btn);
					DescriptionExpanded = false;
				} else {
					descriptionText.setText(itemDescription);
					expandButton.setImageResource(R.drawable.less_btn);
					DescriptionExpanded = true;
				}
			}
		});
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	// Logs the chosen entry as text.
    	AppLogger.warn(TAG,"selected "+ parent.getItemAtPosition(position).toString());
		// Index 0 counts as "no state chosen", the same rule validateForm applies, so only later
		// entries get the focus background.
		if(stateSpinner.getSelectedItemPosition() > 0){
			stateSpinner.setBackgroundResource(R.drawable.acct_spinnerfocusstyle);
		} else {
			stateSpinner.setBackgroundResource(R.drawable.acct_edittextstyle1);
		}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

	@Override
	public void onClick(View v) {
    	// One handler serves confirm, delete and add, which are told apart by comparing against
    	// the views stored in onCreateView.
    	if(v == confirmButton){
    		// validateForm runs first and, through isQuantityExceeded, leaves totalPoints at price
    		// times quantity, which is the value sent as Points below.
    		if(validateForm()) {
				// Text values pass through dialogHelper.encode before being joined with "&";
				// Points and Quantity are appended without it.
				StringBuffer obj_box = new StringBuffer("https://aemweb.example/c/aem/servlets/services/rewards.redeemPoints.json?");
    			obj_box.append("DeviceType=android&");
				obj_box.append("UserName="+dialogHelper.encode(userName) + "&");
				obj_box.append("Email=" + dialogHelper.encode(userSession.getAccountId()) + "&");
				obj_box.append("Points=" + totalPoints + "&");
				obj_box.append("ItemName=" + dialogHelper.encode(productName) + "&");
				obj_box.append("Quantity=" + quantityEdit.getText() + "&");
				    				obj_box.append("ReceiverName=" + dialogHelper.encode(nameEdit.getText().toString()) + "&");
				obj_box.append("ReceiverCompany=" + dialogHelper.encode(companyEdit.getText().toString()) + "&");
				obj_box.append("ReceiverAddress=" + dialogHelper.encode(addressEdit.getText().toString()) + "&");
				obj_box.append("ReceiverAddress2=" + dialogHelper.encode(address2Edit.getText().toString()) + "&");
				obj_box.append("ReceiverCity=" + dialogHelper.encode(cityEdit.getText().toString()) + "&");
				// validateForm has already rejected index 0, so the selected state is a real
				// entry.
				obj_box.append("ReceiverState=" + dialogHelper.encode(stateSpinner.getSelectedItem().toString()) + "&");
				obj_box.append("ReceiverPostalCode=" + dialogHelper.encode(postalCodeEdit.getText().toString()) + "&");
				obj_box.append("ReceiverPhoneNumber=" + dialogHelper.encode(phoneEdit.getText().toString()) + "&");
				obj_box.append("ReceiverNotes=" + dialogHelper.encode(notesEdit.getText().toString()));

				String url = obj_box.toString();
				serviceCallback = new StringCallback() {
					@Override
					public void onResult(String result) {
						// Any JSON or number error in this callback is only logged, so the user
						// stays on this page without an alert.
						try {
							JSONObject jsonObj = new JSONObject(result);
							String statusCode = jsonObj.getString("Status Code");
							// The status arrives as a string, and only "200" counts as success.
							if(statusCode.equals("200")) {
								// A Balance in the reply is stored through setLanguage. Without
								// one, the stored value is reduced by price times quantity, for
								// example 1000 − 150 × 3 = 550.
								if(jsonObj.has("Balance")) {
									String balance = jsonObj.getString("Balance");
									userSession.setLanguage(balance);
									AppLogger.warn(TAG, "HertzServiceLoader>>>>" + userSession.getLanguage());
								} else {
									totalPoints= Integer.parseInt(pointsPerItem)*Integer.parseInt(quantityEdit.getText().toString());
									int currentBalance= Integer.parseInt(userSession.getLanguage());
									currentBalance=currentBalance-totalPoints;
									userSession.setLanguage(String.valueOf(currentBalance));
								}
								// SendOutFragment is added over this page instead of replacing it,
								// under back-stack name INCENTIVE_DETAIL. Its OK button pops
								// inclusively to INCENTIVES_HOME, which removes this entry too
								// when INCENTIVES_HOME lies beneath it.
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								transaction.addToBackStack("INCENTIVE_DETAIL");
								Fragment sendOutFragment = new SendOutFragment();
								Bundle aBundle = new Bundle();
								// ProductName is the key that SendOutFragment reads for its
								// analytics page name.
								aBundle.putString("ProductName",productName);
								transaction.add(R.id.incentives_container, sendOutFragment, "SUCESS_FRAGMENT");
								sendOutFragment.setArguments(aBundle);
								transaction.commit();
							}
							else {
								// Any status other than "200" shows the server-down alert, and the
								// form stays as filled.
								dialogHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle),
										getActivity().getResources()
												.getString(R.string.server_down),
										getActivity());
							}
						} catch(Exception ex) {
							AppLogger.warn(TAG, "incentivePointsCallBackListener Exception>>>" + ex.getMessage());
						}
					}
				};
				// The keyboard is hidden before the request is handed off.
				hideKeyboard();
				new HertzServiceLoader(null, url, serviceCallback, baseActivity);
    		}
    	} else if(v.equals(deleteButton)) {
                // A blank or non-numeric quantity counts as 0 here.
                Integer parsedQuantity = parseQuantity();
                int quantity = parsedQuantity != null ? parsedQuantity : 0;
                // Only quantities above 1 are decremented, so this button never takes the field
                // below 1; at 1 or below only the button images are reset.
                if(quantity>1)
                {
                    quantity--;
                    // A smaller quantity always costs less, so add can be enabled again.
                    addButton.setClickable(true);
                    quantityEdit.setText(String.valueOf(quantity));
                    incrementButton.setImageResource(2131231113);
                }
                else
                {
                    incrementButton.setImageResource(2131231113);
                    decrementButton.setImageResource(2131231112);
                }
			} else if(v.equals(addButton)) {
   			Integer parsedQuantity = parseQuantity();
   			int quantity = parsedQuantity != null ? parsedQuantity : 0;
			   // Values from 0 to 98 are incremented, which caps the field at 99; negative or
			   // larger values are ignored.
			   if(quantity>=0&&quantity<99) {
                quantity++;
				   decrementButton.setImageResource(2131231111);
				   // With 150 points per item and 400 available, the field goes from 1 to 2 (300
				   // points), and the increment image changes because 3 would cost 450. From 2,
				   // the step to 3 is refused, add is disabled and the field stays at 2.
				   if(!isQuantityExceeded(quantity)){
                addButton.setClickable(true);
                quantityEdit.setText(String.valueOf(quantity));
                if(isQuantityExceeded(quantity+1)) {
                    incrementButton.setImageResource(2131231114);
                }
            } else {
                incrementButton.setImageResource(2131231114);
                addButton.setClickable(false);
            }
        }
    }
	}

	 /**
	  * Checks name, company, address, phone, state and quantity in that order, shows an alert for
	  * the first that fails and returns false. Notes, second address line, city and postal code
	  * may be empty.
	  */
	 public boolean validateForm() {
	 	if (nameEdit.getText().length() <= 0) {
		    dialogHelper.showAlert(getResources().getString(R.string.notes_title),getResources().getString(R.string.incentives_name_field), baseActivity);
	 		return false;
			}
	 	if(companyEdit.getText().length() <=0) {
		    dialogHelper.showAlert(getResources().getString(R.string.notes_title),getResources().getString(R.string.incentives_company_field), baseActivity);
	 		return false;
			}
		if(addressEdit.getText().length() <=0) {
		    dialogHelper.showAlert(getResources().getString(R.string.notes_title),getResources().getString(R.string.incentives_address_field), baseActivity);
	 		return false;
			}
		if(phoneEdit.getText().length() <=0) {
		    dialogHelper.showAlert(getResources().getString(R.string.notes_title),getResources().getString(R.string.incentives_phoneno_field), baseActivity);
	 		return false;
			}
		if(stateSpinner.getSelectedItemPosition() == 0) {
		    dialogHelper.showAlert(getResources().getString(R.string.notes_title),getResources().getString(R.string.incentives_spinner_field), baseActivity);
	 		return false;
			}
		// The confirm text turns black once the required fields and state pass, even if the
		// quantity check then fails.
		confirmButton.setTextColor(getResources().getColor(R.color.black));
		Integer quantity = parseQuantity();
		// An unparsable quantity is rejected like an over-limit one, and this call also sets
		// totalPoints for the request.
		if(quantity == null || isQuantityExceeded(quantity)) {
		    dialogHelper.showAlert(getResources().getString(R.string.notes_title),getResources().getString(R.string.incentives_error_message_overlimit), baseActivity);
	 		return false;
	        }
		return true;
    }

	/**
	 * Returns true only when pointsPerItem × currentQuantity is greater than currentPoints; any
	 * parse failure, including a null pointsPerItem, is logged and counts as not exceeded. The
	 * product is written to totalPoints, so 150 × 3 = 450 against 400 available returns true and
	 * leaves 450 there.
	 */
	public boolean isQuantityExceeded(int currentQuantity) {
		try {
			totalPoints= Integer.parseInt(pointsPerItem)*currentQuantity;
			if(totalPoints>currentPoints) {
				return true;
			}
		}catch (Exception exception) {
			AppLogger.warn(TAG, "IsQuantityExcess>>>" + exception.getMessage());
		}
		return false;
	}

	/**
	 * Trims the quantity text and returns null, instead of throwing, when it is empty or not an
	 * integer.
	 */
	private Integer parseQuantity() {
		try {
			return Integer.parseInt(quantityEdit.getText().toString().trim());
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	public void hideKeyboard() {
		// Only hides the keyboard when the activity has a focused view, whose window token is
		// needed.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the lifecycle data collection that onResume restarts.
		Config.pauseCollectingLifecycleData();
	}

	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData(getActivity());
		// The analytics page name includes the product title; onPause pauses the lifecycle data
		// that onResume collects.
		String pageName = "myaccount:incentives:productname=" + productName;
		Analytics.trackState(pageName, UserSession.getInstance(getActivity()).getPageStatusMap(pageName));
	}
}
