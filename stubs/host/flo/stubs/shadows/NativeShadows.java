// The stand-ins for the native engines that can't be had here (see each class's top comment), in one
// list for Robolectric: @Config(shadows = {...}) in a test, or NativeShadows.ALL where the start builds
// its configuration. Registering a class's shadow also makes Robolectric instrument that class, which
// turns its System.loadLibrary into a no-op, so the static initialisers load.
package flo.stubs.shadows;

public final class NativeShadows {

    public static final Class<?>[] ALL = {
            ShadowXYUSBCameraNative.class,
            ShadowXYUSBAudioNative.class,
            ShadowXYUSBCamera.class,
            ShadowFloUsbDeviceConnection.class,
            ShadowNNTJni.class,
            ShadowDeviceManagerInternalJni.class,
            ShadowNativeDataSourceManager.class,
            ShadowOpenSlPlay.class,
            ShadowCameraNativeStub.class,
            ShadowDisplayNativeStub.class,
            ShadowNativeCrashHandler.class,
            ShadowCrashReport.class,
    };

    private NativeShadows() {
    }
}
