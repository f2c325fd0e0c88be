/*
 * Acts as the client for a remote ring-back-tone gateway. Each public request method builds a list
 * of name/value parameters for one endpoint path and passes it to sendRequest or
 * sendRequestWithBody. Those run the HTTP call on DDThreadPool, turn the reply into a typed
 * RequstResult through parseResponse, and hand it to the caller's RequestHandler. Each such reply
 * also goes through cacheAndLogResult, which reports the outcome for that endpoint and updates
 * per-phone state: the in-memory userStateCache for base-service and VIP status, and SharedPref
 * entries for network type and province. checkCailingAndVip reads that state first and goes to the
 * network only for the parts it lacks, while second-confirm orders are polled through a Handler
 * that retries after a failed poll. Many requests send the phoneNumber field, so setPhone must run
 * first, but cache keys come from the logged-in user's phone number.
 */
package com.soldaren.util.cucc;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.common.BaseApplication;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.UmengEvent;
import com.soldaren.util.UserLog;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.widget.KwToast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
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
 * A single shared instance is reached through getInstance. userStateCache and accessToken are
 * written from DDThreadPool tasks, through cacheAndLogResult and parseResponse, as well as from
 * the calling thread.
 */
public class ChinaUnicomUtils {

	/*
	 * 网关地址
	 */
	public static final String qryUserMobile = "/v1/uerNetInfo/qryUserMobile"; // 查询用户手机号
	/**
	 * These paths are both the URLs handed to HttpUtils and the case labels in parseResponse and
	 * the keys compared in cacheAndLogResult. They must stay compile-time constants, and they must
	 * be unique, because two equal labels in that switch would not compile.
	 */
	public static final String genUnikey = "/v1/uerNetInfo/genUnikey";         // 用于生成 UniKey

	public static final String sendLoginCode = "/v1/verifyCode/sendLoginCode"; // 向用户手机发送登录短信验证码
	public static final String codeLogin = "/v1/verifyCode/codeLogin";         // 短信验证码登录
	public static final String codeAuthToken = "/v1/token/codeAuthToken";      // 获取访问 token
	public static final String qryUserBasInfo = "/v2/ring/qryUserBasInfo";     // 获取用户彩铃基础业务状态
	public static final String qryUserTone = "/v2/ring/qryUserTone";           // 用于用户已设置的彩铃详情的查询
	public static final String openAccount = "/v2/ring/openAccount";           // 开通彩铃基础业务
	public static final String closeAccount = "/v1/ring/closeAccount";         // 关闭彩铃基础业务
	public static final String buyTone = "/v1/ring/buyTone";                   // 普通彩铃购买
	public static final String buyVipTone = "/v2/ring/buyVipTone";                   // 包月彩铃购买
	public static final String buyTone5G = "/fusionManagement/orderRingOnePointMon";              // 5G彩铃购买
	public static final String delTone = "/v2/ring/delTone";                   // 删除已设置的彩铃
	public static final String setTone = "/v2/ringSetting/setTone";            // 设置彩铃
	public static final String qryRingById = "/v1/ring/qryRingById";           // 用于彩铃的查询
	public static final String qryToneSet = "/v2/ringSetting/qryToneSet";      // 用于用户已设置的彩铃设置详情的查询
	public static final String qryBoxMem = "/v1/ringGroup/qryBoxMem";          // 用于彩铃盒对应彩铃的查询
	public static final String qryToneGrp = "/v1/ringGroup/qryToneGrp";        // 用于彩铃组对应彩铃的查询
	public static final String qryUserBox = "/v2/ringGroup/qryUserBox";        // 用于用户开通的彩铃盒的查询
	public static final String qrySubedProducts = "/v1/product/qrySubedProductsNoToken"; // 用于用户已开通产品的查询
	public static final String subProduct = "/v1/product/subProduct";          // 用于产品的开通
	public static final String unSubProduct = "/v1/product/unSubProductNoToken";        // 用于产品的取消
	public static final String uploadRing = "/v1/ring/uploadRing";             // 用于彩铃的上传
	public static final String queryUserInfo = "/v1/unicomAccount/queryUserInfo";   // 联通查询用户号码接入方式（接口）
	public static final String qryUserLocation = "/v1/unicomAccount/qryUserLocation"; // 联通查询用户号码归属地（接口）
	public static final String sendMsg = "/v1/msg/sendMsg";                              // 短信下发
	public static final String subscribeCurrentFee = "/v1/product/subscribeCurrentFee";

	/**
	 * A reply from the first two endpoints carries a confirmUrl and an orderId.
	 * qrySecondConfirmOrder then polls qryOrderSecondConfirm with that orderId.
	 */
	public static final String subProductSecondConfirm = "/secondConfirm/order"; // VIP开通二次确认入口
	public static final String buyToneSecondConfirm = "/secondConfirm/buyTone"; // 彩铃购买二次确认入口
	public static final String qryOrderSecondConfirm = "/secondConfirm/qryOrder"; // 二次确认的订单查询入口

    /**
     * Sent as productId by subProduct, buyVipTone and unSubProduct. qrySubedProducts replies are
     * matched against it to set melnodexVipOpen.
     */
    private static final String melnodexProductId = "0000001599";

    /**
     * These are the order types that make qrySecondConfirmOrder set up retries.
     * pollSecondConfirmOrder also uses them to pick the action taken on success.
     */
    public static final int ORDERTYPE_VIP = 1;
    public static final int ORDERTYPE_RING = 2;

	/*
	 * 私有变量
	 */
	private static final String TAG = "ChinaUnicomUtils";

	private String appId = "YOUR_APP_ID"; // 应用 ID 或者 SDK 产品 ID
	private String appKey = "YOUR_APP_KEY";  // 应用秘钥或者是产品秘钥
	private String host = "www.app-host.example";       // 平台资源接口 IP 地址
	private String platformName = "openplatform"; // 平台资源路径前缀
	private String phoneNumber;     // 用户手机号
	private String accessToken;
	/**
	 * Written only by setSupportCucc. isSupportCucc does not read it.
	 */
	private boolean cuccSupported;  // 联通用户是否支持彩铃业务

    /**
     * Filled on first use by getConfirmUrl and sent as redirectUrl by both second-confirm order
     * methods.
     */
    private String confirmUrl = null; // 二次确认页面
	/**
	 * Non-null only while a second-confirm poll can still be rescheduled. qrySecondConfirmOrder
	 * creates it, stopRetry clears it, and while it is null a failed poll is not repeated.
	 */
	private Handler retryHandler = null;
	/**
	 * Serves as the Message.what value that the retry Handler reacts to. Any other value posted to
	 * that handler is ignored.
	 */
	private final int initialValue = 1;
	/**
	 * qrySecondConfirmOrder resets this to 5, and each failed poll lowers it by one before the
	 * next poll is scheduled. Starting at 5, a poll is scheduled after the count drops to 4, 3, 2
	 * and 1 and stops at 0, so there are at most five polls in all.
	 */
	private int retryCount = 5;

	/**
	 * The nested holder class is initialized on the first call to getInstance, and the JVM makes
	 * that initialization happen once even when several threads call it.
	 */
	private static class InstanceHolder {
		public static ChinaUnicomUtils instance = new ChinaUnicomUtils();
	}

	public static ChinaUnicomUtils getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The constructor is public, so an instance built directly has its own cache, token and retry
	 * state, separate from the shared one.
	 */
	public ChinaUnicomUtils() {
		userStateCache = new HashMap<>();
	}

	/**
	 * Picks httpPostTool or httpGetTool in the senders. A sender given neither value leaves the
	 * result null, which maps to maintenanceResult.
	 */
	private enum HttpMethod {
		GET,
		POST;
	}

	/**
	 * unknown makes checkCailingAndVip query the subscribed products. open and close are served
	 * from the cache without a request.
	 */
	private enum VipState {
		unknown, // 还没有获取过
		open,    // 已开通
		close   // 未开通
	}

