package com.evnovia.casino777;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnovia.casino777.tool.AndroidNewInterface;
import com.evnovia.casino777.tool.WebViewEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Casino777ActivityTest {
    private static final String LINK = "https://game.test/ch_h5brapk99/100000/game";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Casino777Activity> controller;
    private Casino777Activity activity;
    private WebView webView;

    @Before
    public void setUp() {
        SlotApplication.mSlotApplication.saveBooleanSharedPreferences("IS_POST_IPV6", true);
        SlotApplication.GAME_LINK = LINK;
        SlotApplication.SHORTCUTS_PARAM = "";
        SlotApplication.GOOGLE_ADID = "";
        SlotApplication.DEVICEID = "";
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    /** Starts the game screen; returns what it loaded during onCreate. */
    private String open() {
        if (controller != null) controller.destroy();
        controller = Robolectric.buildActivity(Casino777Activity.class).create();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        String loaded = webView.getUrl();
        controller.start().resume().visible();
        idle();
        return loaded;
    }

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private AndroidNewInterface bridge() {
        return (AndroidNewInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void gameLinkLoadedAndReloadedWithShortcutAndShareForms() {
        assertEquals(LINK, open());
        SlotApplication.SHORTCUTS_PARAM = "2";
        controller.newIntent(new Intent(app, Casino777Activity.class));
        assertEquals(LINK + "?shortcuts=1&jumpid=2", webView.getUrl());
        SlotApplication.SHORTCUTS_PARAM = "4";
        controller.newIntent(new Intent(app, Casino777Activity.class));
        assertEquals("https://game.test/ch_h5brapk99/100000/share", webView.getUrl());
    }

    @Test
    public void deviceIdChosenSavedAndHandedToPage() {
        assertEquals("saved1", deviceIdWith("saved1", "gad1"));
        assertEquals("gad1", deviceIdWith("", "gad1"));
        assertTrue(deviceIdWith("", "").matches("[0-9a-f]{32}")); // md5 of a random UUID
    }

    /** Opens the game screen with this saved id and advertising id; returns the id it chose. */
    private String deviceIdWith(String saved, String adId) {
        SlotApplication.mSlotApplication.saveStringSharedPreferences("REAL_ADID", saved);
        SlotApplication.GOOGLE_ADID = adId;
        open();
        String id = SlotApplication.DEVICEID;
        assertEquals(id, SlotApplication.mSlotApplication.getStringSharedPreferences("REAL_ADID"));
        assertEquals("javascript:transmitDeviceID(\"" + id + "\")", webView.getUrl());
        return id;
    }

    @Test
    public void webViewEventCallsPageFunctionWithAndWithoutInfo() {
        open();
        EventBus.getDefault().post(new WebViewEvent("refreshUser", "", ""));
        idle();
        assertEquals("javascript:refreshUser()", webView.getUrl());
        EventBus.getDefault().post(new WebViewEvent("transmitFBCookie", "c_user=1", "UA/1"));
        idle();
        assertEquals("javascript:transmitFBCookie('c_user=1', 'UA/1')", webView.getUrl());
    }

    @Test
    public void clearAppCacheEmptiesCacheAndReloadsGame() throws Exception {
        open();
        File cached = new File(activity.getCacheDir(), "sub/page.bin");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        bridge().clearAppCache();
        idle();
        assertEquals(0, activity.getCacheDir().list().length);
        assertEquals(LINK, webView.getUrl());
    }

    @Test
    public void openLinkInBrowserStartsViewOfUrl() {
        open();
        bridge().openLinkInBrowser("https://promo.test/p?a=1");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://promo.test/p?a=1", view.getAction() + " " + view.getDataString());
    }

    @Test
    public void webLinksStayOtherSchemesGoToSystemUnknownOnesDropped() {
        open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game.test/x"));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).checkActivities(true);
        Intent tg = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=help"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(tg, new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tg://resolve?domain=help"));
        assertTrue(tg.filterEquals(shadowOf(app).getNextStartedActivity()));

        assertTrue(client.shouldOverrideUrlLoading(webView, "nobody-handles:this"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(shadows = Casino777ActivityTest.WebViewStatics.class)
    public void fileChooserResultReachesCallbackOnce() {
        open();
        List<Uri[]> got = new ArrayList<>();
        Intent chooser = choose(got::add);
        Uri file = Uri.parse("content://media/picked/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file)); // cleared
        assertEquals(1, got.size());
        assertArrayEquals(new Uri[]{file}, got.get(0));

        shadowOf(activity).receiveResult(choose(got::add), Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    private Intent choose(ValueCallback<Uri[]> callback) {
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        return started.intent;
    }

    /** Robolectric has no WebView provider behind parseResult: this one answers as WebView's does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class WebViewStatics {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            return uri == null ? null : new Uri[]{uri};
        }
    }
}
