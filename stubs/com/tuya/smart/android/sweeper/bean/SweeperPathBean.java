// Stand-in for the vendor SDK (cannot be had): where the cloud keeps a sweeper's current map file.
package com.tuya.smart.android.sweeper.bean;

public class SweeperPathBean {
    private String mapPath;

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }
}
