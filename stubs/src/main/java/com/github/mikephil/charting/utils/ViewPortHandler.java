// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting, v2 API; not served here):
// the area of the view the chart draws its data in, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    /**
     * Always empty here; the library sets it from the chart's size.
     */
    public RectF getContentRect() {
        return mContentRect;
    }
}
