/*
 * Robolectric shadow that makes Arguments.createMap and createArray return JsonMap and JsonArray,
 * so any map or array the package builds can be read and printed as JSON.
 */
package com.tuya.reactnativesweeper.example;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host example: React Native's native maps cannot load here, so Arguments makes Java maps that print JSON. */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JsonMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JsonArray();
    }
}
