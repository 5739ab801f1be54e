/*
 * Runs the camera on a Looper thread. Numbered messages make handleMessage open the camera, set a
 * preview size and frame rate, start preview into an off-screen SurfaceTexture, and later release
 * it. Open and release both check the shared request counter first, so a request withdrawn before
 * its message runs is dropped. Each preview frame arrives in onPreviewFrame and, unless paused,
 * goes with its size to NativeDataSourceManager under the current source id; its buffer is then
 * handed back to the camera.
 */
package com.valvirex.module.call.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import vulture.module.call.nativemedia.NativeDataSourceManager;

class CameraHandler extends Handler implements PreviewCallback {
  private static final Logger2 logger = LoggerManager.getLogger("CameraHandler");
  private Camera camera;
  private SurfaceTexture surfaceTexture;
  private Parameters parameters;
  /**
   * Request counter shared with the caller, which changes it on other threads; it is only read
   * here, to decide whether an open or release still applies.
   */
  private final AtomicInteger openRequests;

  private String sourceId;

  /**
   * Current preview size. It is zeroed on release, so the next applyPreviewSize sees any size as a
   * change and reapplies the parameters.
   */
  private int previewWidth;
  private int previewHeight;

  /**
   * Bytes per frame for the chosen size and format; frames of any other length are dropped in
   * onPreviewFrame.
   */
  private int bufferLength;

  private int cameraId;

  private boolean paused;
  private int frameCount;
  private int rotationDegrees;

  public CameraHandler(Looper looper, AtomicInteger openRequests) {
    super(looper);
    this.openRequests = openRequests;
  }

  private boolean openCamera(int cameraId) {
    try {
      camera = Camera.open(cameraId);
      return true;
    } catch (RuntimeException re) {
      logger.debug("Camera open error", re);
      return false;
    }
  }

  /**
   * Takes the requested size if the camera lists it, else the size Resolution.pickPreviewSize
   * chooses. Format, focus and frame-rate settings are pushed only when the size differs from the
   * current one. Needs camera and parameters set first, and returns whether the size changed.
   */
  private boolean applyPreviewSize(int width, int height) {
    boolean sizeChanged = false;

    List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
    if (Resolution.containsSize(supportedSizes, width, height)) {
      if (width != previewWidth || height != previewHeight) {
        sizeChanged = true;
        parameters.setPreviewSize(width, height);
        previewWidth = width;
        previewHeight = height;
      }
    } else {
      Resolution resolution = Resolution.pickPreviewSize(supportedSizes, width, height);
      if (resolution.width != previewWidth || resolution.height != previewHeight) {
        sizeChanged = true;
        parameters.setPreviewSize(resolution.width, resolution.height);
        previewWidth = resolution.width;
        previewHeight = resolution.height;
      }
    }

    if (sizeChanged) {
      int frameFormat = ImageFormat.NV21;
      List<Integer> supportedFormats;

      try {
        supportedFormats = parameters.getSupportedPreviewFormats();
      } catch (Exception e) {
        supportedFormats = Collections.emptyList();
        logger.error("Camera get supported preview formats error , " + e.getMessage());
      }

      if (supportedFormats.contains(ImageFormat.NV21)) {
        parameters.setPreviewFormat(ImageFormat.NV21);
      } else {
        logger.error("preview format unspported!");
      }

      // NV21 has 12 bits per pixel, so 1280x720 gives 1280*720*12/8 = 1382400 bytes; this NV21
      // figure is used even when that format could not be set.
      int bpp = ImageFormat.getBitsPerPixel(frameFormat);

      bufferLength = previewWidth * previewHeight * bpp / 8;

      // Prefers continuous video focus when offered; otherwise the focus mode is left as it was.
      List<String> supportedFocusModes = parameters.getSupportedFocusModes();
      if (supportedFocusModes != null && supportedFocusModes.size() > 0) {
        for (String focusMode : supportedFocusModes) {
          if (focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(focusMode);
            break;
          }
        }
      }

      try {
        logger.debug(String.format(
            "frame format is %d, width is %d, height is %d, buf size is %d",
            frameFormat, previewWidth, previewHeight, bufferLength));
        camera.setParameters(parameters);
      } catch (Exception e) {
        logger.debug("CameraHolder setParameter exception", e);
      }

      // Preview fps ranges are scaled by 1000, so a range of {15000, 60000} has its maximum capped
      // to 30000, and the frame rate becomes 30000/1000 = 30.
      int defaultFps = 30;
      int[] fpsRange = new int[2];
      parameters.getPreviewFpsRange(fpsRange);
      int min = Math.min(fpsRange[1], defaultFps * 1000);
      try {
        fpsRange[1] = min;
        parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        camera.setParameters(parameters);
      } catch (Exception e) {
        logger.warn("setPreviewFpsRange failed, " + Arrays.toString(fpsRange));
      }

      try {
        parameters.setPreviewFrameRate(min / 1000);
      } catch (Exception e) {
        logger.warn("setPreviewFrameRate failed, fps=" + min / 1000);
      }
    }

    return sizeChanged;
  }

  private SurfaceTexture createSurfaceTexture() {
    int[] textures = new int[1];

    // generate one texture pointer
    GLES20.glGenTextures(1, textures, 0);
    GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1f);

