/*
 * A TextView that loads its typeface from a font file in the app's assets, named by the first
 * attribute of its CustomFontTextView styleable in XML.
 */
package com.garrato.newringtones.download.extras;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.garrato.newringtones.download.R;

public class CustomFontTextView extends TextView {
    private static final String TAG = "TextView";

    public CustomFontTextView(Context context) {
        // When built from code, it keeps the default typeface until setCustomFont is called.
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String customFont = ta.getString(0);
        setCustomFont(ctx, customFont);
        // Recycled after the read so the pooled TypedArray can be reused.
        ta.recycle();
    }

    /**
     * Returns false and keeps the current typeface when the asset can't be loaded; the error is
     * only logged.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }

}
