/*
 * Builds React Native arrays from plain Java values and prints them as JSON through fastjson,
 * turning nested React maps and arrays into Java collections first.
 */
package com.tuya.reactnativesweeper.example;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/** Host example: a React Native array that prints as JSON, as React Native's native arrays do. */
public class JsonArray extends JavaOnlyArray {
    /** Numbers become JS numbers (doubles). */
    public static JsonArray of(Object... values) {
        JsonArray array = new JsonArray();
        // Map and array checks come before the toString fallback, so a nested JsonMap stays a map
        // instead of becoming its JSON text; strings and other objects end up as their toString.
        for (Object value : values) {
            if (value == null) {
                array.pushNull();
            } else if (value instanceof Number) {
                // Every number is pushed as a double, so 2 prints as 2.0.
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof ReadableMap) {
                array.pushMap((ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                array.pushArray((ReadableArray) value);
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    @Override
    public String toString() {
        // plain turns this array and anything nested in it into Lists and Maps before fastjson
        // serialises it.
        return JSON.toJSONString(JsonMap.plain(this));
    }
}
