/*
 * Process-wide singleton that drives one camera directly on the caller's thread and hands it, with
 * each source id and size, to CameraNativeStub start and stop calls. A request counter makes only
 * the first requestCamera open the camera into a fresh detached SurfaceTexture and only the last
 * releaseCamera close it. Sources are kept in an insertion-ordered map that outlives a release and
 * is replayed on the next open. Texture listeners hear when the texture is made or released. If
 * the local preview source fails to start natively, frames come through onPreviewFrame to
 * NativeDataSourceManager instead.
 */
package com.valvirex.module.call.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.opengl.GLES20;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import vulture.home.call.media.omap.CameraNativeStub;
import vulture.module.call.nativemedia.NativeDataSourceManager;

public class OmapCameraHolder implements PreviewCallback, CameraControl {
  private final static Logger2                    logger     = LoggerManager.getLogger("OmapCameraHolder");
  private final static OmapCameraHolder           INSTANCE   = new OmapCameraHolder();

  private Camera                                  camera;
  private int                                     cameraId;
  private SurfaceTexture                          surfaceTexture;
  private int                                     textureIds[];
  /**
   * Sources in the order first requested, each with the size it first asked for. Entries survive
   * releaseCamera, because the AllSource stop leaves the map untouched.
   */
  private volatile Map<String, CaptureInfo>       sourceMap  = Collections.synchronizedMap(new LinkedHashMap<String, CaptureInfo>());
  private List<TextureListener>                   listeners  = new CopyOnWriteArrayList<TextureListener>();
  /**
   * Chooses 1920x1080 over 1280x720 as preview size; read at open and for frames and sources that
   * get the preview size.
   */
  private boolean                                 supports1080p = false;
  private boolean                                 multiResolution = true;
  private int                                     defaultFps = 30;
  
  private int previewBufferLength = 0;
  private int frameCount = 0;
  /**
   * Counts outstanding requestCamera calls; while it is zero, requestVideo and releaseVideo make
   * no native start or stop for a named source.
   */
  private final AtomicInteger requestCount;
  
  /**
   * Size a source asked for, kept so that source can be started again when the camera reopens.
   */
  private class CaptureInfo {
      private CaptureInfo(String sourceId, int width, int height) {
          this.sourceId = sourceId;
          this.width = width;
          this.height = height;
      }
    int    width;
    int    height;
    String sourceId;
    @Override
    public String toString() {
        return "CaptureInfo{" +
                "width=" + width +
                ", hegiht=" + height +
                ", sourceId='" + sourceId + '\'' +
                '}';
    }
};
  /**
   * Hears of each SurfaceTexture made for a camera open and of its release; a listener added while
   * a texture exists is told at once.
   */
  public interface TextureListener {
    void onTextureCreated(SurfaceTexture texture);

    void onTextureReleased(SurfaceTexture texture);
  }

  public static OmapCameraHolder getInstance() {
    return INSTANCE;
  }

  private OmapCameraHolder() {
      requestCount = new AtomicInteger(0);
  }

  private void createTexture() {
    // Makes the GL texture and its SurfaceTexture for preview and tells every listener;
    // glGenTextures needs a current GL context on the calling thread.
    this.textureIds = new int[1];

    // 生产纹理
    GLES20.glGenTextures(1, textureIds, 0);
    GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1f);

