/*
 * Hosts the vision map. It inflates a layout that holds the base map view and three overlay views:
 * sticker, virtual wall and appoint. All four are registered with the scale layout so one gesture
 * transforms them together. Drawing data such as global points, paths, history, icons and
 * positions goes straight to the map view, and the three bitmap setters are deferred through post.
 * A double click runs reset, a single click goes to MapStateManager.addAppoint, and the map's init
 * callback marks the map ready. Auto scaling needs setRadius, setAutoScaleParams and that init
 * callback, and it is attempted from each of the last two, so setRadius must come before whichever
 * of them happens last.
 */
package com.tuya.reactnativesweeper.view.visionmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;

import com.tuya.reactnativesweeper.R;
import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.view.pointMap.MapPoint;
import com.tuya.reactnativesweeper.view.sweepercommon.AppointView;
import com.tuya.reactnativesweeper.view.sweepercommon.BaseMapView;
import com.tuya.reactnativesweeper.view.sweepercommon.ScaleLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.StickerLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.virtualwall.VirtualWallLayout;
import com.tuya.smart.android.common.utils.L;

import java.util.List;

/**
 * @see VisionMapView 地图视图主要内容
 */
public class VisionMapLayout extends BaseMapView {

    public static final String TAG = "VisionMapLayout";

    public VisionMapLayout(Context context) {
        super(context);
    }

