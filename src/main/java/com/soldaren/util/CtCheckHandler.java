/*
 * Handles the ct check result started by checkCtCailing and chooses the next step from three
 * flags: cailing open, VIP open and DIY open, where VIP or DIY counts as membership. The four
 * branches cover every combination of these flags, and each one, like failure and an unexpected
 * result, dismisses the helper's progress. The helper, ring, cid and phone are kept so that
 * follow-up dialogs and CtCheckConfirmListener carry on with the same order.
 */
package com.soldaren.util;

import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

class CtCheckHandler extends RequestHandler {
    final CailingSetHelper helper;
    final RingData data;
    final String cid;
    final String phone;

    CtCheckHandler(CailingSetHelper helper, RingData data, String cid, String phoneNum) {
        this.helper = helper;
        this.data = data;
        this.cid = cid;
        this.phone = phoneNum;
    }

    @Override
    public void onFailure(RequstResult.BaseResult result) {
        super.onFailure(result);
        helper.dismissProgress();

        new MelnodexAlertDialog.Builder(helper.context)
                .setTitle("设置彩铃")
                .setMessage(result.getResMsg())
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    @Override
    public void onSuccess(final RequstResult.BaseResult result) {
        super.onSuccess(result);
        if (result instanceof RequstResult.CtCheckCailingAndVipResult) {
            RequstResult.CtCheckCailingAndVipResult ctResult = (RequstResult.CtCheckCailingAndVipResult) result;
            // Cailing open with membership: marks ct VIP and offers a free confirm whose OK orders
            // through CtCheckConfirmListener. fee is false, so the cost notice stays hidden.
            if (ctResult.isCailingOpen() && (ctResult.isVipOpen() || ctResult.isDiyOpen())) {
                helper.dismissProgress();
                DDLog.d("CailingSetHelper", "均开通，直接订购");

                helper.setVipState(true, ServiceType.ct);

                new MelnodexAlertDialog.Builder(helper.context)
                        .setTitle("设置彩铃(免费)")
                        .setContentView(helper.buildInfoView(data, ServiceType.ct, false))
                        .setPositiveButton("确定", new CtCheckConfirmListener(this))
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            } else if (ctResult.isCailingOpen() && !ctResult.isVipOpen() && !ctResult.isDiyOpen()) {
                DDLog.d("CailingSetHelper", "彩铃开，vip关，提示开通vip");

                helper.dismissProgress();
                helper.showVipDialog(data, cid, phone, ServiceType.ct, false);
            } else if (!ctResult.isCailingOpen() && (ctResult.isVipOpen() || ctResult.isDiyOpen())) {
                helper.setVipState(true, ServiceType.ct);
                DDLog.d("CailingSetHelper", "彩铃关，vip开，提示开通彩铃");
                helper.dismissProgress();

                if(ChinaTelecomUtils.getInstance().getCailingState(phone).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                    KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                }
                else {
                    helper.showMemberOpenDialog(data, cid, ServiceType.ct, phone, true);
                }
            } else if (!ctResult.isCailingOpen() && !ctResult.isVipOpen() && !ctResult.isDiyOpen()) {
                helper.dismissProgress();

                if(ChinaTelecomUtils.getInstance().getCailingState(phone).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                    KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                }
                else {
                    DDLog.d("CailingSetHelper", "均关闭，调用一键开通");
                    helper.showVipDialog(data, cid, phone, ServiceType.ct, true);
                }
            }
        } else {
            // Any other result type, or null, ends with the server message or a generic failure
            // text.
            helper.dismissProgress();
            new MelnodexAlertDialog.Builder(helper.context)
                    .setTitle("设置彩铃")
                    .setMessage(result != null ? result.getResMsg() : "设置失败")
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
            DDLog.e("CailingSetHelper", "checkCailingAndVip failed");
        }
    }
}
