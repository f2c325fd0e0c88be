/*
 * AES encryption and decryption of strings. crypt reads the key from a string resource on each
 * call, and the public methods convert between text and Base64.
 */
package com.soldaren.common.utils;

import android.util.Base64;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * IM 账号的 AES 加解密, 密钥来自设置 common_tim_aes_key
 */
public class AESUtils {
    private static String crypt(int mode, byte[] data) throws Exception {
        // AES accepts only 16, 24 or 32 byte keys. Any other length makes init throw, and the
        // callers turn that into null.
        byte[] key = BaseApplication.getContext().getString(R.string.common_tim_aes_key).getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        byte[] result = cipher.doFinal(data);
        // Encryption output is Base64 without line breaks. Decryption output is read as UTF-8
        // text.
        return mode == Cipher.ENCRYPT_MODE ? Base64.encodeToString(result, Base64.NO_WRAP) : new String(result, "UTF-8");
    }

    /**
     * 加密为 Base64 字符串, 失败返回 null
     */
    public static String encryptTIMString(String text) {
        try {
            // A null text throws here and also yields null.
            return crypt(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密 Base64 字符串, 失败返回 null
     */
    public static String decryptTIMString(String text) {
        try {
            // The DEFAULT flag also accepts input that contains line breaks.
            return crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }
}
