package com.evnovia.casino777;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnovia.casino777.fbbind.FBLoginActivity;
import com.evnovia.casino777.tool.AndroidNewInterface;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** openFBLogin opens the Facebook window; closing it hands the cookies to the game page. */
@RunWith(RobolectricTestRunner.class)
public class FBLoginActivityTest {
    private static final String INIT_URL = "https://m.facebook.example/login";
    private static final String OTHER_URL = "https://other.example/";
    private static final String UA = "FBTestAgent/1.0";
    private ActivityController<Casino777Activity> game;
    private AndroidNewInterface bridge;

    @Before
    public void setUp() throws Exception {
        ((SlotApplication) RuntimeEnvironment.getApplication()).saveBooleanSharedPreferences("IS_POST_IPV6", true);
        SlotApplication.SHORTCUTS_PARAM = "";
        CookieManager.getInstance().removeAllCookies(null);
        game = Robolectric.buildActivity(Casino777Activity.class).setup();
        WebView page = game.get().findViewById(R.id.webview);
        bridge = (AndroidNewInterface) shadowOf(page).getJavascriptInterface("android");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    /** The page opens the window; checks what it shows and loads, closes it, returns the game page's last load. */
    private String openAndClose(int clearCookie, String cookieForPage) throws Exception {
        CookieManager.getInstance().setCookie(OTHER_URL, "keep=1");
        bridge.openFBLogin(new JSONObject().put("use_ua", UA).put("subtitle1", "Sub 1").put("subtitle2", "Sub 2")
                .put("maintitle", "Entrar").put("init_url", INIT_URL).put("is_need_clear_cookie", clearCookie).toString());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FBLoginActivity.class.getName(), intent.getComponent().getClassName());
        FBLoginActivity fb = Robolectric.buildActivity(FBLoginActivity.class, intent).setup().get();
        assertEquals("Entrar", ((TextView) fb.findViewById(R.id.FBWebMainTitle)).getText().toString());
        assertEquals("Sub 1", ((TextView) fb.findViewById(R.id.FBWebMainTitle1)).getText().toString());
        assertEquals("Sub 2", ((TextView) fb.findViewById(R.id.FBWebMainTitle2)).getText().toString());
        WebView web = fb.findViewById(R.id.facebookloginweb);
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertEquals(UA, settings.getUserAgentString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, INIT_URL + "?next=1"));
        assertEquals(INIT_URL, web.getUrl());
        assertEquals(clearCookie == 1, CookieManager.getInstance().getCookie(OTHER_URL) == null);
        if (cookieForPage != null) CookieManager.getInstance().setCookie(INIT_URL, cookieForPage);

        fb.findViewById(R.id.fbloginCloseBtn).performClick();
        assertTrue(fb.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return ((WebView) game.get().findViewById(R.id.webview)).getUrl();
    }

    @Test
    public void openFBLoginClearsCookiesWhenAskedAndHandsThePageCookieBack() throws Exception {
        assertEquals("javascript:transmitFBCookie('c_user=1', '" + UA + "')", openAndClose(1, "c_user=1"));
    }

    @Test
    public void withoutClearingAndWithoutCookieForThePageHandsNothingBack() throws Exception {
        assertEquals("javascript:transmitFBCookie()", openAndClose(0, null));
    }

    @Test
    public void malformedJsonStartsNothing() {
        bridge.openFBLogin("{\"use_ua\": \"x\", ");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
