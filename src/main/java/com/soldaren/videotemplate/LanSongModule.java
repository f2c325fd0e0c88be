/*
 * Tells the LanSong SDK where its working directory is. It returns the LS_BOX external cache
 * directory that DirManager manages.
 */
package com.soldaren.videotemplate;

import com.lansosdk.LanSongRegister;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;

/**
 * lansongsdk 基础配置
 */

public class LanSongModule implements LanSongRegister.LanSongService {
    @Override
    public String getLanSongHomePath() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LS_BOX);
    }
}
