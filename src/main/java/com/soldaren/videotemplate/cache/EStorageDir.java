/*
 * Names the subfolders DirManager makes under the shared-storage home folder. A constant's name
 * switches from Chinese to English once DirManager clears its useChineseDirName flag.
 */
package com.soldaren.videotemplate.cache;

/**
 * 手机存储，其实就是internal sd card。注意不要和Export SD card、Data/Data/包名//cache目录 或者Data/Data/包名/files目录混淆。
 * 或者干脆以/soldaren/Template/xxx为前缀。其中xxx为EStorageDir这个枚举类型提到的东西。
 */
public enum EStorageDir {
    USER_MADE_VIDEO {
        @Override
        public String getDirName() {
            return (useChineseDirName ? "我制作的视频/" : "user_made_videos/");
        }
    };

    /**
     * Package-private and mutable so that DirManager can change it; each constant holds its own
     * value.
     */
    boolean useChineseDirName = true;
    public abstract String getDirName();
}