    surfaceTexture = new SurfaceTexture(textureIds[0]);
    //让SurfaceTexture从当前的OpenGL ES context detach
    surfaceTexture.detachFromGLContext();

    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onTextureCreated(surfaceTexture);
    }
  }

  private int getPreviewWidth() {
    return supports1080p ? 1920 : 1280;
  }

  private int getPreviewHeight() {
    return supports1080p ? 1080 : 720;
  }

  /**
   * 打开camera并启动预览。
   */
  private void startCamera() {
      int numberOfCameras = Camera.getNumberOfCameras();
      logger.debug(">> requestCamera Enter CameraRequested " + requestCount
              +", NumberOfCameras " + numberOfCameras + " sourceid " + sourceMap);
      // With no camera the count stays unchanged, so a later releaseCamera finds it at zero and
      // ignores the call.
      if (numberOfCameras > 0) {
          // Only the call taking the count from 0 to 1 opens the camera; later calls just add to
          // the count.
          if (requestCount.incrementAndGet() == 1) {
              // Any leftover texture is dropped and deleted before a fresh one is made.
              releaseTexture(true);
              createTexture();

              try {
                  if (null != camera) {
                      camera.release();
                      camera = null;
                  }
                  int width = getPreviewWidth();
                  int height = getPreviewHeight();
                  logger.debug("camera num= " + numberOfCameras + " , mDefaultFps= " + defaultFps + " , mSupport1080P2= "
                          + supports1080p);
                  camera = Camera.open(cameraId);
                  Camera.Parameters parameters = camera.getParameters();
                  parameters.setPreviewSize(width, height);
                  parameters.setPictureSize(width, height);
                  // enable video recording
                  parameters.setRecordingHint(true);
                  // 与RecordingHint属性一致即可设置为相同值
                  parameters.set("mode", "video-mode");
                  camera.setParameters(parameters);

                  // 用于设置预览帧率
                  int[] fpsRange = new int[2];
                  // 从parameters中获取min，max将作为区间限制
                  parameters.getPreviewFpsRange(fpsRange);
                  // Fps values are scaled by 1000: a max of 60000 is capped to 30000 with the
                  // default of 30, and the frame rate becomes 30. Each setting has its own try, so
                  // one failing leaves the other.
                  int min = Math.min(fpsRange[1], defaultFps * 1000);
                  try {
                      Parameters params = camera.getParameters();
                      fpsRange[1] = min;
                      params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                      camera.setParameters(params);
                  } catch (Exception e) {
                      logger.warn("setPreviewFpsRange failed, " + Arrays.toString(fpsRange));
                  }

                  try {
                      Parameters params = camera.getParameters();
                      params.setPreviewFrameRate(min / 1000);
                      camera.setParameters(params);
                  } catch (Exception e) {
                      logger.warn("setPreviewFrameRate failed, fps=" + min / 1000);
                  }

                  camera.setPreviewTexture(surfaceTexture);
                  camera.startPreview();
                  // The count is already 1, so requestVideo reaches the native start. A negative
                  // result falls back to Java preview callbacks with one NV21 buffer of
                  // width*height*3/2 bytes, e.g. 1280*720*3/2 = 1382400.
                  if (requestVideo(LOCAL_PREVIEW_ID, width, height) < 0) {
                      logger.warn("start "+LOCAL_PREVIEW_ID+" failed, to add preview callback ");
                      sourceMap.remove(LOCAL_PREVIEW_ID);
                      previewBufferLength = width * height * 3 >> 1;
                      camera.addCallbackBuffer(new byte[previewBufferLength]);
                      camera.setPreviewCallbackWithBuffer(this);
                  }
                  // Restarts every remembered source, including ones kept from before a release.
                  for (CaptureInfo info : sourceMap.values()) {
                      logger.debug(" info "+info);
                      if (info != null) {
                          requestVideo(info.sourceId, info.width, info.height);
                      }
                  }
                  sendCommand(304, 1, -1);

              } catch (Exception e) {
                  // A failure at any step undoes the open: the camera is released, the count taken
                  // back and the texture deleted, so the next requestCamera tries again.
                  logger.error("Camera Launch Failed " + e);

                  if (null != camera) {
                      camera.stopPreview();
                      camera.release();
                  }
                  camera = null;
                  requestCount.decrementAndGet();
                  releaseTexture(true);
              }
          }
      }
      logger.debug("<< requestCamera Exit");
  }

  @Override
  public int requestVideo(String sourceId, int width, int height) {
    logger.debug("requestVideo, sourceId:" + sourceId + ", " + width + "X" + height
            + ", bCameraRequested " + requestCount);
    // While the camera is not requested, nothing is recorded and 0 is returned.
    if (requestCount.get() > 0) {
        // A repeated id keeps its first recorded size even when a different size is asked for now.
        if (!sourceMap.keySet().contains(sourceId)) {
            sourceMap.put(sourceId, new CaptureInfo(sourceId, width, height));
        }
        // 65535 by 65535 is replaced with the current preview size.
        // Without multi-resolution capture every source gets the preview size.
        if (!multiResolution || (width == 65535 && height == 65535)) {
            // E.g. with multiResolution off, a 640x360 request starts at 1280x720 or 1920x1080,
            // while the map still records 640x360.
            width = getPreviewWidth();
            height = getPreviewHeight();
            logger.debug("adapte ai request info to " + width + "X" + height + ",sourceId " + sourceId);
        }
        return CameraNativeStub.start(camera, sourceId, width, height);
    }
    return 0;
  }

  @Override
  public void requestCamera() {
    startCamera();
  }

  public void setDefaultFps(int defaultFps) {
    this.defaultFps = defaultFps;
  }
  
  @Override
  public void sendCommand(int command, int arg1, int arg2) {
    // Commands reach the native side only while a camera object exists.
    if (camera != null) {
      logger.debug("sendCommand cmd=" + command + " , arg1=" + arg1
          + " , arg2=" + arg2);
      CameraNativeStub.sendCommand(camera, command, arg1, arg2);
    }
  }

  /**
   * Adding while a texture exists reports it straight away, so a late listener still gets the
   * current texture.
   */
  public void addListener(TextureListener listener) {
    listeners.add(listener);

    if (surfaceTexture != null) {
      listener.onTextureCreated(surfaceTexture);
    }
  }

  @Override
  public void releaseVideo(String sourceId) {
      logger.debug("releaseVideo, sourceId:" + sourceId + ", bCameraRequested " + requestCount);
      boolean resultBoolean = false;
      // remove runs before the count check, so a source released while the camera is closed is
      // forgotten without a native stop. AllSource stops everything but leaves the map as is.
      if ("AllSource".equals(sourceId) || (sourceMap.remove(sourceId) != null && requestCount.get() > 0)) {
          resultBoolean = true;
      }
      if (resultBoolean) {
          CameraNativeStub.stop(camera, sourceId);
      }
  }

  /**
   * Read when the camera next opens, and straight away for frame sizes and size substitution.
   */
  public void setSupport1080p(boolean supports1080P2) {
    logger.debug("setSupport1080P " + supports1080P2);
    this.supports1080p = supports1080P2;
  }

  /**
   * Multi-resolution capture starts each source at the size it asks for; otherwise all sources
   * share the one preview resolution. Applies to sources started after the call.
   */
  public void setCaptureOption(boolean multiResolution) {
    logger.debug("setCaptureOption multiResolution=" + multiResolution);
    this.multiResolution = multiResolution;
  }

  @Override
  public void releaseCamera() {
      logger.debug(">> releaseCamera Enter CameraRequested " + requestCount);
      // Never lets the count go below zero. Only the call bringing it to 0 stops all sources,
      // closes the camera and releases the texture.
      if (requestCount.get() > 0 && requestCount.decrementAndGet() == 0) {
          releaseVideo("AllSource");

          if (null != camera) {
              camera.stopPreview();
              camera.release();
              camera = null;
          }
          // Passing false keeps the GL texture while listeners remain; they are still told of the
          // release.
          releaseTexture(false);
      } else {
          logger.error("ignore close, since request count = " + requestCount);
      }
      logger.debug("<< releaseCamera Exit");
  }

  @Override
  public void pausePreview() {
  }

  @Override
  public void resumePreview() {
  }

  /**
   * Read at the next open; a camera that is already open is not switched.
   */
  public void setCameraId(int cameraId) {
    this.cameraId = cameraId;
  }

  public void removeListener(TextureListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners are told before the texture is freed. With deleteTexture false, it is freed only
   * when no listener is registered. surfaceTexture is cleared either way, and errors are printed
   * and ignored.
   */
  private void releaseTexture(boolean deleteTexture) {
      try {
          if (surfaceTexture != null) {
              for (int i = 0; i < listeners.size(); i++) {
                  listeners.get(i).onTextureReleased(surfaceTexture);
              }

              if (deleteTexture || listeners.size() == 0) {
                  surfaceTexture.release();
                  GLES20.glDeleteTextures(1, textureIds, 0);
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
    surfaceTexture = null;
  }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        byte[] buffer = data;
        if (null == buffer) {
            return;
        }

        // Only buffers of the fallback length are used; others are dropped without being handed
        // back to the camera.
        if (buffer.length != previewBufferLength) {
            logger.info("onPreviewFrame: drop buffer length %d(%d)", buffer.length,
                    previewBufferLength);
            return;
        }

        String sourceId;

        // Frames go only to the first source in insertion order; the loop breaks after one.
        if (sourceMap.size() > 0) {
            Iterator<String> iterator = sourceMap.keySet().iterator();
            while (iterator.hasNext()){
                sourceId = iterator.next();
                NativeDataSourceManager.putVideoData(sourceId, buffer,
                        previewBufferLength, getPreviewWidth(), getPreviewHeight(), 0, true);
                break;
            }

        } else {
            // With no source, frames go to a fixed pool id, and a note is logged once per 600
            // frames, starting with the first.
            if (frameCount % 600 == 0) {
                frameCount = 0;
                logger.debug("no source to register, use default video_capture_pool");
            }
            frameCount++;
            sourceId = "video_capture_pool";
            NativeDataSourceManager.putVideoData(sourceId, buffer,
                    previewBufferLength, getPreviewWidth(), getPreviewHeight(), 0, true);
        }

        // Handing the buffer back lets the camera fill it with the next frame.
        camera.addCallbackBuffer(buffer);
    }

  private final static String LOCAL_PREVIEW_ID = "LocalPreviewID";
}
