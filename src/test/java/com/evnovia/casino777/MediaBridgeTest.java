/*
 * Robolectric tests of the JavaScript bridge that the main activity adds to its WebView under the
 * name "android": picking an avatar, saving a base64 image into Pictures, and the permission
 * prompt that comes before both. setUp builds a fresh activity for each test and takes the bridge
 * from the shadow WebView. Robolectric records started activities but does not run them, so each
 * test builds the next activity itself and hands its result back by hand, step by step along the
 * real chain.
 */
package com.evnovia.casino777;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.evnovia.casino777.tool.AndroidNewInterface;
import com.evnovia.casino777.tool.ImageUtil;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.hjq.permissions.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MediaBridgeTest {
    /**
     * The two permissions the bridge asks for, in the order the permission test compares exactly
     * against the recorded request.
     */
    private static final String[] MEDIA = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
    /**
     * Written to a cache file as the picked image, and decoded again to compare bytes in the save
     * test.
     */
    private static final String PNG = // 1x1
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Casino777Activity> controller;
    private WebView webView;
    private AndroidNewInterface bridge;

    @Before
    public void setUp() {
        // Stored before setup(), so the value is already in prefs while the activity is created.
        SlotApplication.mSlotApplication.saveBooleanSharedPreferences("IS_POST_IPV6", true);
        controller = Robolectric.buildActivity(Casino777Activity.class).setup();
        webView = controller.get().findViewById(R.id.webview);
        // Gives the object the activity added under "android"; the cast fails if something of
        // another type was added there.
        bridge = (AndroidNewInterface) shadowOf(webView).getJavascriptInterface("android");
        // Runs the tasks posted to the main looper during startup, so each test starts from a
        // settled page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() { controller.destroy(); }

    @Test
    public void chooseHeadImgSendsPickedImageAsBase64ToPage() throws Exception {
        // With both permissions granted, the bridge skips PermissionActivity and starts the picker
        // at once; the last test covers the other path.
        shadowOf(app).grantPermissions(MEDIA);
        bridge.chooseHeadImg();
        IntentForResult toPicker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(ImagePicker.REQUEST_CODE, toPicker.requestCode);
        // Builds the picker with the very intent the activity sent, so its extras (size and weight
        // limits) reach it; its onCreate starts the system pick.
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        Intent toSystem = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", toSystem.getAction() + " " + toSystem.getType());
        File png = new File(app.getCacheDir(), "picked.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        shadowOf(picker).receiveResult(toSystem, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent returned = shadowOf(picker).getResultIntent();

        // Returns the picker's result to the main activity as if it had finished; idling then runs
        // the posted work that loads the javascript: URL.
        shadowOf(controller.get()).receiveResult(toPicker.intent, Activity.RESULT_OK, returned);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected base64 is computed from the same copy the activity got, so the test does
        // not depend on what the JPEG encoder outputs.
        String b64 = ImageUtil.encodeImageToBase64(BitmapFactory.decodeFile(returned.getData().getPath()));
        assertTrue(Base64.getDecoder().decode(b64).length > 0);
        // the page's JavaScript reads "\/" as "/"
        assertEquals("javascript:transmitAvatar(\"" + b64 + "\")", webView.getUrl().replace("\\/", "/"));
    }

    @Test
    public void saveBase64ImageWritesQrycodePngIntoPictures() throws Exception {
        shadowOf(app).grantPermissions(MEDIA);
        // The saved file must equal the decoded payload byte for byte, so the data: prefix has to
        // be cut off and the bytes written without being encoded again.
        bridge.saveBase64Image("data:image/png;base64," + PNG);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qrycode.png");
        assertArrayEquals(Base64.getDecoder().decode(PNG), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutPermissionAsksFirstThenActs() {
        // No permission was granted here, so the bridge has to ask first.
        bridge.chooseHeadImg();
        // The application's record holds intents started from any activity, including this one
        // started from Casino777Activity.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Building the activity runs its onCreate, whose requestPermissions call Robolectric
        // records instead of showing a dialog.
        Activity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        assertArrayEquals(MEDIA, request.requestedPermissions);
        // Granted before the answer is delivered, so a later checkSelfPermission agrees with the
        // grant results handed to the prompt.
        shadowOf(app).grantPermissions(MEDIA);
        prompt.onRequestPermissionsResult(request.requestCode, MEDIA, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // The granted callback lets the bridge go on to the same picker it starts when the
        // permissions were already held.
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
