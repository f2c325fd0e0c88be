/*
 * Exposes one shared UserInfoMgr that keeps the user's UserInfo as JSON under a single preferences
 * key, using SharedPref and Gson. Every read, including isLogin, isVip and isCailingUser, loads
 * and parses the stored JSON again. Each call therefore returns a separate object, and changes to
 * it persist only through updateUserInfo.
 */
package com.soldaren.core.modulemgr;

import com.google.gson.Gson;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.BaseApplication;
import com.soldaren.util.SharedPref;

/**
 * 模块管理: 用户信息模块
 */
public class ModMgr {
    private static final UserInfoMgr userInfoMgr = new UserInfoMgr();

    public static UserInfoMgr getUserInfoMgr() {
        return userInfoMgr;
    }

    /**
     * 用户信息保存在 SharedPreferences 中, 每次读取得到一份新的对象, 修改后需 updateUserInfo 保存.
     */
    public static class UserInfoMgr {
        private static final String KEY_USER_INFO = "user_info";

        public UserInfo getUserInfo() {
            String json = SharedPref.loadPrefString(BaseApplication.getContext(), KEY_USER_INFO, "");
            UserInfo info = json.isEmpty() ? null : new Gson().fromJson(json, UserInfo.class);
            // A missing key, an empty string or JSON that Gson parses to null yields a new default
            // UserInfo, so callers never get null.
            return info != null ? info : new UserInfo();
        }

        public void updateUserInfo(UserInfo info) {
            SharedPref.savePrefString(BaseApplication.getContext(), KEY_USER_INFO, new Gson().toJson(info));
        }

        public boolean isLogin() {
            return getUserInfo().isLogin();
        }

        public boolean isVip() {
            return getUserInfo().isVip();
        }

        public boolean isCailingUser() {
            return getUserInfo().isCailingUser();
        }
    }
}
