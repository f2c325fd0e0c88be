/*
 * Keeps app settings in one private SharedPreferences file whose name the caller passes in, each
 * under a fixed key. Reads fall back to defaults when nothing is stored: privacy consent false, SO
 * version 0, start count 0 and personal recommendation true. Writes use apply(), which updates
 * memory at once and saves to disk in the background.
 */
package com.soldaren.videotemplate.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferencesHelper implements PreferencesHelper {
    private static final String appStartCountKey = "shared_pref_app_start_times";

    private static final String agreePrivacyKey = "pref_is_agree_privacy";
    private static final String aetempSoVersionKey = "pref_aetemp_so_version";
    private static final String personalRecommendKey = "pref_personal_recommend_enable";

    private SharedPreferences preferences;

    public AppPreferencesHelper(Context context, String spName) {
        preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isAgreeSplashPrivacy() {
        return preferences.getBoolean(agreePrivacyKey, false);
    }

    @Override
    public void agreeSplashPrivacy() {
        // Consent is one-way here, since no method stores false under this key.
        preferences.edit().putBoolean(agreePrivacyKey, true).apply();
    }

    @Override
    public int getAETempSOVersion() {
        return preferences.getInt(aetempSoVersionKey, 0);
    }

    @Override
    public void setAETempSOVersion(int version) {
        preferences.edit().putInt(aetempSoVersionKey, version).apply();
    }

    @Override
    public int getAppStartCount() {
        return preferences.getInt(appStartCountKey, 0);
    }

    @Override
    public void setAppStartCount(int count) {
        // Stores the count exactly as given. Counting up is left to the caller as a separate read
        // and then set.
        preferences.edit().putInt(appStartCountKey, count).apply();
    }

    @Override
    public boolean getPersonalRecommendEnable() {
        // The default of true means recommendation counts as enabled until it is explicitly set to
        // false.
        return preferences.getBoolean(personalRecommendKey, true);

    }

    @Override
    public void setPersonalRecommendEnable(boolean enable) {
        preferences.edit().putBoolean(personalRecommendKey, enable).apply();

    }
}
