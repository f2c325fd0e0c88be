/*
 * Names the single subfolder, verify/, that DirManager creates under the app's internal cache
 * folder.
 */
package com.soldaren.videotemplate.cache;

/**
 * 存在于/data/包名/cache目录下。当程序删除时这些文件也会被删除。
 * 此处放置各种下载的可再生的文件。自定义目录。
 */
public enum EInternalCacheDir {
    VERIFY {
        public String getDirName() {
            return "verify/";
        }
    };


    public abstract String getDirName();
}
