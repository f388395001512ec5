package com.pelbenor.sdk.bank;

/**
 * Open flag that PelbenorBankBase.nSwitch posts to the default EventBus.
 */
public class BankEvent {
    private boolean mIsOpen = false;
    public BankEvent(boolean isOpen){
        mIsOpen = isOpen;
    }

    public boolean getIsOpen(){
        return mIsOpen;
    }
}
