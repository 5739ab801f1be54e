/*
 * Carries a request type as an int, and the byte constants list the type codes. UpdateRequest
 * extends this class with package details.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class RequestInfo {
    public static final byte DETAIL_DT_GET_VERSION_REQUEST = 0x1D;

    public static final byte DETAIL_DT_SET_CONFIG_REQUEST = 0x1B;
    public static final byte DETAIL_DT_FLASH_UPDATE_COMPLETE_REQUEST = 0x33;

    public static final byte DETAIL_DT_SOFTWARE_UPDATE_BEGIN_REQUEST = 0x21;

    public static final byte DETAIL_DT_SOFTWARE_UPDATE_COMPLETE_REQUEST = 0x25;

    //升级包整体安装完成后
    public static final byte DETAIL_DT_SYSTEM_CONFIG_COMPLETE_REQUEST = 0x27;

    //请求类型
    public final int type;


    /**
     * All the shown byte codes are below 0x80, so they widen into type as positive ints.
     */
    public RequestInfo(int type) {
        this.type = type;
    }
}
