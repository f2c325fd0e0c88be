/*
 * Closes the option dialog, then forwards the stored ring, cid and rid to the helper's order call
 * for the operator type fixed at construction. The `which` button index is ignored, so every
 * button in the dialog takes the same path.
 */
package com.soldaren.util;

import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;

class OperatorChoiceDialogListener implements DialogInterface.OnClickListener {
	final CailingSetHelper helper;
	final CommonUtils.ServiceType phoneNumInputted;
	final RingData ringData;
	final String cid;
	final String rid;

	OperatorChoiceDialogListener(CailingSetHelper helper, CommonUtils.ServiceType phoneNumInputted, RingData ringData, String cid, String rid) {
		this.helper = helper;
		this.phoneNumInputted = phoneNumInputted;
		this.ringData = ringData;
		this.cid = cid;
		this.rid = rid;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Dismissing first closes the dialog before any order request starts, whichever branch
		// follows.
		dialogInterface.dismiss();
		if (phoneNumInputted.equals(CommonUtils.ServiceType.cu)) {
			helper.orderCuRing(ringData, cid, rid, true);
		} else if (phoneNumInputted.equals(CommonUtils.ServiceType.ct)) {
			helper.orderCtVip(ringData, cid, rid, true);
		} else if (phoneNumInputted.equals(CommonUtils.ServiceType.cm)) {
		}
	}
}
