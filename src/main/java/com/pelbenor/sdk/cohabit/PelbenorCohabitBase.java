/*
 * Abstract cohabit module whose nSwitch posts only CohabitEvent objects to the default EventBus.
 * Any other argument, null included, fails instanceof and throws an Exception.
 */
package com.pelbenor.sdk.cohabit;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorCohabitBase extends PelbenorModuleBase implements IPelbenorCohabit {
    @Override
    protected final void nSwitch(Object data) throws Exception {
        if(data instanceof CohabitEvent){
            EventBus.getDefault().post(data);
        }else{
            throw new Exception("Cohabit Module nSwitch must set a CohabitEvent Object");
        }
    }
}
