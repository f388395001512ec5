// Stand-in for the YouMe IM SDK: the answer to a local history query, oldest message first.
package com.alvivan.imsdk;

import java.util.ArrayList;

public class YIMHistoryMessage {
    public ArrayList<YIMHistoryMessageBody> messageList;

    YIMHistoryMessage(ArrayList<YIMHistoryMessageBody> messageList) {
        this.messageList = messageList;
    }
}
