/*
 * Static helpers that move data from Java across the React Native bridge. emitEvent posts a named
 * event through the device event emitter. objectToMap serializes an object with fastjson, parses
 * the text back into a JSONObject and converts it recursively, so a bean's shape in JS follows its
 * JSON form. jsonObjectToMap and jsonArrayToWritableArray call each other for nested objects and
 * arrays, and getDevId reads the devId extra from an activity's intent.
 */
package com.tuya.reactnativesweeper.utils;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

public class BridgeUtils {

    public static void emitEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    public static String getDevId(Activity activity) {
        String devId = "";
        if (activity != null) {
            // Returns "" for a null activity and null when the intent has no devId extra.
            devId = activity.getIntent().getStringExtra("devId");
        }
        return devId;
    }

    public static WritableMap jsonStringToMap(String json) {
        // Null or empty text gives an empty map and is not parsed.
        if (TextUtils.isEmpty(json)) {
            return Arguments.createMap();
        }
        JSONObject jsonObject = JSON.parseObject(json);
        return jsonObjectToMap(jsonObject);
    }

    public static WritableMap objectToMap(Object object) {
        if (object == null) {
            return Arguments.createMap();
        }
        // The value makes a round trip through text. For example, a bean with count 3 and name "a"
        // becomes {"count":3,"name":"a"} and then a map holding an int and a string; fastjson
        // leaves null fields out by default.
        String json = JSON.toJSONString(object);
        return jsonStringToMap(json);
    }

    /**
     * Recursive, depth-first conversion. A value of any type not listed below becomes JS null. An
     * integer that fastjson parsed as Long goes to JS as a number.
     */
    public static WritableMap jsonObjectToMap(JSONObject jsonObject) {
        WritableMap writableMap = Arguments.createMap();
        Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object object = entry.getValue();
            if (object instanceof JSONObject) {
                writableMap.putMap(key, jsonObjectToMap((JSONObject) object));
            } else if (object instanceof Integer) {
                writableMap.putInt(key, (Integer) object);
            } else if (object instanceof String) {
                writableMap.putString(key, String.valueOf(object));
            } else if (object instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) object);
            } else if (object instanceof Double || object instanceof Float) {
                writableMap.putDouble(key, (Double) object);
            } else if (object instanceof JSONArray) {
                writableMap.putArray(key, jsonArrayToWritableArray((JSONArray) object));
            } else if (object instanceof Long) {
                // Whole numbers too large for an int arrive as Long and go to JS as doubles, which
                // hold them exactly only up to 2^53.
                writableMap.putDouble(key, (Long) object);
            } else if (object instanceof BigDecimal) {
                // fastjson parses decimal numbers as BigDecimal by default, so fractional values
                // from parsed text take this branch; for example, 1.5 reaches JS as 1.5.
                writableMap.putDouble(key, ((BigDecimal) object).doubleValue());
            } else {
                writableMap.putNull(key);
            }
        }
        return writableMap;
    }

    public static WritableArray jsonArrayToWritableArray(JSONArray jsonArray) {
        WritableArray writableArray = Arguments.createArray();
        // Elements are converted in array order under the same type rules as jsonObjectToMap.
        // Nulls and types not listed are pushed as null, so the array keeps its length.
        Object[] objects = jsonArray.toArray();
        for (Object object : objects) {
            if (object instanceof JSONObject) {
                writableArray.pushMap(jsonObjectToMap((JSONObject) object));
            } else if (object instanceof Integer) {
                writableArray.pushInt((Integer) object);
            } else if (object instanceof String) {
                writableArray.pushString(String.valueOf(object));
            } else if (object instanceof Boolean) {
                writableArray.pushBoolean((Boolean) object);
            } else if (object instanceof Double || object instanceof Float) {
                writableArray.pushDouble((Double) object);
            } else if (object instanceof JSONArray) {
                writableArray.pushArray(jsonArrayToWritableArray((JSONArray) object));
            } else if (object instanceof Long) {
                writableArray.pushDouble((Long) object);
            } else if (object instanceof BigDecimal) {
                writableArray.pushDouble(((BigDecimal) object).doubleValue());
            } else {
                writableArray.pushNull();
            }
        }
        return writableArray;
    }
}
