/*
 * Recolours map pixel lists by room and translates between room colour strings, room ids and
 * normal-to-highlight colour tables. Each lookup walks the room map linearly and parses colour
 * strings with Color.parseColor on every comparison, which throws on strings it cannot parse. Room
 * data comes in two shapes: a map of id to colour string plus a per-room HashMap of settings, or a
 * map of id to RoomColorInfo. When two rooms share a normal colour, the lookups return whichever
 * one the map's iteration order reaches first, and the table builders keep the last one.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.tuya.reactnativesweeper.bean.RoomColorInfo;
import com.tuya.reactnativesweeper.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectAreaUtil {

    /**
     * Keys read from each room's settings map in generateMapDataWithRoomInfo.
     */
    public static String DEFAULTSELECTEDKEY = "defaultSelected";
    public static String NORMALCOLORKEY = "normalColor";
    public static String HIGHLIGHTCOLORKEY = "highlightColor";

    /**
     * 根据房间信息给地图像素重新着色: 默认选中的房间用高亮色, 其余房间用普通色.
     */
    public static List<Integer> generateMapDataWithRoomInfo(List<Integer> data, HashMap<String, String> colorRoomId, HashMap<String, HashMap> selectArea) {
        // If either map is missing or there are no pixels, the input list itself is returned
        // unchanged.
        if (colorRoomId == null || selectArea == null || CollectionUtils.isEmpty(data)) {
            return data;
        }
        // Builds a new list of the same size and leaves the input unmodified.
        List<Integer> resultData = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            int currentPixel = data.get(i);
            //先找到roomId.
            String roomId = getRoomIdWithColor(currentPixel, colorRoomId);
            // Pixels whose colour belongs to no room keep their value.
            if (TextUtils.isEmpty(roomId)) {
                resultData.add(data.get(i));
                continue;
            }
            // Every room id found here must have a settings entry holding all three keys, with a
            // Boolean under defaultSelected and colour strings under the other two.
            HashMap roomInfo = selectArea.get(roomId);
            boolean defaultSelected = (boolean) roomInfo.get(DEFAULTSELECTEDKEY);
            String normalColor = (String) roomInfo.get(NORMALCOLORKEY);
            String highlightColor = (String) roomInfo.get(HIGHLIGHTCOLORKEY);
            int normalColorInt = Color.parseColor(normalColor);
            int highlightColorInt = Color.parseColor(highlightColor);
            // Example: a pixel in a room whose defaultSelected is true is replaced by that room's
            // parsed highlightColor.
            int targetColor = defaultSelected ? highlightColorInt : normalColorInt;
            resultData.add(targetColor);
        }
        return resultData;
    }

    /**
     * 根据颜色获取RoomId. 如果找不到room,返回null.
     *
     * @param color:需要被查找的颜色
     * @param colorRoomId
     * @return
     */
    public static String getRoomIdWithColor(int color, HashMap<String, String> colorRoomId) {
        // Compares against the parsed colour values and skips entries whose value is null.
        // colorRoomId must not be null.
        Set<Map.Entry<String, String>> entries = colorRoomId.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String value = entry.getValue();
            if (value != null && Color.parseColor(value) == color) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Like getRoomIdWithColor, but matches RoomColorInfo normal colours and returns the id
     * together with its info. A null map or no match gives null.
     */
    public static Pair<String, RoomColorInfo> getRoomIdByColor(int color, Map<String, RoomColorInfo> colorRoomId) {
        if (colorRoomId == null) {
            return null;
        }
        Set<Map.Entry<String, RoomColorInfo>> entries = colorRoomId.entrySet();
        Iterator<Map.Entry<String, RoomColorInfo>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, RoomColorInfo> entry = iterator.next();
            String normalValue = entry.getValue().getNormalColor();
            if (Color.parseColor(normalValue) == color) {
                return new Pair<>(entry.getKey(), entry.getValue());
            }
        }
        return null;
    }

    /**
     * 1.默认选中的房间, 遍历房间颜色, 判断该房间是否是默认选中状态, 如果是就取出normarColor和hightColor,放到map中,告知返回.
     *
     * @param colorRoomId
     * @return
     */
    public static Map<Integer, Integer> getSelectAreaColorMap(HashMap<String, RoomColorInfo> colorRoomId) {
        // A null map gives an empty table rather than null.
        if (colorRoomId == null) {
            return new HashMap<>();
        }
        Set<Map.Entry<String, RoomColorInfo>> entries = colorRoomId.entrySet();
        Iterator<Map.Entry<String, RoomColorInfo>> iterator = entries.iterator();
        Map<Integer, Integer> result = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<String, RoomColorInfo> entry = iterator.next();
            RoomColorInfo roomColorInfo = entry.getValue();
            // Only default-selected rooms enter the table, keyed by their parsed normal colour
            // with the parsed highlight colour as the value.
            if (roomColorInfo.isDefaultSelected()) {
                result.put(Color.parseColor(roomColorInfo.getNormalColor()), Color.parseColor(roomColorInfo.getHighlightColor()));
            }
        }
        return result;
    }

    /**
     * 根据普通颜色,拿到高亮选中颜色.
     *
     * @param normalColor
     * @param colorRoomId
     * @return
     */
    public static Integer getHighlightColor(int normalColor, HashMap<String, RoomColorInfo> colorRoomId) {
        // Returns the highlight colour of the first room whose normal colour matches, or null when
        // none matches. colorRoomId must not be null.
        Set<Map.Entry<String, RoomColorInfo>> entries = colorRoomId.entrySet();
        Iterator<Map.Entry<String, RoomColorInfo>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, RoomColorInfo> entry = iterator.next();
            RoomColorInfo info = entry.getValue();
            if (Color.parseColor(info.getNormalColor()) == normalColor) {
                return Color.parseColor(info.getHighlightColor());
            }
        }
        return null;
    }


    /**
     * 拿到所有的房间的normal和高亮的颜色表.
     *
     * @param colorRoomId
     * @return
     */
    public static Map<Integer, Integer> getAllSelectColorMap(HashMap<String, RoomColorInfo> colorRoomId) {
        // Builds the same table as getSelectAreaColorMap, but for every room regardless of
        // defaultSelected. colorRoomId must not be null.
        Set<Map.Entry<String, RoomColorInfo>> entries = colorRoomId.entrySet();
        Iterator<Map.Entry<String, RoomColorInfo>> iterator = entries.iterator();
        Map<Integer, Integer> result = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<String, RoomColorInfo> entry = iterator.next();
            RoomColorInfo roomColorInfo = entry.getValue();
            result.put(Color.parseColor(roomColorInfo.getNormalColor()), Color.parseColor(roomColorInfo.getHighlightColor()));
        }
        return result;
    }
}
