// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting, v2 API; not served here):
// the easing curves a chart animation can follow.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    private Easing() {
    }

    public enum EasingOption implements TimeInterpolator {
        /**
         * Only this curve here; the library has many.
         */
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
            }
        }
    }
}
