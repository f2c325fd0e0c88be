/*
 * Picture picker that the host app builds for a Fragment. VideoEditFragment sets crop, aspect,
 * output size and listener before show(). It then forwards activity results to onActivityResult so
 * the picker can finish and call the listener.
 */
package com.melnodex.componentbase.template.config;

import android.content.Intent;
import android.net.Uri;

/**
 * 选图弹窗 (拍照/相册, 可裁剪)
 */
public interface ISelectPicPopupWindow {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setAspect(int aspectX, int aspectY);

    void setNeedCrop(boolean needCrop);

    void setOnSelectListener(OnSelectListener selectListener);

    void setOutput(int width, int height);

    void setUseOwnerAlbum(boolean useOwnerAlbum);

    void show();

    interface OnSelectListener {
        void onSelectFinish(Uri returnUri, String imagePath);

        void onSelectFailed(int errorCode);
    }
}
