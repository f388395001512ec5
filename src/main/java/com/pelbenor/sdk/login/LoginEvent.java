/*
 * Carries a login switch state with a token and a login random string, all set once in the
 * constructor and only read back through getters, as posted by PelbenorLoginBase.nSwitch.
 */
package com.pelbenor.sdk.login;

//Login Module change,use this event
public class LoginEvent {
    private boolean mIsOpen = false;
    private String Token = "";
    private String LoginRandom = "";

    public LoginEvent(boolean param, String Token, String LoginRandom) {
        mIsOpen = param;
        this.Token = Token;
        this.LoginRandom = LoginRandom;
    }

    public boolean getIsOpen() {
        return mIsOpen;
    }

    public String getToken() {
        return this.Token;
    }

    public String getLoginRandom() {
        return this.LoginRandom;
    }
}
