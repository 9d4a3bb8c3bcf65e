/*
 * A TextView, inflated from XML, set in FontManager's Gotham Narrow Black typeface, the one that
 * getBlackTypeface loads.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HertzVitesseBoldTextView extends TextView {


    public HertzVitesseBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager fontManager = FontManager.getInstance(context);
        Typeface tf = fontManager.getBlackTypeface();
        setTypeface(tf);
    }


}
