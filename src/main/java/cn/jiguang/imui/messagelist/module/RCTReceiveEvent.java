package cn.jiguang.imui.messagelist.module;

import cn.jiguang.imui.commons.models.IReceiveEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Wraps an incoming event as a type string resolved to a ReceiveEventType constant plus a raw data
 * string, and serializes both for Gson and the React Native bridge. The constructor matches the
 * given string against each known constant's type value in turn. Serialization writes the resolved
 * constant's type string back out, not the string originally passed in.
 */
public class RCTReceiveEvent extends RCTExtend implements IReceiveEvent {

    private String eventData;
    private ReceiveEventType eventType;

    /**
     * eventType must not be null: equals is called on it directly and would throw
     * NullPointerException.
     */
    public RCTReceiveEvent(String eventType, String eventData) {
        this.eventData = eventData;
        if (eventType.equals(ReceiveEventType.ACCEPT_FIGHT_INVITE.type)) {
            this.eventType = ReceiveEventType.ACCEPT_FIGHT_INVITE;
        } else if (eventType.equals(ReceiveEventType.REFUSE_FIGHT_INVITE.type)) {
            this.eventType = ReceiveEventType.REFUSE_FIGHT_INVITE;
        } else if (eventType.equals(ReceiveEventType.FIGHT_RESULT.type)) {
            this.eventType = ReceiveEventType.FIGHT_RESULT;
        } else if (eventType.equals(ReceiveEventType.READ_STATE_CHANGED.type)) {
            this.eventType = ReceiveEventType.READ_STATE_CHANGED;
        } else {
            this.eventType = ReceiveEventType.UNKNOW;
        }
    }

    @Override
    JsonElement toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("eventType", this.eventType.type);
        json.addProperty("eventData", this.eventData);
        return json;
    }

    @Override
    WritableMap toWritableMap() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("eventType", this.eventType.type);
        writableMap.putString("eventData", this.eventData);
        return writableMap;
    }

    @Override
    public ReceiveEventType getEventType() {
        return eventType;
    }

    @Override
    public String getEventData() {
        return eventData;
    }
}
