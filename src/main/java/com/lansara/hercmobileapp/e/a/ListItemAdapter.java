/*
 * Shows catalog items in list rows, each with a name, two description lines and an image sized to
 * the width and height passed in. Rows are inflated from row_list_item once and reused through a
 * ViewHolder kept in the view tag. Items without a bitmap show the placeholder thumbnail instead.
 */
package com.lansara.hercmobileapp.e.a;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.equipment.model.CatalogItem;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowMediumTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<CatalogItem> items;
    /**
     * Holder for the row currently being bound. It is reassigned on each getView call, so it is
     * meaningful only during that call.
     */
    private ViewHolder holder;
    int itemWidth, itemHeight = 0;

    public static class ViewHolder {
        private ImageView image;
        private HertzGothamNarrowMediumTextView nameView;
        private HertzGothamNarrowBookTxtView descriptionView;
        private HertzGothamNarrowBookTxtView moreDescriptionView;
    }

    public ListItemAdapter(Activity activity, ArrayList<CatalogItem> list, int scaledWidth, int scaledHeight) {
        this.activity = activity;
        new WeakReference<>(activity.getBaseContext());
        this.items = list;
        this.itemWidth = scaledWidth;
        this.itemHeight = scaledHeight;
        this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int n) {
        // Returns the position itself, boxed, not the CatalogItem.
        return n;
    }

    public long getItemId(int n) {
        return 0;
    }

    public View getView(int n, View view, ViewGroup viewGroup) {
        if (view == null) {
            this.holder = new ViewHolder();
            // Inflated with no parent, so the row's root layout params from the XML are not
            // applied until the list adds the row.
            view = this.inflater.inflate(R.layout.row_list_item, null);
            this.holder.image = view.findViewById(R.id.item_image);
            this.holder.nameView = view.findViewById(R.id.item_name);
            this.holder.descriptionView = view.findViewById(R.id.item_description);
            this.holder.moreDescriptionView = view.findViewById(R.id.item_more_description);
            view.setTag(holder);
        } else {
            this.holder =  (ViewHolder)view.getTag();
        }
        CatalogItem item = this.items.get(n);
        this.holder.nameView.setText(item.getName());
        this.holder.descriptionView.setText(item.getDescription());
        this.holder.moreDescriptionView.setText(item.getMoreDescription());
        // Width and height are reapplied on every bind, so recycled rows keep the scaled size
        // given to the constructor.
        this.holder.image.getLayoutParams().width = this.itemWidth;
        this.holder.image.getLayoutParams().height = this.itemHeight;
        // Both branches use FIT_XY, so the placeholder and real bitmaps alike are stretched to
        // fill the full itemWidth by itemHeight box.
        if (item.getImage() == null) {
            this.holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            this.holder.image.setImageResource(R.drawable.placeholder_thumb_image);
        } else {
            this.holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            this.holder.image.setImageBitmap(item.getImage());
        }
        return view;
    }
}
