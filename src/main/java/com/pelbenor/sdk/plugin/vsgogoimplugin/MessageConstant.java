package com.pelbenor.sdk.plugin.vsgogoimplugin;

public class MessageConstant {
    // key of the message type in a custom message's JSON; the other keys are its extend
    public static final String MESSAGE_KEY_MESSAGE_TYPE = "msgType";
}
