package com.evnovia.casino777.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start on this machine, where Robolectric is Android: launches LogoActivity as the
 * launcher would (with -Djumpid=N as a shortcut's data), allows the permission prompt, starts each
 * activity that the app asks for, and prints what each screen shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String jumpId = System.getProperty("jumpid", "");
        if (!jumpId.isEmpty()) {
            launch.setData(Uri.parse(jumpId));
        }
        Activity current = open(launch);
        Dialog shownDialog = null;
        long end = System.currentTimeMillis() + 30_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // the prompt itself, answered in open()
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next != null) {
                Activity opened = open(next);
                current = opened != null ? opened : current;
                quietSince = System.currentTimeMillis();
            } else if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        System.out.println("== last screen");
        print(current);
    }

    private Activity open(Intent intent) throws Exception {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null || !name.startsWith("com.")) {
            System.out.println("== handed to the system: " + intent);
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        String pages = pages(activity.getWindow().getDecorView());
        if (!pages.isEmpty()) {
            System.out.println("== " + name + " loads in its WebView: " + pages);
        }
        controller.start().postCreate(null).resume().visible();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("== permission prompt, allowed: " + Arrays.toString(request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return null;
        }
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        return activity;
    }

    private String pages(View view) {
        if (view instanceof WebView) {
            return ((WebView) view).getUrl() == null ? "" : ((WebView) view).getUrl() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(pages(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView());
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText().toString().replace("\n", " | "));
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            System.out.println("  WebView, last load: " + ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
