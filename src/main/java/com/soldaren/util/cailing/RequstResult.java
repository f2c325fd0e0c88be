/*
 * Holds the response types of the operator APIs as plain public fields with no parsing of their
 * own. Every response extends BaseResult, whose code decides success, and the check types at the
 * end combine several responses into open or closed flags for the ringtone service and its
 * packages. CailingUtils and the order polling handler read these fields.
 */
package com.soldaren.util.cailing;

import java.util.ArrayList;

/**
 * 运营商接口的返回结果. 电信成功码为 0000, 联通为 000000.
 */
public class RequstResult {

    /**
     * Base of every response: a code and a message, both null when built with the no-argument
     * constructor.
     */
    public static class BaseResult {
        public String resCode;
        public String resMsg;

        public BaseResult() {
        }

        public BaseResult(String resCode, String resMsg) {
            this.resCode = resCode;
            this.resMsg = resMsg;
        }

        public String getResCode() {
            return resCode;
        }

        public void setResCode(String resCode) {
            this.resCode = resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        public void setResMsg(String resMsg) {
            this.resMsg = resMsg;
        }

        /**
         * Only an exact "0000" or "000000" counts, so "00000", a padded code or a null code all
         * fail.
         */
        public boolean isSucceed() {
            return "0000".equals(resCode) || "000000".equals(resCode);
        }

        @Override
        public String toString() {
            // Prints the message, then the code in brackets, e.g. "ok(0000)"; null fields print as
            // "null".
            return resMsg + "(" + resCode + ")";
        }
    }

    /* ---------- 电信 ---------- */

    public static class CtccOrderResult extends BaseResult {
        public String orderNo;
    }

    public static class QueryPlayModeResult extends BaseResult {
        public String playMode;
    }

    /**
     * CailingUtils reads toneID from the first element of toneInfos after checking that the list
     * is not null.
     */
    public static class RingBoxResult extends BaseResult {
        public ArrayList<ToneInfo> toneInfos;
    }

    /**
     * Plain element type of RingBoxResult; it does not extend BaseResult and carries no code.
     */
    public static class ToneInfo {
        public String toneID, price, toneName, singerName, toneValidDay;
    }

    public static class GetStreamUrlResult extends BaseResult {
        public String resourceId, streamUrl, format;
        public int bitRate;
    }

    /**
     * CailingUtils takes song_name and singer_name from this type for the default ringtone.
     */
    public static class QueryRingInfoResult extends BaseResult {
        public String resource_id, product_id, content_id, invalid_time, song_name, singer_name;
        public ArrayList<RingInfo> ringList;
    }

    public static class RingInfo {
        public int file_size, bit_rate, play_time;
        public String file_address, format, resource_id, content_id;
    }

    public static class QueryPackageListResult extends BaseResult {
        public String status;
        /**
         * Read by CtCheckCailingAndVipResult.isPackageOpen, together with a successful code.
         */
        public boolean vipOpen;
    }

    public static class UserPackage {
        public String packageId, countDownNum, orderTime, unSubscribeTime, status;
    }

    public static class LaunchResult extends BaseResult {
        public String feeType;
    }

    public static class FindMdnByImsiResult extends BaseResult {
        public String mdn;
    }

    public static class RingClipJTResponse extends BaseResult {
        public String audioId, audioUrl;
    }

    public static class DiyRingStatus extends BaseResult {
        public String ringId, ringStatus, audioUrl;
    }

    /**
     * The payload sits in the nested Data object, which stays null until it is assigned.
     */
    public static class CtccUploadVideoResult extends BaseResult {
        public Data data;

        public static class Data {
            public String fileUrl, httpPrefix;
        }
    }

    /**
     * The polling handler reads openVrbtFlag: 1 ends polling and notifies vip observers, 2 ends
     * polling without notice, and any other value queries again.
     */
    public static class CtccQueryOrderResult extends BaseResult {
        public String orderNo, mdn, packageId, openVrbtCode, openVrbtDesc, orderPackageCode, orderPackageDesc;
        public int state, openVrbtFlag, orderPackageFlag;
    }

    public static class CtccApplyVideoResult extends BaseResult {
        public Data data;

        public static class Data {
            public String taskCode;
        }
    }

    public static class QueryVideoBasicResult extends BaseResult {
        public String phoneNumber, openTime, lastUpdateTime;
        public int chargeType, ringStatus, userStatus;
    }

