/*
 * Draws a room split and merge overlay on top of a sweeper map and turns taps and drags into room
 * selections, split lines and clean-area picks. SweeperMapStateManager supplies the map state and
 * split mode, and MapSplitModel holds the selection data, renders the overlay bitmap and hands it
 * back through onMapUpdate. onMatrixChanged supplies currentMatrix, which maps stored model points
 * onto the screen for drawing and hit tests. Taps reach onSingleClick either from the parent
 * ScaleLayout or from onTouchEvent. Dragging a split handle ends in MapSplitModel.areaSplit.
 * setMapId has to be called first, because every per-map callback drops events whose mapId differs
 * from the stored one.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.bean.MapSplitData;
import com.tuya.reactnativesweeper.bean.MapSplitEnum;
import com.tuya.reactnativesweeper.bean.MapTypeAreaBean;
import com.tuya.reactnativesweeper.bean.MergeInfoBean;
import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.reactnativesweeper.util.PointUtil;
import com.tuya.reactnativesweeper.util.SizeUtils;
import com.tuya.reactnativesweeper.view.lasermap.callback.LaserMapStateListener;
import com.tuya.reactnativesweeper.view.sweepercommon.MatrixView;
import com.tuya.reactnativesweeper.view.sweepercommon.ScaleLayout;
import com.tuya.reactnativesweeper.view.sweepercommon.SelectAreaUtil;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view implements several callback interfaces, so the state manager, the model and the parent
 * ScaleLayout can each push state, matrices or taps into this one view.
 */
