/*
 * Confirms the free ct dialog: opens progress, orders through orderCtVip with the handler's ring,
 * cid and phone and type false, then closes the dialog.
 */
package com.soldaren.util;

import android.content.DialogInterface;

class CtCheckConfirmListener implements DialogInterface.OnClickListener {
    final CtCheckHandler handler;

    CtCheckConfirmListener(CtCheckHandler ctCheckHandler) {
        handler = ctCheckHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.helper.showProgress("请稍候...");
        handler.helper.orderCtVip(handler.data, handler.cid, handler.phone, false);
        dialog.dismiss();
    }
}
