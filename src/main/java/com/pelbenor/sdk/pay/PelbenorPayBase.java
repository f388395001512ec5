/*
 * Pay modules inherit nSwitch, which throws for anything but a PayEvent (null included) and posts
 * a PayEvent to the default EventBus; subclasses supply payWX.
 */
package com.pelbenor.sdk.pay;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付模块的基类
 */
public abstract class PelbenorPayBase extends PelbenorModuleBase implements IPelbenorPay
{
    @Override
    protected final void nSwitch(Object event) throws Exception
    {
        if (event instanceof PayEvent == false)
        {
            throw new Exception("Pay Module nSwitch must set a PayEvent Object");
        }

        EventBus.getDefault().post(event);
    }
}
