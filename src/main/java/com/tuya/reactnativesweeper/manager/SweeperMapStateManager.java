/*
 * Keeps shared state for one or more sweeper map views, keyed by map id: each map's mode, edit
 * flag, attribute map and a cache of area shapes that it pushes to the views. Views join through
 * attachMap, and the first one attached becomes the main map. The main map is the fallback for
 * coordinate conversion and the source of the appoint point. The color and point setters rebuild
 * the cached areas of one type and redraw that type, and drawAllStateView replays every cached
 * type in a fixed order. Listeners are kept in copy-on-write lists and called on the caller's
 * thread. A flat grid from setMapData is reshaped into a row-major 2D array.
 */
package com.tuya.reactnativesweeper.manager;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.tuya.reactnativesweeper.bean.MapAppointBean;
import com.tuya.reactnativesweeper.bean.MapAreaBoxBean;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.MapLineBean;
import com.tuya.reactnativesweeper.bean.MapPointsData;
import com.tuya.reactnativesweeper.bean.MapRoomOrderBean;
import com.tuya.reactnativesweeper.bean.MapSplitData;
import com.tuya.reactnativesweeper.bean.MapTypeAreaBean;
import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.ISweeperMapView;
import com.tuya.reactnativesweeper.view.sweepercommon.StateBaseMap;
import com.tuya.reactnativesweeper.view.sweepercommon.map.ISweeperDataObserver;
import com.tuya.reactnativesweeper.view.sweepercommon.map.ISweeperMapSplitView;
import com.tuya.reactnativesweeper.view.sweepercommon.map.ISweeperTypeData;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton shared by every map view; getInstance creates it and release drops it, so a later
 * getInstance starts over with empty caches.
 */
public class SweeperMapStateManager implements ISweeperMapView {


    /**
     * SweeperStateListener
     */
    public interface SweeperStateListener {
        /**
         * Called by both setState overloads after the new state is stored, so a listener that
         * calls getState for the given id already sees the new value.
         */
        void onStateChanged(String mapId,int state);
    }

    /**
     * LaserMapRefreshListener
     */
    public interface LaserMapRefreshListener{
        /**
         * Fired by setMapData only after the grid has been reshaped, and only when the flat list
         * is non-empty.
         */
        void onMapDataReached(String mapId);
    }

    private final static String TAG = SweeperMapStateManager.class.getSimpleName();
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may unregister itself during
     * notification without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SweeperStateListener> sweeperStateListeners;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * object to other threads.
     */
    private static volatile SweeperMapStateManager instance;
    /**
     * 指哪扫图标
     */
    private Bitmap appointIcon;

    private int mState;

    /**
     * Plain holder for views to read; this class neither scales nor checks the value.
     */
    private float globalStrokeWidth;

