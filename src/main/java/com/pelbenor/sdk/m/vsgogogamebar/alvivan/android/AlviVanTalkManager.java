/*
 * Wraps the static AlviVan voice api in instance methods for engine setup, joining and leaving
 * channels, pausing, and muting the speaker and microphone. Constructing an instance registers it
 * as the api's callback target, so engine notifications come to the override methods at the bottom
 * and are then passed on to an optional listener. The only callback that changes engine state is
 * onEvent on a successful channel join, which mutes the speaker and microphone, sets the volume
 * and enables automatic status sending.
 */
package com.pelbenor.sdk.m.vsgogogamebar.alvivan.android;

import android.util.Log;

import com.pelbenor.sdk.m.vsgogogamebar.alvivan.YouMiConfig;
import com.alvivan.voiceengine.MemberChange;
import com.alvivan.voiceengine.AlviVanCallBackInterface;
import com.alvivan.voiceengine.api;

/**
 * Wraps the static AlviVan api. Every engine callback is logged here first, then relayed to the
 * optional listener set by setAlviVanCallBackInterface.
 */
public class AlviVanTalkManager implements AlviVanCallBackInterface {
    public static final String TAG = "AlviVanTalkManager";
    /**
     * Optional downstream listener; while it is null, callbacks are only handled here. It can be
     * replaced at any time.
     */
    private com.alvivan.voiceengine.AlviVanCallBackInterface _alviVanCallBackInterface;

    public AlviVanTalkManager() {
        // Registers this instance with the static api at construction, before any init call.
        api.SetCallback(this);
    }

    public int initYouMi() {
        // Idempotent: an engine that is already initialized is left alone and 0 is returned.
        if (!api.isInited()) {
            // Passes the configured key and secret and returns api.init's result code unchanged.
            int ret = api.init(YouMiConfig.AppKey, YouMiConfig.AppSecret, 0, "cn");
            return ret;
        }
        return 0;
    }

    public void init() {

    }

    public void unInit() {
        // Skips unInit when the engine is not initialized, so a second call only logs.
        if (api.isInited()) {
            api.unInit();
        }
        Log.d(TAG, "释放实时语音资源");
    }

    public void exitTalk() {
        // Leaves every joined channel rather than one in particular; onEvent logs the leave-all
        // event as case 5.
        api.leaveChannelAll();
        Log.d(TAG, "退出实时语音");
    }

    public boolean isInited() {
        return api.isInited();
    }

    public int pause() {
        // The api's result code is returned as is, and the same holds for resume.
        return api.pauseChannel();
    }

    public int resume() {
        return api.resumeChannel();
    }

    /**
     * 加入语音房间
     *
     * @param strUserID 认证ID
     * @param strRoomID 房间ID
     */
    public int startTalk(String strUserID, String strRoomID) {
        // Set before joining. The join call's own code is returned, while success or failure of
        // entering the channel is logged later in onEvent cases 2 and 3.
        api.setReleaseMicWhenMute(true);
        int ret = api.joinChannelSingleMode(strUserID, strRoomID, 1, false);
        return ret;
    }


    /**
     * 设置回调
     *
     * @param alviVanCallBackInterface 回调接口
     */
    public void setAlviVanCallBackInterface(AlviVanCallBackInterface alviVanCallBackInterface) {
        _alviVanCallBackInterface = alviVanCallBackInterface;
    }

    public int setVadCallbackEnabled(boolean enabled) {
        int ret = api.setVadCallbackEnabled(enabled);
        return ret;
    }

    public void openVoice() {
        // A successful join leaves the speaker and microphone muted (see onEvent case 2), so these
        // calls are how a caller turns them back on.
        api.setSpeakerMute(false);
    }

    public void closeVoice() {
        api.setSpeakerMute(true);
    }

    public void openMicrophonemute() {
        api.setMicrophoneMute(false);
    }

    public void closeMicrophonemute() {
        api.setMicrophoneMute(true);
    }

    void log(String logStr) {
        Log.d(TAG, logStr);
    }
//------------------------------------AlviVanCallBackInterface------------------------------------

    /**
     * 广播消息接口
     *
     * @param AlviVanBroadcastType 广播类型.
     * @param channelID          语音频道ID.
     * @param param1             参数1.
     * @param param2             参数2.
     * @param content            消息内容.
     */
    @Override
    public void onBroadcast(int AlviVanBroadcastType, String channelID, String param1, String param2, String content) {
        // Forwarded without logging, unlike the other callbacks.
        if (_alviVanCallBackInterface != null) {
            _alviVanCallBackInterface.onBroadcast(AlviVanBroadcastType, channelID, param1, param2, content);
        }
    }


