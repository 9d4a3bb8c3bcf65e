/*
 * Binds a list of states into rows that show each state's name and its count in parentheses.
 * Unlike the branch adapter, it keeps the caller's list itself, so changes to that list appear
 * once the list view is told to refresh.
 */
package com.lansara.hercmobileapp.locations.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.locations.model.StateCount;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;

public class StateListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<StateCount> states;
    private LayoutInflater inflater = null;
    private ViewHolder holder;

    public StateListAdapter(final Activity act, final ArrayList<StateCount> data) {
        activity = act;
        states = data;
        inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return states.size();
    }

    /**
     * Returns the position, not the StateCount, and getItemId returns 0 for every row.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are looked up once per inflation and cached in the view's tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_state_list, null);
            holder.stateName = (HertzVitesseMediumTextView) convertView.findViewById(R.id.state_name);
            holder.count = (HertzDINNextLTProMediumTxtView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StateCount state = states.get(position);
        holder.stateName.setText(state.getStateName());
        // The count is already a string, so "12" shows as "(12)"; a null count shows as "(null)".
        holder.count.setText("("+state.getCount()+")");
        return convertView;
    }

    public static class ViewHolder {
        private HertzVitesseMediumTextView stateName;
        private HertzDINNextLTProMediumTxtView count;

    }
}
