package com.melnodex.componentbase.template.config;

/**
 * 激励视频校验回调
 */
public interface OnRewardVerifyListener {
    /** 激励视频看完, 奖励已校验 */
    void onRewardVerify();
}
