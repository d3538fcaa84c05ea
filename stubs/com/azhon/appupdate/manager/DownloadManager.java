/*
 * Stand-in for the update library com.azhon.appupdate, which no registry here serves:
 * only what this app calls. download() shows the update dialog; Update fetches apkUrl with OkHttp
 * into the external cache as apkName (kept when a file there has apkMD5) and opens the installer.
 */
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.azhon.appupdate.listener.OnButtonClickListener;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadManager {
    private final Activity activity;
    private String apkUrl = "";
    private String apkName = "update.apk";
    private String apkMD5 = "";
    private String apkVersionName = "";
    private String apkSize = "";
    private String apkDescription = "";
    private boolean jumpInstallPage = true;
    private boolean forcedUpgrade;
    private OnButtonClickListener onButtonClickListener;

    private DownloadManager(Activity activity) {
        this.activity = activity;
    }

    public static class Builder {
        private final DownloadManager manager;

        public Builder(Activity activity) {
            manager = new DownloadManager(activity);
        }

        public Builder apkUrl(String apkUrl) { manager.apkUrl = apkUrl; return this; }
        public Builder apkName(String apkName) { manager.apkName = apkName; return this; }
        public Builder apkMD5(String apkMD5) { manager.apkMD5 = apkMD5; return this; }
        public Builder apkVersionName(String apkVersionName) { manager.apkVersionName = apkVersionName; return this; }
        public Builder apkSize(String apkSize) { manager.apkSize = apkSize; return this; }
        public Builder apkDescription(String apkDescription) { manager.apkDescription = apkDescription; return this; }
        public Builder jumpInstallPage(boolean jumpInstallPage) { manager.jumpInstallPage = jumpInstallPage; return this; }
        public Builder forcedUpgrade(boolean forcedUpgrade) { manager.forcedUpgrade = forcedUpgrade; return this; }
        public Builder onButtonClickListener(OnButtonClickListener listener) { manager.onButtonClickListener = listener; return this; }

        // looks, notifications and logging: taken and not used by the stand-in
        public Builder smallIcon(int smallIcon) { return this; }
        /**
         * The version code is dropped, so download() always shows the dialog; the library shows it
         * only when this code is above the installed app's and otherwise at most shows a toast.
         */
        public Builder apkVersionCode(int apkVersionCode) { return this; }
        public Builder showNewerToast(boolean showNewerToast) { return this; }
        public Builder enableLog(boolean enableLog) { return this; }
        public Builder dialogProgressBarColor(int color) { return this; }
        public Builder showBgdToast(boolean showBgdToast) { return this; }
        public Builder showNotification(boolean showNotification) { return this; }
        public Builder notifyId(int notifyId) { return this; }

        public DownloadManager build() {
            return manager;
        }
    }

    public void download() {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("Nova versão " + apkVersionName)
                    .setMessage("Tamanho: " + apkSize + "\n" + apkDescription)
                    .setCancelable(false)
                    .setPositiveButton("Atualizar", (dialog, which) -> {
                        click(0);
                        fetchAndInstall();
                    });
            if (!forcedUpgrade) {
                builder.setNegativeButton("Cancelar", (dialog, which) -> click(1));
            }
            builder.show();
        });
    }

    private void click(int id) {
        if (onButtonClickListener != null) {
            onButtonClickListener.onButtonClick(id);
        }
    }

    private void fetchAndInstall() {
        Context context = activity.getApplicationContext();
        File apk = new File(context.getExternalCacheDir(), apkName);
        // The download shows no progress and a failure is only logged, while the library reports
        // progress in its dialog or notification.
        new Thread(() -> {
            try {
                if (apkMD5.isEmpty() || !apkMD5.equalsIgnoreCase(md5(apk))) {
                    Request request = new Request.Builder().url(apkUrl).build();
                    try (Response response = new OkHttpClient().newCall(request).execute();
                         BufferedSink sink = Okio.buffer(Okio.sink(apk))) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        sink.writeAll(response.body().source());
                    }
                }
                if (jumpInstallPage) {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk),
                                    "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.runOnUiThread(() -> context.startActivity(intent));
                }
            } catch (IOException e) {
                Log.e("DownloadManager", "download failed: " + apkUrl, e);
            }
        }).start();
    }

    private static String md5(File file) throws IOException {
        if (!file.isFile()) {
            return "";
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readByteString().md5().hex();
        }
    }
}
