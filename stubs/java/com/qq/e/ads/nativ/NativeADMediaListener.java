package com.qq.e.ads.nativ;

/**
 * Stand-in for the Tencent GDT ad SDK's native video listener (not served here; the app passes none).
 */
public interface NativeADMediaListener {
}
