/*
 * Lets the user pick equipment lines of one contract to release, then hands the checked ones to
 * ReleaseItemsNextFragment. onCreate reads the launch source and contract from the arguments.
 * onCreateView then either filters a passed-in item list or requests the lines from a service, and
 * parseContracts turns that JSON into ReleaseItem objects for displayItems. A select-all check box
 * and the adapter's table of checked positions are kept in step with each item's checked flag, and
 * the next button turns those positions into the hand-off. Phones show a ListView and tablets a
 * GridView, both held as an AbsListView.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.rentals.adapter.ReleaseItemsAdapter;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.m.b.ReleaseItem;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

public class ReleaseItemsFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Every call to displayItems passes this field, so positions in the adapter's checked table
	 * index this same list.
	 */
	private ArrayList<ReleaseItem> releaseItems;
	private AbsListView releaseListView;
	private ReleaseItemsAdapter releaseAdapter;
	private Bundle fragmentArgs;
	private Contract contract;
	private CheckBox selectAllCheckBox;
	private HertzDINNextLTProBoldButton nextButton;
	private UserSession userSession;
	private String launchSource;
	private StringCallback serviceCallback;
	/**
	 * Query prefix placed in front of the contract number on the service request.
	 */
	private String contractNumberParam = "&contractNumber=";
	
	DialogHelper dialogHelper = new DialogHelper();
	
	/**
	 * Keeps list order, and returns an empty list, never null, when there are no items or none is
	 * checked.
	 */
	private ArrayList<ReleaseItem> getSelectedItems() {
		ArrayList<ReleaseItem> selectedReleaseItems = new ArrayList<ReleaseItem>();
		if (releaseItems != null && releaseItems.size() > 0) {
			for (int i = 0; i < releaseItems.size(); i++) {
				boolean mChecked = releaseItems.get(i).isChecked();
				if (mChecked) {
					selectedReleaseItems.add(releaseItems.get(i));
				}
			}
		}
		return selectedReleaseItems;
	}

	private void loadContracts(String url) {

		// The callback is kept in a field. On a result it replaces the whole item list with the
		// parsed body and rebinds a new adapter for it.
		serviceCallback = new StringCallback() {
			@Override
			public void onResult(String output) {
				AppLogger.debug("ReleaseContracts", "Enter populateDataWB="
						+ output);
				releaseItems = parseContracts(output);
				displayItems(releaseItems);
			}
		};
		new HertzServiceLoader(null, url, serviceCallback, getActivity());
	}

	/**
	 * Returns an empty list for a null or empty body. The bodies "701" and "700" also give an
	 * empty list but first show an error dialog. Returns null when "items" is an empty array. A
	 * JSONException is printed, and the items parsed before it are returned.
	 */
	private ArrayList<ReleaseItem> parseContracts(String outputString) {
		ArrayList<ReleaseItem> parsedItems = new ArrayList<ReleaseItem>();
		try {
			if ((outputString != null) && (!outputString.equals(""))) {

				if ((outputString != "701") && (!outputString.equals("701"))) {

					if ((outputString != "700") && (!outputString.equals("700"))) {

						JSONObject jsonObject = new JSONObject(outputString);
						JSONArray jsonArray = jsonObject.getJSONArray("items");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject releaseItemJSONObject = jsonArray.getJSONObject(i);

								boolean isSuccess = releaseItemJSONObject
										.getBoolean("isSuccess");
								boolean allowRelease = releaseItemJSONObject
										.getBoolean("allowRelease");

								// Only lines with both isSuccess and allowRelease true are kept,
								// so every kept item is releasable.
								if (isSuccess == true && allowRelease == true) {
									String equipDesc = releaseItemJSONObject.getString("equipDesc").trim();
									String equipNumber = releaseItemJSONObject.getString("equipNumber").trim();
									AppLogger.debug("ReleaseContractItems",
											"STRING qty = " + releaseItemJSONObject.getString("maxReleaseQty"));
									// The quantity may arrive with a fraction, so it is read as a
									// float and truncated: "3.0" becomes "3" and "2.9" becomes
									// "2". The same text serves as both the quantity and the
									// maximum release quantity.
									float fQuantity = Float.valueOf(releaseItemJSONObject.getString("maxReleaseQty"));
									AppLogger.debug("ReleaseContractItems",
											"float qty = " + fQuantity);
									String quantity = String.valueOf((int) fQuantity);

									String mDate = releaseItemJSONObject.getString("releaseDate");
									String mReleaseDateTime;
									// Date and time are formatted and joined only when neither
									// field is "0".
									if ((!releaseItemJSONObject.getString("releaseDate").equals("0")) && (!releaseItemJSONObject.getString("releaseTime").equals("0"))) {
										mDate = DateFormatter.getInstance().formatDate(mDate);
										String mTime = DateFormatter.getInstance().formatTime(releaseItemJSONObject.getString("releaseTime"));
										mReleaseDateTime = mDate + " " + mTime;
									} else {
										mReleaseDateTime = mDate + " " + mDate;
									}
									String ticketNumber = releaseItemJSONObject.getString("pickupTicket");
									String mDailyRate = releaseItemJSONObject.getString("dailyRate");
									String mWeekly = releaseItemJSONObject.getString("weeklyRate");
									String mMonthly = releaseItemJSONObject.getString("monthlyRate");
									String mBranchCode = releaseItemJSONObject.getString("branchCode");
									boolean overdue = releaseItemJSONObject.getBoolean("isOverdue");
									boolean isOnPickUp = releaseItemJSONObject.getBoolean("isOnPickUp");
									String equipLine = releaseItemJSONObject.getString("equipLine");
									String mReleaseQutyMax = quantity;
									boolean isReleasable = releaseItemJSONObject.getBoolean("allowRelease");

									parsedItems.add(new ReleaseItem(equipDesc,
											equipNumber, quantity,
											mReleaseDateTime, ticketNumber,
											mDailyRate, mWeekly, mMonthly,
											mBranchCode, overdue, isOnPickUp,
											equipLine, mReleaseQutyMax,
											isReleasable));
								}

							}
						} else {
							return null;
						}

					} else {
						dialogHelper.showAlertDialog(getResources().getString(
								R.string.error_title), getResources().getString(
								R.string.connection_retry),getActivity());
					}

				} else {
					dialogHelper.showAlertDialog(getResources().getString(
							R.string.error_title), getResources().getString(
							R.string.server_down),getActivity());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parsedItems;
	}

	private void displayItems(ArrayList<ReleaseItem> releaseItems) {

		// A fresh adapter is built each time, and it receives the select-all box and the next
		// button along with the items.
		releaseAdapter = new ReleaseItemsAdapter(getActivity(), releaseItems,
				selectAllCheckBox, nextButton);
		releaseListView.setAdapter(releaseAdapter);
	}

	private void proceedWithSelection() {
		// Only the keys of the adapter's table are used. Each key is a position in releaseItems,
		// and the new table maps that position to its item for the next screen.
		Hashtable<Integer, Boolean> checked = ((ReleaseItemsAdapter) releaseListView
				.getAdapter()).getCheckedStates();
		Hashtable<Integer, ReleaseItem> mCheckedHt = new Hashtable<Integer, ReleaseItem>();
		Enumeration<Integer> versions = checked.keys();

		while (versions.hasMoreElements()) {
			int key = versions.nextElement();
			ReleaseItem res = releaseItems.get(key);
			mCheckedHt.put(key, res);
		}

		// With no checked position, a toast is shown and nothing else changes.
		if (mCheckedHt.size() > 0) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ReleaseItemsNextFragment releaseItemsNextFragment =
					new ReleaseItemsNextFragment();
			releaseItemsNextFragment.setLineItems(mCheckedHt);

			Bundle fragmentArgs = new Bundle();
			fragmentArgs.putParcelable("ContractsObj", contract);

			releaseItemsNextFragment.setArguments(fragmentArgs);
			ft.replace(R.id.frameReqDetails, releaseItemsNextFragment,
					"ReleaseItemsNext");
			// Adding the transaction to the back stack lets Back return to this list.
			ft.addToBackStack("ReleaseItemsNext");
			ft.commit();
			// If the box was checked, unchecking it calls onCheckedChanged with false, and when
			// every row was checked all rows are unchecked there as well.
			selectAllCheckBox.setChecked(false);
		} else {
			Toast.makeText(getActivity(), "No Selection", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean checked) {

		Hashtable<Integer, Boolean> checkedStates = ((ReleaseItemsAdapter) releaseListView
				.getAdapter()).getCheckedStates();
		// Turning the box on checks every item. Turning it off clears the items only when the
		// table holds no position or all of them. With 5 items and 3 checked, turning it off
		// leaves those 3 checked.
		if (releaseItems != null && releaseItems.size() > 0) {
			for (int i = 0; i < releaseItems.size(); i++) {
				if ((checkedStates.size() == 0) && !checked) {
					releaseItems.get(i).setChecked(checked);
				} else if ((checkedStates.size() == (releaseItems.size()))
						&& !checked) {
					releaseItems.get(i).setChecked(checked);
				} else if (checked) {
					releaseItems.get(i).setChecked(checked);
				}
			}
			// The adapter's table follows the items, also for rows the list has not drawn.
			for (int i = 0; i < releaseItems.size(); i++) {
				if (releaseItems.get(i).isChecked()) {
					checkedStates.put(i, true);
				} else {
					checkedStates.remove(i);
				}
			}
			((ReleaseItemsAdapter) releaseListView.getAdapter())
					.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the next button is handled; other ids are ignored.
		switch (view.getId()) {
		case R.id.nextBtn:
			proceedWithSelection();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = UserSession.getInstance(getActivity());
		fragmentArgs = getArguments();
		// onCreateView needs launchSource, since it calls equalsIgnoreCase on it without a null
		// check.
		if (null != fragmentArgs) {
			launchSource = fragmentArgs.getString("Launch_Rel");
			contract = (Contract) fragmentArgs.getParcelable("ContractObj");
		}
		// Gives the analytics library its context and turns on its debug logging.
		Config.setContext(getActivity());
		Config.setDebugLogging(Boolean.TRUE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_release_items, container, false);
		// The isTabletRes resource picks the view: a ListView on phones and a GridView on tablets.
		// The other view is hidden, and releaseListView refers to the one shown.
		boolean isTablet = getResources().getBoolean(R.bool.isTabletRes);
		if (!isTablet) {
			releaseListView = (ListView) v.findViewById(R.id.lvReleaseItems);
			GridView grid = (GridView) v.findViewById(R.id.lvReleaseItemsGridView);
			grid.setVisibility(GridView.GONE);
		} else {
			releaseListView = (GridView) v.findViewById(R.id.lvReleaseItemsGridView);
			ListView list = (ListView) v.findViewById(R.id.lvReleaseItems);
			list.setVisibility(ListView.GONE);
		}

		nextButton = (HertzDINNextLTProBoldButton) v
				.findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(this);
		nextButton
				.setBackgroundResource(R.drawable.acct_edittextstyle);
		selectAllCheckBox = (CheckBox) v.findViewById(R.id.select_cb);
		FontManager fontManager = FontManager.getInstance(getActivity());
		Typeface tfMedium = fontManager.getMediumTypeface();
		selectAllCheckBox.setTypeface(tfMedium);
		// Changes to the box go to onCheckedChanged, which keeps the item flags and the adapter
		// table in step.
		selectAllCheckBox.setOnCheckedChangeListener(this);

		if (launchSource
				.equalsIgnoreCase("FromContractDetails")) {
			releaseItems = fragmentArgs.getParcelableArrayList("ContractDetailsArr");
			// Only the items that allow release (they start checked) are shown, and the
			// positions in proceedWithSelection index the same list.
			releaseItems = getSelectedItems();
			displayItems(releaseItems);
		} else if (launchSource.equalsIgnoreCase("FromAdapter")) {
			String url = "https://api.example/EtrieveItRestService/getOpenRentalsDetailsService";
			
			String urlExtension = null, urlextentionSignServices = "getOpenRentalsDetailsService";
			
			// ESP users are queried by country and a non-empty pickup location. Other users are
			// queried by country, state and the value from getDuration, and state and getDuration
			// must both be non-null.
			if(userSession.isEspUser()){
				if(userSession.getPickupLocation() !=null && !userSession.getPickupLocation().equalsIgnoreCase("")){
					urlExtension = "/customerInfo?companyCode=" + userSession.getCountry() + "&customerNumber=" + userSession.getPickupLocation();
				}
			}else{
				if ((userSession.getState() != null) && (userSession.getDuration() != null)) {
					urlExtension = "/licenseInfo?companyCode=" + userSession.getCountry() + "&licenseState=" + userSession.getState()
					+ "&licenseNumber=" + userSession.getDuration();
					}
			}
			

			// If no user branch matched, urlExtension is null and the query is not used. The key
			// is signed for the service name at the current time, so it is built right before
			// the call.
			String requestURL = urlExtension + "&appid=" + urlextentionSignServices + "&key="
					+ RequestSigner.signForCurrentTime(urlextentionSignServices);

			if(contract !=null && urlExtension != null){
			// The request is the service URL, the user query, appid and key, then the contract
			// number, for example
			// ".../customerInfo?companyCode=C&customerNumber=L&appid=getOpenRentalsDetailsService&key=K&contractNumber=N".
			loadContracts(url + requestURL + contractNumberParam + contract.getContractNumber());
			}else{
				// Without a contract or user query, the bare service URL is requested with no
				// query or signature.
				loadContracts(url);
			}
		}

		// Any other launch source leaves the list without an adapter.
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		Config.pauseCollectingLifecycleData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume records release step one with context data from the session, and onPause
		// pauses lifecycle collection again.
		Config.collectLifecycleData(getActivity());
		Analytics
				.trackState("myaccount:dashboards::contracts:relstep1",
						UserSession
								.getInstance(getActivity())
								.getContextData("myaccount:dashboards::contracts:relstep1"));
	}

}
