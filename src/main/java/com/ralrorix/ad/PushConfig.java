package com.ralrorix.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送配置：开发者ID和推送服务器地址，保存在应用的配置中。
 * <p/>Push settings kept in the app's preferences: the developer id and the push server's address.
 */
public class PushConfig {

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("push_config", Context.MODE_PRIVATE);
    }

    public static void setCooId(Context ctx, String cooId) {
        PushAdsManager.cooId = cooId;
        prefs(ctx).edit().putString("coo_id", cooId).commit();
    }

    public static String getCooId(Context ctx) {
        if (PushAdsManager.cooId == null) {
            PushAdsManager.cooId = prefs(ctx).getString("coo_id", null);
        }
        return PushAdsManager.cooId;
    }

    /**
     * 设置推送服务器地址
     *
     * @param url the push request's address, such as http://127.0.0.1:8080/push
     */
    public static void setServer(Context ctx, String url) {
        prefs(ctx).edit().putString("server", url).commit();
    }

    /** The push server's address, or null while none is set. */
    public static String getServer(Context ctx) {
        return prefs(ctx).getString("server", null);
    }
}