    /*当前View*/
    private StickerLayout stickerLayout;//添加麦点，粘贴上去的View
    private VisionMapView mapView;//底层地图
    private ScaleLayout scaleLayout;//滑动动画触发View
    private VirtualWallLayout wallLayout;
    private AppointView appointIv;
    /**
     * Twice the radius from setRadius. It stays 0 until then, which makes autoScale return early,
     * and it turns the relative centre point into pixels.
     */
    private float diameter;
    /**
     * @see #setAutoScaleParams(float, PointF)
     */
    private float scale;
    /**
     * Relative centre used by autoScale and multiplied by diameter; it is null until
     * setAutoScaleParams runs.
     */
    private PointF centerPoint;
    private boolean mapInited;//地图是否初始化
    /**
     * Set when the first auto scale animation finishes, so that one alone triggers
     * drawAllStateViews; later calls still animate.
     */
    private boolean autoScaled;//地图是否进行自动缩放

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below search inside this view.
        View view = inflater.inflate(R.layout.panel_layout_visual_map, this);
        stickerLayout = view.findViewById(R.id.panel_visual_sticker_layer);
        mapView = view.findViewById(R.id.panel_visual_map_view);
        scaleLayout = view.findViewById(R.id.panel_visual_map_scale_layout);
        wallLayout = view.findViewById(R.id.panel_visual_virtual_wall_layer);
        appointIv = view.findViewById(R.id.panel_visual_appoint_iv);
        //添加相应的动画View
        scaleLayout.addTransformable(mapView);
        scaleLayout.addTransformable(stickerLayout);
        scaleLayout.addTransformable(wallLayout);
        scaleLayout.addTransformable(appointIv);
        // Must follow the lookups and registrations above, since it dereferences scaleLayout and
        // mapView.
        setListener();
    }

    private void setListener() {
        scaleLayout.setActionListener(new ScaleLayout.ClickListener() {
            @Override
            public void onDoubleClick() {
                VisionMapLayout.this.reset();
            }

            @Override
            public void onSingleClick(float x, float y) {
                //判断是否可以单击添加约点view
                MapStateManager.getInstance().addAppoint(VisionMapLayout.this, x, y);
            }
        });
        mapView.setMapInitListener(new VisionMapView.MapInitListener() {
            @Override
            public void onMapInit() {
                L.d("VisionMapView", " MAP Init success ");
                // Set before autoScale, which returns early while isInitMap is false; if
                // setAutoScaleParams already ran, the pending auto scale starts here.
                mapInited = true;
                autoScale();
            }
        });
    }

    /**
     * 还原到初始变换
     */
    private void reset() {
        L.d(TAG, " reset is called ----");
        // Marks an animation in progress through the base class flag until the end callback clears
        // it and runs any task queued meanwhile.
        isAnimation.set(true);
        Matrix matrix = new Matrix();
        // The inverse of the map's current out matrix goes to the overlays, with only the appoint
        // view animated, while the map animates its own out matrix back.
        mapView.getOutMatrix().invert(matrix);
        stickerLayout.applyMatrix(matrix);
        wallLayout.applyMatrix(matrix);
        appointIv.animateTo(matrix);
        mapView.animateOutMatrix(new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix output) {

            }

            @Override
            public void onAnimationEnd() {
                L.d(TAG, " reset is end ----");
                isAnimation.set(false);
                dequeuePendingTask();
            }
        });
    }

    /*获取对应的View*/
    @Override
    public StickerLayout getStickerLayout() {
        return stickerLayout;
    }

    @Override
    public VirtualWallLayout getWallLayout() {
        return wallLayout;
    }

    /*获取appointIv*/
    @Override
    public AppointView getAppointIv() {
        return appointIv;
    }

    /*获取地图缩放比例*/
    @Override
    public float getMapPreScale() {
        return mapView.getPreScale();
    }

    /*当前View和地图的映射关系转换*/
    @Override
    public PointF calculateInView(PointF pointF) {
        return mapView.toViewPoint(pointF);
    }

    @Override
    public PointF calculateXYInMap(PointF pointF) {
        return mapView.toMapPoint(pointF);
    }

    @Override
    public boolean isInitMap() {
        return mapInited;
    }

    /**
     * @param radius 半径
     */
    public void setRadius(float radius) {
        //直径
        diameter = radius * 2;
        mapView.setRadius(radius);
        // setRadius does not call autoScale itself, so a later init callback or setAutoScaleParams
        // call is what starts auto scaling.
        MapStateManager.getInstance().drawAllStateViews(true);

    }

    public void setGlobalData(List<MapPoint> pointList) {
        mapView.setGlobalData(pointList);

    }

    public void setHistoryPath(Path path) {
        mapView.setHistoryPath(path);
    }

    public void setHistoryColor(String color) {
        mapView.setHistoryColor(color);
    }

    public void setHistoryWidth(float width) {
        mapView.setHistoryWidth(width);
    }

    public void setPathWidth(float lineWidth) {
        mapView.setPathWidth(lineWidth);
    }

    public void drawPath(List<MapPoint> mapPoints) {
        mapView.setPathList(mapPoints);
    }

    public void setMarkerIcon(final Bitmap icon) {
        // post runs the setter later from the UI thread's message queue, not inside this call; the
        // pile and init point icon setters do the same.
        this.post(new Runnable() {
            @Override
            public void run() {
                mapView.setCurrentIcon(icon);
            }
        });
    }

    public void setPileIcon(final Bitmap icon) {
        this.post(new Runnable() {
            @Override
            public void run() {
                mapView.setPileIcon(icon);
            }
        });
    }

    public void setPilePosition(PointF pointF) {
        mapView.setPilePosition(pointF);
    }


    public void setInitPosition(PointF pointF) {
        mapView.setInitPointPosition(pointF);
    }

    /**
     * 初始点图标
     *
     * @param icon bitmap
     */
    public void setInitPositionIcon(final Bitmap icon) {
        this.post(new Runnable() {
            @Override
            public void run() {
                mapView.setInitPointIcon(icon);
            }
        });
    }

    /**
     * @param scale      对应比例
     * @param pointF     相对比例的xy点
     */
    public void setAutoScaleParams(float scale, PointF pointF) {
        // A scale of 0 or less, or a null point, makes autoScale return without effect, while the
        // scale is still passed to the scale layout when it exists.
        this.scale = scale;
        this.centerPoint = pointF;
        //地图尺寸已知 才可以进行自动缩放
        autoScale();
        // The scale layout is null before initView, so the initial scale reaches it only once the
        // views are built.
        if (scaleLayout != null) {
            scaleLayout.setInitScale(this.scale);
        }
    }

    /**
     * 地图自动缩放居中 只有在指定了系统比例和中心点后才能进行操作
     */
    private void autoScale() {
        // All three inputs must be set: diameter from setRadius, plus a positive scale and a
        // centre point from setAutoScaleParams.
        if (diameter == 0 || scale <= 0 || centerPoint == null) {
            return;
        }
        if (!isInitMap()) {
            return;
        }
        L.i("VisionMapView", "autoScale  is called Scale=" + scale + " point=" + centerPoint);
        //计算地图内中心位置在该View坐标内的坐标
        PointF xy = new PointF(centerPoint.x * diameter, centerPoint.y * diameter);
        // Example: centre (0.5, 0.25) with diameter 400 lies at (200, 100); with pivot (540, 960)
        // the translate is (340, 860), moving it onto the pivot, and scaling about the pivot keeps
        // it there while zooming.
        Matrix matrix = new Matrix();
        //计算转换规则
        matrix.postTranslate(getPivotX() - xy.x, getPivotY() - xy.y);
        //再次进行缩放
        matrix.postScale(scale, scale, getPivotX(), getPivotY());
        mapView.animateTransform(matrix, new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix output) {

            }

            @Override
            public void onAnimationEnd() {
                // Only the first completed auto scale triggers the full redraw of state views.
                if (autoScaled) {
                    return;
                }
                L.i("VisionMapView", "autoScale Finish ------ ");
                autoScaled = true;
                MapStateManager.getInstance().drawAllStateViews(true);
            }
        });

    }

}
