/*
 * Shows the branches of one state in a list and opens a branch's detail screen on tap. onCreate
 * takes the nearby branches from the shared LocationStore and keeps those whose state equals the
 * "state" argument. onCreateView binds that subset to the list and sets the store's query to the
 * same code. A tap sends the branch code, zip, position, coordinates and, when known, the store's
 * current location to LocationDetailActivity, then records an analytics action.
 */
package com.lansara.hercmobileapp.locations.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.locations.adapter.LocationListAdapter;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.util.AppSession;
import com.adobe.mobile.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * list of branches in the selected state
 */
public class LocationStateListFragment extends LocationBaseFragment {
    private ListView storeList = null;
    /**
     * branches is the store's full nearby list. stateBranches is the filtered subset in the same
     * order, and list positions index into it.
     */
    private ArrayList<BranchInfo> branches = null, stateBranches = null;
    private LocationListAdapter branchAdapter = null;
    private String stateCode = null;

    private LocationStore branchManager = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        branchManager = LocationStore.getInstance(getActivity());
        branches = branchManager.getNearbyLocations();
        stateBranches = new ArrayList<>();
        // Needs arguments holding a "state" entry, as LocationContainerFragment sets for
        // "locationstatelist". Matching below is an exact, case-sensitive equals.
        stateCode = getArguments().getString("state");
        for (BranchInfo b : branches) {
            if (b.getState().equals(stateCode)) {
                stateBranches.add(b);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_locations_statelist, container,
                false);
        storeList = (ListView) v.findViewById(R.id.store_list);
        branchManager.setQuery(stateCode);
        // With no match the list gets no adapter and stays empty, so the click listener below
        // never receives a tap.
        if (!stateBranches.isEmpty()) {
            branchAdapter = new LocationListAdapter(getActivity(), stateBranches, branchManager);
            storeList.setAdapter(branchAdapter);
        }
        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int index, long arg3) {
                // Marks the page key as the detail screen before this list is left.
                AppSession.setEmailAddress("locationdetail");
                Intent i;

                i = new Intent(LocationStateListFragment.this.getActivity(),
                        LocationDetailActivity.class);
                // index is valid for stateBranches because the adapter was built from that same
                // list.
                i.putExtra("BRANCH_CODE", stateBranches.get(index).getBranchCode());
                i.putExtra("ZIP_CODE", stateBranches.get(index).getZipCode());
                i.putExtra("POSITION", index);
                i.putExtra("CURRENT_STATE", "locationstatelist");
                i.putExtra("LAT", stateBranches.get(index).getLatitude());
                i.putExtra("LNG", stateBranches.get(index).getLongitude());

                // The user's location extras are added only when the store has one. The branch's
                // own LAT and LNG are always sent.
                if (branchManager.getLocation() != null) {
                    i.putExtra("LATITUDE", branchManager.getLocation().latitude);
                    i.putExtra("LONGITUDE", branchManager.getLocation().longitude);
                }
                startActivity(i);

                HashMap<String, Object> facebookParams = new HashMap<String, Object>();
                facebookParams.put("hercApp.search.locationByState", stateBranches.get(index).getName());
                Analytics.trackAction("hercApp.search.locationByState", facebookParams);

            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
