/*
 * Gathers device, app and environment values for the rest of the app and caches most of them in
 * static fields. The identity getters (user ID, MAC address, IMEI, version, install source, device
 * name) compute a value on the first call and return the cached string after that. The reset
 * methods clear a cache and compute the value again. The user ID comes from the IMEI, with the CPU
 * serial read from /proc/cpuinfo as the fallback, and the user ID and MAC lookups run only after
 * privacy consent. The other helpers hide the keyboard, cache video thumbnails, format times, read
 * XML attributes and ask the media scanner to index a file.
 */
package com.soldaren.videotemplate.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.VideoUtils;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Lazily filled caches shared by all callers, where null means not yet computed; apart from
     * getIMEI, the getters that fill them are not synchronized.
     */
    private static String userID;
    private static String macAddr;
    private static String imei;
    private static String installSrc;
    private static String version;
    private static String deviceName;

    /**
     * Runs cat on /proc/cpuinfo and returns the trimmed text after the first colon of the first
     * line containing "Serial", so "Serial : 00ab" gives "00ab". It returns null when no such line
     * appears, the output ends first, or reading fails.
     */
    private static String getCpuSerial(){
        Process process = null;
        String result = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line;
            // 直接从流中读取字节并将它们解码成字符
            for(int i = 1; i < 100; i++) {
                line = input.readLine();
                if (line != null && line.contains("Serial")) {
                    result = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
                if (line == null)
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Destroying the process in finally ends it on both the success path and the exception
            // path.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
    public static void closeSoftKeyboard(final Activity activity) {
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        try {
                            if (imm.isActive() && activity.getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } catch (Exception e) {
                            // Failures to hide the keyboard are only logged and are never thrown
                            // to the caller.
                            DDLog.i("", "关闭键盘异常");
                        }
                    }
                }, 50);
    }

    /**
     * Returns the cached thumbnail path for a video and builds the file only when it is missing.
     * The file name is a cache key of the video path, so the same path always reuses the same
     * file. It returns null when no frame can be obtained or the save fails.
     */
    public static String createVideoThumbnails(String videoPath) {
        String thumbnailPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE);
        final String thumbnailName = CacheUtils.generateCacheKey(videoPath, false);
        if (!FileUtils.fileExists(thumbnailPath + thumbnailName)) {
            Bitmap bitmap;
            try {
                // An IOException is handled like a null frame, so both cases end with a null
                // return.
                bitmap = VideoUtils.getVideoThumbnail(videoPath, 640);
            } catch (IOException e) {
                bitmap = null;
            }
            if (bitmap == null) {
                return null;
            }
            // The bitmap is recycled right after the save, whether or not the save worked, because
            // only the file is kept.
            boolean success = FileUtils.saveBitmap(bitmap, thumbnailPath, thumbnailName, 70);
            if (!bitmap.isRecycled()) {
                bitmap.recycle(); //回收图片所占的内存
                bitmap = null;
            }
            if (!success) {
                return null;
            }
        }
        return thumbnailPath + thumbnailName;
    }

    /**
     * Sets userID from the IMEI when getIMEI returns non-null, and otherwise from the CPU serial.
     * A null or empty serial returns early and leaves userID unchanged. An empty IMEI string is
     * stored as it is, and getUserID later replaces it with the default.
     */
    public static void generateUserID() {
        String id = "";
        String deviceId = CommonUtil.getIMEI();
        if (deviceId != null) {
            id = deviceId;
        } else {
            id = getCpuSerial();
            if (id == null || id.equals(""))
                return;
        }
        userID = id;

        return;
    }

    /**
     * Matches Build.BRAND against the listed brands with a case-insensitive comparison; any brand
     * not listed, including a null one, gets the final fallback label.
     */
    public static String getBrandName() {
        String brandName = Build.BRAND;
        if ("smartisan".equalsIgnoreCase(brandName)) {
            return "锤子机友";
        } else if ("HUAWEI".equalsIgnoreCase(brandName)) {
            return "华为机友";
        } else if ("Honor".equalsIgnoreCase(brandName)) {
            return "华为荣耀机友";
        } else if ("OPPO".equalsIgnoreCase(brandName)) {
            return "Oppo机友";
        } else if ("htc".equalsIgnoreCase(brandName)) {
            return "htc机友";
        } else if ("GIONEE".equalsIgnoreCase(brandName)) {
            return "金立机友";
        } else if ("Coolpad".equalsIgnoreCase(brandName)) {
            return "酷派机友";
        } else if ("Xiaomi".equalsIgnoreCase(brandName)) {
            return "小米机友";
        } else if ("TCL".equalsIgnoreCase(brandName)) {
            return "TCL机友";
        } else if ("Lenovo".equalsIgnoreCase(brandName)) {
            return "联想机友";
        } else if ("ZTE".equalsIgnoreCase(brandName)) {
            return "中兴机友";
        } else if ("samsung".equalsIgnoreCase(brandName)) {
            return "三星机友";
        } else if ("vivo".equalsIgnoreCase(brandName)) {
            return "vivo机友";
        } else if ("LeEco".equalsIgnoreCase(brandName)) {
            return "乐视机友";
        } else if ("asus".equalsIgnoreCase(brandName)) {
            return "华硕机友";
        } else if ("Hisense".equalsIgnoreCase(brandName)) {
            return "海信机友";
        } else if ("lephone".equalsIgnoreCase(brandName)) {
            return "联想LePhone机友";
        } else if ("nubia".equalsIgnoreCase(brandName)) {
            return "中兴Nobia机友";
        } else if ("yulong".equalsIgnoreCase(brandName)) {
            return "酷派机友";
        } else if ("MOTO".equalsIgnoreCase(brandName)) {
            return "Moto机友";
        } else if ("Meizu".equalsIgnoreCase(brandName)) {
            return "魅族机友";
        } else if ("Dazen".equalsIgnoreCase(brandName)) {
            return "酷派大神机友";
        } else {
            return "火星机友";
        }
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone, creating a new formatter on
     * each call so that threads share no formatter state.
     */
    public static String getCommonFormatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(time);
    }

    /**
     * Builds "BRAND>PRODUCT>MODEL" from Build once and then returns the cached string.
     */
    public static String getDeviceName() {
        if (deviceName == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(Build.BRAND);
            sb.append(">");
            sb.append(Build.PRODUCT);
            sb.append(">");
            sb.append(Build.MODEL);
            deviceName = sb.toString();
        }

        return deviceName;
    }

    /**
     * Synchronized so that concurrent first calls query the telephony service one at a time. If
     * getDeviceId returns null, imei stays null and the next call queries again.
     */
    @SuppressLint("MissingPermission")
    public synchronized static String getIMEI() {
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);// 获取设备信息的管理器
            if (tm == null) {
                return null;
            }

            imei = tm.getDeviceId();
        }

        return imei;
    }

    /**
     * Builds "VideoTemplate" + versionName + "_" + channel + ".apk", so version "1.2" with channel
     * "store" gives "VideoTemplate1.2_store.apk". The channel is "unknown" when the app info or
     * its meta-data is null. On NameNotFoundException it returns a fixed name without caching it,
     * so the next call tries again.
     */
    public static String getInstallSrc() {
        if (installSrc == null) {
            try {
                PackageInfo packageInfo = BaseApplication.getContext().getPackageManager()
                        .getPackageInfo(BaseApplication.getContext().getPackageName(), 0);
                String versionName = packageInfo.versionName;
                ApplicationInfo appInfo = null;
                appInfo = BaseApplication.getContext().getPackageManager()
                        .getApplicationInfo(BaseApplication.getContext().getPackageName(),
                                PackageManager.GET_META_DATA);
                String channel = "unknown";
                if (appInfo != null) {
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null) {
                        channel = bundle.getString("UMENG_CHANNEL");
                    }
                }

                installSrc = "VideoTemplate" + versionName + "_" + channel + ".apk";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "VideoTemplate0.0.0.0.apk";
            }
        }

        return installSrc;
    }

    public static String getMacAddr() {
        // The WifiManager is queried only while the cache is empty, a context exists and privacy
        // is agreed. The placeholder written below is non-empty, so no later call queries again
        // until resetMacAddr clears it.
        if (((macAddr == null) || (macAddr.length() == 0))
                && (BaseApplication.getContext() != null
                && BaseApplication.getBaseApplication().isAgreePrivacy())) {
            WifiManager wm = (WifiManager) BaseApplication.getApplication().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                macAddr = wi.getMacAddress();
            }
        }
        // Any null or empty result becomes the fixed unavailable string, including when the lookup
        // was skipped for lack of consent or context.
        if (TextUtils.isEmpty(macAddr)) {
            macAddr = "MAC_ADDR_UNAVAILABLE";
        }

        return macAddr;
    }

    /**
     * Removes all whitespace from Build.MODEL, so "AB 12 C" gives "AB12C"; a null model gives "".
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    /**
     * Returns null when the connectivity service is unavailable, and otherwise the active network
     * info the system reports, which may itself be null.
     */
    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }

        return cm.getActiveNetworkInfo();
    }

    public static String getProvidersName() {
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "unknown";
        }

        String IMSI = null;

        try {
            // The subscriber ID is read only when the phone-state permission is granted. An
            // exception leaves IMSI null, and null or any unlisted prefix produces "unknown".
            if (ContextCompat.checkSelfPermission(BaseApplication.getContext(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                IMSI = telephonyManager.getSubscriberId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String providerName = "unknown";
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        if (IMSI == null) {
            providerName = "unknown";
        } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            providerName = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            providerName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            providerName = "中国电信";
        }

        return providerName;
    }

    /**
     * Generates the ID only while it is null and privacy has been agreed. An empty result is
     * replaced by "DEFAULT_USER", which is non-null, so later calls keep returning that default
     * even after consent until resetUserID clears it.
     */
    public static String getUserID() {
        if (userID == null && BaseApplication.getBaseApplication().isAgreePrivacy()) {
            try {
                CommonUtil.generateUserID();
            } catch (Exception e) {
                DDLog.e(TAG, "getUserID: " + e.getMessage());
            }
        }


        if (TextUtils.isEmpty(userID)) {
            userID = "DEFAULT_USER";
        }

        return userID;
    }

    /**
     * Caches "VideoTemplate" + versionName, for example "VideoTemplate1.2". On
     * NameNotFoundException it returns a fixed string without caching it, so later calls try
     * again.
     */
    public static String getVersion() {
        if (version == null) {
            try {
                PackageInfo packageInfo = BaseApplication.getContext().getPackageManager()
                        .getPackageInfo(BaseApplication.getContext().getPackageName(), 0);
                version = "VideoTemplate" + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "VideoTemplate0.0.0.0";
            }
        }

        return version;
    }

    /**
     * 获取xml文件内的标签名属性值
     *
     * @param namedNode 标签名
     * @param attrName  属性名
     * @return 属性值
     */
    public static String getXmlNodeValue(NamedNodeMap namedNode, String attrName) {
        // A missing attribute and a null node value both give "", so the result is never null.
        Node node = null;
        node = namedNode.getNamedItem(attrName);
        if (null == node) {
            return "";
        }

        String value = node.getNodeValue();
        if (value == null) {
            return "";
        }

        return value;
    }

    /**
     * Clears the cached ID and computes it again through getUserID, so the privacy check and the
     * default fallback apply again.
     */
    public static String resetUserID() {
        userID = null;
        return CommonUtil.getUserID();
    }

    /**
     * Clears the cached MAC so that getMacAddr queries the WifiManager again under the same
     * consent check.
     */
    public static String resetMacAddr() {
        macAddr = null;
        return CommonUtil.getMacAddr();
    }

    /**
     * 刷新媒体库
     *
     * @param filePath 需要刷新的文件路径
     */
    public static void sysMediaScanFile(final String filePath) {
        // Null or empty paths return without sending a broadcast.
        if ((filePath == null) || filePath.isEmpty()) {
            return;
        }
        File file = new File(filePath);
        // The file URI comes from FileProviderUtils and the scan request goes out as a broadcast;
        // any exception is logged rather than thrown.
        try {
            BaseApplication.getContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            FileProviderUtils.getUriForFile(file)));
        } catch (Exception e) {
            DDLog.e(TAG, "sysMediaScanFile: " + e.getMessage());
        }
    }
}
