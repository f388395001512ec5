package com.pelbenor.sdk.pay;

import com.pelbenor.sdk.IResult;

/**
 * 支付能力接口
 */
public interface IPelbenorPay
{
    /**
     * 微信支付
     * @param orderInfo
     * @param wxpayEvent
     */
    void payWX(String orderInfo,IResult wxpayEvent);
}
