/*
 * Feeds a list of SolutionItem entries to a list view. For each position it inflates the row
 * layout given to the constructor, sets the row's text to the item's title and sets its image to
 * the icon at the same position. The activity is held weakly, and getView reads the inflater, the
 * tablet flag and the drawables through it.
 */
package com.lansara.hercmobileapp.n.a;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.n.b.SolutionItem;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SolutionAdapter extends BaseAdapter {
    /**
     * Held weakly so that the adapter does not keep the activity alive by itself.
     */
    private WeakReference<Activity> activityRef;
    private boolean isTablet = false;
    private ArrayList<SolutionItem> items;
    private int layoutId;
    
        /**
         * Icons are matched to rows by position alone: row i shows iconIds[i], so with these nine
         * entries positions run from 0 to 8.
         */
        int [] iconIds = { R.drawable.climate_control_icon, R.drawable.power_icon,
                R.drawable.entertainment_icon, R.drawable.pro_contractor_tools_iconnew, R.drawable.floorcare_surface_prep_icon,
                R.drawable.pumping_icon, R.drawable.government_icon, R.drawable.remediation_restoration_icon,
                R.drawable.industrial_icon};


    public SolutionAdapter(Activity activity, ArrayList<SolutionItem> arrayList, int i) {
        this.activityRef = new WeakReference(activity);
        this.items = arrayList;
        this.layoutId = i;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Inflates a new row on every call; the recycled view argument is not used.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        View inflate;
        if (this.activityRef.get() != null) {
            layoutInflater = (LayoutInflater) ((Activity) this.activityRef.get()).getSystemService("layout_inflater");
        } else {
            layoutInflater = null;
        }
        inflate = layoutInflater.inflate(this.layoutId, null);
        this.isTablet = ((Activity) this.activityRef.get()).getResources().getBoolean(R.bool.isTabletRes);
        HertzGothamNarrowBookTxtView hertzGothamNarrowBookTxtView = (HertzGothamNarrowBookTxtView) inflate.findViewById(R.id.solmain_text);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.solmain_image);
        hertzGothamNarrowBookTxtView.setText(((SolutionItem) this.items.get(i)).title);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.solmainlayout);
        imageView.setImageDrawable(((Activity) this.activityRef.get()).getResources().getDrawable(this.iconIds[i]));
        // Tablets get a 500 px row. Other devices get 650 px and an image scaled to fit the centre
        // while keeping its aspect ratio.
        if (this.isTablet) {
            linearLayout.getLayoutParams().height = 500;
        } else {
            linearLayout.getLayoutParams().height = 650;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        return inflate;
    }
}
