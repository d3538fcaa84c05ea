/*
 * Hosts the game page in a full-screen WebView and bridges it to native features. onCreate
 * registers for EventBus events and runs loadWebView, which settles a device ID in
 * SlotApplication, posts the IPv6 info once, configures the WebView with the "android" JavaScript
 * interface and loads the game URL. Page scripts call back through jsCallJava, which may check
 * media permissions first and then runs doLocalAction to pick an image, save a base64 image, or
 * store the user ID and start the second WebView load and the shortcut setup. Results reach the
 * page through onActivityResult or through posted WebViewEvent objects, which are turned into
 * javascript: URL calls.
 */
package com.evnovia.casino777;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evnovia.casino777.tool.AndroidNewInterface;
import com.evnovia.casino777.tool.HashUtil;
import com.evnovia.casino777.tool.HttpPostMgr;
import com.evnovia.casino777.tool.ImageUtil;
import com.evnovia.casino777.tool.SlotItem;
import com.evnovia.casino777.tool.SlotWebViewClient;
import com.evnovia.casino777.tool.WebViewEvent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Casino777Activity extends Activity {
    private static final String TAG = "Casino777Activity";
    private WebView webView;
    /**
     * Second WebView, bound lazily from R.id.webview_tiny the first time
     * loadPixelateFingerprinterWebv actually loads a URL.
     */
    private WebView pixelateFingerprinterWebv = null;
    private FrameLayout mFingerprinterWebvContainer = null;
    /**
     * Created in initWebview. onStop, onResume and onActivityResult dereference it, so they rely
     * on onCreate having run loadWebView first.
     */
    private AndroidNewInterface mAndroidNewInterface = null;
    /**
     * False until the first onResume after creation. That resume only sets it, so playSound runs
     * on later resumes, after an onStop has paused the sound.
     */
    private boolean bFirstOpen = false;
    private int fingerprinterLoadCount = 0;
    private static final int REQUEST_FB_LOGIN = 0x1;
    /**
     * Held between onShowFileChooser and onActivityResult with request code 100. It is cleared
     * after delivery so each chooser request is answered once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Item waiting on a pending permission request; onGranted passes it to doLocalAction once
     * every permission is granted.
     */
    private SlotItem mSlotItem = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webview);
        // Paired with the unregister in onDestroy; onWebViewEvent receives events only between the
        // two calls.
        EventBus.getDefault().register(this);
        // 加载网页
        loadWebView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent itself is not read. The URL is rebuilt from the current SlotApplication
        // values, so a changed SHORTCUTS_PARAM takes effect on relaunch.
        reloadURL();
    }

    @Override
    protected void onStop() {
        mAndroidNewInterface.stopSound(webView);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Skips playSound only on the first resume, which comes right after onCreate.
        if (!bFirstOpen) {
            bFirstOpen = true;
        } else {
            mAndroidNewInterface.playSound(webView);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && filePathCallback != null) {
            // parseResult yields null on a cancelled result. Passing it still answers the
            // callback, so the page's chooser is not left waiting.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        } else if (resultCode == Activity.RESULT_OK) {
            String imgPath = data.getDataString();
            imgPath = imgPath.replace("file://", "");
            File img = new File(imgPath);
            if (img.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
                String base64 = ImageUtil.encodeImageToBase64(bitmap);
                mAndroidNewInterface.sendBase64ImgToJavaScript(base64, webView);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread. With empty info it calls the named function with no arguments;
     * otherwise it passes info and header as two single-quoted strings. For example, javascript
     * "onLogin", info "abc" and header "h" load javascript:onLogin('abc', 'h').
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewEvent(WebViewEvent event) {
        if (webView != null) {
            if (TextUtils.isEmpty(event.info)) {
                webView.post(() -> webView.loadUrl("javascript:" + event.javascript + "()"));
                Log.e(event.javascript, "onWebViewEvent");
            } else {
                webView.post(() -> webView.loadUrl("javascript:" + event.javascript + "('" + event.info + "', '" + event.header + "')"));
                Log.e(event.info, "onWebViewEvent");
            }

        }
    }

    /**
     * 加载网页
     */
    private void loadWebView() {
        // Order matters: the device ID must be settled before sendFbInfo and initWebview read
        // SlotApplication.DEVICEID, and initWebview must install the interface and clients before
        // reloadURL loads the page.
        Log.e(TAG, "loadWebView");
        checkIsHasDevicesId();
        sendFbInfo();
        // 初始化webview
        initWebview();
        // 加载URL
        reloadURL();
    }

    /**
     * Priority is the ID cached under REAL_ADID, then GOOGLE_ADID, then an MD5 of a random UUID.
     * The result is written back every time, so a generated ID stays the same on later launches.
     */
    private void checkIsHasDevicesId() {
        String gadid = SlotApplication.GOOGLE_ADID;
        String gmAdid = SlotApplication.mSlotApplication.getStringSharedPreferences("REAL_ADID");
        if (!TextUtils.isEmpty(gmAdid)) {
            SlotApplication.DEVICEID = gmAdid;
        } else {
            if (TextUtils.isEmpty(gadid)) {  //本地缓存为空也没有gadid 生成并保存
                String uuid = UUID.randomUUID().toString();
                SlotApplication.DEVICEID = HashUtil.md5(uuid);
            } else {
                SlotApplication.DEVICEID = SlotApplication.GOOGLE_ADID;
            }
        }
        //保存本地
        SlotApplication.mSlotApplication.saveStringSharedPreferences("REAL_ADID", SlotApplication.DEVICEID);
    }

    /**
     * Sends DEVICEID, CLIP_BOARD and CHANNEL unless the IS_POST_IPV6 preference is already true.
     */
    private void sendFbInfo() {
        String gadid = SlotApplication.DEVICEID;
        String qilinid = SlotApplication.CLIP_BOARD;
        boolean isPostIPv6Info = SlotApplication.mSlotApplication.getBooleanSharedPreferences("IS_POST_IPV6");
        //已经发送过则不再发送
        if (isPostIPv6Info)  return;
        //没有 需要发送
        HttpPostMgr.postIPV6Info(gadid, qilinid, SlotApplication.CHANNEL);
    }

    private void webviewGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();

        } else {
            finish();
        }
    }//webviewGoBack

    /**
     * Back moves through the WebView history while there is any; otherwise default key handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //webview监听返回事件
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        webviewGoBack();
    }

    private void initWebview() {
        //白屏优化
        webView.setBackgroundColor(0);
        String url = SlotApplication.GAME_LINK;
        Map<String, String> header = new HashMap<>();
        header.put("Referer", url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.supportMultipleWindows();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabasePath(this.getFilesDir().getAbsolutePath() + "cache/");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启DOM缓存
        webSettings.setDomStorageEnabled(true);
        //开启数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);

        mAndroidNewInterface = new AndroidNewInterface(this);
        // Page scripts reach this object under the name android. jsCallJava is public so the
        // interface can forward requests into this activity.
        webView.addJavascriptInterface(mAndroidNewInterface, "android");
        // Runs after the interface is attached and before reloadURL loads the page.
        mAndroidNewInterface.transmitDeviceID(SlotApplication.DEVICEID, webView);

        SlotWebViewClient slotWebViewClient = new SlotWebViewClient(this);
        webView.setWebViewClient(slotWebViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Casino777Activity.this.filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "选择文件"), 100);
                return true;
            }
        });
    }

    /**
     * Posted to the UI thread because the WebView must be driven from it, so callers on other
     * threads can use this method. When SHORTCUTS_PARAM equals JUMP_SHARE, the last four
     * characters of GAME_LINK are replaced by "share", so a link ending in "home" ends in "share".
     * Any other non-empty value appends a query: with "7" the link gains "?shortcuts=1&jumpid=7".
     * An empty value loads GAME_LINK unchanged.
     */
    public void reloadURL() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String gameURL = SlotApplication.GAME_LINK;
                if (!TextUtils.isEmpty(SlotApplication.SHORTCUTS_PARAM)) {
                    if (SlotApplication.SHORTCUTS_PARAM.equals(SlotApplication.JUMP_SHARE)) { //推荐分享
                        gameURL = gameURL.substring(0, gameURL.length() - 4) + "share";
                    } else {
                        gameURL += "?shortcuts=1" + "&jumpid=" + SlotApplication.SHORTCUTS_PARAM;
                    }
                }
                webView.loadUrl(gameURL);
            }
        });
    }

    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    private void requestSDPermissions() {
        // 申请多个权限
        XXPermissions.with(this)
                .permission("android.permission.READ_MEDIA_IMAGES")
                .permission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant does nothing, and mSlotItem stays set.
                        if (!all) {
                            return;
                        }
                        doLocalAction(mSlotItem);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Only a permanent denial opens the app permission settings page; a plain
                        // denial just drops the request.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(Casino777Activity.this, permissions);
                        }
                    }
                });
    }



    /**
     * Without isNeedPermission the item runs at once. Otherwise both media permissions must be
     * granted already; if not, the item is parked in mSlotItem and runs from onGranted.
     */
    public void jsCallJava(SlotItem slotItem, Boolean isNeedPermission) {
        if (!isNeedPermission) {
            doLocalAction(slotItem);
            return;
        }
        if (XXPermissions.isGranted(this, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            //已经存在权限
            doLocalAction(slotItem);
        } else {
            //申请存储权限
            mSlotItem = slotItem;
            requestSDPermissions();
        }
    }

    private void doLocalAction(SlotItem item) {
        if (item == null) return;
        // Type 2 picks a cropped image of under 1024 KB and at most 1080x1080, returned through
        // onActivityResult. Type 1 saves the message as a base64 PNG named qrycode.png. Type 3
        // stores the message as USER_ID. Other types are ignored.
        if (item.getmType() == 2) {
            //选取图片
            ImagePicker.with(this)
                    .crop()                    //Crop image(Optional), Check Customization for more option
                    .compress(1024)            //Final image size will be less than 1 MB(Optional)
                    .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080(Optional)
                    .start();
        } else if (item.getmType() == 1) {
            ImageUtil.saveBase64ImageToFile(item.getmMessage(), "qrycode.png");
        } else if (item.getmType() == 3) {
            SlotApplication.USER_ID = item.getmMessage();
            Log.d("JS_TO_JAVA_SAVE_USERID", SlotApplication.USER_ID);

            // Both calls read SlotApplication.USER_ID, so they must follow the assignment above.
            loadPixelateFingerprinterWebv();
            addShortcuts();
        }
    }

    //判断是否已经上传过指纹
    private boolean isNeedUploadPixelateFingerprinterWebv() {
        boolean isLoad = SlotApplication.mSlotApplication.getBooleanSharedPreferences("IS_LOAD_PIXELATE_WEBVIEW");
        return !isLoad;
    }

    /**
     * Runs once per install, guarded by IS_LOAD_PIXELATE_WEBVIEW. The flag is saved before
     * loading, so a failed load is not repeated on later calls.
     */
    private void loadPixelateFingerprinterWebv() {
        if (!isNeedUploadPixelateFingerprinterWebv()) {
            return;
        }
        String url = getPixelateFingerprinterUrl();
        SlotApplication.mSlotApplication.saveBooleanSharedPreferences("IS_LOAD_PIXELATE_WEBVIEW", true);
        if (pixelateFingerprinterWebv != null) {
            pixelateFingerprinterWebv.loadUrl(url);
            return;
        }
        // The first load binds and configures the view; later loads reuse it.
        pixelateFingerprinterWebv = findViewById(R.id.webview_tiny);
        initPixelateFingerprinterWebv();
        pixelateFingerprinterWebv.loadUrl(url);
    }

    private void initPixelateFingerprinterWebv() {
        WebSettings settings = pixelateFingerprinterWebv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        pixelateFingerprinterWebv.setWebViewClient(new WebViewClient());
    }

    private String getPixelateFingerprinterUrl() {
        String channel = SlotApplication.CHANNEL;
        String deviceId = SlotApplication.DEVICEID;
        String qilinid = SlotApplication.CLIP_BOARD;
        String userId = SlotApplication.USER_ID;
        String sign = "aabbcc";
        // The signature is the lowercase MD5 of deviceId, the fixed sign string and userId, joined
        // in that order; the query carries userid, channel, machine_serial, qilinid and sign.
        sign = HashUtil.md5(deviceId + sign + userId).toLowerCase();
        return String.format("https://fingerprint-host.example/fb/apkFingerprinte.html%s%s%s%s%s", "?userid=" + userId, "&channel=" + channel, "&machine_serial=" + deviceId, "&qilinid=" + qilinid, "&sign=" + sign);
    }

    /**
     * 添加客服快捷方式
     */
    public void addShortcuts() {
        //Android >= 7.1 才可以添加
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        } else {
            //请求HTTP出网线程
            String[] serviceUrl = {"https://t.me/HelpDeskExample"};
            Thread dispatchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpClient client = new OkHttpClient();
                    // Captures the scheme and host of GAME_LINK with a trailing slash, so a link
                    // with a path keeps only the site root. When there is no match, the
                    // R.string.link resource is used as the base.
                    Pattern pattern = Pattern.compile("^(https?://[^/]+/)");
                    Matcher matcher = pattern.matcher(SlotApplication.GAME_LINK);
                    String flag = getString(R.string.link);
                    if (matcher.find()) {
                        flag = matcher.group(0);
                    }
                    Request request = new Request.Builder()
                            .url(flag + "api/hall/get_aiservice_flag")
                            .build();
                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String responseData = response.body().string();
                            JSONObject jsonResponse = new JSONObject(responseData);
                            String aiServiceFlag = jsonResponse.getString("data");
                            // The input joins bra, h5apk, 2.0.0, the lowercased channel and the
                            // user ID with commas. It is Base64-encoded with NO_WRAP, so no line
                            // breaks enter the URL, and becomes the start parameter.
                            if (aiServiceFlag.equals("1")) {
                                String input = "bra"
                                        + "," + "h5apk"
                                        + "," + "2.0.0"
                                        + "," + SlotApplication.CHANNEL.toLowerCase()
                                        + "," + SlotApplication.USER_ID;
                                String encodedString = Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
                                serviceUrl[0] = "https://t.me/HelpDeskBotExample?start=" +
                                        encodedString;
                                System.out.println("input serviceUrl:" + input);
                                System.out.println("serviceUrl:" + serviceUrl[0]);
                            }
                            System.out.println("Request successed:" + responseData);
                        } else {
                            System.out.println("Request failed: " + response);
                            response.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Always runs after the request, even after a failure or exception, so the
                    // shortcut list is updated on the UI thread with whichever URL was settled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SlotApplication.mSlotApplication.addShortcutsList(serviceUrl[0]);
                        }
                    });

                }
            });
            dispatchThread.start();
        }
    }

}
