/*
 * Turns a JS message map into the message the list shows, and back. fromMap reads the shared
 * fields and builds the custom part of the kind named by msgType, using the null-tolerant
 * getString and getUser. It then hands them to the constructor, which derives the list's
 * MessageType from msgType and isOutgoing. toWritableMap sends the kept fields back to JS for
 * click events.
 */
package cn.jiguang.imui.messagelist.module;

import cn.jiguang.imui.commons.models.IExtend;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A message of the list, built from the map JS passes: msgId, msgType, isOutgoing, sessionId,
 * fromUser ("_id", "name", "avatar") and extend, whose values are all strings as the IM plugin
 * builds them.
 */
public class RCTMessage implements IMessage {

    private String msgId;
    private String msgType;
    private String isOutgoing;
    /**
     * Derived once in the constructor. The other fields are kept as given.
     */
    private MessageType type;
    private RCTUser fromUser;
    private RCTExtend extend;

    /**
     * msgType must not be null, because a switch on a null String throws NullPointerException.
     */
    public RCTMessage(String msgId, String msgType, String isOutgoing, RCTUser fromUser, RCTExtend extend) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.isOutgoing = isOutgoing;
        this.fromUser = fromUser;
        this.extend = extend;
        // The IM plugin marks the messages the current user sent with "0".
        boolean send = "0".equals(isOutgoing);
        // A msgType outside these cases leaves type null. fromMap returns before reaching the
        // constructor for any such kind.
        switch (msgType) {
            case "game":
                type = send ? MessageType.SEND_GAME : MessageType.RECEIVE_GAME;
                break;
            case "gift":
                type = send ? MessageType.SEND_GIFT : MessageType.RECEIVE_GIFT;
                break;
            case "first_card":
                type = send ? MessageType.SEND_FIRST_CARD : MessageType.RECEIVE_FIRST_CARD;
                break;
            case "yuegame":
                type = send ? MessageType.SEND_YUE_GAME : MessageType.RECEIVE_YUE_GAME;
                break;
            case "receive_event":
                // Events carry no direction, so isOutgoing is not used.
                type = MessageType.EVENT;
                break;
        }
    }

    /**
     * Returns null for a msgType the list has no card for (text, image, voice, ...).
     */
    public static RCTMessage fromMap(ReadableMap map) {
        String msgType = getString(map, "msgType");
        // fromUser is read without a hasKey check, so every map must have it. Only extend is
        // optional.
        ReadableMap user = map.getMap("fromUser");
        RCTUser fromUser = new RCTUser(getString(user, "_id"), getString(user, "name"), getString(user, "avatar"));
        // With no extend, ext is null, and every getString and getUser on it gives null.
        ReadableMap ext = map.hasKey("extend") ? map.getMap("extend") : null;
        RCTExtend extend;
        if ("game".equals(msgType)) {
            extend = new RCTGame(getString(ext, "url"), getString(ext, "name"), getString(ext, "icon"),
                    getUser(ext));
        } else if ("gift".equals(msgType)) {
            extend = new RCTGift(getString(ext, "messageText"), getString(ext, "readed"),
                    getString(ext, "giftId"), getUser(ext));
        } else if ("first_card".equals(msgType)) {
            extend = new RCTFirstCard(getString(ext, "userId"), getString(ext, "userName"),
                    getString(ext, "userAvatar"), getString(ext, "userAge"), getString(ext, "userLocation"),
                    getString(ext, "userSex"),
                    getString(ext, "gameId_1"), getString(ext, "gameName_1"), getString(ext, "gameIcon_1"),
                    getString(ext, "gameId_2"), getString(ext, "gameName_2"), getString(ext, "gameIcon_2"),
                    getString(ext, "gameId_3"), getString(ext, "gameName_3"), getString(ext, "gameIcon_3"));
        } else if ("yuegame".equals(msgType)) {
            // The IM plugin's invite carries url, name and icon alone: it waits ("-1"), it goes to
            // the receiver ("sessionId" either way) and "me" is its sender if sent, else its receiver.
            String win = getString(ext, "win");
            String meUid = getString(ext, "meUid");
            RCTUser targetUser = getUser(ext);
            String receiver = getString(map, "sessionId");
            // Example: a sent invite from user A in session B gets meUid A. A received one gets B,
            // and with no targetUser the target becomes a user B named B with no avatar.
            if (meUid == null) {
                meUid = "0".equals(getString(map, "isOutgoing")) ? fromUser.getId() : receiver;
            }
            if (targetUser == null) {
                targetUser = new RCTUser(receiver, receiver, null);
            }
            // Only win gets a default. thumbnail1 and remainingTime stay null when absent.
            extend = new RCTYueGame(getString(ext, "url"), getString(ext, "name"), getString(ext, "icon"),
                    getString(ext, "thumbnail1"), win == null ? "-1" : win, meUid,
                    getString(ext, "remainingTime"), targetUser);
        } else if ("receive_event".equals(msgType)) {
            extend = new RCTReceiveEvent(getString(ext, "eventType"), getString(ext, "eventData"));
        } else {
            return null;
        }
        // isOutgoing is kept as its string, and sessionId is not kept at all.
        return new RCTMessage(getString(map, "msgId"), msgType, getString(map, "isOutgoing"), fromUser, extend);
    }

    private static String getString(ReadableMap map, String key) {
        // A null map or a missing key gives null.
        return map != null && map.hasKey(key) ? map.getString(key) : null;
    }

    /**
     * targetUser comes as the JSON text of a user map.
     */
    private static RCTUser getUser(ReadableMap ext) {
        String json = getString(ext, "targetUser");
        if (json == null) {
            return null;
        }
        // The JSON must hold _id, name and avatar, the keys RCTUser.toJSON writes. Each is read as
        // a string.
        JsonObject user = JsonParser.parseString(json).getAsJsonObject();
        return new RCTUser(user.get("_id").getAsString(), user.get("name").getAsString(),
                user.get("avatar").getAsString());
    }

    /**
     * Used for the click and long-click events sent to JS.
     */
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("msgId", msgId);
        map.putString("msgType", msgType);
        map.putString("isOutgoing", isOutgoing);
        // Nested as in the incoming map: fromUser as its three keys, and extend as the custom part
        // writes itself.
        map.putMap("fromUser", fromUser.toWritableMap());
        map.putMap("extend", extend.toWritableMap());
        return map;
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public IUser getFromUser() {
        return fromUser;
    }

    @Override
    public MessageType getType() {
        return type;
    }

    @Override
    public IExtend getExtend() {
        return extend;
    }
}
