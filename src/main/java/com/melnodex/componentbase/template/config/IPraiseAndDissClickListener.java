/*
 * Declares no methods. Its two enums serve as arguments to IVideoTemplateConfig.logPraiseAndDiss.
 */
package com.melnodex.componentbase.template.config;

/**
 * 点赞/踩: 动作类型与资源类型
 */
public interface IPraiseAndDissClickListener {

    enum TYPE {
        PRAISE, DISS
    }

    enum RES {
        AE_TEMP, PIC, VIDEO, POST, COMMENT, ALBUM
    }
}
