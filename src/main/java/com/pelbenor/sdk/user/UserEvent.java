package com.pelbenor.sdk.user;

/**
 * Posted on the default EventBus by PelbenorUserBase.nSwitch; the open flag is fixed at
 * construction.
 */
public class UserEvent {
    private boolean mIsOpen = false;

    public UserEvent(boolean isOpen)
    {
        mIsOpen = isOpen;
    }

    public boolean getIsOpen()
    {
        return mIsOpen;
    }
}
