/*
 * Builds a two-button DDAlertDialog telling the user that a permission was refused and offering to
 * open the app's permission settings. Builder collects the message, permission kind, cancelability
 * and cancel callback; show fills in a default message when none was set and wires both buttons.
 * The settings screen is started through AndPermission with SETTING_REQUEST_CODE, so the activity
 * has to check that code in its result handling to react on return.
 */
package com.soldaren.common.permission;

import android.app.Activity;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.yanzhenjie.permission.AndPermission;

/**
 * 权限被拒后提示去设置里开启; 从设置页回来时 activity 收到 SETTING_REQUEST_CODE
 */
public class PermissionDeniedDialog {
    public static final int SETTING_REQUEST_CODE = 1001;

    public static class Builder {
        private final Activity activity;
        private final DDAlertDialog.Builder builder;
        private String message;
        private int permission;
        private DDAlertDialog.OnClickListener cancelListener;

        public Builder(Activity activity) {
            this.activity = activity;
            // Only the title is fixed here; the message and buttons are applied when show runs.
            builder = new DDAlertDialog.Builder(activity).setTitle("提示");
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * @param permission 1 存储, 2 相机; 没有设置内容时据此给出提示语
         */
        public Builder permission(int permission) {
            this.permission = permission;
            return this;
        }

        public Builder setOnCancelClickListener(DDAlertDialog.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public DDAlertDialog show() {
            if (message == null) {
                // Any value other than 2, including the default 0, falls back to the storage
                // wording.
                message = permission == 2 ? "当前状态无法拍照，请在设置应用权限中允许使用相机权限"
                        : "当前状态无法读取文件，请在设置应用权限中允许使用存储权限";
            }
            return builder.setMessage(message)
                    .setLeftButton("取消", dialog -> {
                        // Dismisses first, then runs the optional cancel callback with the
                        // dismissed dialog.
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog);
                        }
                    })
                    .setRightButton("去设置", dialog -> {
                        dialog.dismiss();
                        // The dialog closes before the settings screen opens; nothing is
                        // re-checked here, because the result arrives in the activity.
                        AndPermission.with(activity).runtime().setting().start(SETTING_REQUEST_CODE);
                    }).show();
        }
    }
}
