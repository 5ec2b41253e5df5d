// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting, v2 API; not served here).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    private ColorTemplate() {
    }

    /** The Android holo blue, rgb(51, 181, 229). */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
