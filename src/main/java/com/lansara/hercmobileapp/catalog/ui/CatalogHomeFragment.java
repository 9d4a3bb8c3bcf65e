/*
 * Shows one grid tile per catalog category, pairing each name with the icon at the same index in
 * categoryIcons. Tapping an ordinary tile asks the parent CatalogContainerFragment to open the
 * subcategory list for that name and records an Adobe Analytics action; the pre-owned tile opens a
 * web page instead. Resume and pause start and stop Adobe lifecycle data collection, and each
 * resume records the "catalog:mainpage" state.
 */
package com.lansara.hercmobileapp.catalog.ui;

import com.adobe.mobile.Config;
import com.adobe.mobile.Analytics;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.e.a.GridAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * This is the Home Fragment of Catalog feature.
 * It shows users all the categories available, as a GridView.
 */

public class CatalogHomeFragment extends CatalogBaseFragment  implements AdapterView.OnItemClickListener,View.OnClickListener
{

    GridView categoryGrid;
    private ArrayList<String> categoryNames = new ArrayList<String>();
    /**
     * Index-aligned with categoryNames: both hold 13 entries, so a new category needs an entry in
     * each at the same position.
     */
    int[] categoryIcons = {R.drawable.aerial,R.drawable.remediation_restoration,R.drawable.air_compressor,R.drawable.material_handling,R.drawable.climate_control,R.drawable.power_generation,R.drawable.compaction_paving,R.drawable.contractor_tools,R.drawable.concrete_masonry,R.drawable.pump,R.drawable.earthmoving,R.drawable.trucks_trailers,2131231169};

	/**
	 * Appends without clearing, and is called only from onCreate.
	 */
	private void populateCategories()
	{
		categoryNames.add("Aerial");
		categoryNames.add("Floor Care & Surface Prep");
		categoryNames.add("Air Compressors & Tools");
		categoryNames.add("Material Handling");
		categoryNames.add("Climate Control");
		categoryNames.add("Power Generation");
		categoryNames.add("Compaction & Paving");
		categoryNames.add("ProContractor");
		categoryNames.add("Concrete & Masonry");
		categoryNames.add("Pump");
		categoryNames.add("Earthmoving");
		categoryNames.add("Trucks & Trailers");
		categoryNames.add("Pre-Owned Equipment");
	}
	
	
	  @Override
			    public void onActivityCreated(Bundle savedState) {
			        super.onActivityCreated(savedState);
			        

			    }

		    @Override
			    public void onCreate(Bundle savedInstanceState)
			    {
			    	super.onCreate(savedInstanceState);
			        populateCategories();
					// Adobe Config gets the activity context here, before onResume collects
					// lifecycle data with it.
					Config.setContext(getActivity());
					Config.setDebugLogging(Boolean.TRUE);

			    }

			    @Override
			    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
			        View root = inflater.inflate(R.layout.fragment_catalog_home, container, false);

			        // Uses the names filled in onCreate, which runs before onCreateView.
			        GridAdapter adapter = new GridAdapter(getActivity(), categoryNames, categoryIcons, R.layout.cataloggrid_singleitem);
					categoryGrid = (GridView) root.findViewById(R.id.catloggridView);
					categoryGrid.setAdapter(adapter);
					categoryGrid.setOnItemClickListener(this);


			        return root;
			    }

			    @Override
			    public void onPause() {

			        super.onPause();
					// Paired with collectLifecycleData in onResume.
					Config.pauseCollectingLifecycleData();

			    }

						    @Override
			    public void onResume() {
			        
													
						super.onResume();
						
								Config.collectLifecycleData(getActivity());
								
								// The page status map for the same state name comes from the user
								// session.
								Analytics.trackState("catalog:mainpage",
										UserSession.getInstance(getActivity()).getPageStatusMap("catalog:mainpage"));

							}






			    @Override
				public void onClick(View v) {
			        try {
			            // Launches SalesWebViewActivity.
			            startActivity(new Intent(getActivity(), SalesWebViewActivity.class));
			        } catch (ClassCastException e) {

			        }
			    }

				@Override
				public void onDetach() {
			        super.onDetach();
					// Drops both lists when the fragment leaves its activity; a new instance
					// builds them again in onCreate.
					categoryNames = null;
					categoryIcons = null;
			    }

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Positions match list indexes because the adapter was given this same list.
					String categoryName = categoryNames.get(position);
			        // the last tile opens the pre-owned equipment site in a browser
			        if (position == 12 || (categoryName != null && categoryName.equals("Pre-Owned Equipment"))) {
			            try {
			                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://used.equipment-sales.example/")));
			            } catch (ClassCastException e) {

			            }
			        } else {
			            // The cast requires this fragment to be a child of
			            // CatalogContainerFragment. On ClassCastException nothing opens and no
			            // analytics action is sent. Example: tapping position 0 passes "Aerial" as
			            // the header.
			            try {
			                ((CatalogContainerFragment) getParentFragment()).navigateToCatalogScreens("subcategoryslist", categoryName,null);

							HashMap<String, Object> subCategoryMap = new HashMap<String, Object>();
							subCategoryMap.put("hercApp.searchCatalog", categoryName);
							Analytics.trackAction(
									"hercApp.searchCatalog", subCategoryMap);

			            } catch (ClassCastException e) {
			                e.printStackTrace();
			            }
			        }
				}	   		
}
