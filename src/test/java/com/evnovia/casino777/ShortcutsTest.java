/*
 * Robolectric tests of the bridge's saveUserID. setUp fills the prefs and static fields the call
 * reads, points GAME_LINK at a local MockWebServer so the flag request it makes lands there, and
 * builds the activity. Each test queues the flag answer it wants, calls saveUserID through
 * saveUserIdAnswering and checks the stored id, the fingerprint URL in the tiny WebView and the
 * five dynamic shortcuts. The flag request runs off the main thread, so the helper polls the
 * ShortcutManager while idling the main looper.
 */
package com.evnovia.casino777;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.webkit.WebView;

import com.evnovia.casino777.tool.AndroidNewInterface;

import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** saveUserID stores the id, loads the fingerprint page once, adds the shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private SlotApplication app;
    private MockWebServer gameHost;
    private ActivityController<Casino777Activity> controller;
    private AndroidNewInterface bridge;

    @Before
    public void setUp() throws Exception {
        app = (SlotApplication) RuntimeEnvironment.getApplication();
        app.saveBooleanSharedPreferences("IS_POST_IPV6", true);
        // Ends up as machine_serial in the fingerprint URL checked in the first test.
        app.saveStringSharedPreferences("REAL_ADID", "dev42");
        // Statics outlive a test; clearing USER_ID makes every test a first save, and the last
        // test shows a second save in one run is ignored.
        SlotApplication.USER_ID = "";
        // Ends up as qilinid in the fingerprint URL.
        SlotApplication.CLIP_BOARD = "q7";
        gameHost = new MockWebServer();
        // Port 0 lets the system pick a free port on loopback.
        gameHost.start(InetAddress.getByName("127.0.0.1"), 0);
        // The flag request goes to this server's host and port; the helper checks only its path.
        SlotApplication.GAME_LINK = gameHost.url("/ch_h5brapk99/100000/game").toString();
        controller = Robolectric.buildActivity(Casino777Activity.class).setup();
        WebView page = controller.get().findViewById(R.id.webview);
        bridge = (AndroidNewInterface) shadowOf(page).getJavascriptInterface("android");
    }

    @After
    public void tearDown() throws Exception {
        // Runs the rest of the lifecycle before destroy, then frees the server's port.
        controller.pause().stop().destroy();
        gameHost.shutdown();
    }

    private int res(String type, String name) {
        // Gives 0 when no resource has that name, so a missing label or icon fails the comparison
        // instead of throwing.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private String tinyUrl() {
        // Null while nothing was loaded in the tiny WebView, which the flag-zero test relies on.
        return ((WebView) controller.get().findViewById(R.id.webview_tiny)).getUrl();
    }

    /** The page saves the user id, the host answers the flag; checks the 5 shortcuts, returns the service link. */
    private String saveUserIdWithFlag(String flag) throws Exception {
        // For example "1" gives {"code":0,"data":"1"}.
        return saveUserIdAnswering("{\"code\":0,\"data\":\"" + flag + "\"}");
    }

    private String saveUserIdAnswering(String flagAnswer) throws Exception {
        // Queued before the call because saveUserID sends the request itself, and MockWebServer
        // answers requests in queue order.
        gameHost.enqueue(new MockResponse().setBody(flagAnswer));
        bridge.saveUserID("10086");
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        // Polls at most 400 rounds of 25 ms (about 10 s) and stops as soon as five shortcuts are
        // there; idling each round runs the work posted back to the main thread.
        for (int i = 0; i < 400 && sm.getDynamicShortcuts().size() < 5; i++) { // flag request off the main thread
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits up to 1 s; with no request, takeRequest gives null and the test fails on getPath.
        assertEquals("/api/hall/get_aiservice_flag", gameHost.takeRequest(1, TimeUnit.SECONDS).getPath());
        // Sorted by id, so the key check below does not depend on the order ShortcutManager
        // returns.
        Map<String, Intent> intents = new TreeMap<>();
        for (ShortcutInfo s : sm.getDynamicShortcuts()) {
            // An id "shortcut_3" gives n = 3, which must match string shortcut_name_3 and drawable
            // img_shortcut_icon_3.
            int n = Integer.parseInt(s.getId().substring("shortcut_".length()));
            assertEquals(app.getString(res("string", "shortcut_name_" + n)), s.getShortLabel().toString());
            assertEquals(res("drawable", "img_shortcut_icon_" + n), s.getIcon().getResId());
            intents.put(s.getId(), s.getIntent());
            if (n != 6) { // daily, exchange, share, dole: the splash with the jump id
                assertEquals(LogoActivity.class.getName(), s.getIntent().getComponent().getClassName());
                // For shortcut_3 the data string is "3".
                assertEquals(String.valueOf(n), s.getIntent().getDataString());
            }
        }
        // Exactly ids 2 to 6, with no shortcut_1.
        assertEquals("[shortcut_2, shortcut_3, shortcut_4, shortcut_5, shortcut_6]", intents.keySet().toString());
        assertEquals(Intent.ACTION_VIEW, intents.get("shortcut_6").getAction());
        // Only shortcut_6 carries the service link, which each test compares for its flag.
        return intents.get("shortcut_6").getDataString();
    }

    @Test
    public void saveUserIdStoresIdLoadsSignedFingerprintAndAddsBotServiceShortcut() throws Exception {
        assertEquals("https://t.me/HelpDeskBotExample?start=" // Base64 of bra,h5apk,2.0.0,h5brapk99,10086
                + "YnJhLGg1YXBrLDIuMC4wLGg1YnJhcGs5OSwxMDA4Ng==", saveUserIdWithFlag("1"));
        assertEquals("10086", app.getStringSharedPreferences("SLOT_UID"));
        assertEquals("10086", SlotApplication.USER_ID);
        // The URL carries the saved id, the channel, REAL_ADID as machine_serial and CLIP_BOARD as
        // qilinid.
        assertEquals("https://fingerprint-host.example/fb/apkFingerprinte.html?userid=10086&channel=H5BRAPK99"
                + "&machine_serial=dev42&qilinid=q7&sign=0c30f57ffc61891b1627db8debe5447a", tinyUrl()); // md5(dev42aabbcc10086)
        // This flag is what stops a later install run from loading the page again, as the next
        // test shows.
        assertTrue(app.getBooleanSharedPreferences("IS_LOAD_PIXELATE_WEBVIEW"));
    }

    @Test
    public void flagZeroGivesHelpDeskLinkAndFingerprintIsNotLoadedAgainInTheSameInstall() throws Exception {
        // Set beforehand, so saveUserID must leave the tiny WebView empty.
        app.saveBooleanSharedPreferences("IS_LOAD_PIXELATE_WEBVIEW", true);
        assertEquals("https://t.me/HelpDeskExample", saveUserIdWithFlag("0"));
        assertNull(tinyUrl());
    }

    @Test
    public void flagAnswerThatIsNotJsonStillAddsShortcutsWithHelpDeskLink() throws Exception {
        // A body that is not JSON still yields all five shortcuts, with the same link as flag "0".
        assertEquals("https://t.me/HelpDeskExample", saveUserIdAnswering("<html>busy</html>"));
    }

    @Test
    public void secondSaveUserIdInTheSameRunDoesNothing() throws Exception {
        saveUserIdWithFlag("1");
        bridge.saveUserID("20000");
        // Gives any background work from the second call time to finish before the checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10086", app.getStringSharedPreferences("SLOT_UID"));
        assertEquals("10086", SlotApplication.USER_ID);
        // Still one request: the second call sent no flag request at all.
        assertEquals(1, gameHost.getRequestCount());
    }
}
