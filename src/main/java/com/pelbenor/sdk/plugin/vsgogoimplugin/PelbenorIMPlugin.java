/*
 * Adapts the base IM module interface onto the singleton ImService, plus one HTTP call for
 * clearing a conversation. Lifecycle open and close become switch events. Login, session, send,
 * delete and read-state calls are forwarded to the service. Each asynchronous query first
 * registers a one-shot listener on the service and only then issues the request, so the result
 * reaches the caller's IResult. Result lists are converted by MessageObject before delivery, and a
 * null or empty list is delivered as an empty string.
 */
package com.pelbenor.sdk.plugin.vsgogoimplugin;

import android.util.Log;

import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.im.IMEvent;
import com.pelbenor.sdk.im.PelbenorIMBase;
import com.alvivan.imsdk.ContactsSessionInfo;
import com.alvivan.imsdk.YIMHistoryMessageBody;
import com.alvivan.imsdk.YIMMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class PelbenorIMPlugin extends PelbenorIMBase {
    private static String TAG = "PelbenorIMPlugin";

    private final String PELBENOR_SERVER_URL = "https://test.server.example/";
    /**
     * Endpoint formed by appending the method name to the base URL; only clearMsgDetail posts to
     * it.
     */
    private final String CLEAR_MSG_DETAIL = PELBENOR_SERVER_URL + "Message.clearMsgDetail";

    /**
     * Millisecond timestamp of the last logged stage of queryMessageListEx; each stage logs the
     * time elapsed since it and then resets it, and both the caller's thread and the query
     * callback write it.
     */
    private long time = 0;

    public PelbenorIMPlugin() {

    }

    @Override
    public void onOpen() {
        // Any exception from nSwitch is logged at debug level and swallowed, so opening never
        // throws to the host.
        try {
            nSwitch(new IMEvent(true));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onClose() {
        try {
            // Mirrors onOpen with a false event.
            nSwitch(new IMEvent(false));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onPauseModule() {

    }

    @Override
    public void onResumeModule() {

    }

    @Override
    public void onDestroyModule() {

    }

    @Override
    public void clearMsgDetail(int fuid, final IResult callback) {
        // The POST form carries the session token and the target user id as a decimal string.
        TreeMap<String, String> data = new TreeMap<>();
        data.put("token", getSDKData().Token);
        data.put("fuid", "" + fuid);
        getHTTP().POST(CLEAR_MSG_DETAIL, data, new IHTTPCallback() {
            @Override
            public void onFailure(String s) {
                // A transport failure is still answered with a JSON object carrying code 99 and an
                // empty msg, so the caller can parse both outcomes the same way.
                Log.e(TAG, "清空消息失败：" + s);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String s) {
                Log.d(TAG, "清空消息：" + s);
                // A server response is passed through unchanged.
                callback.call(s);
            }
        });
    }

    @Override
    public void login(String loginInfo, String json, String identify , final IResult callback) {
        // The listener is set before login starts so the outcome cannot be missed; a null error
        // string is reported as an empty string.
        ImService.getInstance().setLoginCallback(new ImService.ImServiceCallback() {
            @Override
            public void onFinish(String errorString) {
                callback.call(errorString == null ? "" : errorString);
            }
        });
        ImService.getInstance().login(loginInfo, json, identify);
    }

    @Override
    public void logout(IResult callback) {
        Log.d(TAG, "RNEgretImModule logout");
        // Logout is synchronous and the service's int code goes straight to the callback.
        int ret = ImService.getInstance().logout();
        callback.call(ret);
    }

    @Override
    public void startSession(String targetID, String groupID, String customAvatar) {
        Log.d(TAG, targetID);
        // groupID is not used here or in startSessionEx; this variant passes only the target and
        // the custom avatar.
        ImService.getInstance().startSession(targetID, customAvatar);
    }

    @Override
    public void startSessionEx(String targetID, String groupID, String targetAvatar, String customAvatar) {
        Log.d(TAG, targetID);
        ImService.getInstance().startSession(targetID, targetAvatar, customAvatar);
    }

    @Override
    public void stopSession() {
        ImService.getInstance().stopSession();
    }

    @Override
    public void queryMessageListEx(final String msgID, int pageSize, final IResult callback) {
        // Three stages are timed: the local fetch plus request send, the arrival of the remote
        // list, and its conversion for the caller.
        time = new Date().getTime();
        Log.d(TAG, "");
        Log.d("获取聊天历史记录", "开始");
        ImService.getInstance().setQueryHistoryCallback(new ImService.ImServiceMsgListCallback() {
            @Override
            public void onFinish(List<YIMHistoryMessageBody> messageList) {
                long temp = new Date().getTime();
                Log.d("获取聊天历史记录", "获取完成远程聊天记录 " + (temp - time));
                time = temp;

                if(messageList == null || messageList.isEmpty()){
                    callback.call("");
                    return;
                }
                // msgID is passed along with the history list so the conversion can relate the
                // page to the message it was requested from.
                Object array = MessageObject.createMessageList(msgID, messageList);

                temp = new Date().getTime();
                Log.d("获取聊天历史记录", "创建rn可以用的聊天数据 " + (temp - time));
                time = temp;


                callback.call(array);
            }
        });
        ImService.getInstance().queryMessageList(msgID, pageSize);

        // Logged once queryMessageList returns, which may be before or after the callback above
        // has already run and reset time.
        long temp = new Date().getTime();
        Log.d("获取聊天历史记录", "获取完本地并发送请求 " + (temp - time));
        time = temp;
    }

    @Override
    public void queryContactList(final IResult callback) {
        Log.d(TAG, "");
        // Same pattern as the history query: register the listener, then request; an empty or null
        // contact list is reported as an empty string.
        ImService.getInstance().setContactListCallback(new ImService.ImServiceContactListCallback() {
            @Override
            public void onFinish(ArrayList<ContactsSessionInfo> contactsSessionInfoList) {
                if(contactsSessionInfoList == null || contactsSessionInfoList.isEmpty()){
                    callback.call("");
                    return;
                }
                Object array = MessageObject.createContactList(contactsSessionInfoList);
                callback.call(array);
            }
        });
        ImService.getInstance().queryContactList();
    }

    @Override
    public void querySessionHistoryMsgFromServer(final String targetID, String lastQueryTime, String currentTime, int pageNumber, int pageSize, final IResult callback) {
        Log.d(TAG, "querySessionHistoryMsgFromServer");
        // ret starts at 10000 so a failure anywhere in the try block leaves a nonzero code to
        // report.
        int ret = 10000;
        try {
            // Both timestamps must be decimal long strings; a NumberFormatException lands in the
            // catch before any listener is registered.
            long lastQueryStamps = Long.parseLong(lastQueryTime);
            long currentStamps = Long.parseLong(currentTime);
            ImService.getInstance().setQuerySessionHistoryCallBack(new ImService.ImServiceSessionHistoryMsgListCallback() {
                @Override
                public void onFinish(ArrayList<YIMMessage> messageList) {
                    if(messageList == null || messageList.isEmpty()){
                        callback.call("");
                        return;
                    }
                    Object array = MessageObject.createSessionHistoryMessageList(targetID, messageList);
                    callback.call(array);
                }
            });
            ret = ImService.getInstance().querySessionHistoryMsgFromServer(targetID, lastQueryStamps,  currentStamps,  pageNumber,  pageSize);
        } catch (Exception e) {
            ret = 10000;
            // Clears the listener so a callback registered before the failure cannot fire later.
            ImService.getInstance().setQuerySessionHistoryCallBack(null);
        }

        // A nonzero code is delivered synchronously as an int; on 0 the caller instead receives
        // the list or an empty string later through the listener.
        if(ret != 0){
            callback.call(ret);
        }
    }

    @Override
    public void sendTextMessage(String str) {
        Log.d(TAG, "sendTextMessage: " +  str);
        ImService.getInstance().sendTextMessage(str);
    }

    @Override
    public void sendImageMessage(String fileID, String serial) {
        Log.d(TAG, "sendImageMessage: " +  fileID + " " + serial);
        ImService.getInstance().sendImageMessage(fileID, serial);
    }

    @Override
    public void sendGameMessage(String gameUrl, String gameName, String gameIconUrl) {
        Log.d(TAG, "sendGameMessage: " +  gameUrl + " " + gameName + " " + gameIconUrl);
        ImService.getInstance().sendGameMessage(gameUrl, gameName, gameIconUrl);
    }

    @Override
    public void sendAudioMessage(String msg, String duration) {
        Log.d(TAG, "sendAudioMessage: " +  msg + " " + duration);
        ImService.getInstance().sendAudioMessage(msg, duration);
    }

    @Override
    public void sendYueGameMessage(String gameUrl, String gameName, String gameIconUrl) {
        Log.d(TAG, "sendGameMessage: " +  gameUrl + " " + gameName + " " + gameIconUrl);
        ImService.getInstance().sendYueGameMessage(gameUrl, gameName, gameIconUrl);
    }

    @Override
    public void sendEventToMessage(String msgID, String event, String arg) {
        Log.d(TAG, "sendEventToMessage: " +  msgID + ":" + event);
        ImService.getInstance().sendEventToMessage(msgID, event, arg);
    }

    @Override
    public void deleteSpecifiedHistoryMessage(String fromUserID, final IResult callback) {
        // delete the history of every chat type
        for (int i = 0; i <= 7; i++) {
            int rel = ImService.getInstance().deleteSpecifiedHistoryMessage(fromUserID, i);
            if (rel != 0) {
                callback.call("" + rel);
                return;
            }
        }
        callback.call(0);
    }

    @Override
    public void deleteHistoryMessageByID(String id) {
        // id must parse as a decimal long; there is no catch here, so a NumberFormatException
        // reaches the caller.
        long msgID = Long.parseLong(id);
        ImService.getInstance().deleteHistoryMessageByID(msgID);
    }

    @Override
    public void setAllMessageRead(String targetId, boolean isRead, final IResult callback) {
        // The callback is optional; when present it receives the service's code.
        int ret = ImService.getInstance().setAllMessageRead(targetId, isRead);
        if (callback != null) {
            if (ret != 0) {
                callback.call(ret);
            } else {
                callback.call(0);
            }
        }
    }

    @Override
    public void setMessageRead(String id, boolean isRead, final IResult callback) {
        // A non-numeric id, or any exception from the service, leaves ret at 10000, which is
        // reported instead of throwing.
        int ret = 10000;
        try {
            long msgID = Long.parseLong(id);
            ret = ImService.getInstance().setMessageRead(msgID, isRead);
        } catch (Exception e) {}
        if (callback != null) {
            if (ret != 0) {
                callback.call(ret);
            } else {
                callback.call(0);
            }
        }
    }

    @Override
    public void setVoicMsgPlayed(String id, boolean isPlayed, IResult callback) {
        // Same fallback as setMessageRead: parse or service failure reports 10000.
        int ret = 10000;
        try {
            long msgID = Long.parseLong(id);
            ret = ImService.getInstance().setVoicMsgPlayed(msgID, isPlayed);
        } catch (Exception e) {}
        if (callback != null) {
            if (ret != 0) {
                callback.call(ret);
            } else {
                callback.call(0);
            }
        }
    }

}
