/*
 * Holds editable four-corner area stickers for a map view, grouped by an integer area type in a
 * SparseArray of lists, with a second index from area id to view for later updates. addSticker,
 * addArea and addAreaList build each StickerView with its action icons, add it as a child and
 * append it to its type's list, and in edit mode leave only the newest sticker of that type
 * editable. Pan, zoom and reset calls are forwarded to every sticker of every type, and the get
 * methods read positions and data back per type. An offset counter staggers generated default
 * squares and is reset to zero whenever the registered state manager reports a state change.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tuya.react_sweeper_common.R;
import com.tuya.reactnativesweeper.bean.MapAreaBoxBean;
import com.tuya.reactnativesweeper.bean.MapAreaContentBean;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.MapTypeAreaBean;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.util.SizeUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.MatrixView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerLayout extends FrameLayout implements MatrixView, SweeperMapStateManager.SweeperStateListener {
    /**
     * Key is the area type; each list keeps its views in insertion order, and redraw treats the
     * last one as the newest.
     */
    private SparseArray<List<StickerView>> mStateStickerArray;
    private Context mContext;
    /**
     * Corner count every area must have; addArea silently ignores data with any other count.
     */
    private final static int POINT_COUNT = 4;
    private int viewManagerId = 0;
    /**
     * Number of default squares generated since the last state change; each one is shifted 50 px
     * further right and down, and deleting a sticker steps it back, never below zero.
     */
    private int offset = 0;
    /**
     * Side of a generated default square in dp, converted to pixels in generatePointList.
     */
    private final static int DEFAULT_SIZE = 140;
    /**
     * 点击点
     */
    private PointF currentPoint;
    private String mapId;
    /**
     * Id-to-view index used by updateAreaInfo; only areas with a non-empty id are entered, and a
     * later area with the same id replaces the earlier entry.
     */
    private Map<String, StickerView> mAreaViewMap;


    public StickerLayout(Context context) {
        this(context, null);
    }

    public StickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Registering here is what lets onStateChanged reset the offset counter.
     */
    private void init(Context context) {
        mContext = context;
        mStateStickerArray = new SparseArray<>();
        mAreaViewMap = new HashMap<>();
        SweeperMapStateManager.getInstance().registerStateListener(this);

    }

    public PointF getCurrentPoint() {
        return currentPoint;
    }

    /**
     * When non-null, generated default squares are centered on this point instead of on the
     * layout's center.
     */
    public void setCurrentPoint(PointF currentPoint) {
        this.currentPoint = currentPoint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clears edit mode on every sticker of every type before the normal FrameLayout handling,
        // so a touch that reaches the layout itself deselects all stickers.
        showPreview();
        return super.onTouchEvent(event);
    }

    @Override
    public void postTranslate(float dx, float dy) {
        for (int i = 0; i < mStateStickerArray.size(); i++) {
            //get stickerList
            List<StickerView> stickerList = mStateStickerArray.valueAt(i);
            for (StickerView stickerView : stickerList) {
                stickerView.postTranslate(dx, dy);
            }
        }

    }

    @Override
    public void postScale(float scale, PointF center) {
        for (int i = 0; i < mStateStickerArray.size(); i++) {
            List<StickerView> stickerList = mStateStickerArray.valueAt(i);
            for (StickerView stickerView : stickerList) {
                stickerView.postScale(scale, center);
            }
        }
    }

    public void setViewManagerId(int id) {
        viewManagerId = id;
    }

    public void setMapId(String id) {
        mapId = id;
    }


    /**
     * Returns one point list per sticker of the type, in insertion order, or null (not an empty
     * list) when the type has none.
     */
    public List<List<PointF>> getPointInfo(int type) {
        List<StickerView> list = mStateStickerArray.get(type);
        if (null != list && !list.isEmpty()) {
            List<List<PointF>> result = new ArrayList<>();
            for (StickerView view : list) {
                result.add(view.getPointInfo());
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Removes the views, drops their ids from the index and deletes the whole type entry;
     * requestLayout here also re-measures synchronously through reLayout.
     */
    public void removeAllSticker(int type) {
        List<StickerView> list = mStateStickerArray.get(type);
        if (CollectionUtils.isEmpty(list)) return;
        for (StickerView view : list) {
            removeView(view);
            MapAreaData mapAreaData = view.getMapAreaData();
            if (null != mapAreaData && !TextUtils.isEmpty(mapAreaData.getId())) {
                mAreaViewMap.remove(mapAreaData.getId());
            }
        }
        mStateStickerArray.remove(type);
        requestLayout();
    }

    /**
     * Forwards the matrix to each sticker of every type.
     */
    public void reset(Matrix matrix) {
        for (int i = 0; i < mStateStickerArray.size(); i++) {
            List<StickerView> stickerList = mStateStickerArray.valueAt(i);
            for (StickerView stickerView : stickerList) {
                stickerView.reset(matrix);
            }
        }
    }


    //区域是多状态分组
    public MapTypeAreaBean getMapAreaInfo(int type) {
        // Always returns a bean with the type set; data is filled only when the type has stickers.
        // Each entry copies id and extend from the sticker's area data, its current points and its
        // displayed text, and getMapAreaData must be non-null here because getId is called without
        // a check.
        MapTypeAreaBean bean = new MapTypeAreaBean();
        bean.setType(type);
        List<StickerView> list = mStateStickerArray.get(type);
        if (null != list && !list.isEmpty()) {
            List<MapTypeAreaBean.DataBean> listData = new ArrayList<>();
            for (StickerView stickerView : list) {
                MapAreaData mapAreaData = stickerView.getMapAreaData();
                MapTypeAreaBean.DataBean dataBean = new MapTypeAreaBean.DataBean();
                dataBean.setId(mapAreaData.getId());
                //每个区域
                dataBean.setPoints(stickerView.getPointInfo());
                dataBean.setExtend(mapAreaData.getExtend());
                MapTypeAreaBean.ContentBean contentBean = new MapTypeAreaBean.ContentBean();
                contentBean.setText(stickerView.getSticker().getContent());
                dataBean.setContent(contentBean);
                listData.add(dataBean);
            }
            bean.setData(listData);
            return bean;
        } else {
            return bean;
        }
    }

    /**
     * Unlike getPointInfo, yields an empty list rather than null when the type has no stickers.
     */
    public List<MapAreaData> getMapAreaDataList(int type) {
        List<MapAreaData> listData = new ArrayList<>();
        List<StickerView> list = mStateStickerArray.get(type);
        if (null != list && !list.isEmpty()) {
            for (StickerView stickerView : list) {
                listData.add(stickerView.getMapAreaData());
            }
        }
        return listData;
    }

    /**
     * If color is empty, generateDefaultAreaData returns null and addArea returns without adding
     * anything; otherwise the new square is a default sticker shown in edit mode.
     */
    public void addSticker(String color, int state, float mapScale) {
        addArea(generateDefaultAreaData(state, color), mapScale, true, true);
    }

    public void addArea(MapAreaData data, final float preScale, boolean defaultSticker) {
        addArea(data, preScale, defaultSticker, true);
    }

    /**
     * The isEdit argument is passed in the defaultSticker position and false is passed as isEdit,
     * so a batch load never calls redraw.
     */
    public void addAreaList(List<MapAreaData> dataList, final float preScale, boolean isEdit) {
        if (dataList == null || dataList.size() == 0) return;
        for (MapAreaData data : dataList) {
            addArea(data, preScale, isEdit, false);
        }
    }

    public void addArea(MapAreaData data, final float preScale, boolean defaultSticker, boolean isEdit) {
        if (null == data) return;
        // With no points, a default square is generated and the method runs again; that second
        // pass gets four points, so it continues past the count check.
        if (CollectionUtils.isEmpty(data.getPoints())) {
            final List<PointF> generatePointList = generatePointList();
            data.setPoints(generatePointList);
            addArea(data, preScale, defaultSticker, isEdit);
            return;
        }
        if (data.getPoints().size() != POINT_COUNT) return;
        final int state = data.getType();
        // The type's list is created on first use and the same list object is captured by the
        // listeners below.
        if (null == mStateStickerArray.get(state)) {
            mStateStickerArray.put(data.getType(), new ArrayList<StickerView>());
        }
        final List<StickerView> stickerViewList = mStateStickerArray.get(state);
        HashMap<String, Object> zoomFactor = SweeperMapStateManager.getInstance().getZoomFactor();
        // Remove goes at the right top, resize at the right bottom and rename at the left bottom.
        ActionIcon rightTopIcon = new ActionIcon(getContext());
        rightTopIcon.setSrcIcon(R.drawable.panel_sticker_remove);

        ActionIcon rightBottomIcon = new ActionIcon(getContext());
        rightBottomIcon.setSrcIcon(R.drawable.panel_sticker_resize);

        ActionIcon leftBottomIcon = new ActionIcon(getContext());
        leftBottomIcon.setSrcIcon(R.drawable.sweeper_edit_name);

        ActionIcon leftTopIcon = null;
        // A rotate handle is added only for the forbidden zone, and only when the state manager has
        // rotation enabled.
        if (state == SweeperMapType.FORBIDDEN_ZONE && SweeperMapStateManager.getInstance().isRotate()) {
            leftTopIcon = new ActionIcon(getContext());
            leftTopIcon.setSrcIcon(R.drawable.sweeper_rotate);
        }

        boolean result = false;
        // Rename stays off unless the area has content that enables it.
        if (data.getContent() != null) {
            result = data.getContent().isRenameEnable();
        }
        StickerView stickerView = StickerView.newBuilder(mContext)
                .data(data)
                .edit(isEdit)
                .isRenameEnable(result)
                .preScale(preScale)
                .mapId(mapId)
                .layoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .rightTopIcon(rightTopIcon)
                .rightBottomIcon(rightBottomIcon)
                .leftTopIcon(leftTopIcon)
                .leftBottomIcon(leftBottomIcon)
                .viewManagerId(viewManagerId)
                .isDefault(defaultSticker)
                .points(data.getPoints())
                .type(state)
                .zoomFactor(zoomFactor).build();
        if (!TextUtils.isEmpty(data.getId())) {
            mAreaViewMap.put(data.getId(), stickerView);
        }

        stickerView.setOnStickerActionListener(new OnStickerActionListener() {
            @Override
            public void onRightTopClick(StickerView stickerView) {
                // Deleting also lowers the offset so the next default square reuses the freed
                // step.
                removeViewRedraw(stickerView, state);
                if (offset > 0) {
                    offset--;
                }
            }

            @Override
            public void onCenterClick(StickerView stickerView) {
                // indexOf gives -1 if the view is no longer in the list, and then redrawByIndex
                // leaves every sticker of the type out of edit mode.
                int index = stickerViewList.indexOf(stickerView);
                stickerView.bringToFront();
                redrawByIndex(index, state);
            }

            @Override
            public void onFocus(StickerView stickerView) {
                // Makes every other sticker of every type unfocusable so only the focused one
                // keeps focus.
                for (int i = 0; i < mStateStickerArray.size(); i++) {
                    List<StickerView> list = mStateStickerArray.valueAt(i);
                    for (StickerView view : list) {
                        if (view != stickerView) {
                            view.setFocusable(false);
                            view.setFocusableInTouchMode(false);
                        }
                    }
                }
            }
        });
        stickerView.setOnLongClickCenterListener(new StickerView.OnLongClickCenterListener() {
            @Override
            public void onCenterClick(StickerView stickerView) {
                // A long press on the center asks for a rename only when renaming is enabled for
                // this area.
                if (stickerView.isRenameEnable()) {
                    stickerView.sendDialogEventToRN(mContext);
                }
            }
        });
        addViewRedraw(stickerView, state, isEdit);
    }

    /**
     * Adds the child, appends it to its type's list and, in edit mode, redraw makes this newest
     * sticker the only editable one of its type.
     */
    private void addViewRedraw(StickerView stickerView, int state, boolean isEdit) {
        addView(stickerView);
        stickerView.requestLayout();
        List<StickerView> list = mStateStickerArray.get(state);
        if (null != list) {
            list.add(stickerView);
        }
        if(isEdit){
            redraw(state);
        }
    }

    /**
     * Clears the view from its type list, the layout and the id index; no redraw runs, so no
     * remaining sticker is switched into edit mode.
     */
    private void removeViewRedraw(StickerView view, int state) {
        List<StickerView> list = mStateStickerArray.get(state);
        if (!CollectionUtils.isEmpty(list)) {
            list.remove(view);
        }
        removeView(view);
        MapAreaData mapAreaData = view.getMapAreaData();
        if (null != mapAreaData && !TextUtils.isEmpty(mapAreaData.getId())) {
            mAreaViewMap.remove(mapAreaData.getId());
        }
    }

    /**
     * Returns null for an empty color; otherwise builds a box with a white border, 18-size text
     * content and a generated square, which advances the offset.
     */
    private MapAreaData generateDefaultAreaData(int state, String color) {
        if (TextUtils.isEmpty(color)) return null;

        MapAreaBoxBean box = new MapAreaBoxBean();
        box.setBgColor(color);
        box.setBorderColor("#FFFFFF");

        MapAreaContentBean content = new MapAreaContentBean();
        content.setTextSize(18);
        content.setTextColor("#DDDDDD");
        return new MapAreaData.Builder()
                .box(box)
                .content(content)
                .type(state)
                .points(generatePointList())
                .build();
    }

    /**
     * Example with currentPoint (500, 400), offset 1 and a 420 px side: left = 500 + 50 - 210 =
     * 340, top = 400 + 50 - 210 = 240, giving (340,240), (760,240), (760,660), (340,660) clockwise
     * from the top left. Without a point the square is centered in the layout the same way, and
     * each call increments the offset.
     */
    private List<PointF> generatePointList() {
        List<PointF> pointList = new ArrayList<>();
        if (null != currentPoint) {
            int pointDistance;
            pointDistance = (int) SizeUtils.dip2px(getContext(), DEFAULT_SIZE);
            float left = currentPoint.x + offset * 50 - pointDistance / 2;
            float top = currentPoint.y + offset * 50 - pointDistance / 2;
            pointList.add(new PointF(left, top));
            pointList.add(new PointF(left + pointDistance, top));
            pointList.add(new PointF(left + pointDistance, top + pointDistance));
            pointList.add(new PointF(left, top + pointDistance));
        } else {
            int pointDistance;
            pointDistance = (int) SizeUtils.dip2px(getContext(), DEFAULT_SIZE);
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float left = (viewWidth - pointDistance) / 2 + offset * 50;
            float top = (viewHeight - pointDistance) / 2 + offset * 50;
            pointList.add(new PointF(left, top));
            pointList.add(new PointF(left + pointDistance, top));
            pointList.add(new PointF(left + pointDistance, top + pointDistance));
            pointList.add(new PointF(left, top + pointDistance));
        }
        offset++;
        return pointList;
    }

    private void showPreview() {
        // Switches every sticker of every type out of edit mode.
        for (int i = 0; i < mStateStickerArray.size(); i++) {
            List<StickerView> stickerList = mStateStickerArray.valueAt(i);
            for (StickerView view : stickerList) {
                view.setEdit(false);
            }
        }
    }

    private void redraw(int state) {
        // Makes the newest sticker of the type the only editable one.
        List<StickerView> list = mStateStickerArray.get(state);
        if (CollectionUtils.isEmpty(list)) return;
        int i = list.size() - 1;
        redrawByIndex(i, state);
    }

    private void redrawByIndex(int index, int state) {
        // Exactly the sticker at index gets edit mode and the rest of the type lose it; an index
        // outside the list turns all of them off.
        List<StickerView> list = mStateStickerArray.get(state);
        if (CollectionUtils.isEmpty(list)) return;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            StickerView view = list.get(i);
            if (index != i) {
                view.setEdit(false);
            } else {
                view.setEdit(true);
            }
        }

    }

    public void updateAreaInfo(MapAreaData data) {
        // Looks the view up by id, merges the new content into the view's own area data and passes
        // that data back so the view takes the change; unknown or empty ids are ignored.
        if (null == data || TextUtils.isEmpty(data.getId())) return;
        StickerView stickerView = mAreaViewMap.get(data.getId());
        if (null == stickerView) return;
        updateAreaData(stickerView.getMapAreaData(), data);
        stickerView.setMapAreaData(stickerView.getMapAreaData());
    }

    private void updateAreaData(MapAreaData originData, MapAreaData latestData) {
        // Null new content changes nothing; if the old content is null the new one is adopted
        // whole; otherwise text and color replace the old only when non-empty, and size only when
        // non-zero.
        if (latestData.getContent() == null) return;
        if (originData.getContent() == null) {
            originData.setContent(latestData.getContent());
            return;
        }
        if (!TextUtils.isEmpty(latestData.getContent().getText())) {
            originData.getContent().setText(latestData.getContent().getText());
        }
        if (!TextUtils.isEmpty(latestData.getContent().getTextColor())) {
            originData.getContent().setTextColor(latestData.getContent().getTextColor());
        }
        if (latestData.getContent().getTextSize() != 0) {
            originData.getContent().setTextSize(latestData.getContent().getTextSize());
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        reLayout();
    }

    @Override
    public void onStateChanged(String mapId, int state) {
        offset = 0;
    }

    public void reLayout() {
        // Skipped while the layout has no size; otherwise measures at exactly the current width
        // and height and lays out in place.
        if (getWidth() > 0 && getHeight() > 0) {
            int msw = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int msh = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            measure(msw, msh);
            layout(getLeft(), getTop(),
                    getWidth() + getLeft(), getHeight() + getTop());
        }
    }


}
