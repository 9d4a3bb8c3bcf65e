/*
 * Feeds a ViewPager with one page per ItemImage. Each page is an inflated view_pager_item showing
 * the item's bitmap or, when none is loaded, a fixed placeholder drawable. The inflated page
 * itself is the key object returned by instantiateItem, so isViewFromObject compares by identity
 * and destroyItem removes that same view.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.equipment.model.ItemImage;
import com.lansara.hercmobileapp.util.AppLogger;

import java.util.ArrayList;

public class CatalogPagerAdapter extends PagerAdapter {
    Context context;
    private ArrayList<ItemImage> images;
    LayoutInflater inflater;

    /**
     * Keeps the caller's list rather than a copy, so the page count follows it; under PagerAdapter
     * rules, changes need notifyDataSetChanged.
     */
    public CatalogPagerAdapter(Context context, ArrayList<ItemImage> imagess, int iCount, int iWidth) {
        this.context=context;
        this.images = imagess;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // The layout's root must be a FrameLayout; any other root makes this cast and the one in
        // destroyItem throw ClassCastException.
        return view == ((FrameLayout) object);


    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View pagerItemLayout= inflater.inflate(R.layout.view_pager_item,
                container, false);


        ItemImage itemImage= images.get(position);

        AppLogger.debug("CatalogIPagerAdapter", "IMGS instantiateItem 1111  IMGURL =" + itemImage.getImageUrl());

        ImageView imageView = (ImageView) pagerItemLayout.findViewById(R.id.imageCount);
        // Set before either branch, so the placeholder is also fitted without being scaled up.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // show a placeholder when the image has not been loaded
        if (itemImage.getBitmap() == null)
        {
            AppLogger.debug("CatalogIPagerAdapter","IMGS instantiateItem 222 IFFF IMGURL =");
            imageView.setImageResource(2131231096);
        }
        else
        {

            AppLogger.debug("CatalogIPagerAdapter","IMGS instantiateItem 222 ELSE IMGURL =");
            imageView.setImageBitmap(itemImage.getBitmap());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // instantiateItem must add the page to the container itself; the pager does not add it.
        container.addView(pagerItemLayout);

        return pagerItemLayout;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((FrameLayout) object);

    }




}
