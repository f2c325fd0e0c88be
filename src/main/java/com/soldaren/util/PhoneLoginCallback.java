/*
 * Receives the result of a phone login or bind step in the ringtone-setting flow. On failure it
 * records a statistics event and hides the progress UI. On success it marks the user logged in
 * with the phone number, saves that, notifies user-center observers, then hands the ring order to
 * the mobile web flow or to the helper's operator dispatch.
 */
package com.soldaren.util;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.common.BaseApplication;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;

class PhoneLoginCallback implements IDDListFragmentConfig.OnPhoneLoginOrBindListener {
	final CailingSetHelper helper;
	final String phoneNum;
	final RingData ringData;
	final String cid;

	PhoneLoginCallback(CailingSetHelper helper, String phoneNum, RingData ringData, String cid) {
		this.helper = helper;
		this.phoneNum = phoneNum;
		this.ringData = ringData;
		this.cid = cid;
	}

	@Override
	public void onFailed() {
		StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SET_COLOR_RINGTONE_CHECK_PHONE_RESULT", "failed");
		helper.dismissProgress();
	}

	@Override
	public void onSuccess(String rid) {
		// The operator is derived from the number itself, not from any earlier user choice.
		final CommonUtils.ServiceType serviceType = CommonUtils.getOperatorType(phoneNum);
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

		// Only an anonymous user gets a name and uid from the phone, e.g. number "123" gives uid
		// "phone_123"; an existing account keeps its own.
		if (!userInfo.isLogin()) { // 如果用户没登录，则同时登录成功
			userInfo.setUserName(phoneNum);
			userInfo.setUid("phone_" + phoneNum);
		}

		userInfo.setPhoneNum(phoneNum);
		userInfo.setLoginStatus(1);
		ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

		// Observers hear about the login before the order begins, so they see the updated user
		// info.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
			@Override
			public void call() {
				ob.onLogin(1, true, "", "");
			}
		});

		DDLog.d("CailingSetHelper", "phoneNumInputted: " + serviceType);
		if (serviceType.equals(CommonUtils.ServiceType.cm)) {
			ChinaMobileWebMgr.getInstance().toInitAndOrderRingView(helper.context, rid, ringData, cid);
		} else {
			helper.dispatchByOperator(ringData, cid, rid, serviceType);
		}
		// Progress is hidden after the order has been handed off, matching the failure path.
		helper.dismissProgress();
	}
}
