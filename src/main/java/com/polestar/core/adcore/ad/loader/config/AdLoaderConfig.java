/*
 * Process-wide switch, read through one eagerly created instance, that the tests flip to choose a
 * JSON bid request over protobuf.
 */
package com.polestar.core.adcore.ad.loader.config;

/**
 * @desc: 广告加载配置
 */
public final class AdLoaderConfig {

    private static final AdLoaderConfig INSTANCE = new AdLoaderConfig();

    /**
     * Volatile so a value set on one thread is seen by the thread that next builds a request; it
     * starts as false.
     */
    private volatile boolean jsonBiddingEnabled;

    public static AdLoaderConfig getInstance() {
        return INSTANCE;
    }

    public boolean isJsonBiddingEnabled() {
        return jsonBiddingEnabled;
    }

    public void setJsonBiddingEnabled(boolean enabled) {
        jsonBiddingEnabled = enabled;
    }
}
