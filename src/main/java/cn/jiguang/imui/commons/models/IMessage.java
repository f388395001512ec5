package cn.jiguang.imui.commons.models;

public interface IMessage {

    String getMsgId();

    IUser getFromUser();

    /**
     * Kind and direction together; the list picks the message's holder by it.
     */
    MessageType getType();

    /**
     * The custom part, or null for a message without one.
     */
    IExtend getExtend();

    enum MessageType {
        SEND_GAME,
        RECEIVE_GAME,
        SEND_GIFT,
        RECEIVE_GIFT,
        SEND_FIRST_CARD,
        RECEIVE_FIRST_CARD,
        SEND_YUE_GAME,
        RECEIVE_YUE_GAME,
        EVENT
    }
}
