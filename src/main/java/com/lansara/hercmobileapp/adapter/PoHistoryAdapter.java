/*
 * Shows a list of change events, one row per ContactInfo. getEmail appears after "Modified By:",
 * getFirstName appears as the event type, and getLastName is read as a timestamp that is
 * reformatted for display. Rows are recycled through a holder kept in the view's tag.
 */
package com.lansara.hercmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.model.ContactInfo;
import com.lansara.hercmobileapp.po.ui.PoChangesFragment;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PoHistoryAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<ContactInfo> history;
	public int itemWidth = 360, screenWidth = 0;

	public PoHistoryAdapter(Activity activity, ArrayList<ContactInfo> history, PoChangesFragment fragment) {
		context = activity;
		this.history = history;
		DisplayMetrics d = activity.getResources().getDisplayMetrics();
		screenWidth = d.widthPixels;
		// A quarter of the display width, halved on tablet resources; an 800 px wide screen gives
		// 200, or 100 on a tablet.
		itemWidth = screenWidth / 4;
		if(context.getResources().getBoolean(R.bool.isTabletRes)){
			itemWidth = itemWidth/2;
		}
	}

	@Override
	public int getCount() {
		return history.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PoHistoryViewHolder rowHolder = null;
		if (row == null) {
			rowHolder = new PoHistoryViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.po_summary_list_item, null);
			rowHolder.eventPerformed = (HertzDINNextLTProBoldTxtView) row.findViewById(R.id.event_performed);
			rowHolder.eventType = (HertzGothamNarrowBookTxtView) row.findViewById(R.id.event_type);
			rowHolder.eventDate = (HertzGothamNarrowBookTxtView) row.findViewById(R.id.event_date);
			row.setTag(rowHolder);
		} else {
			rowHolder = (PoHistoryViewHolder) row.getTag();
		}

		if (history != null && history.size() > 0) {
			rowHolder.eventPerformed.setText("Modified By: "+history.get(position).getEmail());
			rowHolder.eventType.setText(history.get(position).getFirstName());
			// If the string does not match the input pattern, the ParseException is caught and
			// printed, and eventDate keeps whatever text it already had.
			try {
				String date = history.get(position).getLastName();
				// Uses a 24-hour hour field on input; for example
				// "2020-03-15 02:30:00.0" is shown as "03/15/2020 02:30:00 AM".
				String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.S";
				SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT_NOW);
				// hh with a gives a 12-hour clock followed by an AM/PM marker.
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
				Date d = sdf1.parse(date);
				String output = sdf2.format(d);
				rowHolder.eventDate.setText(output);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return row;
	}
	
	private class PoHistoryViewHolder {
		private HertzDINNextLTProBoldTxtView eventPerformed;
		private HertzGothamNarrowBookTxtView eventType, eventDate;
	}
}
