package com.melnodex.componentbase.template.config;

/**
 * 激励视频校验回调
 */
public interface OnRewardVerifyListener {
}
