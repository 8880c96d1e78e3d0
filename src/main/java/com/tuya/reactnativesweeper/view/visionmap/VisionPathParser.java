/*
 * Turns a list of map points into the outline of the area they cover. Each distinct point becomes
 * a square cell of side dia centred on point times dia, and each cell edge is keyed by its
 * midpoint in grid units. An edge that two neighbouring cells share arrives twice under the same
 * key, is flagged and is left out. The path therefore keeps only edges that border uncovered
 * space, each drawn as a separate segment.
 */
package com.tuya.reactnativesweeper.view.visionmap;

import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tuya.reactnativesweeper.bean.MapLineInfo;
import com.tuya.reactnativesweeper.utils.CollectionUtils;
import com.tuya.reactnativesweeper.view.pointMap.MapPoint;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 对MapPoint的处理
 */
public class VisionPathParser {

    /**
     * 根据直径解析点，生成方格轮廓的Path
     *
     * @param list path point
     * @param dia  直径
     * @return Path，列表为空或直径无效时返回null
     */
    public static Path parseHistoryPath(List<MapPoint> list, float dia) {
        if (CollectionUtils.isEmpty(list) || dia <= 0) {
            L.w("VisionHistoryPointParse", "parsePoint dia or  list empty ");
            return null;
        }
        L.i("VisionHistoryPointParse", "STEP1 parsePoint  before size=" + list.size());
        // Duplicates must be removed first, using MapPoint's equals and hashCode; otherwise a
        // repeated cell would meet its own edges again and have all four flagged away. Insertion
        // order is kept.
        LinkedHashSet<MapPoint> pointSet = new LinkedHashSet<>(list.size());
        //去掉相同的地图点
        pointSet.addAll(list);

        L.i("VisionHistoryPointParse", "STEP2 parsePoint  after size=" + pointSet.size());
        //生成每个点的方格边线，相邻方格共用的边被标记，不再绘制
        Map<String, MapLineInfo> lineMap = new HashMap<>();

        for (MapPoint point : pointSet) {
            List<MapLineInfo> lineInfos = buildCellEdges(point, dia);
            for (MapLineInfo info : lineInfos) {
                String key = info.getKey();
                if (TextUtils.isEmpty(key)) {
                    L.w("VisionHistoryPointParse", "MapLineInfo continue -- ");
                    continue;
                }
                MapLineInfo existingLine = lineMap.get(key);
                // The first sighting of a key stores the edge; any later sighting only flags the
                // stored one as shared.
                if (existingLine == null) {
                    lineMap.put(key, info);
                } else {
                    existingLine.setFlag(true);
                }
            }
        }
        L.i("VisionHistoryPointParse", "STEP3 parsePoint  LINE MAP size=" + lineMap.size());
        int count = 0;
        Path path = new Path();
        // HashMap iteration decides the segment order, so edges come out unordered; each is its
        // own moveTo and lineTo.
        for (Map.Entry<String, MapLineInfo> entry : lineMap.entrySet()) {
            MapLineInfo info = entry.getValue();
            // Example: points (2, 3) and (2, 4) give eight edges, but the bottom of the first and
            // the top of the second share the key for x 2, y 3.5, so six segments remain.
            if (info.isFlag()) {
                continue;
            }
            count++;
            PointF start = info.getStart();
            PointF end = info.getEnd();
            path.moveTo(start.x, start.y);
            path.lineTo(end.x, end.y);
        }
        L.i("VisionHistoryPointParse", "STEP4 parsePoint final LINE MAP size=" + count);
        return path;
    }

    /**
     * 生成当前点所在方格的四条边
     *
     * @param point 地图point
     */
    private static List<MapLineInfo> buildCellEdges(MapPoint point, float dia) {
        //方格的半边长
        float halfDia = dia / 2;
        // The cell is centred on point * dia with side dia. For point (2,3) and dia 10
        // this gives left 15, top 25, right 25, bottom 35.
        float left = point.getX() * dia - halfDia;
        float top = point.getY() * dia - halfDia;
        float right = point.getX() * dia + halfDia;
        float bottom = point.getY() * dia + halfDia;
        PointF leftTop = new PointF(left, top);
        PointF rightTop = new PointF(right, top);
        PointF rightBottom = new PointF(right, bottom);
        PointF leftBottom = new PointF(left, bottom);
        //上右下左
        String topKey = point.getX() + "_" + (point.getY() - 0.5f);
        // The keys are edge midpoints in grid units built as text, so adjacent cells name a shared
        // edge alike only when their float arithmetic gives the same text.
        String rightKey = (point.getX() + 0.5f) + "_" + point.getY();
        String bottomKey = point.getX() + "_" + (point.getY() + 0.5f);
        String leftKey = (point.getX() - 0.5f) + "_" + point.getY();
        List<MapLineInfo> lines = new ArrayList<>();
        lines.add(createLine(leftTop, rightTop, topKey));
        lines.add(createLine(rightTop, rightBottom, rightKey));
        lines.add(createLine(rightBottom, leftBottom, bottomKey));
        lines.add(createLine(leftBottom, leftTop, leftKey));
        return lines;
    }

    /**
     * 创建线段
     *
     * @param start 开始
     * @param end   结束
     * @param key   key
     */
    private static MapLineInfo createLine(PointF start, PointF end, String key) {
        MapLineInfo info = new MapLineInfo(start, end);
        info.setKey(key);
        return info;
    }
}
