/*
 * Describes a game by name, URL and icon, plus the user it targets.
 */
package cn.jiguang.imui.commons.models;

public interface IGame extends IExtend{
    String getName();

    String getUrl();

    String getIcon();

    IUser getTargetUser();

}
