package com.evnovia.casino777.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.evnovia.casino777.SlotApplication;

public class ClipboardUtil {
    private final Context context;

    public ClipboardUtil(Context context) {
        this.context = context;
    }

    public static String getClipboardStr(){
        try {
            ClipboardManager clipboard = (ClipboardManager) SlotApplication.mSlotApplication.getSystemService(Context.CLIPBOARD_SERVICE);
            Log.d("ClipboardUtil", String.valueOf(clipboard.hasPrimaryClip()));
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                // 获取剪贴板内容
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence textContent = item.getText();
                    if (textContent != null) {
                        String res = textContent.toString();
                        if (res.length() > 512) {
                            return "";
                        }
                        return res.replaceAll("[\\u0001-\\u001F]", "").trim();
                    }
                }
            }
            return "";
        }catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
