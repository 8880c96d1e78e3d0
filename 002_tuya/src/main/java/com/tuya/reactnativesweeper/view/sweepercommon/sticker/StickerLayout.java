/*
 * FrameLayout that holds the region stickers, grouped by an integer type in a SparseArray, where
 * type 2 is a sweep region and type 3 a forbidden zone. setRegions and replaceRegions clear one
 * type and rebuild it from four-point polygons. addDefaultSticker drops a centered square that
 * starts out selected. Within a type, selectSticker leaves exactly the indexed sticker in edit
 * mode. A touch that reaches this layout deselects every sticker of every type. Pan, zoom and
 * applyMatrix forward the same transform to every sticker. Each sticker's label text comes from
 * MapStateManager or SweepMapManager, chosen by the isMain flag.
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

import com.tuya.reactnativesweeper.R;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.manager.SweepMapManager;
import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.utils.DensityUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.Transformable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 贴纸层
 * 用来摆放清扫区域、禁区等贴纸类的控件
 */
public class StickerLayout extends FrameLayout implements Transformable {

    /**
     * Kept for StickerView.create when stickers are built.
     */
    private Context context;

    /**
     * 贴纸集合
     * key : 类型
     * value ： 该类型的所有贴纸列表
     */
    private SparseArray<List<StickerView>> stickers;

    public StickerLayout(Context context) {
        this(context, null);
    }

