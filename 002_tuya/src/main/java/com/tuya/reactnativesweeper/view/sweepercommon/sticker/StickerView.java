/*
 * Draws one rectangular sticker frame over the map and lets the user drag it, resize it from one
 * corner icon, or remove it with the other icon. Touches are handled only while the shared map
 * state equals this view's areaType. ACTION_DOWN picks a mode and snapshots the frame matrix, and
 * each move then applies a fresh transform of that snapshot. When a positive "factor" option is
 * set, the frame is labelled with its width and height in metres, taken from map-space corner
 * distances. The Builder sets fields on a view it has already constructed.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tuya.reactnativesweeper.anim.MatrixAnimator;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.manager.SweepMapManager;
import com.tuya.reactnativesweeper.view.sweepercommon.DimenUtil;
import com.tuya.reactnativesweeper.view.sweepercommon.Marker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerView extends AppCompatImageView
    implements MapStateManager.StateListener {

  private static final String L_COLOR = "color";
  private static final String L_FONT = "font";
  private static final String L_FACTOR = "factor";

  private StickerFrame sticker;

  private boolean editable;

  private Context context;

  /**
   * Still true when init() runs from the constructor, so the manager always starts as
   * MapStateManager, and Builder.useMainManager must reassign it.
   */
  private boolean useMainManager = true;

  private StickerIcon startDecor;
  private StickerIcon endDecor;

  private StickerActionListener actionListener;

  private Marker manager;

  private Paint areaPaint;

  private HashMap<String, Object> options;

  private int areaType;

  /**
   * baseMatrix is the frame matrix saved at ACTION_DOWN. workMatrix is rebuilt from it on every
   * move, so gesture offsets replace each other instead of adding up.
   */
  private Matrix baseMatrix = new Matrix();
  private Matrix workMatrix = new Matrix();


  private static final int NONE = 0;
  private static final int DRAG = 1;
  private static final int ZOOM = 2;

  private int touchMode;

  private PointF pivot = new PointF();
  /**
   * Absolute scale last applied by scaleAt, so the next call posts only the ratio. scaleAt(2) from
   * 1 posts 2, and a following scaleAt(3) posts 1.5.
   */
  float currentScale = 1;
  /**
   * Set from the "factor" option in onDraw just before formatLength reads it.
   */
  private float zoomFactor;

  private float downX, downY;
  private float startDistX, startDistY;

  private boolean moved;

  public StickerView(Context context) {
    this(context, null);
  }

  public StickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;
    init();
  }

  private void init() {
    setScaleType(ScaleType.MATRIX);
    sticker = new StickerFrame();
    // Registered for every instance, so any map state change repaints the view and shows or hides
    // the size label.
    MapStateManager.getInstance().addStateListener(this);
    if (useMainManager) {
      manager = MapStateManager.getInstance();
    } else {
      manager = SweepMapManager.getInstance();
    }
  }

  /**
   * Built once and cached, so later changes to options do not restyle it. It is only reached after
   * onDraw has checked that options is non-null.
   */
  private Paint getAreaSizePaint() {
    if (areaPaint != null) {
      return areaPaint;
    }
    areaPaint = new Paint();
    if (options.containsKey(L_COLOR)) {
      areaPaint.setColor(Color.parseColor((String) options.get(L_COLOR)));

    } else {
      areaPaint.setColor(Color.WHITE);
    }
    if (options.containsKey(L_FONT)) {
      // The font option must be a boxed Double. It is treated as dp, and the fallback of 18 is
      // applied as a raw size.
      double fontSize = (double) options.get(L_FONT);
      areaPaint.setTextSize(DimenUtil.dpToPx(context, (int) fontSize));
    } else {
      areaPaint.setTextSize(18);
    }
    areaPaint.setStrokeWidth(3);
    return areaPaint;
  }

  private boolean hitTest(StickerFrame sticker, MotionEvent event) {
    return sticker.getBounds().contains(event.getX(), event.getY());
  }

  /**
   * Accepts a candidate matrix only if the frame size reported by StickerFrame.getSize exceeds 30
   * on both axes.
   */
  private boolean isLargeEnough(Matrix m) {
    Pair<Float, Float> size = this.sticker.getSize(m);

    if (size.first > 30 && size.second > 30) {
      return true;
    }

    return false;
  }

  /**
   * Converts both screen points to map coordinates and returns b.x minus a.x. verticalDistance
   * below subtracts the other way, a.y minus b.y.
   */
  private float horizontalDistance(PointF a, PointF b) {
    return MapStateManager.getInstance().toMapPoint(b).x - MapStateManager.getInstance()
        .toMapPoint(a).x;
  }

  private float verticalDistance(PointF a, PointF b) {

    return MapStateManager.getInstance().toMapPoint(a).y - MapStateManager.getInstance()
        .toMapPoint(b).y;
  }

  /**
   * Multiplies by zoomFactor and keeps one decimal, so a length of 25 with factor 0.1 gives "2.5".
   */
  private String formatLength(float length) {
    DecimalFormat df = new DecimalFormat("0.0");
    return df.format(length * zoomFactor);
  }

  public static Builder create(Context context) {
    return new Builder(context);
  }

  public void setOnStickerActionListener(StickerActionListener listener) {
    actionListener = listener;
  }

  /**
   * Posts onto the frame's live matrix, so the offset stacks on top of any earlier gesture or
   * animation.
   */
  public void translate(float dx, float dy) {
    this.sticker.getMatrix().postTranslate(dx, dy);
    invalidate();
  }

  /**
   * Divides by currentScale so the caller can pass absolute scales. The pivot is in view
   * coordinates.
   */
  public void scaleAt(float scale, PointF pivot) {
    float delta = scale / this.currentScale;
    this.sticker.getMatrix().postScale(delta, delta, pivot.x, pivot.y);
    invalidate();
    currentScale = scale;
  }

  /**
   * The target is the current matrix followed by transform. Each animation step replaces the frame
   * matrix, and at the end currentScale resets to 1 so later scaleAt calls start from the new
   * matrix.
   */
  public void animateTo(Matrix transform) {
    Matrix target = new Matrix();
    target.set(this.sticker.getMatrix());
    target.postConcat(transform);

    ValueAnimator matrixAnim = new MatrixAnimator(this.sticker.getMatrix(), target);
    ((MatrixAnimator) matrixAnim).setListener(new MatrixAnimator.MatrixAnimationListener() {
      @Override
      public void onAnimationUpdate(Matrix matrix) {
        sticker.setMatrix(matrix);
        invalidate();
      }

      @Override
      public void onAnimationEnd() {
        currentScale = 1;
      }
    });
    matrixAnim.start();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (this.sticker == null) {
      return;
    }

    this.sticker.draw(canvas);

    PointF controlPoint = sticker.getSecondCorner();
    PointF removePoint = sticker.getThirdCorner();

    // The remove icon sits on the second corner and the resize icon on the third. Both are drawn,
    // and therefore usable, only in edit mode.
    if (editable) {
      if (startDecor != null) {
        startDecor.draw(canvas, controlPoint.x, controlPoint.y);
      }
      if (endDecor != null) {
        endDecor.draw(canvas, removePoint.x, removePoint.y);
      }
    }
    // The label appears only in the matching map state with a positive factor. A missing factor or
    // a factor of zero hides it.
    if (MapStateManager.getInstance().getState() == areaType &&
        options != null && options.containsKey(L_FACTOR) && ((double) options.get(L_FACTOR) > 0)) {
      zoomFactor = new BigDecimal((double) options.get(L_FACTOR)).floatValue();
      // Width runs from the fourth to the third corner and height from the fourth to the first,
      // e.g. "2.5 x 1.2m".
      String text =
          formatLength(horizontalDistance(this.sticker.getFourthCorner(),
              this.sticker.getThirdCorner())) + " x " + formatLength(
              verticalDistance(this.sticker.getFourthCorner(), this.sticker.getFirstCorner())) + "m";
      // Half the text width is subtracted so the label is centred between the fourth and third
      // corners, 40 px below the fourth.
      float textLen = getAreaSizePaint().measureText(text) / 2;
      canvas.drawText(text,
          (this.sticker.getFourthCorner().x + this.sticker.getThirdCorner().x) / 2 - textLen,
          this.sticker.getFourthCorner().y + 40,
          getAreaSizePaint());
    }

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false in other states lets touches fall through to views underneath.
    if (MapStateManager.getInstance().getState() != areaType) {
      return false;
    }
    boolean handled = true;
    // Reset on every event, so onStickerSelect fires only on an ACTION_DOWN that lands on the
    // frame body.
    moved = false;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();

        if (this.sticker == null) {
          return false;
        }

        // Icons are checked before the body, so a tap on an icon that overlaps the frame removes
        // or resizes it instead of dragging it.
        if (startDecor != null && startDecor.hitTest(event) && editable) {
          if (actionListener != null) {
            actionListener.onStickerRemove(this);
          }
          touchMode = NONE;
        } else if (endDecor != null && endDecor.hitTest(event) && editable) {
          touchMode = ZOOM;

          baseMatrix.set(this.sticker.getMatrix());
          pivot = this.sticker.getFirstCorner();
          startDistX = this.sticker.getTouchDeltaX(event, pivot);
          startDistY = this.sticker.getTouchDeltaY(event, pivot);
        } else if (hitTest(this.sticker, event)) {
          handled = true;
          moved = true;

          touchMode = DRAG;

          baseMatrix.set(this.sticker.getMatrix());
        } else {
          // Returning false from ACTION_DOWN means Android sends this view no further events of
          // that gesture.
          handled = false;
        }
        break;

      case MotionEvent.ACTION_MOVE:
        if (touchMode == ZOOM) {
          workMatrix.set(baseMatrix);
          // The per-axis ratio of the current offset to the starting one; an offset of 150 against
          // 100 scales by 1.5.
          float scaleX = this.sticker.getTouchDeltaX(event, pivot) / startDistX;
          float scaleY = this.sticker.getTouchDeltaY(event, pivot) / startDistY;
          workMatrix.postScale(scaleX, scaleY, pivot.x, pivot.y);

          // A result that is too small is dropped, so the frame keeps its last accepted size.
          if (isLargeEnough(workMatrix)) {
            this.sticker.getMatrix().set(workMatrix);
            invalidate();
          }
        } else if (touchMode == DRAG) {

          // The offset is measured from the down point, not from the previous move.
          workMatrix.set(baseMatrix);
          workMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
          this.sticker.getMatrix().set(workMatrix);
          invalidate();
        }
        break;
      case MotionEvent.ACTION_UP:
        // pivot is cleared and is set again only by the next resize touch.
        touchMode = NONE;
        pivot = null;
        break;

      case MotionEvent.ACTION_POINTER_UP:
        touchMode = NONE;
        pivot = null;
        break;

      default:
        break;
    }

    if (moved && actionListener != null) {
      actionListener.onStickerSelect(this);
    }

    return handled;
  }

  public void setEdit(boolean target) {
    editable = target;
    postInvalidate();
  }

  /**
   * Corners are returned in first to fourth order, each from the frame's current matrix.
   */
  public List<PointF> getPointInfo() {
    List<PointF> pointList = new ArrayList<>();
    pointList.add(sticker.getFirstCorner());
    pointList.add(sticker.getSecondCorner());
    pointList.add(sticker.getThirdCorner());
    pointList.add(sticker.getFourthCorner());
    return pointList;
  }

  public StickerFrame getSticker() {
    return sticker;
  }

  /**
   * postInvalidate is used because, unlike invalidate, it may be called from outside the UI
   * thread.
   */
  @Override
  public void onStateChanged(int state) {
    postInvalidate();
  }

  /**
   * Creates the view immediately, and each setter writes directly to it. build() returns that same
   * instance every time.
   */
  public static class Builder {

    private StickerView view;

    private Builder(Context context) {
      view = new StickerView(context);
    }

    public Builder editable(boolean editable) {
      view.editable = editable;

      return this;
    }

    public Builder layoutParams(FrameLayout.LayoutParams params) {
      view.setLayoutParams(params);

      return this;
    }

    /**
     * Sets the baseline that scaleAt divides by.
     */
    public Builder scale(float scale) {
      view.currentScale = scale;
      return this;
    }

    public Builder areaType(int areaType) {
      view.areaType = areaType;
      return this;
    }

    public Builder endDecor(StickerIcon endDecor) {
      view.endDecor = endDecor;

      return this;
    }

    public Builder startDecor(StickerIcon startDecor) {
      view.startDecor = startDecor;
      return this;
    }

    public Builder label(String fillColor) {
      view.sticker.setFillColor(fillColor);
      return this;
    }

    public Builder points(List<PointF> points) {
      view.sticker.setPoints(points);

      return this;
    }

    public Builder options(HashMap<String, Object> options) {
      view.options = options;
      return this;
    }

    /**
     * Both fields are updated because the constructor has already chosen a manager.
     */
    public Builder useMainManager(boolean target) {
      view.useMainManager = target;
      view.manager = target ? MapStateManager.getInstance() : SweepMapManager.getInstance();
      return this;
    }

    public StickerView build() {
      return view;
    }
  }

}
