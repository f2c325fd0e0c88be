/*
 * Observer interface listed beside MessageID.OBSERVER_USER_CENTER, with login, logout and
 * user-info update events.
 */
package com.soldaren.core.observers;

public interface IUserCenterObserver {
    void onLogin(int loginType, boolean isCailingUser, String phone, String tip);

    void onLogout(int logoutType);

    void onUserInfoUpdate(int updateType);
}
