/*
 * Holds one ringtone's id, title and artist plus per-carrier ringback ids, monthly-package flags
 * and validity strings, all as public fields set directly.
 */
package com.soldaren.base.bean;

/**
 * 铃声数据: 三个运营商的彩铃id及有效期
 */
public class RingData {
    public String rid;
    public String name;
    public String artist;
    public String cucid;        // 联通彩铃id
    public String cusid;
    public String ctcid;        // 电信彩铃id
    public int ctVip;           // 2: 电信包月彩铃
    public String ctvalid;
    public int cuvip;           // 1: 联通包月彩铃
    public String cuvalid;
    public String valid;        // 移动彩铃有效期
}
