/*
 * Lets a message extension react to a received event's type and data string.
 */
package cn.jiguang.imui.commons.models;

public interface IEventAcceptMsg<MESSAGE extends IMessage> extends IExtend{
    void processEvent(IReceiveEvent.ReceiveEventType eventType, String eventData);
}
