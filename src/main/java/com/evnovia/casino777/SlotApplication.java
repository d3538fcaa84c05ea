/*
 * Process-wide application object that, on creation, takes the channel from the last segment of
 * the package name and uses it to build both the game link and the update-config URLs, then loads
 * or obtains a hashed advertising ID. Other classes reach its state through public static fields
 * and through the static mSlotApplication reference, which is set only once onCreate runs, so
 * anything using that reference depends on onCreate having run first. It also wraps one private
 * preferences file for int, String and boolean values and reports package version info. It
 * registers launcher shortcuts that open either LogoActivity with a jump code or an external link.
 */
package com.evnovia.casino777;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.evnovia.casino777.tool.GoogleAdIdHelper;
import com.evnovia.casino777.tool.HashUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SlotApplication extends Application {

    /**
     * Base URLs for the update configuration; initUpdateURL appends the channel and ".json" to
     * each element in place, so the array holds complete URLs only after onCreate.
     */
    public static final String[] UPDATE_URL = {
            "https://example-bucket.s3.sa-east-1.amazonaws.com/remote/h5_in_apk/brazil/conf/",
            "https://config-mirror.example/h5_in_apk/brazil/conf/",
            "https://raw.githubusercontent.com/example-org/example-repo/refs/heads/main/h5_in_apk/brazil/conf/"
    };
    /**
     * Jump codes; each shortcut except JUMP_SERVICER passes its code to LogoActivity as the intent
     * data URI, while JUMP_SERVICER opens the supplied link instead.
     */
    public static final String JUMP_SLOTS_GAME = "1";
    public static final String JUMP_DAILY = "2";
    public static final String JUMP_EXCHANGE = "3";
    public static final String JUMP_SHARE = "4";
    public static final String JUMP_DOLE = "5";
    public static final String JUMP_SERVICER = "6";
    /**
     * Starting value, replaced by assemblyLink at startup and again by any later
     * assemblyServerLink call.
     */
    public static String GAME_LINK = "https://game-portal.example/ch_H5BRAPK101/100000/game";
    public static String DEVICEID = "";
    /**
     * Hashed advertising ID, empty until getGoogleAdId finds a stored value or its asynchronous
     * callback fires.
     */
    public static String GOOGLE_ADID = "";

    public static SlotApplication mSlotApplication;
    public static String USER_ID = "";  //用户id
    public static String CHANNEL = "";  //渠道

    public static String CLIP_BOARD = "";
    public static String SHORTCUTS_PARAM = "";

    @Override
    public void onCreate() {
        // The order matters: assemblyLink sets CHANNEL, and initUpdateURL appends it to every
        // update URL; reversing them would give URLs ending in just ".json".
        super.onCreate();
        mSlotApplication = this;
        assemblyLink();
        getGoogleAdId();
        initUpdateURL();
    }

    /**
     * Edits the shared static array in place and each call adds another suffix, so it runs once,
     * from onCreate.
     */
    private void initUpdateURL(){
        for(int i = 0; i < UPDATE_URL.length; i++){
            UPDATE_URL[i] += (CHANNEL + ".json");
        }
    }

    /**
     * Returns at once when a stored ID exists; otherwise the lookup is asynchronous and
     * GOOGLE_ADID stays empty until the callback runs on the main thread. Every branch stores an
     * MD5 hex string under "adId", so later launches take the fast path.
     */
    public void getGoogleAdId() {
        String adId = this.getStringSharedPreferences("adId");
        if (!TextUtils.isEmpty(adId)) {
            GOOGLE_ADID = adId;
            return;
        }
        GoogleAdIdHelper.getGoogleAdId(this, new GoogleAdIdHelper.AdIdCallback() {
            @Override
            public void onAdIdReceived(String adId) {
                if (!TextUtils.isEmpty(adId)) {
                    // An ID containing the run "00000000" is not used; a hash of a random UUID
                    // replaces it, the same as for an empty or null result.
                    if (adId.contains("00000000")) {
                        GOOGLE_ADID = HashUtil.md5(UUID.randomUUID().toString());
                        SlotApplication.this.saveStringSharedPreferences("adId", GOOGLE_ADID);
                    } else {
                        GOOGLE_ADID = HashUtil.md5(adId);
                        SlotApplication.this.saveStringSharedPreferences("adId", GOOGLE_ADID);
                    }
                } else {
                    GOOGLE_ADID = HashUtil.md5(UUID.randomUUID().toString());
                    SlotApplication.this.saveStringSharedPreferences("adId", GOOGLE_ADID);
                }
            }
        });
    }

    /**
     * Same derivation as assemblyLink but with the caller's base; e.g. package "a.b.Ch1" with base
     * B gives B + "ch_ch1" + link_params. CHANNEL keeps its original case ("Ch1"), only the link
     * part is lowercased, and the update URLs are not rebuilt here.
     */
    public void assemblyServerLink(String serverLink){

        String packageName = this.getPackageName();
        try {
            String[] split = packageName.split("\\.");
            CHANNEL = split[split.length - 1];
            String link_params = this.getString(R.string.link_params);
            GAME_LINK = serverLink + ("ch_" + CHANNEL.toLowerCase()) + link_params;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Startup variant using R.string.link as the base; any exception is printed and leaves
     * GAME_LINK at its previous value.
     */
    private void assemblyLink(){

        String packageName = this.getPackageName();
        try {
            String[] split = packageName.split("\\.");
            CHANNEL = split[split.length - 1];
            String link = this.getString(R.string.link);
            String link_params = this.getString(R.string.link_params);
            GAME_LINK = link + ("ch_" + CHANNEL.toLowerCase()) + link_params;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * int 键值对缓存
     */
    public int getIntSharedPreferences(String key){
        // All accessors share the "7bslot" file; missing keys read as 0, "" or false.
        SharedPreferences preferences = getSharedPreferences("7bslot", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }
    public void saveIntSharedPreferences(String key, int value){
        SharedPreferences.Editor editor = getSharedPreferences("7bslot", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, so the value is stored once the call
        // returns.
        editor.commit();
    }

    /**
     * String 键值对缓存
     */
    public String getStringSharedPreferences(String key){
        SharedPreferences preferences = getSharedPreferences("7bslot", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
    public void saveStringSharedPreferences(String key, String value){
        SharedPreferences.Editor editor = getSharedPreferences("7bslot", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * boolean 键值对缓存
     */
    public boolean getBooleanSharedPreferences(String key){
        SharedPreferences preferences = getSharedPreferences("7bslot", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }
    public void saveBooleanSharedPreferences(String key, boolean value){
        SharedPreferences.Editor editor = getSharedPreferences("7bslot", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * 获取应用程序的当前版本号
     */
    public String getVersionName() {
        // Returns null if the package lookup fails; getVersionCode returns 0 in the same case.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getVersionCode() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // This int is what the JavaScript bridge's getVersion hands to the page.
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds five shortcuts from a local model list and registers them in list order; serverLink
     * is used only for the JUMP_SERVICER entry.
     */
    public void addShortcutsList(String serverLink){

        // Local holder for one shortcut's id, label and icon resources, and jump code.
        class ShortcutModel{
            public String id;
            public int nameResId;
            public int iconResId;
            public String data;
        }

        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
        List<ShortcutModel> shortcutModelList = new ArrayList<>();

        ShortcutModel shortcut1 = new ShortcutModel();
        shortcut1.id = "shortcut_2";
        shortcut1.nameResId = R.string.shortcut_name_2;
        shortcut1.iconResId = R.drawable.img_shortcut_icon_2;
        shortcut1.data = JUMP_DAILY;
        shortcutModelList.add(shortcut1);

        ShortcutModel shortcut2 = new ShortcutModel();
        shortcut2.id = "shortcut_4";
        shortcut2.nameResId = R.string.shortcut_name_4;
        shortcut2.iconResId = R.drawable.img_shortcut_icon_4;
        shortcut2.data = JUMP_SHARE;
        shortcutModelList.add(shortcut2);

        ShortcutModel shortcut3 = new ShortcutModel();
        shortcut3.id = "shortcut_6";
        shortcut3.nameResId = R.string.shortcut_name_6;
        shortcut3.iconResId = R.drawable.img_shortcut_icon_6;
        shortcut3.data = JUMP_SERVICER;
        shortcutModelList.add(shortcut3);


        ShortcutModel shortcut4 = new ShortcutModel();
        shortcut4.id = "shortcut_3";
        shortcut4.nameResId = R.string.shortcut_name_3;
        shortcut4.iconResId = R.drawable.img_shortcut_icon_3;
        shortcut4.data = JUMP_EXCHANGE;
        shortcutModelList.add(shortcut4);
        
        ShortcutModel shortcut5 = new ShortcutModel();
        shortcut5.id = "shortcut_5";
        shortcut5.nameResId = R.string.shortcut_name_5;
        shortcut5.iconResId = R.drawable.img_shortcut_icon_5;
        shortcut5.data = JUMP_DOLE;
        shortcutModelList.add(shortcut5);

        for(int i = 0; i < shortcutModelList.size(); i++){
            ShortcutModel shortcutModel = shortcutModelList.get(i);
            Intent intent;
            // JUMP_SERVICER opens serverLink through ACTION_VIEW in a new task; the others target
            // LogoActivity with the jump code as data, e.g. shortcut_2 carries the URI "2".
            if(shortcutModel.data.equals(JUMP_SERVICER)){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverLink));
                //设置标记
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else {
                // Uses mSlotApplication, so this method requires onCreate to have run.
                intent = new Intent(SlotApplication.mSlotApplication, LogoActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(shortcutModel.data));
            }
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(mSlotApplication, shortcutModel.id)
                    .setShortLabel(SlotApplication.this.getString(shortcutModel.nameResId))
                    .setIcon(IconCompat.createWithResource(mSlotApplication, shortcutModel.iconResId))
                    .setIntent(intent)
                    .build();
            shortcuts.add(shortcut);
        }

        ShortcutManagerCompat.addDynamicShortcuts(mSlotApplication, shortcuts);
    }
}
