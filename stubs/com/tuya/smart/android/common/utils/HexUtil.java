// Stand-in for the vendor SDK's hex helper (the SDK cannot be had).
package com.tuya.smart.android.common.utils;

public class HexUtil {
    /** Two lowercase hex digits a byte; null gives null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
