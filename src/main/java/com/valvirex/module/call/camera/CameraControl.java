package com.valvirex.module.call.camera;

/**
 * Counted camera lifecycle plus per-source capture requests.
 */
public interface CameraControl {
  int requestVideo(String sourceId, int width, int height);

  void requestCamera();

  void sendCommand(int command, int arg1, int arg2);

  void releaseVideo(String sourceId);

  void releaseCamera();

  void pausePreview();

  void resumePreview();
}
