/*
 * Draws one dashed wall segment over the map and lets the user draw it, drag it, move its end or
 * delete it by touch. While in edit mode it shows a delete icon at the start and a resize icon at
 * the end. The two endpoints, in view pixels, are its core state: the layout's pan, zoom and reset
 * calls move them through a matrix, and touches move them directly. Touches are handled only while
 * the shared state manager reports VIRTUAL_WALL for this view's mapId, and on finger up the
 * endpoints go to JS as an "onLaserMapPoints" event. In that state, when the zoom factor map holds
 * a positive "factor", a length label in map units is drawn beside the line.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.virtualwall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tuya.react_sweeper_common.R;
import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.bean.MapAreaData;
import com.tuya.reactnativesweeper.bean.MapLineBean;
import com.tuya.reactnativesweeper.bean.MapPointsData;
import com.tuya.reactnativesweeper.constants.SweeperMapType;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.util.RNComponentUtil;
import com.tuya.reactnativesweeper.util.SizeUtils;
import com.tuya.reactnativesweeper.view.sweepercommon.SweeperUtil;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.ActionIcon;
import com.tuya.smart.android.common.utils.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirtualWallView extends AppCompatImageView implements SweeperMapStateManager.SweeperStateListener {

    public final static String TAG = VirtualWallView.class.getSimpleName();
    private static final String DEFAULT_COLOR = "#F5A623";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        int NONE = 0;
        int LINE_ING = 2;
        int TRAN = 3;
        int DONE = 4;
        int DEL = 5;
    }

    private Paint mPaint;

    private Paint judgePaint;

    /**
     * Replaced in init by 1 dp in pixels, and later by setLineWidth or by the area data's line
     * width.
     */
    private float mPathWidth = 1.0f;
    private String mColor = DEFAULT_COLOR;

    private Path mLinePath;
    private ActionIcon deleteIcon;
    private ActionIcon zoomIcon;


    /**
     * Starts at 0, which is Mode.NONE.
     */
    private int drawMode;
    /**
     * Endpoints in this view's pixel coordinates, all 0 until set.
     */
    private float lineStartX;
    private float lineStartY;
    private float lineEndX;
    private float lineEndY;
    /**
     * Finger position at the previous event while dragging; updated on every move so each move
     * adds only the step since the last one.
     */
    private float downX;
    private float downY;

    /**
     * True shows the two icons and lets a delete-icon tap reach the listener.
     */
    private boolean isEdit = true;
    /**
     * Last map scale applied to the endpoints; scale() uses it to turn an absolute zoom into a
     * relative step.
     */
    private float preScale = 1.0f;
    /**
     * Shared map from the state manager. "factor" converts map distance to the label's length, and
     * "color" and "font" style the label; values read as numbers must be Double or the casts
     * throw.
     */
    private HashMap<String, Object> zoomFactor;
    /**
     * Copied from zoomFactor on each draw that shows the label, then used by calculateLength.
     */
    private float factor;

    /**
     * Scratch matrix reused by tran and scale; each call replaces its contents rather than adding
     * to them.
     */
    private Matrix matrix = new Matrix();
    /**
     * Built once on first use, so later changes to the zoom factor's color or font do not reach
     * it.
     */
    private Paint textPaint;
    private Context mContext;
    private int viewManagerId;
    private String mapId;
    private MapAreaData mapAreaData;

    private OnVirtualActionListener listener;

    public void setOnActionListener(OnVirtualActionListener listener) {
        this.listener = listener;
    }

    public VirtualWallView(Context context) {
        this(context, null);
    }

    public VirtualWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mLinePath = new Path();
        mPaint = new Paint();
        mPathWidth = SizeUtils.dip2px(getContext(), 1F);
        mPaint.setStrokeWidth(mPathWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor(mColor));
        // Dashes of 20 px separated by gaps of 10 px.
        mPaint.setPathEffect(new DashPathEffect(new float[]{20, 10, 20, 10}, 0));

        // wide stroke used only to hit-test touches on the line
        judgePaint = new Paint();
        judgePaint.setStyle(Paint.Style.STROKE);
        judgePaint.setStrokeWidth(100);

        zoomIcon = new ActionIcon(getContext());
        zoomIcon.setSrcIcon(R.drawable.panel_sticker_resize);

        deleteIcon = new ActionIcon(getContext());
        deleteIcon.setSrcIcon(R.drawable.panel_sticker_remove);

        // Registers for state changes; onStateChanged filters them by mapId.
        SweeperMapStateManager.getInstance().registerStateListener(this);
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    /**
     * A null point logs and leaves the line and mode unchanged. Otherwise both endpoints are set
     * and the wall becomes DONE, with no redraw here.
     */
    public void setStartAndEnd(PointF start, PointF end) {
        if (null == start || null == end) {
            L.w(TAG, "setStartAndEnd start or end point is null");
            return;
        }
        lineStartX = start.x;
        lineStartY = start.y;
        lineEndX = end.x;
        lineEndY = end.y;
        drawMode = Mode.DONE;
    }

    public void setZoomFactor(HashMap<String, Object> zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This also skips a wall with no points yet, whose endpoints are all 0. The check runs
        // before the icons are drawn, so a line this short shows neither line nor icons.
        float dx = Math.abs(lineStartX - lineEndX);
        float dy = Math.abs(lineStartY - lineEndY);
        if (dx < 5f && dy < 5f) {
            L.w(TAG, "onDraw  --- dx=" + dx + " dy=" + dy);
            return;
        }
        drawLine(canvas);
        drawIcon(canvas);
        // The label appears only while this map is in virtual-wall state and the factor is above
        // 0.
        if (SweeperMapStateManager.getInstance().getState(mapId) == SweeperMapType.VIRTUAL_WALL) {
            if (zoomFactor != null && zoomFactor.containsKey("factor")) {
                if ((double) zoomFactor.get("factor") > 0) {
                    BigDecimal bigDecimal = new BigDecimal((double) zoomFactor.get("factor"));
                    factor = bigDecimal.floatValue();
                    drawText(canvas);
                }
            }
        }

    }

    /**
     * Places the length label at the line's midpoint, turned to the line's angle. atan gives -90
     * to 90 degrees, so a line and its reverse get the same angle; a vertical line gets 90 when
     * the start is lower and 270 otherwise. After rotating, the text shifts 40 px along the
     * rotated y axis, or -40 when the start is right of the end. For start (100,200) and end
     * (300,200) the angle is 0, and the text centres on x 200 with its baseline at y 240.
     */
    private void drawText(Canvas canvas) {
        PointF start = getPointInMap(lineStartX, lineStartY);
        PointF end = getPointInMap(lineEndX, lineEndY);
        // Length is measured between the endpoints converted to map coordinates, not in view
        // pixels.
        String length = calculateLength(start, end);
        int degrees = 0;
        canvas.save();
        if (lineEndX != lineStartX) {
            double tan = (lineStartY - lineEndY) / (lineStartX - lineEndX);
            degrees = (int) Math.toDegrees(Math.atan(tan));
        } else if (lineStartY > lineEndY) {
            degrees = 90;
        } else {
            degrees = 270;
        }
        degrees = degrees % 360;
        canvas.translate(((lineStartX + lineEndX) / 2), ((lineStartY + lineEndY) / 2));
        canvas.rotate(degrees);
        if (lineStartX > lineEndX) {
            canvas.translate(0, -40);
        } else {
            canvas.translate(0, 40);
        }
        canvas.drawText(length + "m", 0, 0, getTextPaint());
        canvas.restore();
    }

    /**
     * The color comes from the "color" entry, else white. The size comes from "font" taken as dp
     * and truncated to an int, else 18 px. This is only reached from drawText, after zoomFactor
     * was checked for null.
     */
    private Paint getTextPaint() {
        if (textPaint != null) {
            return textPaint;
        }
        textPaint = new Paint();
        if (zoomFactor.containsKey("color")) {
            textPaint.setColor(Color.parseColor((String) zoomFactor.get("color")));
        } else {
            textPaint.setColor(Color.WHITE);
        }
        if (zoomFactor.containsKey("font")) {
            double fontSize = (double) zoomFactor.get("font");
            textPaint.setTextSize(SweeperUtil.dip2px(mContext, (int) fontSize));
        } else {
            textPaint.setTextSize(18f);
        }

        textPaint.setStrokeWidth(3);
        textPaint.setTextAlign(Paint.Align.CENTER);
        return textPaint;
    }

    /**
     * Euclidean distance times factor, with one decimal; for map points 30 apart and a factor of
     * 0.05 the result is "1.5".
     */
    private String calculateLength(PointF start, PointF end) {
        double distance = Math.sqrt(Math.pow(start.x - end.x, 2) + Math.pow(start.y - end.y, 2));
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(distance * factor);
    }

    /**
     * Converts a view point to map coordinates through the state manager for this view's mapId.
     */
    private PointF getPointInMap(float x, float y) {
        PointF startPoint = new PointF();
        startPoint.x = x;
        startPoint.y = y;
        startPoint = SweeperMapStateManager.getInstance().getXYInMap(mapId, startPoint);
        return startPoint;
    }

    /**
     * Animates the endpoints from where they are to where matrix puts them. The starting points
     * are captured once, and every update maps those captured points by the matrix it receives, so
     * updates never compound. When the animation ends preScale goes back to 1, so the next scale()
     * call treats the incoming zoom as relative to 1.
     */
    public void reset(Matrix matrix) {
        final float[] animatorStartX = {lineStartX};
        final float[] animatorStartY = {lineStartY};
        final float[] animatorEndX = {lineEndX};
        final float[] animatorEndY = {lineEndY};
        MatrixAnimator matrixAnimator = new MatrixAnimator(new Matrix(), matrix);
        matrixAnimator.setListener(new MatrixAnimator.AnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {
                float[] points = new float[]{animatorStartX[0], animatorStartY[0], animatorEndX[0], animatorEndY[0]};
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
                preScale = 1.0f;
            }
        });
        matrixAnimator.start();
    }

    /**
     * Shifts both endpoints by exactly dx and dy and redraws.
     */
    public void tran(float dx, float dy) {
        matrix.setTranslate(dx, dy);
        float[] points = new float[]{lineStartX, lineStartY, lineEndX, lineEndY};
        matrix.mapPoints(points);
        lineStartX = points[0];
        lineStartY = points[1];
        lineEndX = points[2];
        lineEndY = points[3];
        invalidate();
    }

    /**
     * Turns the absolute zoom into a step of scale/preScale around pointF. With preScale 2 and
     * scale 3 the step is 1.5, so a point 10 px from the pivot ends up 15 px away; preScale then
     * becomes 3.
     */
    public void scale(float scale, PointF pointF) {
        if (null == mLinePath) {
            return;
        }
        matrix.setScale(scale / preScale, scale / preScale, pointF.x, pointF.y);
        float[] points = new float[]{lineStartX, lineStartY, lineEndX, lineEndY};
        matrix.mapPoints(points);
        lineStartX = points[0];
        lineStartY = points[1];
        lineEndX = points[2];
        lineEndY = points[3];
        preScale = scale;
        invalidate();
    }

    private void drawIcon(Canvas canvas) {
        if (isEdit) {
            deleteIcon.draw(canvas, lineStartX, lineStartY);
            zoomIcon.draw(canvas, lineEndX, lineEndY);
        }
    }

    /**
     * Rebuilds mLinePath on every draw; downInLine tests against this last drawn path, so hits
     * follow the line as of the last frame.
     */
    private void drawLine(Canvas canvas) {
        mLinePath = new Path();
        mLinePath.moveTo(lineStartX, lineStartY);
        mLinePath.lineTo(lineEndX, lineEndY);
        canvas.drawPath(mLinePath, mPaint);
    }

    /**
     * Hit-tests by widening the line to judgePaint's 100 px stroke, turning that outline into a
     * Region clipped to its bounds, and checking the touch point truncated to ints. A touch within
     * about 50 px of the segment counts.
     */
    public boolean downInLine(float x, float y) {
        if (null == mLinePath) {
            return false;
        }
        RectF r = new RectF();
        Path path = new Path();
        judgePaint.getFillPath(mLinePath, path);
        path.computeBounds(r, true);
        Region re = new Region();
        re.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        L.w(TAG, "--downInLine----" + re.contains((int) x, (int) y));
        return re.contains((int) x, (int) y);
    }

    /**
     * No-op when the edit state is unchanged; invalidate chooses whether to redraw now.
     */
    public void setEdit(boolean edit, boolean invalidate) {
        if (edit == isEdit) {
            return;
        }
        isEdit = edit;
        if (invalidate) {
            postInvalidate();
        }
        L.i(TAG, "setEdit edit=" + edit);
    }

    /**
     * Only the paint changes, and mColor keeps its old value. The string must be one that
     * Color.parseColor accepts.
     */
    public void setColor(String color) {
        mPaint.setColor(Color.parseColor(color));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside virtual-wall state leaves the touch to the views behind, such as
        // the layout.
        if (SweeperMapStateManager.getInstance().getState(mapId) != SweeperMapType.VIRTUAL_WALL) {
            return false;
        }
        boolean isStickerOnEdit = true;
        int action = event.getActionMasked();
        switch (action) {
            // Checks run in a fixed order: delete icon, resize icon, a band around the line, then
            // a new line only if none exists. Each hit returns true at once, which claims the rest
            // of the gesture but skips the onEdit call below.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (deleteIcon.isInActionCheck(event)) {
                    if (null != listener && isEdit) {
                        listener.onDelete();
                    }
                    // The mode becomes DEL even when not in edit mode, in which case the listener
                    // is not called; ACTION_UP keeps DEL.
                    drawMode = Mode.DEL;
                    return true;
                } else if (zoomIcon.isInActionCheck(event)) {
                    // The resize icon sits on the end point, so LINE_ING makes the end follow the
                    // finger while the start stays put.
                    drawMode = Mode.LINE_ING;
                    return true;
                } else if (downInLine(event.getX(), event.getY())) {
                    drawMode = Mode.TRAN;
                    return true;
                } else if (drawMode == Mode.NONE) {
                    lineStartX = event.getX();
                    lineStartY = event.getY();
                    drawMode = Mode.LINE_ING;
                    return true;
                } else {
                    // A miss returns false below, so Android sends this view no further events for
                    // the gesture.
                    isStickerOnEdit = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // NONE and DEL survive finger up, and any other mode becomes DONE. The endpoints
                // go to JS in every case.
                if (drawMode != Mode.NONE && drawMode != Mode.DEL) {
                    drawMode = Mode.DONE;
                }
                sendPointsToRN();
                break;
            case MotionEvent.ACTION_MOVE:
                // NONE is included so that a line dropped back to NONE for being too short resumes
                // once the finger moves far enough.
                if (drawMode == Mode.LINE_ING || drawMode == Mode.NONE) {
                    lineEndX = event.getX();
                    lineEndY = event.getY();
                    float dx = Math.abs(lineStartX - lineEndX);
                    float dy = Math.abs(lineStartY - lineEndY);
                    // An end within 5 px of the start on both axes drops back to NONE with no
                    // redraw.
                    if (dx < 5f && dy < 5f) {
                        drawMode = Mode.NONE;
                        L.w(TAG, "ACTION_MOVE  too nearly--- so reset NONE");
                        break;
                    }
                    drawMode = Mode.LINE_ING;
                    invalidate();
                } else if (drawMode == Mode.TRAN) {
                    // Moves both ends by the finger's step since the last event, keeping the
                    // line's length and angle.
                    lineStartX = lineStartX + (event.getX() - downX);
                    lineStartY = lineStartY + (event.getY() - downY);
                    lineEndX = lineEndX + (event.getX() - downX);
                    lineEndY = lineEndY + (event.getY() - downY);
                    downX = event.getX();
                    downY = event.getY();
                    invalidate();
                }
                break;
            default:
                break;
        }

        // Any action other than ACTION_DOWN reaches here with isStickerOnEdit true, so each move
        // and up event tells the layout to make this the only wall in edit.
        if (isStickerOnEdit && listener != null) {
            listener.onEdit(this);
        }
        return isStickerOnEdit;
    }

    public void sendPointsToRN() {
        // Sends only inside a React Native themed context with a non-zero view id; the event
        // carries the two endpoints in view pixels, typed VIRTUAL_WALL.
        if (mContext instanceof ThemedReactContext && viewManagerId != 0) {
            MapPointsData<List<PointF>> typePointData = new MapPointsData();
            typePointData.setData(this.getStartAndEndPoint());
            typePointData.setType(SweeperMapType.VIRTUAL_WALL);
            WritableMap writableMap = RNComponentUtil.parseToWritableMap(typePointData);
            ((RCTEventEmitter) ((ThemedReactContext) mContext).getJSModule(RCTEventEmitter.class)).receiveEvent(
                    viewManagerId, "onLaserMapPoints", writableMap);
        }
    }

    /**
     * Returns fresh PointF copies on each call, start first, so callers can change them freely.
     */
    public List<PointF> getStartAndEndPoint() {
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(new PointF(lineStartX, lineStartY));
        pointFList.add(new PointF(lineEndX, lineEndY));
        return pointFList;
    }

    @Override
    public void onStateChanged(String mapId, int state) {
        // Redraws only for this view's own map, so the length label follows entry into and exit
        // from virtual-wall state.
        if (this.mapId != null && this.mapId.equals(mapId)) {
            postInvalidate();
        }
    }

    public void setViewManagerId(int viewManagerId) {
        this.viewManagerId = viewManagerId;
    }

    /**
     * The width is in pixels as given, with no dp conversion.
     */
    public void setLineWidth(float lineWidth) {
        this.mPathWidth = lineWidth;
        mPaint.setStrokeWidth(mPathWidth);
    }

    /**
     * Keeps a reference to the data. A null line leaves width and color as they are, with no
     * redraw. Otherwise the line's width replaces the stroke width, and a non-empty background
     * color replaces the color.
     */
    public void setMapAreaData(MapAreaData mapAreaData) {
        this.mapAreaData = mapAreaData;
        MapLineBean mapLineBean = mapAreaData.getLine();
        if (mapLineBean == null) {
            return;
        }
        mPathWidth = mapLineBean.getLineWidth();
        mPaint.setStrokeWidth(mPathWidth);
        if (!TextUtils.isEmpty(mapLineBean.getBgColor())) {
            mColor = mapLineBean.getBgColor();
            mPaint.setColor(Color.parseColor(mColor));
        }
        postInvalidate();
    }

    /**
     * Writes the current endpoints into the stored data before returning it, so the data changes
     * as a side effect; setMapAreaData must have been called first.
     */
    public MapAreaData getMapAreaData() {
        mapAreaData.setPoints(getStartAndEndPoint());
        return mapAreaData;
    }

    public int getDrawMode() {
        return drawMode;
    }

    /**
     * Map scale at creation, so the first scale() call applies only the change from it.
     */
    public void setPreScale(float preScale) {
        this.preScale = preScale;
    }
}
