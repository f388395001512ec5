/*
 * Holds the server base address and the WeChat app and partner ids as constants, and builds each
 * endpoint by appending a method path to the base.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

public class RNPelbenorConfig {

    public final static String PELBENOR_SERVER_URL = "https://test.game.example/";
    public final static String PELBENOR_WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public final static String PELBENOR_WECHAT_PARTNERID = "YOUR_WECHAT_PARTNER_ID";

    /**
     * Each endpoint is fixed at class load by string concatenation, so the base must end with a
     * slash, as it does.
     */
    public static final String LOGIN_MOBILE = PELBENOR_SERVER_URL+"Login.mobile";
    public static final String GET_VERIFY = PELBENOR_SERVER_URL+"User.getVerify";

    public static final String LOGIN_WECHAT = PELBENOR_SERVER_URL+"Login.weixinapp";

    public static final String PAY_WECHAT = PELBENOR_SERVER_URL+"Order.wechatAppPay";
}
