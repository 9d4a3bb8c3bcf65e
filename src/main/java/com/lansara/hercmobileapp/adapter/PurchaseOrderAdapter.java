/*
 * Lists purchase orders held in BranchDetails objects, whose getters carry the PO data here.
 * getBranchCode is the PO number, getName the amount, getAddress or getDistance the remaining
 * amount, getCity the type, getState, getLatitude and getZip the start, end and created dates, and
 * getPhone the status. Each bind picks the remaining-amount text, its colour and the sync icon
 * from which of the two amount fields is filled. The View Details button classifies the order as
 * InRM, NotInRM or InLocal from the same fields and passes that flag, the PO number and the raw
 * start date to openPoDetailFragment.
 */
package com.lansara.hercmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.model.BranchDetails;
import com.lansara.hercmobileapp.po.ui.PoManagementFragment;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseOrderAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<BranchDetails> purchaseOrders;
	public int itemWidth = 360, screenWidth = 0;
	PoManagementFragment listener;

	public PurchaseOrderAdapter(Activity activity, ArrayList<BranchDetails> linkedContracts, PoManagementFragment fragment) {
		context = activity;
		purchaseOrders = linkedContracts;
		listener = fragment;
		DisplayMetrics d = activity.getResources().getDisplayMetrics();
		screenWidth = d.widthPixels;
		itemWidth = screenWidth / 4;
		if(context.getResources().getBoolean(R.bool.isTabletRes)){
			itemWidth = itemWidth/2;
		}
	}

	@Override
	public int getCount() {
		return purchaseOrders.size();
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
		PurchaseOrderViewHolder rowHolder = null;

		if (row == null) {
			rowHolder = new PurchaseOrderViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.po_master_list_item, null);
			rowHolder.poNumberHeader = (HertzVitesseMediumTextView) row.findViewById(R.id.po_number_hdr);
			rowHolder.amount = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.po_amt_value);
			rowHolder.amountRemaining = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.po_amt_remaining_value);
			rowHolder.type = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.type_value);
			rowHolder.status = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.status_value);
			rowHolder.startDate = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.start_date_value);
			rowHolder.endDate = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.end_date_value);
			rowHolder.createdDate = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.created_date_value);
			rowHolder.viewDetailsButton = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.view_details_btn);
			rowHolder.syncIcon = (ImageView) row.findViewById(R.id.sync_icon);
			
			row.setTag(rowHolder);
		} else {
			rowHolder = (PurchaseOrderViewHolder) row.getTag();
		}

		if (purchaseOrders != null && purchaseOrders.size() > 0) {
			rowHolder.poNumberHeader.setText("PO #"+purchaseOrders.get(position).getBranchCode());
			rowHolder.amount.setText(DialogHelper.formatAmount(purchaseOrders.get(position).getName()));
			
			// getAddress must be non-null because equalsIgnoreCase is called on it directly; an
			// empty address falls back to getDistance.
			if(purchaseOrders.get(position).getAddress().equalsIgnoreCase("")){
				if(purchaseOrders.get(position).getDistance()!=null && !purchaseOrders.get(position).getDistance().equalsIgnoreCase("")){
					rowHolder.amountRemaining.setText(DialogHelper.formatAmount(purchaseOrders.get(position).getDistance()));
					rowHolder.syncIcon.setVisibility(View.GONE);
					rowHolder.viewDetailsButton.setVisibility(View.VISIBLE);
					
					// charAt(0) runs only after the string is known to be non-empty; a leading
					// minus draws the amount in #ff3c00, so "-25.00" is red and "25.00" is black.
					if(purchaseOrders.get(position).getDistance().charAt(0)!='-')
						rowHolder.amountRemaining.setTextColor(Color.parseColor("#000000"));
					else
						rowHolder.amountRemaining.setTextColor(Color.parseColor("#ff3c00"));
					
				}else{
					// With neither amount present the row shows Not Available, plus a sync icon
					// whose image depends on isPickup.
					rowHolder.amountRemaining.setText("Not Available");
					rowHolder.syncIcon.setVisibility(View.VISIBLE);
					if(purchaseOrders.get(position).isPickup()){
						rowHolder.syncIcon.setImageResource(R.drawable.rm_not_linked_icon);
					}
					else{
						rowHolder.syncIcon.setImageResource(R.drawable.po_sync);
					}
					rowHolder.viewDetailsButton.setVisibility(View.VISIBLE);
					// Black is set explicitly so a recycled row that was red does not stay red.
					rowHolder.amountRemaining.setTextColor(Color.parseColor("#000000"));
				}
				
			}
			else{
				rowHolder.amountRemaining.setText(DialogHelper.formatAmount(purchaseOrders.get(position).getAddress()));
				rowHolder.syncIcon.setVisibility(View.GONE);
				rowHolder.viewDetailsButton.setVisibility(View.VISIBLE);
				// The address here is non-empty, because the branch above took every empty one, so
				// charAt(0) is in range.
				if(purchaseOrders.get(position).getAddress().charAt(0)!='-')
					rowHolder.amountRemaining.setTextColor(Color.parseColor("#000000"));
				else
					rowHolder.amountRemaining.setTextColor(Color.parseColor("#ff3c00"));
			}
			
			// A type equal to the literal "Select Type (Optional)" is shown as an empty string.
			rowHolder.type.setText(purchaseOrders.get(position).getCity().equalsIgnoreCase("Select Type (Optional)")?"":purchaseOrders.get(position).getCity());
			// Dates stored as MM-dd-yyyy are shown as MM/dd/yyyy through formatDate.
			rowHolder.startDate.setText(formatDate(purchaseOrders.get(position).getState()));
			rowHolder.endDate.setText(formatDate(purchaseOrders.get(position).getLatitude()));
			rowHolder.createdDate.setText(formatDate(purchaseOrders.get(position).getZip()));
			rowHolder.status.setText(purchaseOrders.get(position).getPhone());			
			// An open order's end date is drawn in #ff3c00 and any other in black; both branches
			// set the colour, so recycled rows are reset.
			if(purchaseOrders.get(position).isOpen())
				rowHolder.endDate.setTextColor(Color.parseColor("#ff3c00"));
			else
				rowHolder.endDate.setTextColor(Color.parseColor("#000000"));
			
			// The listener is replaced on every bind and captures the final position, so it reads
			// that item's fields at click time.
			rowHolder.viewDetailsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String poSourceFlag = ""; // InRM | NotInRM | InLocal
					
					
					// && binds tighter than ||, so this reads as (distance non-empty) or (address
					// non-empty); distance "" with address "10.00" gives InRM.
					if(purchaseOrders.get(position).getDistance()!=null && !purchaseOrders.get(position).getDistance().equalsIgnoreCase("") || purchaseOrders.get(position).getAddress()!=null && !purchaseOrders.get(position).getAddress().equalsIgnoreCase("")){
						//Sending source as in RM
						poSourceFlag = "InRM";
						
					}else if(purchaseOrders.get(position).isPickup()){
						//Sending source as not in RM
						poSourceFlag = "NotInRM";
					}else {
						//Sending source as local db
						poSourceFlag = "InLocal";
					}
					
					// The start date is passed as stored, not through formatDate.
					listener.openPoDetailFragment(purchaseOrders.get(position).getBranchCode(), purchaseOrders.get(position).getState(), poSourceFlag);
				}
			});
		}

		return row;
	}
	
	/**
	 * Converts MM-dd-yyyy to MM/dd/yyyy, so "03-15-2020" becomes "03/15/2020"; if parsing fails
	 * the stack trace is printed and the input is returned unchanged. SimpleDateFormat is lenient
	 * by default, so out-of-range fields roll over instead of failing.
	 */
	private String formatDate(String input){
		String result = input;
		SimpleDateFormat sdfSource = new SimpleDateFormat("MM-dd-yyyy");
		SimpleDateFormat sdfTargetPattern = new SimpleDateFormat("MM/dd/yyyy");
		
		try {
			Date d = sdfSource.parse(input);
			result = sdfTargetPattern.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private class PurchaseOrderViewHolder {
		private HertzVitesseMediumTextView poNumberHeader;
		private HertzDINNextLTProBoldTxtView amount, amountRemaining, type, startDate, endDate, createdDate, status, viewDetailsButton;
		private ImageView syncIcon;
	}
}
