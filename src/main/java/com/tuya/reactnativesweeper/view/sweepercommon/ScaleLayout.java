/*
 * Layout that turns touch gestures into map transforms and tap events. One-finger scrolls are
 * negated and posted as translations to every registered MatrixView. Two-finger pinches are
 * clamped to the min/max range and posted as a scale about the pinch focus. Single and double taps
 * go to the registered ActionListeners. endScale carries the zoom reached at the end of one pinch
 * into the next, tempScale holds the zoom during a pinch, and both are measured against initScale.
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
import java.util.concurrent.CopyOnWriteArrayList;

public class ScaleLayout extends RelativeLayout {

    private static final String TAG = ScaleLayout.class.getSimpleName();


    /**
     * 截止缩放
     */
    private float endScale;

    /**
     * 临时缩放
     */
    private float tempScale;

    /**
     * 初始缩放
     */
    private float initScale = 1;

    /**
     * 最小比例
     */
    private float minScale = 0.5f;

    /**
     * 最大比例
     */
    private float maxScale = 4f;

    private ScaleGestureDetector scaleGestureDetector;

    private GestureDetector gestureDetector;

    /**
     * Copy-on-write, so a listener can be added while a tap is being dispatched without breaking
     * the loop.
     */
    private CopyOnWriteArrayList<ActionListener> mActionListenerList;

    private MotionEvent mActionDownEvent;

    private List<MatrixView> matrixViewList;

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A starting zoom of 1 matches the default initScale, so the first pinch begins with a
        // ratio of 1.
        endScale = 1;
        init(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        endScale = 1;
        init(context);
    }

    public ScaleLayout(Context context) {
        super(context);
        endScale = 1;
        init(context);
    }


    private void init(Context context) {
        matrixViewList = new ArrayList<>();
        // Setting a click listener makes the layout clickable, so super.onTouchEvent claims the
        // down event and the rest of the gesture keeps arriving here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mActionListenerList = new CopyOnWriteArrayList<>();
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap sets the stored zoom back to initScale. The views are not rescaled
                // here; only the listeners are told.
                endScale = initScale;
                for (ActionListener listener : mActionListenerList) {
                    listener.onDoubleClick();
                }

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (ActionListener listener : mActionListenerList) {
                    listener.onSingleClick(e.getX(), e.getY());
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the content with the finger.
                for (MatrixView matrixView : matrixViewList) {
                    matrixView.postTranslate(-distanceX, -distanceY);
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    public void addMatrixView(MatrixView view) {
        if (null != view) {
            matrixViewList.add(view);
        }
    }

    /**
     * Upper bound for pinch zoom, 4 by default; the lower bound stays at 0.5.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setActionListener(ActionListener actionListener) {
        // Null and duplicate listeners are ignored, so each listener receives each tap once.
        if (null != actionListener && !mActionListenerList.contains(actionListener)) {
            mActionListenerList.add(actionListener);
        }
    }

    /**
     * Also resets the running zoom, so the next pinch starts from initScale and posts a ratio of 1
     * before any finger movement.
     */
    public void setInitScale(float initScale) {
        this.initScale = initScale;
        this.endScale = initScale;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The tap and scroll detector sees every event, including two-finger ones.
        gestureDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        // Only events with exactly two pointers reach the scale detector, and its result is
        // returned. Every case of the switch takes that same path.
        if (count == 2) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                default:
                    return scaleGestureDetector.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

    public interface ActionListener {
        void onSingleClick(float x, float y);

        void onDoubleClick();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Child requests are always forwarded as false, so this layout and its ancestors keep
        // intercepting touch events.
        super.requestDisallowInterceptTouchEvent(false);
    }

    class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative to the start of the pinch, which is why it
            // multiplies endScale. Example: with initScale 1, endScale 2 and factor 3, the result
            // is 6, which is clamped to 4, and the views receive postScale(4).
            PointF pointF = new PointF(detector.getFocusX(), detector.getFocusY());
            tempScale = endScale * detector.getScaleFactor();
            if (tempScale < minScale) {
                tempScale = minScale;
            }
            if (tempScale > maxScale) {
                tempScale = maxScale;
            }
            for (MatrixView matrixView : matrixViewList) {
                matrixView.postScale(tempScale / initScale, pointF);
            }

            // Returning false keeps the detector measuring from the start of the pinch rather than
            // from the last update, which the endScale product relies on.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The clamped zoom of the finished pinch becomes the base for the next one.
            endScale = tempScale;
        }
    }

}
