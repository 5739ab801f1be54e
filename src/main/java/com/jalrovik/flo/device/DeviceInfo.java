package com.jalrovik.flo.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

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

    /**
     * Highest frequency of cpu0 in kHz, as cpufreq reports it; 0 when it cannot be read.
     */
    static int getCpuFrequency() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Number of cpu cores present, counting those that are offline; falls back to the processors
     * available to the VM when sysfs cannot be listed.
     */
    static int getCpuCoreCount() {
        File[] cores = new File("/sys/devices/system/cpu/").listFiles(
                file -> file.getName().matches("cpu[0-9]+"));
        if (cores == null || cores.length == 0) {
            return Runtime.getRuntime().availableProcessors();
        }
        return cores.length;
    }
}
