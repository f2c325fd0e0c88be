package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT ad SDK's error (not served here).
 */
public class AdError {
    /** The answer of every GDT stand-in: no ad. */
    public static final AdError NO_AD = new AdError(5004, "no ad");

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
