/*
 * Robolectric shadow whose empty staticInit replaces ReactBridge's static setup.
 */
package com.tuya.reactnativesweeper.example;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host example: React Native's native bridge library cannot load here; its static init does nothing. */
@Implements(ReactBridge.class)
public class ShadowReactBridge {
    @Implementation
    public static void staticInit() {
    }
}
