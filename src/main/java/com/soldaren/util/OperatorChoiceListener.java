/*
 * Dialog click handler that dismisses the dialog and starts the helper's unicom or telecom ring
 * order for the service type captured when it was built. The pressed button index plays no part in
 * the choice.
 */
package com.soldaren.util;

import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;

class OperatorChoiceListener implements DialogInterface.OnClickListener {
	final CailingSetHelper helper;
	final CommonUtils.ServiceType serviceType;
	final RingData ringData;
	final String cid;
	final String rid;

	OperatorChoiceListener(CailingSetHelper helper, CommonUtils.ServiceType serviceType, RingData ringData, String cid, String rid) {
		this.helper = helper;
		this.serviceType = serviceType;
		this.ringData = ringData;
		this.cid = cid;
		this.rid = rid;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Dismissal happens before the order call, so the dialog is gone even while ordering
		// proceeds.
		dialogInterface.dismiss();
		if (serviceType.equals(CommonUtils.ServiceType.cu)) {
			helper.orderCuRing(ringData, cid, rid, true);
		} else if (serviceType.equals(CommonUtils.ServiceType.ct)) {
			helper.orderCtVip(ringData, cid, rid, true);
		} else if (serviceType.equals(CommonUtils.ServiceType.cm)) {
		}
	}
}
