/*
 * Bridge object whose @JavascriptInterface methods let page script in a Casino777Activity WebView
 * request actions and read values, while its plain methods push results back by loading
 * javascript: URLs. Script calls arrive on a WebView background thread, so methods that touch the
 * activity switch to the UI thread before building a SlotItem and passing it to jsCallJava. Device
 * ID, clipboard text and version code are read from SlotApplication's static state. The
 * return-path methods post to the WebView so loadUrl runs on its thread.
 */
package com.evnovia.casino777.tool;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evnovia.casino777.Casino777Activity;
import com.evnovia.casino777.SlotApplication;
import com.evnovia.casino777.fbbind.FBLoginActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNewInterface {

    private Casino777Activity mActivity = null;

    public AndroidNewInterface(Casino777Activity activity){

        this.mActivity = activity;
    }

    @JavascriptInterface
    public void chooseHeadImg(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 2 with an empty payload; chooseHeadImg and saveBase64Image pass true as the
                // second argument, saveUserID passes false.
                SlotItem slotItem = new SlotItem(2, "");
                mActivity.jsCallJava(slotItem, true);
            }
        });
    }

    @JavascriptInterface
    public void saveBase64Image(final String base64Img){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 1 carries the base64 string exactly as the page sent it.
                SlotItem slotItem = new SlotItem(1, base64Img);
                mActivity.jsCallJava(slotItem, true);
            }
        });
    }

    @JavascriptInterface
    public void saveUserID(final String userID){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only while no user ID is loaded; otherwise the call is ignored. The ID is
                // saved under "SLOT_UID" before jsCallJava receives code 3.
                if (SlotApplication.USER_ID.equals("")){
                    SlotItem slotItem = new SlotItem(3, userID);
                    SlotApplication.mSlotApplication.saveStringSharedPreferences("SLOT_UID", userID);
                    mActivity.jsCallJava(slotItem, false);
                }
            }
        });
    }

    @JavascriptInterface
    public String getDeviceID(){
        // Empty until something assigns SlotApplication.DEVICEID.
        return SlotApplication.DEVICEID;
    }

    @JavascriptInterface
    public void clearAppCache(){
        // Runs on the calling bridge thread without runOnUiThread; any exception, including one
        // from the reload, is only printed.
        try {
            File file = this.mActivity.getCacheDir();
            if (file != null && file.isDirectory()) {
                deleteDir(file);
            }
            mActivity.reloadURL();
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Depth-first: each subdirectory is emptied before it is deleted, and the first failure
     * returns false at once; the directory passed in is deleted last.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    @JavascriptInterface
    public void openLinkInBrowser(final String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With component and selector cleared, only the VIEW action, the page-supplied URI and the
        // BROWSABLE category pick the target; if no activity matches, startActivity throws
        // ActivityNotFoundException.
        intent.setComponent(null);
        intent.setSelector(null);
        this.mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public boolean isShowFbBind() {
        // Always true.
        return true;
    }

    @JavascriptInterface
    public void openFBLogin(String jsonArrayStr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every key is required: a missing one makes getString or getInt throw
                    // JSONException, so FBLoginActivity is not started and the error is only
                    // printed.
                    JSONObject json = new JSONObject(jsonArrayStr);
                    String use_ua = json.getString("use_ua");
                    String subtitle1 = json.getString("subtitle1");
                    String subtitle2 = json.getString("subtitle2");
                    String maintitle = json.getString("maintitle");
                    String init_url = json.getString("init_url");
                    int is_need_clear_cookie = json.getInt("is_need_clear_cookie");

                    Intent intent = new Intent(mActivity, FBLoginActivity.class);
                    intent.putExtra("use_ua", use_ua);
                    intent.putExtra("subtitle1", subtitle1);
                    intent.putExtra("subtitle2", subtitle2);
                    intent.putExtra("maintitle", maintitle);
                    intent.putExtra("init_url", init_url);
                    intent.putExtra("is_need_clear_cookie", is_need_clear_cookie);
                    mActivity.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public int getVersion(){
        return SlotApplication.mSlotApplication.getVersionCode();
    }

    @JavascriptInterface
    public String getClipboard(){
        return SlotApplication.CLIP_BOARD;
    }

    public void transmitDeviceID(String deviceID, WebView webView){
        // JSONObject.quote escapes the value and wraps it in double quotes, so it reaches the
        // script as one string literal even if it contains quotes or backslashes.
        webView.post(() -> webView.loadUrl("javascript:transmitDeviceID(" + JSONObject.quote(deviceID) + ")"));
    }

    public void playSound(WebView webView){
        webView.post(() -> webView.loadUrl("javascript:playSound()"));
    }

    public void stopSound(WebView webView){

        webView.post(()-> webView.loadUrl("javascript:stopSound()"));
    }

    public void sendBase64ImgToJavaScript(String result, WebView webView){
        // Logs the whole payload at error level before sending it.
        Log.e("AndroidNewInterface", result);
        webView.post(()-> {
            webView.loadUrl("javascript:transmitAvatar(" + JSONObject.quote(result) + ")");
        });
    }

}
