package com.pelbenor.sdk.m.vsgogoappwechat;

public class PelbenorWeChatConst {
    /**
     * Keys of the map passed to onWeChatResp. PelbenorWeChatHandler writes these same strings.
     */
    public static final String RESP_TREEMAP_KEY_RETURN_KEY = "returnKey";
    public static final String RESP_TREEMAP_KEY_TYPE = "type";
    public static final String RESP_TREEMAP_KEY_ERROR_CODE = "errCode";

    /**
     * Values stored under the type key. They tell which kind of response the map describes.
     */
    public static final String RESP_TYPE_PAY = "PayReq.Resp";
    public static final String RESP_TYPE_SEND_AUTH = "SendAuth.Resp";
    public static final String RESP_TYPE_SEND_MESSAGE_TO_WX = "SendMessageToWX.Resp";

    //payreq 回调携带的参数
    public static final String RESP_TREEMAP_EXT_DATA = "extdata";
}
