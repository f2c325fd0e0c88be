/*
 * Requests Android runtime permissions through AndPermission, optionally showing an explanation
 * dialog first. requestPermissions calls onGranted at once when every permission is already held.
 * Otherwise it builds a confirm action that starts the request, then either shows PermissionDialog
 * with the listener's reason text or runs the action immediately. Denials go to
 * PermissionDeniedAction, whose dialog may call requestPermissions again without the rationale, or
 * open the settings screen using SETTING_REQUEST_CODE. The three public helpers always show the
 * rationale first.
 */
package com.soldaren.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.permission.PermissionDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

/**
 * 权限申请工具类
 */
public class UserPermissionUtils {

    /**
     * Request code that SettingsClickListener passes when it starts the permission settings
     * screen.
     */
    public static final int SETTING_REQUEST_CODE = 1002;

    public interface PermissionListener {
        /**
         * 授权成功
         *
         * @param permissions 权限
         */
        void onGranted(List<String> permissions);

        /**
         * 授权失败
         *
         * @param permissions 权限
         */
        void onDenied(List<String> permissions);

        /**
         * 提示需要授权的原因
         *
         * @return reason，如“我们需要以下权限才能够使用语音导航功能：存储空间访问权限”
         */
        String getReasonText();

        /**
         * 授权失败时的提示语
         *
         * @return
         */
        String getDeniedText();
    }

    /**
     * Package-private so that SettingsClickListener can retry. A null activity or listener returns
     * without calling any listener method.
     */
    static void requestPermissions(Activity activity, boolean showRationale, PermissionListener listener, String... permissions) {
        if (activity == null || listener == null) {
            return;
        }

        if (hasPermissions(permissions)) {
            // The whole requested array is reported as granted.
            listener.onGranted(Arrays.asList(permissions));
        } else {
            PermissionDialog.OnConfirmListener onConfirm = dialog -> {
                // The activity may have finished while the rationale dialog was open; in that case
                // nothing is requested and the listener is never called.
                if (!activity.isFinishing()) {
                    // The request itself is built on the application context, while the denial
                    // dialog later uses the activity.
                    AndPermission.with(BaseApplication.getContext())
                            .runtime()
                            .permission(permissions)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    listener.onGranted(permissions);
                                }
                            })
                            .onDenied(new PermissionDeniedAction(permissions, activity, listener))
                            .start();
                }
            };

            if (showRationale) {
                new PermissionDialog.Builder(activity)
                        .permission(permissions)
                        .setMessage(listener.getReasonText())
                        .setOnConfirmListener(onConfirm)
                        .show();
            } else {
                // No dialog exists on this path, so null is passed; the confirm lambda never reads
                // its argument.
                onConfirm.onConfirm(null);
            }
        }
    }

    public static boolean hasPermissions(String... permissions) {
        // Below API 23, permissions are granted at install time, so this reports true for any
        // input. An empty array also yields true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        boolean isAllGranted = true;
        // The loop does not stop at the first missing permission; the result is false if any
        // single permission is not granted.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), perm)
                    != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        return isAllGranted;
    }

    /**
     * 请求录音权限
     *
     * @param activity
     * @param listener
     */
    public static void requestAudioPermission(Activity activity, PermissionListener listener) {
        requestPermissions(activity, true, listener, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 请求相机权限
     *
     * @param activity
     * @param listener
     */
    public static void requestCameraPermission(Activity activity, PermissionListener listener) {
        requestPermissions(activity, true, listener, Manifest.permission.CAMERA);
    }

    /**
     * 请求SD卡权限
     *
     * @param activity
     * @param listener
     */
    public static void requestStoragePermission(Activity activity, PermissionListener listener) {
        // Both storage permissions are requested together, so the listener gets a single combined
        // result.
        requestPermissions(activity, true, listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
