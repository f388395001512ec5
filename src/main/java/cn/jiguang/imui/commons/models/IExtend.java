package cn.jiguang.imui.commons.models;

/**
 * The custom part of a message (game, gift, card, invite or event); the holder of the message
 * casts it to the interface of its kind.
 */
public interface IExtend {
}
