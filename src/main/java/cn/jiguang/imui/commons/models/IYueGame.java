/*
 * Models a game invitation carried in a chat message: it gives the game's name, icon and URL, the
 * target user, the current user's id, a state from YueGameState and a result. A caller starts the
 * countdown with a listener, gets ticks and state changes through it, and detaches it with
 * clearYueGameLister. Accepting or refusing an invite takes the message the invitation belongs to,
 * and the event type and data can be read and replaced.
 */
package cn.jiguang.imui.commons.models;

public interface IYueGame<MESSAGE extends IMessage> extends IExtend{

    public IUser getTargetUser();

    public String getEventType();
    public void setEventType(String eventType);

    public String getEventData();
    public void setEventData(String eventData);

    public String getName();
    public String getIcon();
    public String getUrl();

    public YueGameState getState();//获取状态

    public long getCountMillitime();
    public String getRemainingTime();//倒计时的剩余时间，发起邀请时为等待的剩余时间，接受邀请时为对局的剩余时间
    public void startCountDown(IYueGameListener listener);//开始倒计时
    public void clearYueGameLister();

    public void acceptInvite(MESSAGE msg);
    public void refuseInvite(MESSAGE msg);

    public YueGameResult getWin();

    public String getMeUid();

    public String getThumbnail1();


    public enum YueGameState {
        YUE_GAME_STATE_WAIT_COUNT,//等待对方回应，参加邀约的进入该状态
        YUE_GAME_STATE_ACCEPT,//同意邀约，进入该状态时需等待对方响应
        YUE_GAME_STATE_REFUSE,//拒绝邀约，进入该状态时需等待对方响应
        YUE_GAME_STATE_FIGHT_COUNT,//双方已同意，正准备倒计时
        YUE_GAME_STATE_TIMEOUT,//选手都没有响应或弹出弹窗
        YUE_GAME_STATE_RESULT,//对局结果
        YUE_GAME_STATE_READY_GAME
    }

    public enum YueGameResult {
        LOST,WIN, TIE
    }

    public interface IYueGameListener{
        /**
         * The milliseconds left, as getCountMillitime gives them.
         */
        public void onCounterTick(long millis);
        public void onStateChanged();
    }
}
