/*
 * Keeps shared state for the sweeper map screens: which attached view is the main map, an edit
 * flag per view, the current editing state, and the last appoint, region, wall and area data
 * drawn. Views join with attachMainMap and leave with detachMap; the first view attached becomes
 * the main map, and when the last view leaves, the singleton drops itself so the next getInstance
 * starts empty. Draw methods cache their input before checking that the main map is ready, so
 * drawAllStateViews can replay it later. In states 1 to 4, getMapPointsData reads the matching
 * points back from the main map as deep copies, while addAppoint and addMapElement add elements to
 * it.
 */
package com.tuya.reactnativesweeper.manager;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;

import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.bean.MapPointsData;
import com.tuya.reactnativesweeper.view.sweepercommon.BaseMapView;
import com.tuya.reactnativesweeper.view.sweepercommon.Marker;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapStateManager implements Marker {
    private BaseMapView mainMapView;
    /**
     * Every attached view in attach order; detachMap resets the singleton when this list becomes
     * empty.
     */
    private List<BaseMapView> mapViews;
    private String sweepRegionData;
    private String virtualWallData;
    private String virtualAreaData;
    /**
     * Current editing state, 0 until setState changes it; getMapPointsData and addAppoint read 1
     * as appoint point, 2 as sweep region, 3 as forbidden zone and 4 as virtual wall.
     */
    private int mState;
    private PointF appointPoint;
    private float mapScale;
    private Bitmap appointIcon;
    /**
     * Edit flag per view; a view with no entry counts as not editing.
     */
    private Map<View, Boolean> editStates;
    private static volatile MapStateManager instance;
    /**
     * Copy-on-write, so setState can iterate over a snapshot while addStateListener adds entries,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private HashMap<String, Object> extras;

    public interface StateListener {
        void onStateChanged(int state);
    }

    private static final String tag = "f";

    /**
     * Double-checked locking; because instance is volatile, a thread that sees it non-null also
     * sees the constructed fields. detachMap can set instance back to null, so a reference held
     * past the last detach is no longer what getInstance returns.
     */
    public static MapStateManager getInstance() {
        if (instance == null) {
            synchronized (MapStateManager.class) {
                if (instance == null) {
                    instance = new MapStateManager();
                }
            }
        }
        return instance;
    }

    private MapStateManager() {
        editStates = new HashMap<>();
        mapViews = new ArrayList<>();
    }

    /**
     * Recycles the appoint bitmap and clears the field; a bitmap that is already recycled stays in
     * the field.
     */
    private void recycleIcon() {
        if (appointIcon != null && !appointIcon.isRecycled()) {
            appointIcon.recycle();
            appointIcon = null;
        }
    }

    /**
     * Deep copy: each PointF is rebuilt, so callers can change the result without moving the
     * view's points. Null gives null, and empty gives a new empty list.
     */
    private List<PointF> copyPoints(List<PointF> origin) {

        if (origin == null) {
            return null;
        }
        List<PointF> result = new ArrayList<>();
        if (origin.isEmpty()) {
            return result;
        }
        for (PointF pointFOrigin : origin) {
            result.add(new PointF(pointFOrigin.x, pointFOrigin.y));
        }
        return result;
    }

    /**
     * Copies each inner list with copyPoints, so a null inner list stays null in the result.
     */
    private List<List<PointF>> copyPointLists(List<List<PointF>> origin) {
        if (origin == null) {
            return null;
        }
        List<List<PointF>> result = new ArrayList<>();
        if (origin.isEmpty()) {
            return result;
        }
        for (List<PointF> pointFList : origin) {
            result.add(copyPoints(pointFList));
        }
        return result;
    }

    /**
     * Only stores the string; the redraw uses the list cached by the last drawSweepRegion call,
     * not this data.
     */
    public void setSweepRegionData(String data) {
        this.sweepRegionData = data;
        drawSweepRegion(sweepRegions);
    }

    /**
     * Stores the string and redraws the cached virtualAreas list as it stands.
     */
    public void setVirtualAreaData(String data) {
        this.virtualAreaData = data;
        drawVirtualArea(virtualAreas);
    }

    /**
     * Stores the string and redraws the cached virtualWalls list as it stands.
     */
    public void setVirtualWallData(String data) {
        this.virtualWallData = data;
        drawVirtualWall(virtualWalls);
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    public void setMapScale(float scale) {
        this.mapScale = scale;
    }

    public float getMapScale() {
        return mapScale;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public Bitmap getIcon() {
        return this.appointIcon;
    }

    public void setIcon(Bitmap icon) {
        this.appointIcon = icon;
    }

    public String getSweepRegionData() {
        return sweepRegionData;
    }

    public String getVirtualAreaData() {
        return virtualAreaData;
    }

    public String getVirtualWallData() {
        return virtualWallData;
    }

    /**
     * Stores the flag for any view, and reads the main map's state before and after. For example,
     * if the main map goes from true to false, the exit is logged; a change to another view leaves
     * both reads equal.
     */
    public void setMapEditing(BaseMapView view, boolean edit) {

        L.d(tag, "putMapEdit view=" + view + " edit=" + edit);
        boolean oldState = isMapEditing(mainMapView);
        editStates.put(view, edit);
        boolean newState = isMapEditing(mainMapView);
        if (oldState && !newState) {
            L.d(tag, "mainMap EXIT EDIT --- ");
        }
    }

    public boolean isMainMapView(View view) {
        return this.mainMapView == view;
    }

    /**
     * False for a null view or one never passed to setMapEditing; otherwise the stored flag.
     */
    public boolean isMapEditing(BaseMapView view) {
        if (view == null) {
            return false;
        }
        Boolean edit = editStates.get(view);
        if (edit == null) {
            return false;
        }
        return edit;
    }

    /**
     * A view becomes main only while no main map is set. Every view is added to mapViews, so
     * attaching the same view twice adds it twice.
     */
    public void attachMainMap(BaseMapView view) {
        L.i(tag, "attachMainLaserMap is called ");
        if (mainMapView == null) {
            mainMapView = view;
        }
        mapViews.add(view);
    }

    /**
     * Removes the view's edit flag and one of its list entries. When no views remain, it recycles
     * the icon, clears the main map and nulls instance, so the next getInstance builds a manager
     * with fresh state and no listeners.
     */
    public void detachMap(BaseMapView view) {
        L.i(tag, "detachedLaserMap is called ");
        editStates.remove(view);
        mapViews.remove(view);
        if (mapViews.isEmpty()) {
            recycleIcon();
            mainMapView = null;
            instance = null;
        }
    }

    /**
     * Listeners hear only real changes: setting 2 while already in 2 notifies nobody.
     */
    public void setState(int state) {
        if (mState != state) {
            L.i(tag, "setState  state=" + state);
            mState = state;
            for (StateListener stateListener : stateListeners) {
                stateListener.onStateChanged(mState);
            }
        }
    }

    /**
     * Skips a listener already present (by equals), so each one is notified once per change.
     */
    public void addStateListener(StateListener stateListener) {
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener);
        }
    }

    /**
     * Returns null when there is no main map, when it is not initialized, or when the state is
     * outside 1 to 4. Case 1 wraps a flat point list; cases 2 to 4 wrap lists of point lists; the
     * type set is the state itself.
     */
    public MapPointsData getMapPointsData() {
        if (mainMapView == null) {
            return null;
        }
        if (!mainMapView.isInitMap()) {
            L.w(tag, "Map not init getTypePointsInfo do nothing");
            return null;
        }
        switch (mState) {
            // appoint point
            case 1: {

                MapPointsData<PointF> pointsData = new MapPointsData<>();
                pointsData.setData(copyPoints(mainMapView.getAppointPoint()));
                pointsData.setType(mState);
                return pointsData;
            }
            // sweep region
            case 2: {

                MapPointsData<List<PointF>> rectData = new MapPointsData<>();
                rectData.setData(copyPointLists(mainMapView.getSweepRegionPoint()));
                rectData.setType(mState);
                return rectData;
            }
            // forbidden zone
            case 3: {

                MapPointsData<List<PointF>> rectData = new MapPointsData<>();
                rectData.setData(copyPointLists(mainMapView.getForbiddenZonePoint()));
                rectData.setType(mState);
                return rectData;
            }
            // virtual wall
            case 4: {

                MapPointsData<List<PointF>> lineData = new MapPointsData<>();
                lineData.setData(copyPointLists(mainMapView.getVirtualWallPoint()));
                lineData.setType(mState);
                return lineData;
            }
            default: {
            }
            return null;
        }
    }

    /**
     * Types 2 and 3 add a sticker of that type and 4 adds a virtual wall; any other type,
     * including 1, does nothing. Unlike addAppoint, this does not check the state or edit mode.
     */
    public void addMapElement(int type) {
        if (mainMapView == null) {
            return;
        }
        if (!mainMapView.isInitMap()) {
            L.w(tag, "Map not init addLaserMapRectWithType do nothing");
            return;
        }
        switch (type) {
            // sweep region and forbidden zone are added as stickers
            case 2:
            case 3:
                mainMapView.addSticker(type);
                break;
            case 4:
                mainMapView.addVirtualWall();
                break;
            default:
                break;
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Uses mainMapView without a null check, so a main map must be attached; the converted point
     * is copied into a new PointF.
     */
    public PointF toMapPoint(PointF point) {
        PointF pointF = mainMapView.calculateXYInMap(point);
        PointF result = new PointF();
        result.x = pointF.x;
        result.y = pointF.y;
        return result;
    }

    /**
     * Checks in order that the touch came from the main map, that the map is initialized, that the
     * state is 1, that the main map is editing and that an icon is set. The first failed check
     * logs and returns.
     */
    public void addAppoint(View view, float rawX, float rawY) {
        if (view != mainMapView) {
            L.w(tag, "addAppoint but  Operation of the map is not main map  do nothing ");
            return;
        }
        if (!mainMapView.isInitMap()) {
            L.w(tag, "Map not init addAppoint do nothing");
            return;
        }
        if (mState != 1) {
            L.w(tag, "state is " + mState + " addAppoint do nothing");
            return;
        }
        if (!isMapEditing(mainMapView)) {
            L.w(tag, "main map is not edit mode so addAppoint do nothing");
            return;
        }
        if (appointIcon == null) {
            L.w(tag, "addAppoint Icon null  addAppoint do nothing");
            return;
        }
        mainMapView.addAppointView(rawX, rawY);
    }

    /**
     * Skipped while the main map is editing unless force is true; otherwise redraws all four
     * cached values, so a null cache is passed on for its layer.
     */
    public void drawAllStateViews(boolean force) {
        if (isMapEditing(mainMapView) && !force) {
            L.w(tag, "drawAllStateView  mainMap is editing draw nothing ");
            return;
        }
        drawAppoint(appointPoint);
        drawSweepRegion(sweepRegions);
        drawVirtualWall(virtualWalls);
        drawVirtualArea(virtualAreas);
    }

    /**
     * Last lists passed to the draw methods, kept even when the map was not ready to draw them.
     */
    private List<List<PointF>> sweepRegions;
    private List<List<PointF>> virtualWalls;
    private List<List<PointF>> virtualAreas;

    /**
     * Caches the point before the readiness check, so a call made before the map initializes is
     * drawn by a later drawAllStateViews; null is passed to the view as well.
     */
    public void drawAppoint(PointF appoint) {
        this.appointPoint = appoint;
        if (mainMapView == null || !mainMapView.isInitMap()) {
            L.w(tag, "drawAppointView  mMainMap not init do nothing ");
            return;
        }
        if (appointPoint == null) {
            L.d(tag, "drawAppointView  mAppoint is empty CLEAR ");
        } else {
            L.d(tag, "drawAppointView  is called " + appointPoint.toString());
        }
        mainMapView.drawAppoint(appointPoint);
    }

    /**
     * Same caching as drawAppoint; a null or empty list is logged as a clear and passed to the
     * view either way.
     */
    public void drawVirtualWall(List<List<PointF>> virtualWalls) {
        this.virtualWalls = virtualWalls;
        if (mainMapView == null || !mainMapView.isInitMap()) {
            L.w(tag, "drawVirtualWall  mMainMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(virtualWalls)) {
            L.d(tag, "drawVirtualWall  virtualWallList is empty CLEAR ");
        } else {
            L.d(tag, "drawVirtualWall is called size=" + virtualWalls);
        }
        mainMapView.drawVirtualWall(virtualWalls);
    }

    public void drawVirtualArea(List<List<PointF>> virtualAreas) {
        this.virtualAreas = virtualAreas;
        if (mainMapView == null || !mainMapView.isInitMap()) {
            L.w(tag, "drawVirtualArea  mMainMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(virtualAreas)) {
            L.d(tag, "drawVirtualArea  virtualAreaList is empty CLEAR ");
        } else {
            L.d(tag, "drawVirtualArea is called size=" + virtualAreas);
        }
        mainMapView.drawVirtualArea(virtualAreas);
    }

    public void drawSweepRegion(List<List<PointF>> sweepRegions) {
        this.sweepRegions = sweepRegions;
        if (mainMapView == null || !mainMapView.isInitMap()) {
            L.w(tag, "drawSweepRegion  mMainMap not init do nothing ");
            return;
        }
        if (CollectionUtils.isEmpty(sweepRegions)) {
            L.d(tag, "drawSweepRegion  sweepRegionList is empty CLEAR ");
        } else {
            L.d(tag, "drawSweepRegion is called size=" + sweepRegions);
        }
        mainMapView.drawSweepRegion(sweepRegions);
    }
}
