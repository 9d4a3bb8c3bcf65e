/*
 * Shows a list of plain strings, one per row of search_contracts_singleitem, keeping each row's
 * text view in a holder stored in the view's tag so recycled rows skip findViewById.
 */
package com.lansara.hercmobileapp.rentals.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.util.ArrayList;

public class SearchItemsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private SearchItemHolder holder = null;
	/**
	 * The caller's list itself is kept, so changes to it appear on the next bind.
	 */
	private ArrayList<String> items = null;


	public SearchItemsAdapter(Activity activityObj,ArrayList<String> itemsList ) {

		this.items = itemsList;
		this.inflater=( LayoutInflater ) activityObj.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup view) {

		if(convertView==null){
			holder = new SearchItemHolder();

			convertView = inflater.inflate(R.layout.search_contracts_singleitem, null);

			holder.searchItem	= (HertzGothamNarrowBookTxtView)convertView.findViewById(R.id.search_item);

			convertView.setTag(holder);
		}
		else{
			holder= (SearchItemHolder)convertView.getTag();
		}

		if(items.size()>0) {
			// The string is shown exactly as stored in the list.
			holder.searchItem.setText(items.get(position));
		}

		return convertView;
	}

	public static class SearchItemHolder {

		private HertzGothamNarrowBookTxtView searchItem;

	}

}
