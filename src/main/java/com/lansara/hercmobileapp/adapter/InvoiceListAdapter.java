/*
 * Feeds an expandable list where each group is one invoice number and holds exactly one child, the
 * Invoice looked up from the map by that number. Group rows show "Invoice #" plus the header, with
 * a yellow plus or minus icon that follows the expanded state. Child rows fill a detail card. One
 * adapter-wide flag decides whether every card reads OPEN, with its due date when there is one, or
 * PAID with the due date row hidden.
 */
package com.lansara.hercmobileapp.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.model.Invoice;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.util.HashMap;
import java.util.List;

/**
 * Custom adapter for displaying items in invoice list
 * 
 */
public class InvoiceListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> headers; // header titles
	/**
	 * Keys are the header strings; every header in headers must have an entry here, because
	 * getChildView dereferences the Invoice it gets back.
	 */
	private HashMap<String, Invoice> invoicesByHeader;
	/**
	 * Set once by the constructor and applied to every child row alike.
	 */
	boolean open = false;

	public InvoiceListAdapter(Context context, List<String> headers, HashMap<String, Invoice> invoicesByHeader, boolean open) {
		this.context = context;
		this.headers = headers;
		this.invoicesByHeader = invoicesByHeader;
		this.open = open;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// childPosition is ignored because each group has a single child; the Invoice comes
		// straight from the map, keyed by the group's header.
		return this.invoicesByHeader.get(this.headers.get(groupPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final Invoice invoice = (Invoice) getChild(groupPosition, childPosition);

		// Recycled views are reused as they are, so every text and visibility below is set on each
		// call to replace the previous invoice's values.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.po_invoice_list_item, null);
		}

		HertzGothamNarrowBookTxtView invStatus = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.invoice_status_value);
		HertzGothamNarrowBookTxtView invDate = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.inv_date_value);
		HertzGothamNarrowBookTxtView dueDate = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.inv_due_date_value);
		HertzGothamNarrowBookTxtView locatione = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.loc_value);
		HertzGothamNarrowBookTxtView st = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.st_value);
		HertzGothamNarrowBookTxtView originalAmt = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.original_amt_value);
		HertzGothamNarrowBookTxtView balanceAmt = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.balance_amt_value);
		HertzGothamNarrowBookTxtView jobNo = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.job_no_value);
		HertzGothamNarrowBookTxtView jobLoc = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.job_loc_value);
		HertzGothamNarrowBookTxtView orderBy = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.order_by_value);
		LinearLayout dueDateLayout = (LinearLayout) convertView.findViewById(R.id.inv_due_date_lay);
		View seperator = convertView.findViewById(R.id.seperator);
		

		
		if(open) 
		{
			invStatus.setText("OPEN");
			// Null is tested first so the later calls never run on a null due date; a null or
			// empty value hides both the due date row and its separator.
			if(invoice.getDueDate()==null || invoice.getDueDate().isEmpty() || invoice.getDueDate().equalsIgnoreCase("")){
				dueDateLayout.setVisibility(View.GONE);
				seperator.setVisibility(View.GONE);
			}
			else{
				dueDateLayout.setVisibility(View.VISIBLE);
				seperator.setVisibility(View.VISIBLE);
				dueDate.setText(invoice.getDueDate());
			}
		}
		else{
			// Paid invoices never show a due date, whatever the Invoice holds.
			invStatus.setText("PAID");
			dueDateLayout.setVisibility(View.GONE);
			seperator.setVisibility(View.GONE);
		}
		invDate.setText(invoice.getInvoiceDate());
		locatione.setText(invoice.getLocation());
		st.setText(invoice.getState());
		originalAmt.setText(invoice.getOriginalAmount());
		balanceAmt.setText(invoice.getBalanceAmount());
		jobNo.setText(invoice.getJobNumber());
		jobLoc.setText(invoice.getJobLocation());
		orderBy.setText(invoice.getOrderedBy());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one, so every group expands into exactly one detail card.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.headers.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.headers.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = infalInflater.inflate(R.layout.po_invoice_header_list_item, null);
		}

		HertzDINNextLTProBoldTxtView lblListHeader = (HertzDINNextLTProBoldTxtView) convertView.findViewById(R.id.invoice_list_header);
		ImageView plusIcon = (ImageView) convertView.findViewById(R.id.plus_icon);
		
		// The icon is chosen from isExpanded each time the header is drawn, so a recycled header
		// matches its own group's state; SRC_ATOP tints the drawable's opaque pixels yellow.
		plusIcon.setImageResource(isExpanded ? R.drawable.minus_icon : R.drawable.plus_icon);
		plusIcon.setColorFilter(context.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
		lblListHeader.setText("Invoice #"+headerTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are raw positions, so they do not follow an item when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
