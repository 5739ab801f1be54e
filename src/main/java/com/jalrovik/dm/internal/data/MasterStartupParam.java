/*
 * Master-role settings: connection type 1, module type 0, and wildcard addresses.
 */
package com.jalrovik.dm.internal.data;

public class MasterStartupParam extends DeviceManagerStartupParam {
    public MasterStartupParam() {
        super("MASTER_HOST", "MASTER", 0, 1, "0.0.0.0", "0.0.0.0");
    }
}
