/*
 * Base for network controllers: keeps the Context given at construction and makes each subclass
 * name its request path.
 */
package com.polestar.core.base.net;

import android.content.Context;

/**
 * @desc: 网络请求控制器基类
 */
public abstract class BaseNetController {

    protected final Context context;

    protected BaseNetController(Context context) {
        this.context = context;
    }

    protected abstract String getRequestPath();
}
