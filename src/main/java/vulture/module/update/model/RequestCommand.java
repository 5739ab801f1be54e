/*
 * Holds a request type plus LED color and state values, all plain ints set once in the
 * constructor.
 */
package vulture.module.update.model;

import android.support.annotation.Keep;

@Keep
public class RequestCommand {
    public final int type;
    public static final short DETAIL_DT_DEBUG_SET_LED_REQUEST = 169;

    //请求修改LED灯的颜色
    public final int color;

    //请求修改LED灯的状态
    public final int state;

    public RequestCommand(int type, int color, int state) {
        this.type = type;
        this.color = color;
        this.state = state;
    }
}
