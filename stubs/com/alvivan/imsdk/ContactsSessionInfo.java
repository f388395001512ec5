// Stand-in for the YouMe IM SDK: one private chat partner with the latest message between us
// (type, content, create time in seconds) and how many of their messages are still unread.
package com.alvivan.imsdk;

public class ContactsSessionInfo {
    public String strContactID;
    public int iMessageType;
    public String strMessageContent;
    public int iCreateTime;
    public int iNotReadMsgNum;
}
