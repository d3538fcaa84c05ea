/*
 * Serves as the launch screen. It shows build, channel, user and device details, makes sure the
 * two media-read permissions are settled, then asks each update server in turn for update info.
 * The server reply decides whether a forced update, an optional update or no update follows. The
 * flow always ends in hideLoadWebView, which picks the game link and starts Casino777Activity. The
 * index and m_nServerDict fields carry state between the request callback, the update dialog and
 * that final launch, so queryUpdateInfo must run before any of them.
 */
package com.evnovia.casino777;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evnovia.casino777.inteface.ReqestCallInteface;
import com.evnovia.casino777.tool.ClipboardUtil;
import com.evnovia.casino777.tool.HttpPostMgr;
import com.evnovia.casino777.tool.SlotTool;
import com.evnovia.casino777.view.ChrysanthemumView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReqestCallInteface so that HttpPostMgr.getUpdateInfo can hand each server reply back
 * through requestCallback.
 */
public class LogoActivity extends Activity implements ReqestCallInteface {
    public static String LINK = "https://casino.example/ch_H5BRAPK101/100000/game";
    public static int READ_PHONE_STATE_CODE = 0x01;
    /**
     * Limit on recorded download-dialog clicks for one version pair; once the stored count reaches
     * 4 (count > 3), the library download is skipped and showCustomDialog is used instead.
     */
    private static int m_nNativeTryTimes = 3;
    private WebView hideWebView;
    /**
     * Parsed server reply; when it is still null, hideLoadWebView reloads it from the cached
     * "update_info" preference.
     */
    private JSONObject m_nServerDict = null;
    ChrysanthemumView mChrysanthemumView = null;
    /**
     * Position in SlotApplication.UPDATE_URL of the server being queried; it moves forward by one
     * after each empty reply.
     */
    private int index = 0;
    TextView mTextInfoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_logo);
        mChrysanthemumView = findViewById(R.id.chrysanthe);
        mTextInfoView = findViewById(R.id.info);

        // Used only for the isGranted check; requestPermission asks for the same two permissions
        // by name.
        String[] permissions = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
        };

        // Filled before any request so the details show at once; requestCallback fills it again
        // when a reply arrives.
        addUserInfo();

        Intent i = getIntent();
        //启动LogoActivity的Intent中包含数据
        String data = i.getDataString();
        System.out.println("intentData:"+data);
        // Stores the raw data string of the launching intent, which may be null, on
        // SlotApplication for later use.
        SlotApplication.SHORTCUTS_PARAM = data;

        //判断是否已经赋予权限
        if(XXPermissions.isGranted(this, permissions)) {
            // Both the clipboard read and the first query run inside this post, 300 ms later, on
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SlotApplication.CLIP_BOARD = ClipboardUtil.getClipboardStr();
                    queryUpdateInfo();
                }
            }, 300);
        } else {
            // The query starts from the permission callback instead, after the user answers.
            requestPermission();
        }
    }

    /**
     * Builds four lines: version, channel, user id ("0" when none is stored) and device id. The
     * device id falls back from SlotApplication.DEVICEID to the stored "REAL_ADID", then to an
     * empty string.
     */
    private void addUserInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("VER:").append(SlotApplication.mSlotApplication.getVersionName()).append("\n");
        sb.append("CHANNEL:").append(SlotApplication.CHANNEL).append("\n");
        String userId = SlotApplication.mSlotApplication.getStringSharedPreferences("SLOT_UID");
        if(TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        sb.append("USERID:").append(userId).append("\n");
        String deviceId = SlotApplication.DEVICEID;
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = SlotApplication.mSlotApplication.getStringSharedPreferences("REAL_ADID");
            if(TextUtils.isEmpty(deviceId)){
                deviceId = "";
            }
        }
        sb.append("UDID:").append(deviceId);
        mTextInfoView.setText(sb.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the result; the request code is not otherwise checked.
        Log.e("LogoActivity", "UPDATE### requestCode = " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("LogoActivity", "UPDATE### requestCode = " + requestCode + "  resultCode = " + resultCode + "  data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Precondition: index < UPDATE_URL.length, which requestCallback checks before calling again.
     * The spinner is posted through runOnUiThread because this also runs from the request
     * callback.
     */
    private void queryUpdateInfo(){

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChrysanthemumView.setVisibility(View.VISIBLE);
                mChrysanthemumView.startAnimation(500);
            }
        });

        HttpPostMgr.getUpdateInfo(SlotApplication.UPDATE_URL[index], this);
    }

    @Override
    public void requestCallback(String results){
        addUserInfo();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChrysanthemumView.setVisibility(View.GONE);
            }
        });
        if(TextUtils.isEmpty(results)){
            this.index++;
            if(this.index < SlotApplication.UPDATE_URL.length){
                queryUpdateInfo();
            }
            else {
                hideLoadWebView();
            }
            return;
        }
        try {
            // The reply is stored before the nested keys are read. If "update" is missing, the
            // JSONException path still launches with the reply's "domain".
            m_nServerDict = new JSONObject(results);
            int currentVer = SlotApplication.mSlotApplication.getVersionCode();
            JSONObject updateInfo = m_nServerDict.getJSONObject("update");
            int minVer = updateInfo.getInt("mini_ver");
            int latestVer = updateInfo.getInt("version_code");
            // Read only so that a missing version_name throws; the reply is cached on the next
            // line only when every required key is present.
            updateInfo.getString("version_name");
            SlotApplication.mSlotApplication.saveStringSharedPreferences("update_info", results);
            // Example: with mini_ver 4 and version_code 7, installed version 5 gets an optional
            // update (0), installed 3 gets a forced one (1), and installed 7 goes straight to the
            // game.
            if(currentVer < latestVer) {
                int update_type = 1;//1：强制更新 0：可选更新
                if(currentVer >= minVer) {
                    update_type = 0;
                }
                showUpdateDialog(update_type, updateInfo);
            } else {
                hideLoadWebView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoadWebView();
        }
    }

    /**
     * 弹出升级
     * @param type 0:可选升级 1：强制升级
     * @param updateInfo 升级信息
     */
    private void showUpdateDialog(int type, JSONObject updateInfo){
        if(updateInfo == null){
            hideLoadWebView();
            return;
        }
        boolean needForceUpdate = type == 1;
        // The key combines installed and offered version codes, for example "count_update_5_7", so
        // the click count starts again for every new version pair.
        String key = "count_update_"+ SlotApplication.mSlotApplication.getVersionCode() +"_" + updateInfo.optInt("version_code");
        int count = SlotApplication.mSlotApplication.getIntSharedPreferences(key);
        String channel = SlotApplication.CHANNEL;
        // Uses the same file name as apkName below, so an earlier download of this version is
        // checked here.
        String newApkPath = "/storage/emulated/0/Android/data/"+SlotApplication.mSlotApplication.getPackageName()+"/cache/" +channel+"_"+updateInfo.optString("version_name")+".apk";
        boolean verifyAPK = SlotTool.verifyAPK(newApkPath);
        String md5 = SlotTool.calculateMD5(newApkPath);
        // The MD5 is blanked when the file fails SlotTool.verifyAPK or no hash could be computed,
        // so no checksum from a bad or absent file is passed on.
        if(TextUtils.isEmpty(md5) || verifyAPK == false) {
            md5 = "";
        }
        // Dialog work must run on the UI thread, since this method can be reached from the request
        // callback.
        if(count > m_nNativeTryTimes){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomDialog(updateInfo,type);
                }
            });
            return;
        }
        DownloadManager manager = new DownloadManager.Builder(this)
                .apkUrl(updateInfo.optString("apkurl"))
                .apkName(channel+"_"+updateInfo.optString("version_name")+".apk")
                .apkMD5(md5)
                .smallIcon(R.drawable.img_icon)
                .apkVersionCode(updateInfo.optInt("version_code"))
                .apkVersionName("v"+updateInfo.optString("version_name"))
                .apkSize("3.3MB")
                .apkDescription(updateInfo.optString("description"))
                .showNewerToast(true)
                .enableLog(true)
                .jumpInstallPage(true)
                .forcedUpgrade(needForceUpdate)
                .dialogProgressBarColor(Color.parseColor("#E743DA"))
                .showBgdToast(true)
                .showNotification(false)
                .notifyId(10221)
                .onButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int i) {
                        Log.e("LogoActivity", "UPDATE### onButtonClick i="+i);

                        // Only an optional update lets any button click proceed to the game; under
                        // a forced update the user stays on the update screen.
                        if(type == 0) {
                            hideLoadWebView();
                        }

                        // Each click reported as 0 adds one to the stored count that the check
                        // above compares against m_nNativeTryTimes.
                        if(i == 0) {
                            int newCount = count + 1;
                            SlotApplication.mSlotApplication.saveIntSharedPreferences(key, newCount);
                        }
                    }
                })
                .build();
        manager.download();
    }

    /**
     * Link priority: the server's non-empty "domain", otherwise the app's string resource link.
     */
    private void hideLoadWebView() {
        if(m_nServerDict == null){
            String newInfo = SlotApplication.mSlotApplication.getStringSharedPreferences("update_info");
            try {
                // A missing or empty cached value makes the constructor throw; the catch leaves
                // the field null and the default link is used.
                m_nServerDict = new JSONObject(newInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String link = getString(R.string.link);
        if(m_nServerDict != null) {
            String domain = m_nServerDict.optString("domain");
            if(TextUtils.isEmpty(domain) == false){
                link = domain;
            }
        }
        // The chosen base link goes to the application object before the game screen starts.
        SlotApplication.mSlotApplication.assemblyServerLink(link);
        Intent intent = new Intent(this, Casino777Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the game does not return
        // here.
        finish();
    }

    private void loadHiddenWebView() {
        hideWebView = findViewById(R.id.hidden_webview);
        initView();
        hideWebView.loadUrl(LINK);
    }

    private void initView() {
        hideWebView.setBackgroundColor(0);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", SlotApplication.GAME_LINK);

        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings settings = hideWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.supportMultipleWindows();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDatabasePath(getFilesDir().getAbsolutePath() + "cache/");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);// 开启DOM缓存
        settings.setDatabaseEnabled(true);// 开启DB缓存
        settings.setMediaPlaybackRequiresUserGesture(true);// 多媒体播放
    }

    /**
     * A denial still starts the query; only on a full grant is the clipboard read first.
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.READ_MEDIA_IMAGES)
                .permission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if(all) {
                            SlotApplication.CLIP_BOARD = ClipboardUtil.getClipboardStr();
                            queryUpdateInfo();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        queryUpdateInfo();
                    }
                });
    }

    /**
     * 自定义对话框
     */
    private void showCustomDialog(JSONObject updateInfo, int type) {
        // Reached once the click count passes m_nNativeTryTimes. Instead of downloading in-app, it
        // sends the user to the apk URL in the system browser.
        final View customLayout = getLayoutInflater().inflate(R.layout.update_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(LogoActivity.this, R.style.TransparentDialog);
        builder.setView(customLayout);
        final AlertDialog dialog = builder.create();

        TextView titleTV = customLayout.findViewById(R.id.tv_title);
        titleTV.setText("A nova vers\u00e3o V"+updateInfo.optString("version_name")+" est\u00e1 dispon\u00edvel para download.");
        TextView sizeTV = customLayout.findViewById(R.id.tv_size);
        TextView descTV = customLayout.findViewById(R.id.tv_description);
        descTV.setText(updateInfo.optString("description"));

        Button btnUpdate = customLayout.findViewById(R.id.btn_update);
        ImageButton btnClose = customLayout.findViewById(R.id.ib_close);

        // Under a forced update the close button and divider are hidden and get no listener, so
        // the dialog offers no way forward except the update button.
        if(type ==1) {
            //强制
            View v = customLayout.findViewById(R.id.line);
            v.setVisibility(View.GONE);
            View v2 = customLayout.findViewById(R.id.ib_close);
            v2.setVisibility(View.GONE);
        }
        else {
            //可选
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    hideLoadWebView();
                }
            });
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the browser does not dismiss the dialog, so it is still showing when the
                // user comes back.
                SlotTool.openSystemBrowser(updateInfo.optString("apkurl"), LogoActivity.this);
            }
        });

        // Blocks Back for both types; an optional update can be left only with the close button.
        dialog.setCancelable(false);
        if(type ==1) {
            //强制
            dialog.setCanceledOnTouchOutside(false);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // Sets the width to 80% of the screen in pixels, for example 1080 px × 0.8 =
                    // 864 px, while the height wraps its content.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT; // 或者根据需要设置具体高度
                    window.setLayout(width, height);
                }
            }
        });
        dialog.show();
    }
}