public class MapSplitView extends AppCompatImageView implements
        SweeperMapStateManager.SweeperStateListener,
        MatrixView,
        IMapSplitView, ISweeperMapSplitView,
        ISweeperTypeData, ISweeperMapUpdateListener, LaserMapStateListener, ISweeperDataObserver, ScaleLayout.ActionListener {
    public static final String TAG = "MapSplitView";
    /**
     * React view tag used as the target of receiveEvent; it stays 0 until setViewManagerId is
     * called.
     */
    private int viewManagerId = 0;
    //画笔
    private Paint mPaint, judgePaint, mergeIconPaint;
    //线宽
    private float mPathWidth = 10;
    //线
    private Path mLinePath;

    /**
     * Line endpoints in view pixels, shifted by postTranslate, postScale and reset. During a
     * handle drag, lineStart holds the fixed anchor handle and lineEnd holds the finger.
     */
    private float lineStartX, lineStartY, lineEndX, lineEndY;
    private boolean isEdit = true;
    /**
     * Last absolute scale passed to postScale, so each call applies only the ratio to it; the end
     * of the reset animation sets it back to 1.
     */
    private float preScale = 1;
    /**
     * Accumulates the pans and zooms from postTranslate and postScale, and is read by getMapMatrix
     * and getCurrentPoint; drawing uses currentMatrix instead.
     */
    private Matrix matrix = new Matrix();

    private Context mContext;
    //处理点击事件的类
    private MapSplitModel mMapSplitModel;
    /**
     * Cached split mode used by touch handling and onSingleClick; updateSplitType replaces it,
     * while onDraw reads the mode afresh through getCurrentType.
     */
    private MapSplitEnum mapSplitEnum;

    private String mapId;
    /**
     * Set to the same PointF object as one of the model's white points, so writing to its x and y
     * moves that handle in the model directly.
     */
    private PointF dragPoint;
    private PointF anchorPoint;

    /**
     * Starts true and becomes false once a move goes past 10 px; only a finished handle drag in
     * ACTION_UP sets it back to true.
     */
    private boolean isSingleClick = true;
    /**
     * Gates both onTouchEvent and split-line drawing; it is set from the model's selection results
     * and cleared by clearSplit.
     */
    private boolean mIsSelected = false;
    private OnMapAreaSelectListener onMapAreaSelectListener;
    private ISweeperMapUpdateListener iSweeperMapUpdateListener;
    /**
     * A copy-on-write list lets onSingleClick iterate while listeners register or unregister from
     * inside a callback.
     */
    private CopyOnWriteArrayList<ISweeperSelectCleanListener> iSweeperSelectCleanListeners = new CopyOnWriteArrayList<>();

    /**
     * Cached map state, re-read at each touch event and replaced in onStateChanged.
     */
    private int mapState;


    /**
     * Overlay rendered by MapSplitModel and received in onMapUpdate; onDraw paints it with
     * currentMatrix.
     */
    private Bitmap splitMapLayerBitmap;

    /**
     * Map-to-screen transform received in onMatrixChanged and shared with the model; drawIcon,
     * drawLine and the handle hit tests all depend on it.
     */
    private Matrix currentMatrix;

    public MapSplitView(Context context) {
        this(context, null);
    }

    public MapSplitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private static final int roomPropertyPadding = 10;
    private static final int defaultPropHeight = 50;

    public MapSplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Both listeners are registered before the model is built. The split mode and state read here
     * use whatever mapId is set at construction; updateSplitType, onStateChanged and onTouchEvent
     * keep them current afterwards.
     */
    private void init() {
        mLinePath = new Path();
        mPaint = new Paint();

        // Stroke width is 1 dp converted to pixels; judgePaint uses twice that width for the split
        // line and the handle dots.
        mPathWidth = SizeUtils.dip2px(getContext(), 1);
        mPaint.setStrokeWidth(mPathWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mPaint.setColor(Color.parseColor("#FFFFFF"));
        // Dashed line with 20 px dashes and 10 px gaps, used for the line between the two handles.
        mPaint.setPathEffect(new DashPathEffect(new float[]{20, 10, 20, 10}, 0));

        judgePaint = new Paint();
        judgePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        judgePaint.setStrokeWidth(mPathWidth * 2);
        judgePaint.setColor(Color.parseColor("#FFFFFF"));


        mergeIconPaint = new Paint();
        mergeIconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mergeIconPaint.setAntiAlias(true);

        SweeperMapStateManager.getInstance().registerMapAttributeChangedListener(this);
        SweeperMapStateManager.getInstance().registerStateListener(this);
        mapSplitEnum = MapSplitEnum.to(SweeperMapStateManager.getInstance().getMapSplitType(mapId));
        mMapSplitModel = new MapSplitModel(mContext, this);
        mMapSplitModel.registerMapUpdateListener(this);
        // 设置初始化状态
        mapState = SweeperMapStateManager.getInstance().getState(mapId);
    }

    /**
     * Routes the parent's tap and double-tap callbacks to onSingleClick(float, float) and
     * onDoubleClick.
     */
    public void setParentView(ScaleLayout parentView) {
        parentView.setActionListener(this);

    }

    public String getMapId() {
        return mapId;
    }

    /**
     * Forwards the id to the model and registers this view as the data provider for the
     * MAP_SPILIT_CLEAN type of this map.
     */
    public void setMapId(String mapId) {
        this.mapId = mapId;
        mMapSplitModel.setMapId(mapId);
        SweeperMapStateManager.getInstance().registerSweepTypeListener(mapId, SweeperMapType.MAP_SPILIT_CLEAN, this);
    }

    public void setMapBitmap(Bitmap bitmap) {
        mMapSplitModel.setBitMap(bitmap);
    }

    /**
     * The contains check keeps a listener from being added twice, so it is notified only once per
     * click.
     */
    public void registerSelectCleanListener(ISweeperSelectCleanListener iSweeperSelectCleanListener) {
        if (!iSweeperSelectCleanListeners.contains(iSweeperSelectCleanListener)) {
            iSweeperSelectCleanListeners.add(iSweeperSelectCleanListener);
        }
    }

    public void unRegisterSelectCleanListener(ISweeperSelectCleanListener listener) {
        if (iSweeperSelectCleanListeners.contains(listener)) {
            iSweeperSelectCleanListeners.remove(listener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay bitmap is drawn first so icons and lines land on top of it; nothing is drawn
        // until both the bitmap and currentMatrix have arrived.
        if (splitMapLayerBitmap != null && currentMatrix != null) {
            canvas.drawBitmap(splitMapLayerBitmap, currentMatrix, null);
        }

        // Merge mode or the split-clean state always shows icons. Split mode shows icons, the
        // handle line and the split line only while a room is selected.
        if (getCurrentType() == MapSplitEnum.MERGE || mapState == SweeperMapType.MAP_SPILIT_CLEAN) {
            drawIcon(canvas);
        } else if (getCurrentType() == MapSplitEnum.SPLIT) {
            if (mIsSelected) {//选中分割区域的时候才去绘制
                //绘制Icon
                drawIcon(canvas);
                //绘制区域内的线
                drawLine(canvas);
                //绘制分割线
                drawSplitLine(canvas);
            }
        }
    }

    /**
     * Each icon location is stored in the space of the matrix it was captured with. Inverting that
     * matrix gives map coordinates, and currentMatrix then maps them to the screen. The bitmap is
     * centred by subtracting half its size with integer division: a 41x40 icon at (100,200) is
     * drawn at (80,180).
     */
    private void drawIcon(Canvas canvas) {
        if (mMapSplitModel.getIconInfoList() == null || mMapSplitModel.getIconInfoList().size() == 0) {
            return;
        }
        for (MergeInfoBean info : mMapSplitModel.getIconInfoList()) {
            if (info == null || !info.isShowing() || info.getBitmap() == null || info.getLocation() == null) {
                continue;
            }
            PointF pointF = info.getLocation();
            Matrix infoMatrix = info.getMatrix();
            float[] values = new float[]{pointF.x, pointF.y};
            // If an icon has no matrix, its stored location is used as screen coordinates
            // unchanged.
            if (infoMatrix != null) {
                Matrix infoInverseMatrix = new Matrix();
                infoMatrix.invert(infoInverseMatrix);
                infoInverseMatrix.mapPoints(values);
                currentMatrix.mapPoints(values);
            }
            float x = values[0] - info.getBitmap().getWidth() / 2;
            float y = values[1] - info.getBitmap().getHeight() / 2;
            canvas.drawBitmap(info.getBitmap(), x, y, null);
        }
    }

    /**
     * Only the first and last points of the split list are joined, so a list with fewer than two
     * points draws nothing.
     */
    private void drawSplitLine(Canvas canvas) {
        if (mMapSplitModel.getSplitList() == null || mMapSplitModel.getSplitList().size() < 2) {
            return;
        }
        // Each end is passed through PointUtil with the matrix stored beside the split list and
        // with currentMatrix.
        PointF lineStart = PointUtil.getInstance().transformPointWithM(mMapSplitModel.getSplitList().get(0), mMapSplitModel.splitListMatrix, currentMatrix);
        PointF lineEnd = PointUtil.getInstance().transformPointWithM(mMapSplitModel.getSplitList().get(mMapSplitModel.getSplitList().size() - 1), mMapSplitModel.splitListMatrix, currentMatrix);
        Path path = new Path();
        path.moveTo(lineStart.x, lineStart.y);
        path.lineTo(lineEnd.x, lineEnd.y);
        canvas.drawPath(path, judgePaint);
    }

    private void drawPoint(Canvas canvas, PointF point) {
        // Handle dot with a fixed 20 px radius, filled with judgePaint.
        canvas.drawCircle(point.x, point.y, 5 * 4, judgePaint);
    }

    //获取真实坐标
    private PointF getPointInMap(float x, float y) {
        PointF startPoint = new PointF();
        startPoint.x = x;
        startPoint.y = y;
        PointF point = SweeperMapStateManager.getInstance().getXYInMap(mapId, startPoint);
        return point;
    }

    /**
     * Animates from identity to the target matrix. Each frame applies the interpolated matrix to
     * the endpoints captured before the animation started, and preScale returns to 1 when it ends.
     */
    public void reset(Matrix matrix) {
        final float animatorStartX = lineStartX;
        final float animatorStartY = lineStartY;
        final float animatorEndX = lineEndX;
        final float animatorEndY = lineEndY;
        MatrixAnimator animator = new MatrixAnimator(new Matrix(), matrix);
        animator.setListener(new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                // The captured copies are mapped instead of the fields, because the fields are
                // overwritten every frame and mapping them again would compound the transform.
                float[] points = new float[]{animatorStartX, animatorStartY, animatorEndX, animatorEndY};
                L.i(TAG, "onAnimationUpdate " + matrix.toShortString());
                matrix.mapPoints(points);
                lineStartX = points[0];
                lineStartY = points[1];
                lineEndX = points[2];
                lineEndY = points[3];
                invalidate();
            }

            @Override
            public void onAnimationEnd() {
                preScale = 1f;
            }
        });
        animator.start();
    }

    /**
     * Reads the mode from the state manager on every call, unlike the cached mapSplitEnum field.
     */
    private MapSplitEnum getCurrentType() {
        return MapSplitEnum.to(SweeperMapStateManager.getInstance().getMapSplitType(mapId));
    }

    /**
     * Maps the point with the local pan/zoom matrix, not with currentMatrix.
     */
    public PointF getCurrentPoint(PointF pointF) {
        float[] pointArr = new float[2];
        matrix.mapPoints(pointArr, new float[]{pointF.x, pointF.y});
        return new PointF(pointArr[0], pointArr[1]);
    }

    /**
     * The path is rebuilt on every draw. The method returns before drawing if either handle or
     * their matrix is missing; otherwise it draws both dots and the dashed line between them.
     */
    private void drawLine(Canvas canvas) {
        mLinePath = new Path();
        if (mMapSplitModel.whitePoint1 == null || mMapSplitModel.whitePoint2 == null || mMapSplitModel.whitePointMatrix == null)
            return;
        PointF firstHandle = PointUtil.getInstance().transformPointWithM(mMapSplitModel.whitePoint1, mMapSplitModel.whitePointMatrix, currentMatrix);
        PointF secondHandle = PointUtil.getInstance().transformPointWithM(mMapSplitModel.whitePoint2, mMapSplitModel.whitePointMatrix, currentMatrix);
        mLinePath.moveTo(firstHandle.x, firstHandle.y);
        mLinePath.lineTo(secondHandle.x, secondHandle.y);
        drawPoint(canvas, firstHandle);
        drawPoint(canvas, secondHandle);
        canvas.drawPath(mLinePath, mPaint);
    }

    public void setEdit(boolean isEdit, boolean isInvalidate) {
        // An unchanged value returns early, which skips the redraw and the log.
        if (isEdit == this.isEdit) {
            return;
        }
        this.isEdit = isEdit;
        if (isInvalidate) {
            postInvalidate();
        }
        L.i(TAG, "setEdit edit=" + isEdit);
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        mPaint.setColor(Color.parseColor(color));
    }

    public void registerOnMapAreaSelectListener(OnMapAreaSelectListener listener) {
        this.onMapAreaSelectListener = listener;
    }

    public void unregisterOnMapAreaSelectListener(OnMapAreaSelectListener listener) {
        // Clears the single stored listener, whichever one is passed.
        this.onMapAreaSelectListener = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Secondary-pointer down and up events are not dispatched and are reported as unhandled.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 每次都去获取state
        mapState = SweeperMapStateManager.getInstance().getState(mapId);
        // Only the split and split-clean states handle touches here.
        if (mapState != SweeperMapType.MAP_SPILIT && mapState != SweeperMapType.MAP_SPILIT_CLEAN) {
            return false;
        }
        // In the split state, NORMAL and REST modes ignore touches.
        if (mapState ==
                SweeperMapType.MAP_SPILIT && (mapSplitEnum == MapSplitEnum.NORMAL || mapSplitEnum == MapSplitEnum.REST)) {
            return false;
        }
        // 合并状态下非编辑模式不处理
        if (mapState == SweeperMapType.MAP_SPILIT_CLEAN && !SweeperMapStateManager.getInstance().isEdit(mapId)) {
            return false;
        }
        //多指触控或未选中区域时不处理
        if (event.getPointerCount() >= 2 || !mIsSelected) {
            return false;
        }
        boolean useEvent = true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                //记录起始XY
                lineStartX = event.getX();
                lineStartY = event.getY();
                // Hit test against both handles on screen within 30 px, checking the first handle
                // first, so it wins when both are in range. A handle at (100,100) and a touch at
                // (120,110) are about 22 px apart, which counts as a hit.
                if (mIsSelected && mapSplitEnum == MapSplitEnum.SPLIT) {
                    PointF eventPoint = new PointF(lineStartX, lineStartY);
                    dragPoint = null;
                    anchorPoint = null;
                    //判断触碰区域
                    if (PointUtil.getInstance().getPointsDistance(eventPoint, PointUtil.getInstance().transformPointWithM(mMapSplitModel.whitePoint1, mMapSplitModel.whitePointMatrix, currentMatrix)) < 30) {
                        // The grabbed handle becomes the touch point, and the other handle is
                        // converted to screen coordinates. whitePointMatrix becomes a copy of
                        // currentMatrix, so both stored points and their matrix agree again.
                        mMapSplitModel.whitePoint1 = eventPoint;
                        mMapSplitModel.whitePoint2 = PointUtil.getInstance().transformPointWithM(mMapSplitModel.whitePoint2, mMapSplitModel.whitePointMatrix, currentMatrix);
                        mMapSplitModel.whitePointMatrix = new Matrix(currentMatrix);
                        dragPoint = mMapSplitModel.whitePoint1;
                        anchorPoint = mMapSplitModel.whitePoint2;
                        // Starting the line at the anchor means the later areaSplit call receives
                        // anchor-to-release coordinates.
                        lineStartX = anchorPoint.x;
                        lineStartY = anchorPoint.y;
                    } else if (PointUtil.getInstance().getPointsDistance(eventPoint, PointUtil.getInstance().transformPointWithM(mMapSplitModel.whitePoint2, mMapSplitModel.whitePointMatrix, currentMatrix)) < 30) {
                        mMapSplitModel.whitePoint2 = eventPoint;
                        mMapSplitModel.whitePoint1 = PointUtil.getInstance().transformPointWithM(mMapSplitModel.whitePoint1, mMapSplitModel.whitePointMatrix, currentMatrix);
                        mMapSplitModel.whitePointMatrix = new Matrix(currentMatrix);
                        dragPoint = mMapSplitModel.whitePoint2;
                        anchorPoint = mMapSplitModel.whitePoint1;
                        lineStartX = anchorPoint.x;
                        lineStartY = anchorPoint.y;
                    } else {
                        // A touch on neither handle is not consumed, so the rest of the gesture
                        // goes elsewhere.
                        return false;
                    }
                }
                // In merge mode or the split-clean state the down event is not consumed, leaving
                // it to the parent view.
                if (mapSplitEnum == MapSplitEnum.MERGE || mapState == SweeperMapType.MAP_SPILIT_CLEAN) {
                    useEvent = false;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mIsSelected && mapSplitEnum == MapSplitEnum.SPLIT) {
                    lineEndX = event.getX();
                    lineEndY = event.getY();
                    if (dragPoint != null) {
                        // Moving a handle discards any split list the model already holds.
                        if (!CollectionUtils.isEmpty(mMapSplitModel.getSplitList()))
                            mMapSplitModel.clearSelect();
                        dragPoint.x = lineEndX;
                        dragPoint.y = lineEndY;
                    }
                    // If both axes have moved under 5 px, the event ends here without a redraw.
                    // Once either axis passes 10 px the gesture no longer counts as a tap.
                    if (Math.abs(lineStartX - lineEndX) < 5 && Math.abs(lineStartY - lineEndY) < 5) {
                        L.w(TAG, "ACTION_MOVE  too nearly--- so reset NONE");
                        break;
                    } else if (Math.abs(lineStartX - lineEndX) > 10 || Math.abs(lineStartY - lineEndY) > 10) {
                        isSingleClick = false;
                    }
                }
                invalidate();
                if (mapSplitEnum == MapSplitEnum.MERGE || mapState == SweeperMapType.MAP_SPILIT_CLEAN) {
                    useEvent = false;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A tap that landed on a handle still goes through onSingleClick, so it can change
                // the selection.
                lineEndX = event.getX();
                lineEndY = event.getY();
                if (isSingleClick) {
                    PointF pointF = new PointF(lineEndX, lineEndY);
                    onSingleClick(pointF);
                }
                invalidate();
                // A finished drag writes the release point into the handle and asks the model to
                // split along the anchor-to-release line. It then clears the drag state and
                // restores tap detection.
                if (mIsSelected && mapSplitEnum == MapSplitEnum.SPLIT && anchorPoint != null && dragPoint != null) {
                    dragPoint.x = lineEndX;
                    dragPoint.y = lineEndY;
                    mMapSplitModel.areaSplit(lineStartX, lineStartY, lineEndX, lineEndY);
                    dragPoint = null;
                    anchorPoint = null;
                    isSingleClick = true;
                }
                break;
            }
            default:
                break;
        }
        return useEvent;
    }

    /**
     * In the split state outside CLICK mode, selectArea decides the selection. A tap on a room
     * colour (selectColor is not -1) clears the old split list, creates a fresh handle line in
     * SPLIT mode and re-renders.
     */
    private void onSingleClick(PointF pointF) {
        if (mapState == SweeperMapType.MAP_SPILIT && mapSplitEnum != MapSplitEnum.CLICK) {

            mIsSelected = mMapSplitModel.selectArea(pointF, mapSplitEnum, currentMatrix);

            int colorId = mMapSplitModel.selectColor(pointF);
            boolean isRepaint = false;
            if (colorId != -1) {
                if (!CollectionUtils.isEmpty(mMapSplitModel.getSplitList()))
                    mMapSplitModel.clearSelect();
                if (mapSplitEnum == MapSplitEnum.SPLIT) mMapSplitModel.genLineInArea();
                isRepaint = true;
            }

            if (isRepaint)
                mMapSplitModel.refreshMap(SweeperMapType.MAP_SPILIT);
        } else if (mapState == SweeperMapType.MAP_SPILIT_CLEAN) {
            // In the split-clean state, the tapped room's id goes to every select-clean listener,
            // and the model then updates the clean-area selection.
            int colorId = mMapSplitModel.selectColor(pointF);
            Pair<String, RoomColorInfo> pair = SelectAreaUtil.getRoomIdByColor(colorId, SweeperMapStateManager.getInstance().getRoomInfo(mapId));
            if (pair != null) {
                for (ISweeperSelectCleanListener iSweeperSelectCleanListener : iSweeperSelectCleanListeners) {
                    iSweeperSelectCleanListener.onClick(pair.first);
                }
            }
            int num = mMapSplitModel.selectCleanAreaMode(MapSplitModel.TYPE_SPILIT_CLEAN_AREA_NUM, pointF, currentMatrix);
            // Any positive count keeps a selection, while a count of 0 clears it.
            mIsSelected = num > 0;
            mMapSplitModel.refreshMap(SweeperMapType.MAP_SPILIT_CLEAN);
        } else if (mapState == SweeperMapType.MAP_SPILIT && mapSplitEnum == MapSplitEnum.CLICK) {
            // 点击模式下将所点房间的id发送给RN
            int colorId = mMapSplitModel.selectColor(pointF);
            Pair<String, RoomColorInfo> pair = SelectAreaUtil.getRoomIdByColor(colorId, SweeperMapStateManager.getInstance().getRoomInfo(mapId));
            if (pair != null) {
                sendClickSplitAreaEventToRN(pair.first);
            }
        }
        // The listener hears the current selection after every branch, even when nothing matched.
        if (onMapAreaSelectListener != null) {
            onMapAreaSelectListener.onSelect(mIsSelected);
        }
    }

    public void registerMapUpdateListener(ISweeperMapUpdateListener listener) {
        iSweeperMapUpdateListener = listener;
    }

    public void unRegisterMapUpdateListener() {
        iSweeperMapUpdateListener = null;
    }

    @Override
    public void updateSplitType(String mapId, int type) {
        if (this.mapId == null || !this.mapId.equals(mapId)) {
            return;
        }
        // Switching to NORMAL wipes the line, the selection and the model data before the
        // re-render.
        mapSplitEnum = MapSplitEnum.to(type);
        if (mapSplitEnum == MapSplitEnum.NORMAL) {
            clearSplit();
        }
        mMapSplitModel.refreshMap(SweeperMapType.MAP_SPILIT);
        postInvalidate();
    }

    public void setPreScale(float preScale) {
        this.preScale = preScale;
    }

    @Override
    public MapSplitData getMapPointsData(String mapId) {
        // Other maps get null, so callers must check the result.
        if (this.mapId == null || !this.mapId.equals(mapId)) {
            return null;
        }
        return mMapSplitModel.getMapPointsData();
    }

    @Override
    public Matrix getMapMatrix() {
        return matrix;
    }

    @Override
    public void refresh() {
        postInvalidate();//刷新view
    }

    @Override
    public void updateLocation(float lineStartX, float lineStartY, float lineEndX, float lineEndY) {
        this.lineStartX = lineStartX;
        this.lineStartY = lineStartY;
        this.lineEndX = lineEndX;
        this.lineEndY = lineEndY;
    }

    @Override
    public void onStateChanged(String mapId, int state) {
        // 仅处理当前地图的状态变化
        if (this.mapId == null || !this.mapId.equals(mapId)) {
            return;
        }
        // postInvalidate only queues a redraw, so it runs after mapState below is updated.
        postInvalidate();
        mapState = state;
        // Leaving split-clean drops the clean selection, and re-renders only if the model reports
        // that something was cleared.
        if (state != SweeperMapType.MAP_SPILIT_CLEAN) {
            boolean isDataClean = mMapSplitModel.cleanSelectedInfo();
            if (isDataClean) {
                mMapSplitModel.refreshMap(SweeperMapType.MAP_SPILIT_CLEAN);
            }
        }
        // Leaving the split state drops both handles and their matrix, so drawLine draws nothing
        // until new handles are generated.
        if (state != SweeperMapType.MAP_SPILIT) {
            mMapSplitModel.whitePoint1 = null;
            mMapSplitModel.whitePoint2 = null;
            mMapSplitModel.whitePointMatrix = null;
        }
    }

    public interface OnMapAreaSelectListener {
        public void onSelect(boolean isSelected);
    }

    private void clearSplit() {
        // Zeroes the line and notifies the listener of deselection before the model clears its own
        // data.
        lineStartX = lineStartY = lineEndX = lineEndY = 0;
        mIsSelected = false;
        if (onMapAreaSelectListener != null) {
            onMapAreaSelectListener.onSelect(mIsSelected);
        }
        mMapSplitModel.clear();
    }

    public void sendClickSplitAreaEventToRN(String id) {
        // Only a React Native themed context can emit; otherwise the call does nothing. The event
        // sends type 4 and a one-item data array holding the room id as pixel and an empty extend
        // string.
        if (mContext instanceof ThemedReactContext) {
            WritableMap event = Arguments.createMap();
            WritableMap pMap = Arguments.createMap();
            pMap.putString("pixel", id);
            pMap.putString("extend", "");
            WritableArray pArray = Arguments.createArray();
            pArray.pushMap(pMap);
            event.putInt("type", 4);
            event.putArray("data", pArray);
            ((ThemedReactContext) mContext).getJSModule(RCTEventEmitter.class).receiveEvent(viewManagerId, "onClickSplitArea", event);
            L.d(TAG, "sendDialogEventToRN id:" + id);
        }
    }

    public void setViewManagerId(int viewManagerId) {
        this.viewManagerId = viewManagerId;
    }

    @Override
    public void postTranslate(float dx, float dy) {
        // Line endpoints move by this translation only.
        matrix.postTranslate(dx, dy);
        float[] points = new float[]{lineStartX, lineStartY, lineEndX, lineEndY};
        Matrix step = new Matrix();
        step.setTranslate(dx, dy);
        step.mapPoints(points);
        lineStartX = points[0];
        lineStartY = points[1];
        lineEndX = points[2];
        lineEndY = points[3];
        invalidate();
    }

    @Override
    public void postScale(float scale, PointF pivot) {
        if (null == mLinePath) {
            return;
        }
        matrix.postScale(scale / preScale, scale / preScale, pivot.x, pivot.y);
        float[] points = new float[]{lineStartX, lineStartY, lineEndX, lineEndY};
        Matrix step = new Matrix();
        step.setScale(scale / preScale, scale / preScale, pivot.x, pivot.y);
        step.mapPoints(points);
        lineStartX = points[0];
        lineStartY = points[1];
        lineEndX = points[2];
        lineEndY = points[3];
        preScale = scale;
        invalidate();
    }

    @Override
    public MapTypeAreaBean getMapTypeData(String mapId, int type) {
        // Answers only for the MAP_SPILIT_CLEAN type of this map. It lists the pixel id and extend
        // value of each showing icon, and gives an empty list when none are shown.
        if (type != SweeperMapType.MAP_SPILIT_CLEAN) {
            return null;
        }
        if (this.mapId == null || !this.mapId.equals(mapId)) {
            return null;
        }
        MapTypeAreaBean mapTypeAreaBean = new MapTypeAreaBean();
        mapTypeAreaBean.setType(type);
        List<MapTypeAreaBean.DataBean> dataBeans = new ArrayList<>();
        mapTypeAreaBean.setData(dataBeans);
        for (MergeInfoBean mergeInfoBean : mMapSplitModel.getIconInfoList()) {
            if (mergeInfoBean.isShowing()) {
                MapTypeAreaBean.DataBean dataBean = new MapTypeAreaBean.DataBean();
                dataBean.setPixel(mergeInfoBean.getId());
                dataBean.setExtend(mergeInfoBean.getExtend());
                dataBeans.add(dataBean);
            }
        }

        return mapTypeAreaBean;
    }

    @Override
    public void onMapUpdate(Bitmap bitmap, int width, int height) {
        splitMapLayerBitmap = bitmap;
    }

    @Override
    public void onOriginPointChanged(PointF originPoint) {
        refresh();
    }

    @Override
    public void onMatrixChanged(Matrix currentMatrix, Matrix outerMatrix) {
        this.currentMatrix = currentMatrix;
        mMapSplitModel.setMatrix(currentMatrix);
        refresh();
    }

    @Override
    public void onSplitColorChanged(String mapId, String color) {
        if (this.mapId == null || !this.mapId.equals(mapId)) {
            return;
        }
        L.d(TAG, "split color:" + color);
        // Both the dashed handle line and the solid split line take the new colour.
        if (mPaint != null) {
            mPaint.setColor(Color.parseColor(color));
            judgePaint.setColor(Color.parseColor(color));
            refresh();
        }
    }

    @Override
    public void onSingleClick(final float x, final float y) {
        PointF pointF = new PointF(x, y);
        onSingleClick(pointF);
        invalidate();
    }

    @Override
    public void onDoubleClick() {
    }
}
