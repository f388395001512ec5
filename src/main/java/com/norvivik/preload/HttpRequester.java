/*
 * Sends one HTTP or HTTPS request and returns its status code and body text in an HttpResponse.
 * request first makes sure the shared TLS setup has run once, then opens the connection and writes
 * a body only for POST. It reads either the normal or the error stream through readStream.
 */
package com.norvivik.preload;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpRequester {

    private static boolean sslInitialized = false;

    public static HttpResponse request(final String url, final String postData, final String method, final String host) throws IOException
    {
        initSslContext();

        HttpResponse res = new HttpResponse();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each wait at most 10 seconds; a timeout reaches the caller as an
        // IOException.
        con.setConnectTimeout(10 * 1000);
        con.setReadTimeout(10 * 1000);
        con.setRequestMethod(method);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Content-Length is the character count of postData, so postData must not be null even for
        // GET.
        con.setRequestProperty("Content-Length", "" + postData.length());
        //指定Host时按该域名校验证书
        if (host.length() > 0) {
            con.setRequestProperty("HOST", host);
            ((HttpsURLConnection)con).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                }
            });
        }
        if (method.equals("POST")) {
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(postData.getBytes());
        }

        res.responseCode = con.getResponseCode();
        // Only 200 counts as success; other codes are logged, and the error body, or an empty
        // string when there is none, is returned rather than thrown.
        if (res.responseCode == HttpURLConnection.HTTP_OK)
        {
            res.body = readStream(con.getInputStream());
        } else {
            Log.w("NativeHttpRequest", "responseCode " + res.responseCode);
            InputStream error = con.getErrorStream();
            res.body = error == null ? "" : readStream(error);
        }

        return res;
    }

    /**
     * 将输入流读取为字符串
     * */

    private static String readStream(InputStream inputStream) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // Reads in 1 KB chunks until end of stream; an IOException stops reading and keeps
            // what was read so far, which is decoded with the platform default charset.
            while((len = inputStream.read(buffer)) != -1){
                bout.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = bout.toByteArray();
        return new String(data);
    }

    //配置https所需证书
    private static void initSslContext() {
        // The flag is set before the setup runs, so a failed setup is not retried.
        if (!sslInitialized) {
            sslInitialized = true;
        } else {
            return;
        }

        try {
            // A null KeyStore makes the factory use the default trusted certificates, and the
            // resulting TLS socket factory becomes the default for every later HttpsURLConnection
            // in the process.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(),
                    new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // HttpsURLConnection 安全连接的默认socket factory
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
