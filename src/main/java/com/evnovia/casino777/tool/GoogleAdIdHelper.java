/*
 * Fetches the advertising ID from Google Play services on an AsyncTask worker thread, because
 * getAdvertisingIdInfo blocks, and delivers it on the main thread in onPostExecute. Each caught
 * failure is logged and becomes a null result, so the callback still runs once, with the ID or
 * with null.
 */
package com.evnovia.casino777.tool;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdIdHelper {
    public interface AdIdCallback {
        void onAdIdReceived(String adId);
    }

    /**
     * 获取 Google 广告 ID 的封装方法
     *
     * @param context  当前的上下文
     * @param callback 回调接口，用于返回广告 ID
     */
    public static void getGoogleAdId(Context context, AdIdCallback callback) {
        // The anonymous task keeps references to context and callback until it finishes.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // 获取广告 ID 信息
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    return adInfo.getId();
                } catch (IOException e) {
                    Log.e("GoogleAdIdHelper", "IOException encountered", e);
                } catch (IllegalStateException e) {
                    Log.e("GoogleAdIdHelper", "IllegalStateException encountered", e);
                } catch (NullPointerException e) {
                    Log.e("GoogleAdIdHelper", "NullPointerException encountered", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e("GoogleAdIdHelper", "Google Play Services not available", e);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e("GoogleAdIdHelper", "Google Play Services repairable exception", e);
                }
                // Reached only after one of the caught exceptions above.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // With a null callback the result is discarded.
                if (callback != null) {
                    callback.onAdIdReceived(result); // 回调返回广告 ID
                }
            }
        }.execute();
    }
}
