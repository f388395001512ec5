/*
 * Stand-in for the YouMe voice engine: one voice channel at a time and no real audio. It keeps
 * the engine's state (initialised, the joined channel, paused, mic and speaker mute, volume) and,
 * like the engine, answers init and the channel calls later through the callback's onEvent, on
 * the main thread of the context given to AlviVanManager.Init:
 * 0 initialised, 2 joined (param: user id), 4 left one channel, 5 left all (channel ""),
 * 6 paused, 7 resumed.
 */
package com.alvivan.voiceengine;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alvivan.voiceengine.mgr.AlviVanManager;

public class api {
    private static final int SUCCESS = 0;
    private static final int ERROR_NOT_INIT = -1;
    private static final int ERROR_INVALID_PARAM = -2;
    private static final int ERROR_NOT_IN_CHANNEL = -3;
    // The talk code takes -7 as "init already under way": event 0 still comes.
    private static final int ERROR_ALREADY_INIT = -7;

    private static AlviVanCallBackInterface sCallback;
    private static Handler sHandler;
    private static boolean sIniting;
    private static boolean sInited;
    private static String sChannelID;
    private static String sUserID;
    private static boolean sPaused;
    private static boolean sMicMute;
    private static boolean sSpeakerMute;
    private static int sVolume = 100;
    private static boolean sReleaseMicWhenMute;
    private static boolean sAutoSendStatus;
    private static boolean sVadCallbackEnabled;

    public static void SetCallback(AlviVanCallBackInterface callback) {
        sCallback = callback;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static int init(String appKey, String appSecret, int serverRegion, String extServerRegionName) {
        Context context = AlviVanManager.getContext();
        if (context == null) {
            return ERROR_NOT_INIT;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            return ERROR_INVALID_PARAM;
        }
        if (sIniting || sInited) {
            return ERROR_ALREADY_INIT;
        }
        sIniting = true;
        sHandler = new Handler(context.getMainLooper());
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // unInit before this runs cancels the init.
                if (!sIniting) {
                    return;
                }
                sIniting = false;
                sInited = true;
                sendEvent(0, "", "");
            }
        });
        return SUCCESS;
    }

    public static int unInit() {
        if (!sInited && !sIniting) {
            return ERROR_NOT_INIT;
        }
        sIniting = false;
        sInited = false;
        sChannelID = null;
        sPaused = false;
        return SUCCESS;
    }

    public static int joinChannelSingleMode(String userID, String channelID, int userRole, boolean checkRoomExist) {
        if (!sInited) {
            return ERROR_NOT_INIT;
        }
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(channelID)) {
            return ERROR_INVALID_PARAM;
        }
        // Single mode: joining another channel leaves the current one.
        if (sChannelID != null && !sChannelID.equals(channelID)) {
            sendEvent(4, sChannelID, sUserID);
        }
        sChannelID = channelID;
        sUserID = userID;
        sPaused = false;
        sendEvent(2, channelID, userID);
        return SUCCESS;
    }

    public static int leaveChannelAll() {
        if (sChannelID == null) {
            return ERROR_NOT_IN_CHANNEL;
        }
        sChannelID = null;
        sPaused = false;
        sendEvent(5, "", sUserID);
        return SUCCESS;
    }

    public static int pauseChannel() {
        if (sChannelID == null) {
            return ERROR_NOT_IN_CHANNEL;
        }
        if (!sPaused) {
            sPaused = true;
            sendEvent(6, sChannelID, sUserID);
        }
        return SUCCESS;
    }

    public static int resumeChannel() {
        if (sChannelID == null) {
            return ERROR_NOT_IN_CHANNEL;
        }
        if (sPaused) {
            sPaused = false;
            sendEvent(7, sChannelID, sUserID);
        }
        return SUCCESS;
    }

    public static void setReleaseMicWhenMute(boolean enabled) {
        sReleaseMicWhenMute = enabled;
    }

    public static int setVadCallbackEnabled(boolean enabled) {
        if (!sInited) {
            return ERROR_NOT_INIT;
        }
        sVadCallbackEnabled = enabled;
        return SUCCESS;
    }

    public static void setSpeakerMute(boolean mute) {
        sSpeakerMute = mute;
    }

    public static void setMicrophoneMute(boolean mute) {
        sMicMute = mute;
    }

    public static void setVolume(int volume) {
        sVolume = volume;
    }

    public static void setAutoSendStatus(boolean enabled) {
        sAutoSendStatus = enabled;
    }

    // Events reach the callback registered when they are delivered.
    private static void sendEvent(final int event, final String channelID, final Object param) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sCallback != null) {
                    sCallback.onEvent(event, 0, channelID, param);
                }
            }
        });
    }
}
