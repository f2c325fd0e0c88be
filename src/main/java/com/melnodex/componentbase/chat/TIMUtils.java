/*
 * Converts an int suid to and from a URL-safe string. getTimId AES-encrypts "wp_<suid>", swaps '+'
 * to '_' and '/' to '-', and strips '=' padding. getSuid reverses those steps, decrypts the string
 * and parses the number.
 */
package com.melnodex.componentbase.chat;

import android.text.TextUtils;

import com.soldaren.common.utils.AESUtils;
import com.soldaren.common.utils.ConvertUtils;

import java.util.Locale;

public class TIMUtils {
    /**
     * Returns 0 for empty input or an empty decryption result, and 0 when the remaining text does
     * not parse via ConvertUtils.
     */
    public static int  getSuid(String timId){
        if (TextUtils.isEmpty(timId)){
            return 0;
        }
        // undo the URL-safe substitutions and restore the Base64 padding
        timId = timId.replace("_", "+");
        timId = timId.replace("-", "/");
        // Restores length to a multiple of four: length 22 gives (4 - 2) % 4 = 2 '=' characters,
        // and length 24 gives 0.
        int padding = (4 - timId.length() % 4) % 4;
        StringBuilder timIdBuilder = new StringBuilder(timId);
        for (int i = 0; i < padding; i++) {
            timIdBuilder.append("=");
        }
        timId = timIdBuilder.toString();
        String suid = AESUtils.decryptTIMString(timId);
        if (!TextUtils.isEmpty(suid)){
            return ConvertUtils.convertToInt(suid.replace("wp_", ""), 0);
        }
        return 0;
    }

    /**
     * An empty encryption result yields an empty string instead of being transformed.
     */
    public static String getTimId(int suid){
       String timId = AESUtils.encryptTIMString(String.format(Locale.getDefault(),"wp_%d", suid));
       if (!TextUtils.isEmpty(timId)){
           timId = timId.replace("+","_");
           timId = timId.replace("/", "-");
           timId = timId.replace("=", "");
       }else {
           timId = "";
       }
       return timId;
    }
}
