/*
 * Hosts the vision map and its overlays (stickers, virtual walls, appointment marker) inside a
 * ScaleLayout and exposes them to the StateBaseMap base class. Most setters forward drawing data
 * to VisionMapView, while bitmap setters are posted to the UI queue. The automatic zoom to a focus
 * point needs a radius, a positive scale, a focus point and an initialised map. Because scale()
 * and the map-init callback both try it, whichever comes last performs it. A double tap animates
 * the map and overlays back to their unzoomed state and holds the isAnimation flag until that
 * animation ends.
 */
package com.tuya.reactnativesweeper.view.visionmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.view.sweepercommon.AppointView;
import com.tuya.reactnativesweeper.view.sweepercommon.ScaleLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.StateBaseMap;
import com.tuya.reactnativesweeper.view.sweepercommon.map.MapSplitView;
import com.tuya.reactnativesweeper.view.sweepercommon.property.RoomPropertyView;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.StickerLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.virtualwall.VirtualWallLayout;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.rnplugin.tyrctvisionmap.R;

import java.util.List;

public class TYRCTVisionView extends StateBaseMap {

    public final static String TAG = "TYRCTVisionMap";

    private VisionMapView visionMapView;
    private StickerLayout stickerLayout;
    private VirtualWallLayout virtualWallLayout;
    private AppointView appointIv;
    private ScaleLayout scaleLayout;
    // 标识地图是否初始化
    private boolean mapInit;
    // 直径
    private float dia;
    //  是否已经进行缩放
    private boolean hasScale;
    // scale 缩放
    private float mScale;

    /**
     * Focus point in map units, turned into pixels by multiplying by dia; it stays null until
     * scale() is called, and autoScale returns early while it is.
     */
    private PointF mFocusPoint;

    public TYRCTVisionView(Context context) {
        super(context);
    }

    public TYRCTVisionView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TYRCTVisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        // Inflates into this view itself, so the layout's children become children of this map.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.panel_layout_visual_map, this);
        stickerLayout = view.findViewById(R.id.panel_visual_sticker_layer);
        visionMapView = view.findViewById(R.id.panel_visual_map_view);
        scaleLayout = view.findViewById(R.id.panel_visual_map_scale_layout);
        virtualWallLayout = view.findViewById(R.id.panel_visual_virtual_wall_layer);
        appointIv = view.findViewById(R.id.panel_visual_appoint_iv);


        // Registers the map and every overlay with the ScaleLayout as matrix views; a view left
        // out here would not be handed to the ScaleLayout.
        scaleLayout.addMatrixView(visionMapView);
        scaleLayout.addMatrixView(stickerLayout);
        scaleLayout.addMatrixView(virtualWallLayout);
        scaleLayout.addMatrixView(appointIv);

