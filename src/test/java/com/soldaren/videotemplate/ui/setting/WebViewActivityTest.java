/*
 * Robolectric tests for the in-app browser. open starts WebViewActivity through its own start
 * helper from a plain caller activity and builds it from the captured intent, so the extras are
 * exactly those the helper writes. The shadow WebView loads nothing itself, so the tests call its
 * client and chrome-client callbacks by hand and then check link handling, back navigation through
 * history, the progress bar, the control bar and the file chooser.
 */
package com.soldaren.videotemplate.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = StubServer.BASE + "/web/page.html";
    private static final String LINK = StubServer.BASE + "/web/link.html";

    /**
     * showWebControl decides whether the bottom control bar webview_control_rl is shown; the
     * progress test passes false and expects it GONE.
     */
    private WebViewActivity open(boolean showWebControl) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        WebViewActivity.start(caller, PAGE, "网页", showWebControl);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsPageFollowsLinkAndBackKeyWalksHistory() {
        WebViewActivity activity = open(true);
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        // With no history yet, the back button starts disabled.
        assertFalse(activity.findViewById(R.id.bottom_back_iv).isEnabled());

        // the shadow keeps no history of its own: the pages are pushed as a WebView would
        shadow.pushEntryToHistory(PAGE);
        // Firing the page-load callbacks lets the activity refresh its controls as it would after
        // a real load.
        shadow.performSuccessfulPageLoadClientCallbacks();
        // Returning true for an http link means the activity loads it into the same WebView
        // itself, which the last loaded URL then confirms.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, LINK));
        assertEquals(LINK, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(LINK);
        // Idling the main looper runs the posted refresh, so the back button now sees a two-entry
        // history and is enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.bottom_back_iv).isEnabled());

        // 其他协议交给系统
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        // A non-web scheme is not loaded in the WebView but is handed on as an ACTION_VIEW intent
        // carrying the same Uri.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("tel:10086"), view.getData());

        // The first back key steps the WebView from LINK to PAGE and keeps the activity open. The
        // second comes with no earlier entry left, so the activity finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PAGE, webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarFollowsLoadingAndBarCanBeHidden() {
        WebViewActivity activity = open(false);
        WebView webView = activity.findViewById(R.id.webview);
        ProgressBar bar = activity.findViewById(R.id.progressWebLoading);
        assertEquals(View.GONE, activity.findViewById(R.id.webview_control_rl).getVisibility());

        // Progress below 100 shows the bar with that value, for example 40 here; at 100 the bar is
        // hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void fileInputOpensAnImageChooser() {
        WebViewActivity activity = open(true);
        WebView webView = activity.findViewById(R.id.webview);
        // Returning true means the activity takes the callback; null is passed for the chooser
        // params.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> { }, null));
        // the chosen file's answer goes through WebView's FileChooserParams, which Robolectric has no provider for
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is a chooser that wraps the real pick request in EXTRA_INTENT, an
        // ACTION_GET_CONTENT for any image type.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }
}
