/*
 * Models a game-invite message for the React Native message list and runs its life cycle as a
 * small state machine. The win code sets the first state, and events from processEvent or
 * refuseInvite move it on through setState. On entering the wait or fight count, setState arms a
 * countdown and then notifies the registered listener. The CountDownTimer built by resetCounter
 * rewrites countMilliTime on each tick; when it finishes, the wait count moves to timeout and the
 * fight count to accept. toWritableMap and toJSON export the same seven string fields, plus the
 * target user when it is set.
 */
package cn.jiguang.imui.messagelist.module;

import android.os.CountDownTimer;

import cn.jiguang.imui.commons.models.IEventAcceptMsg;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IReceiveEvent;
import cn.jiguang.imui.commons.models.IUser;
import cn.jiguang.imui.commons.models.IYueGame;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class RCTYueGame extends RCTExtend implements IYueGame, IEventAcceptMsg {


    private final static String WIN_ENVENT_DATA_KEY_WIN = "win";
    private String url;
    private String name;
    private String icon;
    private String thumbnail1;
    private String win;//-1:waiting 0:lost 1:won 2:tie 3:timeout 4:refused
    private String meUid;
    /**
     * Seconds left on the invite, as a decimal string parsed by initWaitCount; null means the
     * 30-second default.
     */
    private String remainingTime;
    private RCTUser targetUser;
    private CountDownTimer countDownTimer;
    private YueGameState yueGameState;
    private IYueGameListener yueGameListener;

    private String eventType;
    private String eventData;

    /**
     * Milliseconds left on the current countdown: set by initWaitCount or initFightCount, kept one
     * second above each tick's remaining time, and 0 once finished.
     */
    private long countMilliTime;


    public RCTYueGame(String cUrl, String cName, String cIcon, String cThumbnail1, String cWin, String cMeUid, String cRemainingTime, RCTUser cTargetUser) {
        this.url = cUrl;
        this.name = cName;
        this.icon = cIcon;
        this.win = cWin;
        this.targetUser = cTargetUser;
        this.thumbnail1 = cThumbnail1;
        this.meUid = cMeUid;
        this.remainingTime = cRemainingTime;
        // No listener is registered yet, so the first state is set silently; for "-1" this also
        // builds the wait timer but does not start it.
        resetStateWithWin();
    }

    /**
     * Codes outside the listed ones leave the state unchanged.
     */
    private void resetStateWithWin() {
        if(win.equals("-1")) {
            setState(YueGameState.YUE_GAME_STATE_WAIT_COUNT);//have timeOut
        } else if(win.equals("3")) {
            setState(YueGameState.YUE_GAME_STATE_TIMEOUT);
        } else if(win.equals("4")) {
            setState(YueGameState.YUE_GAME_STATE_REFUSE);
        }else if(win.equals("0") || win.equals("2") || win.equals("1")) {//result
            setState(YueGameState.YUE_GAME_STATE_RESULT);
        }
    }

    @Override
    WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("url", this.url);
        map.putString("name", this.name);
        map.putString("icon", this.icon);
        map.putString("thumbnail1", this.thumbnail1);
        map.putString("win", this.win);
        map.putString("meUid", this.meUid);
        map.putString("remainingTime", this.remainingTime);
        // A null targetUser is left out of the map; toJSON does the same.
        if(targetUser != null) {
            map.putMap("targetUser", targetUser.toWritableMap());
        }
        return map;
    }

    @Override
    public JsonElement toJSON() {
        JsonObject object = new JsonObject();
        object.addProperty("url", this.url);
        object.addProperty("name", this.name);
        object.addProperty("icon", this.icon);
        object.addProperty("thumbnail1", this.thumbnail1);
        object.addProperty("win", this.win);
        object.addProperty("meUid", this.meUid);
        object.addProperty("remainingTime", this.remainingTime);
        if(targetUser != null) {
            object.add("targetUser", this.targetUser.toJSON());
        }
        return object;
    }

    @Override
    public YueGameResult getWin() {
        // Only "1" and "2" are told apart: every other code, including the waiting, timeout and
        // refused ones, reports LOST.
        return (this.win.equals("1")) ? YueGameResult.WIN : (this.win.equals("2")) ? YueGameResult.TIE : YueGameResult.LOST;
    }

    @Override
    public String getMeUid() {
        return this.meUid;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getThumbnail1() {
        return thumbnail1;
    }

    @Override
    public void setEventType(String eType) {
        this.eventType = eType;
    }

    @Override
    public String getEventType() {
        return this.eventType;
    }

    @Override
    public void setEventData(String eData) {
        this.eventData = eData;
    }

    @Override
    public String getEventData() {
        return this.eventData;
    }


    @Override
    public long getCountMillitime() {
        return this.countMilliTime;
    }

    @Override
    public void startCountDown(IYueGameListener listener) {
        // Stored before resetCounter so that a state change it triggers when no time is left
        // already reaches this listener.
        this.yueGameListener = listener;
        // The timer is rebuilt from the current countMilliTime, so a restart resumes from the last
        // stored tick rather than the full duration. With no time left none is started.
        resetCounter();
        if(countMilliTime > 0) {
            countDownTimer.start();
        }
    }

    @Override
    public void clearYueGameLister() {
        yueGameListener = null;
    }


    @Override
    public void acceptInvite(IMessage message) {
    }

    @Override
    public void refuseInvite(IMessage message) {
        processRefuse();
        setState(YueGameState.YUE_GAME_STATE_REFUSE);
    }

    @Override
    public YueGameState getState() {
        return yueGameState;
    }

    @Override
    public void processEvent(IReceiveEvent.ReceiveEventType type, String data) {
        // Event types not listed here are ignored.
        switch (type) {
            case ACCEPT_FIGHT_INVITE:
                setState(YueGameState.YUE_GAME_STATE_READY_GAME);
                break;
            case REFUSE_FIGHT_INVITE:
                setState(YueGameState.YUE_GAME_STATE_REFUSE);
                break;
            case FIGHT_RESULT:
                // If processFightResult already moved to RESULT through resetStateWithWin, the
                // setState below changes nothing; after a parse failure the state first drops back
                // to the wait count, and then this sets RESULT.
                processFightResult(data);
                setState(YueGameState.YUE_GAME_STATE_RESULT);
                break;
        }
    }

    @Override
    public IUser getTargetUser() {
        return targetUser;
    }

    @Override
    public String getRemainingTime() {
        return remainingTime;
    }

    /**
     * Nothing happens when the state is unchanged, so the listener hears each change once and a
     * running countdown is not rebuilt. Only the two count states set up a timer, and the listener
     * is told after that setup, which can itself chain into a further state change.
     */
    public void setState(YueGameState state) {
        if(yueGameState != state) {
            yueGameState = state;
            switch (state) {
                case YUE_GAME_STATE_WAIT_COUNT:
                    initWaitCount();
                    break;
                case YUE_GAME_STATE_FIGHT_COUNT:
                    initFightCount();
                    break;
            }
            if(yueGameListener != null) {
                yueGameListener.onStateChanged();
            }
        }
    }

    private void initWaitCount() {
        // Example: remainingTime "12" gives 12000 ms; "0" gives 0, so resetCounter at once moves
        // the state on to TIMEOUT inside the setState that entered the wait count.
        Integer time = 30;
        if(getRemainingTime() != null) {
            time = Integer.valueOf(getRemainingTime());
        }
        countMilliTime = time * 1000;
        resetCounter();
    }

    private void initFightCount() {
        countMilliTime = 3000L;
        resetCounter();
    }

    private void resetCounter() {
        // Cancelling first leaves one live timer per game, so an old timer can't fire onFinish
        // into a newer state.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(countMilliTime > 0) {
            // Built here but not started; startCountDown starts it, and it ticks every 1000 ms.
            countDownTimer = new CountDownTimer(countMilliTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Stored one second above what is left, so whole-second division rounds up:
                    // 4200 ms left is kept as 5200 and reads as 5 rather than 4.
                    countMilliTime = millisUntilFinished + 1000;
                    if(yueGameListener != null) {
                        yueGameListener.onCounterTick(countMilliTime);
                    }
                }

                @Override
                public void onFinish() {
                    countMilliTime = 0;
                    processCountFinish();
                }
            };
        } else {
            // With no time left, the count ends at once, as onFinish would.
            processCountFinish();
            countMilliTime = 0;
        }
    }

    private void processCountFinish() {
        // Finishing in any other state changes nothing.
        switch (yueGameState) {
            case YUE_GAME_STATE_WAIT_COUNT:
                setState(YueGameState.YUE_GAME_STATE_TIMEOUT);
                break;
            case YUE_GAME_STATE_FIGHT_COUNT:
                setState(YueGameState.YUE_GAME_STATE_ACCEPT);
            break;
        }
    }

    private void processFightResult(String data) {
        // Starts from the current code so that data without a "win" key keeps it; malformed JSON
        // falls back to "-1", the waiting code.
        String tempWin = win;
        try {
            JSONObject jsonObj = new JSONObject(data);
            if(jsonObj.has(WIN_ENVENT_DATA_KEY_WIN)) {
                tempWin = jsonObj.getString(WIN_ENVENT_DATA_KEY_WIN);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tempWin = "-1";
        }
        // The state is reset only when the code actually changes; for example, "-1" to "1" moves
        // to RESULT.
        if(!tempWin.equals(win)) {
            this.win = tempWin;
            resetStateWithWin();
        }
    }

    private void processRefuse() {
    }

}
