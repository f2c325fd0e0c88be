package com.soldaren.common.ad;

/**
 * 列表中信息流广告的样式
 */
public enum EAdStyle {
    FULLLINE, // 占满一行
    PICBLOCK // 占一个图片格
}
