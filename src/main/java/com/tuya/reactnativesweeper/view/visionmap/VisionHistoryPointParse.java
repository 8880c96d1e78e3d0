/*
 * Turns a list of grid cells into a Path that traces only the outline of the area they cover. Each
 * distinct cell becomes a square of side dia around its centre. Each side of the square is keyed
 * by its midpoint in cell units. A side produced by two neighbouring cells is flagged as shared
 * and left out, so only outer edges are drawn.
 */
package com.tuya.reactnativesweeper.view.visionmap;

import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tuya.reactnativesweeper.bean.MapLineInfo;
import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.util.CollectionUtils;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * desc   : 地图计算工具类
 */
public class VisionHistoryPointParse {

    public static final String TAG = "VisionHistoryPointParse";

    public static Path parsePoint(List<PointInfo> pointList, float dia) {
        // Returns null, not an empty Path, for a null or empty list or a non-positive diameter.
        if (CollectionUtils.isEmpty(pointList) || dia <= 0) {
            L.w(TAG, "parsePoint dia or  list empty ");
            return null;
        }

        L.i(TAG, "STEP1 parsePoint  before size=" + pointList.size());
        // Keeps first-seen order and drops points that are equal under PointInfo's equals, so a
        // repeated cell does not flag its own sides as shared.
        LinkedHashSet<PointInfo> pointSet = new LinkedHashSet<>(pointList.size());
        pointSet.addAll(pointList);
        L.i(TAG, "STEP2 parsePoint  after size=" + pointSet.size());


        Map<String, MapLineInfo> finalLineMap = new HashMap<>();

        for (PointInfo point : pointSet) {
            List<MapLineInfo> lineList = generateLines(point, dia);
            for (MapLineInfo lineInfo : lineList) {
                String key = lineInfo.getKey();
                if (TextUtils.isEmpty(key)) {
                    L.w(TAG, "MapLineInfo continue -- ");
                    continue;
                }

                // Example: cells (1,1) and (1,2) both produce the key for midpoint (1, 1.5), the
                // bottom of the first cell and the top of the second, so the second one flags the
                // stored line.
                MapLineInfo containsLine = finalLineMap.get(key);
                if (null == containsLine) {
                    finalLineMap.put(key, lineInfo);
                } else {
                    // 标记一下重复的线条
                    containsLine.setFlag(true);
                }

            }
        }

        L.i(TAG, "STEP3 parsePoint  LINE MAP size=" + finalLineMap.size());


        int count=0;
        Path path=new Path();
        Set<Map.Entry<String, MapLineInfo>> entries = finalLineMap.entrySet();
        for (Map.Entry<String, MapLineInfo> entry : entries) {
            MapLineInfo lineInfo = entry.getValue();
            // Flagged lines are interior edges between two cells; skipping them leaves only the
            // boundary.
            if(lineInfo.isFlag()){
                continue;
            }

            PointF sPoint = lineInfo.getStart();
            PointF ePoint = lineInfo.getEnd();

            // Each edge is added as its own moveTo/lineTo segment, so the outline is a set of
            // separate strokes rather than closed contours.
            path.moveTo(sPoint.x,sPoint.y);
            path.lineTo(ePoint.x,ePoint.y);
            count++;
        }

        L.i(TAG, "STEP4 parsePoint final LINE MAP size=" + count);

        return path;
    }


    /**
     * Corners are the cell centre times dia, plus or minus half of dia. For example, cell (2,3)
     * with dia 10 spans x 15 to 25 and y 25 to 35. The sides run clockwise from the top-left
     * corner.
     */
    private static List<MapLineInfo> generateLines(PointInfo point, float dia) {
        float halfDia = dia / 2;
        float left = point.getX() * dia - halfDia;
        float top = point.getY() * dia - halfDia;
        float right = point.getX() * dia + halfDia;
        float bottom = point.getY() * dia + halfDia;

        PointF leftTopP = new PointF(left, top);
        PointF rightTopP = new PointF(right, top);
        PointF rightBottomP = new PointF(right, bottom);
        PointF leftBottomP = new PointF(left, bottom);

        // Keys use side midpoints in cell units, not pixels, so neighbouring cells match as long
        // as their float text is identical.
        String topKey = (point.getX() + "_" + (point.getY() - 0.5f));
        String rightKey = (point.getX() + 0.5f + "_" + point.getY());
        String bottomKey = (point.getX() + "_" + (point.getY() + 0.5f));
        String leftKey = (point.getX() - 0.5f + "_" + point.getY());


        List<MapLineInfo> list = new ArrayList<>();
        list.add(generateLine(leftTopP, rightTopP, topKey));
        list.add(generateLine(rightTopP, rightBottomP, rightKey));
        list.add(generateLine(rightBottomP, leftBottomP, bottomKey));
        list.add(generateLine(leftBottomP, leftTopP, leftKey));

        return list;
    }


    private static MapLineInfo generateLine(PointF cp1, PointF cp2, String key) {
        MapLineInfo lineInfo = new MapLineInfo(cp1, cp2);
        lineInfo.setKey(key);
        return lineInfo;
    }


}
