/*
 * Receives a request's parsed result through onSuccess, or a failure message through onFail.
 */
package com.polestar.core.base.net;

public interface NetCallback<T> {

    void onSuccess(T data);

    void onFail(String msg);
}
