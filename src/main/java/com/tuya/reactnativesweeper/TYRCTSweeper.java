/*
 * Registers the sweeper plugin with React Native. Each call passes the React context to three
 * bridge modules (transfer, laser map and vision map) or builds three view managers (laser map,
 * vision map and point map). JS reaches each module by the name its getName returns.
 */
package com.tuya.reactnativesweeper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.tuya.reactnativesweeper.manager.TYRCTLaserManager;
import com.tuya.reactnativesweeper.manager.TYRCTTransferManager;
import com.tuya.reactnativesweeper.manager.TYRCTVisionManager;
import com.tuya.reactnativesweeper.viewmanager.TYRCTPointMapViewManager;
import com.tuya.smart.rnplugin.tyrctlasermap.TYRCTLaserMap;
import com.tuya.smart.rnplugin.tyrctvisionmap.TYRCTVisionMap;

import java.util.Arrays;
import java.util.List;

public class TYRCTSweeper implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type argument makes Arrays.asList produce a List<NativeModule> instead of a
        // list of the concrete classes; the list it returns has a fixed size.
        return Arrays.<NativeModule>asList(
            new TYRCTTransferManager(reactContext)
            , new TYRCTLaserManager(reactContext)
            , new TYRCTVisionManager(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
            new TYRCTLaserMap()
            ,new TYRCTVisionMap()
            ,new TYRCTPointMapViewManager()
        );
    }

}
