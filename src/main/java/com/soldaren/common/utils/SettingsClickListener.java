/*
 * Handles the right-hand button of the denial dialog. If a denied permission was permanently
 * denied, it opens the permission settings screen through AndPermission; otherwise it requests the
 * same permissions again. The dialog is closed in both cases.
 */
package com.soldaren.common.utils;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.yanzhenjie.permission.AndPermission;

class SettingsClickListener implements DDAlertDialog.OnClickListener {
    final boolean alwaysDenied;
    SettingsClickListener(PermissionDeniedAction deniedAction, boolean alwaysDenied) {
        this.deniedAction = deniedAction;
        this.alwaysDenied = alwaysDenied;
    }

    @Override
    public void onClick(DDAlertDialog dialog) {
        if (alwaysDenied) {
            // The listener is not called on this path; SETTING_REQUEST_CODE is the only link back
            // to this request.
            AndPermission.with(this.deniedAction.activity)
                    .runtime()
                    .setting()
                    .start(UserPermissionUtils.SETTING_REQUEST_CODE);
        } else {
            // Passing false skips the rationale dialog, because the user has already seen an
            // explanation.
            UserPermissionUtils.requestPermissions(this.deniedAction.activity, false, deniedAction.listener, this.deniedAction.permissions);
        }
        dialog.cancel();
    }

    final PermissionDeniedAction deniedAction;
}
