/*
 * Passes the context and event bus to UsbAudioManager.init, which does all the work.
 */
package vulture.module.usb;

import android.content.Context;

import com.valvirex.message.EventBus;

/**
 * Starts the USB audio devices, which follow the selected camera (6008) for their offset requests.
 */
public class UsbStateModule {

    public static void init(Context context, EventBus eventBus) {
        UsbAudioManager.init(context, eventBus);
    }
}
