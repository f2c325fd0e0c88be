/*
 * Declares no constants, so DirManager has no internal files subfolders to create.
 */
package com.soldaren.videotemplate.cache;

/**
 * 存在于/data/包名/files目录下
 */
public enum EInternalFileDir {
    ;

    public String getDirName() {
        return "";
    }
}
