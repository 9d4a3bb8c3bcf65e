/*
 * Shows the open branch locations from the shared location store as a list, or a no-data message
 * when there are none. Tapping a row opens the detail screen with that branch's codes and
 * coordinates, plus the user's position when the store has one, and records the choice as an
 * analytics action. Resume and pause start and stop analytics lifecycle collection and log the
 * nearby results page view.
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

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.locations.adapter.LocationListAdapter;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.util.ArrayList;
import java.util.HashMap;

public class NearbyLocationsFragment extends LocationBaseFragment {

	private ListView storeList = null;
	private ArrayList<BranchInfo> locations = null;

	private LocationListAdapter adapter = null;
	private LocationStore locationRepository = null;
	private HertzGothamNarrowBookTxtView noDataView;

	public NearbyLocationsFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once per fragment creation and reused by onCreateView and the click handler.
		locationRepository = LocationStore.getInstance(getActivity());
		Config.setContext(getActivity());
		Config.setDebugLogging(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_locations_nearby, container,
				false);

		storeList = (ListView) view.findViewById(R.id.store_list);
		noDataView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.no_data);
		locations = locationRepository.getOpenLocations();
		// A null list and an empty list take the same path: the list is hidden and the no-data
		// view shown instead.
		if (locations != null && locations.size() > 0) {

			// The adapter is built from this same list, so a row position indexes directly into
			// locations in the click handler.
			adapter = new LocationListAdapter(getActivity(), locations,
					locationRepository);
			storeList.setAdapter(adapter);
			storeList.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.VISIBLE);
			storeList.setVisibility(View.GONE);

		}
		storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Branch coordinates go in LAT and LNG; the user's own position goes in LATITUDE
				// and LONGITUDE only when the store has one, and is left out otherwise.
				Intent detailIntent = new Intent(getActivity(),
						LocationDetailActivity.class);
				detailIntent.putExtra("BRANCH_CODE",
						((BranchInfo) locations.get(position)).getBranchCode());
				detailIntent.putExtra("ZIP_CODE",
						((BranchInfo) locations.get(position)).getZipCode());
				detailIntent.putExtra("POSITION", position);
				detailIntent.putExtra("CURRENT_STATE", "locationlist");
				detailIntent.putExtra("LAT",
						((BranchInfo) locations.get(position)).getLatitude());
				detailIntent.putExtra("LNG",
						((BranchInfo) locations.get(position)).getLongitude());
				if (locationRepository.getLocation() != null) {
					detailIntent.putExtra("LATITUDE",
							locationRepository.getLocation().latitude);
					detailIntent.putExtra("LONGITUDE",
							locationRepository.getLocation().longitude);
				}
				startActivity(detailIntent);
				// Tracked after the detail screen is started, carrying the tapped branch's name.
				HashMap<String,Object> linkParams=new HashMap<String, Object>();
				linkParams.put("hercApp.search.locationNearBy", ((BranchInfo) locations
						.get(position)).getBranchName());
				Analytics.trackAction("hercApp.search.locationNearBy", linkParams);
			}
		});
		AppSession.setAuthToken("locationnearbylist");

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with collectLifecycleData in onResume so lifecycle collection runs only while the
		// fragment is in the foreground.
		Config.pauseCollectingLifecycleData();
	}



	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData();
		// Logged on every resume, not only the first display, with the user session's status map
		// for this page name.
		Analytics.trackState("locations:searchresults:nearby", UserSession.getInstance(getActivity()).getPageStatusMap("locations:searchresults:nearby"));
	}


}
