/*
 * Gives IM modules a final switch handler that throws unless handed an IMEvent, then posts that
 * event on the default EventBus for subscribers.
 */
package com.pelbenor.sdk.im;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorIMBase extends PelbenorModuleBase implements IPelbenorIM {
    //IM switch
    @Override
    public final void nSwitch(Object param) throws Exception {
        if (!(param instanceof IMEvent)) {
            throw new Exception("IM Module nSwitch must set a IMEvent Object");
        }

        EventBus.getDefault().post(param);
    }
}
