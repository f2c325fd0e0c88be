package com.soldaren.util.cmcc;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;

/**
 * Stand-in for the China Mobile ring-back-tone web SDK (login, VIP and ordering pages), which can't be had here.
 * The SDK is never initialised, its new plan is off, its check answers a user with neither ring-back tone nor VIP,
 * and its pages do not open.
 */
public class ChinaMobileWebMgr {
    private static final ChinaMobileWebMgr instance = new ChinaMobileWebMgr();

    public static ChinaMobileWebMgr getInstance() {
        return instance;
    }

    public boolean useNewPlan() {
        return false;
    }

    public boolean isInited() {
        return false;
    }

    public void initWebSdk(RequestHandler handler, String phone, boolean order) {
        RequstResult.CmCheckCailingAndVipResult result = new RequstResult.CmCheckCailingAndVipResult();
        result.resCode = "0000";
        result.vipResult = new RequstResult.BaseResult("1", "未开通包月");
        result.cailingResult = new RequstResult.BaseResult("1", "未开通彩铃");
        handler.sendResponseMessage(result);
    }

    public void toOrderRingView(Context context, RingData data, String cid) {
    }

    public void toInitAndOrderRingView(Context context, String phone, RingData data, String cid) {
    }

    public void toOpenVipView() {
    }

    public void toRingManagerView() {
    }
}
