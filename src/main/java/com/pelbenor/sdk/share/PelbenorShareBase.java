/*
 * Share module base. Its final nSwitch throws unless it is given a ShareEvent, and otherwise posts
 * that event on the default EventBus.
 */
package com.pelbenor.sdk.share;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorShareBase extends PelbenorModuleBase implements IPelbenorShare {

    @Override
    protected final void nSwitch(Object o) throws Exception {
        if(!(o instanceof ShareEvent))
            throw new Exception("Share Module nSwitch must set a ShareEvent Object");
        else
            EventBus.getDefault().post(o);
    }
}
