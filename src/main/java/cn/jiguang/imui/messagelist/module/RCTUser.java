/*
 * Holds a sender's or card user's id, name and avatar. It writes them back out under the same keys
 * they arrive with, either as a React map for JS or as Gson JSON.
 */
package cn.jiguang.imui.messagelist.module;

import cn.jiguang.imui.commons.models.IUser;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A user as the message maps carry it: "_id", "name" and "avatar".
 */
public class RCTUser implements IUser {

    private String id;
    private String displayName;
    private String avatarPath;

    public RCTUser(String id, String displayName, String avatarPath) {
        this.id = id;
        this.displayName = displayName;
        this.avatarPath = avatarPath;
    }

    /**
     * A null field is written as a null value, not left out.
     */
    WritableMap toWritableMap() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("_id", id);
        writableMap.putString("name", displayName);
        writableMap.putString("avatar", avatarPath);
        return writableMap;
    }

    JsonElement toJSON() {
        JsonObject json = new JsonObject();
        // addProperty turns a null string into JsonNull, so all three keys are always present.
        json.addProperty("_id", id);
        json.addProperty("name", displayName);
        json.addProperty("avatar", avatarPath);
        return json;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatarFilePath() {
        return avatarPath;
    }
}
