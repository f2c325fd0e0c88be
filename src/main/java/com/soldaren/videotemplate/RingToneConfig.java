/*
 * Supplies the ringtone component with its settings. Only the ring home path is real, and it comes
 * from DirManager's RING_TONE external cache directory. Login, phone and carrier ringback queries
 * report off (false or null), and the SMS, login-or-bind and install actions do nothing.
 */
package com.soldaren.videotemplate;

import android.app.Activity;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;

public class RingToneConfig implements IDDListFragmentConfig {
    @Override
    public String getRingHomePath() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RING_TONE);
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public String getLoginPhone() {
        // Returns null rather than an empty string, which goes with isLogin always returning
        // false.
        return null;
    }

    @Override
    public void sendSmsCode(String phone, String type, OnSendSmsCodeListener listener) {

    }

    @Override
    public void phoneLoginOrBind(Activity activity,
                                 String code,
                                 OnPhoneLoginOrBindListener listener) {

    }

    @Override
    public boolean isShowCailing() {
        return false;
    }

    @Override
    public boolean isShowCMCailing() {
        return false;
    }

    @Override
    public boolean isShowCUCailing() {
        return false;
    }

    @Override
    public boolean isShowCTCailing() {
        return false;
    }

    @Override
    public void installRingToneApp() {

    }
}
