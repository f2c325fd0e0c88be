/*
 * Shows a sheet asking the user to confirm an app download, fills it with app details fetched from
 * a URL, and passes the user's choice to the ad SDK's DownloadConfirmCallBack. The constructor
 * reads the screen orientation once and builds the views, onStart sizes and places the window from
 * that orientation, and show() starts the fetch. A NetworkRequestAsyncTask fetches the response,
 * DownloadConfirmHelper parses it into ApkInfo, and the result decides whether the details or the
 * reload button are visible. Close and cancel report onCancel, confirm reports onConfirm, and
 * reload fetches again.
 */
package com.soldaren.common.ad.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.ad.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下载APP时的二次确认弹窗
 */
public class DownloadApkConfirmDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ConfirmDialog";

    private Context context;

    private ImageView closeButton;

    private Button confirmButton, reloadButton;

    private ProgressBar progressBar;

    private ViewGroup contentLayout;

    private DownloadConfirmCallBack callback;

    private String url;

    private static final String reloadText = "重新加载";
    private static final String loadFailedText = "抱歉，应用信息获取失败";
    /**
     * Read once in the constructor and never refreshed; only portrait and landscape get a
     * background and window layout, and any other value keeps the defaults.
     */
    private int orientation;

    private TextView appInfoView;

    public DownloadApkConfirmDialog(Context context, String url, DownloadConfirmCallBack callback) {
        super(context, R.style.DownloadConfirmDialogFullScreen);
        this.context = context;
        this.callback = callback;
        this.url = url;
        orientation = context.getResources().getConfiguration().orientation;
        // requestWindowFeature must come before setContentView, which initViews calls, so this
        // order in the constructor cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * The unit index is floor(log base 1024 of size): for 1536 bytes, log10(1536)/log10(1024) is
     * about 1.06, giving index 1, and 1536/1024 formats as "1.5 kB". Zero or negative sizes return
     * "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private void onInitComplete() {

    }

    /**
     * Reached by back press or an outside touch, which setCanceledOnTouchOutside allows; the
     * button paths call dismiss instead, so each path reports to the callback once.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        } else if (v == confirmButton) {
            if (callback != null) {
                callback.onConfirm();
            }
            dismiss();
        } else if (v == reloadButton) {
            // Retries with the URL given to the constructor.
            loadAppInfo(url);
        }
    }

    @Override
    protected void onStart() {
        // 设置 dialog的 大小、位置 等属性
        int deviceHeight = PxUtils.getDeviceHeightInPixel(context);
        int deviceWidth = PxUtils.getDeviceWidthInPixel(context);
        Window window = getWindow();

        // 去除四边的padding
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();

        // Portrait uses full width and 60% of the height, anchored at the bottom; on a
        // 2000-pixel-tall screen the sheet is 1200 pixels high.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) (deviceHeight * 0.6);
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.DownloadConfirmDialogAnimationUp;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            lp.width = (int) (deviceWidth * 0.5);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.RIGHT;
            lp.windowAnimations = R.style.DownloadConfirmDialogAnimationRight;
        }

        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        // Once the dialog is showing, its window animation style is cleared; any failure doing so
        // is ignored.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    getWindow().setWindowAnimations(0);
                } catch (Throwable ex) {
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The fetch starts only after the window is shown; an exception while starting it is
        // logged and leaves the layout as it was.
        try {
            loadAppInfo(url);
        } catch (Exception e) {
            Log.e(TAG, "load error url:" + url, e);
        }
    }

    private void loadAppInfo(String url) {
        // With no URL there is nothing to fetch, so the reload button shows the failure text and
        // is disabled, which blocks retries.
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setText(loadFailedText);
            reloadButton.setEnabled(false);
            return;
        }
        new NetworkRequestAsyncTask() {
            @Override
            @SuppressLint("StaticFieldLeak")
            protected void onPostExecute(String resp) {
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                DownloadConfirmHelper.ApkInfo appInfo = DownloadConfirmHelper.getAppInfoFromJson(resp);
                // A response that does not parse brings back the reload button so the user can try
                // again.
                if (appInfo == null) {
                    progressBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    return;
                }

                ((TextView) findViewById(R.id.app_name_tv)).setText(appInfo.appName);
                ((TextView) findViewById(R.id.app_ver_tv)).setText(appInfo.versionName);
                ((TextView) findViewById(R.id.app_dev_tv)).setText(appInfo.authorName);
                ((TextView) findViewById(R.id.app_size_tv)).setText(readableFileSize(appInfo.fileSize));
                // The publish time is treated as epoch milliseconds and formatted in the device's
                // default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                ((TextView) findViewById(R.id.app_date_tv)).setText(format.format(new Date(appInfo.apkPublishTime)));
                ((TextView) findViewById(R.id.app_private_tv)).setText(appInfo.privacyAgreementUrl);
                ((TextView) findViewById(R.id.app_private_tv)).setOnClickListener(v -> DDAdSdk.Ins.openWebView(getContext(), appInfo.privacyAgreementUrl, "隐私协议"));
                TextView permissionView = findViewById(R.id.app_permission_tv);
                StringBuilder sb = new StringBuilder();
                // Each permission goes on its own tab-indented line.
                for (String p : appInfo.permissions) {
                    sb.append("\t" + p + "\n");
                }
                permissionView.setText(sb.toString());

                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }.execute(url);
    }

    private void initViews() {
        // Looks up the view fields used by onClick and loadAppInfo, so it must run before either
        // can be called.
        setContentView(R.layout.download_confirm_dialog);
        View root = findViewById(R.id.download_confirm_root);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            root.setBackgroundResource(R.drawable.download_confirm_background_portrait);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root.setBackgroundResource(R.drawable.download_confirm_background_landscape);
        }
        closeButton = findViewById(R.id.download_confirm_close);
        closeButton.setOnClickListener(this);

        reloadButton = findViewById(R.id.download_confirm_reload_button);
        reloadButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.download_confirm_confirm);
        confirmButton.setOnClickListener(this);

        progressBar = findViewById(R.id.download_confirm_progress_bar);
        contentLayout = findViewById(R.id.download_confirm_content);

        onInitComplete();
    }
}
