/*
 * Contract for persisted app settings: paired read and write methods for SO version, privacy
 * consent, start count and personal recommendation.
 */
package com.soldaren.videotemplate.data.sp;

public interface PreferencesHelper {
    int getAETempSOVersion();
    void setAETempSOVersion(int version);

    boolean isAgreeSplashPrivacy();
    void agreeSplashPrivacy();

    int getAppStartCount();
    void setAppStartCount(int count);

    boolean getPersonalRecommendEnable();
    void setPersonalRecommendEnable(boolean enable);
}
