// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, v2 API; not served here):
// a View that keeps its PieData and draws it as arcs, with the hole, centre text, values, legend and
// description it is set up with; a tap selects a slice (told to the listener), a drag turns the pie.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class PieChart extends View {

    private PieData mData;
    private OnChartValueSelectedListener mListener;
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private boolean mTouchEnabled = true;
    private boolean mHighlightPerTap = true;
    private boolean mRotationEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private float mExtraTop, mExtraRight, mExtraBottom;     // dp
    private boolean mDrawSliceText = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;                        // % of the radius
    private float mTransparentCircleRadius = 55f;           // % of the radius
    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private float mCenterTextSize = 12f;                    // dp
    private String mDescription = "Description";
    private float mRotationAngle = 270f;
    private float mPhaseY = 1f;
    private Highlight mHighlight;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mDensity;
    private final int mTouchSlop;

    // touch state
    private float mDownX, mDownY, mLastAngle;
    private long mLastTime;
    private boolean mDragging;
    private float mAngularVelocity;                         // degrees per ms
    private boolean mDecelerating;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(PieData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** How much of its turning speed a flung pie keeps each frame (0: stops at once, 1: never). */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    public void setExtraTopOffset(float dp) {
        mExtraTop = dp;
    }

    public void setExtraRightOffset(float dp) {
        mExtraRight = dp;
    }

    public void setExtraBottomOffset(float dp) {
        mExtraBottom = dp;
    }

    /** Whether the x label is written on each slice under its value. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterTextSize(float dp) {
        mCenterTextSize = dp;
    }

    /** Text written in the bottom right corner; "" for none. */
    public void setDescription(String description) {
        mDescription = description;
    }

    /** Selects the slices named (only the first counts: a pie has one data set); null selects none. */
    public void highlightValues(Highlight[] highs) {
        mHighlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    /** Grows the slices from nothing to their size over durationMillis. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // ---- layout helpers ----

    private float dp(float v) {
        return v * mDensity;
    }

    private float total(List<Entry> entries) {
        float sum = 0f;
        for (Entry e : entries) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }

    /** Works out the content area (left of the legend) and the pie's oval; returns the radius. */
    private float layoutPie() {
        float legendWidth = 0f;
        if (mData != null) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            float widest = mData.getDataSet().getLabel() == null
                    ? 0f : mTextPaint.measureText(mData.getDataSet().getLabel());
            for (String label : mData.getXVals()) {
                widest = Math.max(widest, dp(12) + mTextPaint.measureText(label));
            }
            legendWidth = widest + dp(mLegend.getXEntrySpace());
        }
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft(), getPaddingTop() + dp(mExtraTop),
                getWidth() - getPaddingRight() - dp(mExtraRight) - legendWidth,
                getHeight() - getPaddingBottom() - dp(mExtraBottom));
        float shift = mData == null ? 0f : dp(mData.getDataSet().getSelectionShift());
        float radius = Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
        mOval.set(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
        return radius;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDecelerating) {
            // Each frame is counted as 16 ms, whatever time has really passed, whereas
            // MPAndroidChart turns a flung pie by its speed times the measured time since the last
            // frame; so here a flung pie turns more slowly on a device that draws fewer frames.
            mRotationAngle += mAngularVelocity * 16f;
            mAngularVelocity *= mDragDecelerationFrictionCoef;
            mDecelerating = Math.abs(mAngularVelocity) > 0.001f;
            if (mDecelerating) {
                postInvalidateOnAnimation();
            }
        }
        float radius = layoutPie();
        if (mData == null || radius <= 0f) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = total(entries);
        float cx = mOval.centerX(), cy = mOval.centerY();

        // slices
        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total == 0f ? 0f : Math.abs(entries.get(i).getVal()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            mPaint.setAlpha(255);
            float start = angle * mPhaseY;
            if (mHighlight != null && mHighlight.getXIndex() == entries.get(i).getXIndex()) {
                double mid = Math.toRadians(start + sweep * mPhaseY / 2f);
                float shift = dp(set.getSelectionShift());
                canvas.save();
                canvas.translate((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
                canvas.drawArc(mOval, start, sweep * mPhaseY, true, mPaint);
                canvas.restore();
            } else {
                canvas.drawArc(mOval, start, sweep * mPhaseY, true, mPaint);
            }
            angle += sweep;
        }

        // hole, with the half-transparent ring round it
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }

        // values (and x labels) in the middle of each slice
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setColor(mData.getValueTextColor());
        ValueFormatter formatter = set.getValueFormatter();
        float textRadius = mDrawHole ? radius * (1f + mHoleRadius / 100f) / 2f : radius * 0.6f;
        angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = total == 0f ? 0f : Math.abs(e.getVal()) / total * 360f;
            double mid = Math.toRadians((angle + sweep / 2f) * mPhaseY);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getVal(), e, 0, mViewPortHandler)
                    : String.valueOf(e.getVal());
            canvas.drawText(text, x, y, mTextPaint);
            if (mDrawSliceText && e.getXIndex() < mData.getXVals().size()) {
                canvas.drawText(mData.getXVals().get(e.getXIndex()), x, y + mTextPaint.getTextSize(), mTextPaint);
            }
            angle += sweep;
        }

        if (mDrawCenterText && mCenterText.length() > 0) {
            drawCenterText(canvas, cx, cy, mDrawHole ? radius * mHoleRadius / 100f : radius);
        }
        drawLegend(canvas);
        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(dp(9));
            mTextPaint.setColor(Color.BLACK);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(mExtraRight) - dp(5),
                    getHeight() - getPaddingBottom() - dp(mExtraBottom) - dp(5), mTextPaint);
        }
    }

    @SuppressWarnings("deprecation")
    private void drawCenterText(Canvas canvas, float cx, float cy, float innerRadius) {
        int width = Math.max(1, (int) (innerRadius * 1.6f));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(dp(mCenterTextSize));
        mTextPaint.setColor(Color.BLACK);
        StaticLayout layout = new StaticLayout(mCenterText, mTextPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    /** A coloured square and the x label of each slice, then the data set's label, right of the pie. */
    private void drawLegend(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float textSize = dp(mLegend.getTextSize());
        float form = dp(8);
        float x = mViewPortHandler.getContentRect().right + dp(mLegend.getXEntrySpace());
        float y = mViewPortHandler.getContentRect().top + dp(mLegend.getYOffset());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        List<String> labels = mData.getXVals();
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (textSize - form) / 2f, x + form, y + (textSize + form) / 2f, mPaint);
            canvas.drawText(labels.get(i), x + form + dp(4), y + textSize * 0.85f, mTextPaint);
            y += textSize + dp(mLegend.getYEntrySpace());
        }
        if (set.getLabel() != null) {
            canvas.drawText(set.getLabel(), x, y + textSize * 0.85f, mTextPaint);
        }
    }

    // ---- touch: tap to select a slice, drag to turn the pie ----

    private float angleOf(float x, float y) {
        float a = (float) Math.toDegrees(Math.atan2(y - mOval.centerY(), x - mOval.centerX()));
        return a < 0 ? a + 360f : a;
    }

    /** The index of the entry under the point, or -1. */
    private int entryIndexAt(float x, float y) {
        float radius = layoutPie();
        float dx = x - mOval.centerX(), dy = y - mOval.centerY();
        if (mData == null || mPhaseY <= 0f || dx * dx + dy * dy > radius * radius) {
            return -1;
        }
        List<Entry> entries = mData.getDataSet().getYVals();
        float total = total(entries);
        float a = ((angleOf(x, y) / mPhaseY - mRotationAngle) % 360f + 360f) % 360f;
        float end = 0f;
        for (int i = 0; i < entries.size(); i++) {
            end += total == 0f ? 0f : Math.abs(entries.get(i).getVal()) / total * 360f;
            if (a < end) {
                return i;
            }
        }
        return -1;
    }

    private void selectAt(float x, float y) {
        int i = entryIndexAt(x, y);
        Entry e = i < 0 ? null : mData.getDataSet().getYVals().get(i);
        if (e == null || (mHighlight != null && mHighlight.getXIndex() == e.getXIndex())) {
            mHighlight = null;      // a tap outside, or on the selected slice again, selects nothing
            if (mListener != null) {
                mListener.onNothingSelected();
            }
        } else {
            mHighlight = new Highlight(e.getXIndex(), 0);
            if (mListener != null) {
                mListener.onValueSelected(e, mHighlight.getDataSetIndex(), mHighlight);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDecelerating = false;
                mDragging = false;
                mDownX = x;
                mDownY = y;
                mLastAngle = angleOf(x, y);
                mLastTime = event.getEventTime();
                mAngularVelocity = 0f;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mDragging = mRotationEnabled;
                }
                if (mDragging) {
                    float a = angleOf(x, y);
                    float delta = ((a - mLastAngle) % 360f + 540f) % 360f - 180f;
                    long dt = Math.max(1, event.getEventTime() - mLastTime);
                    mRotationAngle += delta;
                    // The fling speed comes from this one move alone, in degrees per millisecond.
                    // MPAndroidChart works it out from samples of the recent drag, in degrees per
                    // second, so the 0.001 stop threshold used on release and in onDraw is in
                    // different units here.
                    mAngularVelocity = delta / dt;
                    mLastAngle = a;
                    mLastTime = event.getEventTime();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDecelerating = Math.abs(mAngularVelocity) > 0.001f;
                    invalidate();
                } else if (mHighlightPerTap && Math.hypot(x - mDownX, y - mDownY) <= mTouchSlop) {
                    selectAt(x, y);
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
