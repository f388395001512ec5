package cn.jiguang.imui.messages;

import android.content.Context;

/**
 * What the message holders size their views by: the list's context (its display density).
 */
public class MessageListStyle {

    public Context mContext;

    public MessageListStyle(Context context) {
        mContext = context;
    }
}
