/*
 * Wraps one WeChat open-SDK API object in an app-wide singleton behind IPelbenorWeChat. init
 * creates it; pay, share and login each build a request from the configured ids and the caller's
 * data, send it through that API and return whether it was sent. Responses come back through
 * handleItent into the shared handler, whose listeners are added here. destroy detaches the API
 * and drops the singleton, so init must run again before further use.
 */
package com.pelbenor.sdk.m.vsgogoappwechat.wxapi;

import android.content.Context;
import android.content.Intent;

import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChatHandlerListener;
import com.pelbenor.sdk.m.vsgogoappwechat.PelbenorPayReqData;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The one WeChat API of the app. WeChat's responses reach the entry activities, which hand their
 * intents to handleItent; the handler then tells every registered listener.
 */
public class PelbenorWeChatManager implements IPelbenorWeChat {
    private static PelbenorWeChatManager sInstance = null;

    private IWXAPI mApi;
    /**
     * One handler serves the singleton's whole lifetime; listeners added to it stay until the
     * instance is destroyed.
     */
    private PelbenorWeChatHandler mHandler = new PelbenorWeChatHandler();
    private boolean mIsRegist = false;

    private PelbenorWeChatManager(Context context) {
        mApi = WXAPIFactory.createWXAPI(context, PelbenorWXConfig.WX_APP_ID, true);
    }

    /**
     * Creates the manager once; later calls keep the existing one.
     */
    public static void init(Context context) {
        // Only the first context is used; a later call with another context keeps the old API.
        if (sInstance == null) {
            sInstance = new PelbenorWeChatManager(context);
        }
    }

    /**
     * Null until init is called, and again after destroy.
     */
    public static PelbenorWeChatManager getInstance() {
        return sInstance;
    }

    public static void handleItent(Intent intent) {
        // An intent arriving before init or after destroy is ignored.
        if (sInstance != null) {
            sInstance.mApi.handleIntent(intent, sInstance.mHandler);
        }
    }

    @Override
    public boolean registerApp() {
        // Stored so isRegist reports the last registration's outcome; destroy resets it to false.
        mIsRegist = mApi.registerApp(PelbenorWXConfig.WX_APP_ID);
        return mIsRegist;
    }

    @Override
    public boolean isWXAppInstalled() {
        return mApi.isWXAppInstalled();
    }

    /**
     * Tells the version only: the callers ask isWXAppInstalled next to tell an absent WeChat.
     */
    @Override
    public boolean isWXAppSupportApi() {
        // True when WeChat is absent; when it is installed, true only if its supported API level
        // reaches the pay threshold.
        return !mApi.isWXAppInstalled() || mApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public boolean isRegist() {
        return mIsRegist;
    }

    @Override
    public boolean pay(PelbenorPayReqData payReqData) {
        PayReq req = new PayReq();
        // The app and partner ids come from config; every other field is copied from the caller's
        // data.
        req.appId = PelbenorWXConfig.WX_APP_ID;
        req.partnerId = PelbenorWXConfig.WX_PARTNER_ID;
        req.prepayId = payReqData.prepayId;
        req.nonceStr = payReqData.nonceStr;
        req.timeStamp = payReqData.timeStamp;
        req.packageValue = payReqData.packageValue;
        req.sign = payReqData.sign;
        req.extData = payReqData.extData;
        return mApi.sendReq(req);
    }

    @Override
    public boolean shareToSession(String content) {
        return shareText(content, SendMessageToWX.Req.WXSceneSession);
    }

    @Override
    public boolean shareToTimeline(String content) {
        return shareText(content, SendMessageToWX.Req.WXSceneTimeline);
    }

    private boolean shareText(String content, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(content));
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction distinct, down to the millisecond.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return mApi.sendReq(req);
    }

    @Override
    public boolean login(String scope, String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        return mApi.sendReq(req);
    }

    @Override
    public void addHandlerListener(IPelbenorWeChatHandlerListener iWXAPIEventHandler) {
        mHandler.addListener(iWXAPIEventHandler);
    }

    @Override
    public void destroy() {
        mApi.detach();
        mIsRegist = false;
        // A later init then creates a fresh manager and API.
        sInstance = null;
    }
}
