/*
 * Offers two entries for one purchase order, open invoices and paid invoices. Each tap builds a
 * PoInvoiceFragment with PO_NUMBER, IS_OPEN and IS_UPDATED arguments. It then swaps that fragment
 * into po_frag_container through the parent fragment's manager and adds the change to the back
 * stack, so Back returns to this screen. Both arrow icons are tinted with the yellow color.
 */
package com.lansara.hercmobileapp.po.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.BaseFragment;

/**
 * PO invoice navigation fragment
 */
public class PoNavigationFragment extends BaseFragment {

	/**
	 * Read from the arguments in onCreateView and copied into each invoice screen's arguments.
	 */
	private String poNumber;
	/**
	 * Passed on to each invoice screen, which sets AppSession.enableFeatureF when it is true.
	 */
	private boolean isUpdated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_po_view_invoices_navigation, container, false);
		// Read each time the view is created, so the click handlers below use the values of the
		// current view.
		poNumber = getArguments().getString("PO_NUMBER");
		isUpdated = getArguments().getBoolean("IS_UPDATED");
		ImageView arrowOpenInvoice = (ImageView) view.findViewById(R.id.arrow_open_invoice);
		ImageView arrowPaidInvoice = (ImageView) view.findViewById(R.id.arrow_paid_invoice);
		
		final RelativeLayout openInvoiceNavigation = view.findViewById(R.id.open_invoice_navigation);
		final RelativeLayout paidInvoiceNavigation = view.findViewById(R.id.paid_invoice_navigation);

		openInvoiceNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment fragment = new PoInvoiceFragment();
				Bundle args = new Bundle();
				args.putString("PO_NUMBER", poNumber);
				args.putBoolean("IS_OPEN", true);
				args.putBoolean("IS_UPDATED", isUpdated);
				fragment.setArguments(args);

				// Show the open invoices in the PO container
				FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
				transaction.replace(R.id.po_frag_container, fragment, null);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		paidInvoiceNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment fragment = new PoInvoiceFragment();
				Bundle args = new Bundle();
				args.putString("PO_NUMBER", poNumber);
				args.putBoolean("IS_OPEN", false);
				args.putBoolean("IS_UPDATED", isUpdated);
				fragment.setArguments(args);

				// Show the paid invoices in the PO container
				FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
				transaction.replace(R.id.po_frag_container, fragment, null);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		// getColor without a theme reads the color as defined in the resources. SRC_ATOP keeps
		// each arrow's shape and paints its pixels in that color.
		int iconColor = getActivity().getResources().getColor(R.color.yellow);
		arrowOpenInvoice.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
		arrowPaidInvoice.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
		return view;
	}

}
