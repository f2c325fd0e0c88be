/*
 * Implemented by the host app and passed in through RingtoneAppConfig. It answers for storage
 * path, phone login state, SMS codes, login or binding, the per-carrier cailing switches and
 * ringtone-app install.
 */
package com.melnodex.componentbase.ringtone.config;

import android.app.Activity;

/**
 * 铃声组件对应用的回调: 目录, 手机登录/绑定, 彩铃开关
 */
public interface IDDListFragmentConfig {

    String getRingHomePath();

    boolean isLogin();

    String getLoginPhone();

    void sendSmsCode(String phone, String type, OnSendSmsCodeListener listener);

    void phoneLoginOrBind(Activity activity, String code, OnPhoneLoginOrBindListener listener);

    boolean isShowCailing();

    boolean isShowCMCailing();

    boolean isShowCUCailing();

    boolean isShowCTCailing();

    void installRingToneApp();

    interface OnSendSmsCodeListener {
    }

    interface OnPhoneLoginOrBindListener {
        void onFailed();

        /**
         * rid arrives as a String here, while IRingData.getRid returns an int.
         */
        void onSuccess(String rid);
    }
}
