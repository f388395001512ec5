/*
 * Receives each WeChat response as a string map keyed per PelbenorWeChatConst.
 */
package com.pelbenor.sdk.m.vsgogoappwechat;

import java.util.TreeMap;

public interface IPelbenorWeChatHandlerListener {
    void onWeChatResp(TreeMap<String, String> map);
}
