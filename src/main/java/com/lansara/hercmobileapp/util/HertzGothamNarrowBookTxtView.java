/*
 * A TextView set in the shared Gotham Narrow Book typeface from FontManager, which is applied both
 * when it is inflated from XML and when it is built in code.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HertzGothamNarrowBookTxtView extends TextView {

    public HertzGothamNarrowBookTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager fontManager = FontManager.getInstance(context);
        Typeface tf = fontManager.getBookTypeface();
        setTypeface(tf);
    }

    /**
     * This applies the same font as the XML constructor.
     */
    public HertzGothamNarrowBookTxtView(Context context) {
        super(context);
        FontManager fontManager = FontManager.getInstance(context);
        Typeface tf = fontManager.getBookTypeface();
        setTypeface(tf);
    }
}
