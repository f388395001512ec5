package com.pelbenor.sdk.login;

import com.pelbenor.sdk.IResult;

/**
 * Implemented by PelbenorLoginBase. Every call except Logout reports its outcome only through the
 * IResult argument.
 */
public interface IPelbenorLogin {
    /**
     * function: get verify code
     */
    void getVerify(String Mobile, IResult iCallBackExecutor);

    /**
     * function: login by verify code
     */
    void loginMobile(String Mobile, String VerifyCode, IResult iCallBackExecutor);

    /**
     * function: login by WeChat
     */
    void loginWX(IResult iCallBackExecutor);

    /**
     * function: logout
     */
    void Logout();

    /**
     * function: check login state
     */
    void isLogin(IResult iCallBackExecutor);
}
