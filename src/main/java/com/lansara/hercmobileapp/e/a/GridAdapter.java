/*
 * Fills a grid with one cell per label. Each cell shows the text from items and the drawable at
 * the same index of images, using the layout given at construction. Image heights are derived from
 * the screen size once, when the adapter is built, and the activity is held weakly.
 */
package com.lansara.hercmobileapp.e.a;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    private WeakReference<Activity> activityRef;
    private final ArrayList<String> items;
    private final int[] images;
    private int layoutRes;
    private int columnWidth = 90;
    private int rowHeight = 90;

    public GridAdapter(Activity activityRef, ArrayList<String> items, int[] images, int layoutRes) {
        this.activityRef = new WeakReference(activityRef);
        this.items = items;
        this.images = images;
        this.layoutRes = layoutRes;
        calculateSizes();
    }

    /**
     * Uses integer division of the display size. On a 1080x1920 screen, columnWidth becomes 1080 /
     * 6 = 180 and rowHeight becomes 1920 / 13 = 147, with the fraction dropped.
     */
    private void calculateSizes() {
        Resources r = null;
        if (this.activityRef.get() != null) {
            r = this.activityRef.get().getResources();
        }
        DisplayMetrics metrics = r.getDisplayMetrics();
        this.columnWidth = metrics.widthPixels;
        this.columnWidth /= 6;
        this.rowHeight = metrics.heightPixels;
        this.rowHeight /= 13;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        // No item object or id is exposed, so callers read cells by position.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = null;
        if (this.activityRef.get() != null) {
            layoutInflater = (LayoutInflater) this.activityRef.get().getSystemService("layout_inflater");
        }
        // A new view is inflated only when there is none to recycle; text, image and height are
        // bound to every view handed out.
        if (convertView == null) {
            convertView = new View(this.activityRef.get());
            convertView = layoutInflater.inflate(this.layoutRes, null);
        }
            HertzGothamNarrowBookTxtView textView = convertView.findViewById(R.id.gridtext);
            ImageView imageView = convertView.findViewById(R.id.gridimage);
            textView.setText((CharSequence) this.items.get(position));
            // images is indexed by the same position as items, so it must hold at least getCount
            // entries.
            imageView.setImageResource(this.images[position]);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The height is written into the image's existing layout params object, so every cell
            // image is rowHeight pixels tall.
            layoutParams.height = this.rowHeight;
        return convertView;
    }
}
