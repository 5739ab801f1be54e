/*
 * A CameraControl whose every call does nothing, with requestVideo always returning 0, so callers
 * can hold one that never touches a camera.
 */
package com.valvirex.module.call.camera;

public class EmptyCameraHolder implements CameraControl {
  @Override
  public int requestVideo(String sourceId, int width, int height) {
    return 0;
  }

  @Override
  public void requestCamera() {
  }

  @Override
  public void sendCommand(int command, int arg1, int arg2) {
  }

  @Override
  public void releaseVideo(String sourceId) {
  }

  @Override
  public void releaseCamera() {
  }

  @Override
  public void pausePreview() {
  }

  @Override
  public void resumePreview() {
  }
}
