/*
 * Immutable pair of an error code and a type, both set once in the constructor.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class CommandResponse {
    public final int errorCode;
    public final int type;

    public CommandResponse(int errorCode,int type) {
        this.errorCode = errorCode;
        this.type = type;
    }
}
