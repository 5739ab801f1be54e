/*
 * Wraps a list of FileInfo entries; the constructor stores the list reference as given.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class PackageInfo {

    public final ArrayList<FileInfo> versionInfo;

    public PackageInfo(ArrayList<FileInfo> versionInfo) {
        this.versionInfo = versionInfo;
    }
}
