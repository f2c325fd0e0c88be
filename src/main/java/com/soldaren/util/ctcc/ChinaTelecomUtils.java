/*
 * Wraps a remote ring and package HTTP API. Each public method builds a NameValuePair list for one
 * endpoint path and hands it to doRequest, which runs the GET or POST on a DDThreadPool worker,
 * turns the JSON reply into a RequstResult subtype through parseByPath and parseResponse, records
 * it through logResult, and then delivers it to the caller's RequestHandler. The methods named
 * ...Sync or ...Syc make the same call and parse on the caller's thread and return the result
 * directly. Per-phone caches of ring-service state and VIP flags (cailingStates, vipStates) are
 * written only inside logResult, keyed by currentPhone, so methods whose replies feed those caches
 * set currentPhone before they issue the request. openCheck, queryVipState and checkCailingAndVip
 * read the caches first and answer without a network call when the state is already known to be
 * open, while video DIY ordering adds a pending flag and a delayed order query posted to the main
 * looper.
 */
package com.soldaren.util.ctcc;

import android.text.TextUtils;

import android.os.Handler;
import android.os.Looper;
import com.soldaren.common.log.DDLog;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.StringUtil;
import com.soldaren.util.UmengEvent;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.http;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 中国电信相关接口封装
 */
public class ChinaTelecomUtils {
    /**
     * 开通彩铃及VIP
     */
    public static final String open_cailing_and_vip = "/openapi/services/v2/package/packageservice/opencrbt_orderpackage_by_emp";
    /**
     * 开通彩铃
     */
    public static final String cailing_open = "/openapi/services/v2/music/crbtservice/open";
    /**
     * 检测用户彩铃是否开通
     */
    public static final String open_check = "/openapi/services/v2/music/crbtservice/iscrbtuser";
    /**
     * 开通动动包月VIP
     */
    public static final String open_melnodex_vip_emp = "/openapi/services/v2/package/packageservice/subscribebyemp";
    /**
     * 关闭动动包月VIP
     */
    public static final String close_melnodex_vip_emp = "/openapi/services/v2/package/packageservice/unsubscribebyemp";
    /**
     * 激活动动VIP接口
     */
    public static final String launch_melnodex_vip = "/openapi/services/v2/package/packageservice/emplanunched";
    /**
     * 发送动态随机码
     */
    public static final String send_random_key = "/openapi/services/v2/music/crbtservice/sendrandom";
    /**
     * 查询包月VIP状态
     */
    public static final String query_vip_state = "/openapi/services/v2/package/packageservice/querypackagelist";
    /**
     * 设置默认彩铃
     */
    public static final String box_default = "/openapi/services/v2/music/crbtservice/setring";
    /**
     * 获取开通彩铃用的随机key
     */
    public static final String crbt_random_key = "/openapi/services/v3/crbtservice/opencrbt_sendrandomkey";
    /**
     * 发送短信验证码
     */
    public static final String send_auth_random_key = "/openapi/services/v2/sms/sms/sendsmstemplatewithport";
    /**
     * 更换彩铃
     */
    public static final String order_nofee = "/openapi/services/v2/music/customcrbtservice/order_nofee";
    /**
     * 查询彩铃盒
     */
    public static final String box_query = "/openapi/services/v2/music/crbtservice/queryring";
    /**
     * 删除彩铃
     */
    public static final String box_delete = "/openapi/services/v2/music/crbtservice/deletecrbtring";
    /**
     * 查询默认彩铃
     */
    public static final String default_ring_query = "/openapi/services/v2/music/crbtservice/querydefaultring";
    /**
     * 查询彩铃详细信息
     */
    public static final String query_crbt_detail = "/openapi/services/v2/product/productquery/querycrbtdetail";
    /**
     * 查询铃声(非彩铃)的详细信息
     */
    public static final String query_ring_detail = "/openapi/services/v2/product/productquery/queryringdetail";
    /**
     * DIY相关接口
     */
    public static final String apply_video_diy = "/openapi/services/v3/diyvrbtservice/diy/applydiy";
    /**
     * Path of the video order status query. parseByPath gives it its own parse into
     * CtccQueryOrderResult instead of going through parseResponse.
     */
    public static final String query_video_diy_order = "/openapi/services/v3/vrbtservice/onekey/query_order";
    /**
     * Path that confirms a video order with a random key. Its logResult case only records a
     * success or fail event and changes no cache.
     */
    public static final String confirm_video_diy_order = "/openapi/services/v3/vrbtservice/onekey/async_openaccount_orderpackage_bycrbt";
    /**
     * Path of the video account query. parseByPath parses its flat reply into
     * QueryVideoBasicResult.
     */
    public static final String query_video_basic = "/openapi/services/v3/vrbtservice/account/queryaccountinfo";
    private static final String logTag = "ChinaTelecomUtils";
    /**
     * Path used by orderVideoVip. It has no parseByPath branch and no logResult case, so its reply
     * goes through parseResponse alone, where a top-level order_no makes it a CtccOrderResult.
     */
    public static final String order_video_diy = "/openapi/services/v3/vrbtservice/onekey/async_open_order_sendrandom";
    /**
     * Not an endpoint path: it is only a switch key. doCailingAndVipCheck calls query_vip_state
     * for the DIY package but logs the reply under this key, so logResult can update diyOpen
     * instead of vipOpen.
     */
    public static final String query_diy_state = "query_diy_state";
    /**
     * Read synchronously by queryDiyRingInfoSync with the DIY configuration. The reply is matched
     * by the queryRingStatueJTResponse branch of parseResponse.
     */
    public static final String query_diy_ring_status = "/openapi/services/v2/ringdiy/ringdiyservice/queryRingStatus";
    /**
     * Both play-mode paths go through doRequest with the default configuration. A playModeResponse
     * wrapper in the reply becomes a QueryPlayModeResult, and neither path has a logResult case.
     */
    public static final String query_play_mode = "/openapi/services/v2/music/crbtservice/queryplaymode";
    public static final String set_play_mode = "/openapi/services/v2/music/crbtservice/setplaymode";
    /**
     * 增加一个缓存
     */
    private final int cacheLimit = 10;
    /**
     * Used when a reply arrived but no parse branch recognized it. Every handler gets this same
     * shared instance, so a receiver that changed its fields would change what later failures
     * report.
     */
    private final static RequstResult.BaseResult maintenanceResult = new RequstResult.BaseResult("-1", "对不起，中国电信的彩铃服务正在进行系统维护，请谅解");
    /**
     * Used when HTTP content is null or the request threw. Like maintenanceResult, it is one
     * shared instance passed to every handler that hits this case.
     */
    private final static RequstResult.BaseResult networkErrorResult = new RequstResult.BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");

    /**
     * Ring-service state per phone number. A missing key means unknown to getCailingState. Only
     * logResult writes it: wait_open after an open request is accepted, and open after a
     * successful open_check reply.
     */
    private HashMap<String, cailing_state> cailingStates = new HashMap<>();
    /**
     * VIP flags per phone number, created or updated by logResult from package queries. closeVip
     * and vipOrder read diyOpen to choose which package literal to send, so an uncached phone
     * falls back to the non-DIY package.
     */
    private HashMap<String, VipState> vipStates = new HashMap<>();
    /**
     * Downloaded text that filterRingName uses as a regular-expression pattern. It stays null
     * until a download returns content, so every call retries the download until one succeeds.
     */
    private String badWords;

    /**
     * The phone whose reply logResult applies to the caches. logResult reads it on the worker
     * thread when the reply is logged, not when the request is made, so it holds whichever number
     * was set most recently at that moment.
     */
    private String currentPhone;
    /**
     * Package-visible counter that this file only reads, for the log line in queryVideoVipOrder.
     */
    int videoOrderQueryCount;
    /**
     * While true, orderVideoVip rejects new orders with code "0001". This file only sets it to
     * true, in queryVideoVipOrder; being package-visible, it can also be changed from the same
     * package.
     */
    boolean videoOrderPending;

