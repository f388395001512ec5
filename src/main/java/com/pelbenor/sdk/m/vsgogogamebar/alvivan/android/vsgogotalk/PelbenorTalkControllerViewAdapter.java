/*
 * Connects a voice-chat SDK's callbacks to a UI listener and to a game bar listener that is
 * reached by reflection. startTalk stores the user and room ids, then either joins at once or
 * starts SDK initialisation. In that second case, onEvent calls joinRoom when initialisation
 * succeeds. The join event moves each local mic, speaker and voice state from STATE_NOT_READY to
 * STATE_OFF. Until that happens, the switch methods only log an error. Every SDK event, whether
 * handled or not, is also passed raw to the game bar listener's onGameBarEvent.
 */
package com.pelbenor.sdk.m.vsgogogamebar.alvivan.android.vsgogotalk;

import android.util.Log;

import com.pelbenor.sdk.m.vsgogogamebar.alvivan.android.AlviVanTalkManager;
import com.alvivan.voiceengine.MemberChange;
import com.alvivan.voiceengine.AlviVanCallBackInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Receives SDK callbacks from AlviVanTalkManager, tracks local mic, speaker and voice state, and
 * forwards them to the AdapterListener and, by reflection, to the game bar listener.
 */
public class PelbenorTalkControllerViewAdapter implements AlviVanCallBackInterface {
    private static final String TAG = "YMBVAdapter";

    /**
     * Implemented by the UI side. It gets STATE_* byte values, and the own-state methods fire only
     * when a value actually changes. The "Others" methods get the other user's id from the event
     * param.
     */
    interface AdapterListener {
        void onMicStateChange(byte newState);
        void onSpeakerStateChange(byte newState);
        void onVoiceStateChange(byte newState);
        void onOthersMicStateChange(String userid, byte newState);
        void onOthersSpeakerStateChange(String userid, byte newState);
        void onOthersVoiceStateChange(String userid, byte newState);
        void onJoinRoom(String userId, String roomId);
    }

    //语言功能状态 未准备好，关闭状态，开启状态
    public static final byte STATE_NOT_READY = 0x0;
    public static final byte STATE_OFF = 0x1;
    public static final byte STATE_ON = 0x2;

    private AlviVanTalkManager alviVanTalkManager;
    /**
     * These three start at 0, the Java default, which is STATE_NOT_READY. They are tracked
     * separately: switchVoiceState drives the mic and speaker itself but never changes micState or
     * speakerState.
     */
    private byte micState;
    private byte speakerState;
    private byte voiceSate;

    /**
     * Kept so that joinRoom can run later from onEvent, after initialisation finishes
     * asynchronously.
     */
    private String uid;
    private String roomId;

    // 静音回调设置
    private boolean vadCallbackEnabled = false;

    // pelbenor api关联的的监听
    private Object pelbenorGameBarListener;

    // Listener触发的通知方法名
    public static final String PELBENOR_LISTNER_FUNC_EXIT_BAR_CLICK = "onExitBarClick";
    public static final String PELBENOR_LISTNER_FUNC_GAME_BAR_INITED = "onGameBarInited";
    public static final String PELBENOR_LISTNER_FUNC_GAME_BAR_EVNET = "onGameBarEvent";

    private AdapterListener adapterListener;

    /**
     * Each adapter makes its own talk manager and registers itself as that manager's callback
     * receiver.
     */
    public PelbenorTalkControllerViewAdapter() {
        setAlviVanTalkManager(new AlviVanTalkManager());
    }


    private void setAlviVanTalkManager(AlviVanTalkManager alviVanTalkManager) {
        this.alviVanTalkManager = alviVanTalkManager;
        this.alviVanTalkManager.setAlviVanCallBackInterface(this);
    }

    public static final String ERROR_NOT_READY = "语音系统还没有准备好";
    /**
     * The join result comes back later through onEvent. A non-zero status here is only logged and
     * is not retried.
     */
    private void joinRoom() {
        int status = alviVanTalkManager.startTalk(uid, roomId);
        if (status != 0)
            Log.e(TAG, "开始语音失败，请重试。status=" + status);
    }

    /**
     * 初始化，已初始化时直接进入频道
     * @param uid 用户id
     * @param roomId 频道名称
     */
    public void startTalk(String uid, String roomId) {
        this.uid = uid;
        this.roomId = roomId;

        // If the SDK is already initialised, join at once. Otherwise joining waits for the
        // init-success event handled in onEvent.
        if(alviVanTalkManager.isInited()){
            joinRoom();
        }else{
            // 初始化 SDK
            int status = alviVanTalkManager.initYouMi();
            if (status != 0 && status != -7) {
                Log.e(TAG, "语音初始化失败，请重试。status=" + status);
            }
        }
    }

    public void setAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    /**
     * 添加Game Bar 事件监听
     */
    public void addGameBarListener(Object listener) {
        this.pelbenorGameBarListener = listener;
    }

