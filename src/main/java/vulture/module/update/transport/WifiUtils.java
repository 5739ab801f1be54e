/*
 * Reaches two hidden WifiManager methods by name through reflection and invokes them on the
 * caller's instance. A missing or failing method is printed and turned into false or null, so
 * callers never see the reflection exceptions.
 */
package vulture.module.update.transport;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the hotspot state and settings, which WifiManager only offers through hidden methods, so
 * both are reached through reflection.
 */
public class WifiUtils {

    /**
     * Returns false when the hidden method cannot be called.
     */
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            Method method = WifiManager.class.getDeclaredMethod("isWifiApEnabled");
            // Lets invoke reach a method that is not public; without it the call would fail with
            // IllegalAccessException and the method would return false.
            method.setAccessible(true);
            return (boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the hidden method cannot be called.
     */
    public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        try {
            Method method = WifiManager.class.getDeclaredMethod("getWifiApConfiguration");
            method.setAccessible(true);
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
