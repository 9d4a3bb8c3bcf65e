/*
 * Holds an album's name, description, cover listener and an ordered list of Page objects that
 * grows through addPage and shrinks by index through removePage.
 */
package com.lansara.hercmobileapp.photobook.model;

import android.graphics.Bitmap;

import com.lansara.hercmobileapp.photobook.ui.AlbumSelectionListener;

import java.util.ArrayList;

public class Album {
	/**
	 * The only constructor replaces this default, so every Album takes its name from there.
	 */
	private String name = "TestAlbum";
	private String description = null;
	private ArrayList<Page> pages = new ArrayList<Page>();
	
	private AlbumSelectionListener cover;
	
	public Album(String name, String description){
		this.name = name;
		this.description = description;
	}
	public void addPage(Page page){
		pages.add(page);
	}
	public String getDescription() {
		return description;
	}
	public AlbumSelectionListener getCover() {
		return cover;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns the live list, so callers that modify it change the album directly.
	 */
	public ArrayList<Page> getPages() {
		return pages;
	}
	/**
	 * Takes an index, not a Page; an index outside 0 to size-1 makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public void removePage(int selectedPage) {
		pages.remove(selectedPage);
	}
	public void setThumbnail(Bitmap bitmap) {
		
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setCover(AlbumSelectionListener cover) {
		this.cover = cover;
	}
	public void setName(String name) {
		this.name = name;
	}
}
