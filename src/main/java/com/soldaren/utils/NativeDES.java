/*
 * Loads a native library once at class initialization and records whether that worked; the native
 * methods depend on it, so callers can check isLoadLibSuccess first.
 */
package com.soldaren.utils;

import com.soldaren.common.log.DDLog;

public class NativeDES {
	static private boolean loadSuccess;
	static private String LOG_TAG = "NativeDES";

	static {
		try {
			System.loadLibrary("bizhi_url_encode");
			loadSuccess = true;
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
			loadSuccess = false;
		}
		DDLog.d(LOG_TAG, "load url_encode lib, res:" + loadSuccess);
	}

	public static boolean isLoadLibSuccess() {
		return loadSuccess;
	}

	public native String Encrypt(String strIn);

	public native String EncryptByteArray(byte[] strIn);

	public native String Decrypt(String strIn);

}
