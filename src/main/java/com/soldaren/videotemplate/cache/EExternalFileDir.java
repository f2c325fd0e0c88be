/*
 * Declares no constants, so DirManager's loops over it never run and getDirName is never called.
 */
package com.soldaren.videotemplate.cache;

/**
 * 私有的外部文件（也叫内部的外部文件），在Android/data/包名/files目录下。当程序卸载时才会被删除，切记也是私有的，其他程序是无法读写这些文件的。
 * 这个项目中，外部文件是一些可能再次获取到的，文件。
 */
public enum EExternalFileDir {
    ;

    public String getDirName() {
        return "";
    }
}
