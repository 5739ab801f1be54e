/*
 * Adds a package name, package size and MD5 text to a RequestInfo type; all fields are fixed at
 * construction.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class UpdateRequest extends RequestInfo{
    //固件包名称
    public final String packageName;
    //固件包大小
    public final int packageSize;
    //固件包md5（32位）
    public final String packageMd5;

    public UpdateRequest(int type, String packageName, int packageSize, String packageMd5) {
        super(type);
        this.packageName = packageName;
        this.packageSize = packageSize;
        this.packageMd5 = packageMd5;
    }
}
