/*
 * Keeps the Application and parameters given to init in static fields. Both getters return null
 * until init runs, and a later init replaces both.
 */
package com.polestar.core.adcore.core;

import android.app.Application;

/**
 * @desc: SDK 入口，应用在请求竞价前调用 init
 */
public final class AdSdk {

    private static Application application;
    private static AdSdkParams params;

    public static void init(Application app, AdSdkParams sdkParams) {
        application = app;
        params = sdkParams;
    }

    public static Application getApplication() {
        return application;
    }

    public static AdSdkParams getParams() {
        return params;
    }
}
