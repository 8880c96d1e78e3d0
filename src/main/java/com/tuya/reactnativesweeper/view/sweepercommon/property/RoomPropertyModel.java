/*
 * Works out where each room's property label goes on the map and keeps the rooms' cleaning order
 * numbers. A new bitmap from setOriginalBitmap, or onMapDataReached for the current map id, runs
 * setRoomProps on a computation thread. setRoomProps samples the bitmap, averages the position of
 * each non-white colour and matches colours to rooms from SweeperMapStateManager. It then builds a
 * fresh RoomPropertyInfo list and asks PropertyIconManager to load icons, and the finished load
 * calls IPropView.refresh. clickSplitEditOrder changes order numbers in place. The computation,
 * the click path and refreshView all share one lock.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.property;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tuya.reactnativesweeper.bean.ColorDistributionInfo;
import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.bean.RoomPropertyInfo;
import com.tuya.reactnativesweeper.bean.RoomPropertyPanelBean;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.util.SizeUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.property.icon.ILoadIconBitmap;
import com.tuya.reactnativesweeper.view.sweepercommon.property.icon.PropertyIconManager;
import com.tuya.smart.asynclib.schedulers.ThreadEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomPropertyModel implements SweeperMapStateManager.LaserMapRefreshListener {
    /**
     * Source map bitmap from setOriginalBitmap. Each room is painted in its own colour, which is
     * how setRoomProps finds rooms.
     */
    private Bitmap mMapBitmap;
    /**
     * ARGB_8888 copy made at the start of each computation. Pixel sampling reads from this copy,
     * not from mMapBitmap.
     */
    private Bitmap currBitmap;
    private String mapId;
    private IPropView iPropView;
    private Context context;
    /**
     * A copy of this matrix is stored in every computed RoomPropertyInfo. The view inverts it to
     * undo whatever transform was in effect at computation time.
     */
    private Matrix matrix = new Matrix();
    public PropertyIconManager propertyIconManager;
    /**
     * Set through setInited, which the view calls from onDraw once it has room info to draw.
     */
    private volatile boolean isInit = false;
    /**
     * Serialises setRoomProps, clickSplitEditOrder and refreshView, so a click never edits orders
     * while a new list and room map are half built.
     */
    private Object lock = new Object();

    /**
     * setRoomProps replaces this list with a new one instead of editing it, so an onDraw loop
     * already iterating keeps a consistent list. Clicks change only the order values of the items
     * it holds.
     */
    private CopyOnWriteArrayList<RoomPropertyInfo> mRoomPropertyInfoList;
    /**
     * Room info map used by the last computation. clickSplitEditOrder copies each order change
     * into the matching RoomColorInfo entry so the map agrees with the list.
     */
    private HashMap<String, RoomColorInfo> preRoomInfo = new HashMap<>();

    public RoomPropertyModel(Context context, IPropView iPropView) {
        this.context = context;
        this.iPropView = iPropView;
        // The shared default icon height is set to 20 dp before the icon manager exists, so icons
        // loaded by this manager use it.
        PropertyIconManager.defaultIconHeight = SizeUtils.dip2px(context, 20);
        propertyIconManager = new PropertyIconManager();
        mRoomPropertyInfoList = new CopyOnWriteArrayList<>();
        // Registering here means room data arriving later reaches onMapDataReached, which
        // recomputes for a matching map id.
        SweeperMapStateManager.getInstance().registerMapRefreshListener(this);
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public CopyOnWriteArrayList<RoomPropertyInfo> getRoomPropertyBeanList() {
        return mRoomPropertyInfoList;
    }

    public boolean isLoadIconCompleted() {
        return propertyIconManager.loadFinish;
    }

    /**
     * Toggles the cleaning order of room id. A numbered room loses its number, and every higher
     * number moves down by one. An unnumbered room gets the current maximum plus one. Example:
     * A=1, B=2, C=3; clicking B gives A=1, B=0, C=2, and clicking B again gives B=3. An empty list
     * or an unknown id returns without a refresh.
     */
    public void clickSplitEditOrder(String id) {
        synchronized (lock) {
            if (CollectionUtils.isEmpty(mRoomPropertyInfoList)) {
                return;
            }
            // Starting at 0 means the first room clicked when none are numbered gets order 1.
            int maxIndex = 0;
            RoomPropertyInfo setRoomPropertyInfo = null;
            // A single pass finds both the target room and the highest order. If an id appears
            // twice, the last match wins.
            for (RoomPropertyInfo roomPropertyInfo : mRoomPropertyInfoList) {
                if (TextUtils.equals(roomPropertyInfo.getRoomId(), id)) {
                    setRoomPropertyInfo = roomPropertyInfo;
                }
                if (roomPropertyInfo.getDefaultOrder() > maxIndex) {
                    maxIndex = roomPropertyInfo.getDefaultOrder();
                }
            }

            if (setRoomPropertyInfo == null) {
                return;
            }

            int order = setRoomPropertyInfo.getDefaultOrder();
            if (order > 0) {
                // 去除编号
                setRoomPropertyInfo.setDefaultOrder(0);

                String setID = setRoomPropertyInfo.getRoomId();
                // The order change is mirrored into the room info map so getCurrentRoomInfo
                // reports the same order as the list.
                if (preRoomInfo != null && preRoomInfo.containsKey(setID)) {
                    RoomColorInfo roomColorInfo = preRoomInfo.get(setID);
                    roomColorInfo.setDefaultOrder(0);
                }

                // 当前编号往后的依次减去1
                for (RoomPropertyInfo roomPropertyInfo : mRoomPropertyInfoList) {
                    int itemOrder = roomPropertyInfo.getDefaultOrder();
                    if (itemOrder > order) {
                        roomPropertyInfo.setDefaultOrder(itemOrder - 1);

                        String idStr = roomPropertyInfo.getRoomId();
                        if (preRoomInfo != null && preRoomInfo.containsKey(idStr)) {
                            RoomColorInfo roomColorInfo = preRoomInfo.get(idStr);
                            roomColorInfo.setDefaultOrder(itemOrder - 1);
                        }
                    }
                }
            } else {
                setRoomPropertyInfo.setDefaultOrder(maxIndex + 1);

                String setID = setRoomPropertyInfo.getRoomId();
                if (preRoomInfo != null && preRoomInfo.containsKey(setID)) {
                    RoomColorInfo roomColorInfo = preRoomInfo.get(setID);
                    roomColorInfo.setDefaultOrder(maxIndex + 1);
                }
            }

            // The view only posts an invalidate, so the actual redraw happens after the lock is
            // released.
            iPropView.refresh();
        }
    }

    /**
     * Runs the pixel scan on the computation pool rather than on the caller's thread. The call
     * returns before the new list is in place.
     */
    public void updateRoomPropertyInfo() {
        ThreadEnv.computation().execute(new Runnable() {
            @Override
            public void run() {
                setRoomProps();
            }
        });
    }

    public void setInited() {
        isInit = true;
    }

    /**
     * Reports whether two room info maps differ in keys, order numbers or property lists. A null
     * and a non-null map differ; two nulls do not. Properties are compared index by index with
     * equals, so the same items in another order count as a change. The inner break leaves only
     * the property loop, but ret stays true.
     */
    private boolean isDiffRoomInfo(HashMap<String, RoomColorInfo> roomInfo1, HashMap<String, RoomColorInfo> roomInfo2) {
        if (roomInfo1 == null && roomInfo2 != null) {
            return true;
        }
        if (roomInfo1 != null && roomInfo2 == null) {
            return true;
        }
        if (roomInfo1 == null && roomInfo2 == null) {
            return false;
        }
        if (roomInfo1.size() != roomInfo2.size()) {
            return true;
        }
        // Sizes were found equal above, so here both maps are empty.
        if (roomInfo1.size() == 0) {
            return false;
        }

        boolean ret = false;
        List<String> keys = new ArrayList<>(roomInfo1.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (!roomInfo2.containsKey(key)) {
                ret = true;
                break;
            }

            RoomColorInfo roomColorInfo1 = roomInfo1.get(key);
            RoomColorInfo roomColorInfo2 = roomInfo2.get(key);
            if (roomColorInfo1.getDefaultOrder() != roomColorInfo2.getDefaultOrder()) {
                ret = true;
                break;
            }

            List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty1 = roomColorInfo1.getRoomProperty();
            List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty2 = roomColorInfo2.getRoomProperty();
            // Two null or empty property lists count as equal. One empty and one non-empty list
            // count as a difference.
            if (!CollectionUtils.isEmpty(roomProperty1) || !CollectionUtils.isEmpty(roomProperty2)) {
                if (CollectionUtils.isEmpty(roomProperty1) && !CollectionUtils.isEmpty(roomProperty2)) {
                    ret = true;
                    break;
                }
                if (!CollectionUtils.isEmpty(roomProperty1) && CollectionUtils.isEmpty(roomProperty2)) {
                    ret = true;
                    break;
                }
                if (roomProperty1.size() != roomProperty2.size()) {
                    ret = true;
                    break;
                }
                for (int j = 0; j < roomProperty1.size(); j++) {
                    if (!roomProperty1.get(j).equals(roomProperty2.get(j))) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    private void setRoomProps() {
        synchronized (lock) {
            // With no bitmap, a 1x1 bitmap or no matrix, the method returns and the previous list
            // stays in place.
            if (mMapBitmap == null) {
                return;
            }

            if (mMapBitmap.getHeight() == 1 && mMapBitmap.getWidth() == 1) {
                return;
            }

            if (matrix == null) {
                return;
            }

            // A missing room map becomes empty, which produces an empty list and so clears the
            // labels on the next draw.
            HashMap<String, RoomColorInfo> roomInfo = SweeperMapStateManager.getInstance().getRoomInfo(mapId);
            if (roomInfo == null) {
                roomInfo = new HashMap<>();
            }

            currBitmap = mMapBitmap.copy(Bitmap.Config.ARGB_8888, false);
            CopyOnWriteArrayList<RoomPropertyInfo> calculationRoomPropertyInfoList = new CopyOnWriteArrayList<>();
            // preRoomInfo is switched before the list is built. Because the lock blocks clicks
            // meanwhile, a click sees the new map and the new list together.
            preRoomInfo = roomInfo;

            // Each run stores its own matrix copy, so later changes to the field do not move
            // labels that were already computed.
            Matrix roomMatrix = new Matrix(matrix);
            HashMap<Integer, ColorDistributionInfo> colorInfo = new HashMap<>();

            // 每隔4像素采样，统计各颜色的坐标和与个数
            for (int i = 0; i < currBitmap.getWidth(); i += 4) {
                for (int j = 0; j < currBitmap.getHeight(); j += 4) {
                    int color = currBitmap.getPixel(i, j);
                    if (color != Color.WHITE) {
                        if (colorInfo.containsKey(color)) {
                            ColorDistributionInfo colorDistributionInfo = colorInfo.get(color);
                            colorDistributionInfo.setX(colorDistributionInfo.getX() + i);
                            colorDistributionInfo.setY(colorDistributionInfo.getY() + j);
                            colorDistributionInfo.setNum(colorDistributionInfo.getNum() + 1);
                        } else {
                            colorInfo.put(color, new ColorDistributionInfo(i, j, 1));
                        }
                    }
                }
            }

            // Each sampled colour goes to the first room, in the map's iteration order, whose
            // normal or highlight colour matches it. The label is placed at the mean sample
            // position: samples at (0,0), (4,4) and (8,8) sum to 12 and 12 over 3 samples, giving
            // (4,4).
            Iterator<Map.Entry<Integer, ColorDistributionInfo>> entries = colorInfo.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, ColorDistributionInfo> colorDistributionInfoEntry = entries.next();
                for (String key : roomInfo.keySet()) {
                    RoomColorInfo roomColorInfo = roomInfo.get(key);
                    // Color.parseColor throws on a malformed colour string, which ends this
                    // computation on the worker thread.
                    if (colorDistributionInfoEntry.getKey().intValue() != Color.parseColor(roomColorInfo.getNormalColor())
                            && colorDistributionInfoEntry.getKey().intValue() != Color.parseColor(roomColorInfo.getHighlightColor())) {
                        continue;
                    }
                    RoomPropertyInfo roomPropertyInfo = new RoomPropertyInfo();
                    roomPropertyInfo.setDefaultOrder(roomColorInfo.getDefaultOrder());
                    roomPropertyInfo.setRoomId(key);
                    roomPropertyInfo.setExtend(roomColorInfo.getExtend());
                    roomPropertyInfo.setMatrix(roomMatrix);
                    ColorDistributionInfo colorDistributionInfo = colorDistributionInfoEntry.getValue();
                    PointF pointF = new PointF(colorDistributionInfo.getX() / colorDistributionInfo.getNum(), colorDistributionInfo.getY() / colorDistributionInfo.getNum());
                    roomPropertyInfo.setLocation(pointF);
                    roomPropertyInfo.setRoomProperty(roomColorInfo.getRoomProperty());
                    calculationRoomPropertyInfoList.add(roomPropertyInfo);
                    break;
                }
            }
            // The finished list replaces the old one in one assignment. PropertyIconManager then
            // loads icons for it and calls refreshView when it is done.
            mRoomPropertyInfoList = calculationRoomPropertyInfoList;
            propertyIconManager.loadIcon(mRoomPropertyInfoList, context, new ILoadIconBitmap() {
                @Override
                public void onIconLoadFinish() {
                    refreshView();
                }
            });

        }
    }

    /**
     * Takes the same lock as the computation and click paths before asking the view to redraw.
     */
    private void refreshView() {
        synchronized (lock) {
            iPropView.refresh();
        }
    }

    public void setBitMap(Bitmap bitmap) {
    }

    public void setMatrix(Matrix matrix) {
    }

    /**
     * Starts a recompute on another thread. The bitmap must not be recycled until setRoomProps has
     * copied it.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        this.mMapBitmap = bitmap;
        updateRoomPropertyInfo();
    }

    @Override
    public void onMapDataReached(String mapId) {
        // Updates for other maps are ignored. TextUtils.equals treats two nulls as equal, so with
        // no map id set only a null id matches.
        if (!TextUtils.equals(this.mapId, mapId)) {
            return;
        }
        updateRoomPropertyInfo();
    }

    /**
     * Returns the room map from the last computation; it is empty before any computation has run.
     * clickSplitEditOrder also edits the entries of this map.
     */
    public HashMap<String, RoomColorInfo> getCurrentRoomInfo(){
        return preRoomInfo;
    }
}
