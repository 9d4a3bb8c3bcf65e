/*
 * Shows a searchable list of reservation numbers for the signed-in user. onCreate appends query
 * parameters to the base url from session data. onCreateView wires the search box, clear button
 * and list and starts the load, and the response callback parses the items into plain number
 * strings. Typing filters them by substring, and tapping a row opens ReservationDetailFragment
 * with that number. reservations holds every number and filteredReservations the rows on screen,
 * which onItemClick indexes into.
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
 * Dedicated Screen to search for Reservation Numbers
 */
public class ReservationSearchFragment extends BaseFragment implements View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener {

    private HertzVitesseBoldTextView headerTitle;
    private HertzDINNextLTProRegularEditText searchEditText;
    private ImageView closeButton;
    private HertzGothamNarrowBookTxtView noDataView;
    private ListView resultsList;
    private SearchItemsAdapter adapter;
    /**
     * Every number from the latest response, in response order; null until it arrives.
     */
    private ArrayList<String> reservations;
    private StringCallback responseListener;
    /**
     * Base address ending in ?; onCreate appends the query, and onCreateView, which runs later,
     * passes the result to the loader.
     */
    private String url = "https://custmgr.service.example/EtrieveItRestService/uniqueReservationNumbersService?";
    private ImageView headerLeftImage;
    private UserSession session;
    /**
     * Numbers in the visible rows, in row order; after a reset it is the same list object as
     * reservations.
     */
    private ArrayList<String> filteredReservations;

    //Method used to parse the result for Reservations
    private ArrayList<String> parseReservationNumbers(String result){
        ArrayList<String> reservationsResult = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(result);
            JSONArray jsonArray = responseObject.getJSONArray("items");
            if (jsonArray.length() > 0) {

                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject reservationDetailObj = jsonArray.getJSONObject(i);
                    String reservationNumber = reservationDetailObj.getString("resrvNumber").trim();
                    reservationsResult.add(reservationNumber);
                }
            }
        }catch(JSONException exception){
            exception.printStackTrace();
        }
        return reservationsResult;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_search, container, false);
        headerTitle = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerTitle.setText(getResources().getString(R.string.str_search));
        headerLeftImage = (ImageView) getActivity().findViewById(R.id.header_leftimage);
        headerLeftImage.setImageResource(R.drawable.search_cancel);
        searchEditText = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.productSearch);
        searchEditText.setHint(R.string.str_hint_reservations);
        searchEditText.clearComposingText();
        searchEditText.addTextChangedListener(this);/**Text Listener to update search when texts are being typed or removed in editText*/
        closeButton = (ImageView) view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        noDataView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.no_data);
        resultsList = (ListView) view.findViewById(R.id.search_list);
        resultsList.setVisibility(View.VISIBLE);
        resultsList.setOnItemClickListener(this);
        responseListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                reservations = parseReservationNumbers(result);
                filteredReservations = reservations;
                adapter = new SearchItemsAdapter(getActivity(), filteredReservations);
                resultsList.setAdapter(adapter);
                // Apply any search text typed before the response arrived.
                onTextChanged(searchEditText.getText(), 0, 0, 0);
            }
        };
        new HertzServiceLoader(null, url, responseListener,getActivity());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        session = UserSession.getInstance(getActivity());
        // Key returned by RequestSigner for this service name, sent as the key parameter.
        String timestampAppidKey = RequestSigner.signForCurrentTime("uniqueReservationNumbersService");

        // ESP users are identified by customerNumber from the pickup location; others by
        // licenseState and licenseNumber from getState and getDuration, both upper-cased. When
        // those values are missing, the URL stops at the bare parameter name and appid and key are
        // not added.
        if(session.isEspUser()){
            url = url + "companyCode=" + session.getCountry() + "&customerNumber=";
            if(null!=session.getPickupLocation() && !session.getPickupLocation().equalsIgnoreCase("")){
                url = url + session.getPickupLocation() + "&appid=uniqueReservationNumbersService&key=" + timestampAppidKey ;
            }else{
                return;
            }
        }else{
            url = url + "companyCode=" + session.getCountry() + "&licenseState=";
            if(null!=session.getState() && null!=session.getDuration()){
                url = url + session.getState().toUpperCase() + "&licenseNumber=" + session.getDuration().toUpperCase() + "&appid=uniqueReservationNumbersService&key=" + timestampAppidKey ;
            }else{
                return;
            }
        }
    }

    /**
     * Method to filter the reservations as per the search key
     */
    private void filterReservations(String searchKey){
        // Case-sensitive substring match that keeps response order: with 7001 and 8700, key 700
        // keeps both and key 80 keeps neither. filteredReservations is replaced only when
        // something matched; on no match the previous list stays while the rows are hidden.
        ArrayList<String> filtered = new ArrayList<>();
        filtered.clear();
        if(searchKey != null && !(searchKey.equalsIgnoreCase(""))) {
            if (reservations != null && reservations.size() > 0) {
                for (int i = 0; i < reservations.size(); i++) {
                    String reservationNumber = reservations.get(i);
                    if (reservationNumber.contains(searchKey)) {
                        filtered.add(reservationNumber);
                    }
                }
            }
        }
        if(filtered.size() > 0){
            noDataView.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            filteredReservations = filtered;
            adapter = new SearchItemsAdapter(getActivity(), filteredReservations);
            resultsList.setAdapter(adapter);
        }else{
            resultsList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The list is hidden first; each branch then sets the visibility it needs.
        resultsList.setVisibility(View.GONE);
        try {
            if (s.toString().trim().length() == 0) {
                closeButton.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                resultsList.setVisibility(View.VISIBLE);
                filteredReservations = reservations;
                adapter = new SearchItemsAdapter(getActivity(), filteredReservations);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                if(s.length()>0){
                    filterReservations(s.toString());
                    return;
                }else{
                    noDataView.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    filteredReservations = reservations;
                    adapter = new SearchItemsAdapter(getActivity(), filteredReservations);
                }
            }
            resultsList.setAdapter(adapter);
        }
        catch(Exception e){}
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
        if(v.getId() == R.id.close_btn){
            if(searchEditText.getText().toString().length()>0){
                searchEditText.setText("");
            }
            noDataView.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            adapter = new SearchItemsAdapter(getActivity(), filteredReservations);
            resultsList.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long rowId) {

        hideKeyboard(v);
        FragmentTransaction fragmentTransactionReqDetail = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment reservationdetailsfragment = new ReservationDetailFragment();
        Bundle b = new Bundle();
        // position indexes filteredReservations, whose order matches the visible rows; the number
        // itself is passed as the reqNo argument.
        b.putString("reqNo", filteredReservations.get(position));
        reservationdetailsfragment.setArguments(b);
        fragmentTransactionReqDetail.replace(R.id.frameReqDetails, reservationdetailsfragment,"PendingDetailsFrag");
        // Back pops this entry and returns to the search screen.
        fragmentTransactionReqDetail.addToBackStack("PendingDetailsFrag");
        fragmentTransactionReqDetail.commit();
    }
    /**
     * Uses the tapped row's window token to close the soft keyboard; always returns true.
     */
    public boolean hideKeyboard(View view){
        //Used to Close the keyboard. Called when an item from the List is selected.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
    }
}
