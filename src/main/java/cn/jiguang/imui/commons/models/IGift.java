/*
 * Describes a gift message sent to a target user, with a read flag held as a string and a single
 * listener told when that flag changes.
 */
package cn.jiguang.imui.commons.models;

public interface IGift<MESSAGE extends IMessage> extends IExtend{

    /**
     * Read-state values to compare against getReaded.
     */
    public static final String UNREAD = "0";
    public static final String READED = "1";

    public IUser getTargetUser();
    public String getGiftId();

    public String getReaded();
    public String getMessageText();

    public void addListener(IGiftListener listener);//已读状态监听
    public void removeListener();

    public interface IGiftListener{
        public void onReadedChanged();
    }
}
