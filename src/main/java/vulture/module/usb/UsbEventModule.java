/*
 * Only creates the UsbAccessoryChannel singleton; since init keeps the first one, calling this
 * again changes nothing.
 */
package vulture.module.usb;

import android.content.Context;

import com.valvirex.message.EventBus;

/**
 * Starts the USB screen-sharing box, whose connect events feed the update manager.
 */
public class UsbEventModule {

    public static void init(Context context, EventBus eventBus) {
        UsbAccessoryChannel.init(context, eventBus);
    }
}
