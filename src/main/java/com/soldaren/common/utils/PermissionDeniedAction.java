/*
 * Handles a denied runtime permission request by showing a dialog that the user cannot dismiss,
 * with the listener's denied text as its message. The left button reports the denial through the
 * listener and closes the dialog. The right button is handed to SettingsClickListener, which reads
 * this object's permissions, activity and listener fields. Whether that button opens the settings
 * screen or asks again is decided once, when the dialog is built.
 */
package com.soldaren.common.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.R;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

final class PermissionDeniedAction implements Action<List<String>> {

    /**
     * The full array that was originally requested, not just the denied subset passed to onAction;
     * a retry from SettingsClickListener asks for all of these again.
     */
    final String[] permissions;

    final Activity activity;

    final UserPermissionUtils.PermissionListener listener;

    PermissionDeniedAction(String[] permissions, Activity activity, UserPermissionUtils.PermissionListener listener) {
        this.permissions = permissions;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onAction(@NonNull List<String> permissions) {
        // Checks only the denied list, not the full requested set, and decides once before the
        // user picks a button.
        boolean alwaysDenied = AndPermission.hasAlwaysDeniedPermission(BaseApplication.getContext(), permissions);
        // Both cancel options are turned off, so the dialog only closes through one of its two
        // buttons; one of the two paths therefore always runs, either onDenied or settings/retry.
        new DDAlertDialog.Builder(activity)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle("提示")
                .setMessage(listener.getDeniedText())
                .setLeftButtonTextColor(ContextCompat.getColor(activity, R.color.common_text_black_2_color))
                .setLeftButton("取消", dialog -> {
                    // Reports only the denied subset that onAction received, not the full
                    // requested array.
                    listener.onDenied(permissions);
                    dialog.cancel();
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("开启", new SettingsClickListener(this, alwaysDenied))
                .show();
    }
}
