/*
 * Acts as a Glide disk cache key made of a source key and a signature. Both are fed into the
 * digest in that order, and equality and hashing use both. findInCache builds one from a GlideUrl
 * and an empty signature to work out the cache entry name for a URL.
 */
package com.soldaren.common.imageloader;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

final class DataCacheKey implements Key {
	private final Key sourceKey;
	private final Key signature;

	DataCacheKey(Key sourceKey, Key signature) {
		this.sourceKey = sourceKey;
		this.signature = signature;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// Order matters: feeding the signature first gives a different digest, and so a different
		// cache file name.
		this.sourceKey.updateDiskCacheKey(messageDigest);
		this.signature.updateDiskCacheKey(messageDigest);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DataCacheKey) {
			DataCacheKey other = (DataCacheKey)o;
			return this.sourceKey.equals(other.sourceKey) && this.signature.equals(other.signature);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = this.sourceKey.hashCode();
		// Standard 31-multiplier combination, so keys equal by equals() also share a hash code.
		result = 31 * result + this.signature.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
	}

	Key getSourceKey() {
		return this.sourceKey;
	}
}
