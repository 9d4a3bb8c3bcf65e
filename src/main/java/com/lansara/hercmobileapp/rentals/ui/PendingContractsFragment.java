/*
 * Shows a list of contracts in a ListView, or a no-data layout when there are none. On first
 * creation the list comes from the "ContractsArr" argument. Later it comes from the field or from
 * saved instance state, because onViewCreated clears the argument bundle once the first view is
 * built. A floating button scrolls back to the top and is shown only after the list has scrolled
 * far enough. onResume and onPause drive Adobe Mobile lifecycle collection and page tracking.
 */
package com.lansara.hercmobileapp.rentals.ui;

import com.adobe.mobile.Config;
import com.adobe.mobile.Analytics;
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
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.rentals.adapter.ContractsListAdapter;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.AppLogger;

import java.util.ArrayList;

public class PendingContractsFragment extends BaseFragment {
    private ListView listView;
    private ContractsListAdapter contractsAdapter;
    private ArrayList<Contract> contracts;
    Bundle arguments = null;
    private ImageView headerImage;
    private RelativeLayout noDataLayout;

    public ArrayList<Contract> getContracts() {
        return this.contracts;
    }

    public void setContracts(ArrayList<Contract> contracts2) {
        this.contracts = contracts2;
    }

    /**
     * Must be called after onCreateView has bound listView and noDataLayout. A null or empty list
     * shows the no-data layout; otherwise each call makes a new adapter and replaces the old one.
     */
    public void displayContracts(ArrayList<Contract> mContractsArr) {
        AppLogger.debug("Contractsfragment", "setListItems           ENTER");
        if (mContractsArr == null || mContractsArr.size() <= 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        AppLogger.debug("Contractsfragment", "setListItems           mContractsArr.zise==" + mContractsArr.size());
        listView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        this.contractsAdapter = new ContractsListAdapter(getActivity(), mContractsArr);
        this.listView.setAdapter(this.contractsAdapter);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final FloatingActionButton fab;
        View view = inflater.inflate(R.layout.fragment_pending, viewGroup, false);
        arguments = getArguments();
        UserSession.getInstance(getActivity());
        if (arguments != null) {
            // A bundle emptied by onViewCreated falls through to the contracts already held in the
            // field.
            if (!arguments.isEmpty()) {
                setContracts(arguments.getParcelableArrayList("ContractsArr"));
                contracts = getContracts();
            } else if (getContracts() != null && getContracts().size() > 0) {
                this.contracts = getContracts();
            }
        } else if (getContracts() != null && getContracts().size() > 0) {
            this.contracts = getContracts();
        }
        // Saved state is used only when neither the arguments nor the field supplied a list.
        if (contracts == null && savedInstanceState != null) {
            setContracts(savedInstanceState.<Contract>getParcelableArrayList("ContractsArr"));
        }
        // Looked up in the activity's layout, not in this fragment's view, so the host activity
        // must contain header_rightimage.
        headerImage = getActivity().findViewById(R.id.header_rightimage);
        headerImage.setImageResource(R.drawable.search);
        listView = (ListView) view.findViewById(R.id.lvPickUpItems);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        AppLogger.debug("Contractsfragment", "onCreate View Contracts fragment");
        displayContracts(contracts);
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPositionFromTop(0, 0);
            }
        });
        // Show the scroll-to-top button only after scrolling past 1500 px
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // With no rows there is no child, and the button keeps its current visibility.
                View view = listView.getChildAt(0);
                if (view != null) {
                    // Estimates scroll distance as if every row had the first visible row's
                    // height. At position 10 with 160 px rows and a top of -100 this gives 100 +
                    // 1600 = 1700, which shows the button.
                    int scrollY = (-view.getTop()) + (listView.getFirstVisiblePosition() * view.getHeight());
                    if (scrollY > 1500) {
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        fab.setVisibility(View.GONE);
                    }
                }
            }
        });
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (arguments != null) {
            // getArguments returns the fragment's own bundle, so clearing it makes later
            // onCreateView calls skip the argument path.
            arguments.clear();
        }
        arguments = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contracts != null) {
            // Saved under the same "ContractsArr" key that onCreateView reads back.
            outState.putParcelableArrayList("ContractsArr", contracts);
        }
    }

    public void onPause() {
        AppLogger.debug("Contractsfragment", "onCreateContracts on Pause fragment");
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    public void onResume() {
        AppLogger.debug("Contractsfragment", "onCreateContracts on Resume fragment");
        super.onResume();
        // Pairs with pauseCollectingLifecycleData in onPause; the state name is also the key
        // passed to getPageStatusMap.
        Config.collectLifecycleData(getActivity());
        Analytics.trackState("myaccount:dashboards::contracts:", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::contracts:"));
    }
}
