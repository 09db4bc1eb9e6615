/*
 * Checks the two web screens under Robolectric: each is built from an intent carrying one URL
 * extra, and assertions read the loaded URL, the settings and the WebViewClient through
 * ShadowWebView. Links are fed straight to the captured client's shouldOverrideUrlLoading, and any
 * intent a screen starts is read back with nextStarted. URLs point at the test server's host so
 * nothing leaves the machine.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltero.app.ui.activity.PlatformWebActivity;
import com.taltero.app.ui.activity.WebPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Issue 6, WebPlayActivity WP1-WP2 and PlatformWebActivity PW1, pointed at the local server's /files/. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The extra key selects the mode: playUrl, bannerUrl or platformUrl.
     */
    private static Intent start(Class<?> screen, String key, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, url);
    }

    /**
     * Consumes the next started intent and requires a VIEW of exactly this URL.
     */
    private static void assertHandedOn(String url) {
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
    }

    /** WP1: a play page gets the token and is_app appended; a banner page loads as given. */
    @Test
    public void playAndBannerPagesLoad() {
        // login returns the token that the play page must carry.
        String token = login(20);
        String play = server().hostUrl() + "/files/img/play.png?video_id=3";
        WebPlayActivity a = Robolectric.buildActivity(WebPlayActivity.class, start(WebPlayActivity.class, "playUrl", play)).setup().get();
        WebView web = a.findViewById(R.id.web_play);
        // The play URL already has a query, so the additions join with ampersands:
        // play.png?video_id=3&token=<token>&is_app=app.
        assertEquals(play + "&token=" + token + "&is_app=app", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        String banner = server().hostUrl() + "/files/img/banner.png";
        a = Robolectric.buildActivity(WebPlayActivity.class, start(WebPlayActivity.class, "bannerUrl", banner)).setup().get();
        // A bannerUrl is loaded with no token or is_app appended.
        assertEquals(banner, shadowOf((WebView) a.findViewById(R.id.web_play)).getLastLoadedUrl());
    }

    /** WP1, PW1: an https page never loads plain http content. */
    @Test
    public void securePagesTakeNoPlainHttpContent() {
        String page = server().hostUrl() + "/files/img/platform.png";
        WebView play = Robolectric.buildActivity(WebPlayActivity.class, start(WebPlayActivity.class, "playUrl", page)).setup().get().findViewById(R.id.web_play);
        WebView platform = Robolectric.buildActivity(PlatformWebActivity.class, start(PlatformWebActivity.class, "platformUrl", page)).setup().get().findViewById(R.id.web_platform);
        // Only the settings are read here; the check does not depend on the page's own scheme.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, play.getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, platform.getSettings().getMixedContentMode());
    }

    /** WP2: a weixin://wap/pay link is handed to WeChat; an http link stays in the page. */
    @Test
    public void wechatPayLinkIsHandedOn() {
        // Logged in so the screen has a token, as on a real banner visit.
        login(20);
        String banner = server().hostUrl() + "/files/img/banner.png";
        WebPlayActivity a = Robolectric.buildActivity(WebPlayActivity.class, start(WebPlayActivity.class, "bannerUrl", banner)).setup().get();
        WebView web = a.findViewById(R.id.web_play);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String pay = "weixin://wap/pay?prepayid=wx201410272009395522657a690389285100&package=1";
        // True means the client handled the link itself by starting a VIEW intent, not by letting
        // the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        assertHandedOn(pay);
        // False leaves an http link in the page, and no intent is started, so nextStarted returns
        // null.
        assertFalse(client.shouldOverrideUrlLoading(web, server().hostUrl() + "/files/img/next.png"));
        assertNull(nextStarted());
    }

    /** PW1: the platform page loads, other schemes are handed on, http links stay, back walks the history then closes. */
    @Test
    public void platformPageLoadsAndWalksBack() {
        String page = server().hostUrl() + "/files/img/platform.png";
        PlatformWebActivity a = Robolectric.buildActivity(PlatformWebActivity.class,
                start(PlatformWebActivity.class, "platformUrl", page)).setup().get();
        WebView web = a.findViewById(R.id.web_platform);
        ShadowWebView shadow = shadowOf(web);
        // The platform page loads exactly as given, with nothing appended.
        assertEquals(page, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        String app = "tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav";
        assertTrue(client.shouldOverrideUrlLoading(web, app));
        assertHandedOn(app);

        String next = server().hostUrl() + "/files/img/next.png";
        // The shadow only records loadUrl calls, so seeing next as the last loaded URL shows the
        // client both returns false and loads the link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadow.getLastLoadedUrl());
        // History is pushed by hand because the shadow does not build it from loads; two entries
        // allow one step back.
        shadow.pushEntryToHistory(page);
        shadow.pushEntryToHistory(next);

        // The first back steps back in the history and keeps the screen open; with no earlier
        // entry left, the second back finishes the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
