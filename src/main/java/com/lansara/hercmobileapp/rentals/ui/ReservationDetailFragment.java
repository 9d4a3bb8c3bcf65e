/*
 * Shows the equipment lines of one open reservation. onCreate takes the reservation number from
 * the "reqNo" argument. It builds the request URL with either the customer number, for ESP users,
 * or the license state and number, signs it, and starts the request. The callback parses the items
 * into TileData and shows them if the views exist. Otherwise reservationLoaded tells onCreateView
 * to show them when it runs. The shared header gets a back image and "# " plus the reservation
 * number.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.m.b.TileData;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.rentals.adapter.RequestDetailsAdapter;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationDetailFragment extends BaseFragment {

    private UserSession accountStore;
    private StringCallback reservationCallback;
    private ImageView leftHeaderImage;
    private HertzVitesseBoldTextView headerTitleView;
    /**
     * Base URL ending in "companyCode="; onCreate appends the rest in place. If the arguments are
     * missing or the identity fields are null, the request goes out with this base URL unchanged.
     */
    private String reservationUrl = "https://custmgr.equipco.example/EtrieveItRestService/retrieveOpenReservationDetails?companyCode=";
    private String resvNumberParam = "&resvNumber=";
    private RequestDetailsAdapter reservationAdapter;
    private RelativeLayout noDataLayout;
    private String requestNumber;
    private ArrayList<TileData> reservationItems;
    /**
     * Set by the callback so onCreateView can show results that arrived before the views were
     * bound.
     */
    private boolean reservationLoaded;
    private ListView reservationList;

    public ReservationDetailFragment() {
        new HashMap<String, String>();
    }

    /**
     * Started from onCreate, so the response can arrive before or after onCreateView; both orders
     * are covered by the reservationLoaded check.
     */
    private void requestReservationDetails() {
        reservationCallback =  new StringCallback() {
            @Override
            public void onResult(String result) {
                // The callback can arrive before onCreateView. Showing the list touches views that
                // are only assigned there, so onCreateView shows it in that case.
                reservationItems = parseReservationItems(result);
                reservationLoaded = true;
                if (reservationList != null && noDataLayout != null) {
                    showReservationList(reservationItems);
                }
            }
        };
        HertzServiceLoader loader = new HertzServiceLoader(null,reservationUrl,reservationCallback,getActivity());
    }


    /**
     * Returns null when "items" is an empty array. On a JSON error it returns whatever was parsed
     * before the failure: an empty list if "items" itself is missing, or the earlier rows if a
     * later row is bad. Null and empty both lead to the no-data panel.
     */
    private ArrayList<TileData> parseReservationItems(String response) {
        ArrayList<TileData> pendingItemsList = new ArrayList<TileData>();
        try {
            JSONObject jsonResult = new JSONObject(response);
            JSONArray item = jsonResult.getJSONArray("items");
            if (item.length() > 0) {
                for (int i = 0; i < item.length(); i++) {
                    JSONObject itemData = item.getJSONObject(i);
                    TileData reservationItem = new TileData();
                    // The row position i is passed through onIndexSelected, and equipCatg and
                    // equipClass through onTitleSelected and onSubtitleSelected.
                    reservationItem.onIndexSelected(i);
                    reservationItem.onTitleSelected(itemData.getString("equipCatg"));
                    reservationItem.onSubtitleSelected(itemData.getString("equipClass"));
                    reservationItem.setTitle(itemData.getString("equipDesc"));
                    // qtyResv is read as an int; a non-numeric value throws and ends parsing at
                    // this row.
                    reservationItem.setIndex(itemData.getInt("qtyResv"));
                    reservationItem.setSubtitle(itemData.getString("estRentalAmt"));
                    pendingItemsList.add(reservationItem);
                }
            } else {
                pendingItemsList = null;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pendingItemsList;
    }
    /**
     * Needs both views bound; the callback and onCreateView only call it once they are non-null.
     */
    private void showReservationList(ArrayList<TileData> reservationItems) {
        if (reservationItems != null && reservationItems.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            reservationList.setVisibility(View.VISIBLE);
            reservationAdapter = new RequestDetailsAdapter(getActivity(), reservationItems);
            reservationList.setAdapter(reservationAdapter);
        }else{
            reservationList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountStore = UserSession.getInstance(getActivity());
        Bundle bundleObject = getArguments();
        String appId = "retrieveOpenReservationDetails";
        // The key is computed here, at onCreate time, and appended together with appid to
        // whichever URL branch applies.
        String appIdKey = RequestSigner.signForCurrentTime("retrieveOpenReservationDetails");
        if(bundleObject != null){
            requestNumber = bundleObject.getString("reqNo");
            // ESP users are looked up by pickup location sent as customerNumber; this requires it
            // to be non-empty.
            if(accountStore.isEspUser()) {
                if (accountStore.getPickupLocation() != null && !accountStore.getPickupLocation().equalsIgnoreCase("")) {
                    reservationUrl = reservationUrl + accountStore.getCountry() + "&customerNumber=" + accountStore.getPickupLocation() + resvNumberParam + requestNumber + "&appid=" + appId + "&key=" + appIdKey;
                }
            }else {
                if(accountStore.getDuration() != null && accountStore.getState() != null) {
                    // Other users are looked up by the upper-cased getState() value as
                    // licenseState and the getDuration() value as licenseNumber. Both must be
                    // non-null.
                    reservationUrl = reservationUrl + accountStore.getCountry() + "&licenseState=" + accountStore.getState().toUpperCase() + "&licenseNumber=" + accountStore.getDuration().toUpperCase() + resvNumberParam + requestNumber + "&appid=" + appId + "&key=" + appIdKey;
                }
            }
        }
        // Called whether or not the URL was completed above.
        requestReservationDetails();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View reservationView = inflater.inflate(R.layout.fragment_pending, container, false);
        reservationList = (ListView) reservationView.findViewById(R.id.lvPickUpItems);
        leftHeaderImage = (ImageView) getActivity().findViewById(R.id.header_leftimage);
        leftHeaderImage.setImageResource(R.drawable.back_btn);

        headerTitleView = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        // String concatenation turns a null requestNumber into "# null" when there were no
        // arguments.
        headerTitleView.setText("# " + requestNumber);

        noDataLayout = (RelativeLayout) reservationView.findViewById(R.id.rl_no_data);
        // Covers the response arriving before the view existed; if it arrives later, the callback
        // shows the list itself.
        if (reservationLoaded) {
            showReservationList(reservationItems);
        }
        return reservationView;
    }

}
