/*
 * Names the subfolders DirManager keeps under the app's external cache folder. Each constant
 * overrides getDirName with a relative name ending in '/', which DirManager joins to the cache
 * path and creates in checkExternalDir.
 */
package com.soldaren.videotemplate.cache;

/**
 * 私有的外部文件（也叫内部的外部文件），在Android/data/包名/cache目录下。当程序卸载时才会被删除，切记也是私有的，其他程序是无法读写这些文件的。
 * 这个项目中，外部文件是一些可能再次获取到的，文件。
 */
public enum EExternalCacheDir {
    LIST {
        public String getDirName() {
            return "list/";
        }
    },
    DOWN_TEMP {
        public String getDirName() {
            return "download/";
        }
    },
    IMAGE {
        public String getDirName() {
            return "image/";
        }
    },

    VIDEO {
        public String getDirName() {
            return "video/";
        }
    },

    MUSIC {
        public String getDirName() {
            return "music/";
        }
    },

    AE_TEMPLATE {
        public String getDirName() {
            return "ae_template/";
        }
    },

    LS_BOX {
        public String getDirName() {
            return "lsbox/";
        }
    },
    RING_TONE {
        public String getDirName() {
            return "ring_tone/";
        }
    },
    FONT {
        public String getDirName() {
            return "font/";
        }
    };

    /**
     * Each constant must override this; two constants that return the same name would share one
     * folder.
     */
    public abstract String getDirName();
}
