package vulture.module.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.widget.TextView;

import com.jalrovik.dm.internal.impl.CameraInfo;
import com.valvirex.message.EventBus;
import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.UsbCameraChargeActivity;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.app.FloApplication;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import flo.stubs.shadows.FakeUsbAudio;
import flo.stubs.shadows.UsbDevices;

/** Plugging the USB camera and audio device in and out while the main screen is up. */
public class UsbDeviceManagerTest extends FloAppTestCase {

    private static String toastText() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.text)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void attachAndDetachAreSeen() throws Exception {
        FloHost.open(new Intent(app, MainActivity.class));
        assertTrue(FloHost.settleUntil(() -> FloApplication.getComponent(app).getConfig().isLoggedIn(), 60000));
        AtomicReference<CameraInfo> selected = new AtomicReference<>();
        AtomicReference<Set<CameraInfo>> cameras = new AtomicReference<>();
        EventBus bus = FloApplication.getComponent(app).getSdkComponent();
        bus.observe(6008).subscribe(m -> selected.set((CameraInfo) m.getObj()));
        bus.observe(6007).subscribe(m -> cameras.set((Set<CameraInfo>) m.getObj()));

        // The camera's microphone (the audio device, same serial) comes up first. Its firmware is
        // as new as the app's, so its channels are set and capture starts.
        UsbDevice audio = UsbDevices.attach(app, UsbDevices.audio("CAM0001"));
        FakeUsbAudio microphone = FakeUsbAudio.forSerial("CAM0001");
        assertTrue(FloHost.settleUntil(microphone::isCapturing, 10000));
        assertEquals(Arrays.asList(7, 3, 1), microphone.getCommands());
        assertEquals(1, microphone.getChannelMask());
        // The camera's firmware is current too, so the app only says it found the camera; it
        // selects it and asks the server whether its licence needs charging (no).
        UsbDevice camera = UsbDevices.attach(app, UsbDevices.camera("CAM0001"));
        assertTrue(FloHost.settleUntil(() -> "USB camera found".equals(toastText()), 20000));
        assertTrue(UsbCameraManager.getInstance().activeDevices.containsKey("CAM0001"));
        assertTrue(UsbAudioManager.getInstance().activeDevices.containsKey("CAM0001"));
        assertEquals("CAM0001", selected.get().getId());
        assertTrue(cameras.get().contains(selected.get()));
        assertTrue(FloHost.settleUntil(() -> server.cameraLicenceRequests().contains("check CAM0001"), 10000));
        for (Intent next = FloHost.nextStarted(app); next != null; next = FloHost.nextStarted(app)) {
            assertNotEquals(UsbCameraChargeActivity.class.getName(), next.getComponent().getClassName());
        }

        UsbDevices.detach(app, camera);
        UsbDevices.detach(app, audio);
        FloHost.settle(2000);
        assertFalse(UsbCameraManager.getInstance().activeDevices.containsKey("CAM0001"));
        assertFalse(UsbAudioManager.getInstance().activeDevices.containsKey("CAM0001"));
        assertTrue(cameras.get().isEmpty());
    }
}
