/*
 * Keeps the ad server host in a static field set by the app, reads the device's Android ID, and
 * joins host, service and path into one URL.
 */
package com.polestar.core.base.net;

import android.content.Context;
import android.provider.Settings;

/**
 * @desc: 网络工具；host 为广告服务器地址，由应用设置
 */
public final class NetUtils {

    /**
     * Starts empty, so a URL built before setHost has no scheme or host.
     */
    private static volatile String host = "";

    public static String getHost() {
        return host;
    }

    public static void setHost(String value) {
        host = value;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String buildUrl(String host, String service, String path) {
        StringBuilder url = new StringBuilder(host);
        for (String part : new String[]{service, path}) {
            if (part != null && !part.isEmpty()) url.append('/').append(part);
        }
        return url.toString();
    }
}
