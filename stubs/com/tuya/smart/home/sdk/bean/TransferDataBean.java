// Stand-in for the vendor SDK (cannot be had): data a device sends over the transfer channel.
package com.tuya.smart.home.sdk.bean;

public class TransferDataBean {
    private final String devId;
    private final byte[] data;

    public TransferDataBean(String devId, byte[] data) {
        this.devId = devId;
        this.data = data;
    }

    public String getDevId() {
        return devId;
    }

    public byte[] getData() {
        return data;
    }
}