    /**
     * 频道成员有变化时回调此接口。
     *
     * @param channelID  语音频道ID.
     * @param changeList 变化的成员列表.
     * @param isUpdate   当前成员列表是否有更新.
     */
    @Override
    public void onMemberChange(String channelID, MemberChange[] changeList, boolean isUpdate) {

        // Logs the number of entries in changeList, then each member's user ID and join flag,
        // before forwarding.
        log("OnMemberChange:" + channelID + " member count:" + changeList.length);

        for (int i = 0; i < changeList.length; i++) {
            final MemberChange obj = changeList[i];
            log("userid:" + obj.userID + " isJoin:" + obj.isJoin);
        }

        // The listener receives the same array and flag; nothing here filters the changes.
        if (_alviVanCallBackInterface != null) {
            _alviVanCallBackInterface.onMemberChange(channelID, changeList, isUpdate);
        }
    }


    /**
     * 请求RestAPI回调
     *
     * @param requestID     请求的ID.
     * @param errorCode     错误码.
     * @param queryParam    请求时的查询参数.
     * @param resultJsonStr Json格式的返回文本.
     */
    @Override
    public void onRequestRestAPI(int requestID, int errorCode, String queryParam, String resultJsonStr) {
        log("onRequestRestAPI requestID:" + requestID + " errorCode:" + errorCode + " queryParam" + queryParam);

        // The raw JSON result is logged on its own line after the request summary.
        log(resultJsonStr);

        if (_alviVanCallBackInterface != null) {
            _alviVanCallBackInterface.onRequestRestAPI(requestID, errorCode, queryParam, resultJsonStr);
        }
    }


    /**
     * Talk相关的事件,根据不同的事件码，返回的参数不同
     *
     * @param eventType  事件类型.
     * @param iErrorcode 错误码.
     * @param channelID  错误所关联的频道（可能为空字符串）.
     * @param param1     事件参数.
     */
    @Override
    public void onEvent(int eventType, int iErrorcode, String channelID, Object param1) {
        // param1 is turned into a string for logging, so it must be non-null for every event type.
        log("OnEvent:event " + eventType + ",error " + iErrorcode + ",channel " + channelID
                + ",param_" + param1.toString());
        // Apart from case 2, each case only logs. Types with no case, such as 8, 9 or 15, fall to
        // default and are still forwarded below.
        switch (eventType) {
            case 0: {
                log("Talk 初始化成功");
                break;
            }

            case 1: {
                log("Talk 初始化失败");
                break;
            }

            case 2: {
                log("Talk 进入频道成功，频道：" + channelID + " 用户id:" + param1);
                // Once a channel is entered, both speaker and microphone are muted and the volume
                // is set to 100, so nothing is heard or sent until openVoice and
                // openMicrophonemute are called.
                api.setSpeakerMute(true);
                api.setMicrophoneMute(true);
                api.setVolume(100);
                api.setAutoSendStatus(true);
                break;
            }

            case 3: {
                log("Talk 进入频道:" + channelID + "失败,code:" + iErrorcode);
                break;
            }

            case 4: {
                log("Talk 离开单个频道:" + channelID);
                break;
            }

            case 5: {
                log("Talk 离开所有频道，这个回调channel参数为空字符串");
                break;
            }

            case 6: {
                log("Talk 暂停");
                break;
            }

            case 7: {
                log("Talk 恢复");
                break;
            }

            case 10: {
                log("Talk 正在重连");
                break;
            }

            case 11: {
                log("Talk 重连成功");
                break;
            }

            case 12: {
                log("录音启动失败，code：" + iErrorcode);
                break;
            }

            case 13: {
                log("背景音乐播放结束,path：" + param1);
                break;
            }

            case 14: {
                log("背景音乐播放失败,code：" + iErrorcode);
                break;
            }

            case 16: {
                log("其他用户麦克风打开,userid:" + param1);
                break;
            }

            case 17: {
                log("其他用户麦克风关闭,userid:" + param1);
                break;
            }

            case 18: {
                log("其他用户扬声器打开,userid:" + param1);
                break;
            }

            case 19: {
                log("其他用户扬声器关闭,userid:" + param1);
                break;
            }

            case 20: {
                log("开始讲话,userid:" + param1);
                break;
            }

            case 21: {
                log("停止讲话" + "userid:" + param1);
                break;
            }

            case 22: {
                // For this event the volume level arrives in iErrorcode, not in param1.
                log("我当前讲话的音量级别是" + ",数值：" + iErrorcode);
                break;
            }

            case 23: {
                log("自己的麦克风被其他用户打开，userid：" + param1);
                break;
            }

            case 24: {
                log("自己的麦克风被其他用户关闭，userid：" + param1);
                break;
            }

            case 25: {
                log("自己的扬声器被其他用户打开，userid：" + param1);
                break;
            }

            case 26: {
                log("自己的扬声器被其他用户关闭，userid：" + param1);
                break;
            }

            case 27: {
                log("取消屏蔽某人语音，userid：" + param1);
                break;
            }

            case 28: {
                log("屏蔽某人语音,userid：" + param1);
                break;
            }

            default:
                break;
        }

        // Forwarding runs after the switch, so for a channel join the listener is called after the
        // mute and volume settings have been applied.
        if (_alviVanCallBackInterface != null) {
            _alviVanCallBackInterface.onEvent(eventType, iErrorcode, channelID, param1);
        }
    }


}
