/*
 * Holds fixed string keys naming game and gift user actions, such as starting a match, answering
 * an invite, opening a card avatar or viewing a gift.
 */
package cn.jiguang.imui.commons;

/**
 * Only static constants; instances carry no state.
 */
public  class GameEventType {


    //正常流程
    public static final String EVENT_TYPE_GAME_VS_GAME = "game_vs_game";//点击发起游戏对战


    //异常流程，弹窗触发
    public static final String EVENT_TYPE_ACCEPT_INVITE = "game_accept_invite";//同意游戏邀请
    public static final String EVENT_TYPE_REFUSE_INVITE = "game_refuse_invite";//拒绝游戏邀请
    public static final String EVENT_TYPE_ENTER_GAME = "game_enter_game";//立即进入游戏
    public static final String EVENT_TYPE_COUNT_OVER = "game_ready_count_over";//倒计时结束
    public static final String EVENT_TYPE_ONE_MORE_GAME = "game_one_more_game";//再来一局


    public static final String EVENT_TYPE_FIRST_CARD_AVATAR_CLICK = "game_first_card_aratar_click";//首张名片头像点击

    public static final String EVENT_TYPE_OPEN_GIFT = "open_gift";//礼物消息：去查看

}
