package com.pelbenor.sdk.pay;

/**
 * 支付模块的事件，通过 nSwitch 投递
 */
public class PayEvent
{

    private boolean mIsOpen = false;

    /**
     * Carries only the open flag; PelbenorPayBase.nSwitch posts no other event type.
     */
    public PayEvent(boolean isOpen)
    {
        mIsOpen = isOpen;
    }

    public boolean getIsOpen()
    {
        return mIsOpen;
    }

}
