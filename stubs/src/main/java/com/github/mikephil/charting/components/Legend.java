// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, v2 API; not served here):
// where and how the chart lists its labels with their colours. Sizes are in dp.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;
    private float mYOffset = 5f;
    private float mTextSize = 10f;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    /** Space between the chart and the legend beside it. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    /** Space between two rows of the legend. */
    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    /** Space above the first row. */
    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
