/*
 * Represents a four-cornered region drawn on a canvas with a dashed outline, a filled background
 * and an optional name label wrapped into centered lines. Corners are kept in mPointList in the
 * order left-top, right-top, right-bottom, left-bottom. Each non-empty point update rebuilds the
 * closed Path that draw and getBound read, and draw does nothing until such a list has been set.
 * setPointList also derives a rotation angle into mMatrix when the corners are not axis-aligned,
 * while updatePoints and postTranslate move corners without touching that matrix. The remaining
 * helpers measure distances, sizes and angles from corners or touch pointers.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.facebook.react.uimanager.PixelUtil;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸区域
 */
public class Sticker {
    private final String TAG = "Sticker";
    /**
     * 文字高度间隔
     */
    private static int TEXT_HEIGHT_SPACE = 10;
    /**
     * Rotation in degrees from the axis-aligned form of the box to its current corners. It is set
     * only by setPointList, and only when the corners look rotated.
     */
    private float originAngle;

    /**
     * Starts as identity. initRotateRect makes it a rotation about the box center by originAngle,
     * getCenterPoint maps corners through it, and setMatrix replaces the instance.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Closed outline through mPointList, rebuilt by setPointList and updatePointList and read by
     * draw and getBound.
     */
    private Path mPath;
    private Path mNamePath;
    private String content;

    private Paint mBorderPaint;

    private Paint mBgPaint;

    private Paint mContentPaint;

    /**
     * Corners in order left-top, right-top, right-bottom, left-bottom, as the getters below read
     * indexes 0 to 3. The list passed in is stored by reference.
     */
    private List<PointF> mPointList;

    /**
     * The border is a white 1dp dashed stroke (10 px on, 5 px off) until setBoxColor runs. The
     * fill paint keeps Paint's default color until then. The text paint centers each line on the x
     * passed to drawText.
     */
    Sticker() {
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(PixelUtil.toPixelFromDIP(1));
        PathEffect effect = new DashPathEffect(new float[]{10, 5, 10, 5}, 0);
        mBorderPaint.setPathEffect(effect);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);

        mContentPaint = new Paint();
        mContentPaint.setAntiAlias(true);
        mContentPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * With an empty or null list the field is replaced, but mPath keeps its previous outline and
     * no angle is derived. Otherwise the path is rebuilt, and when isRotated holds, originAngle
     * and mMatrix are recomputed from corners 0 to 2.
     */
    void setPointList(List<PointF> pointFList) {
        this.mPointList = pointFList;
        if (CollectionUtils.isEmpty(this.mPointList)) {
            return;
        }
        mPath = new Path();
        for (int i = 0; i < mPointList.size(); i++) {
            if (i == 0) {
                // On the new empty path this starts the contour at the first corner. Later corners
                // are joined by lines, and close adds the final edge back to it.
                mPath.setLastPoint(mPointList.get(i).x, mPointList.get(i).y);
            } else {
                mPath.lineTo(mPointList.get(i).x, mPointList.get(i).y);
            }
        }
        mPath.close();
        if (isRotated(mPointList)) {
            initRotateRect();
        }
    }

    /**
     * Same path rebuild as setPointList, but originAngle and mMatrix are left untouched, so moves
     * through postTranslate and updatePoints keep the angle computed at setup.
     */
    void updatePointList(List<PointF> pointFList) {
        this.mPointList = pointFList;
        if (CollectionUtils.isEmpty(this.mPointList)) {
            return;
        }
        mPath = new Path();
        for (int i = 0; i < mPointList.size(); i++) {
            if (i == 0) {
                mPath.setLastPoint(mPointList.get(i).x, mPointList.get(i).y);
            } else {
                mPath.lineTo(mPointList.get(i).x, mPointList.get(i).y);
            }
        }
        mPath.close();
    }

    /**
     * Both strings go through Color.parseColor, which throws IllegalArgumentException for a format
     * it does not recognize. Unlike setContentColor, no empty check is done here.
     */
    void setBoxColor(String bgBoxColor, String borderBoxColor) {
        mBgPaint.setColor(Color.parseColor(bgBoxColor));
        mBorderPaint.setColor(Color.parseColor(borderBoxColor));
    }

