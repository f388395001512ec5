/*
 * Drives the WeChat authorization step of a login and forwards the result to the game server.
 * loginWX checks the wrapped IPelbenorWeChat, registers this object as its handler listener and
 * starts authorization, keeping the caller's IResult and the HTTP client. onWeChatResp then posts
 * the returned authorization code and hands the server reply to both the listener and the kept
 * callback. Both are cleared after one use, so another login needs another loginWX call, and
 * another setListener if the listener should be told again.
 */
package com.pelbenor.sdk.plugin.vsgogologinplugin.wechat;

import android.content.Context;

import com.pelbenor.sdk.HTTP;
import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChatHandlerListener;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

public class PelbenorWeChatLogin implements IPelbenorWeChatHandlerListener {
    public interface PelbenorWeChatLoginListener {
        /***
         *
         * @param data server response JSON, or an empty string on failure
         */
        void onLoginComplete(String data);
    }

    public final static String TAG = "PelbenorWeChatLogin";
    public final static String PELBENOR_SERVER_URL = "https://test.wan.gamecenter.example/";
    // 登录
    public final static String LOGIN_WECHAT = PELBENOR_SERVER_URL + "Login.weixinapp";

    public static final String WX_AUTH_SCOPE = "snsapi_userinfo";
    public static final String WX_AUTH_STATE = "demo_wechat";

    /**
     * Held weakly so that this helper does not keep the context alive; getStringSource returns an
     * empty string once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private IPelbenorWeChat pelbenorWeChat;


    private PelbenorWeChatLoginListener listener;
    private HTTP http;

    public PelbenorWeChatLogin(Context context, IPelbenorWeChat wechat) {
        contextRef = new WeakReference<Context>(context);
        setWeChat(wechat);
    }

    public void setListener(PelbenorWeChatLoginListener listener) {
        this.listener = listener;
    }

    public void setWeChat(IPelbenorWeChat wechat) {
        pelbenorWeChat = wechat;
    }

    String getStringSource(int resId) {
        Context context;
        if (contextRef == null || (context = contextRef.get()) == null) {
            return "";
        }
        return context.getResources().getString(resId);
    }


    @Override
    public void onWeChatResp(TreeMap<String, String> ret) {
        // Only authorization responses are handled, and only while the HTTP client is set and a
        // callback from a successful loginWX is pending.
        if (ret.get("type").equals("SendAuth.Resp")) {
            if (http != null && loginCallBack != null) {
                final IResult cb = loginCallBack;
                // Cleared before posting, so a repeated response cannot start a second server
                // request for the same login.
                loginCallBack = null;

                TreeMap postMap = new TreeMap<String, String>();
                // The code WeChat returned is the only value from its response that is sent on to
                // the server.
                postMap.put("code", ret.get("code"));
                postMap.put("from", "app");
                postMap.put("fromSystem", "android");

                http.POST(LOGIN_WECHAT, postMap, new IHTTPCallback() {
                    @Override
                    public void onFailure(String req) {
                        if (listener != null) {
                            listener.onLoginComplete("");
                            listener = null;
                        }

                        // On failure the listener gets an empty string while the callback gets the
                        // failure JSON.
                        if (cb != null)
                            cb.call("{\n" +
                                    "\t\"code\": 99,\n" +
                                    "\t\"msg\": \"\"\n" +
                                    "}");
                    }

                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onLoginComplete(response);
                            listener = null;
                        }

                        if (cb != null)
                            cb.call(response);
                    }
                });
            }
        }
    }

    private IResult loginCallBack;
    /**
     * The checks run in this order, and the first one that fails decides the status string; a
     * login() call that returns false yields 1. When authorization starts, nothing is sent back
     * yet and the callback waits for onWeChatResp.
     */
    public void loginWX(IResult callback, HTTP _http) {
        // Stored before any check, so it replaces an earlier client even when this call fails.
        http = _http;
        if (pelbenorWeChat == null) {
            // 未设置wx处理器
            callback.call("5");
            return;
        }
        if (!pelbenorWeChat.isWXAppSupportApi()) {
            // 微信App版本是否支持
            callback.call("3");
            return;
        }
        if (!pelbenorWeChat.isWXAppInstalled()) {
            // 微信App是否安装
            callback.call("2");
            return;
        }
        int ret = 0;
        // 登录
        if (pelbenorWeChat.isRegist()) {
            pelbenorWeChat.addHandlerListener(this);
            boolean sr = pelbenorWeChat.login(WX_AUTH_SCOPE, WX_AUTH_STATE);
            ret = sr ? 0 : 1;
        } else {
            // 没有注册
            ret = 4;
        }

        if (ret != 0) {
            loginCallBack = null;
            callback.call(ret + "");
        } else {
            loginCallBack = callback;
        }
    }

    /**
     * Also destroys the wrapped WeChat handler, so any later loginWX call on this helper answers
     * 5.
     */
    public void destroy() {
        loginCallBack = null;
        listener = null;
        if (pelbenorWeChat != null) {
            pelbenorWeChat.destroy();
        }
        pelbenorWeChat = null;
    }
}
