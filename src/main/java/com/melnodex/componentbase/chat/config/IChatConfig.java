/*
 * Declares the callbacks that chat code delegates to a host application: login checking, media
 * selection and saving, user actions, the notification switch and vendor offline messages.
 */
package com.melnodex.componentbase.chat.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IChatConfig {

    void checkTIMLogin(IChatCheckListener checkListener);

    //选多张图片
    void  selectMedia(Activity activity);
    /**
     * Receives activity-result arguments and reports through the supplied listener.
     */
    void onSelectMedia(int requestCode, int resultCode, Intent data, ISelectMediaListener listener);

    String getSavePath(String photoPath,boolean isPicture);
    void sysMediaScanFile(String photoPath, boolean isPicture);

    String getUserPicUrl();
    void logSendIm(int type);

    void startMainActivity(Activity activity);

    void userIconClick(Activity activity, int id);

    void reportChatUser(Activity activity, String selfUserId);

    boolean isChatNotify();

    /*OPPOChannelId*/
    String getOPPOChannelId();

    String getMIOfflineMessage(Bundle data);

    String getViVoOfflineMessage();
}
