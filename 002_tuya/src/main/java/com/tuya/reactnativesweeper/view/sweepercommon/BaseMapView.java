/*
 * Abstract map view that keeps cleaning regions, forbidden zones, virtual walls and a
 * spot-cleaning marker in step with map data, converting between map and view coordinates through
 * the subclass's calculateInView and calculateXYInMap. Each draw method wraps its work in a
 * Runnable. The Runnable is posted to the view's message queue, or held in pendingDrawTask while
 * isAnimation is true until dequeuePendingTask posts the held tasks in arrival order. The getters
 * read back what the sticker, wall and marker layouts show and convert it to map coordinates. The
 * view is bound to MapStateManager from construction, unbound on detach and bound again on
 * re-attach.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.StickerLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.virtualwall.VirtualWallLayout;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 地图控件基类
 */
public abstract class BaseMapView extends RelativeLayout {
    /**
     * 动画进行中时，绘图任务进入待处理队列
     */
    protected AtomicBoolean isAnimation = new AtomicBoolean(false);

    /**
     * 待绘图任务列表
     */
    protected LinkedList<Runnable> pendingDrawTask = new LinkedList<>();

    /**
     * True only between onDetachedFromWindow and the next onAttachedToWindow, so the first attach
     * does not bind a second time after the constructor has already bound the view.
     */
    private boolean detached;

    public BaseMapView(Context context) {
        this(context, null);
    }

    public BaseMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers this view with MapStateManager before initView runs, so the view is already bound
     * while subclasses build their children. onDetachedFromWindow removes the binding, and
     * onAttachedToWindow restores it.
     */
    public BaseMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        MapStateManager.getInstance().bindMapView(this);

