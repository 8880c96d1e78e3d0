/*
 * Paints overlay layers on top of a map, with the set of layers fixed at construction from the
 * showType attribute. Most setters pass a value to one layer, do nothing if that layer was not
 * built, and then schedule a redraw. The map view feeds in its matrices and origin through the
 * listener callbacks, and layers request redraws through onRefresh. onDraw paints every layer in
 * list order with the stored matrices.
 */
package com.tuya.reactnativesweeper.view.laserMap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.view.laserMap.layer.CurrentPointLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.LaserBaseLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.PathLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.PileLayer;
import com.tuya.reactnativesweeper.view.laserMap.layer.PlanPathLayer;
import com.tuya.reactnativesweeper.view.lasermap.callback.LaserMapStateListener;
import com.tuya.reactnativesweeper.view.sweepercommon.MatrixView;
import com.tuya.smart.rnplugin.tyrctlasermap.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于存放覆盖物图层的画布View
 */
public class LaserLayerView extends AppCompatImageView implements LaserMapStateListener, LayerStateListener, MatrixView {


    /**
     * Pixel size, read by the Runnable posted from init once the view has been laid out.
     */
    private float width;
    private float height;
    //用于存放覆盖物图层的集合
    private List<LaserBaseLayer> layers = new ArrayList<>();
    /**
     * At most one pair of these four layers is non-null: path and plan path for PATH, or pile and
     * current point for PILE. Every method that uses one of them null-checks it first.
     */
    private PathLayer pathLayer;
    private PileLayer pileLayer;
    private CurrentPointLayer currentPointLayer;
    private PlanPathLayer planPathLayer;
    private String mapId;

    private Matrix currentMatrix = new Matrix();//最终的矩阵，由地图View同步过来

    private Matrix innerMatrix = new Matrix();//内部矩阵
    private Matrix outerMatrix = new Matrix();//外部矩阵，用于记录各种操作，如缩放平移

    public LaserLayerView(Context context) {
        this(context, null);
    }

