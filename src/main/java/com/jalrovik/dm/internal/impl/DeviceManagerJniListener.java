/*
 * Receives native callbacks and turns a slave-device change into DeviceManager.refreshDevices. It
 * registers itself as the native observer when constructed.
 */
package com.jalrovik.dm.internal.impl;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class DeviceManagerJniListener implements DeviceManagerInternalJni.NativeObserver {
    private static final Logger2 logger = LoggerManager.getLogger("DMJniListener");
    private final DeviceManager manager;

    public DeviceManagerJniListener(DeviceManager manager) {
        this.manager = manager;
        DeviceManagerInternalJni.setObserver(this);
    }

    @Override
    public String onCall(String function, String param) {

        switch (function) {
            case "onSlaveDevicesChangeInMaster":
                manager.refreshDevices();
                break;
            default:
                logger.warn("unhandled function " + function);
                break;
        }
        // Returns null for every call, handled or not.
        return null;
    }
}
