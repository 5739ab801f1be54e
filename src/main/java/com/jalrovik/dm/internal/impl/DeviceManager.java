/*
 * Tracks the cameras reported by the native master layer and proposes which one to use.
 * refreshDevices pulls the device list, splits it by type into main (4), aux (3) and extra (6)
 * sets, and syncs them. It then posts their union with the fixed cameras as sticky message 6007
 * and, unless busy, proposes a camera on 6008. selectedCamera changes only through updateCamera,
 * or is cleared when the camera vanishes. Camera and preview commands go out only while it is
 * valid. Messages 3030 and 3031 set and clear the busy flag, and native callbacks reach
 * refreshDevices through DeviceManagerJniListener.
 */
package com.jalrovik.dm.internal.impl;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.camera.OmapCameraHolder;
import com.valvirex.module.call.data.UILayoutResource;
import com.jalrovik.dm.internal.data.CapDeviceInfo;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import rx.Observable;
import vulture.module.call.surfacetexture.SurfaceTextureManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主机模式下的摄像头设备管理：
 * 调用 {@link #start(String)} 启动后，
 * 通过 {@link #refreshDevices()} 刷新设备列表，
 * 再调用 {@link #updateCamera(boolean, CameraInfo)} 设置要使用的摄像头，
 * 之后即可调用 {@link #sendCameraAction(String)} 等方法。
 */
public class DeviceManager {
    private static final Logger2 logger = LoggerManager.getLogger("DeviceManager");
    private final EventBus eventBus;
    /**
     * Always the NativeDeviceController created in the constructor; every native request from this
     * class goes through it.
     */
    private final DeviceController controller;
    /**
     * Stored together with selectedCamera by updateCamera. While a camera is selected and active,
     * selectCamera proposes nothing new; the flag is cleared when the selected camera vanishes.
     */
    private boolean selectedActive;
    /**
     * Device id of the last type-0 entry in the most recent list that had one; it is null until
     * such an entry arrives.
     */
    private String localDeviceId;

    /**
     * Set only by updateCamera and reset to null by onSelectedCameraGone; null means no camera is
     * selected.
     */
    private CameraInfo selectedCamera;
    /**
     * Held here so the listener stays strongly reachable, because DeviceManagerInternalJni keeps
     * it only through a weak reference.
     */
    private final DeviceManagerJniListener jniListener;
    private final Set<String> deviceIds;
    private final Set<String> deviceNames;
    /**
     * Type-4 cameras from the last refresh; selectCamera prefers these over fixedCameras.
     */
    private final Set<CameraInfo> mainCameras;
    /**
     * Type-3 cameras, which are listed in 6007 but never proposed by selectCamera.
     */
    private final Set<CameraInfo> auxCameras;
    /**
     * Type-6 cameras, handled like auxCameras.
     */
    private final Set<CameraInfo> extraCameras;
    /**
     * Cameras passed to the constructor. They never change afterwards and are included in every
     * 6007 list.
     */
    private final Set<CameraInfo> fixedCameras;
    /**
     * Volatile so that a write made by an event handler on one thread is seen by refreshDevices
     * running on another.
     */
    private volatile boolean busy;

    /**
     * The cameras are copied into fixedCameras, so later changes to the caller's set are not seen.
     * Building the listener re-registers the native observer, so the most recently constructed
     * DeviceManager receives all native callbacks.
     */
    public DeviceManager(EventBus eventBus, Set<CameraInfo> cameras) {
        this.controller = new NativeDeviceController();
        this.eventBus = eventBus;
        jniListener = new DeviceManagerJniListener(this);
        deviceIds = new HashSet<>();
        deviceNames = new HashSet<>();
        mainCameras = new HashSet<>();
        auxCameras = new HashSet<>();
        extraCameras = new HashSet<>();
        fixedCameras = new HashSet<>(2);
        fixedCameras.clear();
        fixedCameras.addAll(cameras);
        // 3030 marks the manager busy and 3031 marks it idle; the idle handler also reruns any
        // selection skipped while busy.
        eventBus.observe(3030).subscribe(this::onBusy);
        eventBus.observe(3031).subscribe(this::onIdle);
    }

    private void onIdle(Message2 message) {
        busy = false;
        selectCamera();
    }

    // Replaces the content of target with ncameras, reporting added and removed cameras
    private void syncCameras(HashSet<CameraInfo> ncameras, Set<CameraInfo> target) {
        // Each new camera found in this working copy is removed, so what remains at the end is
        // exactly the cameras that vanished. Example: target {A, B} and new {B, C}. B is removed,
        // C counts as added, and A is left over and reported gone. target ends as {B, C}.
        HashSet<CameraInfo> cis = new HashSet<>(target);
        for (CameraInfo ci : ncameras) {
            if (!cis.remove(ci)) {
                onCameraAdded(ci);
            }
        }
        // A vanishing camera clears the selection only if it is the selected one.
        for (CameraInfo camera : cis) {
            onSelectedCameraGone(camera);
        }
        target.clear();
        target.addAll(ncameras);
    }

    private void onCameraAdded(CameraInfo cameraInfo) {
    }

    /**
     * Proposes a type-4 camera with reason 1; the message is sticky, so later subscribers receive
     * the latest proposal.
     */
    private void postMainCameraEvent(int reason, CameraInfo cameraInfo) {
        eventBus.postSticky(Message2.obtain(6008, reason, cameraInfo));
    }

    /**
     * Posts the same message 6008 as postMainCameraEvent, told apart only by reason 0.
     */
    private void postFixedCameraEvent(int reason, CameraInfo cameraInfo) {
        eventBus.postSticky(Message2.obtain(6008, reason, cameraInfo));
    }

    private void onBusy(Message2 message) {
        busy = true;
    }

    private void onSelectedCameraGone(CameraInfo camera) {
        if (CameraInfo.nullSafeEquals(camera, selectedCamera)) {
            selectedCamera = null;
            selectedActive = false;
            // Also drops the sticky 6008 proposal, so late subscribers are not offered the
            // vanished camera.
            eventBus.removeSticky(6008);
        }
    }

    private void selectCameraIfIdle() {
        if (!busy) {
            selectCamera();
        }
    }

    /**
     * Posts a proposal on 6008 only; selectedCamera itself is left unchanged here.
     */
    private void selectCamera() {
        // With no selection, or an inactive one, a proposal is still posted.
        if (selectedCamera != null && selectedActive) return;

        // The isEmpty checks matter, because first() and last() on an empty Observable emit an
        // error that subscribe without an error handler would rethrow.
        if (!mainCameras.isEmpty()) {
            // Which type-4 camera is first depends on HashSet iteration order, not on the order of
            // the device list.
            Observable.from(mainCameras).first().subscribe(camera -> postMainCameraEvent(1, camera));
            return;
        }

        if (!fixedCameras.isEmpty()) {
            Observable.from(fixedCameras).last().subscribe(camera -> postFixedCameraEvent(0, camera));
        }
    }

    /**
     * Hands only the first layout from SurfaceTextureManager to the native side; nothing is sent
     * when the list is null or empty.
     */
    public void applyPreviewLayout() {
        List<UILayoutResource> resources = SurfaceTextureManager.getInstance().getLayouts();
        if (resources != null && !resources.isEmpty()) {
            controller.setPreviewRes(resources.get(0));
        }
    }

    /**
     * initSdk must run before startMaster. The 6007 list posted here holds only the fixed cameras,
     * even if refreshes found cameras earlier.
     */
    public void start(String ip) {
        controller.initSdk();
        controller.startMaster(ip);
        HashSet<CameraInfo> ise = new HashSet<>();
        ise.addAll(fixedCameras);
        eventBus.postSticky(Message2.obtain(6007, ise));
        selectCamera();
    }

    /**
     * Silently does nothing without a valid camera. localDeviceId is whatever the refreshes
     * recorded and may still be null.
     */
    public void sendPreviewAction(String action, String resolution) {
        if (!hasValidCamera()) {
            return;
        }
        controller.controlLocalPreview(localDeviceId, selectedCamera.getId(), action, resolution);
    }

    /**
     * Passing the already selected camera returns at once, so its active flag is not updated.
     * Passing null always goes through and clears the selection.
     */
    public void updateCamera(boolean active, CameraInfo cameraInfo) {
        if (CameraInfo.nullSafeEquals(cameraInfo, selectedCamera)) {
            return;
        }

        selectedCamera = cameraInfo;
        selectedActive = active;

        // Only the two built-in cameras switch OmapCameraHolder; choosing any other camera leaves
        // its camera id as it was.
        if (CameraInfo.nullSafeEquals(selectedCamera, CameraInfo.BACK_CAMERA)) {
            OmapCameraHolder.getInstance().setCameraId(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK);
        } else if (CameraInfo.nullSafeEquals(selectedCamera, CameraInfo.FRONT_CAMERA)) {
            OmapCameraHolder.getInstance().setCameraId(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    /**
     * May return null, which refreshDevices treats as an empty list.
     */
    public List<CapDeviceInfo> getCapDevices() {
        return controller.getDeviceList2();
    }

    /**
     * Like sendPreviewAction, this does nothing unless the selected camera has a nonzero type.
     */
    public void sendCameraAction(String action) {
        if (!hasValidCamera()) {
            return;
        }

        controller.controlCamera(selectedCamera.getId(), action);
    }

    /**
     * Called from native callbacks; a null device list from getCapDevices counts as empty.
     */
    public void refreshDevices() {
        List<CapDeviceInfo> devices = getCapDevices();
        if (devices == null) {
            devices = Collections.emptyList();
        }

        HashSet<CameraInfo> ncmi = new HashSet<>();
        HashSet<CameraInfo> ncai = new HashSet<>();
        HashSet<CameraInfo> neci = new HashSet<>();

        for (CapDeviceInfo device : devices) {
            // Only types 0, 3, 4 and 6 are used; entries of any other type are ignored.
            switch (device.type) {
                case 0:
                    localDeviceId = device.deviceID;
                    break;
                case 3:
                    // CameraInfo.create throws NullPointerException for a null deviceID or model,
                    // which aborts the whole refresh before any set is synced.
                    ncai.add(CameraInfo.create(device.deviceID, device.model, device.type));
                    break;
                case 4:
                    ncmi.add(CameraInfo.create(device.deviceID, device.model, device.type));
                    break;
                case 6:
                    neci.add(CameraInfo.create(device.deviceID, device.model, device.type));
                    break;
                default:
            }
        }

        // Syncing runs the removal callbacks first, so a vanished selected camera is cleared
        // before selection is retried below.
        syncCameras(ncmi, mainCameras);
        syncCameras(ncai, auxCameras);
        syncCameras(neci, extraCameras);

        // Posts the union of all camera sets, fixed cameras included, sticky like 6008 so pages
        // and modules that subscribe later still get the current list.
        HashSet<CameraInfo> cameras = new HashSet<>();
        cameras.addAll(mainCameras);
        cameras.addAll(auxCameras);
        cameras.addAll(extraCameras);
        cameras.addAll(fixedCameras);

        eventBus.postSticky(Message2.obtain(6007, cameras));
        // Skipped while busy; onIdle repeats it.
        selectCameraIfIdle();
    }

    public void refresh() {
        refreshDevices();
    }

    /**
     * Valid means a camera is selected and its type is nonzero. BACK_CAMERA and FRONT_CAMERA have
     * type 0, so they never count.
     */
    public boolean hasValidCamera() {
        return selectedCamera != null && selectedCamera.isValid();
    }

    /**
     * Camera and preview actions go through the device manager only while a controllable camera
     * is selected; otherwise the local capture is used.
     */
    public boolean isEnabled() {
        return hasValidCamera();
    }

    /**
     * Returns an empty string rather than null when no valid camera is selected.
     */
    public String getCameraId() {
        return hasValidCamera() ? selectedCamera.getId() : "";
    }
}