    /**
     * 彩铃开通查询成功即为彩铃用户; 包月/DIY 包以查询到的订购状态为准
     */
    public static class CtCheckCailingAndVipResult extends BaseResult {
        /**
         * Any of the three may be null, and every check below then reports false.
         */
        public BaseResult cailingResult, vipResult, diyResult;

        public boolean isCailingOpen() {
            // Any successful cailing response counts as open, whatever its type.
            return cailingResult != null && cailingResult.isSucceed();
        }

        public boolean isVipOpen() {
            return isPackageOpen(vipResult);
        }

        public boolean isDiyOpen() {
            return isPackageOpen(diyResult);
        }

        private static boolean isPackageOpen(BaseResult result) {
            // All three are needed: the response is a QueryPackageListResult, its code succeeds
            // and vipOpen is true, so a failed code with vipOpen true gives false.
            return result instanceof QueryPackageListResult && result.isSucceed() && ((QueryPackageListResult) result).vipOpen;
        }
    }

    /* ---------- 联通 ---------- */

    public static class GenUniKeyResult extends BaseResult {
        public String uniKey;
    }

    public static class QryUserMobile extends BaseResult {
        public String imsi, mobile, rateType, apn;
    }

    public static class AuthTokenResult extends BaseResult {
        public String token;
    }

    public static class UserBaseInfoResult extends BaseResult {
        public String userStatus;
    }

    /**
     * CailingUtils reads toneID of settings[0] after a null check on the array.
     */
    public static class QryToneSetResult extends BaseResult {
        public int totalCount;
        public UserToneSettingInfo[] settings;
    }

    public static class UserToneSettingInfo {
        public String settingID, settingObjType, toneID, toneType, timeType;
    }

    public static class QryUserToneResult extends BaseResult {
        public int totalCount;
        public RingConciseInfo[] ringList;
    }

    public static class RingConciseInfo {
        public String ringID, ringName, ringPrice, ringProvider, ringSinger, subcribeDate, validDate;
    }

    /**
     * CailingUtils reads ringName and singerName through info.
     */
    public static class QryRingByIdResult extends BaseResult {
        public Ring info;
    }

    public static class Ring {
        public String ringId, ringName, ringPrice, ringValidDate, ringValidDays, singerName, songId, url;
    }

    public static class UserNetTypeResult extends BaseResult {
        public String netType;
    }

    public static class UserLocationResult extends BaseResult {
        public String provinceId, provinceName;
    }

    public static class QrySubedProductResult extends BaseResult {
        public boolean melnodexVipOpen;
    }

    public static class SubProcuctResult extends BaseResult {
        public ProductInfo info;
        public String confirmUrl, orderId;
    }

    public static class ProductInfo {
        public String productId, productName;
    }

    public static class OrderToneResult extends BaseResult {
        public String confirmUrl, orderId;
    }

    public static class OrderToneResult5G extends BaseResult {
        public String orderId;
    }

    /**
     * 彩铃基础业务状态 0/2/4 为开通; 4G 网络的用户支持包月
     */
    public static class CuCheckCailingAndVipResult extends BaseResult {
        public BaseResult cailingResult, vipResult, netTypeResult, locationResult;

        public boolean isVipOpen() {
            // Reads only melnodexVipOpen; the response code plays no part here.
            return vipResult instanceof QrySubedProductResult && ((QrySubedProductResult) vipResult).melnodexVipOpen;
        }

        public boolean isCailingOpen() {
            if (!(cailingResult instanceof UserBaseInfoResult)) {
                return false;
            }
            String status = ((UserBaseInfoResult) cailingResult).userStatus;
            // A response of the right type with any other status, such as "1" or null, counts as
            // closed.
            return "0".equals(status) || "2".equals(status) || "4".equals(status);
        }

        public boolean is4GAndSupportVip() {
            // The comparison ignores case, so "4g" also passes, while "5G" does not.
            return netTypeResult instanceof UserNetTypeResult && "4G".equalsIgnoreCase(((UserNetTypeResult) netTypeResult).netType);
        }
    }

    /* ---------- 移动 ---------- */

    public static class CmCheckCailingAndVipResult extends BaseResult {
        /**
         * Carries the two responses only and defines no open checks.
         */
        public BaseResult vipResult, cailingResult;
    }
}
