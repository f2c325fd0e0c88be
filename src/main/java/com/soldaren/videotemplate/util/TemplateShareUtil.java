/*
 * Registers share credentials with ShareHelper: init runs with the context first, and then the two
 * ID and key pairs from the constants go to its two platform setters.
 */
package com.soldaren.videotemplate.util;

import android.content.Context;

import com.soldaren.common.share.ShareHelper;

public class TemplateShareUtil {
    private final static String qqAppId = "YOUR_QQ_APP_ID";
    private final static String qqAppKey = "YOUR_QQ_APP_KEY";
    private final static String weixinAppId = "YOUR_WEIXIN_APP_ID";
    private final static String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";


    public static void initShare(Context context) {
        ShareHelper.init(context);
        ShareHelper.setQQZone(qqAppId, qqAppKey);
        ShareHelper.setWeixin(weixinAppId, weixinAppSecret);
    }
}
