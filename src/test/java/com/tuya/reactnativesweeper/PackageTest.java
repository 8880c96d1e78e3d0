/*
 * Loads the package into a ReactHost and checks what React Native receives: the three native
 * modules and the three view managers by JS name, the view class each manager mounts, and the
 * bubbling events that the laser map manager exports.
 */
package com.tuya.reactnativesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.uimanager.ViewManager;
import com.tuya.reactnativesweeper.example.JsonMap;
import com.tuya.reactnativesweeper.example.ReactHost;
import com.tuya.reactnativesweeper.view.laserMap.TYRCTLaserView;
import com.tuya.reactnativesweeper.view.pointMap.PointMapView;
import com.tuya.reactnativesweeper.view.visionmap.TYRCTVisionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

/** What React Native gets from the package it loads. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    @Test
    public void packageGivesTheModulesAndTheFullerViewManagersByJsName() {
        ReactHost host = new ReactHost("dev-1").load(new TYRCTSweeper());
        assertEquals(Set.of("TYRCTTransferManager", "TYRCTLaserManager", "TYRCTVisionManager"), host.modules.keySet());
        assertEquals(Set.of("TYRCTLaserMap", "TYRCTVisionMap", "TYRCTPointMap"), host.viewManagers.keySet());
        // Each manager must mount its full view class, which an instanceof check confirms, and not
        // just a plain base view.
        assertTrue(host.mount(host.manager("TYRCTLaserMap"), new JsonMap()) instanceof TYRCTLaserView);
        assertTrue(host.mount(host.manager("TYRCTVisionMap"), new JsonMap()) instanceof TYRCTVisionView);
        assertTrue(host.mount(host.manager("TYRCTPointMap"), new JsonMap()) instanceof PointMapView);
        ViewManager laser = host.manager("TYRCTLaserMap");
        Map<String, Object> events = laser.getExportedCustomBubblingEventTypeConstants();
        // These are the only bubbling events the laser map exports, so an event name added in code
        // must also be added here.
        assertEquals(Set.of("onLaserMapPoints", "onMapId", "onLongPressInAreaView", "onClickSplitArea"), events.keySet());
    }
}
