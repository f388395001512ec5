/*
 * Sends signed form POST requests asynchronously with OkHttp. POST first calls createSign, which
 * adds appId, timestamp and type to the caller's map, joins every pair in key order, appends the
 * key and takes an uppercase MD5. Every map entry plus that sign then forms the request body. The
 * setters should run before POST, since their values feed the signature and the version headers.
 * Results reach the IHTTPCallback on OkHttp's background thread.
 */
package com.pelbenor.sdk;

import android.text.TextUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HTTP {
    // JSON 媒体类型
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * A secret that goes into the signed string but is never sent as a form field.
     */
    private String key = "";
    private String appID = "";
    private String appVer = "";
    private String sdkVer = "";

    public void setKey(String k) {
        key = k;
    }

    public void setAppID(String id) {
        appID = id;
    }

    public void setAppVersion(int version) {
        appVer = "" + version;
    }

    public void setSDKVer(int version) {
        sdkVer = "" + version;
    }

    public void POST(String url, final TreeMap<String, String> data, final IHTTPCallback iHTTPCallback) {
        // Must run before the loop below, because createSign puts appId, timestamp and type into
        // data, so those fields are sent too; the caller's map is changed.
        String sign = createSign(data);
        FormBody.Builder params = new FormBody.Builder();

        for (String key : data.keySet())
        {
            params.add(key, data.get(key));
        }

        // Added after signing, so sign is not part of its own hash.
        params.add("sign", sign);

        Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .addHeader("pelbenor-appVersion", appVer)
                .addHeader("pelbenor-sdkVersion", sdkVer)
                .build();


        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String data = e.toString();

                iHTTPCallback.onFailure(data);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any failure while reading the body, including a null body, is reported as
                    // onResponse with an empty string, not as onFailure. HTTP error statuses also
                    // arrive through onResponse.
                    String data = response.body().string();
                    iHTTPCallback.onResponse(data);
                }catch(Exception e){
                    iHTTPCallback.onResponse("");
                }
            }
        });
    }

    /**
     * Builds "k=v" pairs joined by "&" in ascending key order, such as
     * "a=1&appId=x&timestamp=...&type=open". Uppercase keys sort before lowercase ones.
     */
    private String createSign(TreeMap<String, String> data)
    {
        // put overwrites any appId, timestamp or type that the caller already placed in the map.
        data.put("appId", appID);
        data.put("timestamp", getTimeNow());
        data.put("type", "open");

        int i = 0;
        String sign = "";
        for (String key : data.keySet())
        {
            if (i != 0)
            {
                sign += "&";
            }

            sign += key + "=" + data.get(key);

            i++;
        }
        sign = getSign(sign);

        return sign;
    }

    private String getTimeNow()
    {
        // Gives 14 digits, year through seconds, in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        return str;
    }

    private String getSign(String data)
    {
        // The key goes last, after all the sorted pairs; for example,
        // "a=1&appId=x&timestamp=...&type=open&key=K".
        data = data + "&key=" + key;
        data = md5(data);
        if (data == "")
        {
            data = "";
        }
        else
        {
            // Uppercase hex, so a sign is 32 characters drawn from 0-9 and A-F.
            data = data.toUpperCase();
        }
        return data;
    }

    private String md5(String string) {
        String ret = "";
        if (TextUtils.isEmpty(string)) {
            return ret;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            ret = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                ret += temp;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
