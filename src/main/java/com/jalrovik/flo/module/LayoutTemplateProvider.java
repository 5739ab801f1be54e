package com.jalrovik.flo.module;

import com.valvirex.module.call.video.layout.LayoutConstants;

/**
 * 布局模板管理Provider
 */
public final class LayoutTemplateProvider implements b.a.a_2<LayoutConstants> {
    private LayoutTemplateManager manager;

    public static LayoutConstants provideLayoutTemplate(LayoutTemplateManager layoutTemplateManager) {
        return b.a.b_2.a(layoutTemplateManager.getLayoutTemplate(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public LayoutConstants getLayoutTemplate() {
        return b.a.b_2.a(manager.getLayoutTemplate(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public LayoutConstants b() {
        return getLayoutTemplate();
    }
}
