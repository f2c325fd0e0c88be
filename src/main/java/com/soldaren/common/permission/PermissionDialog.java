/*
 * Shows a non-cancelable DDAlertDialog that explains a permission before the system prompt
 * appears; its 确定 button dismisses it and hands over to OnConfirmListener, where the caller makes
 * the real request. The two message constants are ready-made texts for setMessage. permission only
 * derives the title.
 */
package com.soldaren.common.permission;

import android.Manifest;
import android.app.Activity;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;

/**
 * 申请权限前说明原因的对话框, 点"确定"后才向系统申请
 */
public class PermissionDialog {
    public static final String ACTION_MESSAGE_LOCAL_SCAN = "读取手机里的图片和视频需要使用存储权限，请您授予该权限";
    public static final String ACTION_MESSAGE_TAKE_PHOTOS = "拍照需要使用相机权限，请您授予该权限";

    public interface OnConfirmListener {
        void onConfirm(DDAlertDialog dialog);
    }

    public static class Builder {
        private final DDAlertDialog.Builder builder;
        private OnConfirmListener listener;

        public Builder(Activity activity) {
            builder = new DDAlertDialog.Builder(activity).setCancelable(false);
        }

        /**
         * 标题写明申请的是哪种权限
         */
        public Builder permission(String... permissions) {
            // Storage is the default title; a later camera or audio entry overrides an earlier
            // match, so the last one wins, e.g. {CAMERA, RECORD_AUDIO} gives 录音.
            String name = "存储";
            for (String permission : permissions) {
                if (Manifest.permission.CAMERA.equals(permission)) {
                    name = "相机";
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    name = "录音";
                }
            }
            builder.setTitle("申请" + name + "权限");
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public DDAlertDialog show() {
            return builder.setLeftButton("取消", null)
                    .setRightButton("确定", dialog -> {
                        dialog.dismiss();
                        // Runs after dismiss and receives the closed dialog.
                        listener.onConfirm(dialog);
                    }).show();
        }
    }
}
