/*
 * Drives the native diagnosis through NNTJni.callNative with a command name and a string
 * parameter. init sends initNNT, start sends the configuration as a JSON object, and stop sends
 * stop. Each call waits for the native side and discards its return value.
 */
package vulture.nettool;

import com.valvirex.json.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class NNTControlImpl implements NNTControl {
    private String sendCommand(String method, String params) {
        return NNTJni.callNative(method, params);
    }

    @Override
    public void init() {
        sendCommand("initNNT", "");
    }

    @Override
    public void start(DiagnoseConfig config) {
        final Map<String, Object> params = new HashMap<>(13);
        params.put("serverIp", config.getServerIp());
        params.put("serverPort", config.getServerPort());
        params.put("userId", config.getUserId());
        // The gateway address, MAC address, network type, network key and signal level are fixed
        // values here, not taken from the configuration.
        params.put("gwIp", "");
        params.put("gwMacAddr", "");
        params.put("netType", 0);
        params.put("netKey", "wifi");
        params.put("signalLevel", -1);
        params.put("extraData", config.getExtraData());
        params.put("osVersion", config.getOsVersion());
        params.put("sendMaxBw", config.getSendMaxBw());
        params.put("recvMaxBw", config.getRecvMaxBw());
        params.put("isAutoDetect", config.isAutoDetect());

        sendCommand("start", JsonUtils.toJson(params));
    }

    @Override
    public void stop() {
        sendCommand("stop", "");
    }
}