    /**
     * Stores the caller's map itself and does not copy it, so later changes the caller makes to
     * that map are seen through getZoomFactor.
     */
    public void setZoomFactor(HashMap<String, Object> zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public void setGlobalStrokeWidth(float width){
        globalStrokeWidth = width;
    }

    public float getGlobalStrokeWidth(){
        return globalStrokeWidth;
    }

    /**
     * Null until setZoomFactor is called.
     */
    private HashMap<String,Object> zoomFactor;




    public HashMap<String, Object> getZoomFactor() {
        return zoomFactor;
    }



    public Bitmap getAppointIcon() {
        return appointIcon;
    }

    /**
     * addAppoint refuses to place a point while this is null; release recycles the bitmap and
     * clears the field.
     */
    public void setAppointIcon(Bitmap appointIcon) {
        this.appointIcon = appointIcon;
    }

    /**
     * 主地图
     */
    private StateBaseMap mMainMap;
    /**
     * 地图 list
     */
    private List<StateBaseMap> mMapList;

    /**
     * 主地图 指哪扫点
     */
    private PointF mAppoint;
    /**
     * Map
     */
    private Map<String, StateBaseMap> mSweeperViewMap;
    /**
     * 地图对应状态记录Map
     */
    private Map<String, Integer> mStateRecordMap;
    /**
     * 地图对应编辑状态记录Map
     */
    private Map<String, Boolean> mEditRecordMap;
    /**
     * 地图对应属性
     */
    private Map<String, HashMap<String,Object>> mAttributeMap;
    /**
     * 对应地图 框的list
     */
    private Map<String, List<MapAreaData>> mAreaDataMap;
    /**
     * 禁区颜色
     */
    private String mVirtualAreaColor;
    /**
     * 禁区data
     */
    private List<List<PointF>> mVirtualAreaList;
    /**
     * 虚拟墙颜色
     */
    private String mVirtualWallColor;
    /**
     * 虚拟墙data
     */
    private List<List<PointF>> mVirtualWallList;
    /**
     * 区域颜色
     */
    private String mSweepRegionColor;

    private Map<View, Boolean> mLaserEditMap;
    /**
     * 区域
     */
    private List<List<PointF>> mSweepRegionList;
    /**
     * 是否旋转
     */
    private boolean isRotate = false;

    /**
     * Rebuilt on every setMapData call and indexed as [row y][column x].
     */
    private int[][] dataArray;
    /**
     * first is xSize (columns) and second is ySize (rows), as passed to setMapData; null until the
     * first setMapData call.
     */
    private Pair<Integer,Integer> mapSize;

    /**
     * Holds the last value given to setMapSplitType for any map id; the per-map value lives under
     * the "split_type" attribute.
     */
    private int mapSplitType = 0;



    /**
     * Views that receive split-type changes and answer getMapSplitData; registration skips
     * duplicates.
     */
    private CopyOnWriteArrayList<ISweeperMapSplitView> sweeperMapSplitViews;

    /**
     * Maps a map id to a type-to-provider table; the outer map is concurrent, but the inner tables
     * are plain HashMaps.
     */
    private ConcurrentHashMap<String,HashMap<Integer, ISweeperTypeData>> iSweeperTypeDataMap;

    private float minAreaWidth;

    /**
     * Switches the editing model. When true, the bulk color and point setters for forbidden zones
     * and sweep regions return at once, and addArea and addAreaWithoutCache are accepted; when
     * false, the reverse holds. It also changes when drawAllStateView(String, boolean) skips
     * drawing.
     */
    private boolean isMapType = false;

    private HashMap<String,String> pointTypeColorMap;

    /**
     * Every collection is created here, so later lookups never meet a null container; roomInfo is
     * set at its declaration.
     */
    private SweeperMapStateManager() {
        mLaserEditMap = new HashMap<>();
        mMapList = new ArrayList<>();
        mSweeperViewMap = new HashMap<>();
        mStateRecordMap = new HashMap<>();

        mAreaDataMap = new HashMap<>();
        mEditRecordMap = new HashMap<>();
        sweeperStateListeners = new CopyOnWriteArrayList<>();
        mapRefreshListeners = new CopyOnWriteArrayList<>();
        sweeperMapSplitViews = new CopyOnWriteArrayList<>();
        iSweeperTypeDataMap = new ConcurrentHashMap<>();
        mAttributeMap = new HashMap<>();
        iSweeperDataObservers = new CopyOnWriteArrayList<>();

    }


    /**
     * 返回当前区域颜色
     *
     * @return
     */
    public String getSweepRegionColor(){
        return mSweepRegionColor;
    }

    /**
     * 返回当前 VirtualAreaColor
     * @return
     */
    public String getVirtualAreaColor(){
        return mVirtualAreaColor;
    }

    /**
     *  返回当前虚拟墙颜色
     * @return
     */
    public String getVirtualWallColor(){
        return mVirtualWallColor;
    }



    /**
     * 设置当前对应地图的分割颜色
     * @param mapId
     * @param splitColor
     */
    public void setSplitColor(String mapId,String splitColor){
        // The attribute map exists only after attachMap for this id. For an unknown id nothing is
        // stored and no observer is told.
        HashMap<String, Object> attribute = mAttributeMap.get(mapId);
        if (attribute != null){
            attribute.put("split_color",splitColor);
            for (ISweeperDataObserver iSweeperDataObserver : iSweeperDataObservers){
                iSweeperDataObserver.onSplitColorChanged(mapId,splitColor);
            }
        }else{
            L.e(TAG, "setSplitColor mapid :" + mapId + "not exist in cache");
        }
    }

    /**
     * 获取当前的分割颜色
     * @param mapId
     * @return
     */
    public String getSplitColor(String mapId){
        // Returns null for a map that was never attached and "" for an attached map with no color
        // set, so callers can tell the two apart.
        HashMap<String, Object> attribute = mAttributeMap.get(mapId);
        if (attribute == null){
            return null;
        }
        Object splitColor = attribute.get("split_color");
        if (splitColor == null){
            return "";
        }
        return (String) splitColor;
    }



    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static SweeperMapStateManager getInstance() {
        if (null == instance) {
            synchronized (SweeperMapStateManager.class) {
                if (null == instance) {
                    instance = new SweeperMapStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Compares by identity, so only the exact view object registered as main matches.
     */
    public boolean isMainMap(View view) {
        return view == mMainMap;
    }

    public void setEdit(String mapId, boolean isEdit) {
        L.i(TAG, "setEdit mapId=" + mapId + " edit=" + isEdit);
        // Stores the flag under any id, even an empty one; isEdit always reports false for empty
        // ids, whatever is stored.
        mEditRecordMap.put(mapId, isEdit);
    }

    public boolean isEdit(String mapId) {
        if (TextUtils.isEmpty(mapId)) {
            return false;
        }
        Boolean edit = mEditRecordMap.get(mapId);
        if (null == edit) {
            return false;
        }
        return edit;

    }

    /**
     * The first map attached to an empty registry becomes the main map. Attaching an id again
     * replaces its view and resets its attributes to an empty map, so a split color or split type
     * set earlier for that id is lost.
     */
    public void attachMap(String mapId, StateBaseMap map) {
        if (TextUtils.isEmpty(mapId) || null == map) {
            return;
        }
        //添加的第一个map为主控地图
        if (mSweeperViewMap.size() == 0) {
            mMainMap = map;
        }
        mSweeperViewMap.put(mapId, map);
        mAttributeMap.put(mapId, new HashMap<>());
    }

    /**
     * Removing the last registered map clears the main map and calls release, which resets the
     * singleton.
     */
    public void detachedMap(String mapId) {
        if (TextUtils.isEmpty(mapId)) {
            return;
        }
        mSweeperViewMap.remove(mapId);
        if (mSweeperViewMap.size() == 0) {
            mMainMap = null;
            release();
        }
    }

    /**
     * Recycles the appoint icon if it is still live and clears the static instance. Code still
     * holding the old reference keeps using the old object, while getInstance builds a new one.
     */
    public void release() {
        if (null != appointIcon && !appointIcon.isRecycled()) {
            appointIcon.recycle();
            appointIcon = null;
        }
        instance = null;
    }

    public void registerMapSplitDataChannel(ISweeperMapSplitView iSweeperMapSplitView){
        if(!sweeperMapSplitViews.contains(iSweeperMapSplitView)){
            sweeperMapSplitViews.add(iSweeperMapSplitView);
        }
    }

    public void unRegisterMapSplitDataChannel(ISweeperMapSplitView iSweeperMapSplitView){
        // Removing a view that was never registered does nothing.
        if (sweeperMapSplitViews!=null)
            sweeperMapSplitViews.remove(iSweeperMapSplitView);
    }

    /**
     * When mainMap is true and a main map exists, the given id is ignored in favour of the main
     * map's id; for example, setState(true, "b", APPOINT) with main map "a" records APPOINT for
     * "a". An id that is still empty after this is not stored and no listener is called.
     */
    public void setState(boolean mainMap, String mapId, int state) {
        mapId = mainMap && null != mMainMap ? mMainMap.getMapId() : mapId;
        if (TextUtils.isEmpty(mapId)) {
            return;
        }
        L.i(TAG, "setState mapId=" + mapId + " state=" + state);
        mStateRecordMap.put(mapId, state);
        for (SweeperStateListener listener : sweeperStateListeners) {
            listener.onStateChanged(mapId,state);
        }
    }

    /**
     * Unlike the other overload, the main map's id is used only when the given id is empty, so a
     * non-empty id wins even when mainMap is true. The edit flag is stored before listeners run,
     * so they see both the new state and the new edit flag.
     */
    public void setState(boolean mainMap, String mapId, int state,boolean isEdit) {
        if (TextUtils.isEmpty(mapId)) {
            mapId = mainMap && null != mMainMap ? mMainMap.getMapId() : mapId;
        }
        L.i(TAG, "setState mapId=" + mapId + " state=" + state + " isEdit:" + isEdit);
        mStateRecordMap.put(mapId, state);
        setEdit(mapId,isEdit);
        for (SweeperStateListener listener : sweeperStateListeners) {
            listener.onStateChanged(mapId,state);
        }
    }

    /**
     * 注册地图状态切换变化逻辑
     * @param sweeperStateListener
     */
    public void registerStateListener(SweeperStateListener sweeperStateListener){
        // Adding a listener that is already registered does nothing, so it is never called twice
        // for one change.
        if (!sweeperStateListeners.contains(sweeperStateListener)){
            sweeperStateListeners.add(sweeperStateListener);
        }
    }

    /**
     * 取消注册地图状态变化逻辑
     * @param sweeperStateListener
     */
    public void unRegisterStateListener(SweeperStateListener sweeperStateListener){
        if (sweeperStateListeners.contains(sweeperStateListener)){
            sweeperStateListeners.remove(sweeperStateListener);
        }
    }


    /**
     * 获取 type point 信息 包括 单个指哪扫点,可多边选择的区域
     * 必须处于 map init 后状态
     *
     * @return MapPointsData
     */
    public MapPointsData getTypePointsInfo() {
        // Always reads the main map and its recorded state. Point lists are copied into new PointF
        // objects, so callers can change the result without moving shapes on the view.
        if (null == mMainMap) {
            return null;
        }
        if (!mMainMap.isInitMap()) {
            L.w(TAG, "Map not init getTypePointsInfo do nothing");
            return null;
        }
        // The state comes from mStateRecordMap, so a main map whose state was never set falls
        // through as NORMAL to the default branch.
        int state = getState(mMainMap.getMapId());
        MapPointsData mapPointsData;
        switch (state) {
            case SweeperMapType.APPOINT:
                // 指哪点扫
                mapPointsData = new MapPointsData<PointF>();
                mapPointsData.setData(transformPoint(mMainMap.getAppointPoint()));
                mapPointsData.setType(state);
                break;
            case SweeperMapType.SWEEP_REGION:
                mapPointsData = new MapPointsData<List<PointF>>();
                mapPointsData.setData(transformPointList(mMainMap.getSweepRegionPoint()));
                mapPointsData.setType(state);
                break;
            case SweeperMapType.FORBIDDEN_ZONE:
                mapPointsData = new MapPointsData<List<PointF>>();
                mapPointsData.setData(transformPointList(mMainMap.getForbiddenZonePoint()));
                mapPointsData.setType(state);
                break;
            case SweeperMapType.VIRTUAL_WALL:
                // 虚拟墙
                mapPointsData = new MapPointsData<List<PointF>>();
                mapPointsData.setData(transformPointList(mMainMap.getVirtualWallPoint()));
                mapPointsData.setType(state);
                break;
            // NORMAL and every state not listed here give null.
            default:
                return null;
        }
        return mapPointsData;
    }


    /**
     * 获取地图上的不同状态下的数据封装
     * @param mapId
     * @return
     */
    public MapTypeAreaBean getMapPointsInfo(String mapId) {
        // Finds the view by id, but the APPOINT branch reads the point from the main map even when
        // mapId names another view. For the other types, each shape's points are passed through
        // the view's getPointsInMap and a copy of the result is written back into the bean.
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (stateBaseMap == null) {
            return null;
        }
        int state = getState(stateBaseMap.getMapId());
        MapTypeAreaBean mapTypeAreaBean = null;
        switch (state) {
            case SweeperMapType.APPOINT:
                // 指哪点扫
                mapTypeAreaBean = new MapTypeAreaBean();
                mapTypeAreaBean.setType(SweeperMapType.APPOINT);
                MapTypeAreaBean.DataBean dataAppointBean = new MapTypeAreaBean.DataBean();
                dataAppointBean.setId("appoint_0");
                dataAppointBean.setPoints(transformPoint(mMainMap.getAppointPoint()));
                List<MapTypeAreaBean.DataBean> appointList = new ArrayList<>();
                appointList.add(dataAppointBean);
                mapTypeAreaBean.setData(appointList);
                break;
            case SweeperMapType.SWEEP_REGION:
                mapTypeAreaBean = stateBaseMap.getSweepRegionLayout().getMapAreaInfo(SweeperMapType.SWEEP_REGION);
                break;
            case SweeperMapType.FORBIDDEN_ZONE:
                mapTypeAreaBean = stateBaseMap.getForbiddenLayout().getMapAreaInfo(SweeperMapType.FORBIDDEN_ZONE);
                break;
            case SweeperMapType.VIRTUAL_WALL:
                // 虚拟墙
                mapTypeAreaBean = stateBaseMap.getWallLayout().getVirtualWallInfo();
                break;
            // The provider comes from registerSweepTypeListener for this map and type. Without
            // one, the result is null.
            case SweeperMapType.MAP_SPILIT_CLEAN:
                HashMap<Integer, ISweeperTypeData> typeDataMap = iSweeperTypeDataMap.get(mapId);
                ISweeperTypeData iSweeperTypeData = typeDataMap == null ? null : typeDataMap.get(SweeperMapType.MAP_SPILIT_CLEAN);
                if (iSweeperTypeData != null) {
                    mapTypeAreaBean = iSweeperTypeData.getMapTypeData(mapId, SweeperMapType.MAP_SPILIT_CLEAN);
                } else {
                    L.e(TAG, "MAP_SPILIT_CLEAN interface is null");
                }
                break;
            default:
                return null;
        }
        // Covers branches whose layout or provider returned nothing, and the split branch with no
        // provider.
        if (mapTypeAreaBean == null) {
            return null;
        }
        if (mapTypeAreaBean.getData() !=null){
            // Appoint points were already copied from the main map above, so only area types go
            // through getPointsInMap.
            if (mapTypeAreaBean.getType() != SweeperMapType.APPOINT) {
                for (MapTypeAreaBean.DataBean dataBean : mapTypeAreaBean.getData()) {
                    dataBean.setPoints(transformPoint(stateBaseMap.getPointsInMap(dataBean.getPoints())));
                }
            }
        }
        return mapTypeAreaBean;
    }

    /**
     * 获得指哪扫数据
     * @param mapId
     * @return
     */
    public MapAppointBean getAppointInfo(String mapId){
        // Returns data only in APPOINT state, and only the first appoint point of the main map.
        // When the main map has no point list, the single entry is returned without points.
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (stateBaseMap == null) return null;
        int state = getState(stateBaseMap.getMapId());
        if (state == SweeperMapType.APPOINT) {
            // 指哪点扫
            MapAppointBean mapAppointBean = new MapAppointBean();
            mapAppointBean.setType(SweeperMapType.APPOINT);
            MapAppointBean.DataBean dataBean = new MapAppointBean.DataBean();
            dataBean.setId("appoint_0");
            if (mMainMap.getAppointPoint() != null)
                dataBean.setPoints(transformPoint(mMainMap.getAppointPoint().get(0)));
            List<MapAppointBean.DataBean> mapList = new ArrayList<>();
            mapList.add(dataBean);
            mapAppointBean.setData(mapList);
            return mapAppointBean;
        }

        return null;
    }

    /**
     * 获得房间统计数据
     * @param mapId
     * @return
     */
    public MapRoomOrderBean getRoomOrderInfo(String mapId){
        // Builds one entry per room whose default order is above zero, with the room key as the
        // pixel. For example, {"3": order 2, "5": order 0} gives a single entry with pixel "3" and
        // order 2. Entries follow HashMap key order and are not sorted by order.
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (stateBaseMap == null) return null;
        int state = getState(stateBaseMap.getMapId());
        if (state == SweeperMapType.MAP_SPILIT_CLEAN){
            // 房间统计
            MapRoomOrderBean mapRoomOrderBean = new MapRoomOrderBean();
            mapRoomOrderBean.setType(SweeperMapType.MAP_SPILIT_CLEAN);
            HashMap<String,RoomColorInfo> map = stateBaseMap.getRoomInfo();
            List<MapRoomOrderBean.DataBean> dataList = new ArrayList<>();
            if (map!=null&&map.size()>0){
                // The keys are copied into a list before looping over them.
                List<String> keys = new ArrayList<>(map.keySet());
                for (String key:keys){
                    MapRoomOrderBean.DataBean dataBean = new MapRoomOrderBean.DataBean();
                    RoomColorInfo defaultOrder = map.get(key);
                    if (defaultOrder!=null&&defaultOrder.getDefaultOrder()>0){
                        dataBean.setOrder(defaultOrder.getDefaultOrder());
                        dataBean.setPixel(key);
                        dataBean.setExtend(defaultOrder.getExtend());
                        dataList.add(dataBean);
                    }

                }
            }

            mapRoomOrderBean.setData(dataList);

            return mapRoomOrderBean;
        }

        return null;
    }

    /**
     * 通过对应状态 画出LaserMapView 中矩形
     *
     * @param type
     */
    public void addLaserMapRectWithType(int type) {
        // Draws a new shape on the main map in the color currently set for that type; value 5
        // takes the same path as VIRTUAL_WALL. Other types do nothing.
        if (null == mMainMap) {
            return;
        }
        if (!mMainMap.isInitMap()) {
            L.w(TAG, "Map not init addLaserMapRectWithType do nothing");
            return;
        }
        switch (type) {
            case SweeperMapType.SWEEP_REGION:
                mMainMap.addSticker(mSweepRegionColor, type);
                break;
            case SweeperMapType.FORBIDDEN_ZONE:
                mMainMap.addSticker(mVirtualAreaColor, type);
                break;
            case SweeperMapType.VIRTUAL_WALL:
                mMainMap.addVirtualWall(mVirtualWallColor);
                break;
            case 5:
                mMainMap.addVirtualWall(mVirtualWallColor);
                break;
            default:
                break;
        }
    }

    /**
     * Empty ids and maps whose state was never set both report NORMAL.
     */
    public int getState(String mapId) {
        if (TextUtils.isEmpty(mapId)) {
            return SweeperMapType.NORMAL;
        }
        Integer status = mStateRecordMap.get(mapId);
        if (null == status) {
            return SweeperMapType.NORMAL;
        }
        return status;
    }

    /**
     * The shared field is updated even for an unknown map id, but only attached maps store the
     * "split_type" attribute and notify the split views.
     */
    public void setMapSplitType(String mapId,int mapSplitType){
        L.d(TAG,"map split type:" + mapSplitType);
        this.mapSplitType = mapSplitType;
        HashMap<String, Object> attribute = mAttributeMap.get(mapId);
        if (attribute != null){
            attribute.put("split_type",mapSplitType);
            if (sweeperMapSplitViews!=null) {
                for (ISweeperMapSplitView splitView:
                        sweeperMapSplitViews) {
                    splitView.updateSplitType(mapId,mapSplitType);
                }
            }
        }else{
            L.e(TAG, "setMapSplitType mapId :" + mapId + " not exist in Cache");
            return;
        }
    }

    /**
     * Gives 0 for an unknown map or an unset split type; the cast unboxes the Integer stored by
     * setMapSplitType.
     */
    public int getMapSplitType(String mapId){
        HashMap<String, Object> attribute = mAttributeMap.get(mapId);
        if (attribute == null){
            return 0;
        }
        Object splitType = attribute.get("split_type");
        if (splitType == null){
            return 0;
        }
        return (int) splitType;
    }

    /**
     * 增加所点扫
     *
     * @param laserMapView
     */
    public void addAppoint(StateBaseMap laserMapView, float x, float y) {
        if (null == laserMapView) {
            return;
        }
        if (!laserMapView.isInitMap()) {
            L.w(TAG, "Map not init addAppoint do nothing");
            return;
        }
        int stateInt = getState(laserMapView.getMapId());

        if (stateInt != SweeperMapType.APPOINT) {
            L.w(TAG, "state is " + stateInt + " addAppoint do nothing");
            return;
        }
        if (!isEdit(laserMapView.getMapId())) {
            L.w(TAG, "main map is not edit mode so addAppoint do nothing");
            return;
        }
        if (null == appointIcon) {
            L.w(TAG, "addAppoint Icon null  addAppoint do nothing");
            return;
        }
        laserMapView.addAppointView(x, y);

    }


    /**
     * 画所有状态下需要展示的数据
     */
    public void drawAllStateView(boolean isForce) {
        // Works on the main map and skips while it is in edit mode unless isForce is true. Draw
        // order is sweep regions, forbidden zones, walls, then the appoint point; a remembered
        // mAppoint is drawn instead of cached APPOINT-type areas.
        if (mMainMap == null) {
            L.e(TAG, "main map is null");
            return;
        }
        String mainMapId = mMainMap.getMapId();
        if (isEdit(mainMapId) && !isForce) {
            L.w(TAG, "drawAllStateView  mainMap is editing draw nothing ");
            return;
        }

        addAreaViewList(mainMapId, SweeperMapType.SWEEP_REGION);
        addAreaViewList(mainMapId, SweeperMapType.FORBIDDEN_ZONE);
        addAreaViewList(mainMapId, SweeperMapType.VIRTUAL_WALL);
        if (mAppoint != null) {
            drawAppointView(mainMapId, mAppoint);
        } else {
            addAreaViewList(mainMapId, SweeperMapType.APPOINT);
        }

    }

    /**
     * 画所有状态下需要展示的数据
     */
    public void drawAllStateView(String mapId) {
        // Non-forced form of the overload below.
        L.d(TAG,"drawAllStateView mapId:" + mapId);
        drawAllStateView(mapId,false);
    }


    /**
     * 画所有状态下需要展示的数据
     */
    public void drawAllStateView(String mapId,boolean isForce) {
        // When not forced and isMapType is false, it draws only in NORMAL state. When isMapType is
        // true, it skips only when the map is both out of NORMAL and in edit mode. For example,
        // state FORBIDDEN_ZONE with edit off draws when isMapType is true and is skipped when it
        // is false.
        L.d(TAG,"drawAllStateView mapId:" + mapId + " isForce:" + isForce);
        if (TextUtils.isEmpty(mapId)) {
            return;
        }
        if (!isForce) {
            if (!isMapType) {
                if (getState(mapId) != SweeperMapType.NORMAL) {
                    return;
                }
            } else {
                if (getState(mapId) != SweeperMapType.NORMAL && isEdit(mapId)) {
                    return;
                }
            }
        }
        addAreaViewList(mapId, SweeperMapType.SWEEP_REGION);
        addAreaViewList(mapId, SweeperMapType.FORBIDDEN_ZONE);
        addAreaViewList(mapId, SweeperMapType.VIRTUAL_WALL);
        if (mAppoint != null) {
            drawAppointView(mapId, mAppoint);
        } else {
            addAreaViewList(mapId, SweeperMapType.APPOINT);
        }
    }


    /**
     * 指哪扫点数据
     * @param mapId
     * @param pointF
     */
    public void drawAppointView(String mapId, PointF pointF) {
        // The point is remembered before the view is checked, so a point given for a view that is
        // not ready is still replayed by later drawAllStateView calls. A null point is passed on
        // to the view as well and clears the remembered point.
        this.mAppoint = pointF;
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (null != stateBaseMap && stateBaseMap.isInitMap()) {
            if (null == mAppoint) {
                L.d(TAG, "drawAppointView  mAppoint is empty CLEAR ");
            } else {
                L.d(TAG, "drawAppointView  is called " + mAppoint.toString());
            }
            stateBaseMap.drawAppoint(mAppoint);
        } else {
            L.w(TAG, "drawAppointView  mapId=" + mapId + " not init do nothing ");
        }
    }

    /**
     * 虚拟墙颜色
     *
     * @param mapId
     * @param virtualWallColor
     */
    public void setVirtualWallColor(String mapId, String virtualWallColor) {
        // Not gated by isMapType, unlike the forbidden-zone and sweep-region setters.
        // generateAreaList changes nothing when no wall list is set yet, but the cached walls are
        // still redrawn.
        this.mVirtualWallColor = virtualWallColor;
        generateAreaList(mapId, mVirtualWallList, this.mVirtualWallColor, SweeperMapType.VIRTUAL_WALL);
        addAreaViewList(mapId, SweeperMapType.VIRTUAL_WALL);
    }

    /**
     * 虚拟墙数据
     *
     * @param mapId
     * @param virtualWallList
     */
    public void setVirtualWallData(String mapId, List<List<PointF>> virtualWallList) {
        // Stores the caller's list itself; it is rebuilt into cached areas only when a wall color
        // is also set.
        this.mVirtualWallList = virtualWallList;
        generateAreaList(mapId, mVirtualWallList, this.mVirtualWallColor, SweeperMapType.VIRTUAL_WALL);
        addAreaViewList(mapId, SweeperMapType.VIRTUAL_WALL);
    }

    /**
     * 禁区颜色
     *
     * @param mapId
     * @param virtualAreaColor
     */
    public void setVirtualAreaColor(String mapId, String virtualAreaColor) {
        // Ignored in map-type mode, where zones arrive one at a time through addArea.
        if(isMapType){
            return;
        }
        this.mVirtualAreaColor = virtualAreaColor;
        generateAreaList(mapId, mVirtualAreaList, this.mVirtualAreaColor, SweeperMapType.FORBIDDEN_ZONE);
        addAreaViewList(mapId, SweeperMapType.FORBIDDEN_ZONE);
    }

    /**
     * 禁区数据
     *
     * @param mapId
     * @param virtualAreaList
     */
    public void setVirtualAreaData(String mapId, List<List<PointF>> virtualAreaList) {
        // Ignored in map-type mode; otherwise all cached forbidden zones are replaced by this list
        // in the current zone color.
        if(isMapType){
            return;
        }
        this.mVirtualAreaList = virtualAreaList;
        generateAreaList(mapId, mVirtualAreaList, this.mVirtualAreaColor, SweeperMapType.FORBIDDEN_ZONE);
        addAreaViewList(mapId, SweeperMapType.FORBIDDEN_ZONE);
    }

    /**
     * 区域颜色
     *
     * @param mapId
     * @param color
     */
    public void setSweepRegionColor(String mapId, String color) {
        // Ignored in map-type mode; otherwise the stored sweep-region points are re-colored and
        // redrawn.
        if(isMapType){
            return;
        }
        this.mSweepRegionColor = color;
        generateAreaList(mapId, this.mSweepRegionList, this.mSweepRegionColor, SweeperMapType.SWEEP_REGION);
        addAreaViewList(mapId, SweeperMapType.SWEEP_REGION);
    }

    /**
     * 区域数据
     *
     * @param mapId
     * @param sweepRegionList
     */
    public void setSweepRegionData(String mapId, List<List<PointF>> sweepRegionList) {
        // Ignored in map-type mode; nothing is cached until a sweep-region color is also set.
        if(isMapType){
            return;
        }
        this.mSweepRegionList = sweepRegionList;
        generateAreaList(mapId, this.mSweepRegionList, this.mSweepRegionColor, SweeperMapType.SWEEP_REGION);
        addAreaViewList(mapId, SweeperMapType.SWEEP_REGION);
    }

    /**
     * 根据map的状态 自动添加上区域数据
     *
     * @param mapId
     * @param type
     */
    private void addAreaViewList(String mapId, int type) {
        // Filters the map's cached areas down to one type and hands them to the view. When nothing
        // of that type is cached, the view is still called with an empty list. Views that are
        // missing or not initialized are skipped.
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (null != stateBaseMap && stateBaseMap.isInitMap()) {
            List<MapAreaData> mapAreaDataList = mAreaDataMap.get(mapId);
            List<MapAreaData> mapList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(mapAreaDataList)) {
                for (MapAreaData mapAreaData : mapAreaDataList) {
                    if (type == mapAreaData.getType()) {
                        mapList.add(mapAreaData);
                    }
                }
            }
            stateBaseMap.addAreaList(mapList, type);
        }
    }

    /**
     * 增加数据
     *
     * @param mapId
     * @param mapAreaDataList
     */
    public void addAreaList(String mapId, List<MapAreaData> mapAreaDataList) {
        //增加同步时 就会清除Cache
        clearCache(mapId);
        // The cache is cleared before the arguments are checked, so an empty id or a null list
        // leaves that map with no cached areas.
        if (TextUtils.isEmpty(mapId) || null == mapAreaDataList) {
            return;
        }
        // The list is cached before its entries are checked, so when an entry without an id stops
        // the loop, the view gets nothing but the cache already holds the whole list.
        putInCache(mapId, mapAreaDataList);
        StateBaseMap laserMapView = mSweeperViewMap.get(mapId);
        if (null != laserMapView && laserMapView.isInitMap()) {
            for (MapAreaData mapAreaData : mapAreaDataList) {
                if (!checkAreaData(mapAreaData)) {
                    L.d(TAG, "data is wrong");
                    return;
                }
            }
            laserMapView.addAreaList(mapAreaDataList);
        } else {
            L.w(TAG, "addArea  mMainMap  not init do nothing ");
        }
    }


    /**
     * 增加数据
     *
     * @param mapId
     * @param mapAreaData
     */
    public boolean addArea(String mapId, MapAreaData mapAreaData) {
        // Accepted only in map-type mode. The entry replaces any cached area with the same id.
        // Only forbidden zones, sweep regions and walls are handed to the view; other types are
        // cached but not drawn, and the result is still true. It returns false when the view is
        // not ready, even though the cache was already updated.
        if(!isMapType){
            return false;
        }
        if (TextUtils.isEmpty(mapId) || null == mapAreaData) {
            return false;
        }
        putInCache(mapId, mapAreaData);
        StateBaseMap laserMapView = mSweeperViewMap.get(mapId);
        if (null != laserMapView && laserMapView.isInitMap()) {
            int state = mapAreaData.getType();
            if (state == SweeperMapType.FORBIDDEN_ZONE || state == SweeperMapType.SWEEP_REGION||state == SweeperMapType.VIRTUAL_WALL) {
                laserMapView.addArea(mapAreaData);
            }
        } else {
            L.w(TAG, "addArea  mMainMap  not init do nothing ");
            return false;
        }
        return true;
    }

    /**
     * Same checks and drawing as addArea, but the cache is left untouched, so a later
     * drawAllStateView will not replay this area.
     */
    public boolean addAreaWithoutCache(String mapId, MapAreaData mapAreaData) {
        if(!isMapType){
            return false;
        }
        if (TextUtils.isEmpty(mapId) || null == mapAreaData) {
            return false;
        }
        StateBaseMap laserMapView = mSweeperViewMap.get(mapId);
        if (null != laserMapView && laserMapView.isInitMap()) {
            int state = mapAreaData.getType();
            if (state == SweeperMapType.FORBIDDEN_ZONE || state == SweeperMapType.SWEEP_REGION||state == SweeperMapType.VIRTUAL_WALL) {
                laserMapView.addArea(mapAreaData);
            }
        } else {
            L.w(TAG, "addArea  mMainMap  not init do nothing ");
            return false;
        }
        return true;
    }

    /**
     * 更新数据
     *
     * @param mapId
     * @param mapAreaData
     */
    public boolean updateArea(String mapId, MapAreaData mapAreaData) {
        // A type of -1 means "use the map's current state"; for example, a map in FORBIDDEN_ZONE
        // state updates the forbidden-zone layer. An area without an id is refused, and the cache
        // is not changed here.
        if (TextUtils.isEmpty(mapId) || null == mapAreaData) {
            return false;
        }
        StateBaseMap laserMapView = mSweeperViewMap.get(mapId);
        if (null != laserMapView && laserMapView.isInitMap()) {
            if (TextUtils.isEmpty(mapAreaData.getId())) {
                L.e(TAG, "updateArea id is null");
                return false;
            }
            if (mapAreaData.getType() != -1) {
                laserMapView.updateArea(mapAreaData.getType(), mapAreaData);
            } else {
                laserMapView.updateArea(getState(mapId), mapAreaData);
            }

        } else {
            L.w(TAG, "addArea  mMainMap  not init do nothing ");
            return false;
        }
        return true;

    }

    /**
     * 检查添加的Area数据 是否正常
     *
     * @param mapAreaData
     * @return
     */
    public boolean checkAreaData(MapAreaData mapAreaData) {
        // An area passes only when it is non-null and has a non-empty id.
        if (null == mapAreaData) {
            return false;
        }
        if (TextUtils.isEmpty(mapAreaData.getId())) {
            L.w(TAG, "checkAreaData  Id  empty ");
            return false;
        }
        return true;
    }

    /**
     * 增加一个到缓存
     *
     * @param mapId
     * @param mapAreaData
     */
    private void putInCache(String mapId, MapAreaData mapAreaData) {
        // Every cached entry with the same id is removed before the new one is appended, so an
        // updated area moves to the end of the list.
        List<MapAreaData> mapAreaDataList = mAreaDataMap.get(mapId);
        if (mapAreaDataList == null) {
            mapAreaDataList = new ArrayList<>();
            mapAreaDataList.add(mapAreaData);
            mAreaDataMap.put(mapId, mapAreaDataList);
        } else {
            Iterator<MapAreaData> it = mapAreaDataList.iterator();
            while (it.hasNext()) {
                MapAreaData next = it.next();
                if (next.getId().equals(mapAreaData.getId())) {
                    it.remove();
                }
            }
            mapAreaDataList.add(mapAreaData);
        }
    }

    /**
     * 用列表替换缓存
     *
     * @param mapId
     * @param mapAreaDataList
     */
    private void putInCache(String mapId, List<MapAreaData> mapAreaDataList) {
        // An existing list object is cleared and refilled rather than replaced. Entries are copied
        // into a list the cache owns, so later changes to the caller's list do not reach the
        // cache.
        List<MapAreaData> oldMapAreaDataList = mAreaDataMap.get(mapId);
        if (oldMapAreaDataList == null) {
            oldMapAreaDataList = new ArrayList<>();
            oldMapAreaDataList.addAll(mapAreaDataList);
            mAreaDataMap.put(mapId, oldMapAreaDataList);
        } else {
            oldMapAreaDataList.clear();
            oldMapAreaDataList.addAll(mapAreaDataList);
        }
    }

    /**
     * 清空缓存对应地图的缓存
     *
     * @param mapId
     */
    private void clearCache(String mapId) {
        // Removes the whole list for the map, all types together.
        mAreaDataMap.remove(mapId);
    }

    /**
     * Get data from cache
     *
     * @param mapId
     * @param id
     * @return
     */
    public MapAreaData getMapAreaDataFromCache(String mapId, String id) {
        // Linear scan that returns the first cached area with a matching id, or null when the map
        // has no cache or nothing matches.
        List<MapAreaData> mapAreaDataList = mAreaDataMap.get(mapId);
        if (mapAreaDataList == null) {
            return null;
        }
        Iterator<MapAreaData> it = mapAreaDataList.iterator();
        while (it.hasNext()) {
            MapAreaData next = it.next();
            if (next.getId().equals(id)) {
                return next;
            }
        }
        return null;
    }

    /**
     * 更新MapId 对应类型的数据
     * @param mapId
     * @param mapAreaDataList
     * @param type
     */
    public void updateCache(String mapId, List<MapAreaData> mapAreaDataList, int type) {
        // Replaces every cached entry of the given type with the new list and keeps other types.
        // For example, a cache of two walls and one zone, updated with one wall of type wall, ends
        // up as one zone followed by the new wall.
        List<MapAreaData> oldMapAreaDataList = mAreaDataMap.get(mapId);
        if (oldMapAreaDataList == null) {
            oldMapAreaDataList = new ArrayList<>();
            oldMapAreaDataList.addAll(mapAreaDataList);
            mAreaDataMap.put(mapId, oldMapAreaDataList);
        } else {
            Iterator<MapAreaData> it = oldMapAreaDataList.iterator();
            while (it.hasNext()) {
                MapAreaData next = it.next();
                if (next.getType() == type) {
                    it.remove();
                }
            }
            oldMapAreaDataList.addAll(mapAreaDataList);
        }
    }

    /**
     * 根据区域点 区域颜色 生成画图所需要的区域数据
     *
     * @param mapId
     * @param areaPoints
     * @param color
     * @param type
     */
    private void generateAreaList(String mapId, List<List<PointF>> areaPoints, String color, int type) {
        // Needs both points and a color; without either, the cache is left as it is. Each inner
        // point list becomes one area, and all cached areas of this type are replaced by the new
        // set.
        if (null == areaPoints || TextUtils.isEmpty(color)) {
            return;
        }
        List<MapAreaData> mapAreaDataList = new ArrayList<>();
        for (List<PointF> pointFList : areaPoints) {
            MapAreaData mapAreaData = generateAreaData(pointFList, color, type);
            if (null == mapAreaData) {
                continue;
            }
            mapAreaDataList.add(mapAreaData);
        }
        List<MapAreaData> mapList = mAreaDataMap.get(mapId);
        if (null == mapList) {
            mAreaDataMap.put(mapId, mapAreaDataList);
        } else {
            Iterator<MapAreaData> it = mapList.iterator();
            while (it.hasNext()) {
                MapAreaData next = it.next();
                if (type == next.getType()) {
                    it.remove();
                }
            }
            mapList.addAll(mapAreaDataList);
        }
    }

    /**
     * Sweep regions and forbidden zones get a fill color on the box with a white border, while
     * walls get the color on the line. Other types keep empty box and line beans. Null is returned
     * only when the color is empty.
     */
    private MapAreaData generateAreaData(List<PointF> pointFList, String color, int type) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        MapLineBean mapLineBean = new MapLineBean();
        MapAreaBoxBean mapAreaBoxBean = new MapAreaBoxBean();
        switch (type) {
            case SweeperMapType.SWEEP_REGION:
            case SweeperMapType.FORBIDDEN_ZONE:
                mapAreaBoxBean.setBgColor(color);
                mapAreaBoxBean.setBorderColor("#FFFFFF");
                break;
            case SweeperMapType.VIRTUAL_WALL:
                mapLineBean.setBgColor(color);
                break;
        }

        return new MapAreaData.Builder()
                .box(mapAreaBoxBean)
                .line(mapLineBean)
                .type(type)
                .points(pointFList).build();
    }

    /**
     * Records the size and reshapes the flat list before listeners run, so they can read
     * getDataArray at once. mapData must hold at least xSize*ySize values.
     */
    public void setMapData(String mapId, List<Integer> mapData, int xSize, int ySize) {
        this.mapSize = new Pair<>(xSize,ySize);
        toArray (mapData,xSize,ySize);
        if (mapData.size() > 0){
            for (LaserMapRefreshListener mapRefreshListener : mapRefreshListeners) {
                mapRefreshListener.onMapDataReached(mapId);
            }
        }

    }

    /**
     * Requires an initialized main map even when mapId names another view. It returns the first
     * non-null answer from the registered split views, asking that view twice.
     */
    public MapSplitData getMapSplitData(String mapId) {
        if (null == mMainMap || !mMainMap.isInitMap()) {
            L.w(TAG, "getMapSplitData  mMainMap not init do nothing ");
            return null;
        }
        if (null != sweeperMapSplitViews) {
            for (ISweeperMapSplitView splitView :
                    sweeperMapSplitViews) {
                if (splitView.getMapPointsData(mapId) != null) {
                    return splitView.getMapPointsData(mapId);
                }
            }
        }
        return null;
    }

    /**
     * Row-major reshape: with xSize 3 and ySize 2, the list [a,b,c,d,e,f] becomes row 0 = a,b,c
     * and row 1 = d,e,f, since cell [i][j] takes index i*xSize+j.
     */
    private void toArray(List<Integer> tempMapData, int xSize, int ySize) {
        dataArray = new int[ySize][xSize];
        for (int i = 0; i < ySize ; i++) {
            for (int j = 0; j < xSize; j++) {

                dataArray[i][j] = tempMapData.get(i * xSize + j);
            }
        }
    }

    public Pair<Integer, Integer> getMapSize() {
        return mapSize;
    }

    public int[][] getDataArray() {
        return dataArray;
    }

    private CopyOnWriteArrayList<LaserMapRefreshListener> mapRefreshListeners;

    /**
     * Always converts through the main map, whatever view the point came from.
     */
    @Deprecated
    public PointF getXYInMap(PointF point){
        PointF mapPoint = mMainMap.calculateXYInMap(point);
        PointF finalPoint = new PointF();
        finalPoint.x = mapPoint.x;
        finalPoint.y = mapPoint.y;
        return finalPoint;
    }

    /**
     * An unknown id falls back to the main map. The result is copied into a new PointF, so
     * changing the returned point does not change the object the view returned.
     */
    public PointF getXYInMap(String mapId,PointF point){
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (stateBaseMap == null){
            L.e(TAG, "getXYInMap mapid is " + mapId + " stateBaseMap = null");
            stateBaseMap = mMainMap;
        }
        PointF mapPoint = stateBaseMap.calculateXYInMap(point);
        PointF finalPoint = new PointF();
        finalPoint.x = mapPoint.x;
        finalPoint.y = mapPoint.y;
        return finalPoint;
    }

    @Deprecated
    public PointF getXYInView(PointF point){
        PointF viewPoint = mMainMap.calculateInView(point);
        PointF finalPoint = new PointF();
        finalPoint.x = viewPoint.x;
        finalPoint.y = viewPoint.y;
        return finalPoint;
    }

    /**
     * Same fallback and copy as getXYInMap, converting the other way through the view's
     * calculateInView.
     */
    public PointF getXYInView(String mapId,PointF point){
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (stateBaseMap == null){
            L.e(TAG, "getXYInView mapid is " + mapId + " stateBaseMap = null");
            stateBaseMap = mMainMap;
        }
        PointF viewPoint = stateBaseMap.calculateInView(point);
        PointF finalPoint = new PointF();
        finalPoint.x = viewPoint.x;
        finalPoint.y = viewPoint.y;
        return finalPoint;
    }

    /**
     * Same fallback as getXYInView, but it uses the view's calculateInViewWithoutOrigin.
     */
    public PointF getXYInViewWithoutOrigin(String mapId,PointF point){
        StateBaseMap stateBaseMap = mSweeperViewMap.get(mapId);
        if (stateBaseMap == null){
            L.e(TAG, "getXYInView mapid is " + mapId + " stateBaseMap = null");
            stateBaseMap = mMainMap;
        }
        PointF viewPoint = stateBaseMap.calculateInViewWithoutOrigin(point);
        PointF finalPoint = new PointF();
        finalPoint.x = viewPoint.x;
        finalPoint.y = viewPoint.y;
        return finalPoint;
    }

    /**
     * Copies one point into a new PointF so the view's own point object is never handed out.
     */
    private PointF transformPoint(PointF oldPointF) {
        PointF newPointF = new PointF();
        newPointF.x = oldPointF.x;
        newPointF.y = oldPointF.y;
        return newPointF;
    }

    /**
     * A null list stays null and an empty list gives a new empty list; otherwise each point is
     * copied.
     */
    private List<PointF> transformPoint(List<PointF> oldPointF) {
        if (null == oldPointF) {
            return null;
        }
        List<PointF> list = new ArrayList<>();
        if (oldPointF.isEmpty()) {
            return list;
        }
        for (PointF pointF : oldPointF) {
            list.add(new PointF(pointF.x,pointF.y));
        }
        return list;
    }

    /**
     * Copies two levels deep, list by list and point by point.
     */
    private List<List<PointF>> transformPointList(List<List<PointF>> oldPointF) {
        if (null == oldPointF) {
            return null;
        }
        List<List<PointF>> list = new ArrayList<>();
        if (oldPointF.isEmpty()) {
            return list;
        }
        for (List<PointF> pointFS : oldPointF) {
            list.add(transformPoint(pointFS));
        }
        return list;
    }

    public void setMinAreaWidth(float realMinAreaWidth) {
        this.minAreaWidth = realMinAreaWidth;
    }

    public float getMinAreaWidth(){
        return this.minAreaWidth;
    }

    /**
     * The Boolean is unboxed on assignment, so a null argument throws NullPointerException.
     */
    public void setIsRotate(Boolean isRotate) {
        this.isRotate = isRotate;
    }


    public boolean isRotate(){
        return this.isRotate;
    }

    /**
     * Room info per map id, filled only through setRoomInfo.
     */
    private HashMap<String,HashMap<String,RoomColorInfo>> roomInfo = new HashMap<>();

    public boolean isMapType() {
        return isMapType;
    }

    public void setMapType(boolean mapType) {
        isMapType = mapType;
    }

    /**
     * 缩放比例
     */
    private float scale;

    /**
     * 缩放的点
     */
    private PointF scalePoint;
    /**
     * Sets the scale and its focus point together; the single-argument setScale leaves the focus
     * point unchanged.
     */
    public void setScale(float scale,PointF focusPoint){
        this.scale = scale;
        this.scalePoint = focusPoint;
    }

    public float getScale(){
        return this.scale;
    }


    public void setScale(float scale){
        this.scale = scale;
    }

    public PointF getScalePoint(){
        return this.scalePoint;
    }

    public void setScalePoint(PointF scalePoint){
        this.scalePoint = scalePoint;
    }


    public HashMap<String,String> getPointTypeColorMap(){
        return this.pointTypeColorMap;
    }

    public void setPointTypeColorMap(HashMap<String,String> map){
        this.pointTypeColorMap = map;
    }

    //房间颜色数据缓存
    private HashMap<String,String> roomIdColorMap;
    public HashMap<String,String> getRoomIdColorMap(){
        return this.roomIdColorMap;
    }

    public void setRoomIdColorMap(HashMap<String,String> map){
        this.roomIdColorMap = map;
    }



    /**
     * For an unknown id it returns a new empty map that is not stored, so writing into it changes
     * nothing here. An id stored with a null map gives null.
     */
    public HashMap<String,RoomColorInfo> getRoomInfo(String id){
        if (roomInfo.containsKey(id)){
            return roomInfo.get(id);
        }else{
            return new HashMap<>();
        }
    }
    /**
     * Stores the caller's map itself and replaces any earlier map for the id.
     */
    public void setRoomInfo(String mapId ,HashMap<String,RoomColorInfo> map){
        roomInfo.put(mapId,map);
    }

    public void registerMapRefreshListener(LaserMapRefreshListener mapRefreshListener){
        // Adding a listener that is already registered does nothing.
        if (mapRefreshListeners != null && !mapRefreshListeners.contains(mapRefreshListener) )
            mapRefreshListeners.add(mapRefreshListener);
    }

    public void unRegisterMapRefreshListener(LaserMapRefreshListener mapRefreshListener){
        if (mapRefreshListeners!=null) {
            mapRefreshListeners.remove(mapRefreshListener);
        }
    }

    /**
     * The first provider registered for a map and type wins; later ones for the same pair are
     * ignored until unregisterSweepTypeListener removes it.
     */
    public void registerSweepTypeListener(String mapId,int type,ISweeperTypeData iData){
        HashMap<Integer, ISweeperTypeData> mapTypeMap = iSweeperTypeDataMap.get(mapId);
        if (mapTypeMap == null){
            mapTypeMap = new HashMap<>();
            mapTypeMap.put(type,iData);
            iSweeperTypeDataMap.put(mapId, mapTypeMap);
        }else{
            if (mapTypeMap.get(type) == null){
                mapTypeMap.put(type,iData);
            }
        }
    }

    /**
     * Removes only the provider for that type and keeps the map's table, even when it becomes
     * empty.
     */
    public void unregisterSweepTypeListener(String mapId,int type){
        HashMap<Integer, ISweeperTypeData> mapTypeMap = iSweeperTypeDataMap.get(mapId);
        if (mapTypeMap!=null){
            mapTypeMap.remove(type);
        }
    }

    /**
     * Observers told about attribute changes such as the split color.
     */
    private CopyOnWriteArrayList<ISweeperDataObserver> iSweeperDataObservers;

    public void registerMapAttributeChangedListener(ISweeperDataObserver iSweeperDataObserver){
        // Null observers and duplicates are ignored, so each observer is called at most once per
        // change.
        if (iSweeperDataObserver!= null && !iSweeperDataObservers.contains(iSweeperDataObserver)){
            iSweeperDataObservers.add(iSweeperDataObserver);
        }
    }

    public void unregisterMapAttributeChangedListener(ISweeperDataObserver iSweeperDataObserver){
        iSweeperDataObservers.remove(iSweeperDataObserver);
    }
}
