/*
 * Connects the storage-permission request made when the album option is tapped back to its popup.
 * A grant opens the album picker, the two text methods supply the messages the permission utility
 * shows, and a denial does nothing.
 */
package com.soldaren.videotemplate.ui.widget;

import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.UserPermissionUtils;

import java.util.List;

class AlbumPermissionListener implements UserPermissionUtils.PermissionListener {
    final SelectPicPopupWindow popupWindow;

    AlbumPermissionListener(SelectPicPopupWindow instance) {
        popupWindow = instance;
    }

    @Override
    public String getReasonText() {
        return PermissionDialog.ACTION_MESSAGE_LOCAL_SCAN;
    }

    @Override
    public void onGranted(List<String> list) {
        popupWindow.openAlbum();
    }

    @Override
    public String getDeniedText() {
        return "打开相册需要使用存储权限，请您授予该权限";
    }

    /**
     * A denial does nothing here, so the popup's select listener hears no failure.
     */
    @Override
    public void onDenied(List<String> deniedList) {

    }
}
