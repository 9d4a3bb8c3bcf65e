/*
 * Binds TileData items to recycled rows of a request details list, each showing an item name, a
 * quantity and an estimated value. getView inflates a row and caches its three views in a holder
 * stored as the view tag, then fills them from the item at that position, falling back to NA when
 * the title or subtitle is empty.
 */
package com.lansara.hercmobileapp.rentals.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.m.b.TileData;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter for the item list of a request details screen.
 *
 */
public class RequestDetailsAdapter extends BaseAdapter
{

    private LayoutInflater inflater		= null;
    /**
     * Reassigned on each getView call; it only ever holds the last bound item.
     */
    private TileData currentItem				= null;
    /**
     * Stored but not read in the shown code; the inflater is taken from the activity in the
     * constructor.
     */
    private WeakReference<Activity> activityRef;
    private ArrayList<TileData> items;
    private RequestDetailsViewHolder viewHolder;

    public RequestDetailsAdapter(Activity activity, ArrayList<TileData> items)
    {
        activityRef				= new WeakReference<Activity>(activity);
        this.items				= items;

        inflater				= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the TileData item.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Child views are looked up only for a newly inflated row, and a recycled row reads its
        // holder back from the tag.
        if (null == convertView)
        {
            viewHolder 				= new RequestDetailsViewHolder();
            convertView				= inflater.inflate(R.layout.fragment_request_details_list_item,null);
            viewHolder.itemName		= (HertzDINNextLTProBoldTxtView) convertView.findViewById(R.id.item_name);

            viewHolder.qtyCount		= (HertzVitesseMediumTextView) convertView.findViewById(R.id.qty_count);
            viewHolder.estValue		= (HertzVitesseMediumTextView) convertView.findViewById(R.id.est_value);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder				= (RequestDetailsViewHolder) convertView.getTag();
        }

        // Nothing is bound for an empty list.
        if (items.size() > 0)
        {
            currentItem				= null;
            currentItem 			= items.get(position);

            if ((null != currentItem.getTitle()) && !currentItem.getTitle().equalsIgnoreCase(""))
            {
                viewHolder.itemName.setText(currentItem.getTitle());
            }
            else
            {
                viewHolder.itemName.setText("NA");//$NON-NLS-1$
            }

            if ((null != currentItem.getSubtitle()) && !currentItem.getSubtitle().equalsIgnoreCase(""))
            {
                // The subtitle is shown as a dollar amount; for example, 250 becomes $ 250.
                viewHolder.estValue.setText("$ " + currentItem.getSubtitle());
            }
            else
            {
                viewHolder.estValue.setText("NA");//$NON-NLS-1$
            }

            // The quantity is the item's index converted to text, and it has no NA fallback.
            viewHolder.qtyCount.setText(String.valueOf(currentItem.getIndex()));

        }

        return convertView;
    }

    /**
     * Caches the three child views of one row so rebinding skips the lookups.
     */
    public static class RequestDetailsViewHolder
    {
        private HertzDINNextLTProBoldTxtView itemName;
        private HertzVitesseMediumTextView qtyCount;
        private HertzVitesseMediumTextView estValue;
    }
}
