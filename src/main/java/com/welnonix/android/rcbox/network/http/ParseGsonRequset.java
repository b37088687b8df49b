/*
 * Volley request for plain GET or form POST calls. The shorter public constructor defaults to GET,
 * and both public constructors set the target class and the listener. The URL is logged when the
 * request is built. Responses are handed to BaseRequest.baseParse, which parses the JSON into the
 * given class.
 */
package com.welnonix.android.rcbox.network.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public class ParseGsonRequset<T> extends BaseRequest<T> {


    public ParseGsonRequset(String url, Class<T> classzz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Defaults to GET; HttpRequestUtil.doHttpGet uses this constructor.
        this(Method.GET, url, classzz, listener, errorListener);
    }

    public ParseGsonRequset(int method, String url, Class<T> classzz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, errorListener);
        this.mClass = classzz;
        this.mListener = listener;
    }

    private ParseGsonRequset(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        NetWorkHelper.getInstance().printLogInfo(url);
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return baseParse(response);

    }

}
