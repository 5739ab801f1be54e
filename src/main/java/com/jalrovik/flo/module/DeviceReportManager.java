/*
 * Builds a device report from the latest camera set, the current camera and the login flag, and
 * posts it on the event bus as message 15. Messages 6007 and 6008 store their payloads in fields
 * and also feed combineLatest streams paired with the login flag from message 4006, so no report
 * is built until both inputs of a pair have emitted at least once. The two streams share the
 * stored fields: a new camera set is paired with the last stored camera, and a new camera with the
 * last stored set.
 */
package com.jalrovik.flo.module;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.DeviceReport;
import com.jalrovik.flo.data.LoginStatus;
import com.jalrovik.flo.device.DeviceInfo;

import rx.Observable;

import java.util.Set;

/**
 * 设备信息上报
 *
 */
public class DeviceReportManager implements ModuleLifecycle {
    private final EventBus eventBus;
    private final rx.subscriptions.CompositeSubscription subscriptions;
    private final DeviceInfo deviceInfo;
    private final AppConfig config;
    /**
     * Both fields stay null until their messages arrive, so an early report can carry a null set
     * or a null camera.
     */
    private Set<CameraInfo> devices;
    private CameraInfo camera;

    public DeviceReportManager(AppConfig config, EventBus eventBus, DeviceInfo deviceInfo) {
        this.eventBus = eventBus;
        this.config = config;
        subscriptions = new rx.subscriptions.CompositeSubscription();
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void start() {
        // This observable is subscribed twice, once by setDevices and once inside combineLatest,
        // so each path observes the bus on its own.
        Observable<Set> devicesObs = eventBus.observe(6007)
                .map(DeviceReportManager::extractDevices);
        subscriptions.add(devicesObs.subscribe(this::setDevices));
        Observable<CameraInfo> cameraObs = eventBus.observe(6008)
                .map(DeviceReportManager::extractCamera);
        subscriptions.add(cameraObs.subscribe(this::setDevice));
        Observable<Boolean> loginObs = eventBus.observe(4006)
                .map(DeviceReportManager::extractLoginStatus)
                .map(DeviceReportManager::loginFlag);
        // Each new camera set, or each login change, rebuilds the report with the latest value of
        // the other input.
        subscriptions.add(Observable
                .combineLatest(devicesObs, loginObs, this::buildReportFromSet)
                .subscribe(this::sendReportAgain));
        subscriptions.add(Observable.combineLatest(cameraObs, loginObs, this::buildReportFromCamera)
                .subscribe(this::sendReport));
    }

    @Override
    public void stop() {
        subscriptions.unsubscribe();
    }

    private void sendReport(DeviceReport deviceReport) {
        eventBus.post(Message2.obtain(15, deviceReport));
    }

    private void sendReportAgain(DeviceReport deviceReport) {
        eventBus.post(Message2.obtain(15, deviceReport));
    }

    private DeviceReport buildReportFromSet(Set cameras, Boolean login) {
        return buildReport(cameras, camera, login);
    }

    private DeviceReport buildReportFromCamera(CameraInfo camera, Boolean login) {
        return buildReport(devices, camera, login);
    }

    private static LoginStatus extractLoginStatus(Message2 msg) {
        return (LoginStatus) msg.getObj();
    }

    private static Boolean loginFlag(LoginStatus loginStatus) {
        return loginStatus.isLogin;
    }

    private static Set extractDevices(Message2 msg) {
        return ((Set) msg.getObj());
    }

    private static CameraInfo extractCamera(Message2 msg) {
        return (CameraInfo) msg.getObj();
    }

    private void setDevices(Set cameraInfos) {
        devices = cameraInfos;
    }

    private void setDevice(CameraInfo cameraInfo) {
        camera = cameraInfo;
    }

    DeviceReport buildReport(Set<CameraInfo> cameras, CameraInfo device, boolean login) {
        // When login is false the report is null, and that null is still posted as message 15.
        return login ? new DeviceReport(config.getDeviceSn(), device, cameras, deviceInfo) : null;
    }
}
