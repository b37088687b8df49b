/*
 * Builds a TLS socket factory from an SSLContext initialised with no key or trust managers, so the
 * platform's default trust store verifies servers; if the protocol is unavailable or
 * initialisation fails, HttpsURLConnection's default factory is returned instead.
 */
package com.welnonix.android.rcbox.network.extraoolbox;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 为 HTTPS 请求提供 SSLSocketFactory。应用不内置自签名证书，使用系统信任的根证书校验服务器。
 */
public class CertificateProvider {

    public static SSLSocketFactory getCertificateSSLSocketFactory(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 不传 KeyManager / TrustManager 时使用平台默认的证书信任
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two exceptions has been caught and printed.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
