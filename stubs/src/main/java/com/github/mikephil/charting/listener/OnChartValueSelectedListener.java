// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting, v2 API;
// not served here): told when a tap selects a value, or selects nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
