package com.pelbenor.sdk.cohabit;

/**
 * Open flag that PelbenorCohabitBase.nSwitch posts to the default EventBus.
 */
public class CohabitEvent {
    private boolean mIsOpen = false;
    public CohabitEvent(boolean isOpen){
        mIsOpen = isOpen;
    }

    public boolean getIsOpen(){
        return mIsOpen;
    }
}
