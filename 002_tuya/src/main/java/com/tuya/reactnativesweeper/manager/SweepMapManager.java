/*
 * Singleton that caches sweep-region, virtual-wall and virtual-area point lists, plus the matching
 * raw strings, for one map view. Each draw method stores its list before checking the view, so a
 * list that arrives early is kept. A kept list is drawn only by a later call, once mapView is
 * non-null and initialized. The string setters only store data and redraw the cached list.
 */
package com.tuya.reactnativesweeper.manager;

import android.graphics.PointF;

import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.BaseMapView;
import com.tuya.reactnativesweeper.view.sweepercommon.Marker;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

public class SweepMapManager implements Marker {

    private BaseMapView mapView;
    private List<BaseMapView> mapViews;
    private static volatile SweepMapManager instance;

    private final String tag = SweepMapManager.class.getSimpleName();

    private String sweepRegionData;
    private String virtualWallData;
    private String virtualAreaData;

    private List<List<PointF>> sweepRegions;
    private List<List<PointF>> virtualWalls;
    private List<List<PointF>> virtualAreas;

    /**
     * Double-checked locking on a volatile field; nothing in this class sets instance back to
     * null, so one manager serves every caller.
     */
    public static SweepMapManager getInstance() {
        if (instance == null) {
            synchronized (SweepMapManager.class) {
                if (instance == null) {
                    instance = new SweepMapManager();
                }
            }
        }
        return instance;
    }

    private SweepMapManager() {
        mapViews = new ArrayList<>();
    }

    /**
     * Stores the string and redraws the cached sweepRegions list; the string is not parsed here.
     */
    public void setSweepRegionData(String data) {
        this.sweepRegionData = data;
        drawSweepRegion(sweepRegions);
    }

    public void setVirtualAreaData(String data) {
        this.virtualAreaData = data;
        drawVirtualArea(virtualAreas);
    }

    public void setVirtualWallData(String data) {
        this.virtualWallData = data;
        drawVirtualWall(virtualWalls);
    }

    public String getSweepRegionData(){
        return sweepRegionData;
    }

    public String getVirtualAreaData(){
        return virtualAreaData;
    }

    public String getVirtualWallData(){
        return virtualWallData;
    }

    /**
     * Caches the list first, then draws only if mapView is non-null and initialized; a null or
     * empty list is logged as a clear and still passed to the view.
     */
    public void drawVirtualWall(List<List<PointF>> virtualWalls) {
        this.virtualWalls = virtualWalls;
        if (mapView == null || !mapView.isInitMap()) {
            L.w(tag, "drawVirtualWall  historyMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(virtualWalls)) {
            L.d(tag, "drawVirtualWall  virtualWallList is empty CLEAR ");
        } else {
            L.d(tag, "drawVirtualWall is called size=" + virtualWalls);
        }
        mapView.drawVirtualWall(virtualWalls);
    }

    /**
     * Same order as drawVirtualWall: cache, check the view, then pass the list on even if it is
     * empty.
     */
    public void drawVirtualArea(List<List<PointF>> virtualAreas) {
        this.virtualAreas = virtualAreas;
        if (mapView == null || !mapView.isInitMap()) {
            L.w(tag, "drawVirtualArea  historyMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(virtualAreas)) {
            L.d(tag, "drawVirtualArea  virtualAreaList is empty CLEAR ");
        } else {
            L.d(tag, "drawVirtualArea is called size=" + virtualAreas);
        }
        mapView.drawVirtualArea(virtualAreas);
    }

    /**
     * Same order as drawVirtualWall; setSweepRegionData also calls this with the cached list.
     */
    public void drawSweepRegion(List<List<PointF>> sweepRegions) {
        this.sweepRegions = sweepRegions;
        if (mapView == null || !mapView.isInitMap()) {
            L.w(tag, "drawSweepRegion  historyMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(sweepRegions)) {
            L.d(tag, "drawSweepRegion  sweepRegionList is empty CLEAR ");
        } else {
            L.d(tag, "drawSweepRegion is called size=" + sweepRegions);
        }
        mapView.drawSweepRegion(sweepRegions);
    }
}
