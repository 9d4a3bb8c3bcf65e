/*
 * Shows pending rental requests as list rows, one per PendingRequest in the list passed in. Each
 * row shows the request number, job location, start and end dates, estimated rate and item count,
 * with "NA" for missing values. getView reuses row views by keeping their child views in a holder
 * stored in the view's tag. The activity is held only weakly; it supplies string and dimension
 * resources and starts the details screen when a row's items area is tapped.
 */
package com.lansara.hercmobileapp.rentals.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.m.b.PendingRequest;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PendingItemsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	/**
	 * Set to the request being bound by each getView call, so it holds nothing useful between
	 * calls.
	 */
	private PendingRequest currentItem = null;

	/**
	 * Refers to the holder of the row most recently bound; it is reassigned at the start of every
	 * getView call.
	 */
	private PendingItemHolder holder = null;

	/**
	 * Held weakly so the adapter does not keep the activity alive; get() returns null once the
	 * activity has been collected.
	 */
	private WeakReference<Activity> activityRef = null;

	/**
	 * The caller's list itself is kept, so changes made to it later appear on the next bind.
	 */
	private ArrayList<PendingRequest> items = null;

	public PendingItemsAdapter(Activity activityObj,ArrayList<PendingRequest> itemsList ) {
		this.activityRef = new WeakReference<Activity>(activityObj);

		this.items = itemsList;
		this.inflater=( LayoutInflater ) activityObj.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


	}


	@Override
	public int getCount() {
		return items.size();
	}


	/**
	 * Returns the position boxed as an Integer, not the request; callers that need the request
	 * must index the list themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup view) {

		// A new row inflates the layout once and caches its child views in a holder set as the
		// tag. A recycled row reads that holder back, so findViewById runs only for new rows.
		if(convertView==null){
			holder = new PendingItemHolder();

			convertView = inflater.inflate(R.layout.fragment_pending_list_item, null);
			holder.requestNo = (HertzVitesseMediumTextView)convertView.findViewById(R.id.reqNo);
			holder.jobLocation = (HertzDINNextLTProBoldTxtView)convertView.findViewById(R.id.job_loc_name);
			holder.startDate = (HertzDINNextLTProBoldTxtView)convertView.findViewById(R.id.start_date_text_values);
			holder.endDate = (HertzDINNextLTProBoldTxtView)convertView.findViewById(R.id.end_date_text_values);
			holder.estRentalRate = (HertzDINNextLTProBoldTxtView)convertView.findViewById(R.id.est_rental_rate);
			holder.itemCount = (HertzVitesseMediumTextView)convertView.findViewById(R.id.item_count);
			holder.itemsLayout = (LinearLayout)convertView.findViewById(R.id.rlItems);

			convertView.setTag(holder);
		}
		else{
			holder= (PendingItemHolder)convertView.getTag();
		}

		// A new listener is attached on every bind, so a recycled row opens details for its
		// current position and not for the one it showed before.
		if(activityRef != null) {
			holder.itemsLayout.setOnClickListener(new PendingItemClickListener(activityRef, position));
		}

		if(items.size()>0) {
			currentItem  = null;
			currentItem  = items.get(position);

			// An empty or missing request number still shows the label followed by a space, so the
			// row never keeps a recycled value.
			if(currentItem.getRequestNo() != null && !currentItem.getRequestNo().equalsIgnoreCase("")) {
				holder.requestNo.setText(activityRef.get().getResources().getString(R.string.requestNo)+" "+currentItem.getRequestNo());
			}
			else {
				holder.requestNo.setText(activityRef.get().getResources().getString(R.string.requestNo)+" ");
			}

			if(currentItem.getJobLocation() != null && !currentItem.getJobLocation().equalsIgnoreCase("")) {
				holder.jobLocation.setText(currentItem.getJobLocation().trim());
			}
			else {
				holder.jobLocation.setText("NA");
			}

			if(currentItem.getFulfillmentDate() != null && !currentItem.getFulfillmentDate().equalsIgnoreCase("")) {
				String fulfillmentDate = currentItem.getFulfillmentDate();
				// The fulfillment date is read as "start-end". A value with no '-' gives a
				// one-element array, so the end date is taken as empty. A date that itself contains '-' splits
				// into more parts, and only the first two are used.
				String[] date = fulfillmentDate.split("-");
				String startDateStr = date[0];
				String endDateStr = date.length > 1 ? date[1] : "";

				// Examples: "A-B" gives start "A" and end "B". "A-" splits to just ["A"] because
				// split drops trailing empty strings, so both dates show "NA". "-B" gives an empty
				// start, so both show "NA" as well.
				if(startDateStr.isEmpty() || endDateStr.isEmpty()) {
					holder.startDate.setText("NA");
					holder.endDate.setText("NA");
				}
				else {
					holder.startDate.setText(startDateStr.trim());
					holder.endDate.setText(endDateStr.trim());
				}
			}
			else {
				holder.startDate.setText("NA");
				holder.endDate.setText("NA");
			}

			if(currentItem.getEstRentalRate() != null && !currentItem.getEstRentalRate().equalsIgnoreCase("")) {
				// The rate text is shown as given after "$ ", with no number formatting.
				holder.estRentalRate.setText("$ "+currentItem.getEstRentalRate());
			}
			else {
				holder.estRentalRate.setText("NA");
			}

			if(currentItem.getItemCount() != null && !currentItem.getItemCount().equalsIgnoreCase("")) {


				// The font size shrinks as the count text grows: three or more characters use
				// text_medium, two use text_extralarge (for example "12"), and one uses
				// text_xxxtralarge.
				if(currentItem.getItemCount().length() > 2 ){

					holder.itemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.text_medium));
				}
				else if(currentItem.getItemCount().length() > 1 ){
					holder.itemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.text_extralarge));
				}else{
					holder.itemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.text_xxxtralarge));
				}
				holder.itemCount.setText(" "+currentItem.getItemCount());
			}
			else {
				holder.itemCount.setText("NA");
			}


		}

		return convertView;
	}

	/**
	 * Keeps the position from bind time and looks the request up in the adapter's list only when
	 * the row is clicked.
	 */
	private class PendingItemClickListener implements View.OnClickListener{

		private int position;
		private WeakReference<Activity> activityRef = null;


		private PendingItemClickListener(WeakReference<Activity> activityRef, int position){

			this.position = position;
			this.activityRef = activityRef;


		}


		@Override
		public void onClick(View view) {
			if(activityRef != null) {
				// The screen_name extra marks the details screen as showing a pending item, and
				// req_no carries the request number to load.
				Intent itemDetailsIntent = new Intent(activityRef.get(), RentalsItemDetailsActivity.class);
				itemDetailsIntent.putExtra("screen_name", "PendingItemDetails");
				itemDetailsIntent.putExtra("req_no", items.get(position).getRequestNo());
				activityRef.get().startActivity(itemDetailsIntent);
			}
		}
	}


	/**
	 * Nested in the adapter, so the adapter can read and write these private fields directly.
	 */
	public static class PendingItemHolder {

		private HertzVitesseMediumTextView requestNo;
		private  HertzDINNextLTProBoldTxtView jobLocation;
		private HertzDINNextLTProBoldTxtView startDate;
		private HertzDINNextLTProBoldTxtView endDate;
		private HertzDINNextLTProBoldTxtView estRentalRate;
		private HertzVitesseMediumTextView itemCount;
		private LinearLayout itemsLayout;

	}

}
