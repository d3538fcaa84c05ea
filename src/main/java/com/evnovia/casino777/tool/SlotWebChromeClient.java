/*
 * WebChromeClient that logs page console messages with their line and source, and passes file
 * chooser requests to the default handling.
 */
package com.evnovia.casino777.tool;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SlotWebChromeClient extends WebChromeClient {
    private static final String TAG = "SlotWebChromeClient";
    public Activity mActivity = null;
    public SlotWebChromeClient(Activity mActivity){
        this.mActivity = mActivity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        // When a message contains a PNG data URL, everything before it is dropped, e.g. "avatar:
        // data:image/png;base64,AAA" is logged as "data:image/png;base64,AAA".
        if (message.contains("data:image/png;base64")){
            message = message.substring(message.indexOf("data:image/png;base64"));
        }
        Log.d(TAG, " onConsoleMessage " + message + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
