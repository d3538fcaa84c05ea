/*
 * Static helpers: opening a URL in Chrome when installed or through a chooser otherwise, hashing a
 * file's bytes to MD5 hex, and a light APK check. Failures are logged and reported as null or
 * false, except in the browser helper, where startActivity exceptions propagate to the caller.
 */
package com.evnovia.casino777.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipFile;

public class SlotTool {
    public static void openSystemBrowser(String url, Context mActivity){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // With Chrome present the intent is pinned to its package; otherwise a chooser titled
        // "Escolha um navegador." lists any handler for the URL.
        if (isChromeInstalled(mActivity)) {
            intent.setPackage("com.android.chrome");
            mActivity.startActivity(intent);
        } else {
            // 处理 Chrome 浏览器不存在的情况
            mActivity.startActivity(Intent.createChooser(intent, "Escolha um navegador."));
        }
    }

    /**
     * 判断chrome是否存在
     */
    private static boolean isChromeInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // NameNotFoundException is the only outcome treated as not installed.
            packageManager.getPackageInfo("com.android.chrome", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Streams the file in 1024-byte chunks so memory use does not grow with file size; returns
     * null on a missing file or read error, and the stream is closed in finally either way.
     */
    public static String calculateMD5(String filePath) {
        MessageDigest messageDigest;
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            messageDigest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, bytesRead);
            }

            byte[] md5Bytes = messageDigest.digest();

            // 将MD5哈希值转换为十六进制字符串
            StringBuilder sb = new StringBuilder();
            for (byte b : md5Bytes) {
                // "%02x" pads each byte to two lowercase digits, the same format HashUtil.md5
                // produces.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null; // 如果MD5计算失败
    }

    /**
     * 执行 apk的完整性校验
     */
    public static boolean verifyAPK(String apkPath) {
        // True means only that ZipFile could open the file as a zip archive; entry contents and
        // signatures are not checked.
        boolean isSuccess = true;
        File apkFile = new File(apkPath);
        try (ZipFile zipFile = new ZipFile(apkFile)){
            zipFile.entries();
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }
}
