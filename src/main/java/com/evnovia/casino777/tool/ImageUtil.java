package com.evnovia.casino777.tool;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.evnovia.casino777.SlotApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    public static String encodeImageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 保存 Base64 图片到相册 (Pictures)
     */
    public static void saveBase64ImageToFile(String base64, String fileName) {
        if (base64.startsWith("data:") && base64.contains(",")) {
            base64 = base64.substring(base64.indexOf(',') + 1);
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (IOException e) {
            Log.e("ImageUtil", "save image failed", e);
            return;
        }
        MediaScannerConnection.scanFile(SlotApplication.mSlotApplication, new String[]{file.getAbsolutePath()}, null, null);
    }
}
