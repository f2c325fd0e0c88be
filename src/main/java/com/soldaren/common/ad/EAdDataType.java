package com.soldaren.common.ad;

/**
 * 信息流广告的素材类型
 */
public enum EAdDataType {
    VIDEO, // 视频
    GROUP_IMAGE, // 组图
    IMAGE // 单图
}