    /**
     * The same instance goes to every caller that hits a failure. It is a plain BaseResult, so the
     * instanceof checks in cacheAndLogResult never copy it into the cache.
     */
    private static final RequstResult.BaseResult maintenanceResult = new RequstResult.BaseResult("-1", "对不起，中国联通的彩铃服务正在进行系统维护，请谅解");
    private static final RequstResult.BaseResult networkErrorResult = new RequstResult.BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");

    /**
     * Returns true in every case, whatever setSupportCucc stored.
     */
    public boolean isSupportCucc() {
	    return true;
    }

    /**
     * Keyed by the phone number from the logged-in user's UserInfo, not by the phoneNumber field.
     * Entries are added and changed by cacheAndLogResult and handleOpenVipResult, and they live
     * only as long as this instance does.
     */
    private HashMap<String, UserStateCache> userStateCache;

	private String getConfirmUrl() {
	    if (confirmUrl == null) {
            confirmUrl = "https://vip.app-host.example/cailing/vip/smartvip/cucc/confirmresult.html";
        }
		return confirmUrl;
    }

	/**
	 * An inner, non-static class, so each entry belongs to the instance that created it. A fresh
	 * entry starts as unknown with status "-1", which forces both checks in queryCailingAndVip
	 * onto the network.
	 */
	private class UserStateCache {
		public VipState vipState = VipState.unknown;
		public String cailingStatus = "-1";

		/**
		 * Only "0", "2" and "4" count as active. For example, a cached "2" skips the
		 * qryUserBasInfo request, while "1" or the initial "-1" triggers it again on every check.
		 */
		public boolean isCailingActive() {
			return cailingStatus.equals("0") || cailingStatus.equals("2") || cailingStatus.equals("4");
		}
	}

	/**
	 * The local list is empty, so the default slash-separated list is always the one tested. The
	 * province code passes if the list contains "all" or contains the code as a substring. For
	 * example, "34" returns true and "99" returns false.
	 */
	public boolean isInQualifiedArea(String provinceCode) {
	    String qualifiedArea = ""; // 支持彩铃的省份编码
		if (TextUtils.isEmpty(qualifiedArea)) {
			qualifiedArea = "11/13/17/18/19/30/31/34/36/38/50/51/70/75/76/79/81//85/87/88/89/97"; // 为空时使用此默认值
		}

		if (qualifiedArea.contains("all")
				|| qualifiedArea.contains(provinceCode)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An input of exactly 11 characters gives the fixed prefix followed by its last 10 characters,
	 * dropping the first. Any other length gives an empty string, and a null input throws
	 * NullPointerException.
	 */
	public static String getFreeToneId(String phoneNumber) {
		if (phoneNumber.length() == 11) {
			return "917890004860" + phoneNumber.substring(1);
		} else {
			return "";
		}
	}

	public void setPhone(String phone) {
		this.phoneNumber = phone;
	}

	public void setSupportCucc(boolean isCuccSupport, String provinceId, String provinceName) {
		this.cuccSupported = isCuccSupport;
		if (cuccSupported) {
			HashMap<String, String> map = new HashMap<>();
			map.put("provinceId", provinceId);
			map.put("provinceName", provinceName);
		}
	}

	/**
	 * 订购包月彩铃
	 *
	 * @param toneID         彩铃 ID
	 * @param requestHandler
	 */
	public void buyVipTone(String toneID, String freeCode, String tag, final RequestHandler requestHandler) {
		// parseResponse turns the reply into a plain BaseResult. cacheAndLogResult reports it
		// under cu_buy_tone with the caller's tag.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 号码
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		// 彩铃类型(包月彩铃)
		nvps.add(new BasicNameValuePair("toneType", "1"));
		// 彩铃 ID
		nvps.add(new BasicNameValuePair("toneID", toneID));
		// 定制产品ID
		nvps.add(new BasicNameValuePair("sP_ProductID", "7000100301"));
		// 操作类型
		nvps.add(new BasicNameValuePair("oprType", "00"));
		// 产品ID
		nvps.add(new BasicNameValuePair("productId", melnodexProductId));
		// 赠送码
		nvps.add(new BasicNameValuePair("contentId", freeCode));

		sendRequest(nvps, buyVipTone, requestHandler, tag, HttpMethod.GET);
	}


    /**
     * 购买包月彩铃(5G)
     * @param ringId 彩铃id
     * @param tag 统计用的
     * @param requestHandler 结果回调
     */
	public void buyVipTone5G(String ringId, String tag, final RequestHandler requestHandler) {
		// The request carries no query parameters, and the phone number and ring id travel in a
		// JSON body sent by POST. The reply becomes an OrderToneResult5G holding orderId and is
		// reported under cu_buy_tone_5g.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"phoneNumber\":\"").append(phoneNumber).append("\", ");
		sb.append("\"ringId\":\"").append(ringId).append("\"");
		sb.append("}");
		DDLog.d(TAG, "buyVipTone5G, json:" + sb.toString());

		sendRequestWithBody(nvps, buyTone5G, sb.toString(), requestHandler, tag, HttpMethod.POST);
	}

	/**
	 * 二次确认的订购包月彩铃
	 *
	 * @param toneID         彩铃 ID
	 * @param requestHandler
	 */
	public void buyVipToneWithSecondConfirm(String toneID, String tag, final RequestHandler requestHandler) {
		// The reply is parsed as an OrderToneResult with confirmUrl and orderId. That orderId can
		// then be polled through qrySecondConfirmOrder with ORDERTYPE_RING.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 订单类型
		nvps.add(new BasicNameValuePair("orderType", "3"));
		// 彩铃类型(包月彩铃)
		nvps.add(new BasicNameValuePair("toneType", "1"));
		// 彩铃 ID
		nvps.add(new BasicNameValuePair("toneId", toneID));
		// 手机号
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		// 订购方式
		nvps.add(new BasicNameValuePair("orderMethod", "05"));
		// 定制产品ID
		nvps.add(new BasicNameValuePair("productId", "4900161300"));
		// 操作类型
		nvps.add(new BasicNameValuePair("oprType", "00"));
		// 订购完成跳转地址
		nvps.add(new BasicNameValuePair("redirectUrl", getConfirmUrl()));

		sendRequest(nvps, buyToneSecondConfirm, requestHandler, tag, HttpMethod.GET);
	}

	/**
	 * 查询用户的彩铃基础业务状态、已订购产品、网络类型和归属地
	 *
	 * @param requestHandler
	 */
	public void checkCailingAndVip(final RequestHandler requestHandler) {
		// The two parameter lists are identical but kept separate, because each list goes to a
		// different request inside queryCailingAndVip. Both carry the phoneNumber field, while
		// that method's network-type and location queries use the logged-in user's phone.
		DDLog.d(TAG, "checkCailingAndVip");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 手机号
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));

		List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
		// 手机号
		nvps2.add(new BasicNameValuePair("callNumber", phoneNumber));

		queryCailingAndVip(nvps, nvps2, "&phone=" + phoneNumber, requestHandler);
	}

	/**
	 * 联通用户的关闭彩铃基础业务
	 *
	 * @param requestHandler
	 */
	public void closeAccount(final RequestHandler requestHandler) {
		// Uses accessToken, which this class sets only while parsing a codeAuthToken reply. A
		// successful reply resets the cached base status in cacheAndLogResult.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", accessToken));
		// 业务类型
		nvps.add(new BasicNameValuePair("serviceType", "0"));
		// 关闭彩铃基础业务
		sendRequestDefaultTag(nvps, closeAccount, requestHandler, HttpMethod.GET);
	}