    /**
     * Public, so instances other than the getInstance one can exist. Each instance has its own
     * caches, currentPhone and pending flag.
     */
    public ChinaTelecomUtils() {
    }

    /**
     * The JVM initializes InstanceHolder on the first call here, so the shared instance is built
     * lazily and exactly once, even when several threads call at the same time.
     */
    public static ChinaTelecomUtils getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Strips every match of the badWords pattern from ringName and delivers the result with
     * resCode "0" and the name as resMsg. When the pattern is already loaded, the handler is
     * called on the caller's thread. Otherwise the pattern is downloaded on a worker thread first
     * and the handler is called there.
     */
    public void filterRingName(String ringName, RequestHandler handler) {
        // The worker's anonymous Runnable can capture only effectively final locals. ringName is
        // reassigned in the other branch, so the unchanged input is copied here.
        final String originalName = ringName;
        if (!StringUtil.isNullOrEmpty(badWords)) {
            DDLog.d(logTag, "have babwors:" + badWords);
            try {
                // Because replaceAll treats badWords as a regex, a pattern "a|b" turns "abc" into
                // "c". An invalid pattern throws, the catch leaves ringName as it was, and the
                // unfiltered name is returned.
                ringName = ringName.replaceAll(badWords, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final RequstResult.BaseResult result = new RequstResult.BaseResult();
            result.setResCode("0");
            result.setResMsg(ringName);
            handler.sendResponseMessage(result);
        } else {
            // This path is taken only while badWords is empty. A failed download (null bytes)
            // leaves badWords untouched and returns the name unfiltered, and the next call tries
            // the download again.
            DDThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    byte[] response = http.httpGet("http://ring.app-vendor.example/ringv1/sens.txt");
                    if (response != null) {
                        // The String(byte[]) constructor decodes the bytes with the platform
                        // default charset.
                        badWords = new String(response);
                        DDLog.d(logTag, "new get badword:" + badWords);
                    }
                    String name = originalName;
                    if (!StringUtil.isNullOrEmpty(badWords)) {
                        try {
                            name = originalName.replaceAll(badWords, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final RequstResult.BaseResult result = new RequstResult.BaseResult();
                    result.setResCode("0");
                    result.setResMsg(name);
                    handler.sendResponseMessage(result);
                }
            });
        }
    }

    /**
     * 获取彩铃状态
     *
     * @param phoneNum
     * @return
     */
    public cailing_state getCailingState(String phoneNum) {
        // Never returns null. A phone with no cache entry reports unknown, and any stored state,
        // including wait_open, is returned as is.
        if (cailingStates.get(phoneNum) == null) {
            return cailing_state.unknown;
        } else {
            return cailingStates.get(phoneNum);
        }
    }

    /**
     * Blocks the calling thread for the request and asks for both mp3 and wav. It returns a result
     * only when parseResponse yields a QueryRingInfoResult, which comes from the music_product
     * branch. Null content, an unrecognized reply or any exception all give null, and nothing is
     * logged through logResult.
     */
    public RequstResult.QueryRingInfoResult getCrbtInfoSyc(String crbtId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("resource_id", crbtId));
        params.add(new BasicNameValuePair("format", "mp3,wav"));
        try {
            String content = HttpUtils.httpGetTool(params, query_crbt_detail, ".json",
                    Configuration.getRingtoneVipConfiguration());
            RequstResult.BaseResult baseResult = null;
            if (content != null) {
                baseResult = parseResponse(content);
                if (baseResult != null && baseResult instanceof RequstResult.QueryRingInfoResult) {
                    return (RequstResult.QueryRingInfoResult) baseResult;
                }
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The "&phone=" suffix is appended to the analytics event that logResult records under
     * ct_crbt_random_key. currentPhone is not needed because that case touches no cache.
     */
    public void getCrbtRandomKey(String phoneNumber, RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phoneNumber));


        doRequest(params, crbt_random_key, handler, "&phone=" + phoneNumber, RequestMethod.POST);
    }

    /**
     * Same flow as getCrbtInfoSyc, but against query_ring_detail and asking only for mp3. Any
     * failure returns null.
     */
    public RequstResult.QueryRingInfoResult getRingInfoSyc(String ringId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("resource_id", ringId));
        params.add(new BasicNameValuePair("format", "mp3"));
        try {
            String content = HttpUtils.httpGetTool(params, query_ring_detail, ".json",
                    Configuration.getRingtoneVipConfiguration());
            RequstResult.BaseResult baseResult = null;
            if (content != null) {
                baseResult = parseResponse(content);
                if (baseResult != null && baseResult instanceof RequstResult.QueryRingInfoResult) {
                    return (RequstResult.QueryRingInfoResult) baseResult;
                }

            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取验证码
     *
     * @param phoneNumber
     * @param handler
     */
    public void getValidateCode(String phoneNumber, RequestHandler handler) {
        // The reply is logged as ct_sendrandom with the phone suffix. currentPhone is left alone
        // because that logResult case only records an event.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phoneNumber));

        doRequest(params, send_random_key, handler, "&phone=" + phoneNumber, RequestMethod.POST);
    }

    /**
     * 通过短信模板发送验证码
     *
     * @param phoneNumber
     * @param templateParams
     * @param handler
     */
    public void sendAuthRandomKey(String phoneNumber, String templateParams, RequestHandler handler) {
        // port and template_id are fixed literals sent on every call. templateParams is passed
        // through verbatim, and the reply is logged as ct_send_sms.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phoneNumber));
        params.add(new BasicNameValuePair("port", "118100"));
        params.add(new BasicNameValuePair("template_id", "340"));
        params.add(new BasicNameValuePair("template_params", templateParams));

        doRequest(params, send_auth_random_key, handler, "&phone=" + phoneNumber, RequestMethod.POST);
    }

    /**
     * Returns the live cache entry, not a copy, so flipping its flags changes what openCheck-style
     * shortcuts see. It returns null for a phone never seen by a package query.
     */
    public VipState getVipState(String phone) {
        if (vipStates.get(phone) != null) {
            return vipStates.get(phone);
        } else {
            return null;
        }
    }

    /**
     * 激活VIP
     *
     * @param phone
     * @param handler
     */
    public void launchVip(String phone, RequestHandler handler) {
        // Sends the same package_id literal that openVip, openCailingAndVip and the non-DIY VIP
        // query use. The outcome is logged as ct_launch_emp.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("package_id", "135999999999999000019"));
        doRequest(params, launch_melnodex_vip, handler, "&phone=" + phone, RequestMethod.POST);
    }

    /**
     * 开通彩铃
     *
     * @param phone
     * @param validateCode
     * @param handler
     */
    public void openCailing(String phone, String validateCode, RequestHandler handler) {
        // Must be set before doRequest. logResult's cailing_open case stores wait_open under
        // currentPhone when the reply is a success or carries one of the accepted codes.
        currentPhone = phone;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("random_key", validateCode));

        doRequest(params, cailing_open, handler, "&phone=" + phone, RequestMethod.POST);
    }

    /**
     * 开通彩铃及VIP
     *
     * @param phone
     * @param validateCode
     * @param handler
     */
    public void openCailingAndVip(String phone, String validateCode, String suffix, RequestHandler handler) {
        // Unlike openCailing, the caller supplies the analytics suffix. The accepted-code list in
        // logResult for this path uses the "c"-prefixed forms of the codes.
        currentPhone = phone;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("random_key", validateCode));
        params.add(new BasicNameValuePair("package_id", "135999999999999000019"));

        doRequest(params, open_cailing_and_vip, handler, suffix, RequestMethod.POST);
    }

    /**
     * 检测彩铃是否已开通
     *
     * @param phone
     * @param handler
     */
    public void openCheck(String phone, RequestHandler handler) {
        // Only a cached open state short-circuits, and it replies with a new "0000" BaseResult.
        // wait_open, close or no entry all go to the network.
        if (cailingStates.containsKey(phone) && cailingStates.get(phone).equals(cailing_state.open)) {
            DDLog.d(logTag, "openCheck, 返回缓存状态：开通");
            RequstResult.BaseResult result = new RequstResult.BaseResult("0000", "成功");
            handler.sendResponseMessage(result);
        } else {
            DDLog.d(logTag, "openCheck, 去电信查询状态");
            // Lets logResult's open_check case store open for this phone when the reply succeeds,
            // so later calls take the cached path.
            currentPhone = phone;
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mdn", phone));

            doRequest(params, open_check, handler, "&phone=" + phone, RequestMethod.GET);
        }
    }

    /**
     * 开通动动包月VIP
     *
     * @param phone
     * @param validateCode
     * @param handler
     */
    public void openVip(String phone, String validateCode, String suffix, RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("random_key", validateCode));
        // currentPhone is set here, but the open_melnodex_vip_emp case in logResult only records
        // an event, so this open does not change vipStates.
        currentPhone = phone;
        params.add(new BasicNameValuePair("package_id", "135999999999999000019"));

        doRequest(params, open_melnodex_vip_emp, handler, suffix, RequestMethod.POST);
    }

    /**
     * 验证包月VIP是否开通
     *
     * @param phone
     * @param handler
     */
    public void queryVipState(String phone, boolean diy, String suffix, RequestHandler handler) {
        // diy picks which cached flag allows the shortcut. In either case the synthesized reply
        // has status "0" and vipOpen true, the same shape a real open package reply produces.
        if (vipStates.containsKey(phone) && (diy ? vipStates.get(phone).diyOpen : vipStates.get(phone).vipOpen)) {
            DDLog.d(logTag, "queryVipState, 返回缓存VIP开通状态");
            RequstResult.QueryPackageListResult queryResult = new RequstResult.QueryPackageListResult();
            queryResult.resCode = "0000";
            queryResult.resMsg = "开通状态";
            queryResult.status = "0";
            queryResult.vipOpen = true;
            handler.sendResponseMessage(queryResult);
        } else {
            DDLog.d(logTag, "queryVipState, 去电信查询");
            currentPhone = phone;

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mdn", phone));
            // When diy is true the DIY package literal is sent; otherwise the same literal as
            // openVip is sent. is_count_down_num "1" is sent on every package query in this file.
            params.add(new BasicNameValuePair("package_id", diy ? "135000000000000214309" : "135999999999999000019"));
            params.add(new BasicNameValuePair("is_count_down_num", "1"));

            doRequest(params, query_vip_state, handler, RequestMethod.GET);
        }
    }

    /**
     * 验证彩铃及Vip是否同时开通
     *
     * @param phone
     * @param handler
     */
    public void checkCailingAndVip(String phone, RequestHandler handler) {
        // Builds three parameter lists (ring service, VIP package and DIY package) for the same
        // phone. doCailingAndVipCheck runs them one after another on a single worker and replies
        // once with a combined CtCheckCailingAndVipResult.
        currentPhone = phone;
        List<NameValuePair> checkCailingParams = new ArrayList<>();
        checkCailingParams.add(new BasicNameValuePair("mdn", phone));

        List<NameValuePair> checkVipParams = new ArrayList<>();
        checkVipParams.add(new BasicNameValuePair("mdn", phone));
        checkVipParams.add(new BasicNameValuePair("package_id", "135999999999999000019"));
        checkVipParams.add(new BasicNameValuePair("is_count_down_num", "1"));

        List<NameValuePair> checkDiyParams = new ArrayList<>();
        checkDiyParams.add(new BasicNameValuePair("mdn", phone));
        checkDiyParams.add(new BasicNameValuePair("package_id", "135000000000000214309"));
        checkDiyParams.add(new BasicNameValuePair("is_count_down_num", "1"));

        doCailingAndVipCheck(phone, checkCailingParams, checkVipParams, checkDiyParams, handler);
    }

    /**
     * 关闭VIP
     *
     * @param phone
     * @param handler
     */
    public void closeVip(String phone, RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        // False when the phone has no cache entry, so for an uncached phone this overload always
        // closes the non-DIY package.
        boolean isDiyVip = vipStates.get(phone) != null && vipStates.get(phone).diyOpen;
        DDLog.d(logTag, "close vip, isDiy:" + isDiyVip);
        params.add(new BasicNameValuePair("package_id", isDiyVip ? "135000000000000214309" : "135999999999999000019"));

        doRequest(params, close_melnodex_vip_emp, handler, RequestMethod.POST);
    }

    /**
     * 关闭VIP
     *
     * @param phone
     * @param handler
     */
    public void closeVip(String phone, boolean isDiy, RequestHandler handler) {
        // Here the caller chooses the package, and the cache is not consulted.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        DDLog.d(logTag, "close vip, isDiy:" + isDiy);
        params.add(new BasicNameValuePair("package_id", isDiy ? "135000000000000214309" : "135999999999999000019"));

        doRequest(params, close_melnodex_vip_emp, handler, RequestMethod.POST);
    }

    /**
     * 根据手机号，获取彩铃盒
     *
     * @param number
     * @param handler
     */
    public void queryRingBox(String number, RequestHandler handler) {
        // count and page are fixed at 100 and 0. The reply is parsed through the queryRingResponse
        // branch and logged as ct_box_query.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", number));
        params.add(new BasicNameValuePair("count", "100"));
        params.add(new BasicNameValuePair("page", "0"));

        doRequest(params, box_query, handler, RequestMethod.GET);
    }

    /**
     * Runs on the caller's thread and returns the parsed result, or null when content is null or
     * anything throws. Unlike doRequest, it never substitutes the shared error results.
     */
    public RequstResult.BaseResult queryRingBoxSync(String phone) {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mdn", phone));
            params.add(new BasicNameValuePair("count", "100"));
            params.add(new BasicNameValuePair("page", "0"));
            String content = HttpUtils.httpGetTool(params, box_query, ".json",
                    Configuration.getRingtoneVipConfiguration());

            RequstResult.BaseResult baseResult = null;
            if (content != null) {
                baseResult = parseResponse(content);
                logResult(box_query, baseResult, "&phone=" + phone);
                return baseResult;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reply goes through the defaultRingResponse branch. That gives a RingBoxResult whose
     * toneInfos holds one entry carrying only crbt_id, when the server sent crbt_id_list.
     */
    public void queryUserDefaultRing(String number, RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", number));

        doRequest(params, default_ring_query, handler, RequestMethod.GET);
    }

    /**
     * 同步方式获取用户默认彩铃
     *
     * @param number
     * @return 查询结果，出错时返回对应的错误结果
     */
    public RequstResult.BaseResult queryUserDefaultRingSync(String number) {
        // Never returns null. Null content or an exception gives networkErrorResult, and an
        // unrecognized reply gives maintenanceResult, mirroring doRequest.
        RequstResult.BaseResult result;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", number));

        try {
            String content = HttpUtils.httpGetTool(params, default_ring_query, ".json",
                    Configuration.getRingtoneVipConfiguration());

            if (content != null) {
                result = parseResponse(content);
                if (result == null) {
                    result = maintenanceResult;
                }
            } else {
                result = networkErrorResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = networkErrorResult;
        }
        // default_ring_query has no case in logResult, so this call leaves the caches and
        // analytics unchanged.
        logResult(default_ring_query, result, "");
        return result;
    }

    /**
     * Tries the known reply shapes in a fixed order and returns on the first match, so the order
     * of the checks decides the result type. Null means nothing matched, which doRequest turns
     * into maintenanceResult.
     */
    private RequstResult.BaseResult parseResponse(String content) {
        DDLog.d(logTag, "content:" + content);
        // Null or empty content returns null before any parsing.
        if (content == null || content.equals("")) {
            return null;
        }

        JSONTokener jsonParser = new JSONTokener(content);
        JSONObject root = null;
        try {
            // A malformed document throws JSONException, which is printed and mapped to null like
            // an unrecognized reply.
            root = (JSONObject) jsonParser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Checked before every wrapper object. A reply carrying a top-level order_no is always an
        // order result, even if it also contains one of the wrappers below.
        if (root.has("order_no")) {
            RequstResult.CtccOrderResult result = new RequstResult.CtccOrderResult();
            result.resCode = root.optString("res_code");
            result.resMsg = root.optString("res_message");
            result.orderNo = root.optString("order_no");
            return result;
        }

        // In each wrapper branch, res_code and res_message are read from inside the named object,
        // not from the root.
        JSONObject jtBaseResult = root.optJSONObject("BasicJTResponse");
        if (jtBaseResult != null) {
            RequstResult.BaseResult result = new RequstResult.BaseResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            return result;
        }

        jtBaseResult = root.optJSONObject("playModeResponse");
        if (jtBaseResult != null) {
            RequstResult.QueryPlayModeResult result = new RequstResult.QueryPlayModeResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            result.playMode = jtBaseResult.optString("play_mode");
            return result;
        }

        jtBaseResult = root.optJSONObject("queryRingResponse");
        if (jtBaseResult != null) {
            RequstResult.RingBoxResult result = new RequstResult.RingBoxResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");

            result.toneInfos = new ArrayList<>();
            // ring_item can arrive as an array or as a single object. optJSONArray returns null
            // for the object form, which the else branch then reads as one entry.
            JSONArray jsonArray = jtBaseResult.optJSONArray("ring_item");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
                    JSONObject item = jsonArray.optJSONObject(i);
                    // Array elements that are not objects are skipped, so toneInfos can be shorter
                    // than the array.
                    if (item != null) {
                        toneInfo.toneID = item.optString("ringId");
                        toneInfo.price = item.optString("price");
                        toneInfo.toneName = item.optString("ringName");
                        toneInfo.singerName = item.optString("author");
                        String vailid = item.optString("validDate");
                        // Values of at least 10 characters keep only their first 10. A
                        // 19-character value becomes its first 10, and shorter or empty values are
                        // stored unchanged.
                        if (!TextUtils.isEmpty(vailid) && vailid.length() >= 10) {
                            vailid = vailid.substring(0, 10);
                        }

                        toneInfo.toneValidDay = vailid;
                        result.toneInfos.add(toneInfo);
                    }
                }
            } else {
                // 如果没有得到array，则尝试解析单个json
                JSONObject ringItem = jtBaseResult.optJSONObject("ring_item");
                if (ringItem != null) {
                    RequstResult.ToneInfo toneInfo = new RequstResult.ToneInfo();
                    toneInfo.toneID = ringItem.optString("ringId");
                    toneInfo.price = ringItem.optString("price");
                    toneInfo.toneName = ringItem.optString("ringName");
                    toneInfo.singerName = ringItem.optString("author");
                    String vailid = ringItem.optString("validDate");
                    if (!TextUtils.isEmpty(vailid) && vailid.length() >= 10) {
                        vailid = vailid.substring(0, 10);
                    }
                    toneInfo.toneValidDay = vailid;
                    result.toneInfos.add(toneInfo);
                }
            }

            return result;
        }

        jtBaseResult = root.optJSONObject("defaultRingResponse");
        if (jtBaseResult != null) {
            RequstResult.RingBoxResult result = new RequstResult.RingBoxResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");

            // jtBaseResult is reused to point at the inner object. When crbt_id_list is absent,
            // toneInfos is not assigned in this branch.
            jtBaseResult = jtBaseResult.optJSONObject("crbt_id_list");
            if (jtBaseResult != null) {
                result.toneInfos = new ArrayList<>();

                RequstResult.ToneInfo info = new RequstResult.ToneInfo();
                info.toneID = jtBaseResult.optString("crbt_id");
                result.toneInfos.add(info);
            }

            return result;
        }

        jtBaseResult = root.optJSONObject("audioFileResponse");
        if (jtBaseResult != null) {
            RequstResult.GetStreamUrlResult result = new RequstResult.GetStreamUrlResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            result.resourceId = jtBaseResult.optString("resource_id");


            // Picks which item's address to use. index ends at the last non-null item whose
            // bit_rate is at least 0, and a missing bit_rate counts as 0. For items with bit rates
            // 64, 128 and -1, index becomes 1. If no item qualifies, index stays 0.
            JSONObject audioFileItemList = jtBaseResult.optJSONObject("audioFileItemList");
            if (audioFileItemList != null) {
                JSONArray audioFileItemArray = audioFileItemList.optJSONArray("audioFileItem");
                if (audioFileItemArray != null) {
                    int count = audioFileItemArray.length();
                    int index = 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject audioFileItem = audioFileItemArray.optJSONObject(i);
                        if (audioFileItem != null && audioFileItem.optInt("bit_rate", 0) >= 0) {
                            index = i;
                        }
                    }

                    JSONObject audioFileItem = audioFileItemArray.optJSONObject(index);
                    if (audioFileItem != null) {
                        result.streamUrl = audioFileItem.optString("file_address");
                        // A missing bit_rate defaults to 128 and a missing format to "mp3". A
                        // missing address gives an empty string from optString.
                        result.bitRate = audioFileItem.optInt("bit_rate", 128);
                        result.format = audioFileItem.optString("format", "mp3");
                    }
                } else {
                    // Handles the single-object form of audioFileItem, read with the same
                    // defaults.
                    JSONObject audioFileItem = audioFileItemList.optJSONObject("audioFileItem");
                    if (audioFileItem != null) {
                        result.streamUrl = audioFileItem.optString("file_address");
                        result.bitRate = audioFileItem.optInt("bit_rate", 128);
                        result.format = audioFileItem.optString("format", "mp3");
                    }
                }
            }
            return result;
        }


        jtBaseResult = root.optJSONObject("music_product");
        if (jtBaseResult != null) {

            RequstResult.QueryRingInfoResult result = new RequstResult.QueryRingInfoResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            result.resource_id = jtBaseResult.optString("resource_id");
            result.product_id = jtBaseResult.optString("product_id");
            result.content_id = jtBaseResult.optString("content_id");
            result.invalid_time = jtBaseResult.optString("invalid_time");
            result.song_name = jtBaseResult.optString("song_name");
            result.singer_name = jtBaseResult.optString("singer_name");

            JSONObject audioFileItemList = jtBaseResult.optJSONObject("audioFileItemList");
            if (audioFileItemList != null) {
                // The array sits under a key with the same name as its parent object. Only the
                // first item whose bit_rate is exactly 128 is kept: for 64, 128 and 320 only the
                // middle one is added. With no match, ringList stays empty.
                JSONArray audioFileItemArray = audioFileItemList.optJSONArray("audioFileItemList");
                if (audioFileItemArray != null) {
                    result.ringList = new ArrayList<>();
                    for (int i = 0; i < audioFileItemArray.length(); i++) {
                        JSONObject audioFileItem = audioFileItemArray.optJSONObject(i);
                        // 只取第一个128kbps的链接
                        if (audioFileItem != null && audioFileItem.optInt("bit_rate", 0) == 128) {
                            RequstResult.RingInfo ringInfo = new RequstResult.RingInfo();
                            ringInfo.file_size = audioFileItem.optInt("file_size");
                            ringInfo.file_address = audioFileItem.optString("file_address");
                            ringInfo.format = audioFileItem.optString("format");
                            ringInfo.resource_id = audioFileItem.optString("resource_id");
                            ringInfo.content_id = audioFileItem.optString("content_id");
                            ringInfo.bit_rate = audioFileItem.optInt("bit_rate");
                            ringInfo.play_time = audioFileItem.optInt("play_time");
                            result.ringList.add(ringInfo);
                            break;
                        }
                    }
                } else {
                    // When there is no inner array, the outer audioFileItemList object itself is
                    // read as one RingInfo, with no bit-rate filter.
                    result.ringList = new ArrayList<>();
                    RequstResult.RingInfo ringInfo = new RequstResult.RingInfo();
                    ringInfo.file_size = audioFileItemList.optInt("file_size");
                    ringInfo.file_address = audioFileItemList.optString("file_address");
                    ringInfo.format = audioFileItemList.optString("format");
                    ringInfo.resource_id = audioFileItemList.optString("resource_id");
                    ringInfo.content_id = audioFileItemList.optString("content_id");
                    ringInfo.bit_rate = audioFileItemList.optInt("bit_rate");
                    ringInfo.play_time = audioFileItemList.optInt("play_time");
                    result.ringList.add(ringInfo);
                }
            }

            return result;
        }

        jtBaseResult = root.optJSONObject("UserPackageListResp");
        if (jtBaseResult != null) {
            RequstResult.QueryPackageListResult result = new RequstResult.QueryPackageListResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");

            JSONObject packageLists = jtBaseResult.optJSONObject("user_package_list");
            if (packageLists != null) {
                JSONObject userPackge = packageLists.optJSONObject("user_package");
                if (userPackge != null) {
                    RequstResult.UserPackage userPackage = new RequstResult.UserPackage();
                    userPackage.packageId = userPackge.optString("package_id");
                    userPackage.countDownNum = userPackge.optString("count_down_num");
                    userPackage.orderTime = userPackge.optString("order_time");
                    userPackage.unSubscribeTime = userPackge.optString("unsubscribe_time");
                    userPackage.status = userPackge.optString("status");
                    result.status = userPackge.optString("status");
                    // Status "0" or "2" marks the package open. Any other value, or a missing
                    // user_package, leaves vipOpen unset here, and logResult later stores that
                    // value as the phone's flag.
                    if (userPackage.status.equals("0") || userPackage.status.equals("2")) {
                        result.vipOpen = true;
                    }

                }
            }
            return result;
        }

        jtBaseResult = root.optJSONObject("EmpPackageResp");
        if (jtBaseResult != null) {
            RequstResult.LaunchResult result = new RequstResult.LaunchResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            result.feeType = jtBaseResult.optString("fee_type");
            return result;
        }

        jtBaseResult = root.optJSONObject("DEPUserInfoResponse");
        if (jtBaseResult != null) {
            RequstResult.FindMdnByImsiResult result = new RequstResult.FindMdnByImsiResult();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            result.mdn = jtBaseResult.optString("mdn");
            return result;
        }

        jtBaseResult = root.optJSONObject("ringClipJTResponse");
        if (jtBaseResult != null) {
            RequstResult.RingClipJTResponse result = new RequstResult.RingClipJTResponse();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            result.audioId = jtBaseResult.optString("audio_id");
            result.audioUrl = jtBaseResult.optString("audio_url");
            return result;

        }
        jtBaseResult = root.optJSONObject("queryRingStatueJTResponse");
        if (jtBaseResult != null) {
            RequstResult.DiyRingStatus result = new RequstResult.DiyRingStatus();
            result.resCode = jtBaseResult.optString("res_code");
            result.resMsg = jtBaseResult.optString("res_message");
            result.ringId = jtBaseResult.optString("ring_id");
            result.ringStatus = jtBaseResult.optString("ringStatus");
            result.audioUrl = jtBaseResult.optString("audio_url");
            return result;
        }

        // Fallback for flat replies: both res_code and res_message must be non-empty. A root with
        // only res_code "0000" falls through to the next check.
        String resCode = root.optString("res_code");
        String resMessage = root.optString("res_message");

        if (!StringUtil.isNullOrEmpty(resCode) && !StringUtil.isNullOrEmpty(resMessage)) {
            RequstResult.BaseResult result = new RequstResult.BaseResult();
            result.resCode = resCode;
            result.resMsg = resMessage;
            return result;
        }


        // Second flat fallback, using the code and message keys under the same both-non-empty
        // rule.
        resCode = root.optString("code");
        resMessage = root.optString("message");
        if (!StringUtil.isNullOrEmpty(resCode) && !StringUtil.isNullOrEmpty(resMessage)) {
            RequstResult.BaseResult result = new RequstResult.BaseResult();
            result.resCode = resCode;
            result.resMsg = resMessage;
            return result;
        }

        return null;
    }

    /**
     * 设置默认彩铃
     *
     * @param phone
     * @param toneId
     * @param handler
     */
    public void setDefaultRing(String phone, String toneId, RequestHandler handler) {
        // The reply is logged as ct_box_default, and no cache changes.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("crbt_id", toneId));

        doRequest(params, box_default, handler, RequestMethod.POST);
    }

    /**
     * 删除彩铃盒中的彩铃
     *
     * @param phone
     * @param toneId
     * @param validateCode
     * @param handler
     */
    public void deleteUserRing(String phone, String toneId, String validateCode, RequestHandler handler) {
        // Requires a random key from the user. box_delete has no logResult case, so nothing is
        // recorded.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("crbt_id", toneId));
        params.add(new BasicNameValuePair("random_key", validateCode));

        doRequest(params, box_delete, handler, RequestMethod.POST);
    }

    /**
     * 订购彩铃并设为默认彩铃
     *
     * @param phone
     * @param toneId
     * @param handler
     */
    public void vipOrder(String phone, String toneId, String suffix, RequestHandler handler) {
        // The package literal is chosen from the cached diyOpen flag, as in closeVip. type and
        // set_default_crbt are fixed to "1", and the outcome is logged as ct_order_nofee.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));

        boolean isDiyVip = vipStates.get(phone) != null && vipStates.get(phone).diyOpen;
        params.add(new BasicNameValuePair("package_id", isDiyVip ? "135000000000000214309" : "135999999999999000019"));

        params.add(new BasicNameValuePair("crbt_id", toneId));
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("set_default_crbt", "1"));

        doRequest(params, order_nofee, handler, suffix, RequestMethod.POST);
    }

    public void testJson() {
        String json = "{   \"phone\" : [\"12345678\", \"87654321\"],   \"name\" : \"sample_user\",   \"age\" : 100,   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" },   \"married\" : false}";
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject personInfo = (JSONObject) jsonParser.nextValue();
            JSONObject address = personInfo.getJSONObject("address");
            boolean married = personInfo.getBoolean("married");
            JSONArray phoneArray = personInfo.getJSONArray("phone");
            String name = personInfo.getString("name");
            int age = personInfo.getInt("age");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event tag gets the "ct:" prefix. The suffix is passed unchanged to
     * HttpRequest.httpMelnodexLog.
     */
    void logEvent(String tag, String label, String suffix) {
        HttpRequest.httpMelnodexLog("ct:" + tag, label, suffix);
    }

    /**
     * 记录请求的结果
     *
     * @param tag
     * @param result
     * @param suffix
     */
    private void logResult(String tag, RequstResult.BaseResult result, String suffix) {
        // Switches on the request path constant. Paths with no case do nothing. Every case calls
        // result.isSucceed(), so result must be non-null, which doRequest ensures through its
        // fallback results.
        switch (tag) {
            case launch_melnodex_vip:
                if (result.isSucceed()) {
                    logEvent("ct_launch_emp", "success", suffix);
                } else {
                    logEvent("ct_launch_emp", "fail, " + result.toString(), suffix);
                }
                break;
            case order_nofee:
                if (result.isSucceed()) {
                    logEvent("ct_order_nofee", "success", suffix);
                } else {
                    logEvent("ct_order_nofee", "fail, " + result.toString(), suffix);
                }
                break;
            case open_cailing_and_vip:
                // Success or any of the listed codes counts as an accepted open. It records
                // wait_open and the open-result event, while the ct_ analytics event below still
                // reports fail for the non-success codes.
                if (result.isSucceed()
                        || result.getResCode().equals("c0002")
                        || result.getResCode().equals("c9028")
                        || result.getResCode().equals("c0764")
                        || result.getResCode().equals("c02000000")
                        ) {
                    // Stores wait_open rather than open, so openCheck still queries the server
                    // until a check succeeds.
                    cailingStates.put(currentPhone, cailing_state.wait_open);
                    UmengEvent.logOpenColorRingtoneVipResult("ct", "success");
                }

                if (result.isSucceed()) {
                    logEvent("ct_open_cailing_vip_emp_new", "success", suffix);
                } else {
                    logEvent("ct_open_cailing_vip_emp_new", "fail, " + result.toString(), suffix);
                }
                break;
            case cailing_open:
                if (result.isSucceed()
                        || result.getResCode().equals("0002") // 彩铃已经受理，特殊处理
                        || result.getResCode().equals("9028")
                        || result.getResCode().equals("0764")
                        || result.getResCode().equals("0501")
                        || result.getResCode().equals("02000000") // 彩铃已经受理中
                        ) {
                    cailingStates.put(currentPhone, cailing_state.wait_open);
                    UmengEvent.logOpenColorRingtoneVipResult("ct", "success");
                }

                if (result.isSucceed()) {
                    logEvent("ct_open_cailing", "success", suffix);
                } else {
                    logEvent("ct_open_cailing", "fail," + result.toString(), suffix);
                }
                break;
            case crbt_random_key:
                if (result.isSucceed()) {
                    logEvent("ct_crbt_random_key", "success", suffix);
                } else {
                    logEvent("ct_crbt_random_key", "fail, " + result.toString(), suffix);
                }
                break;
            case query_crbt_detail:
                if (result.isSucceed()) {
                    logEvent("ct_query_crbt_detail", "success", suffix);
                } else {
                    logEvent("ct_query_crbt_detail", "fail," + result.toString(), suffix);
                }
                break;
            case query_ring_detail:
                if (result.isSucceed()) {
                    logEvent("ct_query_ring_detail", "success", suffix);
                } else {
                    logEvent("ct_query_ring_detail", "fail," + result.toString(), suffix);
                }
                break;
            case box_default:
                if (result.isSucceed()) {
                    logEvent("ct_box_default", "success", suffix);
                } else {
                    logEvent("ct_box_default", "fail, " + result.toString(), suffix);
                }
                break;
            case open_check:
                if (result.isSucceed()) {
                    // The only place a phone's state becomes open, which enables the cached
                    // shortcuts in openCheck and doCailingAndVipCheck.
                    cailingStates.put(currentPhone, cailing_state.open);
                    logEvent("ct_check_cailing", "success", suffix);
                } else {
                    logEvent("ct_check_cailing", "fail, " + result.toString(), suffix);
                }
                break;
            case open_melnodex_vip_emp:
                if (result.isSucceed()) {
                    logEvent("ct_open_vip_emp_new", "success", suffix);
                } else {
                    logEvent("ct_open_vip_emp_new", "fail, " + result.toString(), suffix);
                }
                break;
            case query_vip_state:
                if (result.isSucceed()) {
                    // A successful reply of any other type changes no cache and records no event.
                    if (result instanceof RequstResult.QueryPackageListResult) {
                        String param;
                        if (((RequstResult.QueryPackageListResult) result).vipOpen) {
                            param = "&status=open";
                            // Updating an existing entry keeps its diyOpen flag. A new entry
                            // starts with diyOpen false.
                            if (vipStates.get(currentPhone) != null) {
                                vipStates.get(currentPhone).vipOpen = true;
                            } else {
                                vipStates.put(currentPhone, new VipState(true, false));
                            }
                        } else {
                            param = "&status=close";
                            if (vipStates.get(currentPhone) != null) {
                                vipStates.get(currentPhone).vipOpen = false;
                            } else {
                                vipStates.put(currentPhone, new VipState(false, false));
                            }
                        }

                        // The status marker comes before the caller's suffix, giving for example
                        // "&status=open&phone=...".
                        logEvent("ct_vip_query", "success", param + suffix);
                    }
                } else {
                    logEvent("ct_vip_query", "fail, " + result.toString(), suffix);
                }
                break;
            // Mirror of the query_vip_state case for the DIY flag. A new entry created here starts
            // with vipOpen false.
            case query_diy_state:
                if (result.isSucceed()) {
                    if (result instanceof RequstResult.QueryPackageListResult) {
                        String param;
                        if (((RequstResult.QueryPackageListResult) result).vipOpen) {
                            param = "&status=open";
                            if (vipStates.get(currentPhone) != null) {
                                vipStates.get(currentPhone).diyOpen = true;
                            } else {
                                vipStates.put(currentPhone, new VipState(false, true));
                            }
                        } else {
                            param = "&status=close";
                            if (vipStates.get(currentPhone) != null) {
                                vipStates.get(currentPhone).diyOpen = false;
                            } else {
                                vipStates.put(currentPhone, new VipState(false, false));
                            }
                        }
                        logEvent("ct_diy_query", "success", param + suffix);
                    }
                } else {
                    logEvent("ct_diy_query", "fail, " + result.toString(), suffix);
                }
                break;
            case box_query:
                if (result.isSucceed()) {
                    logEvent("ct_box_query", "success", suffix);
                } else {
                    logEvent("ct_box_query", "fail, " + result.toString(), suffix);
                }
                break;
            case send_random_key:
                if (result.isSucceed()) {
                    logEvent("ct_sendrandom", "success", suffix);
                } else {
                    logEvent("ct_sendrandom", "fail," + result.toString(), suffix);
                }
                break;
            case send_auth_random_key:
                if (result.isSucceed()) {
                    logEvent("ct_send_sms", "success", suffix);
                } else {
                    logEvent("ct_send_sms", "fail," + result.toString(), suffix);
                }
                break;
            case apply_video_diy:
                if (result.isSucceed()) {
                    logEvent("ct_apply_video_diy", "success", suffix);
                } else {
                    logEvent("ct_apply_video_diy", "fail, " + result.toString(), suffix);
                }
                break;
            case confirm_video_diy_order:
                if (result.isSucceed()) {
                    logEvent("ct_confirm_video_order", "success", suffix);
                } else {
                    logEvent("ct_confirm_video_order", "fail, " + result.toString(), suffix);
                }
                break;
        }
    }

    /**
     * 上传视频文件
     *
     * @param filePath
     */
    public void uploadVideoFiles(String filePath, RequestHandler handler) {
        // Runs on a worker thread and always hands the handler a CtccUploadVideoResult. Empty
        // content or invalid JSON leaves its fields unset or only partly filled instead of
        // substituting an error result.
        DDThreadPool.runThread(() -> {
            final String content = HttpUtils.httpUploadFile(new File(filePath), Configuration.getVideoDiyConfiguration());
            DDLog.d(logTag, "uploadVideoFiles: " + content);

            RequstResult.CtccUploadVideoResult result = new RequstResult.CtccUploadVideoResult();
            if (!StringUtil.isNullOrEmpty(content)) {
                try {
                    JSONObject jsonResult = new JSONObject(content);
                    result.resCode = jsonResult.optString("res_code");
                    // Rewriting the code lets callers test the same success code used by the other
                    // replies. Any other value is kept as sent.
                    if ("1000".equals(result.resCode)) { // 返回的成功结果中的res_code不是0000
                        result.resCode = "0000";
                    }
                    result.resMsg = jsonResult.optString("res_message");
                    final JSONObject dataObject = jsonResult.optJSONObject("data");
                    if (dataObject != null) {
                        RequstResult.CtccUploadVideoResult.Data data = new RequstResult.CtccUploadVideoResult.Data();
                        data.fileUrl = dataObject.optString("fileUrl");
                        data.httpPrefix = dataObject.optString("httpPrefix");

                        result.data = data;
                    }
                } catch (JSONException e) {
                    // Fields assigned before the parse error stay set, and the partly filled
                    // result is still delivered.
                    e.printStackTrace();
                }
            }

            handler.sendResponseMessage(result);
        });
    }

    /**
     * Lazy holder: the nested class, and so the instance, is initialized only when getInstance
     * first reads it.
     */
    private static class InstanceHolder {
        public static ChinaTelecomUtils instance = new ChinaTelecomUtils();
    }

    /**
     * Convenience overloads fill in an empty analytics suffix and/or a null configuration. The
     * full doRequest replaces a null configuration with the ringtone VIP one.
     */
    private void doRequest(List<NameValuePair> params, String path, RequestHandler handler, RequestMethod method) {
        doRequest(params, path, handler, "", method, null);
    }

    private void doRequest(List<NameValuePair> params, String path, RequestHandler handler, RequestMethod method, Configuration configuration) {
        doRequest(params, path, handler, "", method, configuration);
    }

    private void doRequest(List<NameValuePair> params, String path, RequestHandler handler, String suffix, RequestMethod method) {
        doRequest(params, path, handler, suffix, method, null);
    }

    /**
     * 执行给定的请求
     *
     * @param params  参数
     * @param path    接口路径
     * @param handler 结果处理
     * @param suffix  统计路径的后缀
     * @param method  请求类型（GET/POST）
     * @param config  请求所使用的配置
     */
    private void doRequest(final List<NameValuePair> params, final String path, final RequestHandler handler,
                           final String suffix, final RequestMethod method, Configuration config) {
        // A null configuration means the default ringtone VIP configuration. The video methods
        // pass the video DIY configuration explicitly.
        if (config == null) {
            config = Configuration.getRingtoneVipConfiguration();
        }
        // config is reassigned above, so it is not effectively final. The Runnable captures this
        // final copy instead.
        final Configuration finalConfig = config;
        DDThreadPool.runThread(new Runnable() {
            public void run() {
                RequstResult.BaseResult result;
                try {
                    String content = null;
                    if (method.equals(RequestMethod.POST)) {
                        content = HttpUtils.httpPostTool(params, path, ".json", finalConfig);
                    } else if (method.equals(RequestMethod.GET)) {
                        content = HttpUtils.httpGetTool(params, path, ".json", finalConfig);
                    }
                    DDLog.d(logTag, "doRequest result : " + content);
                    if (content != null) {
                        // Each result path is exclusive: parsed reply, maintenanceResult when
                        // parsing yields null, or networkErrorResult on null content or any
                        // exception. The handler therefore never receives null.
                        result = parseByPath(path, content);
                        if (result == null) {
                            result = maintenanceResult; // 解析失败按系统维护处理
                        }
                    } else {
                        result = networkErrorResult;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = networkErrorResult;
                }

                // Runs before the handler call, so any cache update from this reply is already
                // made when the handler is given the result.
                logResult(path, result, suffix);

                handler.sendResponseMessage(result);
            }
        });
    }

    /**
     * Only the three video paths are parsed specially, and every other path goes to parseResponse.
     * For query_video_diy_order the result is returned even when parsing fails, while the other
     * two fall through to parseResponse on a JSON error.
     */
    private RequstResult.BaseResult parseByPath(String path, String content) {
        if (!TextUtils.isEmpty(path)) {
            if (query_video_diy_order.equals(path)) {
                RequstResult.CtccQueryOrderResult result = new RequstResult.CtccQueryOrderResult();
                try {
                    JSONObject root = new JSONObject(content);

                    result.resCode = root.optString("res_code");
                    // getString throws when res_message is missing. The catch below then returns
                    // the result with only res_code filled in.
                    result.resMsg = root.getString("res_message");
                    result.orderNo = root.optString("order_no");
                    result.mdn = root.optString("mdn");
                    result.packageId = root.optString("package_id");
                    result.state = root.optInt("state");
                    result.openVrbtFlag = root.optInt("open_vrbt_flag");
                    result.openVrbtCode = root.optString("open_vrbt_code");
                    result.openVrbtDesc = root.optString("open_vrbt_desc");
                    result.orderPackageFlag = root.optInt("order_package_flag");
                    result.orderPackageCode = root.optString("order_package_code");
                    result.orderPackageDesc = root.optString("order_package_desc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            } else if (apply_video_diy.equals(path)) {
                try {
                    RequstResult.CtccApplyVideoResult result = new RequstResult.CtccApplyVideoResult();
                    JSONObject root = new JSONObject(content);

                    result.resCode = root.optString("res_code");
                    result.resMsg = root.getString("res_message");

                    JSONObject dataObject = root.optJSONObject("data");
                    if (dataObject != null) {
                        RequstResult.CtccApplyVideoResult.Data data = new RequstResult.CtccApplyVideoResult.Data();
                        data.taskCode = dataObject.optString("taskCode");

                        result.data = data;
                    }
                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (query_video_basic.equals(path)) {
                try {
                    RequstResult.QueryVideoBasicResult result = new RequstResult.QueryVideoBasicResult();
                    JSONObject root = new JSONObject(content);

                    result.resCode = root.optString("res_code");
                    result.resMsg = root.optString("res_message");

                    result.phoneNumber = root.optString("phoneNumber");
                    result.openTime = root.optString("openTime");
                    result.lastUpdateTime = root.optString("lastUpdateTime");
                    result.chargeType = root.optInt("chargeType");
                    result.ringStatus = root.optInt("ringStatus");
                    result.userStatus = root.optInt("userStatus");

                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return parseResponse(content);
    }

    /**
     * Runs the ring-service, VIP and DIY checks one after another on one worker thread, each
     * skipping the network when the cache already says open. Null or unrecognized content here
     * gives maintenanceResult, not networkErrorResult. An exception anywhere discards the partial
     * result and sends networkErrorResult instead.
     */
    private void doCailingAndVipCheck(final String phone, final List<NameValuePair> checkCailingParams, final List<NameValuePair>
            checkVipParams, final List<NameValuePair> checkDiyParams, final RequestHandler handler) {
        DDLog.d(logTag, "doRequestCailingAndVipCheck");
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequstResult.CtCheckCailingAndVipResult result = new RequstResult.CtCheckCailingAndVipResult();
                    result.resCode = "0000";
                    result.resMsg = "查询成功";

                    // Same cache rule as openCheck: only a cached open state skips the request.
                    if (cailingStates.containsKey(phone) && cailingStates.get(phone).equals(cailing_state.open)) {
                        DDLog.d(logTag, "openCheck, 返回缓存状态：开通");
                        result.cailingResult = new RequstResult.BaseResult("0000", "成功");
                    } else {
                        DDLog.d(logTag, "doRequestCailingAndVipCheck, 去电信查询状态");
                        Configuration config = Configuration.getRingtoneVipConfiguration();
                        String content = HttpUtils.httpGetTool(checkCailingParams, open_check, ".json", config);

                        RequstResult.BaseResult baseResult;
                        if (content != null) {
                            baseResult = parseResponse(content);
                            if (baseResult != null) {
                                result.cailingResult = baseResult;
                            } else {
                                result.cailingResult = maintenanceResult;
                            }
                        } else {
                            result.cailingResult = maintenanceResult;
                        }

                        // Logged under open_check, so a success stores open for currentPhone,
                        // which checkCailingAndVip set to this phone.
                        logResult(open_check, result.cailingResult, "&phone=" + phone);
                    }


                    if (vipStates.containsKey(phone) && vipStates.get(phone).vipOpen) {
                        DDLog.d(logTag, "queryVipState, 返回缓存VIP开通状态");
                        RequstResult.QueryPackageListResult vipResult = new RequstResult.QueryPackageListResult();
                        vipResult.resCode = "0000";
                        vipResult.resMsg = "开通状态";
                        vipResult.vipOpen = true;
                        vipResult.status = "0";
                        result.vipResult = vipResult;
                    } else {
                        DDLog.d(logTag, "queryVipState, 去电信查询");
                        Configuration config = Configuration.getRingtoneVipConfiguration();
                        String content = HttpUtils.httpGetTool(checkVipParams, query_vip_state, ".json", config);

                        RequstResult.BaseResult baseResult;
                        if (content != null) {
                            baseResult = parseResponse(content);
                            if (baseResult != null) {
                                result.vipResult = baseResult;
                            } else {
                                result.vipResult = maintenanceResult;
                            }
                        } else {
                            result.vipResult = maintenanceResult;
                        }

                        // Logged under query_vip_state, so an open package reply sets vipOpen for
                        // currentPhone.
                        logResult(query_vip_state, result.vipResult, "&phone=" + phone);
                    }

                    if (vipStates.containsKey(phone) && vipStates.get(phone).diyOpen) {
                        DDLog.d(logTag, "queryDiyVipState, 返回缓存VIP开通状态");
                        RequstResult.QueryPackageListResult diyResult = new RequstResult.QueryPackageListResult();
                        diyResult.resCode = "0000";
                        diyResult.resMsg = "开通状态";
                        diyResult.vipOpen = true;
                        diyResult.status = "0";
                        result.diyResult = diyResult;
                    } else {
                        DDLog.d(logTag, "queryDiyVipState, 去电信查询");
                        // The DIY check uses the DIY configuration against the same
                        // query_vip_state path, and is logged under query_diy_state so the reply
                        // updates diyOpen.
                        Configuration config = Configuration.getRingtoneDiyConfiguration();
                        String diyContent = HttpUtils.httpGetTool(checkDiyParams, query_vip_state, ".json", config);

                        RequstResult.BaseResult diyResult;
                        if (diyContent != null) {
                            diyResult = parseResponse(diyContent);
                            if (diyResult != null) {
                                result.diyResult = diyResult;
                            } else {
                                result.diyResult = maintenanceResult;
                            }
                        } else {
                            result.diyResult = maintenanceResult;
                        }

                        logResult(query_diy_state, result.diyResult, "&phone=" + phone);
                    }

                    handler.sendResponseMessage(result);
                } catch (Exception e) {
                    e.printStackTrace();

                    handler.sendResponseMessage(networkErrorResult);
                }
            }
        });
    }

    /**
     * 订购视频彩铃并下发随机码
     *
     * @param number
     * @param handler
     */
    public void orderVideoVip(String number, final RequestHandler handler) {
        // While an order query is pending, the call fails at once through onFailure with code
        // "0001" and sends no request. A null handler is tolerated only on this path.
        if (videoOrderPending) {
            if (handler != null) {
                RequstResult.BaseResult result = new RequstResult.BaseResult();
                result.resMsg = "订单查询中，请稍后再试";
                result.resCode = "0001";
                handler.onFailure(result);
            }

            return;
        }
        currentPhone = number;

        Configuration config = Configuration.getVideoDiyConfiguration();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phoneNumber", number));
        params.add(new BasicNameValuePair("packageId", config.packageId));
        // Sends the packageId from the video DIY configuration. The reply reaches the handler
        // through parseResponse, usually as a CtccOrderResult when it carries order_no.
        doRequest(params, order_video_diy, handler, RequestMethod.POST, config);
    }

    /**
     * 延迟10秒查询视频彩铃订单状态
     *
     * @param orderNo
     */
    public void queryVideoVipOrder(String orderNo) {
        // The runnable runs on the main thread after the delay, but doRequest moves the HTTP call
        // itself to a worker. A Handler bound to the main looper is created on each call, so this
        // method can be called from any thread.
        Runnable runnable = () -> {
            DDLog.d(logTag, "queryVideoVipOrder: " + videoOrderQueryCount);
            Configuration config = Configuration.getVideoDiyConfiguration();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("orderNo", orderNo));
            // The reply goes to a VideoOrderQueryHandler built from this instance and the order
            // number, not to a caller-supplied handler.
            doRequest(params, query_video_diy_order, new VideoOrderQueryHandler(this, orderNo), RequestMethod.POST, config);
        };
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 10000L);
        // Set right after posting, so orderVideoVip rejects new orders during the 10000 ms wait
        // and beyond, until the flag is cleared.
        videoOrderPending = true;
    }

    /**
     * 查询视频彩铃的收费和开户信息
     *
     * @param number
     * @param handler
     */
    public void queryVideoBasicState(String number, RequestHandler handler) {
        // Sets currentPhone, but query_video_basic has no logResult case, so no cache is touched.
        currentPhone = number;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phoneNumber", number));

        Configuration config = Configuration.getVideoDiyConfiguration();
        doRequest(params, query_video_basic, handler, RequestMethod.POST, config);
    }

    /**
     * 查询视频彩铃的购买状态
     *
     * @param number
     * @param handler
     */
    public void queryVideoVipState(String number, RequestHandler handler) {
        // Sends its own package_id literal, distinct from the music and DIY ones, and uses the
        // video DIY configuration.
        currentPhone = number;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", number));
        params.add(new BasicNameValuePair("package_id", "135999999999999000046"));
        params.add(new BasicNameValuePair("is_count_down_num", "1"));

        Configuration config = Configuration.getVideoDiyConfiguration();
        doRequest(params, query_vip_state, handler, RequestMethod.GET, config);
    }

    /**
     * 申请制作视频彩铃
     *
     * @param videoName
     * @param number
     * @param actorName
     * @param filePath
     * @param handler
     */
    public void applyVideoDiy(String videoName, String number, String actorName, String filePath, RequestHandler handler) {
        // Besides the caller's values, it sends a fixed type "1", a fixed callback address and the
        // configuration's packageId. The reply is parsed by parseByPath into CtccApplyVideoResult.
        currentPhone = number;

        Configuration config = Configuration.getVideoDiyConfiguration();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("videoName", videoName));
        params.add(new BasicNameValuePair("actorName", actorName));
        params.add(new BasicNameValuePair("phone", number));
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("callback", "http://api.app-vendor.example/ct/videodiycallback"));
        params.add(new BasicNameValuePair("filePath", filePath));
        params.add(new BasicNameValuePair("packageId", config.packageId));
        doRequest(params, apply_video_diy, handler, RequestMethod.POST, config);
    }

    /**
     * 用随机码确认视频彩铃订单
     *
     * @param number
     * @param handler
     */
    public void confirmVideoVipOrder(String number, String pinCode, RequestHandler handler) {

        // currentPhone is not updated here. The confirm_video_diy_order case in logResult only
        // records an event.
        Configuration config = Configuration.getVideoDiyConfiguration();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phoneNumber", number));
        params.add(new BasicNameValuePair("packageId", config.packageId));
        params.add(new BasicNameValuePair("randomKey", pinCode));

        doRequest(params, confirm_video_diy_order, handler, RequestMethod.POST, config);
    }

    /**
     * doRequest maps POST to HttpUtils.httpPostTool and GET to httpGetTool.
     */
    private enum RequestMethod {
        GET,
        POST,
    }

    /**
     * Values stored in cailingStates. getCailingState reports unknown for phones without an entry.
     */
    public enum cailing_state {
        wait_open,
        open,
        close,
        unknown
    }

    /**
     * mdn_type is fixed to "0" for both reading and setting the play mode.
     */
    public void queryPlayMode(String phone, final RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("mdn_type", "0"));

        doRequest(params, query_play_mode, handler, RequestMethod.GET);
    }

