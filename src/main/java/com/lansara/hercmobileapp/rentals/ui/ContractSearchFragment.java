/*
 * Shows a searchable list of contract numbers for the signed-in user. onCreate builds the request
 * URL from session data. onCreateView inflates the search layout, wires the text box, clear button
 * and list, and starts the load. The response callback parses the JSON items into Contract objects
 * and fills the list. Typing filters the numbers by substring, and tapping a row opens a details
 * screen for the Contract at that row, so filteredContracts must stay in the same order as the
 * rows the current adapter shows.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.rentals.adapter.SearchItemsAdapter;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dedicated Screen to search for Contract Numbers
 */
public class ContractSearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private HertzVitesseBoldTextView headerTitle;
    private HertzDINNextLTProRegularEditText searchEditText;
    private ImageView closeButton;
    private HertzGothamNarrowBookTxtView noDataView;
    private ListView resultsList;
    private SearchItemsAdapter adapter;
    /**
     * Every Contract parsed from the latest response, in response order; null until the first
     * response arrives, and overwritten by each response, even an empty one.
     */
    private ArrayList<Contract> contracts;
    private StringCallback responseListener;
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView hands this value to
     * the loader.
     */
    private String url = null;
    private ImageView headerLeftImage;
    private UserSession session;
    /**
     * The unfiltered row labels shown whenever the search box is empty or cleared. Each response
     * refills it.
     */
    private ArrayList<String> contractNumbers = new ArrayList<>();
    /**
     * Contracts behind the rows now on screen, row i matching index i; onItemClick reads from it,
     * so each place that sets a new adapter also resets this list.
     */
    private ArrayList<Contract> filteredContracts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_search, container, false);
        // The title and left icon belong to the host activity's layout, not this fragment's view,
        // so they are looked up through getActivity().
        headerTitle = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerTitle.setText(getResources().getString(R.string.str_search));
        headerLeftImage = (ImageView) getActivity().findViewById(R.id.header_leftimage);
        headerLeftImage.setImageResource(R.drawable.search_cancel);
        searchEditText = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.productSearch);
        searchEditText.setHint(R.string.str_hint_contracts);
        searchEditText.clearComposingText();
        searchEditText.addTextChangedListener(this);/**Text Listener to update search when texts are being typed or removed in editText*/
        closeButton = (ImageView) view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        noDataView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.no_data);
        resultsList = (ListView) view.findViewById(R.id.search_list);
        resultsList.setVisibility(View.VISIBLE);
        resultsList.setOnItemClickListener(this);
        // Runs with the response string; the screen changes only when at least one contract was
        // parsed, so an empty or unparsable response leaves the list as it was.
        responseListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                contracts = parseContracts(result);
                if (contracts.size() > 0 && contracts != null) {
                    // contractNumbers is rebuilt in the same order as contracts, so row i of the
                    // full list is contracts.get(i).
                    contractNumbers.clear();
                    for (int i = 0; i < contracts.size(); i++) {
                        contractNumbers.add(contracts.get(i).getContractNumber());
                    }
                    filteredContracts = contracts;
                    adapter = new SearchItemsAdapter(getActivity(), contractNumbers);
                    resultsList.setAdapter(adapter);
                    // Apply any search text typed before the response arrived.
                    onTextChanged(searchEditText.getText(), 0, 0, 0);
                }
            }
        };
        // The loader receives url and responseListener; the list stays empty until onResult fills
        // it.
        new HertzServiceLoader(null, url, responseListener,getActivity());
        return view;
    }

    //Method used to parse the result for Contracts
    private ArrayList<Contract> parseContracts(String result){
        ArrayList<Contract> contractsResult = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(result);
            JSONArray jsonArray = responseObject.getJSONArray("items");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject contractObject = jsonArray.getJSONObject(i);
                    String contractNumber = contractObject.getString("contractNumber").trim();
                    String qtyCurrOnRent = contractObject.getString("qtyCurrOnRent").trim();
                    String estReturnDate = contractObject.getString("estReturnDate").trim();
                    String purchaseOrder = contractObject.getString("purchaseOrder").trim();
                    String jobname = contractObject.getString("jobname").trim();
                    String orderedBy = contractObject.getString("orderedBy").trim();
                    boolean isOverDue = contractObject.getBoolean("isOverDue");
                    boolean isOnPickup = contractObject.getBoolean("isOnPickup");
                    boolean showExtBut = contractObject.getBoolean("showExtBut");
                    boolean showRelBut = contractObject.getBoolean("showRelBut");
                    String jobLoc = contractObject.getString("jobLocation").trim();
                    String lastDateUpd = contractObject.getString("lastDateUpd").trim();
                    String jobLocZip = contractObject.getString("jobLocZip").trim();
                    String startDate = contractObject.getString("startDate").trim();
                    Contract contract = new Contract(contractNumber, estReturnDate, purchaseOrder, jobname, jobLoc, orderedBy, qtyCurrOnRent, isOverDue, isOnPickup, showExtBut, showRelBut, lastDateUpd, jobLocZip, startDate);
                    contractsResult.add(contract);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return contractsResult;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        session = UserSession.getInstance(getActivity());
        // The key is computed once here, so the URL built from it stays the same for the life of
        // this fragment.
        String timestampAppidKey = RequestSigner.signForCurrentTime("getUniqueContractDetailService");

        // ESP users are looked up by customerNumber, taken from the pickup location; others by
        // licenseState and licenseNumber, taken from getState and getDuration. When those values
        // are missing, the URL ends at the bare parameter name, without appid or key.
        if(session.isEspUser()){
            url = "https://custmgr.service.example/EtrieveItRestService/getUniqueContractDetailService/customerInfo?companyCode=" + session.getCountry() + "&customerNumber=";
            if(null!=session.getPickupLocation() && !session.getPickupLocation().equalsIgnoreCase("")){
                url = url + session.getPickupLocation() + "&appid=getUniqueContractDetailService&key=" + timestampAppidKey ;
            }
        }else{
            url = "https://custmgr.service.example/EtrieveItRestService/getUniqueContractDetailService/licenseInfo?companyCode=" + session.getCountry() + "&licenseState=";
            if(null!=session.getState() && null!=session.getDuration()){
                url = url + session.getState() + "&licenseNumber=" + session.getDuration() + "&appid=getUniqueContractDetailService&key=" + timestampAppidKey ;
            }
        }

        // Gives the analytics library its context before onResume starts lifecycle collection.
        com.adobe.mobile.Config.setContext(getActivity());
        com.adobe.mobile.Config.setDebugLogging(true);
    }

    /**
     * Method to filter the contracts as per the search key
     */
    private void filterContracts(String searchKey) {
        // filtered and filteredContracts grow in step, so row i of the new adapter matches
        // filteredContracts.get(i). Matching is a case-sensitive substring test: with numbers
        // 12345 and 99123, key 123 keeps both and key 45 keeps only 12345.
        ArrayList<String> filtered = new ArrayList<>();
        filteredContracts = new ArrayList<>();
        filtered.clear();
        filteredContracts.clear();
        if (searchKey != null && !(searchKey.equalsIgnoreCase(""))) {
            if (contracts != null && contracts.size() > 0) {
                for (int i = 0; i < contracts.size(); i++) {
                    String contractNumber = contracts.get(i).getContractNumber();
                    if (contractNumber.contains(searchKey)) {
                        filtered.add(contractNumber);
                        filteredContracts.add(contracts.get(i));
                    }
                }
            }
        }
        // With no match, or before any contracts load, the list is hidden and the no-data view
        // shown; filteredContracts is then empty while no rows are visible.
        if (filtered.size() > 0) {
            noDataView.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            adapter = new SearchItemsAdapter(getActivity(), filtered);
            resultsList.setAdapter(adapter);
        } else {
            resultsList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.adobe.mobile.Config.collectLifecycleData(getActivity());

        String modString = "myaccount:dashboards::contracts:search";
        com.adobe.mobile.Analytics.trackState(modString,UserSession.getInstance(getActivity()).getPageStatusMap(modString));
    }

    @Override
    public void onPause() {
        super.onPause();
        com.adobe.mobile.Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        resultsList.setVisibility(View.GONE);
        try {
            if (s.toString().trim().length() == 0) {
                closeButton.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                resultsList.setVisibility(View.VISIBLE);
                filteredContracts = contracts;
                adapter = new SearchItemsAdapter(getActivity(), contractNumbers);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                if (s.length() > 0) {
                    filterContracts(s.toString());
                    return;
                } else {
                    noDataView.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    filteredContracts = contracts;
                    adapter = new SearchItemsAdapter(getActivity(), contractNumbers);
                }
            }
            resultsList.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Not Required
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Not Required
    }

    @Override
    public void onClick(View v) {
        // Setting the text to empty fires onTextChanged, which already restores the full list; the
        // reset below repeats it and also covers a box that was already empty.
        if (v.getId() == R.id.close_btn) {
            if (searchEditText.getText().toString().length() > 0) {
                searchEditText.setText("");
            }
            noDataView.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            filteredContracts = contracts;
            adapter = new SearchItemsAdapter(getActivity(), contractNumbers);
            resultsList.setAdapter(adapter);
        }
    }

    /**
     * Uses the tapped row's window token to close the soft keyboard; always returns true.
     */
    public boolean hideKeyboard(View view) {
        //Used to Close the keyboard. Called when an item from the List is selected.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long rowId) {

        hideKeyboard(v);
        FragmentTransaction fragmentTransactionReqDetail = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment contractDetailsFragment;
        // R.bool.isTabletRes chooses between two ContractDetailsFragment classes, the one from the
        // o package being used when the flag is true.
        if (!getResources().getBoolean(R.bool.isTabletRes)) {
            contractDetailsFragment = new ContractDetailsFragment();
        } else {
            contractDetailsFragment = new com.lansara.hercmobileapp.rentals.ui.o.ContractDetailsFragment();
        }
        Bundle b = new Bundle();
        // position indexes filteredContracts, which holds the contracts of the visible rows in row
        // order; the chosen Contract is passed as a Parcelable under ContractsObj.
        b.putParcelable("ContractsObj", filteredContracts.get(position));
        contractDetailsFragment.setArguments(b);
        fragmentTransactionReqDetail.replace(R.id.frameReqDetails, contractDetailsFragment, "ContractDetailsFrag");
        // Popping this entry with Back undoes the replace and shows the search screen again.
        fragmentTransactionReqDetail.addToBackStack("ContractDetailsFrag");
        fragmentTransactionReqDetail.commit();
    }
}
