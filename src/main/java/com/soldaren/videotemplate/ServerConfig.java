/*
 * Keeps the app's server-driven settings in a string-keyed map. The map is filled from an XML file
 * cached on storage and is refreshed by a download. Class initialization builds the single
 * instance, and its constructor parses the cached file or, if that fails, puts the built-in
 * defaults into the map. loadServerConfig starts a thread that downloads the XML, writes it over
 * the cache file, records the time in preferences and parses the file again; only a successful
 * parse marks the config loaded and calls the registered listeners. The listener list and the
 * loaded flag share the instance's monitor, while getConfig and every write to the map go through
 * the map's own lock.
 */
package com.soldaren.videotemplate;

import android.app.Application;

import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.Util;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.util.CommonUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Two monitors guard the state. The singleton itself guards configListeners and configLoaded.
 * mConfig guards the map entries. Because loadCache is a synchronized instance method, on the
 * singleton it takes the same monitor as the listener methods, so adding, removing or notifying
 * listeners waits while a parse is running.
 */
public class ServerConfig implements IServerConfig {
    private static final String TAG = "ServerConfig";
    /**
     * Guarded by the monitor of instance. addConfigListener keeps out any entry equal to one
     * already present, and notifyConfigListeners calls the entries in the order they were added.
     */
    private ArrayList<IConfigListener> configListeners = new ArrayList<>();
    /**
     * Maps each key constant to its value. Most values are strings, but BAIDU_FEEDS_URL and
     * BAIDU_FEEDS_TITLE hold ArrayList<String> or null. All reads and loadCache's writes lock on
     * this object; the constructor's fallback fill runs before the object is shared.
     */
    private final HashMap<String, Object> mConfig= new HashMap<>();
    /**
     * Set to true only by the download thread, after loadCache succeeds. loadServerConfig sets it
     * back to false at the start of each refresh. addConfigListener reads it to decide whether a
     * newly added listener is called at once.
     */
    private boolean configLoaded = false;

    /**
     * The first call to this method (or any other first use of the class) runs class
     * initialization on the calling thread. That means the static block, the install-source check,
     * the storage directory lookup and a full parse of the cache file all happen before the first
     * result is returned.
     */
    public static ServerConfig getInstance() {
        return instance;
    }

    @Override
    public void addConfigListener(IConfigListener listener) {
        // The listener must be non-null, because this log line calls getClass() on it before any
        // lock is taken.
        DDLog.d(TAG, "addConfigListener, listener:" + listener.getClass().getSimpleName());
        synchronized (instance) {
            // contains compares with equals. Adding a listener equal to one already registered
            // therefore changes nothing, and that listener gets no immediate callback either.
            if (!configListeners.contains(listener)) {
                configListeners.add(listener);

                // A listener added after a successful load would otherwise never hear of it,
                // because notification has already happened. Here it is called at once, on the
                // caller's thread, while the instance monitor is held. For example, if the
                // download thread has finished and set configLoaded, a newly added listener gets
                // onConfigLoaded before addConfigListener returns.
                if (configLoaded) {
                    listener.onConfigLoaded();
                }
            }
        }
    }

