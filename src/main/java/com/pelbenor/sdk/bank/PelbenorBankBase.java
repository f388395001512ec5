/*
 * Abstract bank module whose nSwitch posts a BankEvent to the default EventBus and throws for any
 * other object, including null.
 */
package com.pelbenor.sdk.bank;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorBankBase extends PelbenorModuleBase implements IPelbenorBank {
    @Override
    protected final void nSwitch(Object data) throws Exception {
        if(data instanceof BankEvent){
            EventBus.getDefault().post(data);
        }else{
            throw new Exception("Bank Module nSwitch must set a BankEvent Object");
        }
    }
}
