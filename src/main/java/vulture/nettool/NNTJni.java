/*
 * Bridges Java and the native library net_tool with pairs of strings, a function name and a
 * message. callNative forwards Java calls into the library, while sdk2java hands the library's
 * calls to the one registered SdkCallback. The static initialiser loads the library before any
 * native method can run.
 */
package vulture.nettool;

import android.support.annotation.Keep;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.lang.ref.WeakReference;

public class NNTJni {
    private final static Logger2 log = LoggerManager.getLogger("NNTJni");

    public static String callNative(String f, String msg) {
        log.debug(String.format("a2n f=%s, msg=%s", f, msg));
        // Returns only after the native function has produced its string result.
        String cResult = java2sdk(f, msg);
        log.debug("end a2n");
        return cResult;
    }

    private native static String java2sdk(String f, String msg);

    public interface SdkCallback {
        String handle(String f, String msg);
    }

    /**
     * Held weakly, so registering does not keep the callback alive; once it is collected, calls
     * fall through to the empty-string result.
     */
    private static WeakReference<SdkCallback> callback;

    public static void setCallback(SdkCallback callback) {
        NNTJni.callback = new WeakReference<>(callback);
    }

    /**
     * WARNING!!!  Methods should be kept because this method is called by native code.<br></br>
     * It can't be encrypted after the code is built using proguard tool.<br></br>
     */
    @Keep
    public static String sdk2java(String f, String msg) {
        log.debug(String.format("a2n f=%s, msg=%s", f, msg));
        if (callback != null) {
            SdkCallback sdkCallback = callback.get();
            if (sdkCallback != null) {
                return sdkCallback.handle(f, msg);
            }
        }
        return "";
    }

    static {
        System.loadLibrary("net_tool");
    }
}
