/*
 * Shows the audit history of one purchase order. onCreateView reads the PO number, update flag and
 * indicator state from the arguments, sets the sync icon and starts a request whose callback
 * parses the poAuditDetails array. Each audit row is held in a ContactInfo, with eventType as
 * first name, eventDateAndTime as last name and performedBy as email, and the rows are sorted
 * newest first into allItems. Typing in the search field filters allItems into filteredItems by
 * performer, reformatted date or event type. Clearing the text or tapping close shows allItems
 * again.
 */
package com.lansara.hercmobileapp.po.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.adapter.PoHistoryAdapter;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.model.ContactInfo;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own text watcher for the search field and click listener for the close button.
 */
public class PoChangesFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
	
	private HertzVitesseBoldTextView header;
	private HertzDINNextLTProRegularEditText searchField;
	private ImageView closeButton,syncIcon;
	ListView summaryList = null;
	PoHistoryAdapter adapter;
	/**
	 * Rows that match the current search. Rebuilt on each non-blank search; after close is tapped
	 * it points at allItems itself.
	 */
	private ArrayList<ContactInfo> filteredItems;
	StringCallback responseListener;
	private UserSession userSession;
	private HertzGothamNarrowBookTxtView noDataView;
	/**
	 * Every audit row from the last parsed response, newest first. It is the source for both
	 * filtering and the full list.
	 */
	private ArrayList<ContactInfo> allItems = new ArrayList<>();
	private boolean isUpdated = false;
	String poNumber;
	/**
	 * Overwritten from the arguments in onCreateView. "InRM" hides the sync icon, "NotInRM" shows
	 * the not-linked icon, and any other value shows the sync icon.
	 */
	private String indicatorState = "InLocal";
	private DialogHelper poUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = UserSession.getInstance(getActivity());
		poUtils = new DialogHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_po_changes, container, false);
		header = getActivity().findViewById(R.id.hertz_header);
		header.setText(getResources().getString(R.string.po_view_changes));
		// Arguments must be set before the view is created; PO_NUMBER feeds both the header and
		// the audit request.
		poNumber = getArguments().getString("PO_NUMBER");
		isUpdated = getArguments().getBoolean("IS_UPDATED");
		indicatorState = getArguments().getString("INDICATOR_STATE");

		// Only ever sets the shared AppSession flag; this fragment does not clear it.
		if (isUpdated) {
			AppSession.enableFeatureF = true;
		}
		summaryList = (ListView) view.findViewById(R.id.po_summary_list);
		HertzVitesseMediumTextView poNumberHeader = view.findViewById(R.id.po_no_header);
		poNumberHeader.setText("PO #" + poNumber);
		searchField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.productSearch);
		searchField.setHint("Search");
		searchField.clearComposingText();
		searchField.addTextChangedListener(this);
		closeButton = (ImageView) view.findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);
		noDataView = view.findViewById(R.id.no_data);
		syncIcon = (ImageView) view.findViewById(R.id.sync_icon);
		summaryList.setVisibility(View.VISIBLE);

		// Case-insensitive, so "inrm" also hides the icon.
		if (indicatorState.equalsIgnoreCase("InRM"))
			syncIcon.setVisibility(View.GONE);
		else if (indicatorState.equalsIgnoreCase("NotInRM")) {
			syncIcon.setVisibility(View.VISIBLE);
			syncIcon.setImageResource(R.drawable.rm_not_linked_icon);
		}
		else {
			syncIcon.setVisibility(View.VISIBLE);
			syncIcon.setImageResource(R.drawable.po_sync);
		}
		// Called from onCreateView, so each newly created view requests the history again.
		loadAuditHistory();
		return view;
	}

	private void loadAuditHistory() {
		// Results "700" and "701" are skipped, as is any text without "size". Only a
		// poAuditDetails array with at least one entry reaches parseAuditDetails, so an empty
		// array leaves the view as it was. Parse errors are printed and swallowed.
		responseListener = new StringCallback() {
			@Override
			public void onResult(String response) {
				try {
					if (response != "701" && !response.equals("701") && response != "700" && !response.equals("700")) {
						if (response.contains("size")) {
							JSONObject jsonObjectt = new JSONObject(response);
							if (jsonObjectt.has("poAuditDetails")) {
								JSONArray jsonArray = jsonObjectt.getJSONArray("poAuditDetails");
								if (jsonArray.length() > 0) {
									AppLogger.debug("PO List", ""+jsonArray.toString());
									parseAuditDetails(jsonObjectt);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The token is built from the pickup location and the raw PO number. In the query, the PO
		// number is encoded through poUtils, and the token is appended as it is.
		String strToken = DialogHelper.createPoToolToken(userSession.getPickupLocation(), poNumber);
		final String strUrl = "https://aemweb.example/c/mobile/servlets/poservices/app.getPoAuditHistory.json?companyCode="
				+ AppUrls.LANGUAGE_CODE + "&customerNumber=" + userSession.getPickupLocation()
				+ "&poNumber=" + poUtils.encode(poNumber) + "&poToolToken=" + strToken;
		// The loader object is not kept here; this fragment reads the result only through
		// responseListener.
		HertzServiceLoader callable = new HertzServiceLoader(null,strUrl, responseListener, getActivity());
	}

	/**
	 * Matches case-insensitively against performer, event type and the time reshown as MM/dd/yyyy
	 * hh:mm:ss a. For example, a stored time of 13:05:00.0 is searched as 01:05:00 PM, so "01:05"
	 * finds it and "13:05" does not. A null or empty search yields no rows and the no-data view.
	 */
	private void filterItems(String searchText) {
		filteredItems = new ArrayList<>();
		filteredItems.clear();
		if (searchText != null && !searchText.equalsIgnoreCase("")) {
			if (allItems != null && allItems.size() > 0) {
				for (int k = 0; k < allItems.size(); k++) {
					String performedBy = allItems.get(k).getEmail().toLowerCase();
					DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
					DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
					String date = null;
					try {
						Date r = originalFormat.parse(allItems.get(k).getLastName().toLowerCase());
						date = targetFormat.format(r);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String eventType = allItems.get(k).getFirstName().toLowerCase();
					// searchText is not trimmed, so a search with a leading space needs that space
					// inside a field to match.
					if (performedBy.trim().contains(searchText.toLowerCase())
							|| date.trim().contains(searchText.toLowerCase())
							|| eventType.trim().contains(searchText.toLowerCase())) {
						filteredItems.add(allItems.get(k));
					}
				}
			}
		}
		// A new adapter is built for each filter result rather than updating the old one.
		if (filteredItems.size() > 0) {
			noDataView.setVisibility(View.GONE);
			summaryList.setVisibility(View.VISIBLE);
			adapter = new PoHistoryAdapter(getActivity(), filteredItems, this);
			summaryList.setAdapter(adapter);
		} else {
			summaryList.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The header view belongs to the activity and PoInvoiceFragment sets it too, so its text
		// is restored whenever this fragment resumes.
		header = getActivity().findViewById(R.id.hertz_header);
		header.setText(getResources().getString(R.string.po_view_changes));
	}

	/**
	 * Shows the full sorted list. It is also the last step of a successful parse.
	 */
	public void showAllItems() {
		summaryList.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
		adapter = new PoHistoryAdapter(getActivity(), allItems, this);
		summaryList.setAdapter(adapter);
	}

	/**
	 * Takes the whole response object. A missing array or a bad entry throws into the catch, which
	 * only prints the error; allItems then holds whatever rows were added before the failure, and
	 * they are not shown.
	 */
	public void parseAuditDetails(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("poAuditDetails");
			allItems.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject forecast = jsonArray.getJSONObject(i);
				ContactInfo auditInfo = new ContactInfo();
				if (forecast.has("eventType"))
					auditInfo.setFirstName(forecast.getString("eventType"));
				if (forecast.has("eventDateAndTime"))
					auditInfo.setLastName(forecast.getString("eventDateAndTime"));
				if (forecast.has("performedBy"))
					auditInfo.setEmail(forecast.getString("performedBy"));

				// allItems is cleared before this loop, so each response replaces the earlier rows.
				allItems.add(auditInfo);
			}
			// Reached with an empty list only when a caller passes an empty array; the callback in
			// loadAuditHistory never does.
			if(allItems != null && allItems.size() > 0) {
				// Newest events first
				Collections.sort(allItems, new Comparator<ContactInfo>(){
					// A single formatter is shared by every comparison in this sort.
					DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

					@Override
					public int compare(ContactInfo a, ContactInfo b) {
						try {
							// Sorts newest first. A time that cannot be parsed aborts the sort;
							// the outer catch then leaves the list unsorted and not shown.
							return f.parse(b.getLastName()).compareTo(f.parse(a.getLastName()));
						} catch (
								ParseException e) {
							throw new IllegalArgumentException(e);
						}
					}});
				showAllItems();
			} else {
				summaryList.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
		} catch (Exception je) {
			je.printStackTrace();
		}
	}

	/**
	 * Clearing the field fires onTextChanged, which already shows the full list. The steps after
	 * it cover a field that was already empty, and they leave filteredItems pointing at allItems
	 * itself.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_btn) {
			if (searchField.getText().toString().length() > 0)
				searchField.setText("");
			noDataView.setVisibility(View.GONE);
			summaryList.setVisibility(View.VISIBLE);
			filteredItems = allItems;
			adapter = new PoHistoryAdapter(getActivity(), allItems, this);
			summaryList.setAdapter(adapter);
		}
	}
	
	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence seq, int start, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence seq, int arg1, int arg2, int arg3) {
		// Hidden up front; each branch below either shows it again or lets filterItems decide.
		summaryList.setVisibility(View.GONE);
		try {
			// Text made only of spaces counts as empty. The close button is hidden and the full
			// list comes back.
			if(seq.toString().trim().length() == 0) {
				closeButton.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				summaryList.setVisibility(View.VISIBLE);
				adapter = new PoHistoryAdapter(getActivity(), allItems, this);
				summaryList.setAdapter(adapter);
			} else {
				closeButton.setVisibility(View.VISIBLE);
				if (seq.length() >= 1){
					filterItems(seq.toString());
				} else {
					noDataView.setVisibility(View.GONE);
					summaryList.setVisibility(View.VISIBLE);
					filteredItems = new ArrayList<>();
					filteredItems.addAll(allItems);
					adapter = new PoHistoryAdapter(getActivity(), allItems, this);
					summaryList.setAdapter(adapter);
				}
			}
		} catch (Exception e) {

		}
	}


}
