/*
 * Holds a user's profile strings plus three numbered game slots (id, name, icon each) for a
 * first-card message and exposes them through IFirstCard getters. The values are fixed once the
 * constructor runs, since no setters exist. The same fields are converted two ways: toWritableMap
 * builds a React Native bridge map and toJSON builds a Gson object. Both use identical keys, so a
 * key change in one must be mirrored in the other.
 */
package cn.jiguang.imui.messagelist.module;

import cn.jiguang.imui.commons.models.IFirstCard;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Fields map one-to-one onto constructor parameters and getters; the numeric suffix 1 to 3 selects
 * the game slot, and every slot is stored even when a caller leaves it null.
 */
public class RCTFirstCard extends RCTExtend implements IFirstCard {

    private String userId;
    private String userName;
    private String userAvatar;
    private String userAge;
    private String userLocation;
    private String userSex;

    private String gameId1;
    private String gameName1;
    private String gameIcon1;

    private String gameId2;
    private String gameName2;
    private String gameIcon2;

    private String gameId3;
    private String gameName3;
    private String gameIcon3;

    /**
     * Parameters are positional: the six user strings come first, then each slot as id, name, icon
     * in slot order, so swapping two arguments silently swaps fields.
     */
    public RCTFirstCard(String userId, String userName, String userAvatar, String userAge, String userLocation,
                          String userSex, String gameId1, String gameName1, String gameIcon1, String gameId2,
                          String gameName2, String gameIcon2, String gameId3, String gameName3, String gameIcon3) {
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userAge = userAge;
        this.userLocation = userLocation;
        this.userSex = userSex;
        this.gameId1 = gameId1;
        this.gameName1 = gameName1;
        this.gameIcon1 = gameIcon1;
        this.gameId2 = gameId2;
        this.gameName2 = gameName2;
        this.gameIcon2 = gameIcon2;
        this.gameId3 = gameId3;
        this.gameName3 = gameName3;
        this.gameIcon3 = gameIcon3;
    }

    /**
     * Serialized keys differ from field names: slot fields such as gameId1 become "gameId_1", and
     * within each slot the order written is id, icon, name. A null field is stored under its key
     * as a null entry rather than being skipped.
     */
    @Override
    WritableMap toWritableMap() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("userId", this.userId);
        writableMap.putString("userName", this.userName);
        writableMap.putString("userAvatar", this.userAvatar);
        writableMap.putString("userAge", this.userAge);
        writableMap.putString("userLocation", this.userLocation);
        writableMap.putString("userSex", this.userSex);
        writableMap.putString("gameId_1", this.gameId1);
        writableMap.putString("gameIcon_1", this.gameIcon1);
        writableMap.putString("gameName_1", this.gameName1);
        writableMap.putString("gameId_2", this.gameId2);
        writableMap.putString("gameIcon_2", this.gameIcon2);
        writableMap.putString("gameName_2", this.gameName2);
        writableMap.putString("gameId_3", this.gameId3);
        writableMap.putString("gameIcon_3", this.gameIcon3);
        writableMap.putString("gameName_3", this.gameName3);
        return writableMap;
    }

    /**
     * Mirrors toWritableMap key for key; Gson's addProperty turns a null String into JsonNull, so
     * every key is present in the output even for an empty slot.
     */
    @Override
    public JsonElement toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("userId", this.userId);
        json.addProperty("userName", this.userName);
        json.addProperty("userAvatar", this.userAvatar);
        json.addProperty("userAge", this.userAge);
        json.addProperty("userLocation", this.userLocation);
        json.addProperty("userSex", this.userSex);
        json.addProperty("gameId_1", this.gameId1);
        json.addProperty("gameIcon_1", this.gameIcon1);
        json.addProperty("gameName_1", this.gameName1);
        json.addProperty("gameId_2", this.gameId2);
        json.addProperty("gameIcon_2", this.gameIcon2);
        json.addProperty("gameName_2", this.gameName2);
        json.addProperty("gameId_3", this.gameId3);
        json.addProperty("gameIcon_3", this.gameIcon3);
        json.addProperty("gameName_3", this.gameName3);
        return json;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getUserAvatar() {
        return userAvatar;
    }

    @Override
    public String getUserAge() {
        return userAge;
    }

    @Override
    public String getUserLocation() {
        return userLocation;
    }

    @Override
    public String getUserSex() {
        return userSex;
    }

    @Override
    public String getGameId1() {
        return gameId1;
    }

    @Override
    public String getGameName1() {
        return gameName1;
    }

    @Override
    public String getGameIcon1() {
        return gameIcon1;
    }

    @Override
    public String getGameId2() {
        return gameId2;
    }

    @Override
    public String getGameName2() {
        return gameName2;
    }

    @Override
    public String getGameIcon2() {
        return gameIcon2;
    }

    @Override
    public String getGameId3() {
        return gameId3;
    }

    @Override
    public String getGameName3() {
        return gameName3;
    }

    @Override
    public String getGameIcon3() {
        return gameIcon3;
    }
}
