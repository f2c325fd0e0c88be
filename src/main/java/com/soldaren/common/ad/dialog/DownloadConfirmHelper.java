/*
 * Supplies a listener for the Tencent ad SDK's download confirmation that opens a confirmation
 * dialog on each request, and parses app-info JSON into an ApkInfo. Parsing is tolerant: missing
 * fields become empty strings or zero, while empty input, a failed ret or unparsable text yields
 * null.
 */
package com.soldaren.common.ad.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通下载类广告的二次确认：弹出 DownloadApkConfirmDialog，应用信息从SDK给出的地址读取
 */
public class DownloadConfirmHelper {
    private static final String TAG = "DownloadConfirmHelper";

    /**
     * One shared stateless listener; each call logs the scene and info URL, then builds a new
     * dialog for the given activity and hands it the SDK's callback.
     */
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack) {
            Log.d(TAG, "scenes:" + scenes + " info url:" + infoUrl);
            new DownloadApkConfirmDialog(activity, infoUrl, callBack).show();
        }
    };

    /**
     * 解析应用信息，形如 {"ret":0,"data":{"appName":..,"versionName":..,"authorName":..,"fileSize":字节,
     * "apkPublishTime":秒,"privacyAgreement":..,"permissions":[..]}}；ret不为0或读不懂时返回 null
     */
    public static ApkInfo getAppInfoFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            // A missing ret defaults to -1, so only an explicit 0 together with a data object gets
            // past this check.
            if (root.optInt("ret", -1) != 0 || data == null) {
                return null;
            }
            ApkInfo info = new ApkInfo();
            info.appName = data.optString("appName");
            info.versionName = data.optString("versionName");
            info.authorName = data.optString("authorName");
            info.fileSize = data.optLong("fileSize");
            // Converts seconds to milliseconds, e.g. 60 becomes 60000.
            info.apkPublishTime = data.optLong("apkPublishTime") * 1000L;
            info.privacyAgreementUrl = data.optString("privacyAgreement");
            JSONArray permissions = data.optJSONArray("permissions");
            // A missing permissions array leaves the list empty rather than null.
            for (int i = 0; permissions != null && i < permissions.length(); i++) {
                info.permissions.add(permissions.optString(i));
            }
            return info;
        } catch (Exception e) {
            Log.e(TAG, "bad app info: " + json, e);
            return null;
        }
    }

    public static class ApkInfo {
        public String appName;
        public String versionName;
        public String authorName;
        public String privacyAgreementUrl;
        public long fileSize;
        public long apkPublishTime;
        /**
         * Starts empty so callers can iterate it without a null check.
         */
        public List<String> permissions = new ArrayList<>();
    }
}
