/*
 * Converts dp to pixels as dp times display density plus 0.5; for example, 10 dp at density 2
 * gives 20.5.
 */
package com.tuya.reactnativesweeper.utils;

import android.content.Context;

public class DensityUtils {

    public static float dpToPx(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

}
