// Stand-in for the materialish-progress library's ProgressWheel (com.pnikosis:materialish-progress,
// not served here), which SweetAlert's dialog layout inflates and its ProgressHelper drives: a View
// drawing a rim circle and a bar that either spins (indeterminate) or fills to a progress.
// Reads the ProgressWheel attributes declared in stubs/src/main/res/values/attrs.xml.
package com.pnikosis.materialishprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.jaltetor.iqss.R;

/**
 * Neither onMeasure nor saved state is overridden, so under wrap_content the view takes all the
 * room its parent offers, unlike the library, which sizes itself from the circle radius and
 * padding; the progress is not kept when the view is recreated, and the library's progress
 * callback is absent.
 */
public class ProgressWheel extends View {

    private static final float BAR_LENGTH = 16f;        // degrees, shortest spinning bar
    private static final float BAR_MAX_LENGTH = 270f;   // degrees, longest spinning bar

    private int circleRadius;
    private int barWidth;
    private int rimWidth;
    private boolean fillRadius;
    private int barColor = 0xAA000000;
    private int rimColor = 0x00FFFFFF;
    private float spinSpeed = 230f;                     // degrees a second
    private int barSpinCycleTime = 460;                 // ms for the bar to grow (and again to shrink)

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private boolean spinning;
    private float progress;                             // degrees drawn
    private float targetProgress;                       // degrees to reach
    private long spinStart;
    private long lastTimeAnimated;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        circleRadius = (int) (28 * density);
        barWidth = (int) (4 * density);
        rimWidth = (int) (4 * density);
        boolean indeterminate = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
            circleRadius = (int) a.getDimension(R.styleable.ProgressWheel_circleRadius, circleRadius);
            fillRadius = a.getBoolean(R.styleable.ProgressWheel_fillRadius, false);
            barWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
            rimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
            spinSpeed = a.getFloat(R.styleable.ProgressWheel_spinSpeed, spinSpeed / 360f) * 360f;
            barSpinCycleTime = a.getInt(R.styleable.ProgressWheel_barSpinCycleTime, barSpinCycleTime);
            barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
            rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
            indeterminate = a.getBoolean(R.styleable.ProgressWheel_progressIndeterminate, false);
            a.recycle();
        }
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
        updatePaints();
        if (indeterminate) {
            spin();
        }
    }

    private void updatePaints() {
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
    }

    private void setupBounds() {
        int left = getPaddingLeft(), top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (fillRadius) {
            circleBounds.set(left + barWidth, top + barWidth, left + width - barWidth, top + height - barWidth);
        } else {
            float diameter = Math.min(Math.min(width, height), circleRadius * 2 - barWidth * 2);
            float x = left + (width - diameter) / 2f, y = top + (height - diameter) / 2f;
            circleBounds.set(x + barWidth, y + barWidth, x + diameter - barWidth, y + diameter - barWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setupBounds();
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        long now = SystemClock.uptimeMillis();
        if (spinning) {
            long t = now - spinStart;
            float start = (t * spinSpeed / 1000f) % 360f - 90f;
            double phase = (t % (2L * barSpinCycleTime)) / (double) barSpinCycleTime * Math.PI;
            float length = BAR_LENGTH + (BAR_MAX_LENGTH - BAR_LENGTH) * (float) (1 - Math.cos(phase)) / 2f;
            canvas.drawArc(circleBounds, start, length, false, barPaint);
            postInvalidateOnAnimation();
        } else {
            if (progress != targetProgress) {
                float step = (now - lastTimeAnimated) * spinSpeed / 1000f;
                progress = progress < targetProgress
                        ? Math.min(progress + step, targetProgress) : Math.max(progress - step, targetProgress);
                lastTimeAnimated = now;
                postInvalidateOnAnimation();
            }
            // The arc grows at a constant rate from the top; the library, unless set to linear
            // progress, eases both the drawn length and its start toward the value.
            canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        }
    }

    public boolean isSpinning() {
        return spinning;
    }

    /** Turns the wheel into a spinner (indeterminate progress). */
    public void spin() {
        spinStart = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0f;
        targetProgress = 0f;
        invalidate();
    }

    /** Empties the bar. */
    public void resetCount() {
        progress = 0f;
        targetProgress = 0f;
        invalidate();
    }

    /** The progress, 0 to 1, or -1 while spinning. */
    public float getProgress() {
        return spinning ? -1f : progress / 360f;
    }

    /** Fills the bar to progress (0 to 1), moving at the spin speed; stops spinning. */
    public void setProgress(float p) {
        if (spinning) {
            progress = 0f;
            spinning = false;
        }
        // Values above 1 become a full circle here, where the library subtracts 1 from them.
        float target = Math.min(Math.max(p, 0f), 1f) * 360f;
        if (target == targetProgress) {
            return;
        }
        targetProgress = target;
        lastTimeAnimated = SystemClock.uptimeMillis();
        invalidate();
    }

    /** Fills the bar to progress (0 to 1) at once; stops spinning. */
    public void setInstantProgress(float p) {
        spinning = false;
        progress = targetProgress = Math.min(Math.max(p, 0f), 1f) * 360f;
        invalidate();
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        updatePaints();
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        updatePaints();
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        updatePaints();
        invalidate();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        updatePaints();
        invalidate();
    }

    /** Turns a second. */
    public float getSpinSpeed() {
        return spinSpeed / 360f;
    }

    public void setSpinSpeed(float turnsPerSecond) {
        this.spinSpeed = turnsPerSecond * 360f;
    }
}
