/*
 * A TextView that always applies the Quran font. The font is loaded once from assets and cached in
 * a static field, which every instance and every other getQuranFont caller, such as ImageRenderer,
 * shares.
 */
package com.zenlator.qurantv.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Quran font, which draws the sura and juz name glyphs.
 */
public class QTextView extends TextView {
    private static Typeface quranFont;

    public QTextView(Context context) {
        super(context);
        setTypeface(getQuranFont(context));
    }

    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getQuranFont(context));
    }

    public static Typeface getQuranFont(Context context) {
        if (quranFont == null)
            quranFont = Typeface.createFromAsset(context.getAssets(), "fonts/PDMS_IslamicFont.ttf");
        return quranFont;
    }
}
