/*
 * Exposes AppModule's camera holder to Dagger as a CameraControl: the OmapCameraHolder singleton,
 * a CameraHolder or an EmptyCameraHolder, depending on the config read when the module was
 * constructed.
 */
package com.jalrovik.flo.module;

import com.valvirex.module.call.camera.CameraControl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallModuleFactory implements Factory<CameraControl> {
  private AppModule module;

  public CallModuleFactory(AppModule module) {
    this.module = module;
  }

  public static CameraControl provideCallModule(AppModule module) {
    return Preconditions.checkNotNull(module.getCallModule(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the same stored instance each time, and throws if that instance is null.
   */
  public CameraControl createCallModule() {
    return Preconditions.checkNotNull(module.getCallModule(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public CameraControl get() {
    return createCallModule();
  }
}
