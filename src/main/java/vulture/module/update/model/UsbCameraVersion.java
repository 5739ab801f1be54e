/*
 * Holds a mutable error code, type and five version strings. Its fields are public and can be
 * filled after the no-arg constructor.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class UsbCameraVersion {
    public  int errorCode;
    public  int type;

    public  String ubootVersion;

    public  String kernelVersion;

    public  String rootfsVersion;

    public  String homefsVersion;

    public  String displayVersion;

    /**
     * Leaves every string null and both ints 0.
     */
    public UsbCameraVersion() {

    }

    public UsbCameraVersion(int errorCode, int type, String ubootVersion, String kernelVersion, String rootfsVersion, String homefsVersion, String displayVersion) {
        this.errorCode = errorCode;
        this.type = type;
        this.ubootVersion = ubootVersion;
        this.kernelVersion = kernelVersion;
        this.rootfsVersion = rootfsVersion;
        this.homefsVersion = homefsVersion;
        this.displayVersion = displayVersion;
    }

    @Override
    public String toString() {
        // Leaves out errorCode and type; a null string prints as the text null.
        return String.format("[ubootVersion = %s, kernelVersion = %s, rootfsVersion = %s, homefsVersion = %s, displayVersion= %s]",
                ubootVersion, kernelVersion, rootfsVersion, homefsVersion, displayVersion);
    }
}
