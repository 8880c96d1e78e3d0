/*
 * Shows one editable rectangular map area (a zone) as a custom image view over the sweeper map,
 * and reports its corners to React Native. A Sticker holds the area's transform matrix and its
 * four corner points, and this view keeps both in step. The transform is changed by touch, by
 * postTranslate/postScale, or by the animated reset. A touch sequence works as a small state
 * machine: ACTION_DOWN picks a mode from the corner icon or body hit, ACTION_MOVE applies drag,
 * corner-resize or rotate, and ACTION_UP clears the mode and sends the corners out. The shared
 * SweeperMapStateManager decides whether touches are accepted and the size label is drawn,
 * converts view points to map coordinates, and notifies the view of state changes.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.MapPointsData;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.RNComponentUtil;
import com.tuya.reactnativesweeper.view.sweepercommon.SweeperUtil;
import com.tuya.smart.android.common.utils.L;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with SweeperMapStateManager at construction so that onStateChanged can turn
 * edit mode off when its map leaves editing.
 */
public class StickerView extends AppCompatImageView implements SweeperMapStateManager.SweeperStateListener {
    private static final String TAG = "StickerView";
    /**
     * Static, so the positive minimum width read in init() replaces it for every StickerView, not
     * only the one being built.
     */
    private static float MIN_WIDTH = 10;
    private static float MIN_HEIGHT = 10;
    private Sticker sticker;
    /**
     * The sticker matrix at the start of the gesture (for a drag, at the previous move);
     * ACTION_MOVE builds the new matrix from it.
     */
    private Matrix downMatrix=new Matrix();
    private Matrix moveMatrix=new Matrix();
    /**
     * Holds only the incremental transform of one step, so that updatePoints moves the stored
     * corners by that step alone and not again by earlier steps.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * The fixed corner during a corner resize: captured on ACTION_DOWN on the right-bottom icon
     * and cleared on release.
     */
    private PointF leftTopPoint = new PointF();
    private OnStickerActionListener listener;
    private int mode;//0 等待 1拖动 2边角缩放 3旋转 4左下角按钮点击
    private boolean isEdit;
    private boolean renameEnable = false;
    /**
     * The last absolute scale given to postScale, so each call applies only the ratio to it;
     * reset() sets it back to 1 when its animation ends.
     */
    float preScale =1f;
    private float downX;
    private float downY;
    private float longPressDownX;
    private float longPressDownY;
    private float oldMoveLocationX;
    private float oldMoveLocationY;
    private ActionIcon rightBottomIcon;
    private ActionIcon rightTopIcon;
    private ActionIcon leftTopIcon;
    private ActionIcon leftBottomIcon;
    private boolean downInSticker;
    private int type;
    /**
     * Optional map with "factor" (Double, multiplies map distances into the shown value), "color"
     * (a colour string) and "font" (Double, in dp).
     */
    private HashMap<String, Object> zoomFactor;
    /**
     * Float copy of the "factor" entry, refreshed only in drawText; until a label has been drawn
     * it stays 0, which is also what checkWidthHeightLimit(List) reads.
     */
    private float factor;
    private Paint areaSizePaint ;
    private Context context;
    private boolean isMainMap = true;
    /**
     * Total rotation in degrees of the current rotate gesture, kept within -360..360; initAngle is
     * the step of the last move event.
     */
    private int angle;
    private int initAngle;
    private Path mPath;
    private int viewManagerId;
    /**
     * The list given to Builder.points; reset() needs it to be non-null.
     */
    private List<PointF> pointFList;
    /**
     * When set for a forbidden zone, the first onDraw sends the corners to React Native once.
     */
    private boolean isDefault;
    private String mapId; //该View所属于的地图
    private ActionIcon centerIcon;

    private MapAreaData mapAreaData;

