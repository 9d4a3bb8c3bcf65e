/*
 * Binds category search results to a list, one row per CategoryItem. getItem, getCount and getView
 * all read the adapter's own items list rather than the list ArrayAdapter keeps. Rows are inflated
 * once and then recycled through a ViewHolder stored in the view tag. Subcategory rows show a
 * thumbnail and an arrow in bold text; other rows show plain text in the regular font. The context
 * is held weakly, and the two typefaces are loaded once at construction.
 */
package com.lansara.hercmobileapp.e.a;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.equipment.model.CategoryItem;
import com.lansara.hercmobileapp.util.FontManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {
    ArrayList<CategoryItem> items;
    private WeakReference<Context> contextRef;
    private Typeface typefaceRegular;
    private Typeface typefaceBold;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
        super(context, 0, items);
        this.contextRef = new WeakReference(context);
        this.items = items;
        if (this.contextRef.get() != null) {
            this.typefaceRegular = FontManager.getInstance(context).getBookTypeface();
            this.typefaceBold = FontManager.getInstance(context).getBlackTypeface();
        }
    }

    public CategoryItem getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must call it for the list
     * to redraw. ArrayAdapter's stored list still refers to the list passed to the constructor.
     */
    public void updateItems(ArrayList<CategoryItem> newItems) {
        this.items = newItems;
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Ids are the positions themselves, so they change whenever the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater;
        CategoryItem item = this.items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            mInflater = null;
            if (this.contextRef.get() != null) {
                mInflater = LayoutInflater.from((Context) this.contextRef.get());
            }
            convertView = mInflater.inflate(R.layout.search_singleitem, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.search_item);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.searchlist_image);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.getName());
        // The regular font is set on every bind, so a recycled bold row returns to regular before
        // the type check runs.
        holder.titleView.setTypeface(this.typefaceRegular);
        if ("subcategory".equals(item.getType()) || "SUB_CATEGORY_NAME".equals(item.getType())) {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.titleView.setTypeface(this.typefaceBold);
            // -16777216 is 0xFF000000, the same int as Color.BLACK.
            holder.titleView.setTextColor(-16777216);
        } else {
            holder.thumbnailView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView titleView;
        ImageView thumbnailView;
        ImageView arrowView;
    }
}
