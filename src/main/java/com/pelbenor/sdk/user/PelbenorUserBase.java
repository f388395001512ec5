/*
 * User module base. Its nSwitch throws unless it is given a UserEvent, and otherwise posts it on
 * the default EventBus. Unlike in the share base, nSwitch here is not final.
 */
package com.pelbenor.sdk.user;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorUserBase extends PelbenorModuleBase implements IPelbenorUser{
    @Override
    protected void nSwitch(Object o) throws Exception {
        if(!(o instanceof UserEvent))
            throw new Exception("User Module nSwitch must set a LoginEvent Object");
        else
            EventBus.getDefault().post(o);
    }
}