    /**
     * contentSize is in sp and is converted to pixels. The color is parsed as in setBoxColor.
     */
    void setContent(String content, String contentColor, int contentSize) {
        this.content = content;
        mContentPaint.setTextSize(PixelUtil.toPixelFromSP(contentSize));
        mContentPaint.setColor(Color.parseColor(contentColor));
    }

    String getContent(){
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }

    /**
     * Rebuilds the box as it would be with no rotation, then measures the signed angle around the
     * center from that left-top corner to the actual first corner. Example: in a 100 by 50 box
     * turned 90 degrees clockwise, corner 0 sits at (25,-50) relative to the center instead of
     * (-50,-25), which gives 90.
     */
    private void initRotateRect() {
        PointF leftTopPoint = getUnRotatedLeftTopPoint();
        L.d(TAG, "origin left:" + leftTopPoint.x + " y:" + leftTopPoint.y + "  now left x:" + mPointList.get(0).x + " y:" + mPointList.get(0).y);
        originAngle = calRotateAngle(getOriginCenterPoint(), leftTopPoint, mPointList.get(0));
        L.d(TAG, "orgin angle:" + originAngle);
        mMatrix.setRotate(originAngle, getOriginCenterPoint().x, getOriginCenterPoint().y);
    }
    /**
     * Midpoint of the diagonal from corner 0 to corner 2, which is the center of a rectangle
     * whatever its rotation.
     */
    private PointF getOriginCenterPoint(){
        return new PointF((mPointList.get(0).x + mPointList.get(2).x) / 2, (mPointList.get(0).y + mPointList.get(2).y) / 2);
    }

    /**
     * 顺序为顺时针
     * @return
     */
    public List<PointF> getCurrentPointList() {
        return this.mPointList;
    }

    /**
     * True when the top edge is not horizontal, or when corner 0 lies right of and below corner 2.
     * The second case covers a half turn, where the top edge stays horizontal.
     */
    private boolean isRotated(List<PointF> mPointList) {
        return mPointList.get(1).y - mPointList.get(0).y != 0 || (mPointList.get(0).x > mPointList.get(2).x && mPointList.get(0).y > mPointList.get(2).y);
    }

    private PointF getUnRotatedLeftTopPoint(){
        // Sides are truncated to int here, and halving them below is integer division, so a 101 px
        // side gives an offset of 50 rather than 50.5.
        int acrossSide = (int) getDistance(mPointList.get(0), mPointList.get(1));
        int verticalSide = (int) getDistance(mPointList.get(1), mPointList.get(2));
        PointF centerPoint = getOriginCenterPoint();
        L.d(TAG, "acrossSide:" + acrossSide + " verticalSide:" + verticalSide);
        L.d(TAG, "center:" + centerPoint.x + " y:" + centerPoint.y);
        return new PointF(centerPoint.x - acrossSide / 2, centerPoint.y - verticalSide / 2);
    }

    void setContentColor(String contentColor) {
        if (TextUtils.isEmpty(contentColor)) return;
        // Only the text paint takes this color. Empty input keeps the current one.
        mContentPaint.setColor(Color.parseColor(contentColor));
    }

    /**
     * The fill is painted after the dashed border, so it covers the inner half of the stroke. The
     * name is drawn last, on top of both.
     */
    void draw(Canvas canvas) {
        if (null == mPath) return;
        Path boxDrawPath = new Path();
        boxDrawPath.addPath(mPath);
        canvas.drawPath(boxDrawPath, mBorderPaint);
        canvas.drawPath(boxDrawPath, mBgPaint);
        if (!TextUtils.isEmpty(this.content)) {
            drawAreaName(canvas);
        }
    }

