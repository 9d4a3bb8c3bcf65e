/*
 * Shows the overdue contracts in a list through ContractsListAdapter, or a no-data panel when
 * there are none. The list comes from the "OverDueArr" argument. Failing that, it comes from the
 * field set through setOverdueItems, and as a last resort from saved instance state. onViewCreated
 * clears the arguments after the first use, so later view recreations fall back to the field or
 * the saved state. onSaveInstanceState writes the list back under the same key. A floating button
 * scrolls back to the top and appears only after the list has scrolled well down.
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

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.rentals.adapter.ContractsListAdapter;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.account.UserSession;

import java.util.ArrayList;

public class OverdueFragment extends BaseFragment {

    private ListView overdueList;
    private ContractsListAdapter overdueAdapter;
    private RelativeLayout noDataLayout;
    private ArrayList<Contract> overdueItems;
    private ImageView rightHeaderImage;
    /**
     * Kept as a field so onViewCreated can clear the same Bundle after the view is built.
     */
    Bundle bundleArgs;


    public ArrayList<Contract> getOverdueItems() {
        return overdueItems;
    }

    public void setOverdueItems(ArrayList<Contract> overdueItems) {
        this.overdueItems = overdueItems;
    }

    /**
     * Needs overdueList and noDataLayout to be bound already, so it is only safe to call after
     * onCreateView has looked them up. Each call builds a new adapter over the given list.
     */
    public void showOverdueList(ArrayList<Contract> mOvrDueArr) {
        if (mOvrDueArr != null && mOvrDueArr.size() > 0) {
            AppLogger.debug("Overduefragment","setListItems           mOVerDUEArr.zise=="+mOvrDueArr.size());
            overdueList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            overdueAdapter = new ContractsListAdapter(getActivity(), mOvrDueArr);
            overdueList.setAdapter(overdueAdapter);
        }else {
            noDataLayout.setVisibility(View.VISIBLE);
            overdueList.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View overdueView = inflater.inflate(R.layout.fragment_pending,
                container, false);

        // Precedence: non-empty arguments win. After the arguments are cleared, a list already
        // held by the field is reused.
        bundleArgs = getArguments();
        if(bundleArgs != null) {
            if (!(bundleArgs.isEmpty())) {
                overdueItems = bundleArgs.getParcelableArrayList("OverDueArr");
                setOverdueItems(overdueItems);
            } else if (getOverdueItems() != null && getOverdueItems().size() > 0) {
                overdueItems = getOverdueItems();
            }
        } else if (getOverdueItems() != null && getOverdueItems().size() > 0) {
            overdueItems = getOverdueItems();
        }

        // Saved state is read only when nothing usable came from the arguments or the field, for
        // example after the process was recreated.
        if ((overdueItems == null || overdueItems.isEmpty()) && savedInstanceState != null) {
            overdueItems = savedInstanceState.getParcelableArrayList("OverDueArr");
        }

        rightHeaderImage = (ImageView) getActivity().findViewById(R.id.header_rightimage);
        // Resource id 0 clears the shared header image, since this screen has no right-hand
        // action.
        rightHeaderImage.setImageResource(0);
        // Uses the same fragment_pending layout as the pending screen and takes only its ListView.
        overdueList = (ListView) overdueView.findViewById(R.id.lvPickUpItems);
        noDataLayout = (RelativeLayout) overdueView.findViewById(R.id.rl_no_data);

        AppLogger.debug("Overduefragment","setListItems      called internally from onCreateView()  ");

        showOverdueList(overdueItems);

        final FloatingActionButton fab = (FloatingActionButton)overdueView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overdueList.smoothScrollToPositionFromTop(0, 0);
            }
        });

        // The listener is on the view tree, so it runs for scroll changes anywhere in that tree,
        // and it re-estimates the list offset each time.
        overdueList.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View childAt = overdueList.getChildAt(0);
                if (childAt != null) {
                    // Estimates the pixel offset as rows above the first visible one times the row
                    // height, plus the hidden part of that row. This assumes rows of equal height.
                    // Example: first visible position 10, height 200, top -50 gives 50 + 2000 =
                    // 2050, which is above 1500, so the button shows.
                    int top = -childAt.getTop() + overdueList.getFirstVisiblePosition() * childAt.getHeight();
                    fab.setVisibility((top > 1500) ? View.VISIBLE : View.GONE);
                }
            }
        });
        return overdueView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(getActivity());
        Analytics.trackState("myaccount:dashboards::overdue",UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::overdue"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Clearing the arguments makes the next onCreateView see an empty Bundle and take the
        // field or saved-state branch instead of re-reading the old argument list.
        if (bundleArgs != null) {
            bundleArgs.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no list, so restore then yields null and the no-data
        // panel shows.
        if (overdueItems != null) {
            outState.putParcelableArrayList("OverDueArr", overdueItems);
        }
    }
}
