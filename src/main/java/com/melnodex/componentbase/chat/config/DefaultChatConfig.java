/*
 * No-op IChatConfig. Every void method does nothing, getUserPicUrl returns an empty string, and
 * isChatNotify returns true. Every other String getter returns null, so callers relying on this
 * default must tolerate null paths, channel ids and offline messages.
 */
package com.melnodex.componentbase.chat.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DefaultChatConfig implements IChatConfig {

    @Override
    public void checkTIMLogin(IChatCheckListener checkListener) {

    }

    @Override
    public void selectMedia(Activity activity) {

    }

    @Override
    public void onSelectMedia(int requestCode, int resultCode, Intent data, ISelectMediaListener selectMediaListener) {

    }

    @Override
    public String getSavePath(String savePath, boolean isPicture) {
        // Ignores both arguments and returns null rather than a usable path.
        return null;
    }

    @Override
    public void sysMediaScanFile(String path, boolean isVideo) {

    }

    @Override
    public String getUserPicUrl() {
        // Empty string rather than null, unlike the other String getters here.
        return "";
    }

    @Override
    public void logSendIm(int type) {

    }

    @Override
    public void startMainActivity(Activity activity) {

    }

    @Override
    public void userIconClick(Activity activity, int position) {

    }

    @Override
    public void reportChatUser(Activity activity, String selfUserId) {

    }

    @Override
    public boolean isChatNotify() {
        // Notifications are reported as enabled by default.
        return true;
    }

    @Override
    public String getOPPOChannelId() {
        return null;
    }

    @Override
    public String getMIOfflineMessage(Bundle bundle) {
        return null;
    }

    @Override
    public String getViVoOfflineMessage() {
        return null;
    }
}
