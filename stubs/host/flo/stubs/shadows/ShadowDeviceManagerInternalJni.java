// Stands in for the native device manager behind com.jalrovik.dm.internal.impl.DeviceManagerInternalJni
// (libcallmodule_dory's capture-device master): the calls NativeDeviceController makes ("initSDK",
// "setPreviewRes", "startMaster", "getDeviceList", "controlCamera", "controlLocalPreview") kept as
// state, with the local screen device listed once the master has started. The LAN discovery of slave
// cameras is not emulated: a test adds or removes them with addSlave/removeSlave, and the change is
// told to Java through native2android("onSlaveDevicesChangeInMaster", list) as the library does. The
// USB camera driver's stand-in (ShadowXYUSBCameraNative) lists an opened USB camera the same way.
package flo.stubs.shadows;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Device types as DeviceManager reads them: 0 the local screen, 3 auxiliary, 4 main and 6 extra
 * cameras. "controlCamera" and "controlLocalPreview" answer "" when done and "error: ..." for a
 * device the master does not list, before initSDK, or for a parameter that is not JSON; the device
 * list is answered at any time (empty before the master starts, unless slaves were added).
 */
@Implements(className = "com.jalrovik.dm.internal.impl.DeviceManagerInternalJni", isInAndroidSdk = false)
public class ShadowDeviceManagerInternalJni {

    private static boolean initialised;
    private static String masterIp;
    private static int previewRes = -1;
    private static final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private static final Map<String, String> cameraActions = new HashMap<>();
    private static Map<String, String> localPreview;
    private static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static String android2native(String function, String param) {
        synchronized (ShadowDeviceManagerInternalJni.class) {
            calls.add(function);
            if ("initSDK".equals(function)) {
                initialised = true;
                return "";
            }
            if ("getDeviceList".equals(function)) {
                return listJson();
            }
            if (!initialised) {
                return "error: not initialised";
            }
            switch (function) {
                case "setPreviewRes": {
                    JsonObject json = parse(param);
                    if (json == null || !json.has("previewRes")) {
                        return "error: no previewRes";
                    }
                    previewRes = json.get("previewRes").getAsInt();
                    return "";
                }
                case "startMaster": {
                    if (param == null || param.isEmpty()) {
                        return "error: no local address";
                    }
                    if (masterIp != null) {
                        devices.remove("local-" + masterIp);
                    }
                    masterIp = param;
                    Map<String, Object> local = device(true, "local-" + param, "local screen", param, 0, "screen");
                    Map<String, Map<String, Object>> rest = new LinkedHashMap<>(devices);
                    devices.clear();
                    devices.put((String) local.get("deviceID"), local);
                    devices.putAll(rest);
                    return "";
                }
                case "controlCamera": {
                    JsonObject json = parse(param);
                    if (json == null || !json.has("deviceID") || !json.has("action")) {
                        return "error: bad parameter";
                    }
                    String id = json.get("deviceID").getAsString();
                    if (!devices.containsKey(id)) {
                        return "error: no device " + id;
                    }
                    cameraActions.put(id, json.get("action").getAsString());
                    return "";
                }
                case "controlLocalPreview": {
                    JsonObject json = parse(param);
                    if (json == null) {
                        return "error: bad parameter";
                    }
                    Map<String, String> preview = new HashMap<>();
                    for (String key : json.keySet()) {
                        preview.put(key, json.get(key).isJsonNull() ? null : json.get(key).getAsString());
                    }
                    localPreview = preview;
                    return "";
                }
                default:
                    return "error: unknown function " + function;
            }
        }
    }

    private static JsonObject parse(String param) {
        try {
            return param == null ? null : JsonParser.parseString(param).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> device(boolean isLocal, String id, String name, String ip, int type, String model) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("isLocal", isLocal);
        d.put("deviceID", id);
        d.put("name", name);
        d.put("ip", ip);
        d.put("type", type);
        d.put("capType", type == 0 ? 0 : 1);
        d.put("version", "");
        d.put("capability", 0);
        d.put("connType", 0);
        d.put("model", model);
        return d;
    }

    private static String listJson() {
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("deviceList", new ArrayList<>(devices.values()));
        return new Gson().toJson(list);
    }

    /** A slave camera joins the master; Java hears of it when the master has started. */
    public static void addSlave(String deviceId, String name, String ip, int type, String model) {
        String list;
        synchronized (ShadowDeviceManagerInternalJni.class) {
            devices.put(deviceId, device(false, deviceId, name, ip, type, model));
            list = masterIp == null ? null : listJson();
        }
        if (list != null) {
            com.jalrovik.dm.internal.impl.DeviceManagerInternalJni.native2android("onSlaveDevicesChangeInMaster", list);
        }
    }

    public static void removeSlave(String deviceId) {
        String list;
        synchronized (ShadowDeviceManagerInternalJni.class) {
            if (devices.remove(deviceId) == null) {
                return;
            }
            list = masterIp == null ? null : listJson();
        }
        if (list != null) {
            com.jalrovik.dm.internal.impl.DeviceManagerInternalJni.native2android("onSlaveDevicesChangeInMaster", list);
        }
    }

    public static synchronized String getMasterIp() {
        return masterIp;
    }

    public static synchronized int getPreviewRes() {
        return previewRes;
    }

    /** The last action sent to this camera, or null. */
    public static synchronized String actionOf(String deviceId) {
        return cameraActions.get(deviceId);
    }

    public static synchronized Map<String, String> getLocalPreview() {
        return localPreview;
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    @Resetter
    public static synchronized void reset() {
        initialised = false;
        masterIp = null;
        previewRes = -1;
        devices.clear();
        cameraActions.clear();
        localPreview = null;
        calls.clear();
    }
}
