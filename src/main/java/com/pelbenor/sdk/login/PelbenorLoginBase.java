/*
 * Login modules inherit this final switch handler: it throws unless given a LoginEvent, then posts
 * that event on the default EventBus for subscribers.
 */
package com.pelbenor.sdk.login;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorLoginBase extends PelbenorModuleBase implements IPelbenorLogin {
    @Override
    protected final void nSwitch(Object param) throws Exception {
        if (!(param instanceof LoginEvent)) {
            throw new Exception("Login Module nSwitch must set a LoginEvent Object");
        }

        EventBus.getDefault().post(param);
    }
}
