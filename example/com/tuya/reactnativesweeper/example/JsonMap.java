/*
 * Builds React Native maps from alternating keys and values and prints them as JSON. plain
 * recursively turns React maps and arrays into HashMaps and ArrayLists, and both JsonMap and
 * JsonArray use it in toString.
 */
package com.tuya.reactnativesweeper.example;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Host example: a React Native map that prints as JSON, as React Native's native maps do. */
public class JsonMap extends JavaOnlyMap {
    /** Keys and values in turn; numbers become JS numbers (doubles). */
    public static JsonMap of(Object... keysAndValues) {
        JsonMap map = new JsonMap();
        // Steps two at a time, so the argument count must be even; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Every key must be a String, otherwise the cast throws ClassCastException.
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof ReadableMap) {
                map.putMap(key, (ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                map.putArray(key, (ReadableArray) value);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Recurses through any depth of nesting, so fastjson receives only HashMaps, ArrayLists and
     * leaf values; any other value, including null, is returned as it is.
     */
    static Object plain(Object value) {
        if (value instanceof ReadableMap) {
            Map<String, Object> map = new HashMap<>();
            // Each value from toHashMap is converted again, because a nested map or array can
            // still be a React type.
            for (Map.Entry<String, Object> e : ((ReadableMap) value).toHashMap().entrySet()) {
                map.put(e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof ReadableArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : ((ReadableArray) value).toArrayList()) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(plain(this));
    }
}
