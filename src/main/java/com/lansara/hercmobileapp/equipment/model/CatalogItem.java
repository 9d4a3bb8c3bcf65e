/*
 * Plain bean for one list row. Every setter stores its argument as given and every getter returns
 * it, with no checks, defaults or copies. The row's fields are independent: setting the image URL
 * does not load or clear the bitmap, and setting the bitmap leaves the URL unchanged. Only the
 * thumbnail and the second line have paired accessors, so each pair reads and writes a single
 * field.
 */
package com.lansara.hercmobileapp.equipment.model;

import android.graphics.Bitmap;

/**
 * One row of a catalog, search or solution list: name, type, two lines of description and a
 * thumbnail. getImage/setImage and getBitmap/setBitmap are the same thumbnail, and
 * getMoreDescription/getSubDescription the same second line.
 */
public class CatalogItem {

    private String name;
    private String type;
    private String description;
    private String subDescription;
    private String imageUrl;
    private Bitmap bitmap;
    /**
     * An int that starts at 0. Only setPlaceholderImage writes it, and no accessor in this class
     * returns it.
     */
    private int placeholderImage;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public String getMoreDescription() {
        return subDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Null until the thumbnail is loaded; the list adapters then show their placeholder.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Writes the same field as setBitmap.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPlaceholderImage(int placeholderImage) {
        this.placeholderImage = placeholderImage;
    }
}
