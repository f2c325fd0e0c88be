package com.melnodex.componentbase.chat.config;

/**
 * IM 登录检查的回调
 */
public interface IChatCheckListener {
}
