/*
 * Holds a tile's title, subtitle and index through plain getters and setters; onTitleSelected,
 * onSubtitleSelected and onIndexSelected have empty bodies and change no state.
 */
package com.lansara.hercmobileapp.m.b;

public class TileData {
    private int index;
    private String subtitle;
    private String title;

    public void onTitleSelected(String str) {
    }

    public void onSubtitleSelected(String str) {
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public int getIndex() {
        return this.index;
    }

    public void onIndexSelected(int i) {
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }
}