        // Listeners use the views found above, so this must run after they are looked up.
        setListener();
    }


    /**
     * Sweep regions and forbidden zones share one StickerLayout, so this getter and
     * getForbiddenLayout return the same instance.
     */
    @Override
    public StickerLayout getSweepRegionLayout() {
        return stickerLayout;
    }

    @Override
    public StickerLayout getForbiddenLayout() {
        return stickerLayout;
    }

    /**
     * This map has no room property view or split view, so callers of these two getters receive
     * null.
     */
    @Override
    public RoomPropertyView getRoomPropertyView() {
        return null;
    }

    @Override
    public VirtualWallLayout getWallLayout() {
        return virtualWallLayout;
    }

    @Override
    public MapSplitView getSplitView() {
        return null;
    }

    @Override
    public AppointView getAppointIv() {
        return appointIv;
    }


    /**
     * Last gesture scale factor held by the map; it returns to 1 after a reset animation ends.
     */
    @Override
    public float getMapPreScale() {
        return visionMapView.getPreScale();
    }

    /**
     * Both conversions delegate to the map so they use its combined auto-zoom and gesture matrix.
     */
    @Override
    public PointF calculateInView(PointF pointF) {
        return visionMapView.calculateInView(pointF);
    }

    @Override
    public PointF calculateXYInMap(PointF pointF) {
        return visionMapView.calculateXYInMap(pointF);
    }

    /**
     * Becomes true only when the map's init listener fires, and is never cleared afterwards.
     */
    @Override
    public boolean isInitMap() {
        return mapInit;
    }




    private void setListener() {
        scaleLayout.setActionListener(new ScaleLayout.ActionListener() {
            @Override
            public void onDoubleClick() {
                reset();
            }

            @Override
            public void onSingleClick(float x, float y) {
                // The tap position is passed unchanged to the manager, which places the
                // appointment marker.
                SweeperMapStateManager.getInstance().addAppoint(TYRCTVisionView.this, x, y);
            }
        });

        // 是否地图加载成功
        visionMapView.setMapInitListener(new VisionMapView.MapInitListener() {
            @Override
            public void onMapInit() {
                L.d("VisionMapView", " MAP Init success ");
                // Set before calling autoScale, which checks isInitMap and would otherwise return
                // without zooming.
                mapInit = true;
                autoScale();
            }
        });


        // 添加当前点监听，同步更新forbid、suite
        visionMapView.setCurrentPointListener(new CurrentPointListener() {
            @Override
            public void currentPointChange(PointF pointF) {
                // Both getters return the same StickerLayout, so that layout receives the point
                // twice.
                StickerLayout forbiddenLayout = getForbiddenLayout();
                StickerLayout sweepRegionLayout = getSweepRegionLayout();

                if (null != forbiddenLayout) {
                    forbiddenLayout.setCurrentPoint(pointF);
                }

                if (null != sweepRegionLayout) {
                    sweepRegionLayout.setCurrentPoint(pointF);
                }
            }
        });
    }


    private void reset() {
        L.d(TAG, " reset is called ----");
        // Marks an animation as running; only onAnimationEnd below clears it.
        isAnimation.set(true);
        final Matrix inverseMatrix = new Matrix();
        // The inverse of the gesture matrix is used to undo the user's pan and zoom on each
        // overlay while the map animates its own gesture matrix back to identity.
        visionMapView.getOutMatrix().invert(inverseMatrix);
        // sticker layout 移动还原
        stickerLayout.reset(inverseMatrix);

        virtualWallLayout.reset(inverseMatrix);

        appointIv.reset(inverseMatrix);

        visionMapView.reset(new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {

            }

            @Override
            public void onAnimationEnd() {
                L.d(TAG, " reset is end ----");
                isAnimation.set(false);
                // Once the flag is cleared, the base class's deferred work can run.
                dequeuePendingTask();
            }
        });
    }


    /**
     * Zooms to mFocusPoint at mScale. This needs a radius (dia), a positive scale, a focus point and
     * an initialised map. If any of these is missing it does nothing and waits for the next call.
     */
    private void autoScale() {
        if (dia == 0 || mScale <= 0 || null == mFocusPoint || !isInitMap()) {
            return;
        }
        L.i("VisionMapView", "autoScale  is called Scale=" + mScale + " point=" + mFocusPoint);

        // mFocusPoint is in map units and dia converts it to pixels. For example, (0.5, 0.5) with dia
        // 400 gives (200, 200).
        PointF absPointF = new PointF(mFocusPoint.x * dia, mFocusPoint.y * dia);
        Matrix matrix = new Matrix();
        // The view first translates the focus pixel onto the pivot and then scales about the
        // pivot, so the focus stays centred. For example, with pivot (300,300), focus (200,200)
        // and scale 2, it translates by (100,100), and the point then stays at (300,300).
        matrix.postTranslate(getPivotX() - absPointF.x, getPivotY() - absPointF.y);
        matrix.postScale(mScale, mScale, getPivotX(), getPivotY());

        visionMapView.autoScale(matrix, new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {

            }

            @Override
            public void onAnimationEnd() {
                // The zoom can run again when scale() is called later; only the first completion
                // triggers the state-view redraw.
                if (hasScale) {
                    return;
                }

                L.i("VisionMapView", "autoScale Finish ------ ");

                hasScale = true;
                SweeperMapStateManager.getInstance().drawAllStateView(mapId);
            }
        });

    }


    public void setRadius(float radius) {
        // Stored as a diameter because focus points are multiplied by it; this does not trigger
        // autoScale, so a pending zoom waits for scale() or map init.
        dia = radius * 2;
        visionMapView.setRadius(radius);

        // Redraws state views because their pixel positions depend on the new diameter.
        SweeperMapStateManager.getInstance().drawAllStateView(mapId);
    }


    public void drawGlobalData(List<PointInfo> pointInfoList) {
        visionMapView.setGlobalData(pointInfoList);
    }

    public void setHistoryPath(Path path) {
        visionMapView.setHistoryPath(path);
    }

    public void setHistoryColor(String hexColor) {
        visionMapView.setHistoryColor(hexColor);
    }

    public void setHistoryWidth(float width) {
        visionMapView.setHistoryWidth(width);
    }

    public void setPathWidth(float pathWidth) {
        visionMapView.setPathWidth(pathWidth);
    }


    public void drawPath(List<PointInfo> pathList) {
        visionMapView.setPathList(pathList);
    }

    public void setMarkerIcon(final Bitmap bitmap) {
        // The icon reaches the map through the view's message queue, so it is applied after work
        // already queued, unlike the position setters, which apply at once.
        post(new Runnable() {
            @Override
            public void run() {
                visionMapView.setCurrentIcon(bitmap);
            }
        });
    }

    public void setPileIcon(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                visionMapView.setPileIcon(bitmap);
            }
        });
    }

    public void setPilePosition(PointF pointF) {
        visionMapView.setPilePosition(pointF);
    }

    public void setInitPosition(PointF pointF) {
        visionMapView.setInitPointPosition(pointF);
    }


    public void setInitPositionIcon(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                visionMapView.setInitPointIcon(bitmap);
            }
        });
    }


    public void scale(float scaleFactor, PointF focusPoint) {
        // Both values are stored before autoScale runs, so a call that arrives before the map is
        // ready is retried when the map reports init.
        this.mScale = scaleFactor;
        this.mFocusPoint = focusPoint;
        autoScale();
        if (scaleLayout != null) {
            // The initial scale is passed to the ScaleLayout even when autoScale returned early.
            scaleLayout.setInitScale(mScale);
        }
    }

    public void setMaxScale(float maxZoomScale) {
        // Requires initView to have run, because scaleLayout is used here without a null check.
        this.scaleLayout.setMaxScale(maxZoomScale);
    }

}
