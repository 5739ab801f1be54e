/*
 * Tracks wired headset, Bluetooth SCO audio and A2DP connection state from system broadcasts, and
 * turns Bluetooth SCO routing on or off on request. register and unregister bracket the broadcast
 * receiver. While it is registered, each relevant change updates the flags and notifies one
 * HeadsetListener. setBluetoothOn records the desired routing in targetBluetoothOn, and the
 * receiver applies it again on every SCO state broadcast, because SCO connects asynchronously
 * after startBluetoothSco. isBluetoothConnected and isA2dpConnected query the Bluetooth adapter
 * directly instead of reading the broadcast flags.
 */
package vulture.module.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

/**
 * 蓝牙连接状态管理类
 *
 */
public class HeadsetManager {
    private static final Logger2 log = LoggerManager.getLogger("HeadsetManager");
    private static HeadsetManager instance;
    private Context context;
    private AudioManager audioManager;

    /**
     * Only the receiver sets these flags, so they hold their defaults until the first broadcast
     * after register.
     */
    private boolean wiredConnected = false;
    private boolean scoConnected = false;
    private boolean a2dpConnected = false;
    /**
     * The desired SCO routing. setBluetoothOn writes it and the receiver applies it.
     */
    private boolean targetBluetoothOn = false;

    private BluetoothAdapter bluetoothAdapter;
    private HeadsetListener listener;

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log.debug("Headset action:" + action);
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The extra is 1 for plugged. Any other value, including a missing extra, counts
                // as unplugged.
                int state = intent.getIntExtra("state", 0);
                String name = intent.getStringExtra("name");
                log.debug("wired headset state:" + state + ", name:" + name);
                if (state == 1) {
                    wiredConnected = true;
                } else {
                    wiredConnected = false;
                }
                if (listener != null) {
                    listener.onHeadsetChanged(0, state);
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                log.debug("bluetooth state: " + state + ", mTargetBluetoothOn: "
                    + targetBluetoothOn);
                // Applied on every SCO update, including intermediate states, so routing follows
                // the last request once SCO finishes connecting.
                audioManager.setBluetoothScoOn(targetBluetoothOn);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    scoConnected = true;
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    scoConnected = false;
                }
                // SCO changes are reported only while A2DP is not connected, and only for the
                // connected and disconnected states. Listener type 1 then carries an SCO state
                // value.
                if (listener != null && !a2dpConnected) {
                    if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED
                        || state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                        listener.onHeadsetChanged(1, state);
                    }
                }

            } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                log.debug("bluetooth a2dp state: " + state);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    a2dpConnected = true;
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    a2dpConnected = false;
                }
                // Mirrors the SCO case: A2DP changes are reported only while SCO is down, with a
                // BluetoothProfile state value under the same type 1.
                if (listener != null && !scoConnected) {
                    if (state == BluetoothProfile.STATE_CONNECTED
                        || state == BluetoothProfile.STATE_DISCONNECTED) {
                        listener.onHeadsetChanged(1, state);
                    }
                }
            }
        }
    };

    /**
     * Created lazily without synchronization. The first context passed is the one kept for
     * registering receivers.
     */
    public static HeadsetManager getInstance(Context context) {
        if (null == instance) {
            instance = new HeadsetManager(context);
        }
        return instance;
    }

    private HeadsetManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getDefaultAdapter returns null on devices without Bluetooth, and a failure here is
        // logged. Either way the adapter stays null, and both Bluetooth queries then return false.
        if (this.bluetoothAdapter == null) {
            try {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (RuntimeException e) {
                log.warn("BluetoothManager.getInstance: get default bluetooth adapter faild, message is "
                    + e.getMessage());
            }
        }
    }

    /**
     * The headset-plug broadcast is sticky, so the current wired state arrives soon after
     * registration.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter);
    }

    public void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    /**
     * Compares the request with scoConnected from the broadcasts. A change either starts SCO,
     * whose routing is applied when the connected broadcast arrives, or switches routing off and
     * stops SCO. When the link already matches but AudioManager's SCO routing differs, routing is
     * corrected directly, starting SCO first if routing is off.
     */
    public void setBluetoothOn(boolean isBluetoothOn) {
        log.debug("setBluetoothOn on: " + isBluetoothOn + ", mIsBluetoothConnected: "
            + scoConnected + ", isBluetoothScoOn = " + audioManager.isBluetoothScoOn());
        this.targetBluetoothOn = isBluetoothOn;
        if (isBluetoothOn != scoConnected) {
            if (isBluetoothOn) {
                audioManager.startBluetoothSco();
            } else {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } else {
            if (isBluetoothOn != audioManager.isBluetoothScoOn()) {
                if (!audioManager.isBluetoothScoOn()) {
                    audioManager.startBluetoothSco();
                }
                audioManager.setBluetoothScoOn(isBluetoothOn);
            }
        }
    }

    public void unregister() {
        // Unregistering a receiver that is not registered throws, and the exception is only
        // logged, so close can run twice.
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            log.warn("BluetoothManager.unregister: unregister receiver faild, message is "
                + e.getMessage());
        }
    }

    public boolean isWiredConnected() {
        return wiredConnected;
    }

    public boolean isBluetoothConnected() {
        if (this.bluetoothAdapter == null) {
            return false;
        }
        if (this.bluetoothAdapter
            .getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    public boolean isA2dpConnected() {
        if (this.bluetoothAdapter == null) {
            return false;
        }
        if (this.bluetoothAdapter
            .getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    public interface HeadsetListener {
        // 0——有线，1——蓝牙
        public void onHeadsetChanged(int type, int state);
    }

}
