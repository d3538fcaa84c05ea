package com.evnovia.casino777;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hjq.permissions.PermissionActivity;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash, the update check over the mirrors, the native and the browser update. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
    private final MockWebServer server = new MockWebServer();
    private SlotApplication app;
    private String host;
    private String config = "";
    private MockResponse mirror1 = new MockResponse().setResponseCode(500);
    private String[] mirrors;

    @Before
    public void setUp() throws Exception {
        app = (SlotApplication) RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/m1/H5BRAPK99.json": return mirror1;
                    case "/m2/H5BRAPK99.json": return new MockResponse().setBody(config);
                    case "/app.apk": return new MockResponse().setBody("APK-BYTES");
                    default: return new MockResponse().setResponseCode(500); // mirror 3
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        host = "http://127.0.0.1:" + server.getPort() + "/";
        mirrors = SlotApplication.UPDATE_URL.clone();
        for (int i = 0; i < 3; i++) {
            SlotApplication.UPDATE_URL[i] = host + "m" + (i + 1) + "/H5BRAPK99.json";
        }
        SlotApplication.GAME_LINK = SlotApplication.DEVICEID = "";
        // FileProvider caches its roots statically; each test has its own external cache folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        System.arraycopy(mirrors, 0, SlotApplication.UPDATE_URL, 0, mirrors.length); // for later test classes
        server.shutdown();
    }

    private String config(int versionCode, int miniVer) {
        return "{\"domain\":\"" + host + "\",\"update\":{\"version_code\":" + versionCode + ",\"mini_ver\":" + miniVer
                + ",\"version_name\":\"1.4\",\"description\":\"Novidades\",\"apkurl\":\"" + host + "app.apk\"}}";
    }

    private LogoActivity launch(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(MEDIA);
        }
        return Robolectric.buildActivity(LogoActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Intent awaitStarted() throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertGameOpened(Activity logo, Intent intent) {
        assertEquals(Casino777Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(host + "ch_h5brapk99/100000/game", SlotApplication.GAME_LINK);
        assertTrue(logo.isFinishing());
    }

    private AlertDialog awaitDialog() throws InterruptedException { // the app shows it from OkHttp's thread
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deniedPromptThenMirror1FailsMirror2HasNoUpdate_opensGameWithDomain() throws Exception {
        config = config(13, 10);
        app.saveStringSharedPreferences("SLOT_UID", "4711");
        app.saveStringSharedPreferences("REAL_ADID", "udid-1");
        LogoActivity logo = launch(false);
        assertEquals("VER:1.3\nCHANNEL:H5BRAPK99\nUSERID:4711\nUDID:udid-1",
                ((TextView) logo.findViewById(R.id.info)).getText().toString());

        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        prompt.onRequestPermissionsResult(1, MEDIA, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertGameOpened(logo, awaitStarted());
        assertEquals("/m1/H5BRAPK99.json", server.takeRequest().getPath());
        assertEquals("/m2/H5BRAPK99.json", server.takeRequest().getPath());
        assertEquals(2, server.getRequestCount()); // mirror 3 not asked
        assertEquals(config, app.getStringSharedPreferences("update_info"));
    }

    @Test
    public void mirror1DropsMidBodyMirror2HasNoUpdateSection_opensGameWithDomainAndDoesNotCrash() throws Exception {
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e); // on a phone this ends the app
        try {
            mirror1 = new MockResponse().setBody(config(14, 13)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
            config = "{\"domain\":\"" + host + "\"}";
            LogoActivity logo = launch(true);
            assertGameOpened(logo, awaitStarted());
            Thread.sleep(200);
            assertNull(crash[0]);
            assertEquals(2, server.getRequestCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(android);
        }
    }

    @Test
    public void optionalUpdate_downloadsApkIntoCacheOpensInstallerAndGameCountsTry() throws Exception {
        config = config(14, 13);
        LogoActivity logo = launch(true);
        AlertDialog dialog = awaitDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the game opens at the click, the installer after the download; Robolectric hands out the latest first
        await(() -> shadowOf(app).peekNextStartedActivity() != null && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        assertInstaller(shadowOf(app).getNextStartedActivity());
        assertGameOpened(logo, shadowOf(app).getNextStartedActivity());
        assertEquals(1, app.getIntSharedPreferences("count_update_13_14"));
        assertEquals("APK-BYTES", Files.readString(app.getExternalCacheDir().toPath().resolve("H5BRAPK99_1.4.apk")));
    }

    @Test
    public void forcedUpdate_hasNoCancelAndStaysOnSplashWhileInstalling() throws Exception {
        config = config(14, 14);
        LogoActivity logo = launch(true);
        AlertDialog dialog = awaitDialog();
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstaller(awaitStarted());
        assertFalse(logo.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterMoreThanThreeTries_browserDialogOpensApkUrlAndCloseOpensGame() throws Exception {
        config = config(14, 13);
        app.saveIntSharedPreferences("count_update_13_14", 4);
        LogoActivity logo = launch(true);
        AlertDialog dialog = awaitDialog();
        assertEquals("A nova vers\u00e3o V1.4 est\u00e1 dispon\u00edvel para download.",
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Novidades", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());

        dialog.findViewById(R.id.btn_update).performClick();
        Intent chooser = awaitStarted(); // no Chrome here
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(host + "app.apk", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ib_close).performClick();
        assertGameOpened(logo, awaitStarted());
        assertFalse(dialog.isShowing());
    }

    private void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.evnovia.H5BRAPK99.fileProvider/apk/H5BRAPK99_1.4.apk", intent.getDataString());
    }
}
