/*
 * Holds the video layout factory and hands it out as LayoutConstants.
 */
package com.jalrovik.flo.module;

import com.valvirex.module.call.video.layout.DefaultLayoutTemplate;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutResoFactory;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

/**
 * 布局模板管理
 */
public class LayoutTemplateManager {
    private static final Logger2 log = LoggerManager.getLogger("LayoutTemplateManager");
    private final LayoutResoFactory factory;

    public LayoutTemplateManager(LayoutResoFactory factory) {
        // A null factory falls back to DefaultLayoutTemplate.create(), so the stored factory is
        // never null.
        this.factory = factory == null ? DefaultLayoutTemplate.create() : factory;
    }

    public LayoutConstants getLayoutTemplate() {
        return factory;
    }
}
