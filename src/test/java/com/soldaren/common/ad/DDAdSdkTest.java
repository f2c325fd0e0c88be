/*
 * Robolectric test that initialises the ad SDK facade through its builder with placeholder app ids
 * and a recording IAdSdk callback. It then asks every ad source for a splash ad and a banner and
 * expects both to fail without adding anything to the container. sendUMLog is the only callback
 * that records anything, storing the event id with its init_status value. Splash and banner
 * outcomes for one source go into a single list, so the order of the callbacks is checked as well
 * as their presence.
 */
package com.soldaren.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDAdSdkTest {

    @Test
    public void initStartsTheSdksAndEverySplashAndBannerRequestHearsNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        DDAdSdk.Ins.init(new DDAdConfig.AdBuilder(activity)
                .setAppName("视频模板").setTTAppId("tt").setTxAppId("tx").setBdAppId("bd")
                .setIAdSdk(new DDAdConfig.IAdSdk() {
                    @Override
                    public void openWebView(Context context, String url, String title) {
                    }

                    @Override
                    public void sendUMLog(String eventId, HashMap<String, String> keyValue) {
                        events.add(eventId + " " + keyValue.get("init_status"));
                    }

                    @Override
                    public void showDownTip(Activity activity, IDownConfirmListener listener) {
                    }
                })
                .build());
        assertTrue(TTAdSdk.isInitSuccess());
        // Exactly one event is expected, so any other sendUMLog call during init fails the test.
        assertEquals(Collections.singletonList("EVENT_TT_AD_SDK_INIT success"), events);

        FrameLayout container = new FrameLayout(activity);
        // Iterates every EAdSource value, so a newly added source is covered without changing the
        // test.
        for (EAdSource source : EAdSource.values()) {
            List<String> results = new ArrayList<>();
            IADUtils adUtils = DDAdSdk.Ins.getAdUtils(source, "app", "splash", 1);
            // The listener must already have been called when loadSplashAd returns, because the
            // assertion follows without idling the looper.
            adUtils.loadSplashAd(activity, container, null, new AdSize(1080, 1920), 3000, new ISplashAdLoadListener() {
                @Override
                public void onAdLoaded(boolean isVideo) {
                    results.add("loaded");
                }

                @Override
                public void onAdFailed(String reason) {
                    results.add("failed");
                }
            });
            assertEquals(source.name(), Collections.singletonList("failed"), results);
            adUtils.showSplashAd(container, null);
            // A failed load must leave the container empty even after showSplashAd is asked to
            // show into it.
            assertEquals(0, container.getChildCount());

            adUtils.showBannerAd(activity, new FrameLayout(activity), new IBannerAdListener() {
                @Override
                public void onAdPresent() {
                    results.add("present");
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onAdFailed(String reason) {
                    results.add("banner failed");
                }
            });
            // The banner failure is appended after the splash failure, giving exactly two entries;
            // an onAdPresent call would break the match.
            assertEquals(source.name(), Arrays.asList("failed", "banner failed"), results);
        }
    }
}