    public void setPlayMode(String phone, String playMode, final RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mdn", phone));
        params.add(new BasicNameValuePair("mdn_type", "0"));
        params.add(new BasicNameValuePair("play_mode", playMode));

        doRequest(params, set_play_mode, handler, RequestMethod.POST);
    }

    /**
     * Runs on the caller's thread with the DIY configuration. It returns only a DiyRingStatus
     * parsed from queryRingStatueJTResponse, and returns null on any other reply, on null content
     * or on an exception.
     */
    public RequstResult.DiyRingStatus queryDiyRingInfoSync(String resId, String phone) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("audio_id", resId));
        params.add(new BasicNameValuePair("userPhone", phone));
        try {
            String content = HttpUtils.httpGetTool(params, query_diy_ring_status, ".json",
                    Configuration.getRingtoneDiyConfiguration());

            if (content != null) {
                RequstResult.BaseResult baseResult = parseResponse(content);
                if (baseResult != null && baseResult instanceof RequstResult.DiyRingStatus) {
                    return (RequstResult.DiyRingStatus) baseResult;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Cached package flags for one phone: vipOpen for the music VIP package and diyOpen for the
     * DIY package. Both default to false.
     */
    public static class VipState {
        public boolean vipOpen;
        public boolean diyOpen;

        public VipState() {
            vipOpen = false;
            diyOpen = false;
        }

        public VipState(boolean vip, boolean diy) {
            vipOpen = vip;
            diyOpen = diy;
        }
    }
}
