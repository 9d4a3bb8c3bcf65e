/*
 * Keeps one shared object that loads each Gotham Narrow font from the app's assets the first time
 * it is asked for, then caches it in a field so later calls return the same Typeface. getInstance
 * keeps the context from its first call, and every getter reads assets through that context. The
 * medium and medium Vitesse getters load the same file into separate fields, as do the bold and
 * bold Vitesse getters, so each pair returns two distinct objects of one font.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * This is a singleton class for accessing Fonts across the app.
 */
public class FontManager {

    private static FontManager instance;
    /**
     * Set once, by the constructor that getInstance calls; every asset load reads through it.
     */
    private Context context = null;
    private Typeface lightTypeface = null;
    private Typeface mediumVitesseTypeface = null;
    private Typeface blackTypeface = null;
    private Typeface bookTypeface = null;
    private Typeface mediumTypeface = null;
    private Typeface boldTypeface = null;
    private Typeface boldVitesseTypeface = null;

    private FontManager()
    {
    }

    /**
     * Class constructor - private constructor added to make this class singleton.
     *
     * @param context reference of context
     */
    private FontManager(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the shared instance, creating it lazily on first use.
     *
     * @param context reference of context
     */
    public static FontManager getInstance(Context context)
    {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (null == instance)
        {
            synchronized (FontManager.class)
            {
                if (null == instance)
                {
                    // Only this first context is kept; later calls that pass another context get
                    // this same instance back.
                    instance = new FontManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Loaded from assets on the first call only; later calls return the cached object.
     */
    public Typeface getBoldTypeface()
    {
        if (null == boldTypeface)
        {
            boldTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GothamNarrow-Bold.otf");
        }
        return boldTypeface;
    }

    public Typeface getMediumTypeface()
    {
        if (null == mediumTypeface)
        {
            mediumTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GothamNarrow-Medium.otf");
        }
        return mediumTypeface;
    }


    public Typeface getBookTypeface()
    {
        if (null == bookTypeface)
        {
            bookTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GothamNarrow-Book.otf");
        }
        return bookTypeface;
    }


    public Typeface getLightTypeface()
    {
        if (context == null)
        {
            AppLogger.debug("getVitteseMediumFont", "getVitteseMediumFont");
        }
        if (null == lightTypeface)
        {
            lightTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GothamNarrow-Light.otf");
        }
        return lightTypeface;
    }


    public Typeface getMediumVitesseTypeface()
    {
        if (context == null)
        {
            AppLogger.debug("getVitteseMediumFont", "getVitteseMediumFont");
        }
        if (null == mediumVitesseTypeface)
        {
            // This loads the same file as getMediumTypeface, but it is cached separately, so the
            // two return different Typeface objects.
            mediumVitesseTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GothamNarrow-Medium.otf");
        }
        return mediumVitesseTypeface;
    }

    public Typeface getBlackTypeface()
    {
        if (null == blackTypeface)
        {
            blackTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GothamNarrow-Black.otf");
        }
        return blackTypeface;
    }

    public Typeface getBoldVitesseTypeface()
    {
        if (context == null)
        {
            AppLogger.debug("getVitteseMediumFont", "getVitteseMediumFont");
        }
        if (null == boldVitesseTypeface)
        {
            // This loads the same file as getBoldTypeface and caches it in its own field.
            boldVitesseTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GothamNarrow-Bold.otf");
        }
        return boldVitesseTypeface;
    }

    /**
     * Plain text font (Book), as the app's regular edit texts use.
     */
    public Typeface getTypeface()
    {
        return getBookTypeface();
    }

    /**
     * Font for highlighted points inside a message (Bold).
     */
    public Typeface getHighlightTypeface()
    {
        return getBoldTypeface();
    }

    /**
     * Font for a whole rewards message (Book), as the other rewards texts use.
     */
    public Typeface getMessageTypeface()
    {
        return getBookTypeface();
    }
}
