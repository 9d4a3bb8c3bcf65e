/*
 * Binds ContractItem entries to rows showing a "Contract #" title, start and end dates, job name
 * and job location. Each row has a yellow plus icon that toggles its items_layout between GONE and
 * VISIBLE and swaps to a minus icon while the layout is open. The open or closed state is held
 * only in the row's views, not in the ContractItem, so rebinding a row does not restore it from
 * the data.
 */
package com.lansara.hercmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.model.ContractItem;
import com.lansara.hercmobileapp.po.ui.LinkedContractsFragment;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;

import java.util.ArrayList;

public class LinkedContractsAdapter extends BaseAdapter {
	Context context = null;
	/**
	 * The starting empty list is replaced by the constructor's argument, which getCount reads
	 * directly.
	 */
	ArrayList<ContractItem> linkedContracts = new ArrayList<ContractItem>();
	public int itemWidth = 360, screenWidth = 0;

	public LinkedContractsAdapter(Activity activity, ArrayList<ContractItem> linkedContracts, LinkedContractsFragment fragment) {
		context = activity;
		this.linkedContracts = linkedContracts;
		DisplayMetrics d = activity.getResources().getDisplayMetrics();
		screenWidth = d.widthPixels;
		// A quarter of the display width, halved on tablet resources; a 1440 px wide screen gives
		// 360, or 180 on a tablet.
		itemWidth = screenWidth / 4;
		if(context.getResources().getBoolean(R.bool.isTabletRes)){
			itemWidth = itemWidth/2;
		}
	}

	@Override
	public int getCount() {
		return linkedContracts.size();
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
		// Final so the click listener below can reach this row's holder views.
		final LinkedContractViewHolder rowHolder;
		if (row == null) {
			rowHolder = new LinkedContractViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.fragment_po_linked_contracts_list_item, null);
			rowHolder.title = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.invoice_list_header);
			rowHolder.startDate = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.start_date_value);
			rowHolder.endDate = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.end_date_value);
			rowHolder.jobName = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.job_name_value);
			rowHolder.jobLocation = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.job_location_value);
			rowHolder.plusIcon = (ImageView) row.findViewById(R.id.plus_icon);
			rowHolder.itemsLayout = (LinearLayout) row.findViewById(R.id.items_layout);
			row.setTag(rowHolder);
		} else {
			rowHolder = (LinkedContractViewHolder) row.getTag();
		}

		// Only the texts and the icon tint are refreshed on each bind; the icon image and the
		// items_layout visibility are not reset here.
		if (linkedContracts != null && linkedContracts.size() > 0) {
			rowHolder.title.setText("Contract #" + linkedContracts.get(position).getContractNumber());
			rowHolder.startDate.setText(linkedContracts.get(position).getStartDate());
			rowHolder.endDate.setText(linkedContracts.get(position).getEndDate());
			rowHolder.jobName.setText(linkedContracts.get(position).getJobName());
			rowHolder.jobLocation.setText(linkedContracts.get(position).getJobLocation());
			
			// The yellow resource is resolved to a colour int once per bind, and the listener
			// reuses it.
			final int color = context.getResources().getColor(R.color.yellow);
			rowHolder.plusIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			
			rowHolder.plusIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The current visibility is the toggle's only state: GONE opens the layout and
					// shows the minus icon, and any other value closes it.
					if(rowHolder.itemsLayout.getVisibility()==View.GONE){
						rowHolder.itemsLayout.setVisibility(View.VISIBLE);
						rowHolder.plusIcon.setImageResource(R.drawable.minus_icon);
					}
					else{
						rowHolder.itemsLayout.setVisibility(View.GONE);
						rowHolder.plusIcon.setImageResource(R.drawable.plus_icon);
					}
					
					// Reapplies the yellow tint after the image is swapped.
					rowHolder.plusIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			});

		}

		return row;
	}

	private class LinkedContractViewHolder {
		private HertzDINNextLTProBoldTxtView title, startDate, endDate, jobName, jobLocation ;
		private ImageView plusIcon;
		private LinearLayout itemsLayout;
	}
}