    /**
     * Wraps content with newAutoSplit, drops null or empty slots, then stacks the lines around the
     * center of the axis-aligned bounds. For a rotated box those bounds are larger than the box.
     */
    private void drawAreaName(Canvas canvas) {
        Paint.FontMetrics fontMetrics = mContentPaint.getFontMetrics();
        float mFontHeight = fontMetrics.bottom - fontMetrics.top;
        RectF oval = getBound();
        float areaWidth = oval.right - oval.left;
        String[] lineTexts = newAutoSplit(content, mContentPaint, areaWidth);
        lineTexts = clearDuplicateContent(lineTexts);
        if (lineTexts == null) return;

        // Offset of the first baseline above the center. With 1 line it is -0.5 font heights (half
        // a line below center), with 2 lines it is 0, and with 3 lines it is 0.5. Each drawn line
        // then moves the next one down by one font height.
        float baseLineY = (lineTexts.length / 2F - 1) * mFontHeight;
        for (String s : lineTexts) {
            if (!TextUtils.isEmpty(s)) {
                canvas.drawText(s, oval.centerX(),
                        oval.centerY() - baseLineY, mContentPaint);
                baseLineY -= mFontHeight;
            }
        }

    }

    PointF getCenterPoint(PointF start, PointF end) {
        PointF mid = new PointF();
        mid.x = (start.x + end.x) / 2;
        mid.y = (start.y + end.y) / 2;
        return mid;
    }

    /**
     * 获取单行文字高度
     *
     * @param content
     * @param p
     * @return
     */
    int getSingleLineTextHeight(String content, Paint p) {
        Rect rect = new Rect();
        p.getTextBounds(content, 0, 1, rect);
        return rect.bottom - rect.top;
    }

    /**
     * 获取所有文字高度
     *
     * @param array
     * @return
     */
    int getAllTextHeight(String[] array) {
        if (array == null || array.length == 0) return 0;
        int singleLineTextHeight = getSingleLineTextHeight(array[0], mContentPaint);
        return array.length * (singleLineTextHeight + TEXT_HEIGHT_SPACE);
    }

    /**
     * 获取区域宽度
     *
     * @return
     */
    int getAreaWidth() {
        PointF pStart = getLeftTopPoint();
        PointF pEnd = getRightTopPoint();
        return (int) Math.abs(pStart.x - pEnd.x);
    }

    /**
     * 获取区域高度
     *
     * @return
     */
    int getAreaHeight() {
        PointF pStart = getLeftTopPoint();
        PointF pEnd = getLeftBottomPoint();
        return (int) Math.abs(pStart.y - pEnd.y);
    }

    /**
     * 文字自动换行
     *
     * @param content
     * @param p
     * @param width
     * @return
     */
    private String[] autoSplit(String content, Paint p, float width) {
        if (TextUtils.isEmpty(content)) return null;
        int length = content.length();
        float textWidth = p.measureText(content);
        if (textWidth <= width) {
            return new String[]{content};
        }

        int start = 0, end = 1, i = 0;
        int innerDis = 40;
        float oneLineWidth = p.measureText(content.charAt(0) + "");
        if (width - (innerDis * 2) > oneLineWidth) {
            oneLineWidth = width - (innerDis * 2);
        }
        int lines = (int) Math.ceil(textWidth / oneLineWidth);
        if (lines <= 0) return null;

        String[] lineTexts = new String[lines];
        while (start < length) {
            if (p.measureText(content, start, end) + (innerDis * 2) > width) {
                lineTexts[i++] = content.substring(start, end);
                start = end;
            }
            if (end == length && start < length) {
                lineTexts[i] = content.substring(start, end);
                break;
            }
            end++;
        }

        return lineTexts;
    }

    /**
     * 文字自动换行
     *
     * @param content
     * @param p
     * @param width
     * @return
     */
    private String[] newAutoSplit(String content, Paint p, float width) {
        if (TextUtils.isEmpty(content)) return null;
        int length = content.length();
        float textWidth = p.measureText(content);
        int start = 0, end = 1, i = 0;
        int maxLineWidth = 120;
        float oneLineWidth = PixelUtil.toPixelFromDIP(maxLineWidth);
        int lines = (int) Math.ceil(textWidth / oneLineWidth);
        if (lines <= 0) return null;

        String[] lineTexts = new String[lines];
        while (start < length) {
            if (p.measureText(content, start, end) > oneLineWidth) {
                lineTexts[i++] = content.substring(start, end);
                start = end;
            }
            if (end == length && start < length) {
                lineTexts[i] = content.substring(start, end);
                break;
            }
            end++;
        }

        return lineTexts;
    }

