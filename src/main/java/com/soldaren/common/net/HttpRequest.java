/*
 * Blocking HTTP helpers: downloadFile streams a GET response into a file and reports progress, and
 * readAll drains a stream into a byte array for HttpCall. Both read in 8 KB chunks until read
 * returns no more bytes.
 */
package com.soldaren.common.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    public interface DownloadListener {
        void onProgress(long current, long total);
    }

    /**
     * 下载文件到 path
     *
     * @return 是否下载成功
     */
    public static boolean downloadFile(String url, String path, long startPos, DownloadListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Only 200 counts as success; for other codes no file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File file = new File(path);
            // Creates missing parent directories before the file is opened.
            file.getParentFile().mkdirs();
            // getContentLength returns -1 when the length is unknown, and listeners then receive
            // -1 as total.
            long total = conn.getContentLength();
            long current = 0;
            // FileOutputStream truncates an existing file, so the download writes from the file's
            // start.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (listener != null) {
                        // Called after each chunk with the running byte count, e.g. (8192, total)
                        // after the first full buffer.
                        listener.onProgress(current, total);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // Any IO error, including one in the middle of the copy, reports failure; bytes
            // already written stay in the file.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The input is closed here, so the caller must not reuse it.
        in.close();
        return out.toByteArray();
    }
}