    public StickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        stickers = new SparseArray<>();
    }

    /**
     * Only exact quadrilaterals become stickers. The label data decides the rest: for a type other
     * than 2 or 3, data stays null and nothing is added; for example, type 5 returns at the
     * TextUtils.isEmpty check.
     */
    private void addSticker(final int type, List<PointF> points, float ratio, boolean selectNow, boolean isMain) {
        if (CollectionUtils.isEmpty(points)) {
            return;
        }

        // 非四边形，不处理
        if (points.size() != 4) {
            return;
        }

        String data = null;
        // 2：清扫区域
        if (2 == type) {
            // 按 isMain 选择数据来源
            if (isMain) {
                data = MapStateManager.getInstance().getSweepRegionData();
            } else {
                data = SweepMapManager.getInstance().getSweepRegionData();
            }

        }

        // 3：禁区
        if (3 == type) {
            // 按 isMain 选择数据来源
            if (isMain) {
                data = MapStateManager.getInstance().getVirtualAreaData();
            } else {
                data = SweepMapManager.getInstance().getVirtualAreaData();
            }
        }

        if (TextUtils.isEmpty(data)) {
            return;
        }

        // The list for a type is created on first use, so attachSticker below always finds one to
        // append to.
        if (null == stickers.get(type)) {
            stickers.put(type, new ArrayList<StickerView>());
        }

        HashMap<String, Object> extras = MapStateManager.getInstance().getExtras();

        // The select callback captures this list, so indexOf searches the list that held the
        // sticker when it was created.
        final List<StickerView> sl = stickers.get(type);

        // Each sticker gets its own pair of icons: the remove icon goes in the start decor and the
        // resize icon in the end decor.
        StickerIcon removeIcon = new StickerIcon(getContext());
        removeIcon.setIcon(R.drawable.panel_sticker_remove);
        StickerIcon resizeIcon = new StickerIcon(getContext());
        resizeIcon.setIcon(R.drawable.panel_sticker_resize);

        // The -1, -1 layout params are MATCH_PARENT, so every sticker view spans the whole layout
        // and draws its polygon inside that area.
        StickerView stickerView = StickerView.create(context)
                .scale(ratio)
                .layoutParams(new FrameLayout.LayoutParams(-1, -1))
                .startDecor(removeIcon)
                .endDecor(resizeIcon)
                .label(data)
                .points(points)
                .editable(selectNow)
                .areaType(type)
                .useMainManager(isMain)
                .options(extras).build();
        stickerView.setOnStickerActionListener(new StickerActionListener() {
            @Override
            public void onStickerRemove(StickerView view) {
                detachSticker(view, type);
            }

            @Override
            public void onStickerSelect(StickerView view) {
                // If the view is no longer in the list, indexOf gives -1, and selectSticker then
                // clears edit mode for every sticker of this type.
                int index = sl.indexOf(view);
                // Brought to the front so the selected sticker draws above the others and gets
                // touches before them.
                view.bringToFront();
                selectSticker(index, type);
            }
        });
        attachSticker(stickerView, type, selectNow);
    }

    /**
     * With select true, selectLast picks the sticker just appended, since it is now last in its
     * type's list.
     */
    private void attachSticker(StickerView view, int type, boolean select) {
        addView(view);
        view.requestLayout();

        List<StickerView> stickerViews = stickers.get(type);
        if (null != stickerViews) {
            stickerViews.add(view);
        }

        if (select) {
            selectLast(type);
        }
    }

    /**
     * After removal, edit mode moves to the newest remaining sticker of the same type, if any
     * remains.
     */
    private void detachSticker(final StickerView view, int type) {
        List<StickerView> stickerViews = stickers.get(type);
        if (!CollectionUtils.isEmpty(stickerViews)) {
            stickerViews.remove(view);
        }

        removeView(view);
        selectLast(type);
    }

    /**
     * Returns a 140 dp square centered in this layout, corners clockwise from top-left. For
     * example, with width 1080, height 1920 and size 420 px, the corners are (330,750), (750,750),
     * (750,1170) and (330,1170). The centering uses integer division, so an odd margin loses half
     * a pixel. A layout smaller than the square gives negative coordinates.
     */
    private List<PointF> createCenterSquare() {
        int size = (int) DensityUtils.dpToPx(getContext(), 140);
        int width = getWidth();
        int height = getHeight();

        float[] mappedSrcDimens = new float[]{(width - size) / 2, (height - size) / 2, size, size};
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(mappedSrcDimens[0], mappedSrcDimens[1]));
        points.add(new PointF(mappedSrcDimens[0] + mappedSrcDimens[2], mappedSrcDimens[1]));
        points.add(new PointF(mappedSrcDimens[0] + mappedSrcDimens[2], mappedSrcDimens[1] + mappedSrcDimens[3]));
        points.add(new PointF(mappedSrcDimens[0], mappedSrcDimens[1] + mappedSrcDimens[3]));

        return points;
    }

    /**
     * 取消选择所有已选贴纸
     */
    private void deselectAll() {
        // Clears edit mode across all types, not just one.
        for (int i = 0; i < stickers.size(); i++) {
            List<StickerView> sl = stickers.valueAt(i);
            for (StickerView v : sl) {
                v.setEdit(false);
            }
        }
    }

    /**
     * 勾选最后的view
     */
    private void selectLast(int type) {
        List<StickerView> stickerViews = stickers.get(type);
        if (CollectionUtils.isEmpty(stickerViews)) {
            return;
        }

        selectSticker(stickerViews.size() - 1, type);
    }

    /**
     * 选中框
     */
    private void selectSticker(int index, int type) {
        // Only stickers of the given type change; other types keep their edit state. An index
        // outside the list turns edit mode off for every sticker of the type.
        List<StickerView> stickerViews = stickers.get(type);
        if (CollectionUtils.isEmpty(stickerViews)) {
            return;
        }

        final int count = stickerViews.size();
        for (int i = 0; i < count; i++) {
            StickerView view = stickerViews.get(i);
            if (index != i) {
                view.setEdit(false);
            } else {
                view.setEdit(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In Android, a touch reaches this onTouchEvent only when no child sticker has handled it,
        // so tapping empty space clears the selection before the default handling runs.
        deselectAll();

        return super.onTouchEvent(event);
    }

    @Override
    public void postTranslate(float deltaX, float deltaY) {
        // Pan deltas go to every sticker of every type, so all regions move together with the map.
        for (int i = 0; i < stickers.size(); i++) {
            List<StickerView> sl = stickers.valueAt(i);
            for (StickerView v : sl) {
                v.translate(deltaX, deltaY);
            }
        }
    }

    @Override
    public void postScale(float scale, PointF pivot) {
        for (int i = 0; i < stickers.size(); i++) {
            List<StickerView> sl = stickers.valueAt(i);
            for (StickerView v : sl) {
                v.scaleAt(scale, pivot);
            }
        }
    }

    /**
     * 获取所有的 sticker上的点
     */
    public List<List<PointF>> getStickerPoints(int type) {
        // Lists come back in insertion order, one per sticker, as StickerView reports them. No
        // stickers of the type gives null, not an empty list.
        List<StickerView> stickerViews = stickers.get(type);
        if (null == stickerViews || stickerViews.isEmpty()) {
            return null;
        }

        List<List<PointF>> points = new ArrayList<>();
        for (StickerView v : stickerViews) {
            List<PointF> pi = v.getPointInfo();
            points.add(pi);
        }

        return points;
    }

    /**
     * 移除某类型的所有贴纸
     */
    public void removeAll(int type) {
        // Removes the views and drops the type key, so the next addSticker for this type starts a
        // fresh list.
        List<StickerView> stickerViews = stickers.get(type);
        if (CollectionUtils.isEmpty(stickerViews)) {
            return;
        }

        for (StickerView stickerView : stickerViews) {
            removeView(stickerView);
        }

        stickers.remove(type);

        requestLayout();
    }

    /**
     * Every sticker animates toward the same matrix.
     */
    public void applyMatrix(Matrix matrix) {
        for (int i = 0; i < stickers.size(); i++) {
            List<StickerView> sl = stickers.valueAt(i);
            for (StickerView v : sl) {
                v.animateTo(matrix);
            }
        }
    }

    /**
     * 会清除原来的
     */
    public void setRegions(int type, List<List<PointF>> regions, float ratio) {
        replaceRegions(type, regions, ratio, true);
    }

    /**
     * Always clears the type first. Entries with fewer than four points are skipped here, and
     * entries with more than four are dropped in addSticker, so only exact quadrilaterals survive.
     * Stickers rebuilt here start unselected.
     */
    public void replaceRegions(final int type, List<List<PointF>> regions, float ratio, boolean isMain) {
        removeAll(type);

        if (CollectionUtils.isEmpty(regions)) {
            return;
        }

        for (List<PointF> r : regions) {
            if (r.size() < 4) {
                continue;
            }

            addSticker(type, r, ratio, false, isMain);
        }
    }

    /**
     * The new square is created with selectNow true, so it is added in edit mode and selected at
     * once.
     */
    public void addDefaultSticker(final int type, float ratio, boolean animate) {
        List<PointF> list = createCenterSquare();
        addSticker(type, list, ratio, true, animate);
    }

}
