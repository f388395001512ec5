/*
 * Describes the first card shown in a chat: the user's profile fields as strings, plus three game
 * slots that each have an id, name and icon.
 */
package cn.jiguang.imui.commons.models;

public interface IFirstCard<MESSAGE extends IMessage> extends IExtend{
    public String getUserId();
    public String getUserName();
    public String getUserAvatar();
    public String getUserSex();
    public String getUserAge();
    public String getUserLocation();
    /**
     * The slots are three numbered getter groups, not a list, so adding a slot means adding new
     * methods to every implementation.
     */
    public String getGameId1();
    public String getGameName1();
    public String getGameIcon1();

    public String getGameId2();
    public String getGameName2();
    public String getGameIcon2();

    public String getGameId3();
    public String getGameName3();
    public String getGameIcon3();

}
