/*
 * Keeps a list of virtual wall line views, each also added as a full-size child so the list and
 * the children stay in step. A wall is added from a two-point barrier or left empty for drawing.
 * Adding is refused while any wall reports a draw mode other than 4, and it also stops when the
 * chosen manager has no wall data. That data becomes the line colour. Pan, scale and animated
 * transforms are forwarded to every wall. Selecting a wall makes it the only editable one and
 * brings it to the front, while a touch on the layout itself clears edit mode on all walls.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.virtualwall;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.manager.MapStateManager;
import com.tuya.reactnativesweeper.manager.SweepMapManager;
import com.tuya.reactnativesweeper.view.sweepercommon.Transformable;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟墙布局view
 *
 */

public class VirtualWallLayout extends FrameLayout implements Transformable {

  private static final String TAG = "VirtualWallLayout";
  //线条集合
  private List<VirtualWallLineView> walls;


  public VirtualWallLayout(@NonNull Context context) {
    this(context, null);
  }

  public VirtualWallLayout(@NonNull Context context,
      @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VirtualWallLayout(@NonNull Context context,
      @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initWalls();

  }

  private void initWalls() {
    walls = new ArrayList<>();
  }

  /**
   * An empty list returns false. Otherwise any wall whose draw mode is not 4 makes this true.
   */
  private boolean hasUnfinishedWall() {
    if (walls.isEmpty()) {
      return false;
    }
    boolean reply = false;
    for (VirtualWallLineView item : walls) {
      if (item.getDrawMode() != 4) {
        reply = true;
      }
    }
    return reply;
  }

  private void addWall(PointF start, PointF end, float preScale, boolean useMainManager) {
    if (hasUnfinishedWall()) {
      L.w(TAG, "haveNotFinishWall  so do nothing");
      return;
    }
    String virtualData;
    if (useMainManager) {
      virtualData = MapStateManager.getInstance().getVirtualWallData();
    } else {
      virtualData = SweepMapManager.getInstance().getVirtualWallData();
    }
    if (TextUtils.isEmpty(virtualData)) {
      return;
    }
    // The zoom factor always comes from MapStateManager, even when useMainManager is false.
    final VirtualWallLineView line = new VirtualWallLineView(getContext());
    line.setPreScale(preScale);
    line.setZoomFactor(MapStateManager.getInstance().getExtras());

    // The listener captures this line, so removal drops exactly it from both the list and the view
    // tree.
    line.setOnActionListener(new WallActionListener() {
      @Override
      public void onRemove() {
        walls.remove(line);
        removeView(line);
        requestLayout();
      }


      @Override
      public void onSelect(VirtualWallLineView view) {
        // Walls other than the selected one are set non-editable by their index in the list.
        int targetIndex = walls.indexOf(view);
        view.setEditable(true, true);
        view.bringToFront();

        int size = walls.size();
        for (int i = 0; i < size; i++) {
          VirtualWallLineView item = walls.get(i);
          if (item != null && targetIndex != i) {
            item.setEditable(false, true);
          }
        }
      }

    });

    // A wall given both points is placed and shown non-editable. A null point leaves it empty.
    if (start != null && end != null) {
      line.setStartAndEnd(start, end);
      line.setEditable(false, false);
    }

    line.setColor(virtualData);

    walls.add(line);
    addView(line, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    requestLayout();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    for (VirtualWallLineView item : walls) {
      item.setEditable(false, true);
    }

    return super.onTouchEvent(event);
  }

  @Override
  public void postTranslate(float dx, float dy) {
    for (VirtualWallLineView item : walls) {
      item.translate(dx, dy);
    }
  }

  @Override
  public void postScale(float scale, PointF pivot) {
    for (VirtualWallLineView item : walls) {
      item.scale(scale, pivot);
    }
  }


  /**
   * Always reads wall data from MapStateManager.
   */
  public void loadWalls(List<List<PointF>> barriers, float preScale) {
    replaceWalls(barriers, preScale, true);
  }

  public void replaceWalls(List<List<PointF>> barriers, float preScale, boolean useMainManager) {
    // Existing walls are cleared first, so an empty or null barrier list leaves none.
    clearWalls();

    if (CollectionUtils.isEmpty(barriers)) {
      return;
    }

    for (List<PointF> barrier : barriers) {
      // Barriers without exactly two points are skipped, and each remaining wall still passes
      // through the checks in addWall.
      if (barrier.size() != 2) {
        continue;
      }

      addWall(barrier.get(0), barrier.get(1), preScale, useMainManager);
    }
  }

  public void addEmptyWall(float preScale, boolean useMainManager) {
    addWall(null, null, preScale, useMainManager);
  }

  /**
   * Returns each wall's points in list order.
   */
  public List<List<PointF>> getPointInfo() {
    List<List<PointF>> data = new ArrayList<>();
    for (VirtualWallLineView item : walls) {
      data.add(item.getStartAndEndPoint());
    }
    return data;
  }

  public void clearWalls() {
    if (walls.isEmpty()) {
      return;
    }
    walls.clear();
    removeAllViews();
    requestLayout();
  }

  /**
   * Every wall animates the same matrix independently.
   */
  @Override
  public void applyMatrix(Matrix matrix) {
    for (VirtualWallLineView item : walls) {
      item.animateTransform(matrix);
    }
  }


}
