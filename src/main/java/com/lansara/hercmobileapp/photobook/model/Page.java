/*
 * Holds one album page's caption and image path, both null until their setters are called.
 */
package com.lansara.hercmobileapp.photobook.model;

import android.graphics.Bitmap;

public class Page {
	private String caption = null, imagePath = null;
	
	public String getCaption() {
		return caption;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setPosition(int position) {
		
	}
	public void setThumbnail(Bitmap bitmap) {
		
	}
}