    public LaserLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaserLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Resources.Theme theme = context.getTheme();
        // When showType is unset, the default resolves to ALL, and init adds no layer to the
        // list for ALL.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.LaserMapView, defStyleAttr, 0);
        if (typedArray != null) {
            int type = typedArray.getInt(R.styleable.LaserMapView_showType, LaserMapTypeEnum.ALL.type);
            LaserMapTypeEnum mapTypeEnum = LaserMapTypeEnum.to(type);
            // Recycled before init, which needs only the resolved enum.
            typedArray.recycle();
            init(mapTypeEnum);
        }
    }

    //设置当前位置监听
    public void setCurrentPointListener(CurrentPointListener currentPointListener) {
        // The listener is dropped unless the view was built with PILE, the only type that creates
        // a current-point layer.
        if (currentPointLayer != null) {
            currentPointLayer.setCurrentPointListener(currentPointListener);
        }
    }

    //当前展示的覆盖物类型
    public enum LaserMapTypeEnum {
        //地图
        MAP(0),
        //路径
        PATH(1),
        //桩点
        PILE(2),
        //全部显示
        ALL(3);

        LaserMapTypeEnum(int type) {
            this.type = type;
        }

        /**
         * Integer code matching the showType attribute value.
         */
        private int type;

        //类型转换，将int类型的枚举转为对应的实体类
        public static LaserMapTypeEnum to(int type) {
            // Linear scan over the four constants; an int outside 0 to 3, such as 7, returns null.
            for (LaserMapTypeEnum enumValue : LaserMapTypeEnum.values()) {
                if (enumValue.type == type) {
                    return enumValue;
                }
            }
            return null;
        }
    }

    //根据传入的类型初始化图层内容
    private void init(LaserMapTypeEnum mapTypeEnum) {
        // Posted so the size is read later, because getWidth and getHeight return 0 before the
        // view has been measured and laid out.
        post(new Runnable() {
            @Override
            public void run() {
                width = getWidth();
                height = getHeight();
            }
        });
        // List order is draw order, so the second layer added paints over the first: the path
        // layer over the plan-path layer, and the current point over the pile.
        switch (mapTypeEnum) {
            case PATH:
                layers = new ArrayList<>();
                planPathLayer = new PlanPathLayer();
                planPathLayer.setLayerStateListener(this);
                pathLayer = new PathLayer();
                pathLayer.setLayerStateListener(this);
                layers.add(planPathLayer);
                layers.add(pathLayer);
                break;
            case PILE:
                layers = new ArrayList<>();
                currentPointLayer = new CurrentPointLayer();
                currentPointLayer.setLayerStateListener(this);
                pileLayer = new PileLayer();
                pileLayer.setLayerStateListener(this);
                layers.add(pileLayer);
                layers.add(currentPointLayer);
                break;
            default:
                break;
        }
    }

    //设置地图id并同步到各图层
    public void setMapId(String id){
        this.mapId = id;
        // Every built layer gets the id; for MAP or ALL the list is empty, so only the field
        // changes before the redraw.
        for (LaserBaseLayer layer : layers) {
            layer.setMapId(id);
        }
        refresh();
    }


    //控件销毁时将所有的图层都销毁
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!CollectionUtils.isEmpty(layers)) {
            // Each layer is released, but the list and the layer fields are kept.
            for (LaserBaseLayer layer : layers) {
                layer.release();
            }
        }
    }

    /**
     * Type last reported through onRefresh; onDraw resets it to -1 after each pass.
     */
    private int layerType = -1;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //执行所有图层的绘制
        for (LaserBaseLayer layer : layers) {
            // Both matrices are the latest objects stored by onMatrixChanged, or the identity
            // matrices created at construction if it has not been called yet.
            layer.draw(canvas, currentMatrix, outerMatrix);
        }
        layerType = -1;
    }

    //设置当前位置图片
    public void setCurrentPointIcon(Bitmap bitmap) {
        if (currentPointLayer == null) return;
        currentPointLayer.setCurrentPointIcon(bitmap);
        refresh();
    }

    //设置桩点图片
    public void setPileIcon(Bitmap bitmap) {
        if (pileLayer == null) return;
        pileLayer.setPileIcon(bitmap);
        refresh();
    }

    //设置桩点位置
    public void setPilePosition(PointF pilePoint) {
        if (pileLayer == null) return;
        pileLayer.setPilePosition(pilePoint);
        refresh();
    }

    public void setPilePosition(HashMap<String, Object> pileObj) {
        if (pileLayer == null) return;
        pileLayer.setPilePosition(pileObj);
        refresh();
    }

    //设置路径点集合
    public void setPathList(List<LaserPoint> pathList) {
        if (pathLayer == null) return;
        pathLayer.setNewPathList(pathList);
        refresh();
    }

    /**
     * Passes the points together with a raw map of typed path data to the path layer.
     */
    public void setPathWithType(List<LaserPoint> pathList, HashMap pathObjList) {
        if (pathLayer != null) {
            pathLayer.setPathWithType(pathList, pathObjList);
            refresh();
        }

    }

    //设置当前位置
    public void setCurrentPoint(PointF currentPoint) {
        if (currentPointLayer == null) return;
        // A null position is dropped, leaving the layer untouched, when the shared
        // SweeperMapStateManager holds a data array of more than one element. With no array, or
        // one of length 0 or 1, the null is forwarded to the layer.
        if (currentPoint == null) {
            if (SweeperMapStateManager.getInstance().getDataArray() != null && SweeperMapStateManager.getInstance().getDataArray().length > 1) {
                return;
            }
        }
        currentPointLayer.setCurrentPointPosition(currentPoint);
        refresh();
    }

    //设置当前位置
    public void setCurrentPoint(HashMap currentPoint) {
        if (currentPointLayer == null) return;
        // Same null rule as the PointF overload; a non-null map is handed to the layer's
        // HashMap-based setter.
        if (currentPoint == null) {
            if (SweeperMapStateManager.getInstance().getDataArray() != null && SweeperMapStateManager.getInstance().getDataArray().length > 1) {
                return;
            }
        }
        currentPointLayer.setCurrentPointPositionWithHashMap(currentPoint);
        refresh();
    }

    //设置路径宽度
    public void setPathWidth(float pathWidth) {
        if (pathLayer == null) return;
        pathLayer.setPathWidth(pathWidth);
        refresh();
    }

    //设置路径颜色
    public void setPathColor(String pathColor) {
        if (pathLayer == null) return;
        pathLayer.setPathColor(pathColor);
        refresh();
    }

    //设置虚线路径列表
    public void setPlanPathList(List<PointF> planPathList) {
        if (planPathLayer == null) return;
        planPathLayer.setPlanPathList(planPathList);
        refresh();
    }

    //设置虚线颜色
    public void setPlanPathColor(String planPathColor) {
        if (planPathLayer == null) return;
        planPathLayer.setPlanPathColor(planPathColor);
        refresh();
    }

    //设置虚线路径宽度
    public void setPlanPathWidth(float planPathWidth) {
        if (planPathLayer == null) return;
        planPathLayer.setPlanPathWidth(planPathWidth);
        refresh();
    }

    public void postTranslate(float xDiff, float yDiff) {

    }

    public void postScale(float scale, PointF centerPoint) {
        // Only the pile layer receives the scale; centerPoint is not used, and nothing is redrawn
        // when no pile layer exists.
        if (pileLayer != null) {
            pileLayer.setScale(scale);
            refresh();
        }
    }


    //刷新所有的图层信息
    private void refresh() {
        // postInvalidate may be called from any thread and schedules onDraw on the UI thread
        // instead of drawing now, so several setter calls in a row can collapse into one frame.
        postInvalidate();
    }

    @Override
    public void onOriginPointChanged(PointF originPoint) {
        // Every layer gets the same origin, followed by one redraw.
        for (LaserBaseLayer layer : layers) {
            layer.setOriginPoint(originPoint);
        }
        refresh();
    }

    @Override
    public void onMatrixChanged(Matrix current, Matrix outerMatrix) {
        // The caller's Matrix objects are kept by reference, not copied, so later changes the
        // caller makes to them show up in the next draw without another callback.
        currentMatrix = current;
        this.outerMatrix = outerMatrix;
        refresh();
    }

    @Override
    public void onRefresh(int layerType) {
        // Called by layers through LayerStateListener; the type is kept until the next onDraw, and
        // a redraw is scheduled.
        this.layerType = layerType;
        refresh();
    }
}
