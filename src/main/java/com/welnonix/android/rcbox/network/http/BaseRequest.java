/*
 * Volley request base shared by the plain and multipart requests: callers set headers and form
 * parameters, then submit() sets a single-attempt retry policy, queues the request through the
 * NetWorkHelper singleton and stamps the start time. When a response arrives, subclasses pass it
 * to baseParse, which decodes the body with the charset from the response headers and parses it
 * with fastjson into mClass. baseParse turns non-2xx codes, empty bodies, null parse results and
 * exceptions into Volley errors. Parsed results reach mListener through deliverResponse, so
 * subclass constructors must set mClass and mListener.
 */
package com.welnonix.android.rcbox.network.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Target type for fastjson in baseParse; set by subclass constructors.
     */
    protected Class<T> mClass;

    /**
     * Receives parsed results; if it is null, deliverResponse drops the result without any
     * callback.
     */
    protected Response.Listener<T> mListener;
    protected Map<String, String> mParam;
    protected Map<String, String> mHeaders;

    /**
     * Written in submit right after queuing; baseParse compares the parse end time against it to
     * decide on the extra wait.
     */
    protected long request_start_time; //请求开始的时间

    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
    public void setHeader(Map<String, String> mHeaders) {
        this.mHeaders = mHeaders;
    }

    public void setParameters(Map<String, String> mParam) {
        this.mParam = mParam;
    }

    public void submit(String tag) {
        // 8000 ms timeout with zero retries, so each submit makes exactly one attempt;
        // NetWorkHelper keeps this policy because these overloads pass setRetry as false.
        super.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0F));
        NetWorkHelper.getInstance().addToRequestQueue(this, tag);
        request_start_time = System.currentTimeMillis();
    }

    public void submit() {
        super.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0F));
        NetWorkHelper.getInstance().addToRequestQueue(this);
        request_start_time = System.currentTimeMillis();
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null mParam falls back to Volley's default, which sends no form parameters.
        return mParam == null ? super.getParams() : mParam;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    /**
     * Volley calls parseNetworkResponse on a network worker thread, so the sleep below delays
     * delivery without blocking the UI thread.
     */
    protected Response<T> baseParse(NetworkResponse response) {
        long request_end_time  = System.currentTimeMillis(); //Json解析的开始时间
        long json_parse_end_time  = 0; //Json解析结束时间

        try {
            // The charset comes from the response Content-Type, falling back to Volley's default
            // when none is given.
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            NetWorkHelper.getInstance().printLogInfo(jsonStr);

            // Both conditions are required: for example a 204 with an empty body, or a 500 with a
            // JSON body, takes the ServerError branch.
            if(response.statusCode >= 200 && response.statusCode < 300 && !TextUtils.isEmpty(jsonStr)){    //网络成功
                T result = JSON.parseObject(jsonStr, mClass);

                json_parse_end_time  = System.currentTimeMillis(); //Json解析结束时间
                // Example: parsing finished 200 ms after submit, so 300 ms are added and delivery
                // comes at about 500 ms; at 700 ms there is no wait.
                if(json_parse_end_time - request_start_time < 500) {  //请求耗时不足500毫秒时额外等待300毫秒
                    Thread.sleep(300);
                }

                //JSon解析之后的结果如果为空说明解析错误
                if (result != null) { //解析成功
                    NetWorkHelper.getInstance().printLogInfo("parse result success!!");
                    // The fourth argument is the parse duration, measured from receipt of the
                    // response to the end of parsing.
                    recordNetWorkRequestStatus(getUrl(), request_start_time, request_end_time, json_parse_end_time - request_end_time,true,true);

                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } else { //解析失败
                    NetWorkHelper.getInstance().printLogInfo("parse result failed!!");
                    recordNetWorkRequestStatus(getUrl(), request_start_time, request_end_time, json_parse_end_time - request_end_time,true,false);
                    return Response.error(new ParseError(response));
                }
            }else { //网络失败
                NetWorkHelper.getInstance().printLogInfo("net error!!");
                // json_parse_end_time is still 0 on this path, so the duration argument here is
                // negative.
                recordNetWorkRequestStatus(getUrl(), request_start_time, request_end_time, json_parse_end_time - request_end_time,false, false);
                return Response.error(new ServerError(response));
            }

        } catch (Exception e) { //网络失败
            NetWorkHelper.getInstance().printLogInfo("net error!!");
            recordNetWorkRequestStatus(getUrl(), request_start_time, request_end_time, json_parse_end_time - request_end_time,false, false);
            e.printStackTrace();
            return Response.error(new ServerError(response));
        }
    }

    private void recordNetWorkRequestStatus(String url, long requestStartTime, long requestEndTime, long jsonParseTime ,boolean isNetWorkOk, boolean isJsonParseOk){
    }

}
