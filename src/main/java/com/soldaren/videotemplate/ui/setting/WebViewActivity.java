/*
 * Hosts one web page given by a URL, a title and a bottom-bar flag in the launch intent. start
 * packs these values as extras, and onCreate reads them through initVariables. onCreate then
 * inflates the layout, runs initViews to configure settings and clients, and finally loads the
 * URL. webViewClient keeps http(s) navigation inside the view and refreshes the back and forward
 * buttons after each page. ProgressChromeClient shows progress and, through
 * FileChooserChromeClient, opens an image picker and keeps the page's callback in uploadMessage or
 * uploadMessageLollipop. The picker's result then returns through onActivityResult to
 * handleFileChooserResult, which delivers the chosen URI.
 */
package com.soldaren.videotemplate.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.videotemplate.R;

import java.io.File;

public class WebViewActivity extends BaseActivity {
    private static final String logTag = "WebViewActivity";
    private static final String keyUrl  =  "key_url";
    private static final String keyTitle  =  "key_title";
    private static final String keyShowWebControl =  "key_show_webcontrol";

    private WebView webView;
    private String url;
    private String title;
    private boolean showWebControl;
    private ImageView backButton;
    private ImageView forwardButton;

    /**
     * Package-private so that ProgressChromeClient can update it directly.
     */
    ProgressBar progressBar;

