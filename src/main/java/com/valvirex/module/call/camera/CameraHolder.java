/*
 * Counts camera requests and forwards each call as a numbered message to a CameraHandler on its
 * own high-priority HandlerThread, so camera work happens off the calling thread. The shared
 * counter lets only the first request post an open and only the last release post a release. Calls
 * made while nothing is requested are ignored.
 */
package com.valvirex.module.call.camera;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.concurrent.atomic.AtomicInteger;

public class CameraHolder implements CameraControl {
  private final static Logger2 logger       = LoggerManager.getLogger("CameraHolder");

  private final Handler       handler;
  private final AtomicInteger requestCount;

  private int                 pendingCameraId;

  public CameraHolder() {
    HandlerThread cameraThread = new HandlerThread("CameraHolderThread", Thread.MAX_PRIORITY);
    cameraThread.start();
    requestCount = new AtomicInteger(0);
    handler = new CameraHandler(cameraThread.getLooper(), requestCount);
  }

  private boolean isCameraRequested() {
    return requestCount.get() > 0;
  }

  @Override
  public int requestVideo(String sourceId, int width, int height) {
    logger.debug(String.format("requestVideo: source=%s, width=%d, height=%d",
        sourceId, width, height));

    if (isCameraRequested()) {
      if (TextUtils.equals(Build.MODEL, "B860AV1.1")) {
        // One device model gets 640x480 and others 1280x720, but the handler keeps only the source
        // id from this message. Returns 0 either way.
        handler.obtainMessage(4, 640, 480, sourceId).sendToTarget();
      } else {
        handler.obtainMessage(4, 1280, 720, sourceId).sendToTarget();
      }

      return 0;
    } else {
      logger.debug("requestVideo: camera is closed ignore requestVideo");
      return 0;
    }
  }

  @Override
  public void requestCamera() {
    logger.debug("requestCamera Enter");

    // Only the request that moves the count up from zero or below posts the open; the message
    // carries the back-facing id as its object.
    if (requestCount.getAndIncrement() <= 0) {
      int numberOfCameras = Camera.getNumberOfCameras();
      Log.e("camera", "camera num " + numberOfCameras);
      pendingCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
      handler.obtainMessage(0, Integer.valueOf(pendingCameraId))
          .sendToTarget();
    }
  }

  @Override
  public void sendCommand(int command, int arg1, int arg2) {
  }

  @Override
  public void releaseVideo(String source) {
    logger.debug("releaseVideo: " + source);

    if (isCameraRequested()) {
      handler.obtainMessage(5, source).sendToTarget();
    } else {
      logger.debug("releaseVideo: camera is closed ignore requestVideo");
    }
  }

  @Override
  public void releaseCamera() {
    logger.debug("releaseCamera");

    // Only the release taking the count from 1 to 0 acts. Pending messages, such as a delayed open
    // retry, are dropped before the release is posted.
    if (requestCount.getAndDecrement() == 1) {
      handler.removeCallbacksAndMessages(null);
      handler.obtainMessage(1).sendToTarget();
    } else {
      logger.error("ignore close, since request count = " + requestCount.get());
    }
  }

  @Override
  public void pausePreview() {
    if (isCameraRequested()) {
      handler.obtainMessage(2).sendToTarget();
    }
  }

  @Override
  public void resumePreview() {
    if (isCameraRequested()) {
      handler.obtainMessage(3).sendToTarget();
    }
  }

}
