package com.pelbenor.sdk.m.vsgogoappwechat;

/**
 * A plain mutable holder. Every field is public and unchecked, so fill them all before calling
 * pay.
 */
public class PelbenorPayReqData {
    //预支付订单
    public String prepayId;
    //随机串，防重发
    public String nonceStr;
    //时间戳，防重发
    public String timeStamp;
    //商家根据财付通文档填写的数据和签名
    public String packageValue;
    //签名
    public String sign;
    //回调数据
    public String extData;
}
