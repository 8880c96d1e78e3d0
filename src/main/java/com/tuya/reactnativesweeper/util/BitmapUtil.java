/*
 * Static helpers that load a bitmap from resources, scale it to a given size, and format a Color
 * as a hex string.
 */
package com.tuya.reactnativesweeper.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Bitmap helpers for the map icons.
 */
public class BitmapUtil {

    /**
     * BitmapFactory returns null when the resource cannot be decoded, so callers must handle null.
     */
    public static Bitmap getBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * The bitmap scaled to width by height pixels; null stays null.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Filtering is on, so shrinking an icon smooths it instead of dropping pixels; the aspect
        // ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The colour as #AARRGGBB.
     */
    public static String colorToHexValue(Color color) {
        // Uppercase with alpha first and padded to eight digits: opaque red gives "#FFFF0000".
        // Color.toArgb needs API 26 or higher.
        return String.format("#%08X", color.toArgb());
    }
}
