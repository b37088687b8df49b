/*
 * Static helpers build a GET, form POST or multipart request, attach either the caller's headers
 * or the application's default headers, submit it, and route both outcomes into setHttpBack.
 * Success listeners pass the parsed bean and error listeners pass null. setHttpBack sends code 0
 * to onSuccess and everything else, including null, to onFailed, and codes 7 or 8 also force a
 * logout. showHttpErrorToast turns the value given to onFailed into a toast. Result classes must
 * extend BaseHttpResultBean, because setHttpBack casts every result to it.
 */
package com.welnonix.android.rcbox.network.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class HttpRequestUtil {

    /**
     * Passes null headers, so the application's default headers are used.
     */
    public static <T> void doHttpWithImages(String url, List<File> files, HashMap<String, String> mStringPart, final Class<T> classzz, final INetworkCallBack<T> mCallBack) {
        // every file is sent under the "img" field
        doHttpWithFiles(url, MultipartEntityRequest.CONTENT_TYPE_IMAGE, files, mStringPart, null, classzz, mCallBack);
    }

    /**
     * CONTENT_TYPE_IMAGE names each file part "img"; any other value names it "file".
     */
    public static <T> void doHttpWithFiles(String url, int contentType, List<File> files, HashMap<String, String> mStringPart, final Class<T> classzz, final INetworkCallBack<T> mCallBack) {
        doHttpWithFiles(url, contentType, files, mStringPart, null, classzz, mCallBack);
    }

    /**
     * Entries in mStringBodyParam become UTF-8 text parts; a null or empty map adds none.
     */
    public static <T> void doHttpWithFiles(String url, int contentType, List<File> files, HashMap<String, String> mStringBodyParam,
                                final HashMap<String, String> headers, final Class<T> classzz, final INetworkCallBack<T> mCallBack) {
        MultipartEntityRequest<T> multipartEntityRequest = new MultipartEntityRequest<T>(url, classzz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                setHttpBack(mCallBack, data);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley error detail is discarded; callbacks get null, which
                // showHttpErrorToast shows as the generic network error.
                setHttpBack(mCallBack, null);
            }
        });
        multipartEntityRequest.setContentType(contentType);
        // Caller headers replace the defaults entirely rather than being merged with them.
        multipartEntityRequest.setHeader(headers == null ? getDefaultHeader() : headers);

        multipartEntityRequest.setStringBodyParam(mStringBodyParam);
        multipartEntityRequest.setFileBodyParam(files);

        multipartEntityRequest.submit();
    }

    public static final <T> void doHttpPost(String url, HashMap<String, String> map, final Class<T> classzz, final INetworkCallBack<T> mCallBack) {
        doHttpPost(url, map, null, classzz, mCallBack);
    }

    public static final <T> void doHttpPost(String url, HashMap<String, String> map, final HashMap<String, String> headers, final Class<T> classzz, final INetworkCallBack<T> mCallBack) {
        ParseGsonRequset<T> mParseGsonRequset = new ParseGsonRequset<>(Request.Method.POST, url, classzz, new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                setHttpBack(mCallBack, data);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setHttpBack(mCallBack, null);
            }

        });
        // Volley encodes this map into the POST body; a null map sends no parameters.
        mParseGsonRequset.setParameters(map);
        mParseGsonRequset.setHeader(headers == null ? getDefaultHeader() : headers);
        mParseGsonRequset.submit();
    }

    public static <T> void doHttpGet(String url, Class<T> classzz, final INetworkCallBack<T> mCallBack) {
        doHttpGet(url, null, classzz, mCallBack);
    }

    public static <T> void doHttpGet(String url, HashMap<String, String> headers, Class<T> classzz, final INetworkCallBack<T> mCallBack) {
        // The GET constructor is used and no parameters are set, so any query has to be in the url
        // already.
        ParseGsonRequset<T> mParseGsonRequset = new ParseGsonRequset<>(url, classzz, new Response.Listener<T>() {

            @Override
            public void onResponse(T data) {
                setHttpBack(mCallBack, data);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setHttpBack(mCallBack, null);
            }

        });
        mParseGsonRequset.setHeader(headers == null ? getDefaultHeader() : headers);
        mParseGsonRequset.submit();
    }

    public static HashMap<String, String> getDefaultHeader() {
        return RCBoxApplication.getApplication().getDefaultHeader();
    }

    public static <T> void setHttpBack(final INetworkCallBack<T> mCallBack, T data) {
        if (mCallBack != null) {
            // The cast sits outside the try below, so a result type that is not a
            // BaseHttpResultBean throws out of the listener instead of being caught.
            BaseHttpResultBean bm = (BaseHttpResultBean)data;
            try {
                // Example: code 0 calls onSuccess; code 3 calls only onFailed; code 7 calls
                // onFailed and then forces a logout; null calls onFailed(null).
                if (bm != null && bm.code == 0) {
                    mCallBack.onSuccess(data);
                } else {
                    mCallBack.onFailed(data);
                    // The logout runs after onFailed, so the caller's failure handling runs first.
                    if (bm != null && (bm.code == 7 || bm.code == 8)) { //强制登出
                        RCBoxApplication.getApplication().forceLogoutForSinglePlatform();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * data是BaseHttpResultBean对象或Volley自定义的错误对象
     */
    public static void showHttpErrorToast(Context context, Object data) {
        // null is what the error listeners in this class pass after a Volley failure.
        if (data == null) {  //Volley自定义错误
            ToastUtil.showToast(context, R.string.network_error);
        } else if (data instanceof BaseHttpResultBean) { //接口错误
            BaseHttpResultBean bm = (BaseHttpResultBean)data;
            // Codes 7 and 8 are the ones that setHttpBack answers with a forced logout, and they
            // get no toast.
            if (bm.code == 7 || bm.code == 8) { //除去7，8错误， 不Toast
            } else {
                ToastUtil.showToast(context, bm.msg);
            }
        } else {
            // Any other object is shown through its toString.
            ToastUtil.showToast(context, data.toString());
        }
    }


}
