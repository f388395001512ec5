/*
 * Represents a gift message whose read flag can be updated by incoming events and reported to one
 * registered listener. processEvent parses the event payload as JSON and, for a read-state change
 * carrying a "readed" field, replaces the stored value and notifies the listener. The listener
 * slot holds at most one listener: addListener overwrites it and removeListener clears it.
 * Serialization writes the current read value, so it reflects any event applied earlier.
 */
package cn.jiguang.imui.messagelist.module;

import cn.jiguang.imui.commons.models.IEventAcceptMsg;
import cn.jiguang.imui.commons.models.IGift;
import cn.jiguang.imui.commons.models.IReceiveEvent;
import cn.jiguang.imui.commons.models.IUser;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class RCTGift extends RCTExtend implements IGift, IEventAcceptMsg {

    private String messageText;
    private String readed;
    private String giftId;
    private RCTUser targetUser;
    /**
     * Single listener slot; null means no one is notified.
     */
    private IGiftListener listener;

    public RCTGift(String messageText, String readed, String giftId, RCTUser targetUser) {
        this.messageText = messageText;
        this.readed = readed;
        this.giftId = giftId;
        this.targetUser = targetUser;
        fireReadedChanged();
    }

    @Override
    public void processEvent(IReceiveEvent.ReceiveEventType eventType, String eventData) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (eventType) {
            case READ_STATE_CHANGED:
                // The payload must contain "readed"; for example {"readed":"1"} sets readed to "1"
                // and then notifies the listener, while a payload without that key is ignored.
                if (jsonObj != null && jsonObj.has("readed")) {
                    try {
                        this.readed = jsonObj.getString("readed");
                        fireReadedChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Every other event type is accepted but has no effect on the gift.
            default:
                break;
        }
    }

    /**
     * Notification carries no value; the listener reads the new state back through getReaded.
     */
    private void fireReadedChanged() {
        if (this.listener != null) {
            this.listener.onReadedChanged();
        }
    }

    @Override
    public void addListener(IGiftListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeListener() {
        this.listener = null;
    }

    @Override
    WritableMap toWritableMap() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("readed", this.readed);
        writableMap.putString("messageText", this.messageText);
        writableMap.putString("giftId", this.giftId);
        if (targetUser != null) {
            writableMap.putMap("targetUser", targetUser.toWritableMap());
        }
        return writableMap;
    }

    @Override
    public JsonElement toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("readed", this.readed);
        json.addProperty("messageText", this.messageText);
        json.addProperty("giftId", this.giftId);
        if (targetUser != null) {
            json.add("targetUser", targetUser.toJSON());
        }
        return json;
    }

    @Override
    public String getReaded() {
        return readed;
    }

    @Override
    public String getMessageText() {
        return messageText;
    }

    @Override
    public String getGiftId() {
        return giftId;
    }

    @Override
    public IUser getTargetUser() {
        return targetUser;
    }
}
