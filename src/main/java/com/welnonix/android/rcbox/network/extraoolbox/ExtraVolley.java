/*
 * Builds and starts a Volley RequestQueue that caches to an ExtraVolley folder in the app cache
 * directory. It uses the supplied HttpStack, or, if none is given, a HurlStack that opens HTTPS
 * connections with the given SSLSocketFactory.
 */
package com.welnonix.android.rcbox.network.extraoolbox;

import android.content.Context;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

public class ExtraVolley {

    private ExtraVolley() {}

    public static RequestQueue newRequestQueue(Context context, HttpStack stack, SSLSocketFactory configuredSSLSocketFactory) {
        final String DEFAULT_CACHE_DIR = "ExtraVolley";
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        // Below API 9 (Gingerbread) no default stack is built here, so a null stack throws
        // IllegalArgumentException.
        if(stack == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                stack = new HurlStack(null, configuredSSLSocketFactory);
            } else {
                throw new IllegalArgumentException("can not init HttpStack");
            }
        }

        Network network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // The queue's threads are started before it is returned, so callers can add requests right
        // away.
        queue.start();
        return queue;
    }

    public static RequestQueue newRequestQueue(Context context, SSLSocketFactory configuredSSLSocketFactory) {
        // Passing null selects the HurlStack branch above.
        return newRequestQueue(context, null, configuredSSLSocketFactory);
    }
}
