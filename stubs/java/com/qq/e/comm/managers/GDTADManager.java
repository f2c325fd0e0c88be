package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the Tencent GDT (优量汇) ad SDK's start manager, which is not served here: starts at once;
 * the GDT stand-ins answer every ad request with no ad.
 */
public class GDTADManager {
    private static final GDTADManager instance = new GDTADManager();

    public static GDTADManager getInstance() {
        return instance;
    }

    public boolean initWith(Context context, String appId) {
        return true;
    }
}
