/*
 * Creates and resolves the app's working folders in four app storage areas and in a home folder on
 * shared storage, with one subfolder per enum constant. The check methods walk an enum's values,
 * create each missing subfolder and return false at the first failure; folders made before that
 * failure stay. The get methods only build path strings and create nothing, except
 * getStorageHomeDir, which makes the home folder and caches its path in the singleton.
 * checkStorageDir may switch EStorageDir names from Chinese to English, which changes later
 * getStorageDir results.
 */
package com.soldaren.videotemplate.cache;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;

import java.io.File;

public class DirManager {
    private static final String TAG = "DirManager";

    /**
     * Holder idiom: the instance is built when SingletonHolder is first loaded, which the JVM does
     * once and thread-safely without locks.
     */
    public static DirManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final DirManager instance = new DirManager();
    }

    private DirManager() {

    }

    // 检测SDCard是否可用
    public static boolean hasSDCardMounted() {
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    public boolean checkExternalDir() {
        File dir;
        if (!hasSDCardMounted())
            return false;

        dir = BaseApplication.getContext().getExternalCacheDir();
        for (EExternalCacheDir e : EExternalCacheDir.values()) {
            File subDir = new File(dir, e.getDirName());
            boolean ret = true;
            // isDirectory is also false when a plain file has this name; then mkdirs fails and the
            // whole check returns false.
            if (!subDir.isDirectory()) { // doesn't exist yet
                if (!subDir.mkdirs()) {
                    ret = false;
                }
            }

            if (!ret) {
                return false;
            }
        }

        // EExternalFileDir declares no constants, so this loop never runs.
        dir = BaseApplication.getContext().getExternalFilesDir("");
        for (EExternalFileDir e : EExternalFileDir.values()) {
            File subDir = new File(dir, e.getDirName());
            boolean ret = true;
            if (!subDir.isDirectory()) { // doesn't exist yet
                if (!subDir.mkdirs()) {
                    ret = false;
                }
            }

            if (!ret) {
                return false;
            }
        }

        return true;
    }


    /**
     * Same walk as checkExternalDir, for app-private internal storage, with no mount check.
     */
    public boolean checkInternalDir() {
        File dir = BaseApplication.getContext().getCacheDir();
        for (EInternalCacheDir e : EInternalCacheDir.values()) {
            File subDir = new File(dir, e.getDirName());
            boolean ret = true;
            if (!subDir.isDirectory()) { // doesn't exist yet
                if (!subDir.mkdirs()) {
                    ret = false;
                }
            }

            if (!ret) {
                return false;
            }
        }

        dir = BaseApplication.getContext().getFilesDir();
        // EInternalFileDir declares no constants, so only the cache loop above creates anything.
        for (EInternalFileDir e : EInternalFileDir.values()) {
            File subDir = new File(dir, e.getDirName());
            boolean ret = true;
            if (!subDir.isDirectory()) { // doesn't exist yet
                if (!subDir.mkdirs()) {
                    ret = false;
                }
            }

            if (!ret) {
                return false;
            }
        }

        return true;
    }

    /**
     * Requires both read and write permission and mounted storage; otherwise it returns false
     * before touching any folder.
     */
    public boolean checkStorageDir() {
        // android 6.0以上的读写权限
        if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            DDLog.e(TAG, "checkStorageDir: 无存储权限");
            return false;
        }

        if (!hasSDCardMounted())
            return false;

        {
            File file = new File(getStorageHomeDir() + "cache"); // 防止文件的名字一致，造成创建目录失败。
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }

        for (EStorageDir e : EStorageDir.values()) {
            boolean ret = true;
            // The home path ends with a slash and each name ends with one, so plain concatenation
            // gives paths like home + "我制作的视频/".
            File subDir = new File(getStorageHomeDir() + e.getDirName());
            if (!subDir.isDirectory()) { // doesn't exist yet
                if (!subDir.mkdirs()) {
                    ret = false;
                }
            }

            if (!ret) { // 可能出现中文路径映射的问题，改用英文目录名再创建一次。
                // The flag is held per constant for the life of the process and is never set back
                // here, so later getStorageDir calls return the English path as well.
                e.useChineseDirName = false;
                ret = true;
                subDir = new File(getStorageHomeDir() + e.getDirName());
                if (!subDir.isDirectory()) { // doesn't exist yet
                    if (!subDir.mkdirs()) {
                        ret = false;
                    }
                }
            }

            if (!ret) {
                return false;
            }
        }

        return true;
    }

    // 获取系统外部文件目录，如果手机有内置SD卡，返回内置SD卡目录，否则返回外挂SD卡路径
    // 不用再去区分外置何内置存储路径
    // 卸载App的时候，文件会被清除。一般放置可再生的文件
    public String getExternalCacheDir(EExternalCacheDir key) {
        // Returns an empty string, not null, when storage is not mounted, so callers must check
        // for it before adding file names.
        if (!hasSDCardMounted())
            return "";

        // getDirName ends with '/', so a LIST key gives the cache path + "/list/".
        return BaseApplication.getContext().getExternalCacheDir().getPath() + File.separator + key.getDirName();
    }

    public String getExternalFileDir(EExternalFileDir key) {
        if (!hasSDCardMounted())
            return "";

        return BaseApplication.getContext().getExternalFilesDir("").getPath() + File.separator + key.getDirName();
    }

    // 私有的内部文件。
    public String getInternalCacheDir(EInternalCacheDir key) {
        // Nothing is created here; checkInternalDir must run first if the folder has to exist.
        return BaseApplication.getContext().getCacheDir().getPath() + File.separator + key.getDirName();
    }

    public String getInternalFileDir(EInternalFileDir key) {
        return BaseApplication.getContext().getFilesDir().getPath() + File.separator + key.getDirName();
    }

    // 手机存储，以/soldaren/Template/xxx为前缀。注意不和Data/Data/包名/cache等目录混淆。
    public String getStorageDir(EStorageDir key) {
        // Like getExternalCacheDir, callers get "" when there is no storage home folder.
        String home = getStorageHomeDir();
        return home == null ? "" : home + key.getDirName();
    }

    private String cachedStorageHomeDir = null;
    public String getStorageHomeDir() {
        // Only a successful path is kept: a null result is not cached, so after a failure every
        // call tries mkdirs again.
        if (cachedStorageHomeDir != null)
            return cachedStorageHomeDir;

        String ret = null;
        if (hasSDCardMounted()) {
            File sd = Environment.getExternalStorageDirectory();
            // The child dir starts and ends with "/", so "/storage/emulated/0" gives
            // "/storage/emulated/0/soldaren/Template/", and getStorageDir appends names
            // directly.
            ret = sd.toString() + getStorageHomeChildDir();
            File dir = new File(ret);
            boolean rt = true;
            if (!dir.isDirectory()) {
                rt = dir.mkdirs();
            }

            if (!rt) {
                // A failed mkdirs gives null, which getStorageDir turns into an empty string.
                ret = null;
            }
        }
        cachedStorageHomeDir = ret;

        return ret;
    }

    public String getStorageHomeChildDir() {
        return "/soldaren/Template/";
    }
}
