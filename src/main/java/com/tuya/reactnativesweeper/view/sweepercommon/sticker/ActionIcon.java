/*
 * Holds one bitmap icon, with optional centered text, and draws it either centered on a given
 * point or pinned to a corner of a view. It keeps the rectangle of its last draw, and
 * isInActionCheck hit-tests a touch against that rectangle, so hits reflect only where the icon
 * was last drawn. A bitmap must be set before either draw method is called.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.facebook.react.uimanager.PixelUtil;

public class ActionIcon {

    /**
     * Corner selectors for the four-argument draw method.
     */
    public static  final int TYPE_LEFTTOP = 0;
    public static  final int TYPE_RIGHT_TOP = 1;
    public static  final int TYPE_RIGHTBOTTOM = 2;

    private RectF rect;
    /**
     * Center point of the last centered draw.
     */
    private float[] pointLocation = new float[2];
    private Bitmap srcIcon;

    private Context context;
    private Matrix rotateMatrix;
    private String text;
    private Paint mTextPaint;
    /**
     * Checked only by the centered draw; the corner draw ignores it.
     */
    private boolean visible = true;

    public ActionIcon(Context context) {
        this.context = context;
        rect=new RectF();
        rotateMatrix = new Matrix();
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 12sp to pixels for the device's density and font scale.
        mTextPaint.setTextSize(PixelUtil.toPixelFromSP(12));
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Decodes a drawable resource and replaces any earlier bitmap.
     */
    public void setSrcIcon(int resource){
        srcIcon= BitmapFactory.decodeResource(context.getResources(),resource);
    }

    public Bitmap getSrcIcon() {
        return srcIcon;
    }

    public void setSrcIcon(Bitmap bitmap) {
        srcIcon = bitmap;
    }

    public void draw(Canvas canvas, float x, float y) {
        if (!visible) {
            return;
        }
        pointLocation[0]=x;
        pointLocation[1]=y;
        // The halves use integer division, so a 41px-wide icon gets a 40px rect and is scaled into
        // it.
        rect.left=x-srcIcon.getWidth()/2;
        rect.right=x+srcIcon.getWidth()/2;
        rect.top=y-srcIcon.getHeight()/2;
        rect.bottom=y+srcIcon.getHeight()/2;
        canvas.drawBitmap(srcIcon,null,rect,null);
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;
            // Centers the text vertically on the icon; with top -30 and bottom 8, the baseline is
            // centerY + 11.
            float baseLineY = rect.centerY() - top/2 - bottom/2;
            canvas.drawText(text, rect.centerX(), baseLineY, mTextPaint);
        }
    }

    /**
     * Pins the icon to a corner at its natural size; an unrecognized type keeps the rect from the
     * previous draw.
     */
    public void draw(Canvas canvas,int type,int viewWidth,int viewHeight){
        if(type==TYPE_LEFTTOP){
            rect.left=0;
            rect.right=srcIcon.getWidth();
            rect.top=0;
            rect.bottom=srcIcon.getHeight();
        } else if(type==TYPE_RIGHT_TOP){
            rect.left=viewWidth-srcIcon.getWidth();
            rect.right=viewWidth;
            rect.top=0;
            rect.bottom=srcIcon.getHeight();
        } else if(type==TYPE_RIGHTBOTTOM){
            rect.left=viewWidth-srcIcon.getWidth();
            rect.right=viewWidth;
            rect.top=viewHeight-srcIcon.getHeight();
            rect.bottom=viewHeight;
        }
        canvas.drawBitmap(srcIcon,null, rect,null);
    }

    /**
     * Copies the values, so later changes to the caller's matrix do not affect this icon.
     */
    public  void setMatrix(Matrix matrix){
        rotateMatrix.set(matrix);
    }

    /**
     * Tests only the first pointer, with inclusive edges; before any draw, the rect is all zeros,
     * so only (0,0) matches.
     */
    public boolean isInActionCheck(MotionEvent event){
        float left=rect.left;
        float right=rect.right;
        float top=rect.top;
        float bottom=rect.bottom;
        if(event.getX(0)>=left&&event.getX(0)<=right&&event.getY(0)>=top&&event.getY(0)<=bottom){
            return true;
        }
        return false;
    }
}
