/*
 * Abstract map view that lays out cleaning overlays on layers its subclasses supply: sweep
 * regions, forbidden zones, virtual walls and a single go-to point. It converts points between map
 * coordinates and view coordinates through the subclass's calculateInView and calculateXYInMap.
 * Incoming map data is converted inside Runnables that are posted to the view's message queue.
 * While isAnimation is true, those Runnables wait in pendingDrawTask until dequeuePendingTask
 * posts them in order. The reading methods work the other way, turning the points held by the
 * layers back into map coordinates. The view registers under mapId with SweeperMapStateManager
 * when it is built, and again when it is reattached after a detach.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.util.RNComponentUtil;
import com.tuya.reactnativesweeper.view.sweepercommon.map.MapSplitView;
import com.tuya.reactnativesweeper.view.sweepercommon.property.RoomPropertyView;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.StickerLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.virtualwall.VirtualWallLayout;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StateBaseMap extends RelativeLayout {
    private final String TAG = "StateBaseMap";

    protected Context mContext;
    /**
     * While true, drawAppoint, updateArea, addArea and addAreaList put their work in
     * pendingDrawTask instead of posting it. Nothing in this class sets it, so the flag stays
     * false unless a subclass changes it.
     */
    protected AtomicBoolean isAnimation = new AtomicBoolean(false);
    /**
     * New tasks go on the tail and dequeuePendingTask polls from the head, so queued draws are
     * posted in the order they were requested.
     */
    protected LinkedList<Runnable> pendingDrawTask = new LinkedList<>();
    /**
     * Built from the construction time in milliseconds. The same value keys this view in
     * SweeperMapStateManager and is handed to all three layer layouts, so they all refer to one
     * map.
     */
    protected String mapId = String.valueOf(System.currentTimeMillis());
    /**
     * Set only in onDetachedFromWindow, so onAttachedToWindow re-registers only after a real
     * detach. The first attach skips registration because the constructor has already done it.
     */
    private boolean detached;

    public StateBaseMap(Context context) {
        this(context, null);
    }

    public StateBaseMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateBaseMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // initView must have created the layers before the next three lines call setMapId on them.
        // Java runs this superclass constructor before any subclass field initializers, so those
        // layers cannot come from initialized subclass fields.
        initView();
        getSweepRegionLayout().setMapId(mapId);
        getForbiddenLayout().setMapId(mapId);
        getWallLayout().setMapId(mapId);
        // The map registers with the manager here, and again in onAttachedToWindow after
        // onDetachedFromWindow has removed it.
        SweeperMapStateManager.getInstance().attachMap(mapId, this);

    }

    /**
     * Sends the id two ways: as an onMapId event addressed to this view's id, and as a general
     * onMapId event through RNComponentUtil.sendEvent. Nothing at all is sent when the context is
     * not a ThemedReactContext.
     */
    private void sendMapIdToRN(Context context) {
        Map<String, String> map = new HashMap<>();
        if (context instanceof ThemedReactContext) {
            map.put("mapId", mapId);
            WritableMap event = RNComponentUtil.parseToWritableMap(map);
            // View.NO_ID means the view has no id yet, so receiveEvent would have no target.
            if (getId() == NO_ID) return;
            ((ThemedReactContext) context)
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), "onMapId", event);
            L.d(TAG,"send mapid:" + mapId +" viewid:" + getId());
            RNComponentUtil.sendEvent((ThemedReactContext) context, "onMapId", RNComponentUtil.parseToWritableMap(map));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with attachMap in the constructor, or in onAttachedToWindow after a detach.
        SweeperMapStateManager.getInstance().detachedMap(mapId);
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (detached) {
            detached = false;
            SweeperMapStateManager.getInstance().attachMap(mapId, this);
        }
    }


    /**
     * Besides scheduling the usual layout pass, this measures and lays the view out at once
     * through reLayout, so children get their bounds immediately. Before the first layout the
     * width or height is 0, and reLayout then does nothing.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        reLayout();
    }


    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public String getMapId() {
        return mapId;
    }

    /**
     * Uses EXACTLY specs equal to the current size, so the view keeps its own size and only its
     * children are measured and placed again.
     */
    public void reLayout() {
        if (getWidth() > 0 && getHeight() > 0) {
            int measuredWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int measuredHeight = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            measure(measuredWidth, measuredHeight);
            // The view stays where it is: left 10, width 100 gives 10 to 110.
            layout(getLeft(), getTop(),
                    getWidth() + getLeft(), getHeight() + getTop());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public abstract void initView();

    public abstract StickerLayout getSweepRegionLayout();

    public abstract StickerLayout getForbiddenLayout();

    public abstract VirtualWallLayout getWallLayout();

    public abstract MapSplitView getSplitView();

    public abstract RoomPropertyView getRoomPropertyView();

    public abstract AppointView getAppointIv();

    public abstract float getMapPreScale();

    public abstract PointF calculateInView(PointF pointFInMap);

    public abstract PointF calculateXYInMap(PointF pointInView);

    /**
     * Returns null here. Only a subclass override gives it a real result, and
     * convertPointsListInViewWithoutOriginPoint depends on that.
     */
    public PointF calculateXYInMapWithoutOrigin(PointF pointInView) {
        return null;
    }

    public PointF calculateInViewWithoutOrigin(PointF mapPointXY) {
        return null;
    }

    public abstract boolean isInitMap();

    /**
     * The task is posted rather than run at once, and it ignores isAnimation, so it never waits in
     * pendingDrawTask. The scale is read when the task runs, not when this is called.
     */
    public void addSticker(final String color, final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                // The forbidden zone goes to the forbidden layout. Every other state goes to the
                // sweep region layout.
                if (state == SweeperMapType.FORBIDDEN_ZONE) {
                    getForbiddenLayout().addSticker(color, state, getMapPreScale());
                } else {
                    getSweepRegionLayout().addSticker(color, state, getMapPreScale());
                }
            }
        });
    }

    // 虚拟墙专用
    public void addVirtualWall(String color) {
        // Runs on the calling thread without a post, unlike addSticker, and ignores isAnimation.
        getWallLayout().addVirtualWallVisible(color, getMapPreScale());

    }

    public void addAppointView(float x, float y) {
        // x and y reach the appoint view unchanged, with no calculateInView step, so they are used
        // as view coordinates. drawAppoint is the variant that takes a map point.
        getAppointIv().addPoint(x, y, true, getMapPreScale());
    }

    public void removeAppoint() {
        // Posted, not queued, so the marker can be removed even while isAnimation is true.
        post(new Runnable() {
            @Override
            public void run() {
                getAppointIv().remove();
            }
        });
    }

    // 清除原有的扫地区域
    public void removeSweeperRegion() {
        post(new Runnable() {
            @Override
            public void run() {
                getSweepRegionLayout().removeAllSticker(SweeperMapType.SWEEP_REGION);
            }
        });
    }

    public void removeForbiddenArea() {
        post(new Runnable() {
            @Override
            public void run() {
                getForbiddenLayout().removeAllSticker(SweeperMapType.FORBIDDEN_ZONE);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////数据执行绘制///////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    // 绘制指哪去，输入是地图数据的参考点
    public void drawAppoint(final PointF pointF) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null point removes the marker. addAreaList relies on this to clear the go-to
                // point when its APPOINT list has no usable point.
                if (null == pointF) {
                    getAppointIv().remove();
                } else {
                    // The conversion happens when the task runs, so a task held during animation
                    // uses the subclass's mapping as it is after the animation.
                    PointF pointFInView = calculateInView(pointF);
                    getAppointIv().addPoint(pointFInView.x, pointFInView.y, false, getMapPreScale());
                }

            }
        };

        // During animation the task waits for dequeuePendingTask. Otherwise it runs on a later
        // pass of the UI message loop.
        if (isAnimation.get()) {
            L.w("LaserMapView", "drawAppoint add pending ---");
            pendingDrawTask.add(task);
        } else {
            post(task);
        }
    }

    public void updateArea(final int state, final MapAreaData mapAreaData) {
        if (null == mapAreaData) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The caller's MapAreaData is changed in place, so once the task has run its
                // points are in view coordinates. addArea and addAreaList work on clones instead.
                if (mapAreaData.getPoints() != null) {
                    List<PointF> pointList = convertPointsListInView(mapAreaData.getPoints());
                    mapAreaData.setPoints(pointList);
                }
                // Any other state, including VIRTUAL_WALL and APPOINT, is ignored after the points
                // have been converted.
                if (state == SweeperMapType.SWEEP_REGION) {
                    getSweepRegionLayout().updateAreaInfo(mapAreaData);
                } else if (state == SweeperMapType.FORBIDDEN_ZONE) {
                    getForbiddenLayout().updateAreaInfo(mapAreaData);
                }

            }
        };

        // 判断是否正在操作
        if (isAnimation.get()) {
            L.w("LaserMapView", "drawVirtualWall add pending ---");
            pendingDrawTask.add(task);
        } else {
            post(task);
        }

    }

    // 除了指哪去的其他
    public void addArea(final MapAreaData mapAreaData) {
        if (null == mapAreaData) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Cloning keeps the caller's map-coordinate points intact and gives only the copy
                // view points. If the source has no points, convertPointsListInView returns null
                // and the copy gets null.
                MapAreaData data = mapAreaData.clone();
                List<PointF> pointList = convertPointsListInView(mapAreaData.getPoints());
                data.setPoints(pointList);

                // A type other than these three, such as APPOINT, adds nothing.
                if (mapAreaData.getType() == SweeperMapType.SWEEP_REGION) {
                    getSweepRegionLayout().addArea(data, getMapPreScale(), false, true);
                } else if (mapAreaData.getType() == SweeperMapType.FORBIDDEN_ZONE) {
                    getForbiddenLayout().addArea(data, getMapPreScale(), true, true);
                } else if (mapAreaData.getType() == SweeperMapType.VIRTUAL_WALL) {
                    getWallLayout().addVirtualWall(data, getMapPreScale(), true);
                }
            }
        };

        // 判断是否正在操作
        if (isAnimation.get()) {
            L.w("LaserMapView", "drawVirtualWall add pending ---");
            pendingDrawTask.add(task);
        } else {
            post(task);
        }
    }


    /**
     * Splits a mixed list by type and hands each group to addAreaList(list, state). Null input
     * does nothing, but an empty list still sends four empty groups, which clears every layer and
     * the go-to point.
     */
    public void addAreaList(List<MapAreaData> areaDataList) {
        if (areaDataList == null) {
            return;
        }

        List<MapAreaData> appointList = new ArrayList<>();
        List<MapAreaData> virtualWallList = new ArrayList<>();
        List<MapAreaData> sweepAreaList = new ArrayList<>();
        List<MapAreaData> forbiddenList = new ArrayList<>();

        for (MapAreaData mapAreaData : areaDataList) {
            // There is no default branch, so items of any other type are dropped.
            switch (mapAreaData.getType()) {
                case SweeperMapType.APPOINT:
                    appointList.add(mapAreaData);
                    break;

                case SweeperMapType.SWEEP_REGION:
                    sweepAreaList.add(mapAreaData);
                    break;

                case SweeperMapType.FORBIDDEN_ZONE:
                    forbiddenList.add(mapAreaData);
                    break;

                case SweeperMapType.VIRTUAL_WALL:
                    virtualWallList.add(mapAreaData);
                    break;
            }
        }

        // Each call creates its own task, even for an empty group. Example: input [wall, sweep,
        // sweep] leaves the appoint and forbidden groups empty. The go-to point is then removed
        // and every forbidden zone is cleared, while one wall and two sweep regions replace the
        // old ones.
        addAreaList(appointList, SweeperMapType.APPOINT);
        addAreaList(virtualWallList, SweeperMapType.VIRTUAL_WALL);
        addAreaList(sweepAreaList, SweeperMapType.SWEEP_REGION);
        addAreaList(forbiddenList, SweeperMapType.FORBIDDEN_ZONE);
    }

    // 一次加进所有的区域; 绘制代码需要转换！
    public void addAreaList(final List<MapAreaData> areaDataList, final int state) {
        // Replaces a whole layer: the existing stickers or walls are removed before the new list
        // is added, so an empty list clears that layer. A null list would fail inside the task at
        // the loop below.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<MapAreaData> pointsOnViewDataList = new ArrayList<MapAreaData>();

                // 1 转换区域的点坐标
                for (MapAreaData mapAreaData : areaDataList) {
                    // Each item is cloned so the caller's list keeps its map coordinates and only
                    // the copies carry view points.
                    MapAreaData data = mapAreaData.clone();
                    List<PointF> pointList = convertPointsListInView(mapAreaData.getPoints());
                    data.setPoints(pointList);
                    pointsOnViewDataList.add(data);
                }

                // 2 加载各个区域
                L.d(TAG, "pointsOnViewDataList:" + pointsOnViewDataList.toString());
                if (state == SweeperMapType.SWEEP_REGION) {
                    getSweepRegionLayout().removeAllSticker(state);
                    getSweepRegionLayout().addAreaList(pointsOnViewDataList, getMapPreScale(), false);
                } else if (state == SweeperMapType.FORBIDDEN_ZONE) {
                    getForbiddenLayout().removeAllSticker(state);
                    getForbiddenLayout().addAreaList(pointsOnViewDataList, getMapPreScale(), false);
                } else if (state == SweeperMapType.VIRTUAL_WALL) {
                    getWallLayout().removeAllWall();
                    getWallLayout().addVirtualWallList(pointsOnViewDataList, getMapPreScale());
                } else if (state == SweeperMapType.APPOINT) {
                    // 目前应该只有一个指哪去点
                    if (areaDataList.size() > 0 && !CollectionUtils.isEmpty(areaDataList.get(0).getPoints())) {
                        // Passes the original map-coordinate point, not the converted copy,
                        // because drawAppoint converts it again. That call then posts, or queues,
                        // one more task of its own.
                        drawAppoint(areaDataList.get(0).getPoints().get(0));
                    } else {
                        drawAppoint(null);
                    }
                }
            }
        };

        // 判断是否正在操作
        if (isAnimation.get()) {
            L.w("LaserMapView", "drawVirtualWall add pending ---");
            pendingDrawTask.add(task);
        } else {
            post(task);
        }
    }

    /**
     * Synchronous version of addArea for a list of a single state, with isEdit passed through. It
     * runs on the calling thread and does not check isAnimation.
     */
    private void addVirtual(int state, List<MapAreaData> areaDataList, boolean isEdit) {
        for (MapAreaData mapAreaData : areaDataList) {
            MapAreaData data = mapAreaData.clone();
            List<PointF> pointList = convertPointsListInView(mapAreaData.getPoints());
            data.setPoints(pointList);
            if (state == SweeperMapType.SWEEP_REGION) {
                getSweepRegionLayout().addArea(data, getMapPreScale(), false, isEdit);
            } else if (state == SweeperMapType.FORBIDDEN_ZONE) {
                getForbiddenLayout().addArea(data, getMapPreScale(), false, isEdit);
            } else if (state == SweeperMapType.VIRTUAL_WALL) {
                getWallLayout().addVirtualWall(data, getMapPreScale(), isEdit);
            }
        }
    }

    public void removeAllWall() {
        getWallLayout().removeAllWall();
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////// 数据加工和保存/读取 /////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    public List<List<PointF>> getVirtualWallPoint() {
        // Turns the walls' view points back into map points. It returns null, not an empty list,
        // when the layout reports no walls.
        return convertPointInMap(getWallLayout().getPointInfo());
    }

    public List<List<PointF>> getForbiddenZonePoint() {
        return convertPointInMap(getForbiddenLayout().getPointInfo(SweeperMapType.FORBIDDEN_ZONE));
    }

    public List<List<PointF>> getSweepRegionPoint() {
        return convertPointInMap(getSweepRegionLayout().getPointInfo(SweeperMapType.SWEEP_REGION));
    }

    /**
     * Null input gives null, but an empty list gives an empty list. convertPointsListInView and
     * convertPointInMap return null in both cases.
     */
    public List<PointF> getPointsInMap(List<PointF> pointFsInView) {
        if (pointFsInView == null) {
            return null;
        }

        List<PointF> pointFsInMap = new ArrayList<>();
        for (PointF pointInView : pointFsInView) {
            PointF pointInMap = calculateXYInMap(pointInView);
            pointFsInMap.add(pointInMap);
        }

        return pointFsInMap;
    }

    public List<PointF> getAppointPoint() {
        // The result is a one-element list in map coordinates, or null when no go-to point is set.
        PointF pointInView = getAppointIv().getCurrentPoint();
        if (null == pointInView) {
            return null;
        } else {
            PointF pointInMap = calculateXYInMap(pointInView);
            List<PointF> pointFs = new ArrayList<>();
            pointFs.add(pointInMap);
            return pointFs;
        }

    }

    public HashMap<String, RoomColorInfo> getRoomInfo() {
        return getRoomPropertyView().getRoomInfo();
    }

    /**
     * Keeps the grouping: each inner list, such as one area's corners, becomes one inner list of
     * map points in the same order. A null or empty outer list gives null.
     */
    private List<List<PointF>> convertPointInMap(List<List<PointF>> pointGroupListInView) {
        if (CollectionUtils.isEmpty(pointGroupListInView)) {
            return null;
        }

        List<List<PointF>> finalList = new ArrayList<List<PointF>>();
        for (List<PointF> pointInViewList : pointGroupListInView) {
            List<PointF> tempList = new ArrayList<PointF>();
            for (PointF pointInView : pointInViewList) {
                PointF pointInMap = calculateXYInMap(pointInView);
                tempList.add(pointInMap);
            }
            finalList.add(tempList);
        }

        return finalList;
    }

    /**
     * Null or empty input gives null. addArea, addAreaList and updateArea pass that null straight
     * on to setPoints.
     */
    public List<PointF> convertPointsListInView(List<PointF> pointList) {
        if (CollectionUtils.isEmpty(pointList)) {
            return null;
        }

        List<PointF> finalList = new ArrayList<PointF>();
        for (PointF pointInMap : pointList) {
            PointF pointInView = calculateInView(pointInMap);
            finalList.add(pointInView);
        }

        return finalList;
    }


    // 不加机器的原始点
    public List<PointF> convertPointsListInViewWithoutOriginPoint(List<PointF> pointList) {
        if (CollectionUtils.isEmpty(pointList)) {
            return null;
        }

        List<PointF> finalList = new ArrayList<PointF>();
        for (PointF loc : pointList) {
            // Unless a subclass overrides calculateInViewWithoutOrigin, each element is null.
            PointF pointInView = calculateInViewWithoutOrigin(loc);
            finalList.add(pointInView);
        }

        return finalList;
    }

    /**
     * Map-to-view counterpart of convertPointInMap, with the same grouping and the same null
     * result for null or empty input.
     */
    private List<List<PointF>> convertPointInView(List<List<PointF>> pointList) {
        if (CollectionUtils.isEmpty(pointList)) {
            return null;
        }

        List<List<PointF>> finalList = new ArrayList<List<PointF>>();
        for (List<PointF> pointInMapList : pointList) {
            List<PointF> tempList = new ArrayList<PointF>();
            for (PointF pointInMap : pointInMapList) {
                PointF pointInView = calculateInView(pointInMap);
                tempList.add(pointInView);
            }
            finalList.add(tempList);
        }

        return finalList;
    }


    /**
     * Drains the whole queue in one call. Each step polls the head, posts it, then recurses until
     * the queue is empty. With three queued tasks they are posted in their original order, and the
     * call nests four levels deep, the last level finding the queue empty. The tasks themselves
     * run later on the UI thread, not during this call.
     */
    protected void dequeuePendingTask() {
        if (pendingDrawTask.isEmpty()) {
            return;
        }

        post(pendingDrawTask.poll());

        dequeuePendingTask();
    }

}
