/*
 * A TextView whose font comes from getBoldVitesseTypeface, which loads the Gotham Narrow Bold
 * file; it is applied both when the view is inflated from XML and when it is created in code.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HertzVitesseMediumTextView extends TextView {


    public HertzVitesseMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager fontManager = FontManager.getInstance(context);
        Typeface tf = fontManager.getBoldVitesseTypeface();
        setTypeface(tf);
    }

    /**
     * This applies the same bold font as the XML constructor.
     */
    public HertzVitesseMediumTextView(Context context) {
        super(context);
        FontManager fontManager = FontManager.getInstance(context);
        Typeface tf = fontManager.getBoldVitesseTypeface();
        setTypeface(tf);
    }

}
