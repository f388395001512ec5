// Stand-in for the YouMe IM SDK: one message of the local history, as it stood when queried.
package com.alvivan.imsdk;

public class YIMHistoryMessageBody {
    private final YIMMessage message;
    private final boolean isRead;
    private final boolean isPlayed;
    private final String localPath;

    YIMHistoryMessageBody(YIMMessage message, boolean isRead, boolean isPlayed, String localPath) {
        this.message = message;
        this.isRead = isRead;
        this.isPlayed = isPlayed;
        this.localPath = localPath;
    }

    public long getMessageID() {
        return message.getMessageID();
    }

    public int getMessageType() {
        return message.getMessageType();
    }

    public String getSenderID() {
        return message.getSenderID();
    }

    public String getReceiveID() {
        return message.getReceiveID();
    }

    public int getCreateTime() {
        return message.getCreateTime();
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsPlayed() {
        return isPlayed;
    }

    // a text message's text, else null
    public String getText() {
        YIMMessageBody body = message.getMessageBody();
        return body instanceof YIMMessageBodyText ? ((YIMMessageBodyText) body).getMessageContent() : null;
    }

    // a file message's extra param, else null
    public String getParam() {
        YIMMessageBody body = message.getMessageBody();
        return body instanceof YIMMessageBodyFile ? ((YIMMessageBodyFile) body).getExtParam() : null;
    }

    // where the file is on this device: the sender's own file, or where it was downloaded to;
    // null for a received file not downloaded yet
    public String getLocalPath() {
        return localPath;
    }
}
