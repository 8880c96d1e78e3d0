/*
 * Process-wide singleton that keeps the editing state of a history map: the current mode, the last
 * appoint point, the region, wall and area lists with their colors, zoom settings and an appoint
 * icon. Map views register through attachMap, and the first one becomes the map that every read
 * and write goes through. When the last view detaches, the icon is recycled and the singleton is
 * dropped, so the next getInstance starts with fresh state. Each draw method stores its argument
 * before checking whether the map is ready, so drawAllStateView can replay the stored values
 * later. getTypePointsInfo returns the points for the current mode as copies.
 */
package com.tuya.reactnativesweeper.manager;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;

import com.tuya.reactnativesweeper.bean.MapPointsData;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.ISweeperMapView;
import com.tuya.reactnativesweeper.view.sweepercommon.StateBaseMap;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryMapStateManager implements ISweeperMapView {

    private final String TAG = HistoryMapStateManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile HistoryMapStateManager instance;
    /**
     * Starts at 0, which is SweeperMapType.NORMAL, and getTypePointsInfo returns null in that
     * mode.
     */
    private int mState;
    /**
     * The first view attached; it is the only one addAppoint accepts and the only one asked for
     * points.
     */
    private StateBaseMap historyMap;

    private PointF mAppoint;
    private List<List<PointF>> mSweepRegionList;
    private List<List<PointF>> mVirtualWallList;
    private List<List<PointF>> mVirtualAreaList;
    private Bitmap appointIcon;
    /**
     * Every attached view, with duplicates kept. When it becomes empty, the singleton is torn
     * down.
     */
    private List<StateBaseMap> mMapList = new ArrayList<>();
    private String mSweepRegionColor;
    private String mVirtualAreaColor;
    private String mVirtualWallColor;
    private HashMap<String, Object> zoomFactor;

    /**
     * The first null check skips the lock once the instance exists; the second stops two threads
     * that both saw null from each building one.
     */
    public static HistoryMapStateManager getInstance() {
        if (instance == null) {
            synchronized (HistoryMapStateManager.class) {
                if (instance == null) {
                    instance = new HistoryMapStateManager();
                }
            }
        }
        return instance;
    }

    private HistoryMapStateManager() {
    }

    /**
     * Stores the color, then runs drawSweepRegion again with the last stored list.
     */
    public void setSweepRegionColor(String sweepRegionColor) {
        mSweepRegionColor = sweepRegionColor;
        drawSweepRegion(mSweepRegionList);
    }

    public void setVirtualAreaColor(String virtualAreaColor) {
        mVirtualAreaColor = virtualAreaColor;
        drawVirtualArea(mVirtualAreaList);
    }

    public void setVirtualWallColor(String virtualWallColor) {
        mVirtualWallColor = virtualWallColor;
        drawVirtualWall(mVirtualWallList);
    }

    public void setZoomFactor(HashMap<String, Object> factor) {
        zoomFactor = factor;
    }

    public HashMap<String, Object> getZoomFactor() {
        return zoomFactor;
    }

    public Bitmap getAppointIcon() {
        return appointIcon;
    }

    public void setAppointIcon(Bitmap appointIcon) {
        this.appointIcon = appointIcon;
    }

    public String getSweepRegionColor() {
        return mSweepRegionColor;
    }

    public String getVirtualAreaColor() {
        return mVirtualAreaColor;
    }

    public String getVirtualWallColor() {
        return mVirtualWallColor;
    }

    /**
     * A later view is only added to the list and does not replace historyMap. Attaching the same
     * view twice adds two entries, and it then takes two detachedMap calls to remove it.
     */
    public void attachMap(StateBaseMap view) {
        L.i(TAG, "attachMainLaserMap is called ");
        if (null == historyMap) {
            historyMap = view;
        }
        mMapList.add(view);
    }

    /**
     * Removes one entry. Once none are left, the icon is recycled and historyMap and instance are
     * cleared. Anyone still holding the old reference keeps an object with no map attached.
     */
    public void detachedMap(StateBaseMap view) {
        L.i(TAG, "detachedLaserMap is called ");
        mMapList.remove(view);
        if (mMapList.isEmpty()) {
            release();
            historyMap = null;
            instance = null;
        }
    }

    /**
     * Recycles only an icon that is not already recycled. Setting it to null afterwards makes
     * addAppoint refuse until a new icon is set.
     */
    private void release() {
        if (null != appointIcon && !appointIcon.isRecycled()) {
            appointIcon.recycle();
            appointIcon = null;
        }
    }

    /**
     * Logs only when the mode actually changes; setting the same value again does nothing.
     */
    public void setState(int state) {
        if (mState != state) {
            L.i(TAG, "setState  state=" + state);
            mState = state;
        }
    }


    /**
     * Returns null when no map is attached, the map is not initialized, or the mode is not 1 to 4.
     * For example, with mState = SWEEP_REGION (2) it returns copies of the map's region lists,
     * with type 2.
     */
    public MapPointsData getTypePointsInfo() {
        if (null == historyMap) {
            return null;
        }
        if (!historyMap.isInitMap()) {
            L.w(TAG, "Map not init getTypePointsInfo do nothing");
            return null;
        }
        switch (mState) {
            case SweeperMapType.APPOINT:
                MapPointsData<PointF> pointFDataInfo = new MapPointsData<>();
                pointFDataInfo.setData(transformPoint(historyMap.getAppointPoint()));
                pointFDataInfo.setType(mState);
                return pointFDataInfo;
            case SweeperMapType.SWEEP_REGION:
                MapPointsData<List<PointF>> pathPointFDataInfo = new MapPointsData<>();
                pathPointFDataInfo.setData(transformPointList(historyMap.getSweepRegionPoint()));
                pathPointFDataInfo.setType(mState);
                return pathPointFDataInfo;
            case SweeperMapType.FORBIDDEN_ZONE:
                MapPointsData<List<PointF>> forbidPointFDataInfo = new MapPointsData<>();
                forbidPointFDataInfo.setData(transformPointList(historyMap.getForbiddenZonePoint()));
                forbidPointFDataInfo.setType(mState);
                return forbidPointFDataInfo;
            case SweeperMapType.VIRTUAL_WALL:
                MapPointsData<List<PointF>> virtualWallPointData = new MapPointsData<>();
                virtualWallPointData.setData(transformPointList(historyMap.getVirtualWallPoint()));
                virtualWallPointData.setType(mState);
                return virtualWallPointData;
        }
        return null;
    }

    public void addLaserMapRectWithType(int type) {

    }

    public int getState() {
        return mState;
    }

    /**
     * The checks run in order: the caller must be the main map, the map must be initialized, the
     * mode must be APPOINT and an icon must be set. A second attached view is turned away by the
     * first check even in APPOINT mode.
     */
    public void addAppoint(View view, float x, float y) {
        if (view != historyMap) {
            L.w(TAG, "addAppoint but  Operation of the map is not main map  do nothing ");
            return;
        }
        if (!historyMap.isInitMap()) {
            L.w(TAG, "Map not init addAppoint do nothing");
            return;
        }
        if (mState != SweeperMapType.APPOINT) {
            L.w(TAG, "state is " + mState + " addAppoint do nothing");
            return;
        }
        if (null == appointIcon) {
            L.w(TAG, "addAppoint Icon null  addAppoint do nothing");
            return;
        }
        historyMap.addAppointView(x, y);
    }

    /**
     * 画所有的模式的点
     */
    public void drawAllStateView() {
        // Replays the four stored values, so state kept while the map was not ready is passed on
        // once it is.
        drawAppointView(mAppoint);
        drawSweepRegion(mSweepRegionList);
        drawVirtualWall(mVirtualWallList);
        drawVirtualArea(mVirtualAreaList);
    }

    public void drawAppointView(PointF pointF) {
        // Stored before the readiness check so a point given early is kept for drawAllStateView;
        // passing null clears the stored point.
        mAppoint = pointF;
        if (null == historyMap || !historyMap.isInitMap()) {
            L.w(TAG, "drawAppointView  historyMap not init do nothing ");
            return;
        }
        if (null == mAppoint) {
            L.d(TAG, "drawAppointView  mAppoint is empty CLEAR ");
        } else {
            L.d(TAG, "drawAppointView  is called " + mAppoint.toString());
        }
        historyMap.drawAppoint(mAppoint);
    }

    public void drawVirtualWall(List<List<PointF>> virtualWallList) {
        // Same pattern as drawAppointView: the list is kept first, and a null or empty list is
        // logged as a clear.
        mVirtualWallList = virtualWallList;
        if (null == historyMap || !historyMap.isInitMap()) {
            L.w(TAG, "drawVirtualWall  historyMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(virtualWallList)) {
            L.d(TAG, "drawVirtualWall  virtualWallList is empty CLEAR ");
        } else {
            L.d(TAG, "drawVirtualWall is called size=" + virtualWallList);
        }
    }

    public void drawVirtualArea(List<List<PointF>> virtualAreaList) {
        mVirtualAreaList = virtualAreaList;
        if (null == historyMap || !historyMap.isInitMap()) {
            L.w(TAG, "drawVirtualArea  historyMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(virtualAreaList)) {
            L.d(TAG, "drawVirtualArea  virtualAreaList is empty CLEAR ");
        } else {
            L.d(TAG, "drawVirtualArea is called size=" + virtualAreaList);
        }
    }

    public void drawSweepRegion(List<List<PointF>> sweepRegionList) {
        mSweepRegionList = sweepRegionList;
        if (null == historyMap || !historyMap.isInitMap()) {
            L.w(TAG, "drawSweepRegion  historyMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(sweepRegionList)) {
            L.d(TAG, "drawSweepRegion  sweepRegionList is empty CLEAR ");
        } else {
            L.d(TAG, "drawSweepRegion is called size=" + sweepRegionList);
        }
    }

    /**
     * Needs an attached map. The result is a new PointF holding only the x and y from
     * calculateXYInMap.
     */
    public PointF getXYInMap(PointF data) {
        PointF originPointf = historyMap.calculateXYInMap(data);
        PointF TransPointf = new PointF();
        TransPointf.x = originPointf.x;
        TransPointf.y = originPointf.y;
        return TransPointf;
    }

    /**
     * Null stays null and an empty list gives a new empty list. Otherwise each point is copied, so
     * [(1,2)] gives a new list with a new (1,2), and changes to it leave the map's points as they
     * were.
     */
    private List<PointF> transformPoint(List<PointF> points) {
        if (null == points) {
            return null;
        }
        List<PointF> pointFList = new ArrayList<>();
        if (points.isEmpty()) {
            return pointFList;
        }
        for (PointF pointF : points) {
            PointF tempPoint = new PointF(pointF.x, pointF.y);
            pointFList.add(tempPoint);
        }
        return pointFList;
    }

    /**
     * Copies each inner list through transformPoint, so a null inner list becomes a null entry
     * rather than an empty one.
     */
    private List<List<PointF>> transformPointList(List<List<PointF>> points) {
        if (null == points) {
            return null;
        }
        List<List<PointF>> pointFList = new ArrayList<>();
        if (points.isEmpty()) {
            return pointFList;
        }
        for (List<PointF> pointFS : points) {
            List<PointF> tempPoint = transformPoint(pointFS);
            pointFList.add(tempPoint);
        }
        return pointFList;
    }
}
