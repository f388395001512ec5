package com.pelbenor.sdk.app;

/**
 * Payload for PelbenorAppBase.nSwitch, posted as is to the default EventBus.
 */
public class AppEvent {
    private boolean mIsOpen = false;
    public AppEvent(boolean isOpen){
        mIsOpen = isOpen;
    }

    public boolean getIsOpen(){
        return mIsOpen;
    }
}