    // Wrapping the texture in a SurfaceTexture lets preview run without an on-screen view;
    // getSurfaceTexture makes it once and reuses it across opens.
    SurfaceTexture surfaceTexture = new SurfaceTexture(textures[0]);

    return surfaceTexture;
  }

  /**
   * With one buffer queued, the camera delivers a frame only after onPreviewFrame hands that
   * buffer back with addCallbackBuffer. Also restarts the log counter.
   */
  private void setupPreviewCallback() {
    for (int i = 0; i < 1; i++) {
      camera.addCallbackBuffer(new byte[bufferLength]);
    }

    camera.setPreviewCallbackWithBuffer(this);
    frameCount = 0;
  }

  /**
   * Compares the stored camera id with the front-facing constant.
   */
  private boolean isFrontCamera() {
    return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  public SurfaceTexture getSurfaceTexture() {
    if (null == surfaceTexture) {
      surfaceTexture = createSurfaceTexture();
    }
    return surfaceTexture;
  }

  @Override
  public void handleMessage(Message msg) {
    logger.debug(String.format("handleMessage %d", msg.what));

    switch (msg.what) {
    case OPEN_CAMERA:
      // Skips the open if every request was released before this message ran.
      if (openRequests.get() > 0) {
        if (camera == null) {
          int cameraId = msg.arg1;

          if (openCamera(cameraId)) {
            parameters = camera.getParameters();
            applyPreviewSize(Resolution.P720.width, Resolution.P720.height);
            this.cameraId = cameraId;
            logger.debug("camera open.");
          } else {
            // Message.obtain(msg) makes a copy, because the Looper recycles the message being
            // handled; the retry reruns the whole request check after 3000 ms.
            logger.error("open Camera error, retry in 3 seconds.");
            // try again later.
            sendMessageDelayed(Message.obtain(msg), 3000);
            return;
          }
        } else {
          logger.warn("ignore open camera request since camera was open already.");
        }

        // Texture, callback buffer and preview start run on every accepted open, including when
        // the camera was already open.
        try {
          camera.setPreviewTexture(getSurfaceTexture());
        } catch (IOException e) {
          logger.error("onCameraOpen: error when setPreviewTexture");
        }

        setupPreviewCallback();
        camera.startPreview();
        logger.debug("camera preview start");
      } else {
        logger.debug("All open request has been cancelled");
      }
      break;

    // Only the source id is kept. Frames are tagged with it until STOP_CAPTURE clears it, after
    // which LOCAL_PREVIEW_ID is used.
    case START_CAPTURE:
      sourceId = (String) msg.obj;
      break;

    case STOP_CAPTURE:
      sourceId = null;
      break;

    // Pausing stops frames reaching the native side, but the camera keeps previewing and the
    // buffer keeps cycling.
    case CAMERA_PAUSE:
      paused = true;
      break;

    case CAMERA_RESUME:
      paused = false;
      break;

    case RELEASE_CAMERA: {
      int openRequestCount = openRequests.get();

      // Releases only when no open request remains, so a request that arrived after the release
      // was posted keeps the camera open.
      if (openRequestCount <= 0) {
        if (camera != null) {
          try {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            // The zeroed size forces the next open to reapply parameters, and clearing paused lets
            // a reopened camera send frames.
            previewWidth = previewHeight = 0;
            paused = false;
          } catch (Exception e) {
            logger.error("ignore camera release error. " + e.getMessage());
            ;
          }
          // Set to null even if releasing threw, so a later open creates a fresh camera.
          camera = null;
          logger.debug("camera release.");
        }

        logger.debug("camera released.");
      } else {
        logger.error("ignore release since open request count is " + openRequestCount);
      }
    }
      break;
    }

    logger.debug(String.format("handleMessage %d done", msg.what));
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {

    if (null == data) {
      return;
    }

    // Drops any buffer whose length is not the current frame size; such a buffer is not handed
    // back to the camera.
    if (data.length != bufferLength) {
      logger.debug(String.format("onPreviewFrame: drop buffer length %d(%d)", data.length,
          bufferLength));

      return;
    }

    // Logs once every 152 frames: the check sees 0 through 151, is true at 151, and the counter
    // restarts at 0.
    if (frameCount++ > 150) {
      logger.debug(String.format(
          "onPreviewFrame%d: mSourceId=%s, mWidth=%d, mHeight=%d, mBufferLength=%d",
          150, sourceId, previewWidth, previewHeight, bufferLength));
      frameCount = 0;
    }

    if (!paused) {
      // rotationDegrees / 90 turns degrees into quarter turns, e.g. 270 gives 3.
      NativeDataSourceManager.putVideoData(sourceId != null ? sourceId : LOCAL_PREVIEW_ID, data,
          bufferLength, previewWidth, previewHeight, rotationDegrees / 90, isFrontCamera());
    }

    // Hands the buffer back so the camera can fill it with the next frame; with only one buffer,
    // preview callbacks stop without this.
    camera.addCallbackBuffer(data);
  }

  /**
   * Message codes. CameraHolder posts them as literal numbers, so the two sets must stay equal.
   */
  private static final int START_CAPTURE = 4;
  private static final int STOP_CAPTURE = 5;
  private static final int OPEN_CAMERA = 0;
  private static final int RELEASE_CAMERA = 1;
  private static final int CAMERA_PAUSE = 2;
  private static final int CAMERA_RESUME = 3;

  private static final String LOCAL_PREVIEW_ID = "LocalPreviewID";
}
