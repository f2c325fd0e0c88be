package com.melnodex.componentbase.chat.config;

/**
 * 选择图片/视频结果的回调
 */
public interface ISelectMediaListener {
}
