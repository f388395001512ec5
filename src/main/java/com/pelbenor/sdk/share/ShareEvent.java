package com.pelbenor.sdk.share;

/**
 * Posted on the default EventBus by PelbenorShareBase.nSwitch; the open flag is fixed at
 * construction.
 */
public class ShareEvent {
    private boolean mIsOpen = false;

    public ShareEvent(boolean isOpen)
    {
        mIsOpen = isOpen;
    }

    public boolean getIsOpen()
    {
        return mIsOpen;
    }
}