    public void setOnStickerActionListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    public StickerView(Context context) {
        this(context,null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        setScaleType(ImageView.ScaleType.MATRIX);
        sticker = new Sticker();
        SweeperMapStateManager.getInstance().registerStateListener(this);
        mPath = new Path();
        // Only a positive value from the manager replaces the default of 10, and it sets width and
        // height to the same value.
        if (SweeperMapStateManager.getInstance().getMinAreaWidth() > 0) {
            MIN_WIDTH = MIN_HEIGHT = SweeperMapStateManager.getInstance().getMinAreaWidth();
        }

        // This runnable is the long press on the sticker body. It is posted on ACTION_DOWN inside
        // the area and removed on a move of more than 10 px or on lift.
        longClickRunnable = new Runnable() {
            @Override
            public void run() {
                // The listener is optional; without it a long press does nothing.
                if (null != onLongClickCenterListener){
                    onLongClickCenterListener.onCenterClick(StickerView.this);
                }
            }
        };
    }

    /**
     * Moves the matrix and the stored corners by the same offset; mMatrix is reset first so the
     * corners receive only this (dx, dy).
     */
    public void postTranslate(float dx, float dy) {
        sticker.getMatrix().postTranslate(dx,dy);
        mMatrix.reset();
        mMatrix.postTranslate(dx,dy);
        sticker.updatePoints(mMatrix);
        invalidate();
    }

    /**
     * sx is an absolute scale and preScale the previous one, so only the ratio is applied about
     * pointF. Example: preScale 1, postScale(2) scales by 2; a later postScale(3) scales by 1.5,
     * leaving a total of 3.
     */
    public void postScale(float sx, PointF pointF) {
        sticker.getMatrix().postScale(sx / preScale, sx / preScale,pointF.x,pointF.y);
        mMatrix.reset();
        mMatrix.postScale(sx / preScale, sx / preScale,pointF.x,pointF.y);
        sticker.updatePoints(mMatrix);
        invalidate();
        preScale = sx;
    }

    /**
     * Built lazily on the first label draw and then reused, so later changes to zoomFactor do not
     * affect it. The only caller runs after hasZoom(), which guarantees zoomFactor is non-null.
     */
    private Paint getAreaSizePaint() {
        if (null != areaSizePaint) {
            return areaSizePaint;
        }
        areaSizePaint = new Paint();
        if (zoomFactor.containsKey("color")) {
            areaSizePaint.setColor(Color.parseColor((String) zoomFactor.get("color")));
        } else {
            areaSizePaint.setColor(Color.WHITE);
        }

        if (zoomFactor.containsKey("font")) {
            // The cast unboxes an Object, so "font" must hold a Double; the value is truncated to
            // int dp and then converted to pixels.
            double fontSize = (double)zoomFactor.get("font");
            areaSizePaint.setTextSize(SweeperUtil.dip2px(context,(int)fontSize));
            areaSizePaint.setTextAlign(Paint.Align.CENTER);
        } else {
            // Without a "font" entry, the text size is 18 raw pixels, not dp.
            areaSizePaint.setTextSize(18);
            areaSizePaint.setTextAlign(Paint.Align.CENTER);
        }
        areaSizePaint.setStrokeWidth(3);
        return areaSizePaint;
    }

    private Runnable longClickRunnable;
    private OnLongClickCenterListener onLongClickCenterListener;

    public void setOnLongClickCenterListener(OnLongClickCenterListener listener) {
        this.onLongClickCenterListener = listener;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    protected void onLayout(boolean changed,int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * True only when zoomFactor exists and holds a positive "factor"; that entry must be a Double
     * for the cast to succeed.
     */
    public boolean hasZoom() {
        if (null != zoomFactor
            && zoomFactor.containsKey("factor")
            && (double) zoomFactor.get("factor") > 0) {
            return true;
        }
        return false;
    }

    /**
     * Animates the sticker from its current matrix to that matrix followed by sMatrix. Returns
     * early when Builder.points was never called.
     */
    public void reset(Matrix sMatrix) {
        if (null == pointFList) {
            L.e(TAG, "data error");
            return;
        }
        // The corners are mapped back through the inverse of the current matrix before the
        // animation begins. Each frame then passes its matrix together with these untransformed
        // points, so the corners follow the animated matrix instead of piling up step transforms.
        final List<PointF> originPointList = new ArrayList<>();
        for (PointF pointF : sticker.getCurrentPointList()) {
            originPointList.add(getInvertPoint(pointF));
        }
        Matrix endMatrix = new Matrix();
        endMatrix.set(sticker.getMatrix());
        // postConcat applies sMatrix after the existing transform, in view coordinates.
        endMatrix.postConcat(sMatrix);
        MatrixAnimator matrixAnimator = new MatrixAnimator(sticker.getMatrix(), endMatrix);
        matrixAnimator.setListener(new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                sticker.setMatrix(matrix);
                sticker.updatePoints(matrix,originPointList);
                invalidate();
            }

            @Override
            public void onAnimationEnd() {
                // Once the new transform is in place, the next postScale measures its sx from 1
                // again.
                preScale = 1;
            }
        });
        matrixAnimator.start();
    }



    /**
     * Draws the area, then the corner icons at the current corners only in edit mode, then the
     * size label.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (null == sticker){
            return;
        }
        sticker.draw(canvas);

        PointF rightTopPoint = sticker.getRightTopPoint();
        PointF rightBottomPoint = sticker.getRightBottomPoint();
        PointF leftTopPoint = sticker.getLeftTopPoint();
        PointF leftBottomPoint = sticker.getLeftBottomPoint();
        if (isEdit) {
            if (null != rightTopIcon){
                rightTopIcon.draw(canvas,rightTopPoint.x,rightTopPoint.y);
            }
            if (null != rightBottomIcon){
                rightBottomIcon.draw(canvas,rightBottomPoint.x,rightBottomPoint.y);
            }
            if (null != leftTopIcon){
                leftTopIcon.draw(canvas,leftTopPoint.x,leftTopPoint.y);
            }
            //是否具备重命名功能，默认为false
            if (null != leftBottomIcon && renameEnable){
                leftBottomIcon.draw(canvas,leftBottomPoint.x,leftBottomPoint.y);
            }
        }

        //显示面积数值
        drawText(canvas);

        // isDefault is cleared before sending, so this one-time report happens only on the first
        // draw.
        if (isDefault && type == SweeperMapType.FORBIDDEN_ZONE) {
            isDefault = false;
            sendPointToRN();
        }
    }

    /**
     * Draws a "W m x H m" label only while the manager's state for mapId equals this view's type,
     * a zoom factor is present, and the map is being edited.
     */
    private void drawText(Canvas canvas) {
        if(SweeperMapStateManager.getInstance().getState(mapId) == type && hasZoom() && SweeperMapStateManager.getInstance().isEdit(mapId)) {
            BigDecimal bigDecimal = new BigDecimal((Double) zoomFactor.get("factor"));
            factor = bigDecimal.floatValue();
            mPath.reset();
            // The first number is the top edge (left-top to right-top) and the second is the right
            // edge, each as a map distance multiplied by factor. Example: a 50-unit top edge with
            // factor 0.05 shows "2.5m".
            String realSize = this.getRealSize(this.getDistanceInMap(sticker.getLeftTopPoint(),sticker.getRightTopPoint()))+ "m x " + this.getRealSize(this.getDistanceInMap(sticker.getRightTopPoint(),sticker.getRightBottomPoint()))+"m";
            // The label is anchored at the midpoint of the bottom edge.
            PointF originCenter = new PointF((sticker.getLeftBottomPoint().x + sticker.getRightBottomPoint().x) / 2, (sticker.getLeftBottomPoint().y + sticker.getRightBottomPoint().y) / 2);
            int degrees = 0;
            canvas.save();
            // atan of the bottom edge's slope gives -90..90 degrees, so the text never turns
            // upside down. Example: left-bottom (0,10) and right-bottom (10,20) give tan = 1,
            // which is 45 degrees. A vertical edge has no slope and is handled apart as 90 or 270.
            if (sticker.getLeftBottomPoint().x != sticker.getRightBottomPoint().x) {
                double tan = (sticker.getLeftBottomPoint().y - sticker.getRightBottomPoint().y) / (sticker.getLeftBottomPoint().x - sticker.getRightBottomPoint().x);
                degrees = (int) Math.toDegrees(Math.atan(tan));
            } else {
                if (sticker.getLeftBottomPoint().y > sticker.getRightBottomPoint().y) {
                    degrees = 90;
                } else {
                    degrees = 270;
                }
            }
            degrees = degrees % 360;
            canvas.translate(originCenter.x, originCenter.y);
            canvas.rotate(degrees);
            // Picks the side of the bottom edge for the 40 px offset. Unrotated, +40 places the
            // text below the bottom edge. Turned 180 degrees, the bottom edge is on top and the
            // rotation angle is 0, so -40 places it above that edge. In both cases the label sits
            // outside the area.
            if (sticker.getLeftBottomPoint().x > sticker.getRightBottomPoint().x) {
                canvas.translate(0,-40);
            } else {
                canvas.translate(0,40);
            }
            canvas.drawText(realSize,0,0, getAreaSizePaint());
        canvas.restore();
        }
    }

    /**
     * Returns the raw MSCALE_X entry; with rotation that entry is scale times cosine of the angle,
     * so it equals the scale only for a matrix that is not rotated.
     */
    public float getScaleX(Matrix matrix) {
        if (null == matrix){
            return 1;
        }
        float[] floats=new float[9];
        matrix.getValues(floats);
        //x缩放比例
        return floats[Matrix.MSCALE_X];
    }
    public float getScaleY(Matrix matrix) {
        if (null == matrix){
            return 1;
        }
        float[] floats=new float[9];
        matrix.getValues(floats);
        //y缩放比例
        return floats[Matrix.MSCALE_Y];
    }

    /**
     * Returning false when the map is not editing, or when its state differs from this area's
     * type, lets the touch reach views below. mapAreaData must already be set by the time this
     * runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!SweeperMapStateManager.getInstance().isEdit(mapId)) {
            return false;
        }
        if (SweeperMapStateManager.getInstance().getState(mapId) != mapAreaData.getType()) {
            return false;
        }
        boolean result=true;
        // Cleared on every event, so the onCenterClick call at the end fires only for the
        // ACTION_DOWN that landed in the body.
        downInSticker = false;
        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                longPressDownX = downX;
                longPressDownY = downY;
                if (null == sticker){
                    return false;
                }
                //点击是否为某个按钮
                if (null != rightTopIcon && rightTopIcon.isInActionCheck(motionEvent) && isEdit){
                    if (null != listener){
                        listener.onRightTopClick(this);
                    }
                    // The right-top action fires at once on press; mode NONE makes the following
                    // moves do nothing.
                    mode = ActionMode.NONE;
                    result = true;
                }else if (null != rightBottomIcon && rightBottomIcon.isInActionCheck(motionEvent) && isEdit){
                    result=true;
                    mode = ActionMode.ZOOM;
                    downMatrix.set(sticker.getMatrix());
                    // The current left-top corner is kept fixed, and the finger becomes the new
                    // right-bottom.
                    leftTopPoint = sticker.getLeftTopPoint();
                }else if (isInStickerArea(sticker, motionEvent)){
                    result=true;
                    downInSticker = true;
                    mode = ActionMode.TRANS;
                    downMatrix.set(sticker.getMatrix());
                    // Unlike the other calls, this one has no null check, so listener must be set
                    // before a press can land in the body.
                    listener.onFocus(this);
                    // The long press fires at the system long-press timeout plus 500 ms, unless a
                    // move of more than 10 px or a release removes it first.
                    postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout() + 500);
                }else if (null != leftTopIcon && leftTopIcon.isInActionCheck(motionEvent) && isEdit){
                    result=true;
                    mode = ActionMode.ROTATE;
                    downMatrix.set(sticker.getMatrix());
                    // Rotation is measured from the previous finger position, and the total starts
                    // again at 0 for each gesture.
                    oldMoveLocationX = motionEvent.getX();
                    oldMoveLocationY = motionEvent.getY();
                    angle = 0;
                }else if (null != leftBottomIcon && leftBottomIcon.isInActionCheck(motionEvent) && isEdit) {
                    result=true;
                    // The rename action does nothing on press; it fires on release through
                    // onLongClickCenterListener.
                    mode = ActionMode.EDIT;
                } else {
                    result = false;
                }
                break;
            // Lifting any pointer ends the gesture: it drops the resize anchor, cancels the
            // pending long press and reports the corners (for forbidden zones in edit mode).
            case MotionEvent.ACTION_POINTER_UP://多点 松开
            case MotionEvent.ACTION_UP:
                if (mode == ActionMode.EDIT) {
                    if (null != onLongClickCenterListener) {
                        onLongClickCenterListener.onCenterClick(this);
                    }
                }
                mode = ActionMode.NONE;
                removeCallbacks(longClickRunnable);
                leftTopPoint = null;
                sendPointToRN();
                break;
            case MotionEvent.ACTION_MOVE:
                //如果手势位移超过某个阈值 说明不是长按
                int curMoveX = (int) motionEvent.getX();
                int curMoveY = (int) motionEvent.getY();
                // A move of more than 10 px from the down point cancels the pending long press;
                // smaller moves are touch jitter.
                if (Math.abs(curMoveX - longPressDownX) > 10 || Math.abs(curMoveY - longPressDownY) > 10) {
                    removeCallbacks(longClickRunnable);
                }
                if (mode == ActionMode.ZOOM) {//边角
                    moveMatrix.set(downMatrix);
                    // The other two corners are derived so that the shape stays a rectangle in the
                    // sticker's own frame. The list order is left-top, right-top, finger
                    // (right-bottom), left-bottom.
                    PointF[] pointFS = getScalePoint(leftTopPoint, new PointF(motionEvent.getX(), motionEvent.getY()));
                    PointF leftBottom = pointFS[0];
                    PointF rightTop = pointFS[1];
                    List<PointF> list = new ArrayList<>();
                    list.add(leftTopPoint);
                    list.add(rightTop);
                    list.add(new PointF(motionEvent.getX(),motionEvent.getY()));
                    list.add(leftBottom);
                    // The move is ignored when an edge would fall below the minimum size, or when
                    // the finger crosses to the left of or above the anchor.
                    if (!this.checkWidthHeightLimit(list) || isRectChanged(list)){
                        break;
                    }
                    sticker.updatePointList(list);
                    invalidate();
                } else if (mode == ActionMode.TRANS) {
                    moveMatrix.set(downMatrix);
                    moveMatrix.postTranslate(motionEvent.getX()-downX,motionEvent.getY()-downY);
                    mMatrix.reset();
                    mMatrix.postTranslate(motionEvent.getX() - downX,motionEvent.getY() - downY);
                    sticker.getMatrix().set(moveMatrix);
                    downMatrix.set(moveMatrix);
                    sticker.updatePoints(mMatrix);
                    invalidate();
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                } else if (mode == ActionMode.ROTATE) {
                    moveMatrix.set(downMatrix);
                    // The finger position is truncated to whole pixels before the angle is
                    // computed.
                    PointF rotatePoint = new PointF((int)motionEvent.getX(), (int)motionEvent.getY());
                    PointF centerPoint = getCenterPoint();
                    PointF initPoint = new PointF(oldMoveLocationX,oldMoveLocationY);
                    // The step angle between the previous and the current finger position around
                    // the rectangle's centre, cast to an int.
                    initAngle = (int) sticker.calRotateAngle(centerPoint,initPoint,rotatePoint);
                    angle += initAngle;
                    L.d(TAG,"angle:" + angle + "  initAngle:" + initAngle);
                    // Wrapping by 360 leaves the rotation the same. Example: 350 + 15 = 365
                    // becomes 5.
                    if (angle > 360) {
                        angle  -= 360;
                    } else if(angle < -360) {
                        angle += 360;
                    }
                    // Steps of less than one degree truncate to 0 and are skipped without updating
                    // oldMoveLocation, so a slow drag keeps measuring from the same point until
                    // the step reaches a whole degree.
                    if (initAngle == 0){
                        break;
                    }
                    // The matrix takes the total angle on top of the gesture-start matrix, while
                    // the corners, which already hold the earlier steps, are turned by this step
                    // only.
                    moveMatrix.postRotate(angle,centerPoint.x,centerPoint.y);
                    sticker.getMatrix().set(moveMatrix);
                    mMatrix.reset();
                    mMatrix.setRotate(initAngle,centerPoint.x,centerPoint.y);
                    sticker.updatePoints(mMatrix);
                    sticker.setRotate(initAngle);
                    invalidate();
                    oldMoveLocationX = motionEvent.getX();
                    oldMoveLocationY = motionEvent.getY();
                }
                break;
            default:
                break;
        }
        // Reports a press in the body, on ACTION_DOWN only.
        if (downInSticker && listener != null) {//没发生移动事件
            listener.onCenterClick(this);
        }
        return result;
    }

    /**
     * Emits "onLaserMapPoints" with the area type and its four corners (left-top, right-top,
     * right-bottom, left-bottom). It is sent only for a forbidden zone in edit mode, from a React
     * context, with a nonzero viewManagerId.
     */
    private void sendPointToRN() {
        if (this.context instanceof ThemedReactContext) {
            ThemedReactContext context = (ThemedReactContext) this.context;
            if (type == SweeperMapType.FORBIDDEN_ZONE && isEdit) {
                MapPointsData<List<PointF>> typePointData = new MapPointsData<>();
                typePointData.setData(getPointInfo());
                typePointData.setType(type);
                WritableMap writableMap = RNComponentUtil.parseToWritableMap(typePointData);
                if (viewManagerId != 0) {
                    context.getJSModule(RCTEventEmitter.class).receiveEvent(viewManagerId, "onLaserMapPoints", writableMap);
                }
            }
        }
    }

    /**
     * Emits "onLongPressInAreaView" carrying the area id, using the context given as argument
     * rather than the view's own. Unlike sendPointToRN, it does not check viewManagerId.
     */
    public void sendDialogEventToRN(Context context) {
        if (context instanceof ThemedReactContext) {
            ThemedReactContext reactContext = (ThemedReactContext) context;
            Map<String,String> map = new HashMap<>();
            map.put("id",mapAreaData.getId());
            WritableMap writableMap = RNComponentUtil.parseToWritableMap(map);
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewManagerId,"onLongPressInAreaView",writableMap);
            L.d(TAG,"sendDialogEventToRN id:" +  mapAreaData.getId());
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Pair<Float,Float> getScaleP(List<PointF> initPointList, PointF currentRightBottom) {
        Matrix invertMatrix = new Matrix();
        sticker.getMatrix().invert(invertMatrix);
        float[] originPointArr = new float[6];
        invertMatrix.mapPoints(originPointArr,new float[]{initPointList.get(1).y, initPointList.get(2).x,initPointList.get(2).y,initPointList.get(3).x,currentRightBottom.x,currentRightBottom.y});
        float initDistanceX = Math.abs(originPointArr[3] - originPointArr[1]);
        float initDistanceY = Math.abs(originPointArr[0] - originPointArr[2]);
        float currentDistanceX = Math.abs(originPointArr[4] - originPointArr[3]);
        float currentDistanceY = Math.abs(originPointArr[5] - originPointArr[0]);
        float scaleX = currentDistanceX / initDistanceX;
        float scaleY = currentDistanceY / initDistanceY;
        return new Pair<>(scaleX,scaleY);
    }

    /**
     * Maps the anchor and the finger back into the sticker's untransformed frame, where the
     * rectangle is axis-aligned. There the left-bottom corner is (anchor x, finger y) and the
     * right-top corner is (finger x, anchor y); both are then mapped forward again. Example with
     * an identity matrix: anchor (10,10) and finger (50,40) give left-bottom (10,40) and right-top
     * (50,10).
     */
    private PointF[] getScalePoint(PointF leftTopPoint, PointF rightBottomPoint) {
        Matrix invertMatrix = new Matrix();
        sticker.getMatrix().invert(invertMatrix);
        //获取原始坐标
        float[] alreadyKnowPoint = new float[4];
        invertMatrix.mapPoints(alreadyKnowPoint,new float[]{leftTopPoint.x,leftTopPoint.y,rightBottomPoint.x,rightBottomPoint.y});
        PointF originLeftBottom = new PointF();
        originLeftBottom.x = alreadyKnowPoint[0];
        originLeftBottom.y = alreadyKnowPoint[3];
        PointF originRightTop = new PointF();
        originRightTop.x = alreadyKnowPoint[2];
        originRightTop.y = alreadyKnowPoint[1];
        //计算新坐标
        float[] newCurrentPoint = new float[4];
        sticker.getMatrix().mapPoints(newCurrentPoint,new float[]{originLeftBottom.x, originLeftBottom.y, originRightTop.x, originRightTop.y});
        PointF leftBottom = new PointF();
        leftBottom.x = newCurrentPoint[0];
        leftBottom.y = newCurrentPoint[1];
        PointF rightTopPoint = new PointF();
        rightTopPoint.x = newCurrentPoint[2];
        rightTopPoint.y = newCurrentPoint[3];
        return new PointF[]{leftBottom,rightTopPoint};
    }

    /**
     * Always reports focused, whatever the view's real focus state.
     */
    public boolean isFocused() {
        return true;
    }

    /**
     * Maps a view-space point into the sticker's untransformed coordinates; getCurrentPoint does
     * the reverse.
     */
    public PointF getInvertPoint(PointF pointF) {
        Matrix invertMatrix = new Matrix();
        sticker.getMatrix().invert(invertMatrix);
        float[] pointArr = new float[2];
        invertMatrix.mapPoints(pointArr,new float[]{pointF.x,pointF.y});
        return new PointF(pointArr[0],pointArr[1]);
    }

    public PointF getCurrentPoint(PointF pointF) {
        float[] pointArr = new float[2];
        sticker.getMatrix().mapPoints(pointArr,new float[]{pointF.x,pointF.y});
        return new PointF(pointArr[0],pointArr[1]);
    }

    /**
     * True unless the finger (list index 2) lies strictly right of and below the anchor (index 0)
     * in the untransformed frame. Example: anchor (10,10) with finger (50,40) is false; with
     * finger (5,40) it is true.
     */
    private boolean isRectChanged(List<PointF> list) {
        Matrix invertMatrix = new Matrix();
        sticker.getMatrix().invert(invertMatrix);
        float[] inverPoint = new float[4];
        invertMatrix.mapPoints(inverPoint,new float[]{list.get(0).x,list.get(0).y,list.get(2).x,list.get(2).y});
        if (inverPoint[2] > inverPoint[0] && inverPoint[3] > inverPoint[1]){
            return false;
        }
        return true;
    }

    /**
     * Uses raw screen coordinates with the same 10 px threshold as the long-press cancel.
     */
    private boolean isMove(float oldMoveLocationX, float oldMoveLocationY, MotionEvent motionEvent) {
        if (Math.abs(motionEvent.getRawX() - oldMoveLocationX) > 10 || Math.abs(motionEvent.getRawY() - oldMoveLocationY) > 10) {
            return true;
        }
        return false;
    }

    /**
     * The midpoint of the left-top to right-bottom diagonal, which is the rectangle's centre and
     * the pivot for rotation.
     */
    private PointF getCenterPoint() {
        float centerX = (sticker.getLeftTopPoint().x + sticker.getRightBottomPoint().x) / 2;
        float centerY = (sticker.getLeftTopPoint().y + sticker.getRightBottomPoint().y) / 2;
        return new PointF(centerX,centerY);
    }

    /**
     * Hit-tests against the RectF returned by getBound.
     */
    private boolean isInStickerArea(Sticker sticker, MotionEvent actionEvent){
        RectF dst=sticker.getBound();
        return dst.contains(actionEvent.getX(),actionEvent.getY());
    }

    /**
     * 判断宽高是否越界
     */
    private boolean checkWidthHeightLimit(Matrix matrix) {
        // Both sides must be strictly larger than the minimums.
        Pair<Float, Float> pair = sticker.getWidthAndHeight(matrix);
        return pair.first > MIN_WIDTH
                &&pair.second > MIN_HEIGHT;
    }
    /**
     * Compares the top edge (list 0 to 1) and the right edge (list 1 to 2), as map lengths
     * multiplied by factor, with MIN_WIDTH times factor. For a positive factor this reduces to map
     * length >= MIN_WIDTH. Example: factor 0.05, MIN_WIDTH 10 and an 8-unit edge give 0.4 < 0.5,
     * so the move is rejected.
     */
    private boolean checkWidthHeightLimit(List<PointF> list) {
        float height = getRealFloatSize(getDistanceInMap(list.get(0), list.get(1)));
        float width = getRealFloatSize(getDistanceInMap(list.get(1), list.get(2)));
        float minWidthAfterScale = MIN_WIDTH * factor;
        L.i("StickerViewTag","MIN_WIDTH:" +MIN_WIDTH + ",factor:" + factor + "side1:" + height + "----side2:" + width);
        return height >= minWidthAfterScale
                && width >= minWidthAfterScale;
    }

    /**
     * postInvalidate redraws the view so the corner icons appear or disappear.
     */
    public void setEdit(boolean edit){
        this.isEdit=edit;
        postInvalidate();
    }

    /**
     * The corner order is left-top, right-top, right-bottom, left-bottom; the React Native event
     * and getMapAreaData both rely on it.
     */
    public List<PointF> getPointInfo() {
        List<PointF> pointList = new ArrayList<>();
        pointList.add(sticker.getLeftTopPoint());
        pointList.add(sticker.getRightTopPoint());
        pointList.add(sticker.getRightBottomPoint());
        pointList.add(sticker.getLeftBottomPoint());
        return pointList;
    }

    /**
     * Converts each view point to map coordinates for mapId through the manager, then takes the
     * Euclidean distance. Example: map points 3 apart in x and 4 apart in y give 5.
     */
    private float getDistanceInMap(PointF start, PointF end) {
        PointF startInMap = SweeperMapStateManager.getInstance().getXYInMap(mapId, start);
        PointF endInMap = SweeperMapStateManager.getInstance().getXYInMap(mapId, end);
        return (float) (Math.sqrt(Math.pow(startInMap.x - endInMap.x, 2) + Math.pow(startInMap.y - endInMap.y, 2)));
    }

    private float getHeightInMap(PointF bottomPointF, PointF topPointF) {
        float height = SweeperMapStateManager.getInstance().getXYInMap(mapId, bottomPointF).y
                - SweeperMapStateManager.getInstance().getXYInMap(mapId, topPointF).y;
        return height;
    }

    /**
     * Formats to one decimal place with the default locale's separator. Example: 49.2 units at
     * factor 0.05 give "2.5".
     */
    private String getRealSize(float distances) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        float realSize = distances * factor;
        return decimalFormat.format(realSize);
    }

    private float getRealFloatSize(float decimal) {
        float realSize = decimal * factor;
        return realSize;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setViewManagerId(int viewManagerId) {
        this.viewManagerId = viewManagerId;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Reacts only to its own mapId. NORMAL always ends editing, and other states end it when the
     * manager no longer reports edit; this callback never turns editing on.
     */
    @Override
    public void onStateChanged(String mapId, int state) {
        if (this.mapId != null && this.mapId.equals(mapId)) {
            if (state == SweeperMapType.NORMAL) {
                isEdit = false;
            } else {
                if (!SweeperMapStateManager.getInstance().isEdit(mapId)) {
                    isEdit = false;
                }
            }
            postInvalidate();
        }
    }

    /**
     * Writes the current corners into the held MapAreaData before returning it, so the caller sees
     * up-to-date points; it needs data to have been set.
     */
    public MapAreaData getMapAreaData() {
        mapAreaData.setPoints(getPointInfo());
        return mapAreaData;
    }

    /**
     * Hands the data and this view to StickerUtils.buildAreaView, then schedules a redraw.
     */
    public void setMapAreaData(MapAreaData mapAreaData) {
        this.mapAreaData = mapAreaData;
        StickerUtils.buildAreaView(this.mapAreaData,this);
        postInvalidate();
    }

    public void setRightBottomIcon(ActionIcon rightBottomIcon) {
        this.rightBottomIcon = rightBottomIcon;
    }

    public void setRightTopIcon(ActionIcon rightTopIcon) {
        this.rightTopIcon = rightTopIcon;
    }

    public void setLeftBottomIcon(ActionIcon leftBottomIcon) {
        this.leftBottomIcon = leftBottomIcon;
    }

    public void setCenterIcon(ActionIcon centerIcon) {
        this.centerIcon = centerIcon;
    }

    public ActionIcon getCenterIcon() {
        return centerIcon;
    }

    public boolean isRenameEnable() {
        return renameEnable;
    }

    public void setRenameEnable(boolean renameEnable) {
        this.renameEnable = renameEnable;
    }

    /**
     * Sets the sticker's text content, then redraws.
     */
    public void setAreaName(String areaName) {
        sticker.setContent(areaName);
        postInvalidate();
    }

    /**
     * Writes fields of a single StickerView directly and returns that same instance from build().
     */
    public static class Builder {
        private StickerView stickerView;
        private Builder(Context context) {
            stickerView = new StickerView(context);
        }
        public Builder edit(boolean edit) {
            stickerView.isEdit = edit;
            return this;
        }
        /**
         * 是否打开重命名功能
         */
        public Builder isRenameEnable(boolean enable) {
            stickerView.renameEnable = enable;
            return this;
        }
        public Builder layoutParams(FrameLayout.LayoutParams layoutParams) {
            stickerView.setLayoutParams(layoutParams);
            return this;
        }
        /**
         * Sets the starting scale that the first postScale call divides by.
         */
        public Builder preScale(float preScale) {
            stickerView.preScale = preScale;
            return this;
        }

        public Builder type(int type) {
            stickerView.type = type;
            return this;
        }

        public Builder rightBottomIcon(ActionIcon rightBottomIcon) {
            stickerView.rightBottomIcon = rightBottomIcon;
            return this;
        }
        public Builder rightTopIcon(ActionIcon rightTopIcon) {
            stickerView.rightTopIcon = rightTopIcon;
            return this;
        }
        public Builder leftTopIcon(ActionIcon leftTopIcon) {
            stickerView.leftTopIcon = leftTopIcon;
            return this;
        }

        public Builder leftBottomIcon(ActionIcon leftBottomIcon) {
            stickerView.leftBottomIcon = leftBottomIcon;
            return this;
        }
        public Builder color(String color) {
            stickerView.sticker.setContentColor(color);
            return this;
        }
        /**
         * The view keeps the passed reference in pointFList, which reset() requires to be
         * non-null.
         */
        public Builder points(List<PointF> pointList) {
            stickerView.sticker.setPointList(pointList);
            stickerView.pointFList = pointList;
            return this;
        }

        public Builder zoomFactor(HashMap<String,Object> zoomFactor) {
            stickerView.zoomFactor = zoomFactor;
            return this;
        }

        public Builder isMainMap(boolean isMainMap) {
            stickerView.isMainMap = isMainMap;
            return this;
        }

        public Builder viewManagerId(int viewManagerId) {
            stickerView.viewManagerId = viewManagerId;
            return this;
        }

        /**
         * Goes through setMapAreaData, so StickerUtils.buildAreaView runs at this point in the
         * chain.
         */
        public Builder data(MapAreaData data) {
            stickerView.setMapAreaData(data);
            return this;
        }

        public Builder mapId(String mapId) {
            stickerView.mapId = mapId;
            return this;
        }

        public Builder isDefault(boolean isDefault) {
            stickerView.isDefault = isDefault;
            return this;
        }

        public StickerView build() {
            return stickerView;
        }
    }

    /**
     * Called for a long press on the body and on release of the left-bottom (rename) icon.
     */
    public interface OnLongClickCenterListener {
        void onCenterClick(StickerView stickerView);
    }
}
