/*
 * Converts map pixel data between a flat row-major list and a grid indexed [x][y], flood-fills the
 * region connected to a touched cell, median-filters pixels, and maps points between view
 * matrices. One shared instance holds the grid size, the transparent value and newArray, the
 * fill's output grid. initSize must run first: it sets the dimensions used by transToDoubleArray,
 * trans and the neighbour checks, and it allocates a fresh newArray. trans drives getNearbyPoint,
 * which marks cells in newArray through the four neighbour methods, and then flattens newArray
 * back into list order.
 */
package com.tuya.reactnativesweeper.util;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.tuya.smart.android.common.utils.L;

import java.util.Arrays;
import java.util.List;

public class PointUtil {


    private static String TAG = "PointUtil";



    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the constructed
     * object visible to other threads once it is assigned.
     */
    private volatile static PointUtil instance = null;

    /**
     * Fill result indexed [x][y], where 0 means not yet visited. It keeps its contents across
     * trans calls until initSize allocates a new one.
     */
    private int[][] newArray;

    private int height;

    private int width;

    /**
     * Pixel value treated as empty: the fill does not cross it, and trans writes it into cells the
     * fill did not reach.
     */
    private int transparent;

    public static PointUtil getInstance() {
        if (null == instance) {
            synchronized (PointUtil.class) {
                if (null == instance) {
                    instance = new PointUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Must be called before the other grid methods; every later call drops the previous fill
     * result.
     */
    public void initSize(int width, int height, int transparent) {
        this.width = width;
        this.height = height;
        this.transparent = transparent;
        newArray = new int[width][height];
    }


    /**
     * Reads dataList row by row into array[x][y], so dataList must hold at least width*height
     * values. With width 3, list index 7 becomes array[1][2].
     */
    public int[][] transToDoubleArray(List<Integer> dataList) {

        int[][] array = new int[width][height];

        for (int i = 0; i < height; i++) {

            for (int j = 0; j < width; j++) {

                array[j][i] = dataList.get(i * width + j);

            }

        }


        return array;

    }


    //把2D数组转化为一个
    public int[] trans(int[][] array, ScreenPoint screenPoint) {
        // The fill runs first. Any exception it throws is printed, and the partly filled newArray
        // is still converted below.
        try {
            getNearbyPoint(array, screenPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int[] arrays = new int[height * width];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                // Unvisited cells become transparent. This also rewrites newArray itself, so when
                // transparent is not 0 those cells count as visited in a later fill.
                if (newArray[i][j] == 0) {
                    newArray[i][j] = transparent;
                }

                // Output is row-major from newArray, the inverse of transToDoubleArray: width 4,
                // x=1, y=2 goes to index 9.
                arrays[j * width + i] = newArray[i][j];
            }
        }
        return arrays;
    }


    //递归寻点.
    public void getNearbyPoint(int[][] array, ScreenPoint point) {

        // Four-way recursive fill. Each cell is marked before its recursion, so it is visited once;
        // recursion depth grows with the size of the connected region.
        ScreenPoint leftPoint = getLeftPoint(array, point);
        ScreenPoint rightPoint = getRightPoint(array, point);
        ScreenPoint topPoint = getTopPoint(array, point);
        ScreenPoint bottomPoint = getBottomPoint(array, point);

        if (null != leftPoint) {
            L.d(TAG, "leftPoint: x:" + leftPoint.x + " y:" + leftPoint.y);
            newArray[leftPoint.x][leftPoint.y] = array[leftPoint.x][leftPoint.y];
            getNearbyPoint(array, leftPoint);
        }

        if (null != rightPoint) {
            L.d(TAG, "rightPoint: x:" + rightPoint.x + " y:" + rightPoint.y);
            newArray[rightPoint.x][rightPoint.y] = array[rightPoint.x][rightPoint.y];
            getNearbyPoint(array, rightPoint);
        }

        if (null != topPoint) {
            L.d(TAG, "topPoint: x:" + topPoint.x + " y:" + topPoint.y);
            newArray[topPoint.x][topPoint.y] = array[topPoint.x][topPoint.y];
            getNearbyPoint(array, topPoint);
        }

        if (null != bottomPoint) {
            L.d(TAG, "bottomPoint: x:" + bottomPoint.x + " y:" + bottomPoint.y);
            newArray[bottomPoint.x][bottomPoint.y] = array[bottomPoint.x][bottomPoint.y];
            getNearbyPoint(array, bottomPoint);
        }
        return;
    }

    public void getNearbyPointN(int[][] array, ScreenPoint point) {
        for (int j = 0; j < height; j++) {

        }
    }

    /**
     * Returns the cell to the left only when it lies inside the grid, is not transparent in array
     * and is still 0 in newArray; otherwise it returns null. The right, top and bottom methods
     * apply the same test in their own direction.
     */
    public ScreenPoint getLeftPoint(int[][] array, ScreenPoint pointF) {
        if (pointF.x - 1 < 0) {
            return null;
        }
        if (array[pointF.x - 1][pointF.y] != transparent) {
            if (newArray[pointF.x - 1][pointF.y] == 0) {
                return new ScreenPoint(pointF.x - 1, pointF.y);
            }
        }
        return null;
    }

    public ScreenPoint getRightPoint(int[][] array, ScreenPoint pointF) {
        if (pointF.x + 1 >= width) {
            return null;
        }
        if (array[pointF.x + 1][pointF.y] != transparent) {
            if (newArray[pointF.x + 1][pointF.y] == 0) {
                return new ScreenPoint(pointF.x + 1, pointF.y);
            }
        }
        return null;
    }


    public ScreenPoint getTopPoint(int[][] array, ScreenPoint pointF) {

        if (pointF.y - 1 < 0) {
            return null;
        }

        if (array[pointF.x][pointF.y - 1] != transparent) {
            if (newArray[pointF.x][pointF.y - 1] == 0) {
                return new ScreenPoint(pointF.x, pointF.y - 1);
            }
        }
        return null;
    }


    public ScreenPoint getBottomPoint(int[][] array, ScreenPoint pointF) {

        if (pointF.y + 1 >= height) {
            return null;
        }

        if (array[pointF.x][pointF.y + 1] != transparent) {
            if (newArray[pointF.x][pointF.y + 1] == 0) {
                return new ScreenPoint(pointF.x, pointF.y + 1);
            }
        }
        return null;
    }

    /**
     * Euclidean distance: (0,0) and (3,4) give 5. A null point yields Double.MAX_VALUE, so it
     * compares as farther away than any real distance.
     */
    public double getPointsDistance(PointF p1, PointF p2) {
        if (p1 == null || p2 == null) {
            L.i("getPointsDistance", "input point not null");
            return Double.MAX_VALUE;
        }
        double a = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
        return a;
    }


    /**
     * 3x3 median filter over a row-major pixel list of w by h, so pix must hold w*h values. Border
     * pixels are copied unchanged because they lack a full neighbourhood.
     */
    public int[] medianFiltering(List<Integer> pix, int w, int h) {
        int[] newpix = new int[w * h];
        int[] temp = new int[9];
        int r = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || x == w - 1 || y == 0 || y == h - 1) {
                    newpix[y * w + x] = pix.get(y * w + x);
                } else {
                    // 中值滤波处理块
                    temp[0] = pix.get((x - 1) + (y - 1) * w);
                    temp[1] = pix.get((x) + (y - 1) * w);
                    temp[2] = pix.get((x + 1) + (y - 1) * w);
                    temp[3] = pix.get((x - 1) + (y) * w);
                    temp[4] = pix.get((x) + (y) * w);
                    temp[5] = pix.get((x + 1) + (y) * w);
                    temp[6] = pix.get((x - 1) + (y + 1) * w);
                    temp[7] = pix.get((x) + (y + 1) * w);
                    temp[8] = pix.get((x + 1) + (y + 1) * w);
                    // Once the nine samples are sorted, index 4 holds the median. For the values 1
                    // to 9 in any order, it picks 5.
                    Arrays.sort(temp);
                    r = temp[4];
                    newpix[y * w + x] = r;
                }
            }
        }
        return newpix;
    }

    /**
     * @param pointF
     * @param oldM   当前使用的matrix
     * @param newM   需要转到这个matirx视图下
     * @return
     */
    public PointF transformPointWithM(PointF pointF, Matrix oldM, Matrix newM) {
        // If either matrix is missing, the input point object itself is returned.
        if (oldM == null || newM == null) {
            return pointF;
        }
        float[] pointArray = new float[]{pointF.x, pointF.y};
        Matrix newRunningMatrix = new Matrix();
        // Example: oldM scales by 2 and newM translates by (10,0). The point (40,20) maps back to
        // (20,10) and then to (30,10).
        oldM.invert(newRunningMatrix);
        //先转到初始视图
        newRunningMatrix.mapPoints(pointArray);
        //转到新的matrix
        newM.mapPoints(pointArray);
        return new PointF(pointArray[0], pointArray[1]);
    }


    /**
     * A cell of the grid.
     */
    public static class ScreenPoint {
        public int x;
        public int y;

        public ScreenPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
