/*
 * Turns touches on this layout into pan and zoom calls on every registered Transformable, and
 * forwards taps to a ClickListener. Every event first goes to a GestureDetector: one-finger
 * scrolls become postTranslate with the finger's movement, a single tap reports its position, and
 * a double tap resets the zoom base. Events carrying exactly two pointers then go to a
 * ScaleGestureDetector, whose listener turns the pinch into an absolute zoom clamped to
 * minScale..maxScale and divided by initScale. baseScale carries the zoom from one pinch to the
 * next and is updated when a pinch ends.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ScaleLayout extends RelativeLayout {
    private float minScale = 0.5f;
    private float maxScale = 4f;
    private float baseScale = 1;//基准缩放倍数 手势放大的话会更改为手势结束后的scale
    private float initScale = 1;//保存一开始缩放倍数，放大了手势触发的效果就基于该倍数缩放
    /**
     * Last clamped zoom computed in onScale; it becomes baseScale when the pinch ends.
     */
    private float currentScale;
    private ClickListener actionListener;
    private List<Transformable> transformables;
    private ScaleGestureDetector scaleDetector;//手势缩放检测器
    private GestureDetector gestureDetector;//手势移动缩放检测器

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public ScaleLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        transformables = new ArrayList<>();
        // Setting a listener makes the layout clickable, so super.onTouchEvent returns true for
        // single-pointer events and the layout keeps receiving the rest of each gesture.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //接收该事件
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //双击事件
                baseScale = initScale;
                if(actionListener != null){
                    actionListener.onDoubleClick();
                }
                return true;
            }


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                //单击事件
                if(actionListener != null){
                    actionListener.onSingleClick(e.getX(),e.getY());
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (Transformable marker:transformables){
                    marker.postTranslate(-distanceX,-distanceY);//距离为负时，view向反方向移动
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    /**
     * 把想要变换的组件传递进来
     * @param transformable
     */
    public void addTransformable(Transformable transformable){
        // Null is ignored, and the same object added twice receives every transform twice.
        if(transformable != null) {
            transformables.add(transformable);
        }
    }


    //设置最大缩放倍数
    public void setMaxScale(float maxScale){
        this.maxScale = maxScale;
    }

    public void setActionListener(ClickListener listener){
        actionListener = listener;
    }

    /**
     * 设置初始缩放倍数
     * @param initScale
     */
    public void setInitScale(float initScale){
        // baseScale is reset too, so the first pinch starts from this zoom.
        this.initScale = initScale;
        baseScale = initScale;
    }

    /**
     * The GestureDetector sees every event, two-finger ones included, before the pointer count
     * decides where the event goes; with exactly two pointers the result comes from the
     * ScaleGestureDetector, otherwise from RelativeLayout's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //宿主接收手势事件
        gestureDetector.onTouchEvent(event);//移动缩放

        //手势事件，仅处理两指操作，其他操作交由父类处理
        if(event.getPointerCount() == 2){
            //当前为两指操作模式
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }
            return scaleDetector.onTouchEvent(event);
        }else {
            return super.onTouchEvent(event);
        }
    }

    public interface ClickListener{
        void onDoubleClick();
        void onSingleClick(float x, float y);
    }

    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //缩放手势动作
            PointF scalePoint = new PointF(detector.getFocusX(),detector.getFocusY());
            // Because onScale returns false, the detector keeps accumulating from the start of the
            // pinch, so multiplying by baseScale gives an absolute zoom. E.g. baseScale 2 and
            // factor 3 give 6, which is clamped to the default maxScale of 4.
            currentScale = baseScale * detector.getScaleFactor();
            if(currentScale < minScale){
                currentScale = minScale;
            }
            if(currentScale > maxScale){
                currentScale = maxScale;
            }

            //当前scale要除以initScale
            for(Transformable marker:transformables){
                // E.g. currentScale 4 with initScale 2 sends 2 to every registered item, around
                // the pinch focus point.
                marker.postScale(currentScale / initScale,scalePoint);
            }
            // Returning false leaves the event unhandled for the detector, which keeps the scale
            // factor measured from the gesture start.
            return false;
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting the gesture here lets the detector deliver onScale and onScaleEnd for this
            // pinch.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            //当缩放手势结束，记录当前倍数
            baseScale = currentScale;
        }
    }


}
