/*
 * Converts dp to pixels as a float through DensityUtils, without rounding.
 */
package com.tuya.reactnativesweeper.util;

import android.content.Context;

import com.tuya.reactnativesweeper.utils.DensityUtils;

public class SizeUtils {

    public static float dip2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
