/*
 * When its view is created, asks the service for the PO's contract data and turns the
 * linkedContracts part of the reply into ContractItem rows for LinkedContractsAdapter. When there
 * are no rows it shows the no-data text instead. The row list is rebuilt on each reply, and no
 * other part of the reply is read.
 */
package com.lansara.hercmobileapp.po.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.adapter.LinkedContractsAdapter;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.model.ContractItem;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "View Contracts" tab of the PO details: lists the contracts linked to the PO given in the
 * "PO_NUMBER" argument, one expandable row each.
 */
public class LinkedContractsFragment extends BaseFragment {

	ListView contractsList = null;
	LinkedContractsAdapter adapter;
	StringCallback responseListener;
	private UserSession userSession;
	private HertzGothamNarrowBookTxtView noDataView;
	/**
	 * Replaced on every parse, and the adapter is handed the new list each time.
	 */
	private ArrayList<ContractItem> linkedContracts = new ArrayList<>();
	String poNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSession = UserSession.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_po_linked_contracts, container, false);
		// The request is built from this PO number, so it must be read before loadLinkedContracts
		// runs.
		poNumber = getArguments().getString("PO_NUMBER");
		contractsList = (ListView) view.findViewById(R.id.linked_contracts_list);
		noDataView = view.findViewById(R.id.no_data);
		// Started last because the reply handler writes to contractsList and noDataView.
		loadLinkedContracts();
		return view;
	}

	/**
	 * Asks for the contracts data of the PO, the same request the details screen makes. The bare
	 * codes "700" and "701" and replies without "status" leave the screen as it is.
	 */
	private void loadLinkedContracts() {
		responseListener = new StringCallback() {
			@Override
			public void onResult(String response) {
				try {
					if (!response.equals("701") && !response.equals("700") && response.contains("status")) {
						parseLinkedContracts(new JSONObject(response));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The token is made from the same pickup location and PO number that the URL carries.
		String strToken = DialogHelper.createPoToolToken(userSession.getPickupLocation(), poNumber);
		String strUrl = "https://mobile.example/c/mobile/servlets/poservices/svc.getContractsDataNew.json?companyCode="
				+ AppUrls.COUNTRY_CODE + "&customerNumber=" + userSession.getPickupLocation()
				+ "&poNumber=" + DialogHelper.formatPoNumber(poNumber) + "&poToolToken=" + strToken;
		new HertzServiceLoader(null, strUrl, responseListener, getActivity());
	}

	/**
	 * Each entry of "linkedContracts" becomes one row. The dates and job fields are read when the
	 * entry carries them; absent ones stay unset.
	 */
	public void parseLinkedContracts(JSONObject jsonObject) {
		try {
			// A fresh list each time, so a repeated reply replaces the rows rather than adding to
			// them.
			linkedContracts = new ArrayList<>();
			if (jsonObject.has("linkedContracts")) {
				JSONArray jsonArray = jsonObject.getJSONArray("linkedContracts");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject contract = jsonArray.getJSONObject(i);
					// An entry lacking contractNumber still becomes a row, with that field left
					// unset.
					ContractItem item = new ContractItem();
					if (contract.has("contractNumber")) item.setContractNumber(contract.getString("contractNumber"));
					if (contract.has("poNumber")) item.setPoNumber(contract.getString("poNumber"));
					if (contract.has("startDate")) item.setStartDate(contract.getString("startDate"));
					if (contract.has("endDate")) item.setEndDate(contract.getString("endDate"));
					if (contract.has("jobName")) item.setJobName(contract.getString("jobName"));
					if (contract.has("jobLocation")) item.setJobLocation(contract.getString("jobLocation"));
					linkedContracts.add(item);
				}
			}
			// An empty or missing linkedContracts hides the list and shows the no-data text.
			if (linkedContracts.size() > 0) {
				noDataView.setVisibility(View.GONE);
				contractsList.setVisibility(View.VISIBLE);
				adapter = new LinkedContractsAdapter(getActivity(), linkedContracts, this);
				contractsList.setAdapter(adapter);
			} else {
				contractsList.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
		} catch (Exception je) {
			je.printStackTrace();
		}
	}
}
