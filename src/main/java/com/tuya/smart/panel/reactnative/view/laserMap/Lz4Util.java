/*
 * Exposes a native LZ4 decompression routine, loading lz4-lib once when the class is first
 * initialized.
 */
package com.tuya.smart.panel.reactnative.view.laserMap;

import com.facebook.soloader.SoLoader;

public class Lz4Util {

    static {
        SoLoader.loadLibrary("lz4-lib");
    }
    public native static int lz4DecompressSafe(byte[] src,byte[] dest);
}
