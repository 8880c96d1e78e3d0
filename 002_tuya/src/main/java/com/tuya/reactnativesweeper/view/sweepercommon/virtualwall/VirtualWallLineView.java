/*
 * Draws one virtual wall as a dashed line between a start and an end point in view pixels, with a
 * remove icon at the start and a resize icon at the end, and lets touches draw, drag, resize or
 * remove it. Touch handling moves through drawMode: a down press picks remove, resize, drag or a
 * new line, moves then update the end point or shift both points, and up marks the line finished.
 * Touches are taken and the length label is drawn only while the shared MapStateManager state is
 * 4. The label converts both ends to map units and multiplies their distance by the "factor" from
 * setZoomFactor. translate, scale and animateTransform rewrite the two points in place so the wall
 * follows the map.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.virtualwall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tuya.reactnativesweeper.R;
import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.utils.DensityUtils;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.view.sweepercommon.DimenUtil;
import com.tuya.reactnativesweeper.view.sweepercommon.sticker.StickerIcon;
import com.tuya.smart.android.common.utils.L;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirtualWallLineView extends AppCompatImageView implements MapStateManager.StateListener {

    public static final String TAG = "VirtualWallLineView";
    /**
     * Rebuilt on every drawLine call, so hitTestLine tests against the line as it was at the most
     * recent draw, not as it is after a later point change.
     */
    private Path linePath;
    private Paint linePaint;
    private Paint textPaint;
    private Paint touchPaint;
    private float strokeWidth;

    /**
     * Both end points are in view pixels; drawing, hit testing and getStartAndEndPoint all use
     * them as they are.
     */
    private float startX, startY;
    private float endX, endY;

    private Context context;
    private StickerIcon resizeSticker;
    private StickerIcon removeSticker;

    /**
     * Last pointer position, used in drag mode to turn each move into a delta.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Scratch matrix reused by translate and scale; each call resets it with a set method, so no
     * transform carries over between calls.
     */
    private Matrix transformMatrix = new Matrix();
    // 0 none, 2 resize, 3 drag, 4 finished, 5 remove
    private int drawMode;
    private WallActionListener actionListener;
    private boolean editable = true;
    /**
     * Total scale already applied by scale(); each call divides by it to get only the new step.
     */
    private float preScale = 1;
    private HashMap<String, Object> params;
    /**
     * Copied from the "factor" entry of params in onDraw, just before the label is drawn.
     */
    private float zoomFactor;

    public VirtualWallLineView(Context context) {
        this(context, null);
    }

    public VirtualWallLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualWallLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        linePath = new Path();
        linePaint = new Paint();
        strokeWidth = DensityUtils.dpToPx(getContext(), 1);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#F5A623"));

        // Dash pattern: 20 px drawn, 10 px gap, repeated.
        PathEffect effects = new DashPathEffect(new float[]{20, 10, 20, 10}, 0);
        linePaint.setPathEffect(effects);

        touchPaint = new Paint();
        touchPaint.setStyle(Paint.Style.STROKE);
        // Used only for hit testing: getFillPath widens the line into a band 100 px wide, so a
        // touch within about 50 px of the line counts as on it.
        touchPaint.setStrokeWidth(100);

        resizeSticker = new StickerIcon(getContext());
        resizeSticker.setIcon(R.drawable.panel_sticker_resize);

        removeSticker = new StickerIcon(getContext());
        removeSticker.setIcon(R.drawable.panel_sticker_remove);

        // Registers with the shared manager so every state change reaches onStateChanged and
        // triggers a redraw.
        MapStateManager.getInstance().addStateListener(this);
    }




    private void drawZoomText(Canvas canvas) {

        // Both ends go through the manager's toMapPoint, so the measured length is in map units,
        // while the text is placed at the start point in view pixels.
        PointF startPoint = toScreenPoint(startX, startY);
        PointF endPoint = toScreenPoint(endX, endY);

        String distance = formatDistance(startPoint, endPoint);

        canvas.drawText(distance + "m", startX, startY, getTextPaint());

    }

    /**
     * Builds the paint once and caches it, so "color" and "font" are read from params only on the
     * first labelled draw. params must be non-null here, which onDraw checks before calling.
     */
    private Paint getTextPaint() {

        if (textPaint != null) {
            return textPaint;
        }
        textPaint = new Paint();


        if (params.containsKey("color")) {
            textPaint.setColor(Color.parseColor((String) params.get("color")));
        } else {
            textPaint.setColor(Color.WHITE);
        }
        if (params.containsKey("font")) {

            // The font value must be a Double; it is cut to an int before conversion, so 12.7
            // becomes 12.
            double font = ((Double) params.get("font")).doubleValue();

            textPaint.setTextSize(DimenUtil.toPixels(context, (int) font));
        } else {
            // Fallback size is 18 raw pixels, not converted for density.
            textPaint.setTextSize(18);
        }

        textPaint.setStrokeWidth(3);


        return textPaint;

    }

    /**
     * Euclidean distance of the two map points times zoomFactor, rounded to one decimal. Example:
     * ends at (0,0) and (3,4) give 5; with a factor of 0.2 the result is "1.0".
     */
    private String formatDistance(PointF startPoint, PointF endPoint) {

        double distance = Math.sqrt(Math.pow(startPoint.x - endPoint.x, 2)
                + Math.pow(startPoint.y - endPoint.y, 2));

        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(distance * zoomFactor);
    }


    /**
     * Converts a view point through the map state manager.
     */
    private PointF toScreenPoint(float x, float y) {


        PointF point = new PointF();
        point.x = x;
        point.y = y;
        point = MapStateManager.getInstance().toMapPoint(point);

        return point;

    }

    /**
     * 绘制按钮
     */
    private void drawStickers(Canvas canvas) {

        // When not editable the icons are hidden, but the line itself is still drawn.
        if (!editable) return;

        removeSticker.draw(canvas, startX, startY);
        resizeSticker.draw(canvas, endX, endY);

    }

    private void drawLine(Canvas canvas) {

        //绘制虚线
        linePath = new Path();
        linePath.moveTo(startX, startY);
        linePath.lineTo(endX, endY);
        canvas.drawPath(linePath, linePaint);
    }


    /**
     * Any state change repaints, since both the label and whether touches are taken depend on the
     * state.
     */
    @Override
    public void onStateChanged(int state) {

        postInvalidate();

    }

    public void setOnActionListener(WallActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * If either point is null, the line is left unchanged. Otherwise the line is marked finished
     * (mode 4), so a later touch on empty space does not start a new line. No redraw is requested
     * here.
     */
    public void setStartAndEnd(PointF start, PointF end) {


        if (start == null || end == null) {
            L.w(TAG, "setStartAndEnd start or end point is null");
            return;

        }
        this.startX = start.x;
        this.startY = start.y;
        this.endX = end.x;
        this.endY = end.y;

        drawMode = 4;

    }


    /**
     * Keeps the map itself; onDraw reads "factor" from it, and getTextPaint reads "color" and
     * "font".
     */
    public void setZoomFactor(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A line under 5 px on both axes is not drawn at all, icons and label included; the same
        // threshold decides whether a dragged-out new line counts.
        if (Math.abs(startX - endX) < 5 && Math.abs(startY - endY) < 5) {
            L.w(TAG, "onDraw  --- dx=" + Math.abs(startX - endX) + " dy=" + Math.abs(startY - endY));
            return;
        }

        drawLine(canvas);

        drawStickers(canvas);


        // The label needs state 4 and a positive Double under "factor"; otherwise only the line
        // and icons appear.
        if (MapStateManager.getInstance().getState() == 4
                && params != null && params.containsKey("factor")

                && ((Double) params.get("factor")).doubleValue() > 0
                ) {


            zoomFactor = new BigDecimal(((Double) params.get("factor")).doubleValue()).floatValue();
            drawZoomText(canvas);
        }


    }


    /**
     * Captures the current ends and animates from identity to targetMatrix. Every frame maps the
     * captured ends through that frame's matrix, so frames replace rather than add to each other,
     * and the line settles at targetMatrix applied to the old ends.
     */
    public void animateTransform(final Matrix targetMatrix) {


        final float beforeStartX = startX;
        final float beforeStartY = startY;
        final float beforeEndX = endX;
        final float beforeEndY = endY;


        final Matrix from = new Matrix();

        MatrixAnimator animator = new MatrixAnimator(from, targetMatrix);
        animator.setListener(new MatrixAnimator.MatrixAnimationListener() {
            @Override
            public void onAnimationUpdate(Matrix matrix) {

                float[] f = new float[4];
                f[0] = beforeStartX;
                f[1] = beforeStartY;
                f[2] = beforeEndX;
                f[3] = beforeEndY;
                L.i(TAG, "onAnimationUpdate " + matrix.toShortString());
                matrix.mapPoints(f);

                startX = f[0];
                startY = f[1];
                endX = f[2];
                endY = f[3];

                invalidate();

            }

            @Override
            public void onAnimationEnd() {
                // Resets the scale baseline so the next pinch starts counting from 1.
                preScale = 1;
            }
        });

        animator.start();

    }

    /**
     * dx and dy are increments: the matrix is set fresh on each call, and both ends shift by the
     * same amount.
     */
    public void translate(float dx, float dy) {


        transformMatrix.setTranslate(dx, dy);

        float[] f = {startX, startY, endX, endY};
        transformMatrix.mapPoints(f);

        startX = f[0];
        startY = f[1];
        endX = f[2];
        endY = f[3];

        invalidate();
    }


    /**
     * scale is the running total of a gesture, not a step. Example: with preScale 1, calls with
     * 1.5 and then 2.0 scale by 1.5 and then by 2.0/1.5 ≈ 1.33 about focus, for 2.0 overall. focus
     * must not be null.
     */
    public void scale(float scale, PointF focus) {


        if (linePath == null) {
            return;
        }
        float scaleX = scale / preScale;
        float scaleY = scale / preScale;
        transformMatrix.setScale(scaleX, scaleY, focus.x, focus.y);

        float[] f = {startX, startY, endX, endY};
        transformMatrix.mapPoints(f);


        startX = f[0];
        startY = f[1];
        endX = f[2];
        endY = f[3];

        preScale=scale;

        invalidate();

    }


    /**
     * 判断虚线是否被按中
     */

    public boolean hitTestLine(float x, float y) {


        if (linePath == null) {
            return false;

        }

        // Widens the last drawn path with touchPaint, clips it to its own bounds and checks the
        // pixel under the point; coordinates are truncated to int.
        RectF rect = new RectF();
        Path filledPath = new Path();
        touchPaint.getFillPath(linePath, filledPath);
        filledPath.computeBounds(rect, true);

        Region region = new Region();
        region.setPath(filledPath, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));


        L.w(TAG, "--downInLine----" + region.contains((int) x, (int) y));


        return region.contains((int) x, (int) y);

    }


    public void setEditable(boolean visible, boolean invalidate) {


        // An unchanged value returns early, with no log and no redraw. With invalidate false, the
        // change shows at the next redraw.
        if (visible == this.editable) return;

        this.editable = visible;

        if (invalidate) {
            postInvalidate();
        }
        L.i(TAG, "setEdit edit=" + visible);


    }

    /**
     * The string goes through Color.parseColor, which throws on a value it cannot parse.
     */
    public void setColor(String color) {
        linePaint.setColor(Color.parseColor(color));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Outside state 4 this returns false, so the touch is not consumed here.
        if(MapStateManager.getInstance().getState()!=4){

            return false;
        }

        // Stays true for every action except an unhandled down, so onSelect at the end fires for
        // move and up events. Down presses that hit something return early and skip it.
        boolean isTouchSticker = true;
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                lastTouchX = event.getX();
                lastTouchY = event.getY();

                // This order decides overlaps: the remove icon first, then the resize icon, then
                // the line body, and only then a new line.
                if (removeSticker.hitTest(event)) {

                    // onRemove is called only when editable, but mode 5 is set either way, which
                    // keeps the following up event from marking the line finished.
                    if (actionListener != null && editable) {
                        actionListener.onRemove();
                    }
                    drawMode = 5;
                    return true;

                } else if (resizeSticker.hitTest(event)) {
                    // Resizing keeps the start fixed and moves the end with the finger.
                    drawMode = 2;
                    return true;
                } else if (hitTestLine(event.getX(), event.getY())) {
                    drawMode = 3;
                    return true;
                } else if (drawMode == 0) {
                    // A new line needs mode 0, meaning no line yet or one dragged out shorter than
                    // 5 px; the touch point becomes the start.
                    startX = event.getX();
                    startY = event.getY();
                    drawMode = 2;
                    return true;
                } else {
                    // A down on empty space while a line exists is not consumed.
                    isTouchSticker = false;
                }


                break;

            case MotionEvent.ACTION_MOVE:
                if (drawMode == 2 || drawMode == 0) {
                    endX = event.getX();
                    endY = event.getY();

                    // A drag only counts as a line once either axis differs from the start by at
                    // least 5 px. Otherwise the mode falls back to 0, so the start point is kept
                    // and the next move tries again.
                    if (Math.abs(startX - endX) < 5 && Math.abs(startY - endY) < 5) {
                        drawMode = 0;
                        L.w(TAG, "ACTION_MOVE  too nearly--- so reset NONE");
                    } else {

                        drawMode = 2;
                        invalidate();
                    }
                } else if (drawMode == 3) {

                    // Drag: both ends move by the pointer delta since the last event, which keeps
                    // length and angle.
                    startX += event.getX() - lastTouchX;
                    startY += event.getY() - lastTouchY;

                    endX += event.getX() - lastTouchX;
                    endY += event.getY() - lastTouchY;


                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    invalidate();

                }


                break;

            case MotionEvent.ACTION_UP:


                // Up finishes a resize, drag or new line; a too-short line stays in mode 0, and a
                // removed one stays in mode 5.
                if (drawMode != 0 && drawMode != 5) {

                    drawMode = 4;
                }


                break;

        }

        if (isTouchSticker && actionListener != null) {
            actionListener.onSelect(this);
        }

        return isTouchSticker;
    }

    /**
     * Returns new PointF objects, start first and then end, in view pixels.
     */
    public List<PointF> getStartAndEndPoint() {

        List<PointF> pointFList = new ArrayList<>();

        pointFList.add(new PointF(startX, startY));
        pointFList.add(new PointF(endX, endY));

        return pointFList;
    }

    public int getDrawMode() {
        return drawMode;
    }

    /**
     * Sets the baseline that scale() divides the next running total by.
     */
    public void setPreScale(float preScale) {

        this.preScale=preScale;
    }
}