    /**
     * 清除空内容
     *
     * @param array
     * @return
     */
    private String[] clearDuplicateContent(String[] array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (String content : array) {
                if (!TextUtils.isEmpty(content)) {
                    list.add(content);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Averages pointers 0 and 1, so the event must carry at least two pointers.
     */
    PointF getMidPoint(MotionEvent event) {
        PointF point = new PointF();
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
        return point;
    }

    PointF getLeftTopPoint() {
        return mPointList.get(0);
    }

    PointF getRightTopPoint() {
        return mPointList.get(1);
    }

    PointF getRightBottomPoint() {
        return mPointList.get(2);
    }

    PointF getLeftBottomPoint() {
        return mPointList.get(3);
    }

    /**
     * Maps corners 0 and 2 through mMatrix and takes their midpoint. While mMatrix is only a
     * rotation about that same midpoint, the result equals getOriginCenterPoint.
     */
    public PointF getCenterPoint() {
        PointF centerPoint;
        float[] dst = new float[4];
        PointF tempLeftTime;
        PointF tempRightBottomPointF;
        tempLeftTime = getLeftTopPoint();
        tempRightBottomPointF = getRightBottomPoint();
        mMatrix.mapPoints(dst, new float[]{tempLeftTime.x, tempLeftTime.y,
                tempRightBottomPointF.x, tempRightBottomPointF.y});
        centerPoint = new PointF((dst[2] + dst[0]) / 2, (dst[3] + dst[1]) / 2);
        return centerPoint;
    }

    /**
     * Edge lengths of the current corners: width from corner 0 to 1 and height from corner 1 to 2,
     * each as a straight-line distance.
     */
    Pair<Float, Float> getWidthAndHeight(Matrix matrix) {
        PointF leftTop = mPointList.get(0);
        PointF rightTop = mPointList.get(1);
        PointF rightBottom = mPointList.get(2);
        float width = (float) Math.sqrt(Math.pow(leftTop.x - rightTop.x, 2) +
                Math.pow(leftTop.y - rightTop.y, 2));
        float height = (float) Math.sqrt(Math.pow(rightTop.x - rightBottom.x, 2) +
                Math.pow(rightTop.y - rightBottom.y, 2));
        return Pair.create(width, height);
    }

    Pair<Float, Float> getWidthAndHeight(List<PointF> pList) {
        PointF leftTop = pList.get(0);
        PointF rightTop = pList.get(1);
        PointF rightBottom = pList.get(2);
        float width = (float) Math.sqrt(Math.pow(leftTop.x - rightTop.x, 2) +
                Math.pow(leftTop.y - rightTop.y, 2));
        float height = (float) Math.sqrt(Math.pow(rightTop.x - rightBottom.x, 2) +
                Math.pow(rightTop.y - rightBottom.y, 2));
        return Pair.create(width, height);
    }

    /**
     * Straight-line distance between the first two pointers, so two pointers must be down.
     */
    float getMultiTouchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Distance from the first pointer to the given center. The two methods below return its signed
     * x and y parts.
     */
    float getSingleTouchDistance(MotionEvent event, PointF centerPoint) {
        float x = event.getX(0) - centerPoint.x;
        float y = event.getY(0) - centerPoint.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    float getSingleTouchDistanceX(MotionEvent event, PointF centerPoint) {
        return event.getX(0) - centerPoint.x;
    }

    float getSingleTouchDistanceY(MotionEvent event, PointF centerPoint) {
        return event.getY(0) - centerPoint.y;
    }

    float getDistance(PointF a, PointF b) {
        return (float) Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
    }

    /**
     * Exact axis-aligned bounds of the outline. For a square turned 45 degrees, the bounds are
     * about 1.41 times its side.
     */
    RectF getBound() {
        Path boundPath = new Path();
        boundPath.addPath(mPath);
        RectF rectF = new RectF();
        boundPath.computeBounds(rectF, true);
        return rectF;
    }

    /**
     * 获取Matrix
     *
     * @return
     */
    Matrix getMatrix() {
        return mMatrix;
    }

    public void setMatrix(Matrix matrix){
        this.mMatrix = matrix;
    }

    public void setRotate(int initAngle) {
    }

    /**
     * 计算旋转角度
     *
     * @param centerPoint 中心点
     * @param initPoint   开始点
     * @param rotatePoint 结束点
     * @return
     */
    public float calRotateAngle(PointF centerPoint, PointF initPoint, PointF rotatePoint) {
        float centerToInit = (float) Math.pow((centerPoint.x - initPoint.x), 2) + (float) Math.pow(
                (centerPoint.y - initPoint.y), 2);
        float centerToRotate = (float) Math.pow((centerPoint.x - rotatePoint.x), 2) + (float) Math.pow(
                (centerPoint.y - rotatePoint.y), 2);
        float initToRotate = (float) Math.pow((initPoint.x - rotatePoint.x), 2) + (float) Math.pow(
                (initPoint.y - rotatePoint.y), 2);
        double cosValue = (centerToInit + centerToRotate - initToRotate) /
                (2 * Math.sqrt(centerToInit) * Math.sqrt(centerToRotate));
        if (cosValue > 1) {
            cosValue = 1;
        } else if (cosValue < -1) {
            cosValue = -1;
        }
        double radian = Math.acos(cosValue);
        float direction = (float) ((initPoint.x - centerPoint.x) * (rotatePoint.y - centerPoint.y) -
                (initPoint.y - centerPoint.y) * (rotatePoint.x - centerPoint.x));
        boolean isClockwise = direction > 0;
        return (float) (isClockwise ? Math.toDegrees(radian) : -Math.toDegrees(radian));
    }

    /**
     * The new list holds the same PointF objects, so the shift is applied to the existing corner
     * points in place before the path is rebuilt. Anyone holding those points sees them move.
     */
    public void postTranslate(float dx, float dy){
        List<PointF> mTempPointFList = new ArrayList<>();
        mTempPointFList.addAll(mPointList);
        for (PointF tempPointF : mTempPointFList) {
            tempPointF.x += dx;
            tempPointF.y += dy;
        }
        updatePointList(mTempPointFList);
    }

    /**
     * Maps the four current corners through matrix into new PointF objects and rebuilds the path.
     * At least four corners are required, and originAngle is left unchanged.
     */
    public void updatePoints(Matrix matrix){
        List<PointF> pointFList = new ArrayList<>();
        float[] dst = new float[8];
        matrix.mapPoints(dst, new float[]{
                    mPointList.get(0).x, mPointList.get(0).y,
                    mPointList.get(1).x, mPointList.get(1).y,
                    mPointList.get(2).x, mPointList.get(2).y,
                    mPointList.get(3).x, mPointList.get(3).y
        });
        PointF leftTopPointF = new PointF(dst[0], dst[1]);
        PointF rightTopPointF = new PointF(dst[2], dst[3]);
        PointF rightBottomPointF = new PointF(dst[4], dst[5]);
        PointF leftBottomPointF = new PointF(dst[6], dst[7]);
        pointFList.add(leftTopPointF);
        pointFList.add(rightTopPointF);
        pointFList.add(rightBottomPointF);
        pointFList.add(leftBottomPointF);
        updatePointList(pointFList);
    }

    /**
     * Maps from the given snapshot instead of the current corners, so repeated calls with the same
     * starting list and a growing matrix do not compound. A null list leaves the sticker
     * unchanged.
     */
    public void updatePoints(Matrix matrix, List<PointF> oldPointFList){
        if(oldPointFList == null){
            return;
        }
        List<PointF> pointFList = new ArrayList<>();
        float[] dst = new float[8];
        matrix.mapPoints(dst, new float[]{
                    oldPointFList.get(0).x, oldPointFList.get(0).y,
                oldPointFList.get(1).x, oldPointFList.get(1).y,
                oldPointFList.get(2).x, oldPointFList.get(2).y,
                oldPointFList.get(3).x, oldPointFList.get(3).y
        });
        PointF leftTopPointF = new PointF(dst[0], dst[1]);
        PointF rightTopPointF = new PointF(dst[2], dst[3]);
        PointF rightBottomPointF = new PointF(dst[4], dst[5]);
        PointF leftBottomPointF = new PointF(dst[6], dst[7]);
        pointFList.add(leftTopPointF);
        pointFList.add(rightTopPointF);
        pointFList.add(rightBottomPointF);
        pointFList.add(leftBottomPointF);
        updatePointList(pointFList);
    }
}
