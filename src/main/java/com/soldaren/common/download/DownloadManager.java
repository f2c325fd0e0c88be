/*
 * Downloads a URL on the shared network pool and calls every registered listener on that worker
 * thread for start, progress, finish, cancel or failure. A key stays in a synchronized set while
 * its download runs, which turns repeat startDownload calls for it into no-ops. The temporary file
 * goes in the directory given to setDefaultCacheDir, or beside the destination when none is set,
 * and is renamed to the destination only after the whole body is written.
 */
package com.soldaren.common.download;

import com.soldaren.common.AppExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件下载: 先下到缓存目录的临时文件, 完成后移到目标路径. 同一个key同时只下载一次.
 */
public class DownloadManager {
    public static final int ERROR_NETWORK = -1;
    private static String defaultCacheDir;
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Copy-on-write so listeners can be added or removed while a download thread is iterating
     * them.
     */
    private final List<IDownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> runningKeys = Collections.synchronizedSet(new HashSet<>());

    public static void setDefaultCacheDir(String dir) {
        defaultCacheDir = dir;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(IDownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IDownloadListener listener) {
        listeners.remove(listener);
    }

    public void startDownload(String url, String destPath, String key) {
        // add returns false when the key is already running, so the duplicate request is dropped
        // without any callback.
        if (!runningKeys.add(key)) {
            return;
        }
        DownloadData data = new DownloadData();
        data.url = url;
        data.destPath = destPath;
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                download(data, key);
            } finally {
                // Released in finally so that after a failure, or even a runtime exception, the
                // same key can be downloaded again.
                runningKeys.remove(key);
            }
        });
    }

    private void download(DownloadData data, String key) {
        for (IDownloadListener listener : listeners) {
            listener.onDownloadStart(data);
        }
        File dest = new File(data.destPath);
        // Named by the key's hash, e.g. a key whose hashCode is 42 writes to 42.tmp.
        File temp = new File(defaultCacheDir == null ? dest.getParent() : defaultCacheDir,
                key.hashCode() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(data.url).openConnection();
            int code = conn.getResponseCode();
            // Any status other than 200, redirects included, is reported with the raw code and
            // nothing is written.
            if (code != HttpURLConnection.HTTP_OK) {
                for (IDownloadListener listener : listeners) {
                    listener.onDownloadFailed(data, code);
                }
                return;
            }
            // getContentLength gives -1 when the server sends no length, so listeners can see
            // total_size of -1.
            data.total_size = conn.getContentLength();
            temp.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                // The loop ends when read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    // Checked only between reads, so cancelling means interrupting the worker
                    // thread; the partial temp file is removed before onDownloadCancel.
                    if (Thread.currentThread().isInterrupted()) {
                        temp.delete();
                        for (IDownloadListener listener : listeners) {
                            listener.onDownloadCancel(data);
                        }
                        return;
                    }
                    out.write(buffer, 0, n);
                    data.down_size += n;
                    for (IDownloadListener listener : listeners) {
                        listener.onDownloadProgress(data);
                    }
                }
            }
            dest.getParentFile().mkdirs();
            // The old destination is deleted first because renameTo may fail when the target
            // exists.
            dest.delete();
            // renameTo can fail, for example across file systems; the exception lands in the catch
            // below and is reported as ERROR_NETWORK.
            if (!temp.renameTo(dest)) {
                throw new IOException("can't move " + temp + " to " + dest);
            }
            for (IDownloadListener listener : listeners) {
                listener.onDownloadFinish(data);
            }
        } catch (IOException e) {
            temp.delete();
            for (IDownloadListener listener : listeners) {
                listener.onDownloadFailed(data, ERROR_NETWORK);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
