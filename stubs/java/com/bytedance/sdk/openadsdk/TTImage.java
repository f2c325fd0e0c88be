package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's ad image (not served here; the stand-in never hands one out).
 */
public interface TTImage {
    boolean isValid();

    String getImageUrl();

    int getWidth();

    int getHeight();
}
