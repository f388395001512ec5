/*
 * Sends text to WeChat chats or the timeline through an IPelbenorWeChat handle and reports an
 * integer result through IResult. Each share registers this object as a handler listener, stores
 * the caller's callback and starts the send. If there is no handle or the send returns false, the
 * callback gets -10 at once. Otherwise a later onWeChatResp passes WeChat's errCode to the stored
 * callback. Only one callback is held, so a new share replaces one still waiting.
 */
package com.pelbenor.sdk.plugin.vsgogoshareplugin.wechat;

import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChat;
import com.pelbenor.sdk.m.vsgogoappwechat.IPelbenorWeChatHandlerListener;

import java.util.TreeMap;

public class PelbenorWeChatShare implements IPelbenorWeChatHandlerListener {

    private IPelbenorWeChat weChat;
    private IResult shareWithWechatCB;

    public void setPelbenorWeChat(IPelbenorWeChat vWeChat){
        weChat = vWeChat;
    }
    public void shareToSession(String message,IResult stateListener) {
        // Clearing first means a missing handle leaves no earlier callback waiting for a response.
        shareWithWechatCB = null;
        boolean isCall = false;
        if(weChat != null){
            weChat.addHandlerListener(this);
            shareWithWechatCB = stateListener;
            isCall = weChat.shareToSession(message);
        }
        // Example: with weChat null, isCall stays false and stateListener receives -10.
        if (!isCall) {
            stateListener.call(-10);
        }
    }

    public void shareToTimeline(String message, IResult stateListener) {
        shareWithWechatCB = null;
        boolean isCall = false;
        if(weChat != null){
            weChat.addHandlerListener(this);
            shareWithWechatCB = stateListener;
            isCall = weChat.shareToTimeline(message);
        }
        if (!isCall){
            stateListener.call(-10);
        }
    }

    @Override
    public void onWeChatResp(TreeMap<String,String> treeMap){
        String type = treeMap.get("type");
        if (type != null && type.equals("SendMessageToWX.Resp")){
            // The pending callback is consumed once per response
            IResult cb = shareWithWechatCB;
            shareWithWechatCB = null;
            // -10 is kept when errCode is absent or not an integer, because parseInt throws and
            // the exception is caught.
            int code = -10;
            try{
                code = Integer.parseInt(treeMap.get("errCode"));
            }catch (Exception e){
                e.printStackTrace();
            }
            if (cb != null) {
                cb.call(code);
            }
        }
    }

}
