package com.jalrovik.flo.device;

/**
 * Source of the brand, model and serial number reported for this terminal; each vendor class picks
 * its own system properties or hardware values.
 */
public interface DeviceInfo {

    /**
     * 获取终端品牌
     * */
    String getBrand();

    /**
     * 获取终端型号
     * */
    String getModel();

    /**
     * 获取终端序列号
     * */
    String getSerialNumber();
}