        initView();
    }

    /**
     * Runs inside the base constructor, so a subclass's own field initializers have not run yet
     * when its override executes.
     */
    public abstract void initView();

    /**
     * 区域的 sticker layout
     */
    public abstract StickerLayout getStickerLayout();

    /**
     * 虚拟墙 layout
     */
    public abstract VirtualWallLayout getWallLayout();

    /**
     * 定点清扫的点 layout
     */
    public abstract AppointView getAppointIv();

    /**
     * Passed as the scale or ratio to the sticker layout, the wall layout and the appoint marker
     * on every add and draw call.
     */
    public abstract float getMapPreScale();

    /**
     * 计算出点 对应的实得view坐标
     */
    public abstract PointF calculateInView(PointF mapPoint);

    /**
     * 计算出点 对应的实得地图坐标
     */
    public abstract PointF calculateXYInMap(PointF point);

    /**
     * 是否初始化完成
     */
    public abstract boolean isInitMap();

    /**
     * 添加区域
     */
    public void addSticker(final int type) {
        // Defaults animate to true.
        addSticker(type, true);
    }

    /**
     * 添加区域
     */
    public void addSticker(final int type, final boolean animate) {
        // The work is posted rather than run inline, so the sticker is created later on the UI
        // thread from the view's message queue.
        post(new Runnable() {
            @Override
            public void run() {
                StickerLayout sl = getStickerLayout();
                sl.addDefaultSticker(type, getMapPreScale(), animate);
            }
        });
    }

    /**
     * 添加虚拟墙
     */
    public void addVirtualWall() {
        addVirtualWall(true);
    }

    /**
     * 添加虚拟墙
     */
    public void addVirtualWall(final boolean animate) {
        post(new Runnable() {
            @Override
            public void run() {
                VirtualWallLayout wallLayout = getWallLayout();
                wallLayout.addEmptyWall(getMapPreScale(), animate);
            }
        });
    }

    /**
     * 添加定点清扫点
     */
    public void addAppointView(float x, float y) {
        // Unlike the other add methods, this runs at once without post, and x and y go to the
        // marker as they are, without calculateInView.
        getAppointIv().showAt(x, y, true, getMapPreScale());
    }

    /**
     * 移除定点清扫点
     */
    public void removeAppoint() {
        post(new Runnable() {
            @Override
            public void run() {
                getAppointIv().hide();
            }
        });
    }

    /**
     * 移除清扫区域
     */
    public void removeSweeperRegion() {
        post(new Runnable() {
            @Override
            public void run() {
                // 2：清扫区域
                getStickerLayout().removeAll(2);
            }
        });
    }

    /**
     * 绘制定点清扫点
     */
    public void drawAppoint(final PointF point) {

        // A null point hides the marker. Otherwise the map point is converted to view coordinates
        // and shown with the third argument false, where addAppointView passes true.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null == point) {
                    getAppointIv().hide();
                } else {
                    PointF p = calculateInView(point);
                    getAppointIv().showAt(p.x, p.y, false, getMapPreScale());
                }
            }
        };

        // While an animation runs, the task waits in pendingDrawTask. Later calls queue behind
        // earlier ones, so they replay in call order.
        if (isAnimation.get()) {
            L.w("LaserMapView", "drawAppoint add pending ---");
            pendingDrawTask.add(runnable);
        } else {
            post(runnable);
        }
    }

    /**
     * 绘制清扫区域
     */
    public void drawSweepRegion(final List<List<PointF>> regions) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // convertPointInView returns null for an empty list, and setRegions then only
                // removes the existing type-2 stickers, so drawing an empty list clears all sweep
                // regions.
                List<List<PointF>> listList = convertPointInView(regions);
                getStickerLayout().setRegions(2, listList, getMapPreScale());
            }
        };

        if (isAnimation.get()) {
            L.w("LaserMapView", "drawSweepRegion add pending ---");
            pendingDrawTask.add(runnable);
        } else {
            post(runnable);
        }
    }

    /**
     * 绘制禁区
     */
    public void drawVirtualArea(final List<List<PointF>> regions) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // As with sweep regions, an empty list clears every type-3 sticker without adding
                // new ones.
                List<List<PointF>> listList = convertPointInView(regions);
                // 3：禁区
                getStickerLayout().setRegions(3, listList, getMapPreScale());
            }
        };

        L.d("LaserMapView", "drawVirtualArea   isAnimation====" + isAnimation.get());
        if (isAnimation.get()) {
            L.w("LaserMapView", "drawVirtualArea add pending ---");
            pendingDrawTask.add(runnable);
        } else {
            L.w("LaserMapView", "drawVirtualArea  directly  ---");
            post(runnable);
        }
    }

    /**
     * 绘制虚拟墙
     */
    public void drawVirtualWall(final List<List<PointF>> walls) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // For an empty list of walls, loadWalls receives null from convertPointInView.
                List<List<PointF>> convert = convertPointInView(walls);
                getWallLayout().loadWalls(convert, getMapPreScale());
            }
        };

        if (isAnimation.get()) {
            L.w("LaserMapView", "drawVirtualWall add pending ---");
            pendingDrawTask.add(runnable);
        } else {
            post(runnable);
        }
    }

    /**
     * 获取虚拟墙坐标
     */
    public List<List<PointF>> getVirtualWallPoint() {
        // The wall layout reports view coordinates. They are mapped back to map coordinates,
        // giving null when convertPointInMap finds the list empty.
        List<List<PointF>> points = getWallLayout().getPointInfo();

        return convertPointInMap(points);
    }

    /**
     * 获取禁区坐标
     */
    public List<List<PointF>> getForbiddenZonePoint() {
        // getStickerPoints returns null when no type-3 sticker exists, so the result is null
        // rather than an empty list.
        List<List<PointF>> points = getStickerLayout().getStickerPoints(3);

        return convertPointInMap(points);
    }

    /**
     * 获取扫地机的区域坐标
     */
    public List<List<PointF>> getSweepRegionPoint() {
        List<List<PointF>> points = getStickerLayout().getStickerPoints(2);

        return convertPointInMap(points);
    }

    /**
     * 获取定点清扫点坐标
     */
    public List<PointF> getAppointPoint() {
        // Returns null when no marker point is set. Otherwise it returns a one-element list, so
        // callers get the same list shape as the region getters.
        PointF pointF = getAppointIv().getCurrentPoint();
        if (pointF == null) {
            return null;
        }

        PointF xyInMap = calculateXYInMap(pointF);
        List<PointF> pointFS = new ArrayList<>();
        pointFS.add(xyInMap);

        return pointFS;
    }

    /**
     * 坐标转化
     * 输出为地图坐标
     */
    private List<List<PointF>> convertPointInMap(List<List<PointF>> points) {
        // Builds new outer and inner lists and maps each point through calculateXYInMap, keeping
        // order. For example, [[a,b,c,d]] becomes [[m(a),m(b),m(c),m(d)]]. Null or empty input
        // returns null.
        if (CollectionUtils.isEmpty(points)) {
            return null;
        }

        List<List<PointF>> result = new ArrayList<>();
        for (List<PointF> pointFS : points) {
            List<PointF> rec = new ArrayList<>();
            for (PointF p : pointFS) {
                PointF convert = calculateXYInMap(p);
                rec.add(convert);
            }

            result.add(rec);
        }

        return result;
    }

    /**
     * 转化为view中的坐标
     * 输入为地图坐标
     */
    private List<List<PointF>> convertPointInView(List<List<PointF>> points) {
        // The inverse of convertPointInMap. Each map point goes through calculateInView into fresh
        // lists in the same order, and null or empty input returns null.
        if (CollectionUtils.isEmpty(points)) {
            return null;
        }

        List<List<PointF>> result = new ArrayList<>();
        for (List<PointF> pointFS : points) {
            List<PointF> rec = new ArrayList<>();
            for (PointF p : pointFS) {
                PointF convert = calculateInView(p);
                rec.add(convert);
            }

            result.add(rec);
        }

        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unbinds before marking detached, so the manager stops referring to a view that is off
        // screen.
        MapStateManager.getInstance().unbindMapView(this);
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag limits rebinding to a real re-attach; the first attach after construction skips
        // it.
        if (detached) {
            detached = false;
            MapStateManager.getInstance().bindMapView(this);
        }
    }

    @Override
    public void requestLayout() {
        // Every layout request is followed at once by reLayout, which measures and lays out the
        // view at its current bounds without waiting for the next layout pass.
        super.requestLayout();

        reLayout();
    }

    /**
     * 重新布局
     */
    public void reLayout() {
        // Skipped until the view has a size, because width and height are 0 before the first
        // layout. It measures with EXACTLY specs at the current size, then places the view where it
        // is.
        if (getWidth() > 0 && getHeight() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(),
                    getTop(),
                    getWidth() + getLeft(),
                    getHeight() + getTop());

        }
    }

    /**
     * 待处理的任务取出来，进行绘图
     */
    protected void dequeuePendingTask() {
        // Empties the whole queue by recursing once per task. poll takes the head of the queue and
        // add appends at the tail, so tasks are posted in FIFO order, and the recursion depth
        // equals the number of queued tasks.
        if (pendingDrawTask.isEmpty()) {
            return;
        }

        Runnable poll = pendingDrawTask.poll();
        post(poll);

        dequeuePendingTask();
    }
}
