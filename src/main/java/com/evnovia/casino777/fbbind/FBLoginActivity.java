package com.evnovia.casino777.fbbind;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnovia.casino777.R;
import com.evnovia.casino777.tool.WebViewEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Facebook 登录窗口：关闭时把 cookie 交回游戏页 (transmitFBCookie)
 */
public class FBLoginActivity extends Activity {
    private WebView webView;
    private String userAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkl_layout_facebooklogin_web);
        ((TextView) findViewById(R.id.FBWebMainTitle)).setText(getIntent().getStringExtra("maintitle"));
        ((TextView) findViewById(R.id.FBWebMainTitle1)).setText(getIntent().getStringExtra("subtitle1"));
        ((TextView) findViewById(R.id.FBWebMainTitle2)).setText(getIntent().getStringExtra("subtitle2"));
        userAgent = getIntent().getStringExtra("use_ua");

        webView = findViewById(R.id.facebookloginweb);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(userAgent);
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getIntExtra("is_need_clear_cookie", 0) == 1) {
            CookieManager.getInstance().removeAllCookies(null);
        }
        webView.loadUrl(getIntent().getStringExtra("init_url"));

        findViewById(R.id.fbloginCloseBtn).setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        String cookie = CookieManager.getInstance().getCookie(webView.getUrl());
        EventBus.getDefault().post(new WebViewEvent("transmitFBCookie", cookie == null ? "" : cookie, userAgent));
        super.finish();
    }
}
