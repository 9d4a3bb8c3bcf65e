/*
 * Shows the solution categories as a grid and, on a tap, asks the parent container to open that
 * category's details page. onCreate builds the list from nine fixed titles and wraps it in an
 * adapter, which onCreateView attaches to the grid. onResume and onPause start and stop Adobe
 * Mobile lifecycle collection, and onResume also records a page-state hit for this screen.
 */
package com.lansara.hercmobileapp.solutions.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.n.a.SolutionAdapter;
import com.lansara.hercmobileapp.n.b.SolutionItem;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;

import java.util.ArrayList;

public class SolutionsHomeFragment extends SolutionsBaseFragment implements AdapterView.OnItemClickListener {

    private SolutionAdapter adapter;
    private ArrayList<SolutionItem> items;
    GridView gridView;

    public SolutionsHomeFragment() {
        new BitmapCache();
        // Created here so that populateCategories in onCreate has a list to fill.
        items = new ArrayList<SolutionItem>();
        new ArrayList<>();


    }

    private void populateCategories() {


        String[]  sArr = {"CLIMATE CONTROL","POWER GENERATION","ENTERTAINMENT","PROCONTRACTOR","FLOOR CARE & SURFACE PREP","PUMP","GOVERNMENT","REMEDIATION & RESTORATION","INDUSTRIAL"};
        // Each title becomes one SolutionItem in display order. The title is also what a tap
        // passes on as the selected solution.
        for (int i=0; i < sArr.length; i++){
            SolutionItem item = new SolutionItem();
            item.title = sArr[i];
            items.add(item);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is filled before the adapter is built from it in the next step.
        populateCategories();

        adapter = new SolutionAdapter(getActivity(), items, R.layout.soltionsgrid_singleitem);
        // The Adobe Mobile config gets the activity context here, before onResume collects
        // lifecycle data.
        Config.setContext(getActivity());
        Config.setDebugLogging(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_solutions_home, container, false);

        gridView = (GridView) view.findViewById(R.id.solgridView);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        items = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle collection resumes here and is paused in onPause, keeping the two calls
        // paired.
        Config.collectLifecycleData(getActivity());
        // Tracks the page state "solution:mainpage" with context data that the user session
        // supplies for that page.
        Analytics.trackState("solution:mainpage", UserSession.getInstance(getActivity()).getPageStatusMap("solution:mainpage"));

    }

    @Override
    public void onPause() {
        super.onPause();

        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {


        // The tapped title opens the details page with "solutions" as the previous page. If the
        // parent is not a SolutionsContainerFragment, the cast fails and the tap is ignored.
        try {
            ((SolutionsContainerFragment) getParentFragment()).navigateTo("solutiondetailsfragment", items.get(position).title, "solutions");
        }catch (ClassCastException e){
            //do nothing
        }
    }
}
