/*
 * Passes the context and event bus to UsbCameraManager.init, which does all the work.
 */
package vulture.module.usb;

import android.content.Context;

import com.valvirex.message.EventBus;

/**
 * Starts the USB cameras and their video controllers.
 */
public class UsbModule {

    public static void init(Context context, EventBus eventBus) {
        UsbCameraManager.init(context, eventBus);
    }
}
