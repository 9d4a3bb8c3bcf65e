/*
 * Mutable pair of an image URL and its Bitmap. The two are set independently, so changing the URL
 * keeps any earlier bitmap until setBitmap is called.
 */
package com.lansara.hercmobileapp.equipment.model;

import android.graphics.Bitmap;

/**
 * One product image of an equipment item: its URL and, once loaded, its bitmap. The bitmap stays
 * null until a caller sets it, and the pager shows a placeholder meanwhile.
 */
public class ItemImage {

    private String imageUrl;
    private Bitmap bitmap;

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