    @Override
    public void delConfigListener(IConfigListener listener) {
        DDLog.d(TAG, "delConfigListener, listener:" + listener.getClass().getSimpleName());
        synchronized (instance) {
            // Removal uses identity (==), not the equals test that addConfigListener applies. It
            // goes through the iterator so that removing while walking the list does not throw. A
            // listener that is not registered leaves the list unchanged.
            Iterator<IConfigListener> iterator = configListeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == listener) {
                    iterator.remove();
                }
            }
        }
    }


    @Override
    public Object getConfig(String key) {
        // Returns null both for a key that is not in the map and for a key stored with a null
        // value. BAIDU_FEEDS_URL and BAIDU_FEEDS_TITLE hold null until a cache file supplies at
        // least one complete feed item. The caller must cast the Object to the type stored under
        // that key.
        Object obj = null;
        synchronized (mConfig) {
            if (mConfig.containsKey(key)) {
                obj = mConfig.get(key);
            }
        }
        return obj;
    }

    /**
     * These constants are the keys of mConfig, which is what getConfig takes. They are not the
     * item names in the XML: loadCache maps item names onto them. For example, the item named
     * listitem supplies LIST_ITEM_IMAGESIZE from its size attribute and VIDEO_LIST_ITEM_COLUMN
     * from its video_column attribute.
     */
    public static final String LIST_ITEM_IMAGESIZE = "list_item_imagesize";    // 界面显示模式，默认square
    public static final String VIDEO_LIST_ITEM_COLUMN = "video_list_item_column";   // 视频界面显示几列
    public static final String SPLASHAD_SRC = "splashad_src";   // 启动广告的来源
    public static final String VIDEOAD_SRC = "videoad_src";       // 视频模板信息流广告来源
    public static final String VIDEOAD_STYLE = "videoad_style";  // 视频模板信息流广告样式，如fullline/picblock
    public static final String VIDEOAD_STARTPOS = "videoad_startpos";  // 视频模板信息流广告起始位置
    public static final String VIDEOAD_INTERVAL = "videoad_interval";   // 视频模板信息流广告间隔位置
    public static final String VIDEOAD_AD_VALID_TIMES = "videoad_ad_valid_times";
    public static final String VIDEOAD_AD_PLAY_VIDEO = "videoad_ad_play_video";
    public static final String STREAMAD_SRC = "streamad_src";   // 信息流广告来源
    public static final String STREAMAD_STYLE = "streamad_style";  // 信息流广告样式，如fullline/picblock
    public static final String STREAMAD_STARTPOS = "streamad_startpos";  // 信息流广告起始位置
    public static final String STREAMAD_INTERVAL = "streamad_interval";   // 信息流广告间隔位置
    public static final String STREAMAD_AD_VALID_TIMES = "streamad_ad_valid_times";
    public static final String STREAMAD_AD_PLAY_VIDEO = "streamad_ad_play_video";
    public static final String DRAWAD_ENABLE = "drawad_enable";  // 沉浸式广告是否开启
    public static final String DRAWAD_SRC = "drawad_src";   // 沉浸式广告来源
    public static final String DRAWAD_STARTPOS = "drawad_startpos";  // 沉浸式广告起始位置
    public static final String DRAWAD_INTERVAL = "drawad_interval";   // 沉浸式广告间隔位置
    public static final String DRAWAD_AD_VALID_TIMES = "drawad_ad_valid_times";
    /**
     * The preference key under which the download thread saves System.currentTimeMillis() after
     * each successful download. loadServerConfig reads it with a default of 0, which it treats as
     * never downloaded.
     */
    private static final String LAST_UPDATE_TIME_KEY = "update_config_time";
    public static final String HP_NEW = "hp_new";

    /**
     * Called only from the download thread, after configLoaded has been set. Each listener runs on
     * that thread while the instance monitor is held, so a slow listener delays addConfigListener
     * and delClearly delConfigListener calls made on other threads.
     */
    private void notifyConfigListeners() {
        DDLog.d(TAG, "informConfigListener");

        synchronized (instance) {
            for (IConfigListener listener : configListeners) {
                listener.onConfigLoaded();
            }
        }

    }

    /**
     * The cache file that links the download and the parse: the download thread writes the XML
     * here, and loadCache only ever reads from here. Because this static initializer appears above
     * the instance field, it has run before the constructor reads the path.
     */
    private static String configFilePath = DirManager.getInstance().getStorageHomeDir() + "config.tmp";
    public static final String SERVER_TEST_IP1 = "server_test_ip1";
    public static final String SERVER_TEST_IP2 = "server_test_ip2";
    public static final String SERVER_TEST_IP3 = "server_test_ip3";
    public static final String SERVER_TEST_URL = "server_test_url";
    public static final String HIDE_DDLOCK = "hide_ddlock";
    public static final String HIDE_UPLOAD = "hide_upload";
    public static final String SHOW_SEXY_ALBUMS = "show_sexy_albums";
    public static final String BAIDU_FEEDS_URL = "baidu_feeds_url";
    public static final String BAIDU_FEEDS_TITLE = "baidu_feeds_title";
    public static final String AD_ENABLE = "ad_enable";
    public static final String DUODUOM_BAIDU_1 = "duoduom_baidu_1";
    public static final String DUODUOM_GDT_1 = "duoduom_gdt_1";
    public static final String AD_STAT = "ad_stat";
    public static final String GDT_ID_ACCOUNT = "gdt_id_account";
    public static final String DEFAULT_SEARCH_KEYWORD = "default_search_keyword";
    public static final String SHOW_BAIDU_SEARCH = "show_baidu_search";
    public static final String NAVIGATOR_FEEDS_NAME = "navigator_feeds_name";
    public static final String VWP_SETTING = "vwp_setting";
    public static final String BCS_HOST = "bcs_host";
    public static final String REFRESH_REALTIME_POSTLIST = "refresh_realtime_postlist";
    public static final String UPLOAD_TAGS = "upload_tags";
    public static final String BANNER_AD_ENABLE = "banner_ad_enable";  // 是否开启banner广告
    public static final String BANNER_AD_SRC = "banner_ad_src";  // banner广告来源
    public static final String BANNER_AD_START = "banner_ad_start";  // banner广告起始位置
    public static final String BANNER_AD_INTERVAL = "banner_ad_interval"; // banner广告间隔
    public static final String BANNER_AD_ALL = "banner_ad_all"; // banner广告总个数
    public static final String BANNER_AD_DURATION = "BANNER_AD_DURATION"; // banner广告轮播时间
    public static final String LOADING_AD_ENABLE = "loading_ad_enable";    // 等待页广告是否开启
    public static final String LOADING_AD_SRC = "loading_ad_src"; // 等待页广告来源
    public static final String LOADING_AD_DURATION = "loading_ad_duration"; // 等待页广告轮播时间
    public static final String LOADING_BANNER_AD_ENABLE = "loading_banner_ad_enable";    // 等待页feeds广告是否开启
    public static final String LOADING_BANNER_AD_SRC = "loading_banner_ad_src"; // 等待页feeds广告来源
    public static final String LOADING_BANNER_AD_DURATION = "loading_banner_ad_duration"; // 等待页feeds广告轮播时间
    public static final String DD_APP_WALL_ENABLE = "dd_app_wall_enable";  // 是否开启dd app wall
    public static final String DD_APP_WALL_URL = "dd_app_wall_url";  // app wall地址
    public static final String VIDEODESK_RECOMM_SEARCH_ENABLE = "videodesk_recomm_search_enable"; // 搜索位推荐app是否显示
    public static final String VIDEODESK_RECOMM_SEARCH_ICON = "videodesk_recomm_search_icon";
    public static final String VIDEODESK_RECOMM_SEARCH_URL = "videodesk_recomm_search_url";
    public static final String VIDEODESK_RECOMM_SEARCH_NAME = "videodesk_recomm_search_name";
    public static final String VIDEODESK_RECOMM_SEARCH_INTRO = "videodesk_recomm_search_intro";
    public static final String VIDEODESK_RECOMM_MINE_ENABLE = "videodesk_recomm_mine_enable";
    public static final String VIDEODESK_RECOMM_MINE_ICON = "videodesk_recomm_mine_icon";
    public static final String VIDEODESK_RECOMM_MINE_URL = "videodesk_recomm_mine_url";
    public static final String VIDEODESK_RECOMM_MINE_NAME = "videodesk_recomm_mine_name";
    public static final String VIDEODESK_RECOMM_MINE_INTRO = "videodesk_recomm_mine_intro";
    public static final String APP_RECOMM_SEARCH = "app_recomm_search";
    public static final String VIDEODESK_APP_MARKET = "videodesk_app_market";
    public static final String SHARE_DOMAIN = "share_domain";
    public static final String HELP_DOMAIN = "help_domain";
    public static final String CDN_TEST_TIMES = "cdn_tst_times";
    public static final String CDN_TEST_TIMEOUT = "cdn_test_timeout";
    public static final String CDN_TEST_SITE1 = "cdn_test_site1";
    public static final String CDN_TEST_URL1 = "cdn_test_url1";
    public static final String CDN_TEST_SITE2 = "cdn_test_site2";
    public static final String CDN_TEST_URL2 = "cdn_test_url2";
    public static final String SHOUBAI_DOWNLOAD = "shoubai_download";
    public static final String CHILD_APP_URL = "recommend_app_url";
    public static final String VIDEO_ENCODER_URL = "video_encoder_url";
    public static final String DEFAULT_SEARCH_MUSIC = "default_search_music";
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_URL = "update_url";
    public static final String UPDATE_TYPE = "update_type";



    /**
     * Fallback values. The constructor puts them into mConfig when the cache file cannot be
     * parsed, and loadCache starts every setting from them, so a file that lacks an item leaves
     * that setting at its default. Numeric settings are stored as strings too; for example,
     * mDefaultVideoListItemColumn is "3" and mDefaultCdnTestTimeout is "8000".
     */
    public static final String mDefaultListItemSize = "square";
    public static final String mDefaultSearchKeyword = "";
    public static final String mDefaultShowBaiduSearch = "false";
    public static final String mDefaultNavigatorFeedsName = "发现";
    public static final String mDefaultVideoListItemColumn = "3";
    public static final String mDefaultBCSHost = "http://upload.cdn.example";
    public static final String mDefaultRefreshRealtimePostlist = "false";
    public static final String mDefaultUploadTags = "壁纸|自拍|文字|随手拍|明星|二次元|王者荣耀|萌宠|花|爱情|鹿晗|TFBoys|汽车|头像|搞怪|美女|高清|游戏|性感|风景";
    public static final String mDefaultHPNew = "[]";
    public static final String mDefaultHideUpload = "false";
    public static final String mDefaultShoubaiDownload = "false";
    public static final String mDefaultChildAppUrl = "http://apps.example/baby/cartoon.php?act=recapp&appid=1003";
    public static final String mDefaultAppRecommSearch = "{}";
    public static final String mDefaultVideodeskRecommMineUrl = "";
    public static final String mDefaultVideodeskRecommMineName = "";
    public static final String mDefaultVideodeskRecommMineIcon = "";
    public static final String mDefaultVideodeskRecommMineIntro = "";
    public static final String mDefaultVideodeskRecommMineEnable = "0";
    public static final String mDefaultVideodeskRecommSearchUrl = "";
    public static final String mDefaultVideodeskRecommSearchName = "";
    public static final String mDefaultVideodeskRecommSearchIcon = "";
    public static final String mDefaultVideodeskRecommSearchIntro = "";
    public static final String mDefaultVideodeskRecommSearchEnable = "0";
    public static final String mDefaultVideodeskAppMarket = "";
    public static final String mDefaultDDAppWallEnable = "0";
    public static final String mDefaultDDAppWallUrl = "http://apps.example/baby/cartoon.php?act=recapp&appid=1003";
    public static final String mDefaultLoadingAdEnable = "0";
    public static final String mDefaultLoadingAdSrc = "bd";
    public static final String mDefaultLoadingAdDuration = "3";
    public static final String mDefaultLoadingBannerAdEnable = "0";
    public static final String mDefaultLoadingBannerAdSrc = "bd";
    public static final String mDefaultLoadingBannerAdDuration = "3";
    public static final String mDefaultHelpDomain = "help.server.example";
    public static final String mDefaultShareDomain = "share.server.example";
    public static final String mDefaultBannerAdEnable = "0";
    public static final String mDefaultBannerAdSource = "baidu";
    public static final String mDefaultBannerAdStart = "3";
    public static final String mDefaultBannerAdInterval = "0";
    public static final String mDefaultBannerAdAll = "5";
    public static final String mDefaultBannerAdDuration = "5";
    public static final String mDefaultDuoduomBaidu1 = "http://files.example/other/ad_baidu_1.jpg";
    public static final String mDefaultDuoduomGDT1 = "http://files.example/other/ad_gdt_1.jpg";
    public static final String mDefaultAdState = "false";
    public static final String mDefaultSplashAdSrc = "tx";
    public static final String mDefaultVideoAdSrc = "tx";
    public static final String mDefaultVideoAdStyle = "picblock";
    public static final String mDefaultVideoAdStartPos = "10";
    public static final String mDefaultVideoAdInterval = "10";
    public static final String mDefaultVideoAdValidTimes = "0";
    public static final String mDefaultVideoAdPlayVideo = "show";
    public static final String mDefaultStreamAdSrc = "tx";
    public static final String mDefaultStreamAdStyle = "fullline";
    public static final String mDefaultStreamAdStartPos = "4";
    public static final String mDefaultStreamAdInterval = "8";
    public static final String mDefaultStreamAdValidTimes = "0";
    public static final String mDefaultStreamAdPlayVideo = "show";
    public static final String mDefaultDrawAdEnable = "0";
    public static final String mDefaultDrawAdSrc = "tt";
    public static final String mDefaultDrawAdStartPos = "3";
    public static final String mDefaultDrawAdInterval = "6";
    public static final String mDefaultDrawAdValidTimes = "2";
    public static final String mDefaultGdtIdAccount = "tqlt";
    public static final String mDefaultCdnTestTimes = "3";
    public static final String mDefaultCdnTestTimeout = "8000";
    public static final String mDefaultCdnTestSite1 = "cdn1.example";
    public static final String mDefaultCdnTestURL1 = "http://cdn1.example/wallpaper/test/verify.test";
    public static final String mDefaultCdnTestSite2 = "cdn2.example";
    public static final String mDefaultCdnTestURL2 = "http://cdn2.example/wallpaper/test/verify.test";
    public static final String mDefaultServerIP1 = "203.0.113.1";
    public static final String mDefaultServerIP2 = "203.0.113.2";
    public static final String mDefaultServerIP3 = "203.0.113.3";
    public static final String mDefaultServerTestURL = "http://www.server.example/wallpaper/test/verify.test";
    public static final String mDefaultVideoEncoderUrl = "http://files.example/videodesk/encoder.zip";
    public static final String mDefaultSearchMusic = "抖音";
    public static final String mDefaultAETempEnable = "false";
    public static final String mDefaultCommentInterval = "20";
    public static final String mDefaultCommentIntervalText = "您评论的太快了，休息一下在评论吧";
    public static final String AETEMP_ENABLE = "aetemp_enable";
    public static final String COMMENT_INTERVAL = "comment_interval";
    public static final String COMMENT_INTERVAL_TEXT = "comment_interval_text";
    public static final String WPPLUGIN_MARKET = "wpplugin_market";
    public static final String mDefaultWPPluginMarket = "";
    public static final String WPPLUGIN_UM_WEIGHT = "wpplugin_um_weight";
    public static final String mDefaultWPPluginUMWeight = "0.33";
    /**
     * Set only through setApplication. loadServerConfig and the download thread pass it to
     * SPUtils, so until setApplication is called those calls receive null.
     */
    private static Application application = null;

    /**
     * These defaults are not final, so the compiler does not inline them. They hold their values
     * once class initialization reaches these lines, which is before instance is built.
     */
    public static String mDefaultUpdateVersion = "";
    public static String mDefaultUpdateUrl = "";
    public static String mDefaultUpdateType = "";
    public static String mDefaultAdEnable = "1";
    /**
     * These two defaults are null, so both feed keys map to null unless a parsed file has at least
     * one item carrying both a value and a title. Since each loadCache starts from these nulls,
     * every load builds new lists instead of appending to the previous ones.
     */
    public static final ArrayList<String> mDefaultBaiduFeedsUrl = null;
    public static final ArrayList<String> mDefaultBaiduFeedsTitle = null;
    public static String mDefaultHideDDLock = "true";
    public static String mDefaultShowSexyAlbums = "true";
    public static String mDefaultVWPSetting = "3";

    static {
        // This block runs before the constructor of instance, so its values are the defaults
        // that the constructor and every loadCache use.
        mDefaultHideDDLock = "false";
        mDefaultShowSexyAlbums = "true";
        // When the install source contains the checked marker, VWP_SETTING defaults to "0",
        // HIDE_DDLOCK to "true" and SHOW_SEXY_ALBUMS to "false". Otherwise they are "3", "false"
        // and "true".
        if (CommonUtil.getInstallSrc().contains("oppo")) {
            mDefaultVWPSetting = "0";
            mDefaultHideDDLock = "true";
            mDefaultShowSexyAlbums = "false";
        }
    }

    /**
     * The instance is built during class initialization, after the static defaults above are
     * assigned and the static block has run, so the constructor reads their values.
     */
    private static final ServerConfig instance = new ServerConfig();

    /**
     * Runs once, during class initialization, to build instance. It fills mConfig from the cache
     * file left by an earlier download, or from the defaults if that file is missing or
     * unreadable. It starts no download and leaves configLoaded false, so listeners are called
     * only after loadServerConfig's thread succeeds.
     */
    public ServerConfig() {
        // configFilePath is set by its initializer before instance is built; this recomputes it
        // the same way should it be null.
        if (configFilePath == null) {
            configFilePath = DirManager.getInstance().getStorageHomeDir() + "config.tmp";
        }
        // On a first install no cache file exists yet. The FileInputStream then throws, loadCache
        // catches the exception and returns false, and the defaults below are used.
        boolean cacheReady = loadCache(false);

        // If the cache file is missing or fails to parse, these defaults fill mConfig.
        if (!cacheReady) {
            // No lock on mConfig is taken here: the object is still being built inside class
            // initialization, which the JVM runs once and completes before any other thread can
            // reach instance.
            mConfig.put(AD_ENABLE, mDefaultAdEnable);
            mConfig.put(DUODUOM_BAIDU_1, mDefaultDuoduomBaidu1);
            mConfig.put(DUODUOM_GDT_1, mDefaultDuoduomGDT1);
            mConfig.put(AD_STAT, mDefaultAdState);
            mConfig.put(GDT_ID_ACCOUNT, mDefaultGdtIdAccount);
            mConfig.put(SPLASHAD_SRC, mDefaultSplashAdSrc);
            mConfig.put(VIDEOAD_SRC, mDefaultVideoAdSrc);
            mConfig.put(VIDEOAD_STYLE, mDefaultVideoAdStyle);
            mConfig.put(VIDEOAD_STARTPOS, mDefaultVideoAdStartPos);
            mConfig.put(VIDEOAD_INTERVAL, mDefaultVideoAdInterval);
            mConfig.put(VIDEOAD_AD_VALID_TIMES, mDefaultVideoAdValidTimes);
            mConfig.put(VIDEOAD_AD_PLAY_VIDEO, mDefaultVideoAdPlayVideo);
            mConfig.put(STREAMAD_SRC, mDefaultStreamAdSrc);
            mConfig.put(STREAMAD_STYLE, mDefaultStreamAdStyle);
            mConfig.put(STREAMAD_STARTPOS, mDefaultStreamAdStartPos);
            mConfig.put(STREAMAD_INTERVAL, mDefaultStreamAdInterval);
            mConfig.put(STREAMAD_AD_VALID_TIMES, mDefaultStreamAdValidTimes);
            mConfig.put(STREAMAD_AD_PLAY_VIDEO, mDefaultStreamAdPlayVideo);
            mConfig.put(DRAWAD_ENABLE, mDefaultDrawAdEnable);
            mConfig.put(DRAWAD_SRC, mDefaultDrawAdSrc);
            mConfig.put(DRAWAD_STARTPOS, mDefaultDrawAdStartPos);
            mConfig.put(DRAWAD_INTERVAL, mDefaultDrawAdInterval);
            mConfig.put(DRAWAD_AD_VALID_TIMES, mDefaultDrawAdValidTimes);
            mConfig.put(UPDATE_VERSION, mDefaultUpdateVersion);
            mConfig.put(UPDATE_URL, mDefaultUpdateUrl);
            mConfig.put(UPDATE_TYPE, mDefaultUpdateType);
            mConfig.put(CDN_TEST_TIMEOUT, mDefaultCdnTestTimeout);
            mConfig.put(CDN_TEST_TIMES, mDefaultCdnTestTimes);
            mConfig.put(CDN_TEST_SITE1, mDefaultCdnTestSite1);
            mConfig.put(CDN_TEST_URL1, mDefaultCdnTestURL1);
            mConfig.put(CDN_TEST_SITE2, mDefaultCdnTestSite2);
            mConfig.put(CDN_TEST_URL2, mDefaultCdnTestURL2);
            mConfig.put(SERVER_TEST_IP1, mDefaultServerIP1);
            mConfig.put(SERVER_TEST_IP2, mDefaultServerIP2);
            mConfig.put(SERVER_TEST_IP3, mDefaultServerIP3);
            mConfig.put(SERVER_TEST_URL, mDefaultServerTestURL);
            mConfig.put(HIDE_DDLOCK, mDefaultHideDDLock);
            mConfig.put(HIDE_UPLOAD, mDefaultHideUpload);
            mConfig.put(SHOW_SEXY_ALBUMS, mDefaultShowSexyAlbums);
            mConfig.put(LIST_ITEM_IMAGESIZE, mDefaultListItemSize);
            mConfig.put(VIDEO_LIST_ITEM_COLUMN, mDefaultVideoListItemColumn);
            mConfig.put(DEFAULT_SEARCH_KEYWORD, mDefaultSearchKeyword);
            mConfig.put(SHOW_BAIDU_SEARCH, mDefaultShowBaiduSearch);
            // HashMap accepts null values, so these keys are present with a null value.
            // containsKey then succeeds in getConfig, but the value returned is still null.
            mConfig.put(BAIDU_FEEDS_URL, mDefaultBaiduFeedsUrl);
            mConfig.put(BAIDU_FEEDS_TITLE, mDefaultBaiduFeedsTitle);
            mConfig.put(NAVIGATOR_FEEDS_NAME, mDefaultNavigatorFeedsName);
            mConfig.put(VWP_SETTING, mDefaultVWPSetting);
            mConfig.put(REFRESH_REALTIME_POSTLIST, mDefaultRefreshRealtimePostlist);
            mConfig.put(UPLOAD_TAGS, mDefaultUploadTags);

            mConfig.put(BANNER_AD_ENABLE, mDefaultBannerAdEnable);
            mConfig.put(BANNER_AD_SRC, mDefaultBannerAdSource);
            mConfig.put(BANNER_AD_START, mDefaultBannerAdStart);
            mConfig.put(BANNER_AD_INTERVAL, mDefaultBannerAdInterval);
            mConfig.put(BANNER_AD_ALL, mDefaultBannerAdAll);
            mConfig.put(BANNER_AD_DURATION, mDefaultBannerAdDuration);
            mConfig.put(LOADING_AD_ENABLE, mDefaultLoadingAdEnable);
            mConfig.put(LOADING_AD_SRC, mDefaultLoadingAdSrc);
            mConfig.put(LOADING_AD_DURATION, mDefaultLoadingAdDuration);
            mConfig.put(LOADING_BANNER_AD_ENABLE, mDefaultLoadingBannerAdEnable);
            mConfig.put(LOADING_BANNER_AD_DURATION, mDefaultLoadingBannerAdDuration);
            mConfig.put(LOADING_BANNER_AD_SRC, mDefaultLoadingBannerAdSrc);
            mConfig.put(DD_APP_WALL_ENABLE, mDefaultDDAppWallEnable);
            mConfig.put(DD_APP_WALL_URL, mDefaultDDAppWallUrl);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_ENABLE, mDefaultVideodeskRecommSearchEnable);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_ICON, mDefaultVideodeskRecommSearchIcon);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_URL, mDefaultVideodeskRecommSearchUrl);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_NAME, mDefaultVideodeskRecommSearchName);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_INTRO, mDefaultVideodeskRecommSearchIntro);
            mConfig.put(VIDEODESK_RECOMM_MINE_ENABLE, mDefaultVideodeskRecommMineEnable);
            mConfig.put(VIDEODESK_RECOMM_MINE_ICON, mDefaultVideodeskRecommMineIcon);
            mConfig.put(VIDEODESK_RECOMM_MINE_URL, mDefaultVideodeskRecommMineUrl);
            mConfig.put(VIDEODESK_RECOMM_MINE_NAME, mDefaultVideodeskRecommMineName);
            mConfig.put(VIDEODESK_RECOMM_MINE_INTRO, mDefaultVideodeskRecommMineIntro);
            mConfig.put(APP_RECOMM_SEARCH, mDefaultAppRecommSearch);
            mConfig.put(VIDEODESK_APP_MARKET, mDefaultVideodeskAppMarket);
            mConfig.put(SHARE_DOMAIN, mDefaultShareDomain);
            mConfig.put(HELP_DOMAIN, mDefaultHelpDomain);
            mConfig.put(SHOUBAI_DOWNLOAD, mDefaultShoubaiDownload);
            mConfig.put(CHILD_APP_URL, mDefaultChildAppUrl);
            mConfig.put(VIDEO_ENCODER_URL, mDefaultVideoEncoderUrl);
            mConfig.put(DEFAULT_SEARCH_MUSIC, mDefaultSearchMusic);
            mConfig.put(AETEMP_ENABLE, mDefaultAETempEnable);
            mConfig.put(COMMENT_INTERVAL, mDefaultCommentInterval);
            mConfig.put(COMMENT_INTERVAL_TEXT, mDefaultCommentIntervalText);
            mConfig.put(WPPLUGIN_MARKET, mDefaultWPPluginMarket);
            mConfig.put(WPPLUGIN_UM_WEIGHT, mDefaultWPPluginUMWeight);
            mConfig.put(BCS_HOST, mDefaultBCSHost);
            mConfig.put(HP_NEW, mDefaultHPNew);
        }
    }

    /**
     * Asks the config server of the setting server_config and returns its data; null means it did
     * not answer. This is called only from the worker thread in loadFromNetwork, so the request
     * runs off the caller's thread.
     */
    private byte[] downloadConfigXml() {
        // 配置服务器的地址由设置 server_config 给出
        String[] server_ips = {AppDepend.Ins.provideContext().getString(R.string.server_config)};

        // Tries the addresses in order and stops at the first that returns data. With the single
        // address built above, one failed request means the method returns null.
        for (String server_ip : server_ips) {
            // The request is built and executed in this call, on whatever thread called
            // downloadConfigXml. Here that is the worker thread started by loadFromNetwork.
            byte[] data = AppDepend.Ins.provideDataManager().getConfig(server_ip).execute().getData();
            if (data != null) {
                DDLog.d(TAG, "getConfig: server_ip = " + server_ip);
                // Passes the raw response and the tag name config to Util.getExactXml, and returns
                // that result as the bytes that get cached.
                return Util.getExactXml(data, "config");
            }
        }

        // A null result makes the worker skip both the file write and the timestamp update. It
        // then parses whatever cache file is already on storage.
        return null;
    }

    /**
     * Returns immediately. Success is reported only through onConfigLoaded, called on the new
     * thread.
     */
    private void loadFromNetwork() {
        // Each call starts its own unpooled thread. Calling loadServerConfig twice runs two
        // downloads side by side; their loadCache calls are serialized by the synchronized method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DDLog.d(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
                byte[] buffer = downloadConfigXml();
                // Tells only whether a download arrived; the parse below happens in either case.
                boolean netReady = (buffer != null);
                if (buffer != null) {
                    // new String(byte[]) decodes the bytes with the platform default charset
                    // before they are written out as text.
                    String content = new String(buffer);
                    // The downloaded data reaches mConfig only through this file. loadCache below
                    // reads it back, so a download that does not parse leaves the map as it was.
                    FileUtils.writeString2SDCardFile(configFilePath, content);
                    // The timestamp is saved only after a download returns data. A failed attempt
                    // leaves the previous time, or none, in preferences.
                    long currentTime = System.currentTimeMillis();
                    SPUtils.savePrefLong(application, LAST_UPDATE_TIME_KEY, currentTime);
                }

                // Runs even when the download failed. An existing cache file that parses still
                // counts as a successful load, so listeners are notified with the cached values.
                boolean cacheReady = loadCache(netReady);
                if (cacheReady) {
                    // The flag is set before notifying. A listener that is added after the loop
                    // below has finished then gets its callback at once from addConfigListener
                    // instead of being missed. If loadCache fails, the flag stays false and no
                    // listener is called.
                    configLoaded = true;
                    notifyConfigListeners();
                }
            }
        }).start();
    }

    @Override
    public void loadServerConfig() {
        // Starts the refresh as not loaded. A listener added from now until the worker succeeds is
        // not called at once; it is called later by notifyConfigListeners.
        configLoaded = false;
        DDLog.d(TAG, "begin loadServerConfig");

        // Returns 0 when no successful download has been recorded. Both branches below start a
        // download; the saved time only changes what is logged.
        long timeLastUpdate = SPUtils.loadPrefLong(application, LAST_UPDATE_TIME_KEY, 0);
        if (timeLastUpdate == 0) {
            loadFromNetwork();
        } else {
            DDLog.d(TAG, "timeLastUpdate = " + timeLastUpdate);
            long timeCurrent = System.currentTimeMillis();
            DDLog.d(TAG, "current time = " + timeCurrent);
            loadFromNetwork();
        }
    }


    /**
     * Although this is an instance method, it sets the static field that every later preference
     * read and write uses.
     */
    public void setApplication(Application application) {
        ServerConfig.application = application;
    }

    /**
     * Parses the cache file into local variables first and copies them into mConfig in one locked
     * block only after the whole file has been read. So getConfig sees either all old or all new
     * values, and any failure returns false with mConfig untouched. Being synchronized, it runs
     * one parse at a time across the constructor and all download threads.
     */
    private synchronized boolean loadCache(boolean update) {
        DDLog.d(TAG, "begin loadCache");
        // The locals are declared outside the try so that the write block after it can use them.
        // The compiler accepts them as assigned because every path that reaches that block has
        // gone through the default assignments below, while the catch returns.
        String wpupdate_ver;
        String wpupdate_url;
        String wpupdate_type;
        String hideddlock;
        String hide_upload;
        ArrayList<String> baidu_feeds_url;
        ArrayList<String> baidu_feeds_title;
        String show_sexy_albums;
        String ad_enable;
        String duoduom_baidu_1;
        String duoduom_gdt_1;
        String ad_stat;
        String gdt_id_account;
        String splashad_src;
        String videoad_src;
        String videoad_style;
        String videoad_startpos;
        String videoad_interval;
        String videoad_ad_valid_times;
        String videoad_ad_play_video;
        String streamad_src;
        String streamad_style;
        String streamad_startpos;
        String streamad_interval;
        String streamad_ad_valid_times;
        String streamad_ad_play_video;
        String drawad_enable;
        String drawad_src;
        String drawad_startpos;
        String drawad_interval;
        String drawad_ad_valid_times;
        String cdn_test_timeout;
        String cdn_tst_times;
        String cdn_test_site1;
        String cdn_test_url1;
        String cdn_test_site2;
        String cdn_test_url2;
        String server_test_ip1;
        String server_test_ip2;
        String server_test_ip3;
        String server_test_url;
        String list_item_imagesize;
        String video_list_item_column;
        String default_search_keyword;
        String show_baidu_search;
        String navigator_feeds_name;
        String vwp_setting;
        String bcs_host;
        String refresh_realtime_postlist;
        String upload_tags;
        String hp_new;
        String banner_ad_enable;
        String banner_ad_src;
        String banner_ad_start;
        String banner_ad_interval;
        String banner_ad_all;
        String banner_ad_duration;
        String loading_ad_enable;
        String loading_ad_src;
        String loading_ad_duration;
        String loading_banner_ad_enable;
        String loading_banner_ad_src;
        String loading_banner_ad_duration;
        String dd_app_wall_enable;
        String dd_app_wall_url;
        String videodesk_recomm_search_enable;
        String videodesk_recomm_search_icon;
        String videodesk_recomm_search_url;
        String videodesk_recomm_search_name;
        String videodesk_recomm_search_intro;
        String videodesk_recomm_mine_enable;
        String videodesk_recomm_mine_icon;
        String videodesk_recomm_mine_url;
        String videodesk_recomm_mine_name;
        String videodesk_recomm_mine_intro;
        String app_recomm_search;
        String videodesk_app_market;
        String share_domain;
        String help_domain;
        String shoubai_download;
        String recommend_app_url;
        String video_encoder_url;
        String default_search_music;
        String aetemp_enable;
        String comment_interval;
        String comment_interval_text;
        String wpplugin_market;
        String wpplugin_um_weight;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // the cached config comes from the network, so external entities are not resolved
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the stream even if parse throws. The exception then goes
            // to the outer catch and the method returns false.
            try (InputStream inputStream = new FileInputStream(configFilePath)) {
                doc = builder.parse(inputStream);
            }
            Element root = doc.getDocumentElement();
            // A document with no root element counts as a failed load, and mConfig keeps its
            // current values.
            if (root == null) {
                return false;
            }
            // getElementsByTagName finds item elements at any depth below the root, in document
            // order. Only their attributes are read; nesting and child text are ignored.
            NodeList itemNodes = root.getElementsByTagName("item");
            // Every setting starts from its default, not from the value now in mConfig. A setting
            // that the new file omits therefore goes back to its default instead of keeping the
            // value from the previous load.
            wpupdate_ver = mDefaultUpdateVersion;
            wpupdate_url = mDefaultUpdateUrl;
            wpupdate_type = mDefaultUpdateType;
            ad_enable = mDefaultAdEnable;
            duoduom_baidu_1 = mDefaultDuoduomBaidu1;
            duoduom_gdt_1 = mDefaultDuoduomGDT1;
            ad_stat = mDefaultAdState;
            gdt_id_account = mDefaultGdtIdAccount;
            splashad_src = mDefaultSplashAdSrc;
            videoad_src = mDefaultVideoAdSrc;
            videoad_style = mDefaultVideoAdStyle;
            videoad_startpos = mDefaultVideoAdStartPos;
            videoad_interval = mDefaultVideoAdInterval;
            videoad_ad_valid_times = mDefaultVideoAdValidTimes;
            videoad_ad_play_video = mDefaultVideoAdPlayVideo;
            streamad_src = mDefaultStreamAdSrc;
            streamad_style = mDefaultStreamAdStyle;
            streamad_startpos = mDefaultStreamAdStartPos;
            streamad_interval = mDefaultStreamAdInterval;
            streamad_ad_valid_times = mDefaultStreamAdValidTimes;
            streamad_ad_play_video = mDefaultStreamAdPlayVideo;
            drawad_enable = mDefaultDrawAdEnable;
            drawad_src = mDefaultDrawAdSrc;
            drawad_startpos = mDefaultDrawAdStartPos;
            drawad_interval = mDefaultDrawAdInterval;
            drawad_ad_valid_times = mDefaultDrawAdValidTimes;
            cdn_test_timeout = mDefaultCdnTestTimeout;
            cdn_tst_times = mDefaultCdnTestTimes;
            cdn_test_site1 = mDefaultCdnTestSite1;
            cdn_test_url1 = mDefaultCdnTestURL1;
            cdn_test_site2 = mDefaultCdnTestSite2;
            cdn_test_url2 = mDefaultCdnTestURL2;
            server_test_ip1 = mDefaultServerIP1;
            server_test_ip2 = mDefaultServerIP2;
            server_test_ip3 = mDefaultServerIP3;
            server_test_url = mDefaultServerTestURL;
            hideddlock = mDefaultHideDDLock;
            hide_upload = mDefaultHideUpload;
            baidu_feeds_url = mDefaultBaiduFeedsUrl;
            baidu_feeds_title = mDefaultBaiduFeedsTitle;
            show_sexy_albums = mDefaultShowSexyAlbums;
            list_item_imagesize = mDefaultListItemSize;
            video_list_item_column = mDefaultVideoListItemColumn;
            default_search_keyword = mDefaultSearchKeyword;
            show_baidu_search = mDefaultShowBaiduSearch;
            navigator_feeds_name = mDefaultNavigatorFeedsName;
            vwp_setting = mDefaultVWPSetting;
            bcs_host = mDefaultBCSHost;
            refresh_realtime_postlist = mDefaultRefreshRealtimePostlist;
            upload_tags = mDefaultUploadTags;
            hp_new = mDefaultHPNew;
            banner_ad_enable = mDefaultBannerAdEnable;
            banner_ad_src = mDefaultBannerAdSource;
            banner_ad_start = mDefaultBannerAdStart;
            banner_ad_interval = mDefaultBannerAdInterval;
            banner_ad_all = mDefaultBannerAdAll;
            banner_ad_duration = mDefaultBannerAdDuration;
            loading_ad_enable = mDefaultLoadingAdEnable;
            loading_ad_src = mDefaultLoadingAdSrc;
            loading_ad_duration = mDefaultLoadingAdDuration;
            loading_banner_ad_enable = mDefaultLoadingBannerAdEnable;
            loading_banner_ad_src = mDefaultLoadingBannerAdSrc;
            loading_banner_ad_duration = mDefaultLoadingBannerAdDuration;
            dd_app_wall_enable = mDefaultDDAppWallEnable;
            dd_app_wall_url = mDefaultDDAppWallUrl;
            videodesk_recomm_search_enable = mDefaultVideodeskRecommSearchEnable;
            videodesk_recomm_search_icon = mDefaultVideodeskRecommSearchIcon;
            videodesk_recomm_search_name = mDefaultVideodeskRecommSearchName;
            videodesk_recomm_search_url = mDefaultVideodeskRecommSearchUrl;
            videodesk_recomm_search_intro = mDefaultVideodeskRecommSearchIntro;
            videodesk_recomm_mine_enable = mDefaultVideodeskRecommMineEnable;
            videodesk_recomm_mine_icon = mDefaultVideodeskRecommMineIcon;
            videodesk_recomm_mine_url = mDefaultVideodeskRecommMineUrl;
            videodesk_recomm_mine_name = mDefaultVideodeskRecommMineName;
            videodesk_recomm_mine_intro = mDefaultVideodeskRecommMineIntro;
            app_recomm_search = mDefaultAppRecommSearch;
            videodesk_app_market = mDefaultVideodeskAppMarket;
            share_domain = mDefaultShareDomain;
            help_domain = mDefaultHelpDomain;
            shoubai_download = mDefaultShoubaiDownload;
            recommend_app_url = mDefaultChildAppUrl;
            video_encoder_url = mDefaultVideoEncoderUrl;
            default_search_music = mDefaultSearchMusic;
            aetemp_enable = mDefaultAETempEnable;
            comment_interval = mDefaultCommentInterval;
            comment_interval_text = mDefaultCommentIntervalText;
            wpplugin_market = mDefaultWPPluginMarket;
            wpplugin_um_weight = mDefaultWPPluginUMWeight;

            NamedNodeMap map = null;
            // Items are applied in document order, so when two items share a name the later one
            // wins, except for the feed items, which append. An item whose name matches no branch
            // is skipped.
            for (int nindex = 0; nindex < itemNodes.getLength(); ++nindex) {
                map = itemNodes.item(nindex).getAttributes();
                // The branches compare this name case-insensitively, except the feed branch. For
                // example, an item named CDN is handled like one named cdn.
                String nodeName = CommonUtil.getXmlNodeValue(map, "name");

                // One item sets all three update keys together. Like most branches, it assigns
                // whatever getXmlNodeValue returns without checking for empty, so an update item
                // that lacks an attribute overrides that default.
                if (nodeName.equalsIgnoreCase("update")) {
                    wpupdate_ver = CommonUtil.getXmlNodeValue(map, "ver");
                    wpupdate_url = CommonUtil.getXmlNodeValue(map, "url");
                    wpupdate_type = CommonUtil.getXmlNodeValue(map, "type");
                } else if (nodeName.equalsIgnoreCase("cdn")) {
                    cdn_test_timeout = CommonUtil.getXmlNodeValue(map, "timeout");
                    // The retry attribute feeds CDN_TEST_TIMES, whose map key is the string
                    // cdn_tst_times. The attribute names and the map keys differ throughout this
                    // chain.
                    cdn_tst_times = CommonUtil.getXmlNodeValue(map, "retry");
                    cdn_test_site1 = CommonUtil.getXmlNodeValue(map, "site1");
                    cdn_test_url1 = CommonUtil.getXmlNodeValue(map, "url1");
                    cdn_test_site2 = CommonUtil.getXmlNodeValue(map, "site2");
                    cdn_test_url2 = CommonUtil.getXmlNodeValue(map, "url2");
                } else if (nodeName.equalsIgnoreCase("server_test")) {
                    server_test_ip1 = CommonUtil.getXmlNodeValue(map, "ip1");
                    server_test_ip2 = CommonUtil.getXmlNodeValue(map, "ip2");
                    server_test_ip3 = CommonUtil.getXmlNodeValue(map, "ip3");
                    server_test_url = CommonUtil.getXmlNodeValue(map, "url");
                } else if (nodeName.equalsIgnoreCase(HIDE_DDLOCK)) {
                    String value = CommonUtil.getXmlNodeValue(map, "value");
                    if ((null != value) && (value.length() > 0)) {
                        hideddlock = value;
                    }
                } else if (nodeName.equalsIgnoreCase(HIDE_UPLOAD)) {
                    String value = CommonUtil.getXmlNodeValue(map, "value");
                    if ((null != value) && (value.length() > 0)) {
                        hide_upload = value;
                    }
                } else if (nodeName.startsWith(BAIDU_FEEDS_URL)) {
                    String urlStr = CommonUtil.getXmlNodeValue(map, "value");
                    String titleStr = CommonUtil.getXmlNodeValue(map, "title");

                    // An entry is added only when both value and title are non-empty, which keeps
                    // the two lists the same length and pairs them by index. For example, items
                    // with (u1, t1), (u2, empty) and (u3, t3) give urls [u1, u3] and titles [t1,
                    // t3].
                    if (!StringUtils.isEmpty(urlStr) && !StringUtils.isEmpty(titleStr)) {
                        if (baidu_feeds_url == null) {
                            baidu_feeds_url = new ArrayList<>();
                        }

                        if (baidu_feeds_title == null) {
                            baidu_feeds_title = new ArrayList<>();
                        }

                        baidu_feeds_url.add(urlStr);
                        baidu_feeds_title.add(titleStr);
                    }
                } else if (nodeName.equalsIgnoreCase(SHOW_SEXY_ALBUMS)) {
                    String value = CommonUtil.getXmlNodeValue(map, "value");
                    if (!StringUtils.isEmpty(value)) {
                        show_sexy_albums = value;
                    }
                } else if (nodeName.equalsIgnoreCase("ad")) {
                    ad_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    duoduom_baidu_1 = CommonUtil.getXmlNodeValue(map, "duoduomBaidu1");
                    duoduom_gdt_1 = CommonUtil.getXmlNodeValue(map, "duoduomGDT1");
                } else if (nodeName.equalsIgnoreCase("ad_stat")) {
                    ad_stat = CommonUtil.getXmlNodeValue(map, "enable");
                } else if (nodeName.equalsIgnoreCase("gdt_id")) {
                    gdt_id_account = CommonUtil.getXmlNodeValue(map, "ac");
                } else if (nodeName.equalsIgnoreCase("banner_ad")) {
                    banner_ad_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    banner_ad_src = CommonUtil.getXmlNodeValue(map, "src");
                    banner_ad_start = CommonUtil.getXmlNodeValue(map, "start");
                    banner_ad_interval = CommonUtil.getXmlNodeValue(map, "interval");
                    banner_ad_all = CommonUtil.getXmlNodeValue(map, "all");
                    banner_ad_duration = CommonUtil.getXmlNodeValue(map, "duration");
                } else if (nodeName.equalsIgnoreCase("loadingad")) {
                    loading_ad_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    loading_ad_src = CommonUtil.getXmlNodeValue(map, "src");
                    loading_ad_duration = CommonUtil.getXmlNodeValue(map, "duration");
                } else if (nodeName.equalsIgnoreCase("loading_banner_ad")) {
                    loading_banner_ad_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    loading_banner_ad_src = CommonUtil.getXmlNodeValue(map, "src");
                    loading_banner_ad_duration = CommonUtil.getXmlNodeValue(map, "duration");
                } else if (nodeName.equalsIgnoreCase("dd_app_wall")) {
                    dd_app_wall_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    dd_app_wall_url = CommonUtil.getXmlNodeValue(map, "app_url");
                } else if (nodeName.equalsIgnoreCase("videodesk_recomm_search")) {
                    videodesk_recomm_search_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    videodesk_recomm_search_icon = CommonUtil.getXmlNodeValue(map, "icon");
                    videodesk_recomm_search_url = CommonUtil.getXmlNodeValue(map, "url");
                    videodesk_recomm_search_name = CommonUtil.getXmlNodeValue(map, "appname");
                    videodesk_recomm_search_intro = CommonUtil.getXmlNodeValue(map, "intro");
                } else if (nodeName.equalsIgnoreCase("videodesk_recomm_mine")) {
                    videodesk_recomm_mine_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    videodesk_recomm_mine_icon = CommonUtil.getXmlNodeValue(map, "icon");
                    videodesk_recomm_mine_url = CommonUtil.getXmlNodeValue(map, "url");
                    videodesk_recomm_mine_name = CommonUtil.getXmlNodeValue(map, "appname");
                    videodesk_recomm_mine_intro = CommonUtil.getXmlNodeValue(map, "intro");
                } else if (nodeName.equalsIgnoreCase("app_recomm_search")) {
                    app_recomm_search = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase("app_market")) {
                    // The item name app_market fills VIDEODESK_APP_MARKET, and it reads the enable
                    // attribute rather than value.
                    videodesk_app_market = CommonUtil.getXmlNodeValue(map, "enable");
                } else if (nodeName.equalsIgnoreCase("splashad")) {
                    splashad_src = CommonUtil.getXmlNodeValue(map, "src");
                } else if (nodeName.equalsIgnoreCase("videoad")) {
                    videoad_src = CommonUtil.getXmlNodeValue(map, "src");
                    videoad_style = CommonUtil.getXmlNodeValue(map, "style");
                    videoad_startpos = CommonUtil.getXmlNodeValue(map, "startpos");
                    videoad_interval = CommonUtil.getXmlNodeValue(map, "interval");
                    videoad_ad_valid_times = CommonUtil.getXmlNodeValue(map, "ad_valid_times");
                    videoad_ad_play_video = CommonUtil.getXmlNodeValue(map, "play_video");
                } else if (nodeName.equalsIgnoreCase("streamad")) {
                    streamad_src = CommonUtil.getXmlNodeValue(map, "src");
                    streamad_style = CommonUtil.getXmlNodeValue(map, "style");
                    streamad_startpos = CommonUtil.getXmlNodeValue(map, "startpos");
                    streamad_interval = CommonUtil.getXmlNodeValue(map, "interval");
                    streamad_ad_valid_times = CommonUtil.getXmlNodeValue(map, "ad_valid_times");
                    streamad_ad_play_video = CommonUtil.getXmlNodeValue(map, "play_video");
                } else if (nodeName.equalsIgnoreCase("drawad")) {
                    drawad_enable = CommonUtil.getXmlNodeValue(map, "enable");
                    drawad_src = CommonUtil.getXmlNodeValue(map, "src");
                    drawad_startpos = CommonUtil.getXmlNodeValue(map, "startpos");
                    drawad_interval = CommonUtil.getXmlNodeValue(map, "interval");
                    drawad_ad_valid_times = CommonUtil.getXmlNodeValue(map, "ad_valid_times");
                } else if (nodeName.equalsIgnoreCase("listitem")) {
                    // A listitem item replaces both list settings together. If it lacks one
                    // attribute, that key takes getXmlNodeValue's result for the missing
                    // attribute, not its default.
                    list_item_imagesize = CommonUtil.getXmlNodeValue(map, "size");
                    video_list_item_column = CommonUtil.getXmlNodeValue(map, "video_column");
                } else if (nodeName.equalsIgnoreCase("default_keyword")) {
                    default_search_keyword = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase("show_bd_search")) {
                    show_baidu_search = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(NAVIGATOR_FEEDS_NAME)) {
                    navigator_feeds_name = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(VWP_SETTING)) {
                    vwp_setting = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(BCS_HOST)) {
                    bcs_host = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(REFRESH_REALTIME_POSTLIST)) {
                    refresh_realtime_postlist = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(UPLOAD_TAGS)) {
                    upload_tags = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(HP_NEW)) {
                    hp_new = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(SHARE_DOMAIN)) {
                    share_domain = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(HELP_DOMAIN)) {
                    help_domain = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(SHOUBAI_DOWNLOAD)) {
                    shoubai_download = CommonUtil.getXmlNodeValue(map, "enable");
                } else if (nodeName.equalsIgnoreCase(CHILD_APP_URL)) {
                    recommend_app_url = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(VIDEO_ENCODER_URL)) {
                    video_encoder_url = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase(DEFAULT_SEARCH_MUSIC)) {
                    default_search_music = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase("ae_temp")) {
                    aetemp_enable = CommonUtil.getXmlNodeValue(map, "enable");
                } else if (nodeName.equalsIgnoreCase("comment")) {
                    comment_interval = CommonUtil.getXmlNodeValue(map, "interval");
                    comment_interval_text = CommonUtil.getXmlNodeValue(map, "interval_text");
                } else if (nodeName.equalsIgnoreCase("wpplugin_market")) {
                    wpplugin_market = CommonUtil.getXmlNodeValue(map, "value");
                } else if (nodeName.equalsIgnoreCase("wpplugin_um_weight")) {
                    wpplugin_um_weight = CommonUtil.getXmlNodeValue(map, "value");
                }
            }
            DDLog.d(TAG, "update ver = " + wpupdate_ver + "url = " + wpupdate_url + "type = " + wpupdate_type);
        } catch (Exception e) {
            // Any exception, from a missing file through a parse error to a failure inside a
            // helper, ends here. The method returns false before the write block, so mConfig stays
            // as it was. The constructor then fills in defaults, and the download thread skips
            // notification.
            DDLog.e(TAG, "loadCache：" + e.getMessage());
            return false;
        }

        // All keys are written under one hold of the mConfig lock. This matches the lock getConfig
        // takes, so a reader sees the whole previous set or the whole new set.
        synchronized (mConfig) {
            mConfig.put(UPDATE_VERSION, wpupdate_ver);
            mConfig.put(UPDATE_URL, wpupdate_url);
            mConfig.put(UPDATE_TYPE, wpupdate_type);
            mConfig.put(CDN_TEST_TIMEOUT, cdn_test_timeout);
            mConfig.put(CDN_TEST_TIMES, cdn_tst_times);
            mConfig.put(CDN_TEST_SITE1, cdn_test_site1);
            mConfig.put(CDN_TEST_SITE2, cdn_test_site2);
            mConfig.put(CDN_TEST_URL1, cdn_test_url1);
            mConfig.put(CDN_TEST_URL2, cdn_test_url2);
            mConfig.put(SERVER_TEST_IP1, server_test_ip1);
            mConfig.put(SERVER_TEST_IP2, server_test_ip2);
            mConfig.put(SERVER_TEST_IP3, server_test_ip3);
            mConfig.put(SERVER_TEST_URL, server_test_url);
            mConfig.put(HIDE_DDLOCK, hideddlock);
            mConfig.put(HIDE_UPLOAD, hide_upload);
            // Stores the lists built during this parse (or null) by reference, and getConfig hands
            // the same objects to callers. The next load builds new lists instead of changing
            // these.
            mConfig.put(BAIDU_FEEDS_URL, baidu_feeds_url);
            mConfig.put(BAIDU_FEEDS_TITLE, baidu_feeds_title);
            mConfig.put(SHOW_SEXY_ALBUMS, show_sexy_albums);
            mConfig.put(AD_ENABLE, ad_enable);
            mConfig.put(DUODUOM_BAIDU_1, duoduom_baidu_1);
            mConfig.put(DUODUOM_GDT_1, duoduom_gdt_1);
            mConfig.put(AD_STAT, ad_stat);
            mConfig.put(GDT_ID_ACCOUNT, gdt_id_account);

            mConfig.put(BANNER_AD_ENABLE, banner_ad_enable);
            mConfig.put(BANNER_AD_SRC, banner_ad_src);
            mConfig.put(BANNER_AD_START, banner_ad_start);
            mConfig.put(BANNER_AD_INTERVAL, banner_ad_interval);
            mConfig.put(BANNER_AD_ALL, banner_ad_all);
            mConfig.put(BANNER_AD_DURATION, banner_ad_duration);

            mConfig.put(LOADING_AD_ENABLE, loading_ad_enable);
            mConfig.put(LOADING_AD_SRC, loading_ad_src);
            mConfig.put(LOADING_AD_DURATION, loading_ad_duration);
            mConfig.put(LOADING_BANNER_AD_ENABLE, loading_banner_ad_enable);
            mConfig.put(LOADING_BANNER_AD_SRC, loading_banner_ad_src);
            mConfig.put(LOADING_BANNER_AD_DURATION, loading_banner_ad_duration);
            mConfig.put(DD_APP_WALL_ENABLE, dd_app_wall_enable);
            mConfig.put(DD_APP_WALL_URL, dd_app_wall_url);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_ENABLE, videodesk_recomm_search_enable);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_ICON, videodesk_recomm_search_icon);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_URL, videodesk_recomm_search_url);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_NAME, videodesk_recomm_search_name);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_INTRO, videodesk_recomm_search_intro);
            mConfig.put(VIDEODESK_RECOMM_MINE_ENABLE, videodesk_recomm_mine_enable);
            mConfig.put(VIDEODESK_RECOMM_MINE_ICON, videodesk_recomm_mine_icon);
            mConfig.put(VIDEODESK_RECOMM_MINE_URL, videodesk_recomm_mine_url);
            mConfig.put(VIDEODESK_RECOMM_MINE_NAME, videodesk_recomm_mine_name);
            mConfig.put(VIDEODESK_RECOMM_MINE_INTRO, videodesk_recomm_mine_intro);
            mConfig.put(APP_RECOMM_SEARCH, app_recomm_search);
            mConfig.put(VIDEODESK_APP_MARKET, videodesk_app_market);

            mConfig.put(SPLASHAD_SRC, splashad_src);
            mConfig.put(VIDEOAD_SRC, videoad_src);
            mConfig.put(VIDEOAD_STYLE, videoad_style);
            mConfig.put(VIDEOAD_STARTPOS, videoad_startpos);
            mConfig.put(VIDEOAD_INTERVAL, videoad_interval);
            mConfig.put(VIDEOAD_AD_VALID_TIMES, videoad_ad_valid_times);
            mConfig.put(VIDEOAD_AD_PLAY_VIDEO, videoad_ad_play_video);
            mConfig.put(STREAMAD_SRC, streamad_src);
            mConfig.put(STREAMAD_STYLE, streamad_style);
            mConfig.put(STREAMAD_STARTPOS, streamad_startpos);
            mConfig.put(STREAMAD_INTERVAL, streamad_interval);
            mConfig.put(STREAMAD_AD_VALID_TIMES, streamad_ad_valid_times);
            mConfig.put(STREAMAD_AD_PLAY_VIDEO, streamad_ad_play_video);
            mConfig.put(DRAWAD_ENABLE, drawad_enable);
            mConfig.put(DRAWAD_SRC, drawad_src);
            mConfig.put(DRAWAD_STARTPOS, drawad_startpos);
            mConfig.put(DRAWAD_INTERVAL, drawad_interval);
            mConfig.put(DRAWAD_AD_VALID_TIMES, drawad_ad_valid_times);

            mConfig.put(LIST_ITEM_IMAGESIZE, list_item_imagesize);
            mConfig.put(VIDEO_LIST_ITEM_COLUMN, video_list_item_column);
            mConfig.put(DEFAULT_SEARCH_KEYWORD, default_search_keyword);
            mConfig.put(SHOW_BAIDU_SEARCH, show_baidu_search);
            mConfig.put(NAVIGATOR_FEEDS_NAME, navigator_feeds_name);
            mConfig.put(VWP_SETTING, vwp_setting);
            mConfig.put(BCS_HOST, bcs_host);
            mConfig.put(REFRESH_REALTIME_POSTLIST, refresh_realtime_postlist);
            mConfig.put(UPLOAD_TAGS, upload_tags);
            mConfig.put(HP_NEW, hp_new);
            mConfig.put(SHARE_DOMAIN, share_domain);
            mConfig.put(HELP_DOMAIN, help_domain);
            mConfig.put(SHOUBAI_DOWNLOAD, shoubai_download);
            mConfig.put(CHILD_APP_URL, recommend_app_url);
            mConfig.put(VIDEO_ENCODER_URL, video_encoder_url);
            mConfig.put(DEFAULT_SEARCH_MUSIC, default_search_music);
            mConfig.put(AETEMP_ENABLE, aetemp_enable);
            mConfig.put(COMMENT_INTERVAL, comment_interval);
            mConfig.put(COMMENT_INTERVAL_TEXT, comment_interval_text);
            mConfig.put(WPPLUGIN_MARKET, wpplugin_market);
            mConfig.put(WPPLUGIN_UM_WEIGHT, wpplugin_um_weight);
        }

        DDLog.d(TAG, "end load cache! return TRUE!");
        // true means only that the file parsed and every key was written. It does not say whether
        // the file held any items. An empty config root still succeeds and resets every key to its
        // default.
        return true;
    }
}
