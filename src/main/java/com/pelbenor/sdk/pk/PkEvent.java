package com.pelbenor.sdk.pk;

/**
 * 对战模块的事件，通过 nSwitch 投递
 */
public class PkEvent
{
    private boolean mIsOpen = false;

    /**
     * Carries only the open flag; PelbenorPKBase.nSwitch posts no other event type.
     */
    public PkEvent(boolean isOpen)
    {
        mIsOpen = isOpen;
    }

    public boolean getIsOpen()
    {
        return mIsOpen;
    }

}
