/*
 * Declares the WeChat operations a module offers: app registration, install and API-support
 * checks, payment from a PelbenorPayReqData, text sharing to a chat or the timeline, and login
 * with a scope and state. Responses arrive later through listeners, not through these return
 * values.
 */
package com.pelbenor.sdk.m.vsgogoappwechat;

public interface IPelbenorWeChat {

    /**
     * 注册微信SDK.
     * 需调用此函数才能使用 IWXAPI 微信接口
     *
     */
    boolean registerApp();

    /**
     * 判断手机上是否已经安装微信客户端
     *
     */
    boolean isWXAppInstalled();

    /**
     *
     * 判断当前微信的版本是否支持OpenApi 无法使用支付或分享功能
     *
     */
    boolean isWXAppSupportApi();

    /**
     *
     * 判断是否已经注册
     */
    boolean isRegist();


    /**
     * 支付
     */
    boolean pay(PelbenorPayReqData payReqData);

    /**
     * 分享文字
     */
    boolean shareToSession(String content);


    /**
     * 分享到朋友圈
     */
    boolean shareToTimeline(String content);


    /**
     *
     * 微信登录
     */
    boolean login(String scope, String state);

    /**
     * The listener type is the one PelbenorWeChatHandler.onResp notifies with its response map.
     */
    void addHandlerListener(IPelbenorWeChatHandlerListener iWXAPIEventHandler);

    void destroy();
}
