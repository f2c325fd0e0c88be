/*
 * Handles the cu check result started by checkCuCailing and dismisses the helper's progress on
 * every path. Codes 40307 or 40308 on the cailing part send the user back to promptPhoneAndSet
 * with the same phone. Otherwise VIP status decides between a free confirm and the VIP dialog.
 * fromOrder carries the qualified-area flag from checkCuLocation.
 */
package com.soldaren.util;

import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.widget.MelnodexAlertDialog;

class CuCheckHandler extends RequestHandler {
    final CailingSetHelper helper;
    final RingData data;
    final String cid;
    final String phone;
    final boolean fromOrder;

    CuCheckHandler(CailingSetHelper helper, RingData data, String cid, String phoneNum, boolean from) {
        this.helper = helper;
        this.data = data;
        this.cid = cid;
        this.phone = phoneNum;
        this.fromOrder = from;
    }

    @Override
    public void onFailure(RequstResult.BaseResult result) {
        super.onFailure(result);
        helper.dismissProgress();
        new MelnodexAlertDialog.Builder(helper.context)
                .setTitle("设置彩铃")
                .setMessage("设置未成功, 原因:" + result.getResMsg())
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    @Override
    public void onSuccess(final RequstResult.BaseResult result) {
        super.onSuccess(result);
        if (result instanceof RequstResult.CuCheckCailingAndVipResult) {
            RequstResult.CuCheckCailingAndVipResult cuResult = (RequstResult.CuCheckCailingAndVipResult) result;
            // These codes are tested before VIP status, so they win even when VIP is open.
            if (cuResult.cailingResult.getResCode().equals("40307")
                    || cuResult.cailingResult.getResCode().equals("40308")) {
                helper.dismissProgress();
                helper.promptPhoneAndSet(data, cid, phone);
            } else if (cuResult.isVipOpen()) {
                helper.dismissProgress();
                DDLog.d("CailingSetHelper", "会员开通，直接订购, 未开通炫铃会订购时自动开通， 炫铃：" + cuResult.isCailingOpen());

                helper.setVipState(true, ServiceType.cu);

                // fee is the inverse of cailing open: a closed cailing shows the cost notice, and
                // ordering is still offered.
                new MelnodexAlertDialog.Builder(helper.context)
                        .setTitle("设置彩铃(免费)")
                        .setContentView(helper.buildInfoView(data, ServiceType.cu, !cuResult.isCailingOpen()))
                        .setPositiveButton("确定", new CuCheckConfirmListener(this))
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            } else {
                DDLog.d("CailingSetHelper", "会员关闭，提示开通会员, 炫铃功能：" + cuResult.isCailingOpen());

                helper.dismissProgress();
                // A qualified area or a 4G VIP-capable line opens the VIP dialog; for example,
                // fromOrder true with is4GAndSupportVip false still opens it. Both false show the
                // unsupported-area notice.
                if (fromOrder || cuResult.is4GAndSupportVip()) {
                    helper.showVipDialog(data, cid, phone, ServiceType.cu, false);
                } else {
                    new com.soldaren.util.widget.MelnodexAlertDialog.Builder(helper.context)
                            .setTitle("设置彩铃")
                            .setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！")
                            .setPositiveButton("确定", null)
                            .create()
                            .show();
                }
            }
        } else {
            helper.dismissProgress();
            // Any other result type, or null, ends with the server message or a generic failure
            // text.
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
