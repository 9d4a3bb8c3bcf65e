/*
 * Shows pending requests through PendingItemsAdapter. Phones get a ListView and tablets a
 * GridView, both handled as one AbsListView; a no-data panel shows when there are no items. Items
 * come from the "PendingArr" argument, then the field set through setPendingItems, then saved
 * instance state. onViewCreated clears the arguments after first use, and onSaveInstanceState
 * stores the list under the same key. The header image becomes a search icon, and a floating
 * button scrolls back to the top once the list is scrolled far enough.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.m.b.PendingRequest;
import com.lansara.hercmobileapp.rentals.adapter.PendingItemsAdapter;

import java.util.ArrayList;

public class PendingFragment extends BaseFragment {

    /**
     * Typed as AbsListView so the adapter, scroll-to-top and scroll tracking code is the same for
     * the phone list and the tablet grid.
     */
    private AbsListView pendingList;
    private ImageView rightHeaderImage;
    private PendingItemsAdapter pendingAdapter;
    private RelativeLayout noDataLayout;
    private ArrayList<PendingRequest> pendingItems;
    /**
     * Kept so onViewCreated can clear the arguments once they have been read.
     */
    Bundle bundleArgs;

    public ArrayList<PendingRequest> getPendingItems() {
        return pendingItems;
    }

    public void setPendingItems(ArrayList<PendingRequest> pendingItems) {
        this.pendingItems = pendingItems;
    }

    /**
     * Must run after the list and the no-data panel are bound in onCreateView. When empty, the
     * list becomes INVISIBLE, which keeps its layout space, rather than GONE.
     */
    public void showPendingList(ArrayList<PendingRequest> pendingArrayList) {
        if (pendingArrayList != null && pendingArrayList.size() > 0) {
            pendingList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            pendingAdapter = new PendingItemsAdapter(getActivity(), pendingArrayList);
            pendingList.setAdapter(pendingAdapter);

        } else {
            pendingList.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View pendingView = inflater.inflate(R.layout.fragment_pending,
                container, false);
        // Non-empty arguments take precedence. After they are cleared, the field's list is reused,
        // and saved state is tried only if both give nothing.
        bundleArgs = getArguments();
        if(bundleArgs != null) {
            if (!(bundleArgs.isEmpty())) {
                pendingItems = bundleArgs.getParcelableArrayList("PendingArr");
                setPendingItems(pendingItems);
            } else if (getPendingItems() != null && getPendingItems().size() > 0) {
                pendingItems = getPendingItems();
            }
        } else if (getPendingItems() != null && getPendingItems().size() > 0) {
            pendingItems = getPendingItems();
        }
        if ((pendingItems == null || pendingItems.isEmpty()) && savedInstanceState != null) {
            pendingItems = savedInstanceState.getParcelableArrayList("PendingArr");
        }
        rightHeaderImage = (ImageView) getActivity().findViewById(R.id.header_rightimage);
        rightHeaderImage.setImageResource(R.drawable.search);
        // The isTabletRes boolean resource picks the widget. The unused one of the two widgets in
        // the shared layout is hidden, so only one is ever visible.
        if (!getResources().getBoolean(R.bool.isTabletRes)) {
            pendingList = (ListView) pendingView.findViewById(R.id.lvPickUpItems);
            GridView gridView = (GridView) pendingView.findViewById(R.id.lvPickUpItemsGridView);
            gridView.setVisibility(View.GONE);
        } else {
            pendingList = (GridView) pendingView.findViewById(R.id.lvPickUpItemsGridView);
            ListView listView = (ListView) pendingView.findViewById(R.id.lvPickUpItems);
            listView.setVisibility(View.GONE);
        }
        noDataLayout = (RelativeLayout) pendingView.findViewById(R.id.rl_no_data);

        showPendingList(pendingItems);

        final FloatingActionButton fab = (FloatingActionButton)pendingView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works for both the ListView and the GridView, because
                // smoothScrollToPositionFromTop is defined on AbsListView.
                pendingList.smoothScrollToPositionFromTop(0,0);
            }
        });

        pendingList.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View childAt = pendingList.getChildAt(0);
                if (childAt != null) {
                    // Same offset estimate as the overdue list: hidden part of the first child
                    // plus first visible position times child height. The button shows above 1500
                    // pixels.
                    int top = -childAt.getTop() + pendingList.getFirstVisiblePosition() * childAt.getHeight();
                    fab.setVisibility((top > 1500) ? View.VISIBLE : View.GONE);
                }
            }
        });
        return pendingView;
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
        Analytics.trackState("myaccount:dashboards::pending",UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::pending"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Empties the argument Bundle so a later view recreation takes the field or saved-state
        // path.
        if (bundleArgs != null) {
            bundleArgs.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "PendingArr" key that onCreateView reads back from saved state.
        if (pendingItems != null) {
            outState.putParcelableArrayList("PendingArr", pendingItems);
        }
    }
}
