/*
 * Declares the native setter contract for a vision map view, generic over the Android View type it
 * drives. Each method receives the target view followed by one prop value in React Native bridge
 * form: a float, boolean, string, ReadableMap or ReadableArray. The @Nullable marks tell an
 * implementer which values may arrive as null and so need a guard; TYRCTVisionMap implements it
 * for TYRCTVisionView.
 */
package com.tuya.smart.rnplugin.tyrctvisionmap;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface ITYRCTVisionMapSpec<T extends View> {
    void setWidth(T view, float value);

    void setHeight(T view, float value);

    void setRadius(T view, float value);

    void setMaxZoomScale(T view, float value);

    void setScale(T view, ReadableMap value);

    void setLocalData(T view, @Nullable ReadableArray value);

    void setHistoryData(T view, @Nullable ReadableArray value);

    void setGlobalData(T view, @Nullable ReadableArray value);

    void setPathData(T view, @Nullable ReadableArray value);

    void setHistoryWidth(T view, float value);

    void setGlobalWidth(T view, float value);

    void setPathWidth(T view, float value);

    void setCurrentPos(T view, @Nullable ReadableMap value);

    void setMarkerIcon(T view, @Nullable String value);

    void setInitialPos(T view, ReadableMap value);

    void setInitialIcon(T view, @Nullable String value);

    void setPilePosition(T view, ReadableMap value);

    void setPileIcon(T view, @Nullable String value);

    void setEdit(T view, boolean value);

    void setAppointIcon(T view, @Nullable String value);

    void setSweepRegionColor(T view, @Nullable String value);

    void setVirtualAreaColor(T view, @Nullable String value);

    void setVirtualWallColor(T view, @Nullable String value);

    void setAppointData(T view, @Nullable ReadableArray value);

    void setSweepRegionData(T view, @Nullable ReadableArray value);

    void setVirtualAreaData(T view, @Nullable ReadableArray value);

    void setVirtualWallData(T view, @Nullable ReadableArray value);
}
