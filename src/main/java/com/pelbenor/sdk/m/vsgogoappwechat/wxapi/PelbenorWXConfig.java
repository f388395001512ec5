/*
 * Holds the WeChat app ID and merchant partner ID as compile-time string constants.
 */
package com.pelbenor.sdk.m.vsgogoappwechat.wxapi;

public class PelbenorWXConfig {
    //微信appID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    //商家partnerID,在微信商家平台申请
    public static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";
}
