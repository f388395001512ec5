// Stand-in for the YouMe IM SDK: the body of a text message.
package com.alvivan.imsdk;

public class YIMMessageBodyText extends YIMMessageBody {
    private final String content;

    YIMMessageBodyText(String content) {
        this.content = content;
    }

    public String getMessageContent() {
        return content;
    }
}
