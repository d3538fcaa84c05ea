/*
 * Two OkHttp requests: a form POST of device and channel values to a reporting endpoint, which
 * records success in the "IS_POST_IPV6" preference, and a GET of an update config whose body goes
 * to a ReqestCallInteface. Both use enqueue, so their callbacks run on OkHttp worker threads, not
 * the main thread; callers must switch threads before touching views.
 */
package com.evnovia.casino777.tool;

import android.text.TextUtils;
import android.util.Log;

import com.evnovia.casino777.SlotApplication;
import com.evnovia.casino777.inteface.ReqestCallInteface;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpPostMgr {
    public static void postIPV6Info(String machineSerial, String qilinid, String channel){
        OkHttpClient client = new OkHttpClient();

        // Only qilinid is normalised to an empty field; machineSerial and channel are sent as
        // given.
        if (TextUtils.isEmpty(qilinid)) {
            qilinid = "";
        }
        System.out.println("jsonObject: " + qilinid);

        FormBody body = new FormBody.Builder()
                .add("machine_serial", machineSerial)
                .add("qilinid", qilinid)
                .add("channel", channel)
                .build();


        Request request = new Request.Builder()
                .url("https://dualstack.report-host.example/fb/initclient.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response sets the flag; a failure or non-2xx code leaves it
                // untouched.
                if (response.isSuccessful()) {
                    // string() reads the body fully and closes it.
                    final String responseData = response.body().string();
                    System.out.println("jsonObject: postIPV6Info Response: " + responseData);
                    SlotApplication.mSlotApplication.saveBooleanSharedPreferences("IS_POST_IPV6", true);
                } else {
                    System.out.println("jsonObject: postIPV6Info Response code: " + response.code());
                    response.close();
                }
            }
        });
    }

    /**
     * The callback gets the body text only for HTTP 200; any other code, a failed body read or a
     * network failure gives null. Only the connect timeout is set, to 8 seconds; other timeouts
     * keep OkHttp's defaults.
     */
    public static void getUpdateInfo(String urlString, ReqestCallInteface callback) {
        Request.Builder requestBuilder = new Request.Builder().url(urlString);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(8, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("LogoActivity", "UPDATE### Exeption = " + e.toString());
                callback.requestCallback(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = null;
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    Log.e("LogoActivity", "UPDATE### Exeption = " + e.toString());
                }
                // Checked after the body is read, so e.g. a 404 with an HTML body still reports
                // null.
                if (response.code() != 200) {
                    responseData = null;
                }
                callback.requestCallback(responseData);
            }
        });
    }
}
