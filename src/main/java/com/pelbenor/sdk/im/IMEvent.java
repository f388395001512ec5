package com.pelbenor.sdk.im;

//IM Module change,use this event
public class IMEvent {
    /**
     * Posted on EventBus by PelbenorIMBase.nSwitch. mIsOpen carries the requested IM switch state.
     */
    private boolean mIsOpen = false;

    public IMEvent(boolean param) {
        mIsOpen = param;
    }

    public boolean getIsOpen() {
        return mIsOpen;
    }
}
