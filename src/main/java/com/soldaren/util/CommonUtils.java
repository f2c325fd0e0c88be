/*
 * Classifies mobile operators in two ways. getOperatorType compares the first three digits of an
 * 11-digit number against three slash-separated prefix lists. getServiceType maps the SIM operator
 * code to the same enum. Anything unrecognised, and any number that fails isPhoneNum, yields none.
 * The TelephonyManager comes from BaseApplication's context.
 */
package com.soldaren.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.soldaren.common.BaseApplication;

/**
 * 运营商判断: 按手机号号段或本机SIM卡
 */
public class CommonUtils {
    public enum ServiceType {
        cm,     // 中国移动
        ct,     // 中国电信
        cu,     // 中国联通
        none
    }

    /**
     * These lists are searched with String.contains. The prefix is three digits with no slash and
     * every entry is three digits, so only a whole entry can match: 135 matches cm, while 351
     * matches nothing.
     */
    private static final String CM_PREFIX = "134/135/136/137/138/139/147/150/151/152/157/158/159/172/178/182/183/184/187/188/195/197/198";
    private static final String CU_PREFIX = "130/131/132/145/155/156/166/171/175/176/185/186/196";
    private static final String CT_PREFIX = "133/149/153/162/173/177/180/181/189/190/191/193/199";

    public static ServiceType getOperatorType(String phone) {
        if (!isPhoneNum(phone)) {
            return ServiceType.none;
        }
        // isPhoneNum has already ensured 11 digits, so this substring cannot go out of range.
        String prefix = phone.substring(0, 3);
        // The lists are checked in the order cm, cu, ct, and the first hit wins.
        if (CM_PREFIX.contains(prefix)) {
            return ServiceType.cm;
        } else if (CU_PREFIX.contains(prefix)) {
            return ServiceType.cu;
        } else if (CT_PREFIX.contains(prefix)) {
            return ServiceType.ct;
        }
        return ServiceType.none;
    }

    /**
     * 本机SIM卡的运营商
     */
    public static ServiceType getServiceType() {
        // getSimOperator returns an empty string when no SIM operator is available, and that value
        // falls through to the default case, none.
        String op = telephony().getSimOperator();
        if (op == null) {
            return ServiceType.none;
        }
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return ServiceType.cm;
            case "46001": case "46006": case "46009":
                return ServiceType.cu;
            case "46003": case "46005": case "46011":
                return ServiceType.ct;
            default:
                return ServiceType.none;
        }
    }

    /**
     * Returns an empty string instead of null, including when the phone-state permission is
     * missing and a SecurityException is thrown.
     */
    public static String getIMSI() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isPhoneNum(String phone) {
        // matches must cover the whole string: 11 digits starting with 1 pass, while a leading +86
        // or a 10-digit string fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) BaseApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