    /**
     * Pending single-URI callback from the legacy openFileChooser path. It is filled before the
     * picker starts and read when the result arrives.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of URIs.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop;
    /**
     * Request code shared by both chooser paths and matched in onActivityResult.
     */
    private static final int requestFileChooser = 102;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            DDLog.d(logTag,"onPageFinished. goback = " + webView.canGoBack() + ", forward = " + webView.canGoForward());
            // Button states change only when a page finishes. For example, after moving from page
            // A to page B, back becomes enabled at B's onPageFinished.
            backButton.setEnabled(webView.canGoBack());
            forwardButton.setEnabled(webView.canGoForward());
        }
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DDLog.d(logTag, "jump url:" + url);
            // This check comes before the scheme check. Any URL ending in "apk", including an
            // https one, returns true without loading, so the tap does nothing.
            if(url.endsWith("apk")) {
                return true;
            }
            // http and https links load in this same WebView. Returning true stops the system from
            // also handling them.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            }
            // Other schemes, such as tel: or mailto:, go to the system as ACTION_VIEW. If starting
            // that fails, the exception is dropped and true is still returned, so the WebView does
            // not try to load the link.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        }
    };

    /**
     * Returns false only when there is no intent at all. A missing url or title stays null, and a
     * missing flag defaults to true, so the bottom bar shows.
     */
    private boolean initVariables() {
        Intent intent = getIntent();
        if (intent == null) return false;
        this.url = intent.getStringExtra(keyUrl);
        this.title = intent.getStringExtra(keyTitle);
        this.showWebControl = intent.getBooleanExtra(keyShowWebControl, true);
        DDLog.d(logTag, "url:" + this.url);
        return true;
    }

    /**
     * 启动一个webview页面
     * @param context :
     * @param url :网页地址
     * @param title :标题，显示在导航栏上
     * @param showWebControl :是否显示底部控制导航条
     */
    public static void start(Context context, String url, String title, boolean showWebControl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(keyUrl, url);
        intent.putExtra(keyTitle, title);
        intent.putExtra(keyShowWebControl, showWebControl);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == requestFileChooser) {
            handleFileChooserResult(resultCode, intent);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right after finish, so the layout, views and WebView are never set up.
        if(!initVariables()) {
            finish();
            return;
        }
        setContentView(R.layout.videotemplate_activity_webview);

        initViews();

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Replaces the shown page with an empty one when the activity is destroyed.
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the page only when there is no earlier
        // page. Returning true keeps the default handling from also finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DDLog.d(logTag,"keycode back");
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void initViews() {
        TextView titleNameTV = findViewById(R.id.title_name_tv);
        webView = findViewById(R.id.webview);
        backButton = findViewById(R.id.bottom_back_iv);
        forwardButton = findViewById(R.id.forward_iv);
        progressBar = findViewById(R.id.progressWebLoading);
        View webControlRL = findViewById(R.id.webview_control_rl);

        // A null or empty title shows the placeholder. The placeholder stays, because
        // ProgressChromeClient ignores onReceivedTitle.
        if (!StringUtils.isEmpty(title)) {
            titleNameTV.setText(title);
        } else {
            titleNameTV.setText("加载中...");
        }

        // Both buttons stay disabled until the first onPageFinished sets them from the history.
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);

        progressBar.setVisibility(View.GONE);
        webControlRL.setVisibility(showWebControl ? View.VISIBLE : View.GONE);


        backButton.setOnClickListener(new BackClickListener());

        forwardButton.setOnClickListener(new ForwardClickListener());

        findViewById(R.id.bottom_refresh_iv).setOnClickListener(new RefreshClickListener());

        findViewById(R.id.title_back_iv).setOnClickListener(new CloseClickListener());

        //webview 配置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true); // 适当的时候启用
        webSettings.setSupportZoom(false); // 去掉缩放
        webSettings.setSavePassword(false); // 去掉保存密码提示框
        webSettings.setAllowFileAccess(false); // 禁用file域来访问文件

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.requestFocus(View.FOCUS_DOWN);
        // Asks for focus on down and up when the view lacks it. Returning false lets the WebView
        // still handle the touch itself.
        webView.setOnTouchListener((v, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        });
        //进度条，并支持文件上传
        webView.setWebChromeClient(new ProgressChromeClient(WebViewActivity.this));
        webView.setWebViewClient(webViewClient);
        //媒体播放不需要用户手势触发
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

    }

    //网页选择上传文件时的回调
    class FileChooserChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                String capture) {
            openLegacyFileChooser(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            DDLog.d("musicalbum", "onShowFileChooser");
            // The callback is kept so that handleFileChooserResult can answer it later. Returning
            // true tells the WebView the chooser is handled and the callback will be called.
            WebViewActivity.this.uploadMessageLollipop = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            WebViewActivity.this
                    .startActivityForResult(Intent.createChooser(i, "选择文件"),
                            requestFileChooser);
            return true;
        }

        /**
         * Opens the same image-only picker under the same request code, but stores the single-URI
         * callback instead.
         */
        private void openLegacyFileChooser(ValueCallback<Uri> uploadMsg) {
            DDLog.d("musicalbum", "customOpenFileChooser");
            WebViewActivity.this.uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            WebViewActivity.this
                    .startActivityForResult(Intent.createChooser(i, "选择文件"),
                            requestFileChooser);
        }
    }

    /**
     * 处理文件选择的结果回调
     */
    @SuppressWarnings("NewApi")
    private void handleFileChooserResult(int resultCode,
            Intent data) {
        // On Lollipop and later, parseResult turns the result code and intent into a URI array,
        // which is null when the picker was cancelled, and passes it to the array callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (uploadMessageLollipop != null) {
                uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams
                        .parseResult(resultCode, data));
            } else {
                DDLog.e(logTag, "mUploadMsg is null");
            }
        } else{

            // A cancelled pick or a missing intent gives null, which tells the page no file was
            // chosen. For example, RESULT_CANCELED delivers null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // For this one brand, the content URI is looked up in the media DATA column for a file
            // path, which is then wrapped as a file-provider URI. Any failure on the way leaves
            // result as the original URI.
            if ("smartisan".equals(Build.BRAND)) {
                String filePath = null;
                try {
                    Cursor cursor = this.managedQuery(result, new String[] {
                            MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    cursor.moveToFirst();
                    filePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    //error
                }
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        File outFile = new File(filePath);
                        result = FileProviderUtils.getUriForFile(outFile);
                    } catch (Exception e) {
                        //error
                    }
                }
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
            } else {
                DDLog.e(logTag, "mUploadMsgOld is null");
            }
        }
        // Only the array callback is cleared here, after either branch has run.
        uploadMessageLollipop = null;
    }

    private class ForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // canGoForward is checked again because the button's enabled state is refreshed only
            // in onPageFinished.
            if ((webView != null)&&(webView.canGoForward())) {
                webView.goForward();
            }
        }
    }

    private class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same recheck as the forward button, since the enabled state may lag behind the
            // history.
            if ((webView != null)&&(webView.canGoBack())) {
                webView.goBack();
            }
        }
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the page straight away and skips the history, unlike the hardware back key in
            // onKeyDown.
            finish();
        }
    }
}
