/*
 * Handles the result of one telecom video-ring order status query and drives polling. A confirmed
 * order clears the pending flag and counter on the shared utils, notifies VIP observers and logs
 * success; a terminal non-success clears them silently; anything else, including request failure,
 * re-queries until the counter limit, then shows a failure toast.
 */
package com.soldaren.util.ctcc;

import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.widget.KwToast;

class VideoOrderQueryHandler extends RequestHandler {
	final ChinaTelecomUtils utils;
	final String orderId;

	VideoOrderQueryHandler(ChinaTelecomUtils utils, String orderId) {
		this.utils = utils;
		this.orderId = orderId;
	}

	/**
	 * videoOrderQueryCount lives on utils and is reset to 0 on every final outcome. After the first query
	 * there are at most 10 re-queries, so 11 in total.
	 */
	private void retryQueryOrder() {
		DDLog.d("ChinaTelecomUtils", "doQueryOrder: " + utils.videoOrderQueryCount);
		// E.g. with the count at 9 this bumps it to 10 and queries again; the next miss takes the
		// else branch.
		if (utils.videoOrderQueryCount < 10) {
			utils.videoOrderQueryCount++;
			utils.queryVideoVipOrder(orderId);
		} else {
			KwToast.show("订单查询失败");
			utils.videoOrderQueryCount = 0;
			utils.videoOrderPending = false;
		}
	}

	@Override
	public void onFailure(RequstResult.BaseResult result) {
		// A failed request counts as an unfinished order and consumes one retry.
		super.onFailure(result);
		retryQueryOrder();
	}

	@Override
	public void onSuccess(RequstResult.BaseResult result) {
		super.onSuccess(result);
		DDLog.d("ChinaTelecomUtils", "onSuccess: " + result);
		// Results of any other type are ignored: no retry and the pending flag stays set.
		if (result instanceof RequstResult.CtccQueryOrderResult) {
			final RequstResult.CtccQueryOrderResult queryOrderResult = (RequstResult.CtccQueryOrderResult) result;
			int openVrbtFlag = queryOrderResult.openVrbtFlag;
			if (openVrbtFlag == 1) {
				// 订购成功
				utils.videoOrderPending = false;
				utils.videoOrderQueryCount = 0;
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
					@Override
					public void call() {
						ob.onStateChange();
					}
				});
				utils.logEvent("ct_video_vip", "success", "");
			} else if (openVrbtFlag == 2) {
				utils.videoOrderPending = false;
				utils.videoOrderQueryCount = 0;
			} else if (openVrbtFlag == 3) {
				retryQueryOrder();
			} else {
				retryQueryOrder();
			}
		}
	}
}
