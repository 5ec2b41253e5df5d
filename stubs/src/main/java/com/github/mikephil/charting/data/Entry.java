// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, v2 API; not served here):
// one value of a chart and the index of its x label.
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
