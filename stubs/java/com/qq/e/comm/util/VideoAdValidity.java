package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT ad SDK's reward video state (not served here).
 */
public enum VideoAdValidity {
    VALID, SHOWED, OVERDUE, NONE_CACHE
}
