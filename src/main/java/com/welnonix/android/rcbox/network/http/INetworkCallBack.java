/*
 * Callback for request outcomes; onFailed receives the failed bean or null.
 */
package com.welnonix.android.rcbox.network.http;

/**
 * 网络请求回调
 */
public interface INetworkCallBack<T> {

    void onSuccess(T result);

    void onFailed(Object result);
}
