// Stand-in for the YouMe IM SDK: the body of a custom message, the bytes as sent.
package com.alvivan.imsdk;

public class YIMMessageBodyCustom extends YIMMessageBody {
    private final byte[] content;

    YIMMessageBodyCustom(byte[] content) {
        this.content = content;
    }

    public byte[] getMessageContent() {
        return content;
    }
}
