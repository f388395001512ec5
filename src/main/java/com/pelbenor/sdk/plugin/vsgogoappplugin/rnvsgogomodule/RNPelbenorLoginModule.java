/*
 * Bridges the SDK login module to React Native as RNPelbenorLogin, entirely through callbacks.
 * getVerify, loginMobile, loginWX and isLogin fetch the login module per call, answer with a
 * code-99 JSON string when it is missing, and otherwise forward the IResult value unchanged.
 * Logout reports 0 or 1 instead of JSON. Two private helpers, mGetVerify and mLoginMobile, post
 * form data directly through PelbenorContext.POST and map any HTTP failure to the same code-99
 * string.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.login.IPelbenorLogin;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;

import java.util.TreeMap;

public class RNPelbenorLoginModule extends PelbenorRNContextBaseJavaModule {
    private Callback mWXCallBack;
    public RNPelbenorLoginModule(ReactApplicationContext reactApplicationContext, PelbenorContext pelbenorContext) {
        super(reactApplicationContext, pelbenorContext);
    }

    @Override
    public String getName() {
        return "RNPelbenorLogin";
    }

    @ReactMethod
    public void getVerify(String mobile, final Callback callback) {
        Log.d("Pelbenor", "获取验证码：mobile:" + mobile);
        IPelbenorLogin login = getPelbenorContext().getModules().getLoginModule();
        if(login == null) {
            // This is the same missing-module reply as in every other JSON-answering method here:
            // code 99 with an empty msg, passed as a raw string that JS has to parse.
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        login.getVerify(mobile, new IResult() {
            @Override
            public void call(Object result) {
                callback.invoke(result);
            }
        });
    }

    @ReactMethod
    public void loginMobile(String mobile, String verify, final Callback callback) {
        Log.d("Pelbenor", "手机号登录：mobile:" + mobile);
        IPelbenorLogin login = getPelbenorContext().getModules().getLoginModule();
        if(login == null) {
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        // mobile and verify are handed over as given; no format check happens on this side.
        login.loginMobile(mobile, verify, new IResult() {
            @Override
            public void call(Object result) {
                callback.invoke(result);
            }
        });
    }

    @ReactMethod
    public void loginWX(final Callback callback) {
        Log.d("Pelbenor", "微信登录");
        IPelbenorLogin login = getPelbenorContext().getModules().getLoginModule();
        if(login == null) {
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        // Takes no arguments; the outcome arrives later through IResult.
        login.loginWX(new IResult() {
            @Override
            public void call(Object result) {
                callback.invoke(result);
            }
        });
    }

    @ReactMethod
    public void Logout(final Callback callback) {
        IPelbenorLogin login = getPelbenorContext().getModules().getLoginModule();
        // Numeric reply, unlike the other methods: 0 after Logout was called, 1 when no login
        // module exists. Logout returns nothing, so 0 confirms only that the call was made.
        if (login != null) {
            login.Logout();
            callback.invoke(0);
        } else {
            callback.invoke(1);
        }
    }

    @ReactMethod
    public void isLogin(final Callback callback) {
        IPelbenorLogin login = getPelbenorContext().getModules().getLoginModule();
        if(login == null) {
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        login.isLogin(new IResult() {
            @Override
            public void call(Object result) {
                callback.invoke(result);
            }
        });
    }

    private void mGetVerify(String mobile, final Callback callback) {
        // TreeMap iterates the form fields sorted by key, giving a fixed field order regardless of
        // insertion.
        TreeMap<String,String> data = new TreeMap<>();
        data.put("mobile", mobile);
        String url = "https://api.example/User.getVerify";
        // The JS callback is invoked from onFailure or onResponse, whichever POST calls.
        getPelbenorContext().POST(url, data, new IHTTPCallback() {
            @Override
            public void onFailure(String msg) {
                Log.e("Pelbenor", "获取验证码失败：" + msg);
                // The failure text goes only to the log; JS receives the fixed code-99 string, the
                // same one sent when the login module is missing.
                callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String result) {
                Log.d("Pelbenor", "获取验证码：" + result);
                // A successful response body is passed to JS as a raw string, without parsing or
                // checking its code.
                callback.invoke(result);
            }
        });
    }

    /**
     * Same flow as mGetVerify, with mobile and verify as form fields; failures collapse into the
     * code-99 string.
     */
    private void mLoginMobile(String mobile, String verify, final Callback callback) {
        TreeMap<String,String> data = new TreeMap<>();
        data.put("mobile", mobile);
        data.put("verify", verify);
        String url = "https://api.example/Login.mobile";
        getPelbenorContext().POST(url, data, new IHTTPCallback() {
            @Override
            public void onFailure(String msg) {
                Log.e("Pelbenor", "注册登录失败：" + msg);
                callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            }

            @Override
            public void onResponse(String result) {
                Log.d("Pelbenor", "注册登录：" + result);
                callback.invoke(result);
            }
        });
    }
}
