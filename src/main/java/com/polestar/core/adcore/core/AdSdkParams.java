/*
 * Immutable holder for the oaid that the app passes to the SDK at init.
 */
package com.polestar.core.adcore.core;

/**
 * @desc: 应用传入 SDK 的参数
 */
public final class AdSdkParams {

    private final String oaid;

    public AdSdkParams(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }
}
