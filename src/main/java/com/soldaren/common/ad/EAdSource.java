package com.soldaren.common.ad;

/**
 * 广告来源
 */
public enum EAdSource {
    TENCENT, // 广点通
    TOUTIAO, // 穿山甲
    BAIDU // 百度
}
