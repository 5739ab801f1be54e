/*
 * Exposes AppModule's single BoardConnection to Dagger as a BoardCallback, and throws a
 * NullPointerException if the module returns null.
 */
package com.jalrovik.flo.module;

import com.valvirex.module.call.board.BoardCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BoardModuleFactory implements Factory<BoardCallback> {
  private AppModule module;

  public BoardModuleFactory(AppModule module) {
    this.module = module;
  }

  public static BoardCallback provideBoardModule(AppModule module) {
    return Preconditions.checkNotNull(module.getBoardModule(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Every call returns the same instance stored in the module; nothing is created here.
   */
  public BoardCallback createBoardModule() {
    return Preconditions.checkNotNull(module.getBoardModule(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public BoardCallback get() {
    return createBoardModule();
  }
}
