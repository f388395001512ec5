/*
 * Holds an error code and its message text, both set only by the constructor and read through two
 * getters.
 */
package com.pelbenor.sdk;

class ErrorMessage {
    private Pelbenor.PelbenorErrorCode mCode;
    private String mMessage;
    public ErrorMessage(Pelbenor.PelbenorErrorCode code, String message)
    {
        mCode = code;
        mMessage = message;
    }

    public Pelbenor.PelbenorErrorCode getCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
