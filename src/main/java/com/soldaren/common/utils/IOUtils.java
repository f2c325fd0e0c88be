/*
 * Reads an input stream to its end in 4096-byte chunks and decodes the collected bytes as UTF-8,
 * returning null if any read throws.
 */
package com.soldaren.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    /**
     * 读出整个流(UTF-8), 读取失败返回 null
     */
    public static String convertStreamToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends when read returns -1 at end of stream; the stream is left open.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
