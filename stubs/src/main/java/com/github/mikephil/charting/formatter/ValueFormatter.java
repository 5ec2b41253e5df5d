// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting, v2 API; not served here):
// turns a value into the text the chart writes for it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
