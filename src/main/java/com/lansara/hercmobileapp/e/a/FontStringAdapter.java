/*
 * An ArrayAdapter of strings whose views, both the closed spinner row and the dropdown rows, are
 * drawn with the Book typeface loaded once from FontManager.
 */
package com.lansara.hercmobileapp.e.a;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansara.hercmobileapp.util.FontManager;

import java.util.ArrayList;

public class FontStringAdapter extends ArrayAdapter<String> {
    ArrayList<String> items = new ArrayList();
    private Typeface typeface;

    public FontStringAdapter(Context context, int resourceId, ArrayList<String> list) {
        super(context, resourceId, list);
        this.items = list;
        this.typeface = FontManager.getInstance(context).getBookTypeface();
    }

    /**
     * Matches by equals and returns the first matching index, or -1 when the string is absent.
     */
    public int getPosition(String item) {
        return this.items.indexOf(item);
    }

    /**
     * Counts the same list object that was handed to super, so changes to that list show up in
     * both.
     */
    public int getCount() {
        return this.items.size();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // This cast holds only if the layout root of resourceId is a TextView.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(this.typeface);
        return view;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(this.typeface);
        return view;
    }
}
