/*
 * Immutable version report with an error code, a type and four version strings.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class ScreenVersion {
    public final int errorCode;
    public final int type;

    public final String nemoforwarderVersion;

    public final String kernelVersion;

    public final String winClientVersion;

    public final String macClientVersion;

    /**
     * The parameter order differs from the field order: kernelVersion comes last, after
     * winClientVersion and macClientVersion, so callers must pass it sixth.
     */
    public ScreenVersion(int errorCode, int type, String nemoforwarderVersion,
                         String winClientVersion, String macClientVersion, String kernelVersion) {
        this.errorCode = errorCode;
        this.type = type;
        this.nemoforwarderVersion = nemoforwarderVersion;
        this.kernelVersion = kernelVersion;
        this.winClientVersion = winClientVersion;
        this.macClientVersion = macClientVersion;
    }
}
