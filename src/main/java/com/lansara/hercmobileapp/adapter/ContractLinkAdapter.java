/*
 * Binds a list of SearchSession entries to checkbox rows, each showing a contract label and, when
 * present, a PO label. Ticking or unticking a row writes the ready flag back onto its
 * SearchSession. It also reports that entry's getPickupDate value to the LinkContractsFragment
 * through addSelectedContract or removeSelectedContract, so the list and the fragment track the
 * same selection. The checkbox is restored from isReady on every bind, so the SearchSession list
 * decides what a recycled row shows.
 */
package com.lansara.hercmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.model.SearchSession;
import com.lansara.hercmobileapp.po.ui.LinkContractsFragment;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.util.ArrayList;

public class ContractLinkAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<SearchSession> contracts;
	/**
	 * The constructor always overwrites the starting 360; screenWidth holds the display width in
	 * pixels.
	 */
	public int itemWidth = 360, screenWidth = 0;
	LinkContractsFragment listener;

	public ContractLinkAdapter(Activity activity, ArrayList<SearchSession> linkedContracts, LinkContractsFragment fragment) {
		context = activity;
		contracts = linkedContracts;
		listener = fragment;
		DisplayMetrics d = activity.getResources().getDisplayMetrics();
		screenWidth = d.widthPixels;
		// A quarter of the screen width, halved again on tablet resources; a 1080 px wide screen
		// gives 270, or 135 on a tablet.
		itemWidth = screenWidth / 4;
		if(context.getResources().getBoolean(R.bool.isTabletRes)){
			itemWidth = itemWidth/2;
		}
	}

	@Override
	public int getCount() {
		return contracts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ContractLinkViewHolder rowHolder = null;
		// A row is inflated only when the ListView has none to recycle; the holder stored as the
		// tag saves the findViewById lookups on reuse.
		if (row == null) {
			rowHolder = new ContractLinkViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.po_link_contracts_list_item, null);
			rowHolder.contractNumber = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.contract_number);
			rowHolder.poNumber = (HertzGothamNarrowBookTxtView) row.findViewById(R.id.po_number);
			rowHolder.checkBox = (CheckBox) row.findViewById(R.id.link_contracts_cb);
			row.setTag(rowHolder);
		} else {
			rowHolder = (ContractLinkViewHolder) row.getTag();
		}

		if (contracts != null && contracts.size() > 0) {
			rowHolder.contractNumber.setText("CONTRACT #" + contracts.get(position).getPickupDate());
			if(contracts.get(position).getReturnDate()!=null && !contracts.get(position).getReturnDate().equalsIgnoreCase("")){
				rowHolder.poNumber.setVisibility(View.VISIBLE);
				rowHolder.poNumber.setText("PO #" + contracts.get(position).getReturnDate());
			}else{
				// INVISIBLE rather than GONE keeps the PO label's space in the layout.
				rowHolder.poNumber.setVisibility(View.INVISIBLE);
			}
			
			// The checkbox is restored from the model before the listener is attached; setChecked
			// does not fire an OnClickListener, so rebinding does not report the selection to the
			// fragment again.
			rowHolder.checkBox.setChecked(contracts.get(position).isReady());
			
			// A new listener replaces the one left by the row's previous item, so a click acts on
			// the position bound last.
			rowHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// By the time onClick runs the checkbox has already toggled, so isChecked
					// gives the new state.
					if(((CheckBox)v).isChecked()){
						contracts.get(position).setReady(true);
						listener.addSelectedContract(contracts.get(position).getPickupDate());
					}
					else{
						contracts.get(position).setReady(false);
						listener.removeSelectedContract(contracts.get(position).getPickupDate());
					}
				}
			});

		}

		return row;
	}

	private class ContractLinkViewHolder {
		private HertzDINNextLTProBoldTxtView contractNumber;
		private HertzGothamNarrowBookTxtView poNumber;
		private CheckBox checkBox;
	}

}
