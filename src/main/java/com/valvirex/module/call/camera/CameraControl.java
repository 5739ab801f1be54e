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

  /**
   * Starting and stopping the local capture opens and closes the camera through its counted
   * request.
   */
  default void startCapture() {
    requestCamera();
  }

  default void stopCapture() {
    releaseCamera();
  }

  /**
   * Muting the video pauses the preview frames; unmuting resumes them.
   */
  default void muteVideo() {
    pausePreview();
  }

  default void unmuteVideo() {
    resumePreview();
  }

  /**
   * The engine gives up a video source by its id, which releases that source's capture.
   */
  default void setSource(String sourceId) {
    releaseVideo(sourceId);
  }
}
