package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu mobads SDK's native ad error (not served here).
 */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
