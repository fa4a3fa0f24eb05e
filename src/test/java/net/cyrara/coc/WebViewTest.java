/*
 * Opens pages with SdkOpenSpecificWebView, whose argument is a JSON object, and checks through
 * UnityHost's printed output which screen starts, what its web view loads and whether removeCookie
 * empties the cookie store.
 */
package net.cyrara.coc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void openWebViewShowsThePage() throws Exception {
        String out = host.play("SdkOpenSpecificWebView {\"url\":\"https://example.com/news\"}");
        assertTrue(out, out.contains("started: Intent { cmp=net.cyrara.coc/.webview.WebViewActivity"));
        assertTrue(out, out.contains("web view loads: https://example.com/news"));
    }

    @Test
    public void removeCookieClearsCookiesFirstAndNoUrlStartsNothing() throws Exception {
        // The cookie is set first, so the null read afterwards shows that removeCookie cleared it.
        CookieManager.getInstance().setCookie("https://example.com", "session=1");
        host.play("SdkOpenSpecificWebView {\"url\":\"https://example.com\",\"removeCookie\":true}");
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
        // Neither a missing url nor an empty one may print a started line.
        assertFalse(host.play("SdkOpenSpecificWebView {\"removeCookie\":true}", "SdkOpenSpecificWebView {\"url\":\"\"}").contains("started:"));
    }
}
