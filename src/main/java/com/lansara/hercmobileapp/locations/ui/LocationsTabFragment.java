/*
 * Builds the locations screen as a three-tab host: nearby branches, branches by state or province,
 * and favorites, each loading its own child fragment. Tab labels are custom bold text views sized
 * from the screen height, and a shared color routine repaints the tab strip on every selection
 * change so only the current tab is white.
 */
package com.lansara.hercmobileapp.locations.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;

public class LocationsTabFragment extends LocationBaseFragment {

	private FragmentTabHost mTabHost;


	// Grey background for every tab, white for the selected one
	public static void updateTabColors(final TabHost tabHost) {
		 // Resetting every tab to grey first clears the white from the previously selected tab, so
		 // the next step leaves exactly one white tab.
		 for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			 tabHost.getTabWidget()
					 .getChildAt(i)
					 .setBackgroundColor(
							 Color.parseColor("#e9e9e9"));
		 }
		 tabHost.getTabWidget()
		 		.getChildAt(tabHost.getCurrentTab())
		 		.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}
	
	/**
	 * Height is a fixed share of the screen height with integer division: a 1920-pixel-tall phone
	 * gets 1920 / 11 = 174 px, a tablet of the same height 1920 / 13 = 147 px.
	 */
	public HertzDINNextLTProBoldTxtView createTabIndicator(String title) {
		HertzDINNextLTProBoldTxtView tab = new HertzDINNextLTProBoldTxtView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setAllCaps(false);
		tab.setBackgroundColor(Color.LTGRAY);
		// getDimension already returns pixels, so the size is applied in raw pixel units rather
		// than scaled again.
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.text_medium));
		if(getResources().getBoolean(R.bool.isTabletRes))
			tab.setHeight(getContext().getResources().getDisplayMetrics().heightPixels / 13);
		else
			tab.setHeight(getContext().getResources().getDisplayMetrics().heightPixels / 11);
		return tab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_locations_list_view, container,
				false);


		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; child fragments go into the realtabcontent
		// container under this fragment's child manager.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

		// Only the Nearby tab receives this fragment's arguments; the other tabs start with none.
		if (getArguments() != null) {
			mTabHost.addTab(mTabHost.newTabSpec("fragmenta")
							.setIndicator(createTabIndicator("Nearby")),
					NearbyLocationsFragment.class, getArguments());

		} else {

			mTabHost.addTab(mTabHost.newTabSpec("fragmenta")
							.setIndicator(createTabIndicator("Nearby")),
					NearbyLocationsFragment.class, null);
		}


		// The second tab shows the same fragment either way; only its label depends on the country
		// code.
		if (AppUrls.COUNTRY_CODE.equals("CA")) {
			mTabHost.addTab(mTabHost.newTabSpec("fragmentb")
							.setIndicator(createTabIndicator("By Province")),
					StateLocationsFragment.class, null);
		} else {
			mTabHost.addTab(mTabHost.newTabSpec("fragmentb")
							.setIndicator(createTabIndicator("By State")),
					StateLocationsFragment.class, null);
		}

		mTabHost.addTab(mTabHost.newTabSpec("fragmentc")
						.setIndicator(createTabIndicator("Favorites")),
				FavoriteLocationsFragment.class, null);
		// Painted once after all tabs exist so the first, initially selected tab starts white.
		updateTabColors(mTabHost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tab) {
				updateTabColors(mTabHost);
			}
		});

		return view;
	}
}
