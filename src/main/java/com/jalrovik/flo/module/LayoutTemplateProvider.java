/*
 * Supplies LayoutConstants to Dagger by asking a LayoutTemplateManager for its template, and
 * throws a NullPointerException with Dagger's standard message instead of ever returning null.
 */
package com.jalrovik.flo.module;

import com.valvirex.module.call.video.layout.LayoutConstants;

/**
 * 布局模板管理Provider
 */
public final class LayoutTemplateProvider implements dagger.internal.Factory<LayoutConstants> {
    private LayoutTemplateManager manager;

    public LayoutTemplateProvider(LayoutTemplateManager manager) {
        this.manager = manager;
    }

    /**
     * Performs the same null-checked lookup as the instance path, but on a caller-supplied
     * manager, so it needs no factory instance.
     */
    public static LayoutConstants provideLayoutTemplate(LayoutTemplateManager layoutTemplateManager) {
        return dagger.internal.Preconditions.checkNotNull(layoutTemplateManager.getLayoutTemplate(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public LayoutConstants getLayoutTemplate() {
        return dagger.internal.Preconditions.checkNotNull(manager.getLayoutTemplate(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public LayoutConstants get() {
        // Each call asks the held manager again, because this factory keeps no cached template of
        // its own.
        return getLayoutTemplate();
    }
}
