/*
 * Adds load-progress display to the file-chooser client of WebViewActivity by driving that
 * activity's package-visible progressBar. Received titles are ignored, so the title bar keeps
 * whatever the activity set.
 */
package com.soldaren.videotemplate.ui.setting;

import android.view.View;
import android.webkit.WebView;

/** 显示webview加载的进度条 */
class ProgressChromeClient extends WebViewActivity.FileChooserChromeClient {

    final WebViewActivity webViewActivity;

    ProgressChromeClient(WebViewActivity webViewActivity) {
        // FileChooserChromeClient is an inner class, so its constructor needs an enclosing
        // WebViewActivity. That instance is where the chooser stores its pending callbacks.
        webViewActivity.super();
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A value of 40 shows the bar at 40. A value of 100 resets the bar to 0 and hides it, so
        // the next load starts from an empty bar.
        if (newProgress < 100) {
            webViewActivity.progressBar.setVisibility(View.VISIBLE);
            webViewActivity.progressBar.setProgress(newProgress);
        } else {
            webViewActivity.progressBar.setProgress(0);
            webViewActivity.progressBar.setVisibility(View.GONE);
        }
    }
}
