/*
 * Wraps the manager singleton. initAndRegist creates it and registers the app on the first call,
 * returning the registration result; once the singleton exists it returns true. getPelbenorWeChat
 * may return null if initAndRegist has not run.
 */
package com.pelbenor.demo_im.wxapi;

import android.content.Context;

import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.m.vsgogoappwechat.wxapi.PelbenorWeChatManager;

/**
 * 微信入口
 *
 */
public class PelbenorWeChat {

    public static final boolean initAndRegist(Context context) {
        boolean bRet = false;
        if (null == PelbenorWeChatManager.getInstance()) {
            PelbenorWeChatManager.init(context);
            bRet = PelbenorWeChatManager.getInstance().registerApp();
        }
        else {
            bRet = true;
        }
        return bRet;
    }
    public static final IPelbenorWeChat getPelbenorWeChat() {
        return PelbenorWeChatManager.getInstance();
    }

}
