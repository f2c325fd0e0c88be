/*
 * Builds a Uri for sharing a file. From a given API level on, it goes through FileProvider; below
 * that, it is a plain file Uri.
 */
package com.soldaren.common.utils;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.soldaren.common.BaseApplication;

import java.io.File;

public class FileProviderUtils {
    private static String authority() {
        // Must match the authority of the FileProvider declared in the manifest.
        return BaseApplication.getContext().getPackageName() + ".fileprovider";
    }

    /**
     * Android 7.0 起文件要经 FileProvider 共享
     */
    public static Uri getUriForFile(File file) {
        // N is API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(BaseApplication.getContext(), authority(), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Android 6.0 起经 FileProvider 共享
     */
    public static Uri getUriForFile23(File file) {
        // M is API 23, one level below getUriForFile's threshold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return FileProvider.getUriForFile(BaseApplication.getContext(), authority(), file);
        }
        return Uri.fromFile(file);
    }
}
