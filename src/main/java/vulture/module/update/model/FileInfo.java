/*
 * Immutable description of one file, holding its name, type and version strings, all set once in
 * the constructor. The class also defines string constants with VER_ and TYPE_ prefixes, which are
 * not read anywhere in this class.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class FileInfo {
    public final String name;
    public final String type;
    public final String version;

    public static final String VER_DESC = "JalroVikUSBCamera.version";
    public static final String VER_AUDIO_DESC = "JalroVikUSBAudio.version";
    public static final String VER_SCREEN_DESC = "NemoUSBContent.version";

    /**
     * Each TYPE_ constant is a distinct lower-case string, so a given type value can equal at most
     * one of them.
     */
    public static final String TYPE_VERSION = "displayVersion";
    public static final String TYPE_UBOOT = "uboot";
    public static final String TYPE_KERNEL = "kernel";
    public static final String TYPE_ROOTFS = "rootfs";
    public static final String TYPE_HOME = "home";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_MAC = "macclient";
    public static final String TYPE_WIN = "winclient";
    public static final String TYPE_FORWARDER = "nemoforwarder";

    public FileInfo(String name, String type, String version) {
        this.name = name;
        this.type = type;
        this.version = version;
    }
}
