/*
 * Fixes the contract a React Native laser map view manager fulfils: each prop arrives as a setter
 * call carrying the view of type T and a bridge value (number, boolean, string, ReadableMap or
 * ReadableArray), and outgoing events are sent through the on methods with a WritableMap payload.
 */
package com.tuya.smart.rnplugin.tyrctlasermap;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public interface ITYRCTLaserMapSpec<T extends View> {
  void setWidth(T view, float width);
  void setHeight(T view, float height);
  void setMaxZoomScale(T view, float maxZoomScale);
  /**
   * Structured props arrive as a ReadableMap, so implementations read the keys themselves.
   */
  void setMapData(T view, ReadableMap mapData);
  void setFactorInfo(T view, ReadableMap factorInfo);
  void setPathWidth(T view, float pathWidth);
  void setPathColor(T view, String pathColor);
  /**
   * Path data is a String rather than a map, so any parsing is left to the implementation.
   */
  void setPathData(T view, String pathData);
  void setPlanPathWidth(T view, float planPathWidth);
  void setPlanPathColor(T view, String planPathColor);
  void setPlanPathData(T view, String planPathData);
  @Deprecated
  void setCurrentPos(T view, ReadableMap currentPos);
  void setMarkerIcon(T view, String markerIcon);
  void setPilePosition(T view, ReadableMap pilePosition);
  void setPileIcon(T view, String pileIcon);
  void setEdit(T view, boolean edit);
  void setAppointIcon(T view, String appointIcon);
  void setSweepRegionColor(T view, String sweepRegionColor);
  void setVirtualAreaColor(T view, String virtualAreaColor);
  void setVirtualWallColor(T view, String virtualWallColor);
  void setAppointData(T view, ReadableArray appointData);
  void setSweepRegionData(T view, ReadableArray sweepRegionData);
  void setVirtualAreaData(T view, ReadableArray virtualAreaData);
  void setVirtualWallData(T view, ReadableArray virtualWallData);
  void setMinAreaWidth(T view, float minAreaWidth);
  void setIsRotate(T view, boolean isRotate);
  void setScale(T view, ReadableMap scale);
  void setHasTypeMap(T view, boolean hasTypeMap);
  void setAreaInfoList(T view, String areaInfoList);
  void setSplitColor(T view, String splitColor);

  /**
   * Event methods take a plain View rather than T, so any view can be the source.
   */
  void onLaserMapPoints(View root, WritableMap event);
  void onMapId(View root, WritableMap event);
  void onLongPressInAreaView(View root, WritableMap event);
  void onClickSplitArea(View root, WritableMap event);

  /**
   * Shares its name and signature with React Native's ViewManager method that registers direct
   * event names.
   */
  Map<String, Object> getExportedCustomDirectEventTypeConstants();
}
