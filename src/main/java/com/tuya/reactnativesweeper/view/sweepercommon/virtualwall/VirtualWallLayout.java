/*
 * Overlays a set of wall views on the map and keeps them in a list that mirrors its child views,
 * adding and removing both together. Walls come either from saved area data or, through
 * addVirtualWallVisible, at a default spot for the user to adjust. Each wall gets a listener that
 * removes it on delete and leaves only one wall in edit at a time. Map pan, zoom and reset calls
 * are forwarded to every wall, and the point and area getters read back their current endpoints in
 * list order. setMapId and setViewManagerId only reach walls created after they are called,
 * because createVirtualWall copies them at creation.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.virtualwall;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.MapTypeAreaBean;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.view.sweepercommon.MatrixView;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirtualWallLayout extends FrameLayout implements MatrixView {
    private final static String TAG = VirtualWallLayout.class.getSimpleName();

    private List<VirtualWallView> virtualWallViewList;
    /**
     * Area data yields a placed wall only when it holds exactly this many points, start then end.
     */
    private final static int WALL_POINT_COUNT = 2;

    /**
     * Passed to each new wall; while it stays 0 the walls send no point events to JS.
     */
    private int viewManagerId = 0;
    private String mapId;
    /**
     * Raised only when addVirtualWallVisible actually adds a wall, and lowered by one on any wall
     * deletion, never below 0; removeAllWall leaves it unchanged.
     */
    private int offset = 0; // 禁区位移序号

    public VirtualWallLayout(@NonNull Context context) {
        this(context, null);
    }

    public VirtualWallLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualWallLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        virtualWallViewList = new ArrayList<>();
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    /**
     * A touch that reaches the layout was not taken by any wall, so every wall leaves edit mode
     * and redraws without its icons before normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (VirtualWallView item : virtualWallViewList) {
            item.setEdit(false, true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * True when any wall's mode is not DONE. A wall made from data without exactly two points
     * stays NONE, so it blocks every later add.
     */
    private boolean haveNotFinishWall() {
        if (virtualWallViewList.isEmpty()) {
            return false;
        }
        boolean mark = false;
        for (VirtualWallView virtualWallView : virtualWallViewList) {
            if (virtualWallView.getDrawMode() != VirtualWallView.Mode.DONE) {
                mark = true;
            }
        }
        return mark;
    }

    @Override
    public void postTranslate(float xDiff, float yDiff) {
        for (VirtualWallView item : virtualWallViewList) {
            item.tran(xDiff, yDiff);
        }
    }

    @Override
    public void postScale(float scale, PointF pointF) {
        for (VirtualWallView item : virtualWallViewList) {
            item.scale(scale, pointF);
        }
    }

    public void setViewManagerId(int id) {
        this.viewManagerId = id;
    }

    /**
     * Builds a wall from stored data, doing nothing while an unfinished wall exists. With exactly
     * two points the wall is placed, marked DONE and left out of edit mode with no icons.
     * setMapAreaData may then replace its stroke width and color from the data's line settings.
     * The view fills the layout (-1 is MATCH_PARENT), and no points are sent to JS.
     */
    public void addVirtualWall(MapAreaData mapAreaData, float mapScale, boolean isEdit) {
        if (haveNotFinishWall()) {
            L.w(TAG, "haveNotFinishWall  so do nothing");
            return;
        }
        VirtualWallView virtualWallView = createVirtualWall(mapScale);
        virtualWallView.setMapId(mapId);
        if (mapAreaData.getPoints() != null && mapAreaData.getPoints().size() == WALL_POINT_COUNT) {
            virtualWallView.setStartAndEnd(mapAreaData.getPoints().get(0), mapAreaData.getPoints().get(1));
            virtualWallView.setEdit(false, false); //不需要相应的按钮
        }
        virtualWallView.setMapAreaData(mapAreaData);
        virtualWallViewList.add(virtualWallView);
        addView(virtualWallView, -1, -1);
        requestLayout();
    }

    /**
     * Each item passes the unfinished-wall check, so once one item leaves a wall that is not DONE,
     * every later item is skipped with a warning.
     */
    public void addVirtualWallList(List<MapAreaData> list, float mapScale) {
        if (null == list || list.size() == 0) {
            return;
        }
        for (MapAreaData mapAreaData : list) {
            addVirtualWall(mapAreaData, mapScale, false);
        }
    }

    /**
     * Creates a user-editable wall. An empty color aborts; with both points the wall starts DONE
     * and in edit mode with its icons shown. Its endpoints go to JS right away, and no area data
     * is attached here.
     */
    private void addVirtualWall(String color, PointF start, PointF end, float mapScale) {
        if (haveNotFinishWall()) {
            L.w(TAG, "haveNotFinishWall  so do nothing");
            return;
        }
        if (TextUtils.isEmpty(color)) {
            return;
        }
        VirtualWallView virtualWallView = createVirtualWall(mapScale);
        virtualWallView.setMapId(mapId);
        if (null != start && null != end) {
            virtualWallView.setStartAndEnd(start, end);
            virtualWallView.setEdit(true, false);
        }
        virtualWallView.setColor(color);
        virtualWallViewList.add(virtualWallView);
        addView(virtualWallView, -1, -1);
        requestLayout();
        virtualWallView.sendPointsToRN();
    }

    /**
     * Places a horizontal wall across the middle third of the layout, shifted 50 px down and right
     * for each wall already placed this way. For a 1000x600 layout with offset 0, integer division
     * gives start (333,300) and end (666,300); with offset 2 both move by 100, to (433,400) and
     * (766,400).
     */
    public void addVirtualWallVisible(String color, float mapScale) {
        int width = getWidth();
        int height = getHeight();
        int insertOffset = 0;
        if (offset > 0) {
            insertOffset = offset * 50;
        }
        PointF start = new PointF(width / 3 + insertOffset, height / 2 + insertOffset);
        PointF end = new PointF(width / 3 * 2 + insertOffset, height / 2 + insertOffset);
        int wallCount = virtualWallViewList.size();
        // addVirtualWall returns nothing, so the size check is how this method learns whether the
        // add went through before raising offset.
        addVirtualWall(color, start, end, mapScale);
        if (virtualWallViewList.size() > wallCount) {
            offset++;
        }
    }

    /**
     * Sets the wall's starting scale, its JS view id and the state manager's zoom factor map. It
     * also attaches a listener bound to this wall and to the layout's list.
     */
    private VirtualWallView createVirtualWall(float mapScale) {
        VirtualWallView virtualWallView = new VirtualWallView(getContext());
        virtualWallView.setPreScale(mapScale);
        virtualWallView.setViewManagerId(viewManagerId);
        HashMap<String, Object> zoomFactor = SweeperMapStateManager.getInstance().getZoomFactor();
        virtualWallView.setZoomFactor(zoomFactor);
        virtualWallView.setOnActionListener(new OnVirtualActionListener() {
            @Override
            public void onDelete() {
                if (offset > 0) {
                    offset--;
                }
                virtualWallViewList.remove(virtualWallView);
                removeView(virtualWallView);
                requestLayout();
            }

            @Override
            public void onEdit(VirtualWallView view) {
                int position = virtualWallViewList.indexOf(view);
                // Showing the icons and bringing the view to the front puts it last in drawing
                // order, so it draws over the others and is offered touches before them. The list
                // order does not change.
                view.setEdit(true, true);
                view.bringToFront();
                int size = virtualWallViewList.size();
                //为了保证同一时间只有一个在操作
                for (int i = 0; i < size; i++) {
                    VirtualWallView item = virtualWallViewList.get(i);
                    if (item != null && position != i) {
                        item.setEdit(false, true);
                    }
                }
            }
        });
        return virtualWallView;
    }

    /**
     * Returns each wall's current start and end in view pixels, one pair per wall in list order.
     */
    public List<List<PointF>> getPointInfo() {
        List<List<PointF>> pointList = new ArrayList<>();
        for (VirtualWallView virtualWallView : virtualWallViewList) {
            pointList.add(virtualWallView.getStartAndEndPoint());
        }
        return pointList;
    }

    /**
     * Packs every wall's id, extend and points into one VIRTUAL_WALL bean. getMapAreaData first
     * writes the wall's current endpoints into its data, so the stored points are updated as a
     * side effect.
     */
    public MapTypeAreaBean getVirtualWallInfo() {
        MapTypeAreaBean mapTypeAreaBean = new MapTypeAreaBean();
        mapTypeAreaBean.setType(SweeperMapType.VIRTUAL_WALL);
        List<MapTypeAreaBean.DataBean> list = new ArrayList<>();
        for (VirtualWallView virtualWallView : virtualWallViewList) {
            MapTypeAreaBean.DataBean dataBean = new MapTypeAreaBean.DataBean();
            dataBean.setId(virtualWallView.getMapAreaData().getId());
            dataBean.setExtend(virtualWallView.getMapAreaData().getExtend());
            dataBean.setPoints(virtualWallView.getMapAreaData().getPoints());
            list.add(dataBean);
        }
        mapTypeAreaBean.setData(list);
        return mapTypeAreaBean;
    }

    /**
     * Clears the list and every child view; offset is not reset.
     */
    public void removeAllWall() {
        if (virtualWallViewList.isEmpty()) {
            return;
        }
        virtualWallViewList.clear();
        removeAllViews();
        requestLayout();
    }

    /**
     * Each wall animates its endpoints from their current place to where matrix maps them.
     */
    public void reset(Matrix matrix) {
        for (VirtualWallView virtualWallView : virtualWallViewList) {
            virtualWallView.reset(matrix);
        }
    }
}
