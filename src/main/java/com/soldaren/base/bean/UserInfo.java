/*
 * Keeps a user's phone number and login, VIP and ringback states as plain ints and turns them into
 * boolean checks; the user-name and uid setters store nothing.
 */
package com.soldaren.base.bean;

/**
 * 用户信息. loginType: 1 手机, 2 qq, 3 微博, 5 微信; vipType: 0 非会员, 1 移动, 2 电信, 3 联通.
 */
public class UserInfo {
    private String phoneNum;
    private int loginStatus;
    private int loginType;
    private int vipType;
    private int cailingType;

    /**
     * Only status 1 counts as logged in; any other value, including the default 0, reads as logged
     * out.
     */
    public boolean isLogin() {
        return loginStatus == 1;
    }

    /**
     * Any nonzero vipType counts as VIP, so each of the carrier values 1 to 3 returns true.
     */
    public boolean isVip() {
        return vipType != 0;
    }

    public boolean isCailingUser() {
        return cailingType == 1;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setUserName(String userName) {
    }

    public void setUid(String uid) {
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setCailingType(int cailingType) {
        this.cailingType = cailingType;
    }
}
