/*
 * Performs one GET with 10 second connect and read timeouts on the AsyncTask background thread and
 * returns the body as a string, or null on any exception; only the first URL passed to execute is
 * used.
 */
package com.soldaren.common.ad.dialog;

import android.os.AsyncTask;
import android.util.Log;

import com.soldaren.common.utils.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程GET一个地址，把返回的正文交给 onPostExecute；请求失败时交出 null
 */
public class NetworkRequestAsyncTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "NetworkRequestAsyncTask";

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A status of 400 or above makes getInputStream throw, so such responses also end in
            // null.
            try (InputStream in = conn.getInputStream()) {
                return IOUtils.convertStreamToString(in);
            }
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + urls[0], e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
