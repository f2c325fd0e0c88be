/*
 * Confirms the free cu dialog: orders through orderCuRing with the handler's ring, cid and phone,
 * then closes the dialog without opening progress.
 */
package com.soldaren.util;

import android.content.DialogInterface;

class CuCheckConfirmListener implements DialogInterface.OnClickListener {
    final CuCheckHandler handler;

    CuCheckConfirmListener(CuCheckHandler cuCheckHandler) {
        handler = cuCheckHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.helper.orderCuRing(handler.data, handler.cid, handler.phone, false);
        dialog.dismiss();
    }
}
