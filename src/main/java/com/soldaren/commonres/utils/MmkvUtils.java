/*
 * Provides typed key-value storage, with one MMKV store for each enum constant. Each constant
 * opens its store by id in multi-process mode when the enum class is initialised. After that,
 * every method forwards unchanged to that store. Callers pick a store by constant, for example
 * WALLPAPER.encode(key, value).
 */
package com.soldaren.commonres.utils;

import com.tencent.mmkv.MMKV;

public enum MmkvUtils {
	WALLPAPER("com.soldaren.wallpaper"),	// 壁纸相关配置
	AUTO_CHANGE("auto_change"),	// 自动切换相关配置
	LIVE_WALLPAPER("live_wallpaper"), //动态壁纸
	LOCK_SCREEN("lock_screen"), // 锁屏
	;

	/**
	 * Set once in the constructor and shared by every caller of this constant, across threads and,
	 * through MULTI_PROCESS_MODE, across processes.
	 */
	private MMKV store;

	/**
	 * MMKV must already be initialised when any constant is first touched, because all constants
	 * open their stores when the enum class loads.
	 */
	MmkvUtils(String id) {
		store = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
	}


	/**
	 * Without a default argument, a missing key yields MMKV's built-in default, such as false for
	 * booleans or 0 for numbers.
	 */
	public boolean decodeBool(String key) {
		return store.decodeBool(key);
	}

	public double decodeDouble(String key) {
		return store.decodeDouble(key);
	}

	public float decodeFloat(String key) {
		return store.decodeFloat(key);
	}

	public int decodeInt(String key) {
		return store.decodeInt(key);
	}

	public long decodeLong(String key) {
		return store.decodeLong(key);
	}

	public String decodeString(String key) {
		return store.decodeString(key);
	}

	/**
	 * The returned boolean is MMKV's result for whether the write succeeded.
	 */
	public boolean encode(String key, boolean value) {
		return store.encode(key, value);
	}

	public boolean decodeBool(String key, boolean defaultValue) {
		return store.decodeBool(key, defaultValue);
	}

	public double decodeDouble(String key, double defaultValue) {
		return store.decodeDouble(key, defaultValue);
	}

	public float decodeFloat(String key, float defaultValue) {
		return store.decodeFloat(key, defaultValue);
	}

	public int decodeInt(String key, int defaultValue) {
		return store.decodeInt(key, defaultValue);
	}

	public long decodeLong(String key, long defaultValue) {
		return store.decodeLong(key, defaultValue);
	}

	public String decodeString(String key, String defaultValue) {
		return store.decodeString(key, defaultValue);
	}

	public boolean encode(String key, int value) {
		return store.encode(key, value);
	}

	public boolean encode(String key, long value) {
		return store.encode(key, value);
	}

	public boolean encode(String key, float value) {
		return store.encode(key, value);
	}

	public boolean encode(String key, double value) {
		return store.encode(key, value);
    }

    public boolean encode(String key, String value) {
        return store.encode(key, value);
    }
}
