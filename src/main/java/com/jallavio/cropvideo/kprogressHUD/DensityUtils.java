/*
 * Converts dp to pixels, caching the display density in a static field on first use and truncating
 * the product to an int.
 */
package com.jallavio.cropvideo.kprogressHUD;

import android.content.Context;

class DensityUtils {
    private static float density;

    public static int dpToPx(float dp, Context context) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * density);
    }
}
