// Stand-in for the AVLoadingIndicatorView library (com.wang.avi:library, not served here): a View that,
// while visible, draws three pulsing dots (the library's default "ball pulse" indicator).
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long CYCLE_MS = 750;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        float spacing = 4 * getResources().getDisplayMetrics().density;
        float radius = (Math.min(getWidth(), getHeight() * 3f) - spacing * 2) / 6f;
        if (radius <= 0) {
            return;
        }
        float left = (getWidth() - (6 * radius + 2 * spacing)) / 2f;
        float y = getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // each dot shrinks and grows in turn, a third of a cycle behind the one before
            double phase = ((now + i * CYCLE_MS / 3) % CYCLE_MS) / (double) CYCLE_MS;
            float scale = (float) (0.3 + 0.7 * Math.abs(Math.cos(Math.PI * phase)));
            float x = left + radius + i * (2 * radius + spacing);
            canvas.drawCircle(x, y, radius * scale, paint);
        }
        postInvalidateOnAnimation();
    }
}
