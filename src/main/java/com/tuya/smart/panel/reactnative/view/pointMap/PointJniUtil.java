/*
 * Declares a native contour finder over a Bitmap, loading gnustl_shared and then pointmap-lib when
 * the class is initialized.
 */
package com.tuya.smart.panel.reactnative.view.pointMap;

import android.graphics.Bitmap;

import com.facebook.soloader.SoLoader;

public class PointJniUtil {

    static {
        SoLoader.loadLibrary("gnustl_shared");
        SoLoader.loadLibrary("pointmap-lib");
    }

    public static native ContoursResult find_contours(Bitmap input);
}
