/*
 * Supplies ViewPager pages, each a full photo that Picasso loads from the page's caption, used as
 * the image address, or the placeholder when the caption is null. Each page is inflated fresh in
 * instantiateItem and removed in destroyItem, with no reuse.
 */
package com.lansara.hercmobileapp.photobook.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.photobook.model.Page;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    private final Context appContext;
    ArrayList<Page> photos;
    Activity activity;
    DisplayMetrics metrics;

    /**
     * The cast requires each page's root view to be a LinearLayout, which the photoviewpageritem
     * layout must provide; isViewFromObject relies on the same cast.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which a new list
     * from setPhotos needs in order to show.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    public PhotoPagerAdapter(Activity activity, ArrayList<Page> photos) {

        // Inflation and image loads use the application context rather than the activity.
        this.appContext = activity.getApplicationContext();

        inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.photos = photos;
        this.activity = activity;
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;


        // Inflating with attachToRoot false and then adding the view puts it in the container
        // exactly once, as the pager requires.
        itemView = inflater.inflate(R.layout.photoviewpageritem, container,
                false);


        ImageView imgDisplay = (ImageView) itemView.findViewById(R.id.fullphotoview);

        RequestCreator requestCreator;
        if ((photos.get(position)).getCaption() != null) {
            imgDisplay.setScaleType(ImageView.ScaleType.FIT_XY);
            requestCreator = Picasso.with(appContext).load(photos.get(position).getCaption());
            requestCreator.placeholder(R.drawable.placeholder_image);
        } else {
            imgDisplay.setScaleType(ImageView.ScaleType.FIT_XY);
            requestCreator = Picasso.with(appContext).load(R.drawable.placeholder_image);
        }

        requestCreator.into(imgDisplay);


        (container).addView(itemView);

        return itemView;
    }

    /**
     * The caller must then call notifyDataSetChanged for the pager to show the new list.
     */
    public void setPhotos(ArrayList<Page> photos) {
        this.photos = photos;
    }
}
