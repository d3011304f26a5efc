/*
 * Lazily creates one Volley request queue for the process and gives the same queue to every
 * caller.
 */
package com.polestar.core.base.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * @desc: 应用唯一的 Volley 请求队列
 */
public final class RequestQueueManager {

    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two first callers cannot create two queues; the application context
     * keeps the queue from holding an Activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
