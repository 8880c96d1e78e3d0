/*
 * Converts dp to whole pixels through DensityUtils; the int cast cuts off the fraction, so 1.7 px
 * becomes 1.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.content.Context;

import com.tuya.reactnativesweeper.utils.DensityUtils;

public class SweeperUtil {

    public static int dip2px(Context context, int dp) {
        return (int) DensityUtils.dpToPx(context, dp);
    }
}
