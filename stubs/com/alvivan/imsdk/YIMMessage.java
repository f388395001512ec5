// Stand-in for the YouMe IM SDK: a message as the service delivers it. Types: 1 text, 2 custom,
// 7 file. The create time is in seconds.
package com.alvivan.imsdk;

public class YIMMessage {
    private final long messageID;
    private final int messageType;
    final int chatType;
    private final String senderID;
    private final String receiveID;
    private final int createTime;
    private final YIMMessageBody body;

    YIMMessage(long messageID, int messageType, int chatType, String senderID, String receiveID, YIMMessageBody body) {
        this.messageID = messageID;
        this.messageType = messageType;
        this.chatType = chatType;
        this.senderID = senderID;
        this.receiveID = receiveID;
        this.createTime = (int) (System.currentTimeMillis() / 1000);
        this.body = body;
    }

    public long getMessageID() {
        return messageID;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getReceiveID() {
        return receiveID;
    }

    public int getCreateTime() {
        return createTime;
    }

    public YIMMessageBody getMessageBody() {
        return body;
    }
}
