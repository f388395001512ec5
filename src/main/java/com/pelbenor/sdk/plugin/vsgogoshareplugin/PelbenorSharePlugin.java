/*
 * Routes share requests, chosen by a numeric platform type, to a WeChat share helper that uses a
 * WeChat handle set through the constructor or setWeChat. The open and close lifecycle hooks send
 * a ShareEvent holding true or false through nSwitch and log any exception instead of rethrowing
 * it. Destroying the module drops both the helper and the handle.
 */
package com.pelbenor.sdk.plugin.vsgogoshareplugin;

import android.util.Log;

import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.plugin.vsgogoshareplugin.wechat.PelbenorWeChatShare;
import com.pelbenor.sdk.share.PelbenorShareBase;
import com.pelbenor.sdk.share.ShareEvent;

public class PelbenorSharePlugin extends PelbenorShareBase {

    public static final String TAG = "PelbenorSharePlugin";

    /**
     * Of these codes, share acts only on Wechat (1) and WechatTimeline (5).
     */
    private static final int Wechat = 1;
    private static final int WechatTimeline = 5;
    private static final int QQ = 2;
    private static final int Qzone = 4;
    private static final int Weibo = 3;
    private static final int currentApp = 0;

    IPelbenorWeChat weChat;
    PelbenorWeChatShare weChatShare = new PelbenorWeChatShare();

    public PelbenorSharePlugin() {
    }

    public PelbenorSharePlugin(IPelbenorWeChat wechat) {
        setWeChat(wechat);
    }

    @Override
    public void onOpen() {
        try {
            nSwitch(new ShareEvent(true));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onClose() {
        try {
            nSwitch(new ShareEvent(false));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onDestroyModule() {
        weChatShare = null;
        weChat = null;
    }

    @Override
    public void share(int type,String message, IResult stateListener) {
        switch (type){
            case Wechat:
                // The handle is passed again before each share, so a setWeChat call made after
                // construction still takes effect.
                weChatShare.setPelbenorWeChat(weChat);
                weChatShare.shareToSession(message,stateListener);
                break;
            case WechatTimeline:
                weChatShare.setPelbenorWeChat(weChat);
                weChatShare.shareToTimeline(message,stateListener);
                break;
            // Other types return without calling stateListener, so such callers never get a
            // result.
            default:
                break;
        }
    }
    public void setWeChat(IPelbenorWeChat vWeChat){
        weChat = vWeChat;
    }
}
