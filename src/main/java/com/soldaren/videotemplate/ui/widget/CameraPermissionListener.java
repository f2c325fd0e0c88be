/*
 * Receives the camera-permission result for a popup. A grant launches the camera capture, and a
 * denial with the never flag set shows a denied dialog over the builder's activity that cannot be
 * cancelled.
 */
package com.soldaren.videotemplate.ui.widget;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.utils.PermissionUtils;

import java.util.List;

class CameraPermissionListener implements PermissionUtils.PermissionListener {
    final SelectPicPopupWindow popupWindow;
    CameraPermissionListener(SelectPicPopupWindow instance) {
        popupWindow = instance;
    }

    @Override
    public void onGranted(List<String> grantedList, boolean all) {
        popupWindow.openCamera();
    }

    @Override
    public void onDenied(List<String> deniedList, boolean never) {
        // A plain denial without the never flag shows nothing and does not notify the select
        // listener.
        if (never) {
            new PermissionDeniedDialog.Builder(popupWindow.builder.activity).setCancelable(false).permission(2).show();
        }
    }
}
