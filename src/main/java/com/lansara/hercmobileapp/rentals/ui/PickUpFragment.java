/*
 * Shows a list of contracts in a ListView, or a no-data panel when there are none, and adds a
 * scroll-to-top button. onCreateView looks for the list in three places, in order. It takes the
 * "PickUpArr" argument first, then a list set earlier through setPickUpItems, then saved state
 * under the same key. onViewCreated then empties the arguments, so a later view rebuild keeps the
 * list held in the field. onSaveInstanceState writes that field back under "PickUpArr", and
 * onResume and onPause start and pause analytics lifecycle collection.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.rentals.adapter.ContractsListAdapter;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.util.AppLogger;

import java.util.ArrayList;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

public class PickUpFragment extends BaseFragment {

	private ArrayList<Contract> pickUpItems;
	private RelativeLayout noDataLayout;
	private ContractsListAdapter pickUpAdapter;
	Bundle fragmentArgs;

	private ImageView headerImage;
	private ListView pickUpListView;

	public ArrayList<Contract> getPickUpItems() {
		return pickUpItems;
	}

	public void setPickUpItems(ArrayList<Contract> pickUpItems) {
		this.pickUpItems = pickUpItems;
	}

	/**
	 * Call this only after onCreateView has looked up the list and the no-data layout, because it
	 * uses both. A null or empty list hides the list and shows the no-data panel. Otherwise a new
	 * adapter is built around the given list on each call.
	 */
	public void setListItems(ArrayList<Contract> mPICKUPArr) {
		if (mPICKUPArr != null && mPICKUPArr.size() > 0) {
			AppLogger.debug("Pickupfragment",
					"setListItems           mPICKUPArr.zise==" + mPICKUPArr.size());
			pickUpListView.setVisibility(ListView.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			pickUpAdapter = new ContractsListAdapter(getActivity(), mPICKUPArr);
			pickUpListView.setAdapter(pickUpAdapter);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			pickUpListView.setVisibility(ListView.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pending, container, false);

		fragmentArgs = getArguments();
		if (null != fragmentArgs) {
			if (!fragmentArgs.isEmpty()) {
				pickUpItems = fragmentArgs.getParcelableArrayList("PickUpArr");
				setPickUpItems(pickUpItems);
			} else if (getPickUpItems() != null && getPickUpItems().size() > 0) {
				pickUpItems = getPickUpItems();
			}
		} else if (getPickUpItems() != null && getPickUpItems().size() > 0) {
			pickUpItems = getPickUpItems();
		}
		// Saved state is read only when neither the arguments nor the field gave a non-empty list,
		// for example once the arguments have been cleared and the field is empty.
		if ((pickUpItems == null || pickUpItems.isEmpty()) && savedInstanceState != null) {
			pickUpItems = savedInstanceState.getParcelableArrayList("PickUpArr");
		}

		headerImage = (ImageView) this.getActivity().findViewById(R.id.header_rightimage);
		// Resource id 0 removes whatever image the activity's header shows.
		headerImage.setImageResource(0);
		pickUpListView = (ListView) v.findViewById(R.id.lvPickUpItems);
		noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_no_data);
		setListItems(pickUpItems);

		final FloatingActionButton fab = (FloatingActionButton) v
				.findViewById(R.id.fab);

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickUpListView.smoothScrollToPositionFromTop(0, 0);
			}
		});

		// Show the scroll-to-top button only once the list is scrolled far down
		pickUpListView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						View topChild = pickUpListView.getChildAt(0);
						if (topChild != null) {
							// This estimates how far the list has scrolled, taking every row to be
							// as tall as the top visible one. For example, first position 10, row
							// height 160 and top -40 give 10*160+40 = 1640, which is past 1500, so
							// the button shows.
							int offSet = pickUpListView
									.getFirstVisiblePosition()
									* topChild.getHeight() - topChild.getTop();
							if (offSet > 1500)
								fab.setVisibility(View.VISIBLE);
							else
								fab.setVisibility(View.GONE);
						}

					}
				});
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
		// Each resume restarts lifecycle collection, which onPause pauses again, and records the
		// pickup dashboard state with context data from the user session.
		Config.collectLifecycleData(getActivity());
		Analytics
				.trackState("myaccount:dashboards::pickup:",
						UserSession
								.getInstance(getActivity())
								.getContextData("myaccount:dashboards::pickup:"));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (fragmentArgs != null) {
			// Emptying the arguments makes a later onCreateView on this instance take the
			// empty-arguments branch instead of rereading the original list.
			fragmentArgs.clear();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when the field is null, so a restore finds no list and shows the
		// no-data panel.
		if (pickUpItems != null) {
			outState.putParcelableArrayList("PickUpArr", pickUpItems);
		}
	}
}
