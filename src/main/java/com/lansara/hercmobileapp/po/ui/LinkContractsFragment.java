/*
 * Builds the screen from the arguments, then asks the service for the PO's contract data and
 * parses the reply into one row per contract number for ContractLinkAdapter. The contracts and
 * selectedContracts lists are replaced on each parse and start with the contracts already linked
 * to this PO. After that, selectedContracts changes only through addSelectedContract and
 * removeSelectedContract. The link button sends whatever selectedContracts holds at that moment,
 * so a tap before the reply has arrived sends an empty list. On a successful reply the fragment
 * leaves through the activity's back action.
 */
package com.lansara.hercmobileapp.po.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.adapter.ContractLinkAdapter;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.model.SearchSession;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Link Contracts" from the PO actions menu: lists the customer's contracts with a checkbox each,
 * the ones already linked to this PO checked, and sends the checked ones as the PO's contract
 * list.
 */
public class LinkContractsFragment extends BaseFragment implements View.OnClickListener {

	private HertzVitesseBoldTextView header;
	private ImageView syncIcon;
	ListView contractsList = null;
	ContractLinkAdapter adapter;
	StringCallback contractsListener;
	StringCallback linkListener;
	private UserSession userSession;
	private HertzGothamNarrowBookTxtView noDataView;
	/**
	 * SearchSession fields are reused for contract rows: pickupDate holds the contract number,
	 * returnDate the PO it is linked to and ready the checked state.
	 */
	private ArrayList<SearchSession> contracts = new ArrayList<>();
	/**
	 * Contract numbers that will be sent as this PO's list; parsing fills it with the contracts
	 * linked here, and the two public methods below keep it in step afterwards.
	 */
	private ArrayList<String> selectedContracts = new ArrayList<>();
	private boolean isUpdated = false;
	String poNumber;
	/**
	 * Replaced in onCreateView by the INDICATOR_STATE argument, which picks the sync icon.
	 */
	private String indicatorState = "InLocal";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the pickup location and account values that go into both requests.
		userSession = UserSession.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_po_link_contracts, container, false);
		// The header view belongs to the activity's layout, not this fragment's, so it is looked
		// up through the activity.
		header = getActivity().findViewById(R.id.hertz_header);
		header.setText(getResources().getString(R.string.po_link_contracts_header));
		poNumber = getArguments().getString("PO_NUMBER");
		isUpdated = getArguments().getBoolean("IS_UPDATED");
		indicatorState = getArguments().getString("INDICATOR_STATE");

		// The IS_UPDATED argument only ever sets AppSession.enableFeatureF to true here; a false
		// argument leaves the flag as it was.
		if (isUpdated) {
			AppSession.enableFeatureF = true;
		}
		HertzVitesseMediumTextView poNumberHeader = view.findViewById(R.id.po_no_header);
		poNumberHeader.setText("PO #" + poNumber);
		contractsList = (ListView) view.findViewById(R.id.link_contracts_list);
		noDataView = view.findViewById(R.id.no_data);
		Button linkButton = (Button) view.findViewById(R.id.link_contracts_btn);
		linkButton.setOnClickListener(this);
		syncIcon = (ImageView) view.findViewById(R.id.sync_icon);

		// InRM hides the sync icon, NotInRM shows the not-linked icon, and any other value shows
		// the plain sync icon.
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
		// Started only after every view the reply handler touches has been found, because
		// parseContracts writes to contractsList and noDataView.
		loadContracts();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is shared by the activity, so its title is set again each time this fragment
		// comes back to the front.
		header = getActivity().findViewById(R.id.hertz_header);
		header.setText(getResources().getString(R.string.po_link_contracts_header));
	}

	/**
	 * The contracts data of the PO holds every contract of the customer in the pages of
	 * "fullContractsList" and the linked ones, with their PO number, in "linkedContracts".
	 */
	private void loadContracts() {
		contractsListener = new StringCallback() {
			@Override
			public void onResult(String response) {
				try {
					// Only replies that are neither the bare 701 nor 700 and that contain "status"
					// are parsed; any other reply leaves the screen as it is.
					if (!response.equals("701") && !response.equals("700") && response.contains("status")) {
						parseContracts(new JSONObject(response));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		String strToken = DialogHelper.createPoToolToken(userSession.getPickupLocation(), poNumber);
		String strUrl = "https://mobile.example/c/mobile/servlets/poservices/svc.getContractsDataNew.json?companyCode="
				+ AppUrls.COUNTRY_CODE + "&customerNumber=" + userSession.getPickupLocation()
				+ "&poNumber=" + DialogHelper.formatPoNumber(poNumber) + "&poToolToken=" + strToken;
		new HertzServiceLoader(null, strUrl, contractsListener, getActivity());
	}

	public void parseContracts(JSONObject jsonObject) {
		try {
			// Both lists are rebuilt from scratch, so a second reply replaces the rows instead of
			// adding to them.
			contracts = new ArrayList<>();
			selectedContracts = new ArrayList<>();
			// Linked contracts are added before the full list, so when a number appears in both,
			// addContract's duplicate check keeps the linked row with its PO and checked state.
			if (jsonObject.has("linkedContracts")) {
				JSONArray linkedArray = jsonObject.getJSONArray("linkedContracts");
				for (int i = 0; i < linkedArray.length(); i++) {
					JSONObject linked = linkedArray.getJSONObject(i);
					if (linked.has("contractNumber")) {
						// An entry without poNumber is taken as linked to this PO. With this PO
						// being A, an entry linked to B gives a row showing B, unchecked and not
						// in selectedContracts; an entry for A, or with no PO, is checked and
						// selected.
						String linkedPo = linked.has("poNumber") ? linked.getString("poNumber") : poNumber;
						addContract(linked.getString("contractNumber"), linkedPo, linkedPo.equalsIgnoreCase(poNumber));
					}
				}
			}
			if (jsonObject.has("fullContractsList") && jsonObject.has("totalPages")) {
				JSONObject pages = jsonObject.getJSONObject("fullContractsList");
				// Pages are read as page1 up to pageN, where N is totalPages; a missing page key
				// is skipped, and a totalPages of 0 reads nothing.
				for (int i = 1; i <= jsonObject.getInt("totalPages"); i++) {
					if (pages.has("page" + i)) {
						JSONArray pageData = pages.getJSONArray("page" + i);
						for (int j = 0; j < pageData.length(); j++) {
							// Full-list entries are bare contract number strings; each becomes an
							// unchecked row with no linked PO unless it was already added as
							// linked.
							addContract(pageData.getString(j), "", false);
						}
					}
				}
			}
			// With no rows at all, the list is hidden and the no-data text is shown instead.
			if (contracts.size() > 0) {
				noDataView.setVisibility(View.GONE);
				contractsList.setVisibility(View.VISIBLE);
				// The adapter is given this fragment as well as the rows; after parsing,
				// selectedContracts changes only through addSelectedContract and
				// removeSelectedContract.
				adapter = new ContractLinkAdapter(getActivity(), contracts, this);
				contractsList.setAdapter(adapter);
			} else {
				contractsList.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
		} catch (Exception je) {
			je.printStackTrace();
		}
	}

	/**
	 * A contract listed in both parts of the reply is kept once, with the PO it is linked to.
	 */
	private void addContract(String contractNumber, String linkedPo, boolean linkedHere) {
		for (SearchSession row : contracts) {
			// Numbers are compared ignoring case, and each add scans every row so far, so the work
			// grows with the square of the row count.
			if (row.getPickupDate().equalsIgnoreCase(contractNumber)) {
				return;
			}
		}
		SearchSession row = new SearchSession();
		row.setPickupDate(contractNumber);
		row.setReturnDate(linkedPo);
		row.setReady(linkedHere);
		contracts.add(row);
		if (linkedHere) {
			selectedContracts.add(contractNumber);
		}
	}

	public void addSelectedContract(String contractNumber) {
		// Adding a number that is already selected does nothing, so this method never adds
		// duplicates.
		if (!selectedContracts.contains(contractNumber)) {
			selectedContracts.add(contractNumber);
		}
	}

	public void removeSelectedContract(String contractNumber) {
		// Removing a number that is not selected does nothing.
		selectedContracts.remove(contractNumber);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.link_contracts_btn) {
			linkContracts();
		}
	}

	/**
	 * Sends the checked contracts, comma-joined, as the contract list of this PO. On success the
	 * details screen is shown again, which reloads its contracts; on failure the server message
	 * is shown.
	 */
	private void linkContracts() {
		linkListener = new StringCallback() {
			@Override
			public void onResult(String serviceResult) {
				try {
					// The same bare codes as the load are ignored, and only a reply carrying
					// isSuccess is read; its value is compared as text ignoring case, so "TRUE"
					// also counts as success.
					if (!serviceResult.equals("701") && !serviceResult.equals("700") && serviceResult.contains("isSuccess")) {
						JSONObject responseObj = new JSONObject(serviceResult);
						String status = responseObj.getString("isSuccess");
						if (status.equalsIgnoreCase("true")) {
							getActivity().onBackPressed();
						} else if (responseObj.has("Message") && (responseObj.getString("Message").length() > 0)) {
							DialogHelper.showAlert("Link Contracts", responseObj.getString("Message"), getActivity());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		String poToolToken = DialogHelper.buildPoToolToken(userSession.getPickupLocation(), poNumber);
		String linkContractsRequest = "https://aemweb.example/c/mobile/servlets/poservices/app.updatePOContracts.json?companyCode=" + AppUrls.LANGUAGE_CODE +
				"&customerNumber=" + userSession.getPickupLocation() +
				"&email=" + DialogHelper.urlEncode(userSession.getAccountId()) +
				"&poNumber=" + DialogHelper.urlEncode(poNumber) +
				"&contractList=" + TextUtils.join(",", selectedContracts) +
				"&user=" + DialogHelper.urlEncode(userSession.getUsername()) + "&poToolToken=" + poToolToken;
		// The reply is handled in linkListener above.
		new HertzServiceLoader(null, linkContractsRequest, linkListener, getActivity());
	}
}
