/*
 * Requests storage or camera runtime permissions in two stages. If every permission is already
 * held, the listener's onGranted fires at once. Otherwise a PermissionDialog shows the caller's
 * reason, and only its confirm listener starts the AndPermission runtime request. The listener is
 * called only from the already-held check or from AndPermission's grant or deny result.
 */
package com.soldaren.common.utils;

import android.Manifest;
import android.app.Activity;

import com.soldaren.common.permission.PermissionDialog;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

/**
 * 权限申请: 与 UserPermissionUtils 同样先查权限、再用 PermissionDialog 说明原因、经 AndPermission 申请,
 * 但被拒时直接回调 onDenied(是否已"不再询问"), 由调用方自己提示
 */
public class PermissionUtils {

    public interface PermissionListener {
        /**
         * In the calls made here, all is true both on the already-held path and from
         * AndPermission's grant callback.
         */
        void onGranted(List<String> permissions, boolean all);

        /**
         * doNotAskAgain is the value of AndPermission.hasAlwaysDeniedPermission for the denied
         * list.
         */
        void onDenied(List<String> permissions, boolean doNotAskAgain);
    }

    /**
     * Read and write storage are requested together, so the dialog is skipped only when both are
     * already held.
     */
    public static void requestStoragePermission(Activity activity, String reason, PermissionListener listener) {
        requestPermissions(activity, reason, listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestCameraPermission(Activity activity, String reason, PermissionListener listener) {
        requestPermissions(activity, reason, listener, Manifest.permission.CAMERA);
    }

    private static void requestPermissions(Activity activity, String reason, PermissionListener listener, String... permissions) {
        if (UserPermissionUtils.hasPermissions(permissions)) {
            listener.onGranted(Arrays.asList(permissions), true);
            return;
        }
        // The same permissions array feeds both the dialog and the runtime request, which starts
        // only from the confirm listener.
        new PermissionDialog.Builder(activity)
                .permission(permissions)
                .setMessage(reason)
                .setOnConfirmListener(dialog -> AndPermission.with(activity)
                        .runtime()
                        .permission(permissions)
                        .onGranted(granted -> listener.onGranted(granted, true))
                        .onDenied(denied -> listener.onDenied(denied, AndPermission.hasAlwaysDeniedPermission(activity, denied)))
                        .start())
                .show();
    }
}
