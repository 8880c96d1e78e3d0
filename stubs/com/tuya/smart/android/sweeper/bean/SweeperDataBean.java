// Stand-in for the vendor SDK (cannot be had): one message of the sweeper's data channel.
package com.tuya.smart.android.sweeper.bean;

public class SweeperDataBean {
    private String devId;
    private String mapPath;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }
}