    /**
     * 获得Listener方法
     */
    public Method getPelbenorListenerFunc(String methodName, Class<?>... parameterTypes) {
        // getDeclaredMethod only finds methods declared on the listener's own class, not inherited
        // ones. If there is no listener or no match, the result is null, which
        // invokeVsogogoListenerFunc treats as a no-op.
        Method method = null;
        if(this.pelbenorGameBarListener != null) {
            try {
                method = this.pelbenorGameBarListener.getClass().getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "getPelbenorListenerFunc:NoSuchMethodException:(" + methodName + "):" + e.getMessage());
            }
        }
        return method;
    }

    /**
     * 调用监听方法
     */
    public void invokeVsogogoListenerFunc(Method method, Object... args) {
        // Exceptions thrown inside the listener are caught and printed, so they never reach the
        // SDK callback that triggered them.
        if(method != null) {
            try {
                method.invoke(this.pelbenorGameBarListener, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置静音回调
     */
    public void setVadCallbackEnabled(boolean enabled) {
        // The flag is only read when the join-channel event arrives. Changing it after joining has
        // no effect until the next join.
        this.vadCallbackEnabled = enabled;
    }

    //返回面板各控件状态
    public int getMicState() {
        // Returns the byte state widened to int, so the value is 0, 1 or 2.
        return micState;
    }

    public int getSpeakerState() {
        return speakerState;
    }

    //切换功能状态
    public void switchSpeaker() {
        // Toggles ON and OFF and notifies only on a real change. For example, state 2 calls
        // closeSpeaker, becomes 1, and then onSpeakerStateChange(1) fires.
        byte oldState = speakerState;
        if (this.speakerState == STATE_NOT_READY || alviVanTalkManager == null) {
            Log.e(TAG, ERROR_NOT_READY);
        } else {
            switch (this.speakerState) {
                case STATE_ON:
                    closeSpeaker();
                    this.speakerState = STATE_OFF;

                    break;
                case STATE_OFF:
                    openSpeaker();
                    this.speakerState = STATE_ON;
                    break;
                case STATE_NOT_READY:
                    break;
            }

            if (oldState != speakerState && adapterListener != null) {
                adapterListener.onSpeakerStateChange(speakerState);
            }
        }
    }

    /**
     * 打开扬声器（功能打开）
     */
    public void openSpeaker() {
        // Calls the manager directly and leaves speakerState unchanged. Only switchSpeaker keeps
        // that field in step with the speaker.
        if (alviVanTalkManager != null) {
            alviVanTalkManager.openVoice();
        }
    }
    /**
     * 关闭扬声器（功能关闭）
     */
    public void closeSpeaker() {
        if (alviVanTalkManager != null) {
            alviVanTalkManager.closeVoice();
        }
    }


    /**
     * Same pattern as switchSpeaker, but for the microphone and micState.
     */
    public void switchMic() {
        byte oldState = micState;

        if (this.micState == STATE_NOT_READY || alviVanTalkManager == null) {
            Log.e(TAG, ERROR_NOT_READY);
        } else {
            switch (this.micState) {
                case STATE_ON:
                    closeMic();
                    this.micState = STATE_OFF;

                    break;
                case STATE_OFF:
                    openMic();
                    this.micState = STATE_ON;
                    break;
                case STATE_NOT_READY:
                    break;
            }
            if (oldState != micState && adapterListener != null) {
                adapterListener.onMicStateChange(micState);
            }
        }
    }

    /**
     * A single toggle that turns the mic and the speaker on or off together, tracked only in
     * voiceSate.
     */
    public void switchVoiceState() {
        byte oldState = voiceSate;

        if (this.voiceSate == STATE_NOT_READY || alviVanTalkManager == null) {
            Log.e(TAG, "switchVoiceState:" + ERROR_NOT_READY);
        } else {
            switch (this.voiceSate) {
                case STATE_ON:
                    closeMic();
                    closeSpeaker();
                    this.voiceSate = STATE_OFF;
                    break;
                case STATE_OFF:
                    openMic();
                    openSpeaker();
                    this.voiceSate = STATE_ON;
                    break;
                case STATE_NOT_READY:
                    break;
            }
            if (oldState != voiceSate && adapterListener != null) {
                adapterListener.onVoiceStateChange(voiceSate);
            }
        }
    }


    /**
     * 打开麦克风（功能打开）
     */
    public void openMic() {
        // Like openSpeaker, this does not update micState. switchMic and switchVoiceState set
        // their own fields after calling it.
        if (alviVanTalkManager != null) {
            alviVanTalkManager.openMicrophonemute();
        }
    }
    /**
     * 关闭麦克风（功能关闭）
     */
    public void closeMic() {
        if (alviVanTalkManager != null) {
            alviVanTalkManager.closeMicrophonemute();
        }
    }

    //输出日志
    void log(String strLog) {
        Log.d(TAG, strLog);
    }

    @Override
    public void onEvent(int event, int error, String channel, final Object param)
    {
        // Every SDK event is logged before it is dispatched.
        log("OnEvent:event " + event + ",error "+error+",channel "+channel+",param_"+param.toString());

        switch (event){
            case 0:
                log("Talk 初始化成功");

                // Uses the uid and roomId stored by startTalk, which completes the deferred join.
                joinRoom();

                break;
            case 1:
                log("Talk 初始化失败");
                break;
            case 2:
                // On this event param carries the joined user's id, which is cast to String for
                // onJoinRoom.
                log("Talk 进入频道成功，频道：" + channel +" 用户id:" + param);

                 if (adapterListener != null) {
                     adapterListener.onJoinRoom((String)param, roomId);
                }

                // 1.设置静音事件回调
                int resultCode = this.alviVanTalkManager.setVadCallbackEnabled(this.vadCallbackEnabled);
                if(resultCode != 0) {
                    Log.d(TAG, "setVadCallbackEnabled error : " + resultCode);
                }

                // 2.设置初始值
                if (micState == PelbenorTalkControllerViewAdapter.STATE_NOT_READY) {
                    micState = PelbenorTalkControllerViewAdapter.STATE_OFF;
                    if (adapterListener != null) {
                        adapterListener.onMicStateChange(micState);
                    }

                }
                if (speakerState == PelbenorTalkControllerViewAdapter.STATE_NOT_READY) {
                    speakerState = PelbenorTalkControllerViewAdapter.STATE_OFF;
                    if (adapterListener != null) {
                        adapterListener.onSpeakerStateChange(speakerState);
                    }
                }
                if (voiceSate == PelbenorTalkControllerViewAdapter.STATE_NOT_READY) {
                    voiceSate = PelbenorTalkControllerViewAdapter.STATE_OFF;
                    if (adapterListener != null) {
                        adapterListener.onVoiceStateChange(voiceSate);
                    }
                }

                 // 通知vsgogo，Bar加载完成
                 invokeVsogogoListenerFunc(getPelbenorListenerFunc(PelbenorTalkControllerViewAdapter.PELBENOR_LISTNER_FUNC_GAME_BAR_INITED));

                break;
            // Events 16 to 21 each carry another user's id in param. They map in pairs to ON and
            // OFF for mic, speaker and talking.
            case 16:
                log("其他用户麦克风打开,userid:"+param);
                if (adapterListener != null) {
                    adapterListener.onOthersMicStateChange((String) param, STATE_ON);
                }
                break;
            case 17:
                log("其他用户麦克风关闭,userid:"+param);
                if (adapterListener != null) {
                    adapterListener.onOthersMicStateChange((String) param, STATE_OFF);
                }
                break;

            case 18:
                log("其他用户扬声器打开,userid:"+param);
                if (adapterListener != null) {
                    adapterListener.onOthersSpeakerStateChange((String) param, STATE_ON);
                }
                break;
            case 19:
                log("其他用户扬声器关闭,userid:"+param);
                if (adapterListener != null) {
                    adapterListener.onOthersSpeakerStateChange((String) param, STATE_OFF);
                }
                break;
            case 20:
                log("开始讲话,userid:"+param);
                if (adapterListener != null) {
                    adapterListener.onOthersVoiceStateChange((String) param, STATE_ON);
                }
                break;
            case 21:
                log("停止讲话userid:"+param);
                if (adapterListener != null) {
                    adapterListener.onOthersVoiceStateChange((String) param, STATE_OFF);
                }
                break;
            default:
                break;

        }

        // This runs after the switch for every event, including ones it doesn't handle. The int
        // arguments are boxed and then unboxed by Method.invoke to match int.class.
        invokeVsogogoListenerFunc(getPelbenorListenerFunc(PelbenorTalkControllerViewAdapter.PELBENOR_LISTNER_FUNC_GAME_BAR_EVNET, int.class, int.class, String.class, Object.class),
                event, error, channel, param);

    }

    /**
     * Member-change, broadcast and REST callbacks are accepted and ignored.
     */
    @Override
    public void onMemberChange(String channel, MemberChange[] param, boolean isUpdate) {

    }

    @Override
    public void onBroadcast(int iBroadcastType,String param1, String param2,String param3,String param4){

    }

    @Override
    public void onRequestRestAPI(int requestID, int iErrorCode, String strQuery, String strResult){
    }

    // -------------------- 生命周期 -----------------

    public void onPause() {
        // A non-zero result from pause or resume is only logged as a warning.
        if (alviVanTalkManager != null) {
            int resultCode = alviVanTalkManager.pause();
            if(resultCode != 0) {
                Log.w(TAG, "resume alvivan error:" + resultCode);
            }
        }
    }

    public void onResume() {
        if (alviVanTalkManager != null) {
            int resultCode = alviVanTalkManager.resume();
            if(resultCode != 0) {
                Log.w(TAG, "resume alvivan error:" + resultCode);
            }
        }
    }

    public void destroy() {
        // Both listeners are cleared before exitTalk and unInit, so any callback that arrives
        // during or after teardown finds no listener to call.
        if(alviVanTalkManager != null) {
            this.pelbenorGameBarListener = null;
            adapterListener = null;

            this.alviVanTalkManager.exitTalk();
            this.alviVanTalkManager.unInit();
        }
    }

}
