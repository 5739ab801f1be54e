/*
 * Static device probes: whether the encoder codec name matches small sets of decoder names, a few
 * Android system properties, and network interface state. The codec name comes from
 * XYMediaEncoder.getCodecName(false) once at class load. Interface checks take a fresh snapshot on
 * each call via interfaces(), which is empty when enumeration fails, so every check then answers
 * false.
 */
package com.jalrovik.flo.utils;

import android.text.TextUtils;

import com.jalrovik.flo.device.DeviceInfo;
import com.jalrovik.util.SystemProps;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vulture.module.video.XYMediaEncoder;

public class NetworkState {

    /**
     * Read once in the static block, so later changes are not seen.
     */
    public static final String codecName;
    /**
     * contains uses equals, so a codec name must match a listed name exactly, case included.
     */
    private static final Set preferredDecoders;
    private static final Set fastDecoders;

    static {
        codecName = XYMediaEncoder.getCodecName(false);
        preferredDecoders = new HashSet(Arrays.asList("OMX.hisi.video.decoder.avc", "OMX.rk.video_decoder.avc", "OMX.allwinner.video.decoder.avc"));
        fastDecoders = new HashSet(Arrays.asList("OMX.MS.AVC.Decoder", "OMX.amlogic.avc.decoder.awesome"));
    }

    public NetworkState() {
    }

    public static boolean isWhitelistedDecoder() {
        return preferredDecoders.contains(codecName) || fastDecoders.contains(codecName);
    }

    public static boolean isHighResolution() {
        int frequency = DeviceInfo.getCpuFrequency();
        int coreCount = DeviceInfo.getCpuCoreCount();
        boolean isPreferredDecoder = preferredDecoders.contains(codecName);
        boolean isFastDecoder = fastDecoders.contains(codecName);
        // && binds tighter than ||, so a preferred decoder alone is enough, while a fast decoder
        // also needs a DeviceInfo frequency of at least 1500000 and four cores; a fast decoder at
        // 1200000 with eight cores gives false.
        return isPreferredDecoder || isFastDecoder && frequency >= 1500000 && coreCount >= 4;
    }

    public static boolean isCvteIcModel() {
        String cvtePropertyKey = "ro.cvte.ic";
        String v = SystemProps.getProperty(cvtePropertyKey);
        String cvteIcModel = "551";
        // equalsIgnoreCase with a null argument gives false, so a missing property counts as no
        // match.
        return cvteIcModel.equalsIgnoreCase(v);
    }

    public static boolean isHhtBrand() {
        String brandPropertyKey = "ro.product.brand";
        String v = SystemProps.getProperty(brandPropertyKey);
        String hhtBrand = "HHT";
        return hhtBrand.equalsIgnoreCase(v);
    }

    /**
     * Prefers ro.cvte.brand, then ro.product.brand, then "unknown"; empty values count as missing.
     */
    public static String getDeviceBrand() {
        String cvteBrand = SystemProps.getProperty("ro.cvte.brand");
        String brand;
        if (!TextUtils.isEmpty(cvteBrand)) {
            brand = cvteBrand;
        } else {
            brand = SystemProps.getProperty("ro.product.brand");
            if (TextUtils.isEmpty(brand)) {
                brand = "unknown";
            }
        }

        return brand;
    }

    public static boolean isMasterI2sMode() {
        String i2sModePropertyKey = "persist.sys.I2S.mode";
        String i2sModeMasterValue = "master";
        String v = SystemProps.getProperty(i2sModePropertyKey);
        return i2sModeMasterValue.equalsIgnoreCase(v);
    }

    /**
     * True when some interface is up and holds an address that is not loopback, link-local or the
     * wildcard address.
     */
    public static boolean isConnected() {
        // An empty prefix matches every name because startsWith("") is always true.
        return hasActiveInterface("");
    }

    /**
     * True when some interface other than loopback is up, whether or not it has an address yet.
     */
    public static boolean isAvailable() {
        for (NetworkInterface nif : interfaces()) {
            try {
                if (nif.isUp() && !nif.isLoopback()) {
                    return true;
                }
            } catch (SocketException e) {
                // skip an interface that cannot be queried
            }
        }
        return false;
    }

    /**
     * True when an interface whose name starts with one of the prefixes is up and holds an address
     * that is not loopback, link-local or the wildcard address.
     */
    public static boolean hasActiveInterface(String... prefixes) {
        for (NetworkInterface nif : interfaces()) {
            try {
                // Interfaces that are down, do not match a prefix, or cannot be queried are
                // skipped.
                if (!nif.isUp() || !startsWithAny(nif.getName(), prefixes)) {
                    continue;
                }
            } catch (SocketException e) {
                continue;
            }
            // Any address family counts here, IPv6 included.
            for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && !addr.isAnyLocalAddress()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no prefixes the loop never runs, so hasActiveInterface() called with no arguments is
     * always false.
     */
    private static boolean startsWithAny(String name, String[] prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static List<NetworkInterface> interfaces() {
        try {
            Enumeration<NetworkInterface> netIfs = NetworkInterface.getNetworkInterfaces();
            if (netIfs != null) {
                return Collections.list(netIfs);
            }
        } catch (SocketException e) {
            // treated as no interface
        }
        return Collections.emptyList();
    }

}
