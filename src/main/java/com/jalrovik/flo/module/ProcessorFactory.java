/*
 * Provides Dagger with AppModule's ContactsManager, which was built once from the context, config
 * and event bus.
 */
package com.jalrovik.flo.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProcessorFactory implements Factory<ContactsManager> {
  private AppModule module;

  public ProcessorFactory(AppModule module) {
    this.module = module;
  }

  public static ContactsManager provideProcessor(AppModule module) {
    return Preconditions.checkNotNull(module.getProcessor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call returns the same manager, and a null from the module throws a NullPointerException
   * with the shown message.
   */
  public ContactsManager createProcessor() {
    return Preconditions.checkNotNull(module.getProcessor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public ContactsManager get() {
    return createProcessor();
  }
}