	/**
	 * 联通用户的短信验证码登录
	 *
	 * @param phone         联通用户的手机号码
	 * @param verifyCode    短信验证码
	 * @param requestHandler 验证用户的验证码是否准确
	 */
	public void codeLogin(final String phone, final String verifyCode, final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("callNumber", phone));
		nvps.add(new BasicNameValuePair("verifyCode", verifyCode));
		// Sends the phone passed in rather than the phoneNumber field and reports under
		// cu_code_login. The reply carries only a code and message, and no token is stored from
		// it.
		sendRequest(nvps, codeLogin, requestHandler, "&phone=" + phone, HttpMethod.GET);
	}

	/**
	 * 联通用户的删除彩铃
	 *
	 * @param toneID         彩铃 ID
	 * @param requestHandler
	 */
	public void delTone(String toneID, final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 号码
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		// 彩铃类型(包月彩铃)
		nvps.add(new BasicNameValuePair("toneType", "1"));
		// 彩铃 ID
		nvps.add(new BasicNameValuePair("toneID", toneID));
		// 操作类型
		nvps.add(new BasicNameValuePair("oprType", "00"));
		// The reply is a plain BaseResult. cacheAndLogResult has no delTone branch, so nothing is
		// reported and no cache entry changes.
		sendRequest(nvps, delTone, requestHandler, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * 获取UniKey
	 *
	 * @param requestHandler 用于获取用户的UniKey
	 */
	public void genUniKey(final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Sent with no parameters. parseResponse reads the unikey field into
		// GenUniKeyResult.uniKey, the kind of value qryUserMobile takes as input.
		sendRequestDefaultTag(nvps, genUnikey, requestHandler, HttpMethod.GET);
	}

	/**
	 * 发送短信验证码
	 *
	 * @param phone          联通用户的手机号码
	 * @param requestHandler 结果回调
	 */
	public void sendLoginCode(final String phone, final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("callNumber", phone));
		// Uses the phone passed in rather than the phoneNumber field. The outcome is reported
		// under cu_send_login_code.
		sendRequest(nvps, sendLoginCode, requestHandler, "&phone=" + phone, HttpMethod.GET);
	}

	/**
	 * 联通用户的打开彩铃基础业务
	 *
	 * @param requestHandler
	 */
	public void openAccount(String tag, final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 号码
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		// 打开彩铃基础业务
		sendRequest(nvps, openAccount, requestHandler, tag, HttpMethod.GET);
	}

    /**
     * 根据id查询彩铃
     * @param ringId
     * @param requestHandler
     */
    public void qryRingById(String ringId, final RequestHandler requestHandler) {
	    List<NameValuePair> nvps = new ArrayList<>();
	    nvps.add(new BasicNameValuePair("ringId", ringId));
	    // Uses the empty default tag. The reply becomes a QryRingByIdResult whose info object
	    // always exists, and its fields stay unset when the reply has no ring object.
	    sendRequestDefaultTag(nvps, qryRingById, requestHandler, HttpMethod.GET);
    }

    /**
     * Blocks on the network, so it must run off the main thread. It returns null for an empty
     * reply, an unparsable reply, a reply of the wrong type or any exception, and it does not go
     * through cacheAndLogResult.
     */
    public RequstResult.QryRingByIdResult qryRingByIdSync(String ringId) {
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("ringId", ringId));
        try {
            String result = HttpUtils.httpGetTool(nvps, qryRingById);
            if (result != null) {
                RequstResult.BaseResult response = parseResponse(result, qryRingById);
                if (response != null && response instanceof RequstResult.QryRingByIdResult) {
                    return (RequstResult.QryRingByIdResult) response;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 二次确认订单查询
     *
     * @param orderId
     * @param orderType
     * @param param1
     * @param tag
     */
    public void qrySecondConfirmOrder(String orderId, int orderType, String param1, String tag) {
        // The Handler is built with the calling thread's Looper, so this must be called on a
        // thread that has one, such as the main thread. For any other order type no new handler is
        // made, and one left from an earlier call stays in place.
        if (orderType == ORDERTYPE_VIP || orderType == ORDERTYPE_RING) {
            retryCount = 5;
            retryHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == initialValue) {
                        pollSecondConfirmOrder(orderId, orderType, param1, tag);
                    }
                }
            };
        }
	    // The first poll runs at once. Only its failures reach retryQryVipOrder, which schedules
	    // the next poll.
	    pollSecondConfirmOrder(orderId, orderType, param1, tag);
    }

	/**
	 * 联通用户的已开通产品列表查询
	 *
	 * @param requestHandler
	 */
	public void qrySubedProducts(final RequestHandler requestHandler) {
		// 创建一个 NameValuePair 的 List 集合，用于存放请求参数
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 号码
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));

		// A successful reply sets the cached VIP state to open or close, depending on whether
		// melnodexProductId was found, and reports under cu_qry_subed_products.
		sendRequest(nvps, qrySubedProducts, requestHandler, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * 查询用户的彩铃设置
	 */
	public void qryToneSet(final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		nvps.add(new BasicNameValuePair("showNum", "100"));
		nvps.add(new BasicNameValuePair("pageNo", "0"));
		nvps.add(new BasicNameValuePair("oprType", "00"));
		sendRequest(nvps, qryToneSet, requestHandler, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * This is the blocking form of qryToneSet with the same parameters. Unlike qryRingByIdSync it
	 * never returns null: an empty or unparsable reply gives maintenanceResult and an exception
	 * gives networkErrorResult. It also reports through cacheAndLogResult.
	 */
	public RequstResult.BaseResult qryToneSetSync() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		nvps.add(new BasicNameValuePair("showNum", "100"));
		nvps.add(new BasicNameValuePair("pageNo", "0"));
		nvps.add(new BasicNameValuePair("oprType", "00"));
		RequstResult.BaseResult response;
		try {
			String result = HttpUtils.httpGetTool(nvps, qryToneSet);
			if (result != null) {
				response = parseResponse(result, qryToneSet);
				if (response == null) {
					response = maintenanceResult;

				}
			} else {
				response = maintenanceResult;
			}

		} catch (Exception e) {
			e.printStackTrace();
			response = networkErrorResult;
		}

		cacheAndLogResult(qryToneSet, response, "&phone=" + phoneNumber);
		return response;
	}

	/**
	 * 获取用户的彩铃基础业务状态
	 *
	 * @param requestHandler
	 */
	public void qryUserBasInfo(final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));

		// A successful UserBaseInfoResult stores its userStatus in the cache, and the outcome is
		// reported under cu_qry_user_basinfo.
		sendRequest(nvps, qryUserBasInfo, requestHandler, "&phone=" + phoneNumber, HttpMethod.GET);
	}

	/**
	 * 查询用户的彩铃盒信息
	 *
	 * @param requestHandler
	 */
	public void qryUserBox(final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 号码
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		// 返回结果分页显示（显示条数）
		nvps.add(new BasicNameValuePair("showNum", "50"));
		// 返回结果分页显示（页码）
		nvps.add(new BasicNameValuePair("pageNo", "0"));
		// The reply is parsed by the same case as qryUserTone, reading the ringConciseInfos array.
		// No cacheAndLogResult branch handles qryUserBox.
		sendRequestDefaultTag(nvps, qryUserBox, requestHandler, HttpMethod.GET);
	}

	/**
	 * 设置彩铃
	 *
	 * @param toneID         彩铃 ID
	 * @param isSet          true 设置彩铃，false 取消彩铃
	 * @param settingID      彩铃组信息
	 * @param requestHandler
	 */
	public void setTone(String toneID, boolean isSet, String settingID, final RequestHandler requestHandler) {
		// The operation type and the settingID in the body follow isSet. true sends operType "2"
		// with the caller's settingID, and false sends operType "1" with a fixed all-zero
		// settingID.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 号码
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		// 操作类型
		if (isSet) {
			nvps.add(new BasicNameValuePair("operType", "2")); // 设置彩铃
		} else {
			nvps.add(new BasicNameValuePair("operType", "1")); // 取消彩铃
		}

		// The body is a "setting=" prefix followed by a JSON-like object built by string appends.
		// It is passed as the body string to httpPostTool.
		StringBuilder sb = new StringBuilder();
		sb.append("setting=");
		sb.append("{");
		sb.append("\"settingObjType\":\"1\",  ");
		sb.append("\"timeType\":\"0\",  ");
		sb.append("\"startTime\":\"0\",  ");
		if (isSet) {
			sb.append("\"settingID\":\"").append(settingID).append("\",  "); // 设置彩铃
		} else {
			sb.append("\"settingID\":\"0000000000\",  "); // 取消彩铃
		}
		sb.append("\"endTime\":\"0\",  ");
		sb.append("\"toneType\":\"0\",  ");
		sb.append("\"toneID\":\"").append(toneID).append("\"");
		sb.append("}");
		DDLog.d(TAG, "setTone, json:" + sb.toString());
		sendRequestWithBody(nvps, setTone, sb.toString(), requestHandler, "&phone=" + phoneNumber, HttpMethod.POST);
	}

    /// 订购包月产品
	public void subProduct(String tag, final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Sends accessToken, which is filled only while a codeAuthToken reply is parsed. A
		// successful reply marks the cached VIP state as open.
		nvps.add(new BasicNameValuePair("access_token", this.accessToken));
		nvps.add(new BasicNameValuePair("productId", melnodexProductId));

		sendRequest(nvps, subProduct, requestHandler, tag, HttpMethod.GET);
	}

	/**
	 * 订购包月产品，二次确认
	 */
	public void subProductWithSecondConfirm(final String tag, @NonNull final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 订单类型
		nvps.add(new BasicNameValuePair("orderType", "1"));
		// 产品id
		nvps.add(new BasicNameValuePair("productId", "4900161300"));
		// 手机号
		nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
		// 跳转链接
		nvps.add(new BasicNameValuePair("redirectUrl", getConfirmUrl()));
		// 订购方式
		nvps.add(new BasicNameValuePair("orderMethod", "05"));

		DDLog.d(TAG, "subProductWidthSecondConfirm: callNumber - " + phoneNumber);

		// The reply is parsed as a SubProcuctResult with confirmUrl and orderId. That orderId can
		// be polled with ORDERTYPE_VIP.
		sendRequest(nvps, subProductSecondConfirm, requestHandler, tag, HttpMethod.GET);
	}

	/**
	 * 取消订购包月产品
	 *
	 * @param requestHandler
	 */
	public void unSubProduct(final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("callNumber", this.phoneNumber));
		nvps.add(new BasicNameValuePair("productId", melnodexProductId));

		// No cacheAndLogResult branch handles unSubProduct, so a successful reply leaves the
		// cached VIP state unchanged.
		sendRequestDefaultTag(nvps, unSubProduct, requestHandler, HttpMethod.GET);
	}

	/**
	 * 联通彩铃上传函数
	 */
	public void uploadRing(boolean reBuy, String ringName, String ringId,
						   String cucccId, String ftpPath, String ringName2, String ringSinger,
						   String tag,
						   final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 彩铃类型
		nvps.add(new BasicNameValuePair("toneType", "2"));
		// 操作类型（1 上传发布，2 删除彩铃，4 重新上传）
		if (reBuy) {
			nvps.add(new BasicNameValuePair("operType", "4"));
		} else {
			nvps.add(new BasicNameValuePair("operType", "1"));
		}
		// 彩铃 ID
		nvps.add(new BasicNameValuePair("ringID", ringId));
		// 入网号码
		nvps.add(new BasicNameValuePair("accountID", cucccId));
		// 文件名称（ftp路径 彩铃文件名称）
		nvps.add(new BasicNameValuePair("fileName", ringName2));
		// ftp 路径
		nvps.add(new BasicNameValuePair("ftpPath", ftpPath));
        String ftpIp = TextUtils.isEmpty("") ? "10.123.254.218" : "";
		// ftpIp 地址
		nvps.add(new BasicNameValuePair("ftpIP", ftpIp));
		// ftp 用户名
		nvps.add(new BasicNameValuePair("ftpUser", "ringdiy"));
		// ftp 密码
		nvps.add(new BasicNameValuePair("ftpPwd", "YOUR_FTP_PASSWORD"));
		// 有效日期
		nvps.add(new BasicNameValuePair("valiDate", "2018.10.23"));
		// 资费
		nvps.add(new BasicNameValuePair("tonePrice", "0"));
        String spProductId = TextUtils.isEmpty("") ? "7000102100" : "";
		// 彩铃所属的提供商
		nvps.add(new BasicNameValuePair("SP_ProductID", spProductId));
        String spId = TextUtils.isEmpty("") ? "90115000" : "";
		// 彩铃发布的平台
		nvps.add(new BasicNameValuePair("spID", spId));
        String cpId = TextUtils.isEmpty("") ? "96580000" : "";
		// 彩铃提供者
		nvps.add(new BasicNameValuePair("cpID", cpId));
		// 彩铃名称
		nvps.add(new BasicNameValuePair("toneName", ringName));
		// 彩铃歌手
		nvps.add(new BasicNameValuePair("singerName", ringSinger));

		// The outcome is reported under cu_upload_ring with the caller's tag.
		sendRequest(nvps, uploadRing, requestHandler, tag, HttpMethod.GET);
	}

	/**
	 * 删除上传彩铃
	 */
	public void uploadRingDel(String ringName, String ringId,
							  String cucccId, String tag,
							  final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 彩铃类型
		nvps.add(new BasicNameValuePair("toneType", "2"));
		// 操作类型（1 上传发布，2 删除彩铃，4 重新上传）
		nvps.add(new BasicNameValuePair("operType", "2"));
		// 彩铃 ID
		nvps.add(new BasicNameValuePair("ringID", ringId));
		// 入网号码
		nvps.add(new BasicNameValuePair("accountID", cucccId));
		// 文件名称（ftp路径 彩铃文件名称）
		nvps.add(new BasicNameValuePair("fileName", ""));
		// ftp 路径
		nvps.add(new BasicNameValuePair("ftpPath", ""));
		// ftpIp 地址
		nvps.add(new BasicNameValuePair("ftpIP", ""));
		// ftp 用户名
		nvps.add(new BasicNameValuePair("ftpUser", ""));
		// ftp 密码
		nvps.add(new BasicNameValuePair("ftpPwd", ""));
		// 有效日期
		nvps.add(new BasicNameValuePair("valiDate", "2018.10.23"));
		// 资费
		nvps.add(new BasicNameValuePair("tonePrice", "0"));
        String spProductId = TextUtils.isEmpty("") ? "7000102100" : "";
		// 彩铃所属的提供商
		nvps.add(new BasicNameValuePair("SP_ProductID", spProductId));
        String spId = TextUtils.isEmpty("") ? "90115000" : "";
		// 彩铃发布的平台
		nvps.add(new BasicNameValuePair("spID", spId));
        String cpId = TextUtils.isEmpty("") ? "96580000" : "";
		// 彩铃提供者
		nvps.add(new BasicNameValuePair("cpID", cpId));
		// 彩铃名称
		nvps.add(new BasicNameValuePair("toneName", ringName));
		// 彩铃歌手
		nvps.add(new BasicNameValuePair("singerName", ""));

		// Posts to the uploadRing path, so its outcome is also reported under cu_upload_ring.
		sendRequest(nvps, uploadRing, requestHandler, tag, HttpMethod.GET);
	}

	public void qryUserMobile(String unikey, final RequestHandler requestHandler) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("unikey", unikey));
        // parseResponse reads the mobile, imsi, rateType and APN fields from the reply. The empty
        // default tag is used.
        sendRequestDefaultTag(nvps, qryUserMobile, requestHandler, HttpMethod.GET);
	}

	public void qryUserInfo(String phoneNumber, final RequestHandler requestHandler) {

	    // A cached network type for the given phone answers at once. Otherwise the result of the
	    // request is stored by cacheAndLogResult under the logged-in user's phone number.
	    final String netTypeKey = phoneNumber + "_netType";
        String netType = SharedPref.loadPrefString(BaseApplication.getContext(), netTypeKey, "");
        if (!TextUtils.isEmpty(netType)) {
            RequstResult.UserNetTypeResult res = new RequstResult.UserNetTypeResult();
            res.resCode = "000000";
            res.resMsg = "成功";
            res.netType = netType;
            DDLog.d(TAG, "从缓存获取网络类型， netType:" + netType);
            // This cached answer is delivered synchronously on the caller's thread, while a
            // network answer arrives from a DDThreadPool thread.
            requestHandler.sendResponseMessage(res);
            return;
        }
        DDLog.d(TAG, "去联通查询网络类型");

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
        sendRequest(nvps, queryUserInfo, requestHandler, "&phone=" + this.phoneNumber, HttpMethod.GET);
    }

    public void qryUserLocation(String phoneNumber, final RequestHandler requestHandler) {
	    DDLog.d(TAG, "qryUserLocation");
        final String provinceNameKey = phoneNumber + "_provinceName";
        final String provinceIdKey = phoneNumber + "_provinceId";
        String provinceName = SharedPref.loadPrefString(BaseApplication.getContext(), provinceNameKey, "");
        String provinceId = SharedPref.loadPrefString(BaseApplication.getContext(), provinceIdKey, "");
        // Whether the cache counts as a hit depends only on provinceId. A cached name with no id
        // still sends the request.
        if (!TextUtils.isEmpty(provinceId)) {
            RequstResult.UserLocationResult res = new RequstResult.UserLocationResult();
            res.resCode = "000000";
            res.resMsg = "成功";
            res.provinceId = provinceId;
            res.provinceName = provinceName;
            DDLog.d(TAG, "从缓存获取归属地， provinceId:" + res.provinceId);
            requestHandler.sendResponseMessage(res);
            return;
        }
        DDLog.d(TAG, "从联通查询归属地");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("callNumber", phoneNumber));
        sendRequest(nvps, qryUserLocation, requestHandler, "&phone=" + this.phoneNumber, HttpMethod.GET);
    }

	/**
	 * Parses a fixed sample string and reads each field into locals. Nothing is returned or
	 * stored, and a JSONException is only printed.
	 */
	public void testJson() {
		String jsonString = "{   \"phone\" : [\"12345678\", \"87654321\"]," +
				"   \"name\" : \"sample_user\"," +
				"   \"age\" : 100," +
				"   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" }," +
				"   \"married\" : false" +
				"}";
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();
			JSONObject address = jsonObject.getJSONObject("address");
			boolean single = jsonObject.getBoolean("married");
			JSONArray phones = jsonObject.getJSONArray("phone");
			String name = jsonObject.getString("name");
			int age = jsonObject.getInt("age");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * private function
     */
	private void updateLocalVipState() {
		// Marks the current user with VIP type 3 and the phoneNumber field. A user who is not
		// logged in is turned into a phone login with uid "phone_" plus the number and login
		// status 1.
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		userInfo.setVipType(3);
		userInfo.setPhoneNum(phoneNumber);
		if (!userInfo.isLogin()) {
			userInfo.setUserName(phoneNumber);
			userInfo.setUid("phone_" + phoneNumber);
			userInfo.setLoginStatus(1);
			// The user info is saved before the observers are notified, so onLogin and
			// onStateChange read the updated profile.
			ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
				@Override
				public void call() {
					ob.onLogin(1, true, "", "");
				}
			});
		} else {
			ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
		}

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
			@Override
			public void call() {
				ob.onStateChange();
			}
		});
	}

	/**
	 * 二次确认结果轮询
	 *
	 * @param orderId
	 * @param orderType
	 * @param param1
	 * @param tag
	 */
	private void pollSecondConfirmOrder(final String orderId, final int orderType, final String param1, String tag) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("orderId", orderId));

		// Each poll makes a new RequestHandler whose callbacks capture this order's id, type,
		// param1 and tag.
		sendRequest(nvps, qryOrderSecondConfirm, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult response) {
				super.onFailure(response);
				if (response != null) {
					DDLog.d(TAG, "onFailure: " + response.resCode + " , resmsg:" + response.resMsg);
					// Both order types are retried the same way. A null response does not retry,
					// so polling stops there.
					if (orderType == ORDERTYPE_VIP) {
						// 重新轮询
						retryQryVipOrder();
					} else if (orderType == ORDERTYPE_RING) {
						// 重新轮询
						retryQryVipOrder();
					}
				}
			}

			@Override
			public void onSuccess(RequstResult.BaseResult response) {
				super.onSuccess(response);
				if (response != null) {
					DDLog.d(TAG, "onSuccess: " + response.resCode + " , resmsg:" + response.resMsg);
					// A VIP order updates the cache and profile and reports, while a ring order
					// only logs the ring action. Both stop further polls.
					if (orderType == ORDERTYPE_VIP) {
						handleOpenVipResult(response, tag);
						reportOpenVip(param1);
						stopRetry();
					} else if (orderType == ORDERTYPE_RING) {
						UserLog.logRingAction(param1, 6, tag);
						stopRetry();
					}
				}
			}
		}, tag, HttpMethod.GET);
	}

	/**
	 * Does nothing when no retry handler exists. Otherwise it lowers retryCount and posts the
	 * initialValue message 10 seconds later, or stops once the count reaches zero.
	 */
	private void retryQryVipOrder() {
		if (retryHandler != null) {
			retryCount--;
			DDLog.d(TAG, "reQryVipOrder: " + retryCount);
			if (retryCount > 0) {
				retryHandler.sendEmptyMessageDelayed(initialValue, 10 * 1000L); // 10s
			} else {
				stopRetry();
			}
		}
	}

	private void stopRetry() {
		if (retryHandler != null) {
			// Removing every pending message before clearing the field keeps an already scheduled
			// poll from running after success or after the last retry.
			retryHandler.removeCallbacksAndMessages(null);
			retryHandler = null;
		}
	}

	/**
	 * The login type maps 1, 2, 3 and 5 to a third-party label, and any other type leaves it
	 * empty. The report runs on DDThreadPool.
	 */
	private void reportOpenVip(final String ringId) {
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        final String newImsi = CommonUtils.getIMSI();
        final String st = CommonUtils.getServiceType().toString();
        String tmpThirdPartId = "";
        // 登录方式
        switch (userInfo.getLoginType()) {
            case 1:
                tmpThirdPartId = "phone";
                break;
            case 2:
                tmpThirdPartId = "qq";
                break;
            case 3:
                tmpThirdPartId = "weibo";
                break;
            case 5:
                tmpThirdPartId = "weixin";
                break;
        }

		StringBuilder sb = new StringBuilder();
		sb.append("&newimsi=").append(newImsi)
				.append("&phone=").append(phoneNumber)
				.append("&st=").append(st)
				.append("&3rd=").append(tmpThirdPartId)
				.append("&rid=").append(ringId)
				.append("&viptype=").append("cu_open_vip");
		final String reqParam = sb.toString();
		final String reqType = "&type=openvip";
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				// One retry is made when the first answer is not "ok", compared without regard to
				// case, so at most two GETs are sent.
				String res = HttpRequest.httpGet(reqType, reqParam);
				if (!"ok".equalsIgnoreCase(res)) {
					res = HttpRequest.httpGet(reqType, reqParam);
				}
				DDLog.d(TAG, "open vip report res:" + res);
			}
		});
    }

	private void handleOpenVipResult(RequstResult.BaseResult response, String tag) {
		// The cache key comes from the logged-in user's phone, not the phoneNumber field. A failed
		// result shows a toast with resMsg and is reported under cu_open_vip.
		String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();

		HashMap<String, String> map = new HashMap<>();
		if (response.isSucceed()) {
			UmengEvent.logOpenColorRingtoneVipResult("cu", "success");
			map.put("res", "success");
			reportCuccLog("cu_open_vip", "success", tag);
			// 更新缓存
			if (userStateCache.get(phoneNum) != null) {
				userStateCache.get(phoneNum).vipState = VipState.open;
			} else {
				UserStateCache cache = new UserStateCache();
				cache.vipState = VipState.open;
				userStateCache.put(phoneNum, cache);
			}
			updateLocalVipState();
		} else {
			KwToast.show("开通失败：" + response.resMsg);
			map.put("res", response.toString());
			reportCuccLog("cu_open_vip", "fail, " + response.toString(), tag);
		}
	}

    /**
     *
     * private function
     *
     */
    private RequstResult.BaseResult parseResponse(String result, String url) {
        // Returns null for a null or empty reply, for JSON that does not parse, and for any path
        // without a case below. The senders turn each of these into maintenanceResult.
        DDLog.d(TAG, "content:" + result);
        if (result == null || result.equals("")) {
            return null;
        }

        JSONTokener jsonTokener = new JSONTokener(result);
        JSONObject jsonObject;
        try {
            // A top-level value that is not a JSON object makes this cast throw
            // ClassCastException. It is not caught here, and the callers' catch turns it into
            // networkErrorResult.
            jsonObject = (JSONObject) jsonTokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        switch (url) {
            case genUnikey: {
                RequstResult.GenUniKeyResult res = new RequstResult.GenUniKeyResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.uniKey = jsonObject.optString("unikey");
                return res;
            }

            case qryUserMobile: {
                RequstResult.QryUserMobile res = new RequstResult.QryUserMobile();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.imsi = jsonObject.optString("imsi");
                res.mobile = jsonObject.optString("mobile");
                res.rateType = jsonObject.optString("rateType");
                res.apn = jsonObject.optString("APN");
                return res;
            }

            case sendLoginCode: {
                RequstResult.BaseResult res = new RequstResult.BaseResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                return res;
            }

            case codeLogin: {
                RequstResult.BaseResult res = new RequstResult.BaseResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                return res;
            }

            case codeAuthToken: {
                RequstResult.AuthTokenResult res = new RequstResult.AuthTokenResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                JSONObject tokenObj = jsonObject.optJSONObject("token");
                if (tokenObj != null) {
                    res.token = tokenObj.optString("access_token");
                    // Parsing a token reply also updates the shared accessToken and saves it in
                    // SharedPref under "accesstoken", which subProduct and closeAccount send
                    // later.
                    accessToken = res.token;
                    SharedPref.savePrefString(BaseApplication.getContext(), "accesstoken", accessToken);
                }
                return res;
            }

            case qryUserBasInfo: {
                RequstResult.UserBaseInfoResult res = new RequstResult.UserBaseInfoResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                JSONObject userInfoObj = jsonObject.optJSONObject("userInfo");
                if (userInfoObj != null) {
                    res.userStatus = userInfoObj.optString("userStatus");
                }
                return res;
            }

            case qryToneSet: {
                RequstResult.QryToneSetResult res = new RequstResult.QryToneSetResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.totalCount = jsonObject.optInt("totalCount");
                JSONArray array = jsonObject.optJSONArray("userToneSettingInfos");
                // settings stays unset when the array is missing or empty, so readers must check
                // for null rather than for a zero length.
                if (array != null && array.length() > 0) {
                    res.settings = new RequstResult.UserToneSettingInfo[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            RequstResult.UserToneSettingInfo settingInfo = new RequstResult.UserToneSettingInfo();
                            settingInfo.settingID = obj.optString("settingID");
                            settingInfo.settingObjType = obj.optString("settingObjType");
                            settingInfo.toneID = obj.optString("toneID");
                            settingInfo.toneType = obj.optString("toneType");
                            settingInfo.timeType = obj.optString("timeType");
                            res.settings[i] = settingInfo;
                        } else {
                            // A non-object array entry becomes an empty setting, so each index
                            // matches its position in the reply.
                            res.settings[i] = new RequstResult.UserToneSettingInfo();
                        }
                    }
                }
                return res;
            }

            // Both paths return the same ringConciseInfos shape, so they share one case.
            case qryUserTone:
            case qryUserBox: {
                RequstResult.QryUserToneResult res = new RequstResult.QryUserToneResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.totalCount = jsonObject.optInt("totalCount");
                JSONArray array = jsonObject.optJSONArray("ringConciseInfos");
                if (array != null && array.length() > 0) {
                    res.ringList = new RequstResult.RingConciseInfo[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject ringObj = array.optJSONObject(i);
                        if (ringObj != null) {
                            RequstResult.RingConciseInfo ringInfo = new RequstResult.RingConciseInfo();
                            ringInfo.ringID = ringObj.optString("ringID");
                            ringInfo.ringName = ringObj.optString("ringName");
                            ringInfo.ringPrice = ringObj.optString("ringPrice");
                            ringInfo.ringProvider = ringObj.optString("ringProvider");
                            ringInfo.ringSinger = ringObj.optString("ringSinger");
                            ringInfo.subcribeDate = ringObj.optString("subcribeDate");
                            ringInfo.validDate = ringObj.optString("validDate");
                            res.ringList[i] = ringInfo;
                        } else {
                            res.ringList[i] = new RequstResult.RingConciseInfo();
                        }
                    }
                }
                return res;
            }

            case openAccount:
            case closeAccount:
            case buyTone:
            case delTone:
            case buyVipTone:
            case unSubProduct:
            case uploadRing:
            case setTone:
            case subscribeCurrentFee:
                // 公用基础数据结构
                RequstResult.BaseResult baseResult = new RequstResult.BaseResult();
                baseResult.resCode = jsonObject.optString("returnCode");
                baseResult.resMsg = jsonObject.optString("description");
                return baseResult;

            case qryRingById: {
                RequstResult.QryRingByIdResult res = new RequstResult.QryRingByIdResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                // info is created before the ring object is checked, so callers always get a
                // non-null Ring.
                res.info = new RequstResult.Ring();
                JSONObject objRing = jsonObject.optJSONObject("ring");
                if (objRing != null) {
                    res.info.ringId = objRing.optString("ringId");
                    res.info.ringName = objRing.optString("ringName");
                    res.info.ringPrice = objRing.optString("ringPrice");
                    res.info.ringValidDate = objRing.optString("ringValidDate");
                    res.info.ringValidDays = objRing.optString("ringValidDays");
                    res.info.singerName = objRing.optString("singerName");
                    res.info.songId = objRing.optString("songId");
                    res.info.url = objRing.optString("url");
                }
                return res;
            }

            case queryUserInfo: {
                RequstResult.UserNetTypeResult res = new RequstResult.UserNetTypeResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.netType = jsonObject.optString("netType");
                return res;
            }

            case qryUserLocation: {
                RequstResult.UserLocationResult res = new RequstResult.UserLocationResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.provinceId = jsonObject.optString("provinceId");
                res.provinceName = jsonObject.optString("provinceName");
                return res;
            }

            case qrySubedProducts: {
                RequstResult.QrySubedProductResult res = new RequstResult.QrySubedProductResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                boolean isOpen = false;
                JSONArray jsonArray = jsonObject.optJSONArray("subedProducts");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject prodcutObj = jsonArray.optJSONObject(i);
                        if (prodcutObj != null) {
                            String pid = prodcutObj.optString("productId");
                            // The flag becomes true if any entry's productId equals
                            // melnodexProductId. A missing array or no match leaves it false.
                            if (pid != null && melnodexProductId.equals(pid)) {
                                isOpen = true;
                            }
                        }
                    }
                }
                // Set to false when subedProducts is missing or no entry matches.
                // cacheAndLogResult maps the flag to VipState.open or close.
                res.melnodexVipOpen = isOpen;
                return res;
            }

            case subProduct: {
                RequstResult.SubProcuctResult res = new RequstResult.SubProcuctResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                JSONObject obj = jsonObject.optJSONObject("product");
                if (obj != null) {
                    res.info = new RequstResult.ProductInfo();
                    res.info.productId = obj.optString("productId");
                    res.info.productName = obj.optString("productName");
                }
                return res;
            }

            case subProductSecondConfirm: {
                RequstResult.SubProcuctResult res = new RequstResult.SubProcuctResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.confirmUrl = jsonObject.optString("confirmUrl");
                res.orderId = jsonObject.optString("orderId");
                return res;
            }

            case buyToneSecondConfirm: {
                RequstResult.OrderToneResult res = new RequstResult.OrderToneResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                res.confirmUrl = jsonObject.optString("confirmUrl");
                res.orderId = jsonObject.optString("orderId");
                return res;
            }

            case buyTone5G: {
				// 5G彩铃购买返回包
				RequstResult.OrderToneResult5G res = new RequstResult.OrderToneResult5G();
				res.resCode = jsonObject.optString("returnCode");
				res.resMsg = jsonObject.optString("description");
				res.orderId = jsonObject.optString("orderId");
                return res;
            }

            case qryOrderSecondConfirm: {
                RequstResult.BaseResult res = new RequstResult.BaseResult();
                res.resCode = jsonObject.optString("returnCode");
                res.resMsg = jsonObject.optString("description");
                return res;
            }

            // Falls through to the null return after logging the path.
            default:
                DDLog.d(TAG, "not support method : " + url);
                break;
        }

        return null;
    }

    /**
     * Same flow as sendRequest, except that a POST also sends jsonStr as the body. A GET ignores
     * jsonStr.
     */
    private void sendRequestWithBody(final List<NameValuePair> nvps, final String url, final String jsonStr, final RequestHandler requestHandler, final String tag, final HttpMethod method) {
        final String path = url;
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                RequstResult.BaseResult response;
                try {
                    if (method.equals(HttpMethod.POST)) {
                        result = HttpUtils.httpPostTool(nvps, jsonStr, path);
                    } else if (method.equals(HttpMethod.GET)) {
                        result = HttpUtils.httpGetTool(nvps, path);
                    }

                    if (result != null) {
                        response = parseResponse(result, path);
                        if (response == null) {
                            response = maintenanceResult;
                        }
                    } else{
                        response = maintenanceResult;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = networkErrorResult;
                }

                cacheAndLogResult(path, response, tag);

                // The handler is called on the pool thread, after cacheAndLogResult has updated
                // the cache for this reply.
                requestHandler.sendResponseMessage(response);
            }
        });
    }

    private void queryCailingAndVip(final List<NameValuePair> nvpsCailing, final List<NameValuePair> nvpsVip, final String tag, final RequestHandler requestHandler) {
		// Read on the calling thread before the task starts. It is used as the cache key and as
		// callNumber for the network-type and location queries.
		String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				RequstResult.CuCheckCailingAndVipResult res = new RequstResult.CuCheckCailingAndVipResult();
				res.resCode = "000000";
				res.resMsg = "成功";
				UserStateCache cache = userStateCache.get(phoneNum);

                try {
                    // 彩铃基础业务状态
                    if (cache == null || !cache.isCailingActive()) {
                        String result;
                        RequstResult.BaseResult response;
                        result = HttpUtils.httpGetTool(nvpsCailing, qryUserBasInfo);
                        if (result != null) {
                            response = parseResponse(result, qryUserBasInfo);
                            if (response != null) {
                                res.cailingResult = response;
                            } else {
                                res.cailingResult = maintenanceResult;
                            }
                        } else {
                            res.cailingResult = maintenanceResult;
                        }
                        DDLog.d(TAG, "从联通获取彩铃基础业务状态， res:" + res.cailingResult.toString());
                        cacheAndLogResult(qryUserBasInfo, res.cailingResult, tag);
                    } else {
                        RequstResult.UserBaseInfoResult cailingResult = new RequstResult.UserBaseInfoResult();
                        cailingResult.resCode = "000000";
                        cailingResult.resMsg = "成功";
                        cailingResult.userStatus = cache.cailingStatus;
                        res.cailingResult = cailingResult;
                        DDLog.d(TAG, "从缓存获取彩铃基础业务状态， userStatus:" + cache.cailingStatus);
                    }

                    // 已开通产品
                    if (cache == null || cache.vipState.equals(VipState.unknown)) {
                        String result;
                        RequstResult.BaseResult response;
                        result = HttpUtils.httpGetTool(nvpsVip, qrySubedProducts);
                        if (result != null) {
                            response = parseResponse(result, qrySubedProducts);
                            if (response != null) {
                                res.vipResult = response;
                            } else {
                                res.vipResult = maintenanceResult;
                            }
                        } else {
                            res.vipResult = maintenanceResult;
                        }
                        DDLog.d(TAG, "从联通获取已订购产品状态， res:" + res.vipResult.toString());

                        cacheAndLogResult(qrySubedProducts, res.vipResult, tag);
                    } else {
                        RequstResult.QrySubedProductResult qsp = new RequstResult.QrySubedProductResult();
                        qsp.resCode = "000000";
                        qsp.resMsg = "成功";
                        qsp.melnodexVipOpen = cache.vipState.equals(VipState.open);
                        res.vipResult = qsp;
                        DDLog.d(TAG, "从缓存获取已订购产品状态， duoduovipOpen:" + qsp.melnodexVipOpen);
                    }

                    // 网络类型，优先从缓存获取
                    String netType = SharedPref.loadPrefString(BaseApplication.getContext(), phoneNum + "_netType", "");
                    if (!TextUtils.isEmpty(netType)) {
                        RequstResult.UserNetTypeResult netTypeResult = new RequstResult.UserNetTypeResult();
                        netTypeResult.resCode = "000000";
                        netTypeResult.resMsg = "成功";
                        netTypeResult.netType = netType;
                        res.netTypeResult = netTypeResult;
                        DDLog.d(TAG, "从缓存获取网络类型， netType:" + netType);
                    } else {
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("callNumber", phoneNum));

                        String result = HttpUtils.httpGetTool(nvps, queryUserInfo);
                        if (result != null) {
                            RequstResult.BaseResult baseResult = parseResponse(result, queryUserInfo);
                            if (baseResult != null) {
                                res.netTypeResult = baseResult;
                            } else {
                                res.netTypeResult = maintenanceResult;
                            }
                        } else {
                            res.netTypeResult = maintenanceResult;
                        }
                        DDLog.d(TAG, "从联通获取网络类型， res:" + res.netTypeResult.toString());
                        cacheAndLogResult(queryUserInfo, res.netTypeResult, tag);
                    }

                    // 归属地，优先从缓存获取
                    String provinceName = SharedPref.loadPrefString(BaseApplication.getContext(), phoneNum + "_provinceName", "");
                    String provinceId = SharedPref.loadPrefString(BaseApplication.getContext(), phoneNum + "_provinceId", "");
                    // As in qryUserLocation, only the cached provinceId decides whether the
                    // request is skipped.
                    if (!TextUtils.isEmpty(provinceId)) {
                        RequstResult.UserLocationResult locationResult = new RequstResult.UserLocationResult();
                        locationResult.resCode = "000000";
                        locationResult.resMsg = "成功";
                        locationResult.provinceId = provinceId;
                        locationResult.provinceName = provinceName;
                        res.locationResult = locationResult;
                        DDLog.d(TAG, "从缓存获取归属地， provinceId:" + locationResult.provinceId);
                    } else {
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("callNumber", phoneNum));

                        String result = HttpUtils.httpGetTool(nvps, qryUserLocation);
                        if (result != null) {
                            RequstResult.BaseResult baseResult = parseResponse(result, qryUserLocation);
                            if (baseResult != null) {
                                res.locationResult = baseResult;
                            } else {
                                res.locationResult = maintenanceResult;
                            }
                        } else {
                            res.locationResult = maintenanceResult;
                        }
                        DDLog.d(TAG, "从联通获取归属地， res:" + res.locationResult.toString());
                        cacheAndLogResult(qryUserLocation, res.locationResult, tag);
                    }
                    requestHandler.sendResponseMessage(res);
                } catch (Exception e) {
                    e.printStackTrace();

                    // An exception in any step replaces the combined result with maintenanceResult
                    // alone, even when the earlier steps succeeded.
                    requestHandler.sendResponseMessage(maintenanceResult);
                }
            }

        });
	}

    private void sendRequestDefaultTag(final List<NameValuePair> nvps, final String url, final RequestHandler requestHandler, final HttpMethod method) {
        // Sends an empty tag, so the reports for these calls carry no extra parameters.
        sendRequest(nvps, url, requestHandler, "", method);
    }

    /**
     * A null body maps to maintenanceResult, an unparsable reply also maps to maintenanceResult,
     * and any exception maps to networkErrorResult. The chosen result then goes to
     * cacheAndLogResult and the RequestHandler.
     */
    private void sendRequest(final List<NameValuePair> nvps, final String url, final RequestHandler requestHandler, final String tag, final HttpMethod method) {
        final String path = url;
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                RequstResult.BaseResult response;
                try {
                    if (method.equals(HttpMethod.POST)) {
                        result = HttpUtils.httpPostTool(nvps, path);
                    } else if (method.equals(HttpMethod.GET)) {
                        result = HttpUtils.httpGetTool(nvps, path);
                    }

                    if (result != null) {
                        response = parseResponse(result, path);
                        if (response == null) {
                            response = maintenanceResult;
                        }
                    } else{
                        response = maintenanceResult;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = networkErrorResult;
                }

                cacheAndLogResult(path, response, tag);

                requestHandler.sendResponseMessage(response);
            }
        });
    }

    /**
     *
     * 缓存结果，同时输出日志到后台
     *
     */
    private void cacheAndLogResult(String method, RequstResult.BaseResult result, String tag) {
        // Most tags passed here are "&phone=..." query fragments, which reportCuccLog forwards as
        // they are. Branches are picked by comparing the path with the endpoint constants.
        String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();

        /* 获取用户基础业务 */
        if (method.equals(qryUserBasInfo)) {
            if (result.isSucceed()) {
                // The instanceof check keeps a shared error result from being read as a status, so
                // only real base-info replies change the cache.
                if (result instanceof RequstResult.UserBaseInfoResult) {
                    // 更新缓存
                    if (userStateCache.get(phoneNum) != null) {
                        userStateCache.get(phoneNum).cailingStatus = ((RequstResult.UserBaseInfoResult) result).userStatus;
                    } else {
                        UserStateCache cache = new UserStateCache();
                        cache.cailingStatus = ((RequstResult.UserBaseInfoResult) result).userStatus;
                        userStateCache.put(phoneNum, cache);
                    }
                }

                /*
                 * 上报查询成功
                 */
                reportCuccLog("cu_qry_user_basinfo", "success", tag);
            } else {
                /*
                 * 查询失败，上报失败信息
                 */
                reportCuccLog("cu_qry_user_basinfo", "fail, " + result.toString(), tag);
            }
        }
        /* 购买彩铃 */
        else if (method.equals(buyTone) || method.equals(buyVipTone)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_buy_tone", "success", tag);
            } else {
                reportCuccLog("cu_buy_tone", "fail, " + result.toString(), tag);
            }
        }
		/* 购买彩铃(5G) */
		else if (method.equals(buyTone5G)) {
			if (result.isSucceed()) {
				reportCuccLog("cu_buy_tone_5g", "success", tag);
			} else {
				reportCuccLog("cu_buy_tone_5g", "fail, " + result.toString(), tag);
			}
		}
        /* 开通VIP */
        else if (method.equals(subProduct)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_open_vip", "success", tag);
                // 更新缓存
                if (userStateCache.get(phoneNum) != null) {
                    userStateCache.get(phoneNum).vipState = VipState.open;
                } else {
                    UserStateCache cache = new UserStateCache();
                    cache.vipState = VipState.open;
                    userStateCache.put(phoneNum, cache);
                }
            } else {
                /*
                 * 开通包月失败，上报数据
                 */
                reportCuccLog("cu_open_vip", "fail, " + result.toString(), tag);
            }
        }
        /* 开通彩铃基础业务 */
        else if (method.equals(openAccount)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_open_cailing", "success", tag);
                // 更新缓存
                if (userStateCache.get(phoneNum) != null) {
                    // "0" is one of the statuses isCailingActive treats as active.
                    userStateCache.get(phoneNum).cailingStatus = "0";
                } else {
                    UserStateCache cache = new UserStateCache();
                    cache.cailingStatus = "0";
                    userStateCache.put(phoneNum, cache);
                }
            } else {
                reportCuccLog("cu_open_cailing", "fail, " + result.toString(), tag);
            }
        }
        /* 关闭彩铃基础业务 */
        else if (method.equals(closeAccount)) {
            // "-1" is not active, so the next check queries the base status again.
            if (result.isSucceed() && userStateCache.get(phoneNum) != null) {
                userStateCache.get(phoneNum).cailingStatus = "-1";
            }
        }
        /* 设置彩铃 */
        else if (method.equals(setTone)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_settone", "success", tag);
            } else {
                reportCuccLog("cu_settone", "fail, " + result.toString(), tag);
            }
        }
        /* 上传彩铃 */
        else if (method.equals(uploadRing)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_upload_ring", "success", tag);
            } else {
                reportCuccLog("cu_upload_ring", "fail, " + result.toString(), tag);
            }
        }
        /* 查询设置彩铃 */
        else if (method.equals(qryToneSet)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_qry_toneset", "success", tag);
            } else {
                reportCuccLog("cu_qry_toneset", "fail, " + result.toString(), tag);
            }
        }
        /* 联通发送短信 */
        else if (method.equals(sendLoginCode)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_send_login_code", "success", tag);
            } else {
                reportCuccLog("cu_send_login_code", "fail, " + result.toString(), tag);
            }
        }
        /* 联通短信登陆 */
        else if (method.equals(codeLogin)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_code_login", "success", tag);
            } else {
                reportCuccLog("cu_code_login", "fail, " + result.toString(), tag);
            }
        }
        /* 获取token */
        else if (method.equals(codeAuthToken)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_get_token", "success", tag);
            } else {
                reportCuccLog("cu_get_token", "fail, " + result.toString(), tag);
            }
        }
        /* 联通已订购的产品 */
        else if (method.equals(qrySubedProducts)) {
            if (result.isSucceed()) {
                // 更新缓存
                if (result instanceof RequstResult.QrySubedProductResult) {
                    if (userStateCache.get(phoneNum) != null) {
                        // Overwrites any earlier state, so a reply without the product turns a
                        // cached open into close.
                        userStateCache.get(phoneNum).vipState = ((RequstResult.QrySubedProductResult)result).melnodexVipOpen ?  VipState.open : VipState.close;
                    } else {
                        UserStateCache cache = new UserStateCache();
                        cache.vipState = ((RequstResult.QrySubedProductResult)result).melnodexVipOpen ?  VipState.open : VipState.close;
                        userStateCache.put(phoneNum, cache);
                    }
                }
                reportCuccLog("cu_qry_subed_products", "success", tag);
            } else {
                reportCuccLog("cu_qry_subed_products", "fail, " + result.toString(), tag);
            }
        }
        /* 用户已设置的彩铃 */
        else if (method.equals(qryUserTone)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_qry_user_tone", "success", tag);
            } else {
                reportCuccLog("cu_qry_user_tone", "fail, " + result.toString(), tag);
            }
        }
        /* 联通查询用户号码接入方式 */
        else if (method.equals(queryUserInfo)) {
            if (result.isSucceed()) {
                reportCuccLog("cu_qry_user_info", "success", tag);
                // 缓存网络类型
                if (result instanceof RequstResult.UserNetTypeResult) {
                    // Stored under the logged-in user's phone, the same key that
                    // queryCailingAndVip reads.
                    SharedPref.savePrefString(BaseApplication.getContext(), phoneNum + "_netType", ((RequstResult.UserNetTypeResult) result).netType);
                }
            } else {
                reportCuccLog("cu_qry_user_info", "fail, " + result.toString(), tag);
            }
        }
        /* 联通查询用户号码归属地 */
        else if (method.equals(qryUserLocation)) {
            DDLog.w(TAG, "log qryUserLocation");
            if (result.isSucceed()) {
                reportCuccLog("cu_qry_user_location", "success", tag);
                // 缓存归属地
                if (result instanceof RequstResult.UserLocationResult) {
                    // The id and name are saved together, and queryCailingAndVip and
                    // qryUserLocation test only the id.
                    SharedPref.savePrefString(BaseApplication.getContext(), phoneNum + "_provinceId", ((RequstResult.UserLocationResult) result).provinceId);
                    SharedPref.savePrefString(BaseApplication.getContext(), phoneNum + "_provinceName", ((RequstResult.UserLocationResult) result).provinceName);
                }
            } else {
                reportCuccLog("cu_qry_user_location", "fail, " + result.toString(), tag);
            }
        }
        else {
            // 其余请求不做处理
            DDLog.i(TAG, "do not care method:" + method);
        }
    }

    /**
     * Prefixes the method label with "cu:" and passes the message and tag to
     * HttpRequest.httpMelnodexLog.
     */
    private void reportCuccLog(String method, String msg, String tag) {
		HttpRequest.httpMelnodexLog("cu:" + method, msg, tag);
	}

    /**
     * A plain holder with two public string fields and no behaviour.
     */
    public static class RingInfo {
        public String operType;
        public String toneType;
    }

    /**
     * SOURCE retention keeps this annotation out of class files, so it cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OrderType {}
}
