/*
 * Process-wide singleton that holds the Volley RequestQueue and a debug-log switch. init must run
 * before any request is queued. It creates the queue once, using a certificate-backed SSL socket
 * factory when URLConst.HOST_NAME begins with "https" and the plain Volley queue otherwise, and it
 * can replace the log tag. The addToRequestQueue overloads optionally tag a request and optionally
 * replace its retry policy before adding it. printLogInfo writes to Logcat only when logging has
 * been enabled.
 */
package com.welnonix.android.rcbox.network.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.network.extraoolbox.CertificateProvider;
import com.welnonix.android.rcbox.network.extraoolbox.ExtraVolley;

public class NetWorkHelper {

	private Context context;
	private RequestQueue mRequestQueue;
	/**
	 * Static, so a tag given to init changes the default tag for every later log line.
	 */
	private static String TAG = "Volley Request BackResult Info========";
	/**
	 * Off by default; isWritingLogEnable turns it on, and until then printLogInfo does nothing.
	 */
	private boolean isWriteLog = false;
	
	private static NetWorkHelper netWorkHelper;
	
	private NetWorkHelper(){}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static final synchronized NetWorkHelper getInstance(){
		if(null == netWorkHelper){
			netWorkHelper = new NetWorkHelper();
		}
		return netWorkHelper;
	}
	
	public NetWorkHelper init(Context context, String tag) {
		// Only the application context is kept, so the singleton does not hold onto an Activity.
		this.context = context.getApplicationContext();
		// A repeated init keeps the first queue but still updates the context and the tag.
		if(mRequestQueue == null) {
            if (URLConst.HOST_NAME != null && URLConst.HOST_NAME.startsWith("https")) {
                mRequestQueue = ExtraVolley.newRequestQueue(this.context,
                        CertificateProvider.getCertificateSSLSocketFactory(this.context));
            } else {    //Http
                mRequestQueue = Volley.newRequestQueue(this.context);
            }

		}
		if(null != tag){
			TAG = tag;
		}
		// Returns the singleton, which is this object, so calls can be chained.
		return netWorkHelper;
	}
	
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag){ 
		addToRequestQueue(req, tag, false);
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag, boolean setRetry){ 
		req.setTag(tag);
		addToRequestQueue(req, setRetry);
	}
	
	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, false);
	}
	
	public <T> void addToRequestQueue(Request<T> req, boolean setRetry) {
        // set the retry policy
		if(setRetry){
			// 10 s timeout, one retry, backoff multiplier 1: up to two attempts of 10 s each.
			req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
		}
		// Throws NullPointerException if init has not created the queue yet.
		getRequestQueue().add(req);
	}
	
	public NetWorkHelper isWritingLogEnable(boolean isWritingLogEnable){
		this.isWriteLog = isWritingLogEnable;
		return netWorkHelper;
	}
	
	public void printLogInfo(String message){
		printLogInfo(message, null);
	}
	
	public void printLogInfo(String message, String tag){
		if(isWriteLog){
			// Concatenating with an empty string logs a null message as "null" instead of failing.
			Log.d(tag == null? TAG : tag, "" + message);
		}
	}
}
