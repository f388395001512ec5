/*
 * Wraps the YIMService singleton as one process-wide IM facade. init builds the single ImService
 * and a static Handler, then registers one inner callback object as the login, message, contact
 * and reconnect listener. login and logout are queued through that Handler and run as doLogin and
 * doLogout. Results come back through static one-shot callbacks that are cleared after they fire,
 * while incoming messages and send statuses are wrapped into MessageObject lists and emitted as
 * "observeReceiveMessage" or "observeMsgStatus". init must run before anything else, because
 * getInstance returns null until then, and startSession must set the peer before sends or history
 * queries.
 */
package com.pelbenor.sdk.plugin.vsgogoimplugin;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelbenor.sdk.plugin.vsgogoimplugin.util.FileUtil;
import com.pelbenor.sdk.plugin.vsgogoimplugin.util.ImageUtil;
import com.alvivan.imsdk.ContactsSessionInfo;
import com.alvivan.imsdk.YIMExtraUserInfo;
import com.alvivan.imsdk.YIMForbiddenSpeakInfo;
import com.alvivan.imsdk.YIMHistoryMessage;
import com.alvivan.imsdk.YIMHistoryMessageBody;
import com.alvivan.imsdk.YIMMessage;
import com.alvivan.imsdk.YIMMessageBodyFile;
import com.alvivan.imsdk.YIMService;
import com.alvivan.imsdk.internal.UserStatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImService {
    /**
     * Retry delay in milliseconds. It is passed to CountDownTimer as both the total time and the
     * tick interval, so each timer does nothing until onFinish fires once after five seconds.
     */
    public static final long RECONNECT_TIME = 5000;

    /**
     * A single instance serves all four listener interfaces. It reads and writes the outer
     * ImService's fields, so every SDK callback shares the same login and session state.
     */
    private class AlviVanIMCallback implements YIMService.MessageListener, YIMService.LoginListener, YIMService.ContactListener, YIMService.ReconnectListener {
        @Override
        public void onLogin(String userID, Integer result) {
            Log.d("---debug", "onLogin " + userID + " " + result);
            // Results 0 and 7 both count as success; doLogin also treats a direct return of 7 as
            // success. On failure during a reconnect, a retry is scheduled. On failure outside a
            // reconnect, the pending login callback receives null.
            if (result != 0 && result != 7) {
                if (ImService.this.isOnReconnect) {
                    // The credentials are copied into finals now, so the retry uses the values
                    // stored at the time of this failure. The timer is kept in a field so that
                    // logout() can cancel it before it fires.
                    final String userName = userID;
                    final String tempPassword = ImService.this.password;
                    final String tempAvatar = ImService.this.avatar;
                    ImService.this.reconnectCountDownTimer = new CountDownTimer(RECONNECT_TIME, RECONNECT_TIME) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            // The retry goes back through login() and the Handler. If it fails
                            // again while isOnReconnect is still true, this branch starts another
                            // timer, so retries repeat every five seconds until a login succeeds
                            // or logout cancels the timer.
                            ImService.this.login(userName, tempPassword, tempAvatar);
                        }
                    }.start();
                } else if (ImService.loginCallback != null) {
                    // A null user ID tells the caller that login failed. Clearing the field makes
                    // each registered callback fire at most once.
                    ImService.loginCallback.onFinish(null);
                    ImService.loginCallback = null;
                }
            } else {
                // A successful login ends reconnect mode, so later failures no longer schedule
                // retries.
                ImService.this.isOnReconnect = false;
                if (ImService.loginCallback != null) {
                    ImService.loginCallback.onFinish(userID);
                    ImService.loginCallback = null;
                }
            }
        }

        @Override
        public void onLogout() {
            Log.d("---debug", "onLogout");
            // A logout that arrives during a reconnect triggers an immediate re-login with the
            // stored credentials. doLogout clears isOnReconnect before it calls the SDK, so a
            // logout requested through logout() does not bounce back into login here.
            if (ImService.this.isOnReconnect) {
                ImService.this.login(ImService.this.userId, ImService.this.password, ImService.this.avatar);
            }
        }

        @Override
        public void onRecvMessage(YIMMessage yimMessage) {
            Log.d("---getDebug", "onRecvMessage " + yimMessage);
            int msgType = yimMessage.getMessageType();
            // Type 5 messages, and type 7 files whose ext param starts with "image" or "voice",
            // are not emitted here. They are downloaded to a fresh path from FileUtil and emitted
            // later by onDownload with the local file. Other type 7 files are dropped, and every
            // other type is emitted at once with the peer avatar tavatar.
            if (msgType == 5) {
                String filePath = FileUtil.createRevFilePath();
                YIMService.getInstance().downloadAudioMessage(yimMessage.getMessageID(), filePath);
            } else if (msgType == 7) {
                YIMMessageBodyFile bodyFile = (YIMMessageBodyFile) yimMessage.getMessageBody();
                String type = bodyFile.getExtParam();
                if (type.startsWith("image") || type.startsWith("voice")) {
                    String filePath = FileUtil.createRevFilePath();
                    YIMService.getInstance().downloadFile(yimMessage.getMessageID(), filePath);
                }
            } else {
                List<MessageObject> msgList = new ArrayList<>(1);
                MessageObject msgObj = MessageObject.createRevicedMsg(yimMessage, ImService.this.tavatar);
                msgList.add(msgObj);
                Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
                MessageObject.emit("observeReceiveMessage", msgListArray);
            }
        }

        @Override
        public void onDownload(Integer result, YIMMessage yimMessage, String filePath) {
            Log.d("---getDebug", "onDownload " + yimMessage + " " + filePath);
            List<MessageObject> msgList = new ArrayList<>(1);
            MessageObject msgObj = null;
            // This mirrors the branching in onRecvMessage to pick the voice or image factory. Any
            // other type, or another file ext param, leaves msgObj null.
            if (yimMessage.getMessageType() == 5) {
                msgObj = MessageObject.createRevicedVoiceMsg(yimMessage, filePath, ImService.this.tavatar);
            } else if (yimMessage.getMessageType() == 7) {
                YIMMessageBodyFile bodyFile = (YIMMessageBodyFile) yimMessage.getMessageBody();
                String type = bodyFile.getExtParam();
                if (type.startsWith("voice")) {
                    msgObj = MessageObject.createRevicedVoiceMsg(yimMessage, filePath, ImService.this.tavatar);
                } else if (type.startsWith("image")) {
                    msgObj = MessageObject.createRevicedImageMsg(yimMessage, filePath, ImService.this.tavatar);
                } else {
                    msgObj = null;
                }
            }
            // A failed download or an unmatched type is dropped without an event, so that message
            // never reaches observers.
            if (result != 0 || msgObj == null) {
                return;
            }
            msgList.add(msgObj);
            Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
            MessageObject.emit("observeReceiveMessage", msgListArray);
        }

        @Override
        public void onDownloadByUrl(Integer integer, String s, String s1) {
        }

        @Override
        public void OnStopAudioSpeechStatus(Integer errorcode, Long requestId, String strText, Integer strAudioPath, Integer result, String strLanguage, String sessionID) {
        }

        /**
         * Carries the final status of text, image, voice-file and custom sends, keyed by
         * requestID. Observers see it on the same "observeMsgStatus" event as the in-progress
         * object emitted by the send method.
         */
        @Override
        public void onSendMessageStatus(Long requestID, Integer errorcode, Integer result, Boolean isForbidRoom, Integer reasonType, Long forbidEndTime) {
            Log.d("---getDebug", "onSendMessageStatus " + requestID + " " + errorcode);
            List<MessageObject> msgList = new ArrayList<>(1);
            MessageObject msgObj = MessageObject.createSuccedMsg(requestID, errorcode);
            msgList.add(msgObj);
            Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
            MessageObject.emit("observeMsgStatus", msgListArray);
        }

        @Override
        public void onSendAudioMessageStatus(Long requestID, Integer errcode, String strText, String strAudioPath, Integer audioTime, Integer result, Boolean isForbidRoom, Integer reasonType, Long forbidEndTime) {
            // Audio sends go through the same status path. The recognized text, the audio path and
            // the duration are only logged.
            Log.d("---getDebug", "onSendAudioMessageStatus " + requestID + " " + strAudioPath + " " + audioTime + " " + errcode);
            List<MessageObject> msgList = new ArrayList<>(1);
            MessageObject msgObj = MessageObject.createSuccedMsg(requestID, errcode);
            msgList.add(msgObj);
            Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
            MessageObject.emit("observeMsgStatus", msgListArray);
        }

        @Override
        public void onStartSendAudioMessage(Long requestId, Integer errcode, String strText, String strAudioPath, Integer audioTime) {
        }

        /**
         * Every returned message is marked read before the list goes to queryHistoryCallback. If
         * no callback is registered, the messages are still marked read and the list is discarded.
         */
        @Override
        public void OnQueryHistoryMessage(Integer errorcode, YIMHistoryMessage yimHistoryMessage) {
            Log.d("---getDebug", "OnQueryHistoryMessage "+yimHistoryMessage.messageList.size());
            List<YIMHistoryMessageBody> msgList = yimHistoryMessage.messageList;
            for (int i = 0; i < msgList.size(); ++i) {
                Log.d("---getDebug", "OnQueryHistoryMessage["+i+"]: "+yimHistoryMessage);
                YIMHistoryMessageBody bodyFile = msgList.get(i);
                YIMService.getInstance().SetMessageRead(bodyFile.getMessageID(), true);
            }
            if (queryHistoryCallback != null) {
                queryHistoryCallback.onFinish(msgList);
                queryHistoryCallback = null;
            }
        }

        @Override
        public void OnQueryRoomHistoryMessageFromServer(Integer integer, String s, Integer integer1, ArrayList<YIMMessage> arrayList) {
        }

        @Override
        public void OnQuerySessionHistoryMsgFromServer(Integer errorcode, String userID, ArrayList<YIMMessage> messageList) {
            Log.d("---getDebug", "OnQuerySessionHistoryMsgFromServer " + messageList.size());
            for (int i = 0; i < messageList.size(); ++i) {
                Log.d("---getDebug", "OnQuerySessionHistoryMsgFromServer[" + i + "]: " + messageList.get(i).getCreateTime());
            }
            // Same one-shot pattern: the pending callback gets the server list once and is then
            // cleared.
            if (ImService.sessionHistoryMsgCallBack != null) {
                ImService.sessionHistoryMsgCallBack.onFinish(messageList);
                ImService.sessionHistoryMsgCallBack = null;
            }
        }

        @Override
        public void OnRecvNewMessage(Integer integer, String s) {
        }

        @Override
        public void OnTranslateTextComplete(Integer integer, Long aLong, String s, Integer integer1, Integer integer2) {
        }

        @Override
        public void onAccusationResultNotify(Integer integer, String s, Integer integer1) {
        }

        @Override
        public void OnGetForbiddenSpeakInfo(Integer integer, ArrayList<YIMForbiddenSpeakInfo> arrayList) {
        }

        @Override
        public void OnGetRecognizeSpeechText(Integer integer, Long aLong, String s) {
        }

        @Override
        public void OnBlockUser(Integer integer, String s, Boolean aBoolean) {
        }

        @Override
        public void OnUnBlockAllUser(Integer integer) {
        }

        @Override
        public void OnGetBlockUsers(Integer integer, ArrayList<String> arrayList) {
        }

        @Override
        public void OnRecordVolume(Integer integer) {
        }

        @Override
        public void onGetContact(ArrayList<ContactsSessionInfo> arrayList) {
            Log.d("---getDebug", "onGetContact " + arrayList.size());
            // Contact results go to the one-shot contactListCallback, which is cleared after it is
            // called.
            if (ImService.contactListCallback != null) {
                ImService.contactListCallback.onFinish(arrayList);
                ImService.contactListCallback = null;
            }
        }

        @Override
        public void onGetUserInfo(Integer i, YIMExtraUserInfo yimExtraUserInfo) {
        }

        @Override
        public void onQueryUserStatus(Integer integer, UserStatusInfo userStatusInfo) {
            
        }

        @Override
        public void OnStartReconnect() {
            Log.d("---debug", "ImService: OnStartReconnect");
            // This flag makes later onLogin failures schedule retries and makes onLogout log in
            // again.
            ImService.this.isOnReconnect = true;
        }

        @Override
        public void OnRecvReconnectResult(Integer errorcode) {
            Log.d("---debug", "ImService: OnRecvReconnectResult : " + errorcode);
            // Only logs. isOnReconnect is not touched here; it stays set until onLogin succeeds,
            // doLogin gets 7, or doLogout clears it.
            switch (errorcode) {
                case 0:
                    Log.d("---debug", "ImService: reconnect success");
                    break;

                case 1:
                    Log.d("---debug", "ImService: reconnect try again");
                    break;

                case 2:
                    Log.d("---debug", "ImService: reconnect fail");
                    break;
            }
        }
    }

    /**
     * Registered in init as the login, message, contact and reconnect listener.
     */
    private AlviVanIMCallback mCallback = new AlviVanIMCallback();

    private boolean isOnReconnect;
    /**
     * Holds the pending login retry, if any, so that logout() can cancel it.
     */
    private CountDownTimer reconnectCountDownTimer;

    /**
     * Each call to init replaces this with a fresh ImService, which drops the stored user, session
     * and reconnect state.
     */
    private static ImService instance = null;

    private String userId = null;
    private String targetId = null;
    private String password = null;
    private String avatar = null;
    /**
     * Avatar of the current session peer. It is attached to every received message built in the
     * callbacks.
     */
    private String tavatar = null;
    /**
     * Set by doLogin. doLogout calls SDK logout only while this is true.
     */
    private boolean isCallLogin = false;

    private ImService() {}

    public static void init(Context context) {
        instance = new ImService();
        // The Handler is static and created only once, so it survives repeated init calls. It is
        // bound to the Looper of the thread that first calls init, and login and logout work runs
        // on that thread. Its callback goes through getInstance, so it always acts on the newest
        // instance.
        if (imServiceHandler == null ) {
            imServiceHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return imServiceHandler(msg);
                }
            });
        }
        instance.isOnReconnect = false;
        int ret = YIMService.getInstance().init(context, "YOUR_APP_KEY", "YOUR_APP_SECRET", 0);
        // A nonzero init code is only logged. The listeners are registered anyway.
        if (ret != 0) {
            Log.e("---debug", "YIMService.getInstance().init error. errorcode:"+ret);
        }
        YIMService.getInstance().registerLoginListener(instance.mCallback);
        YIMService.getInstance().registerMessageListener(instance.mCallback);
        YIMService.getInstance().registerContactListener(instance.mCallback);
        YIMService.getInstance().registerReconnectListener(instance.mCallback);
    }

    public static ImService getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    private static final int MSG_LOGIN = 0;
    private static final int MSG_LOGOUT = 1;
    private static Handler imServiceHandler;

    /**
     * For MSG_LOGIN, obj is the three-element array built by login: userId, password, avatar. The
     * method always returns true, so the Handler treats every message as consumed.
     */
    private static final boolean imServiceHandler(Message msg) {
        Object obj = msg.obj;
        switch (msg.what) {
            case MSG_LOGIN:
                String[] params = (String[])obj;
                getInstance().doLogin(params[0], params[1], params[2]);
                break;
            case MSG_LOGOUT:
                getInstance().doLogout();
                break;
        }
        return true;
    }

    /**
     * Receives the logged-in user ID, or null when login fails.
     */
    interface ImServiceCallback {
        public void onFinish(String userId);
    }

    private static ImServiceCallback loginCallback = null;
    /**
     * Set this before login. Unlike the query setters, it replaces a pending callback without
     * notifying the old one.
     */
    public void setLoginCallback(ImServiceCallback callback) {
        loginCallback = callback;
    }
    /**
     * userId and avatar must be non-null, but password may be null. Posting to the Handler makes
     * login asynchronous and keeps it in order with logout.
     */
    public void login(String userId, String password, String avatar) {
        if (userId == null || avatar == null) {
            Log.e("--debug", "ImService : login() wrong params.");
            return;
        }
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = new String[]{userId, password, avatar};
        imServiceHandler.sendMessage(msg);
    }
    private void doLogin(String userId, String password, String avatar) {
        int ret = YIMService.getInstance().login(userId, password, "");
        Log.d("---getDebug", "login ret: "+ ret);
        // Credentials are stored whatever the result, so reconnect retries and the re-login in
        // onLogout can reuse them.
        this.userId = userId;
        this.password = password;
        this.avatar = avatar;
        isCallLogin = true;
        // A direct return of 7 is reported as success at once. Any other nonzero code goes through
        // onLogin, so it shares the retry or null-callback handling. A return of 0 waits for the
        // SDK's own onLogin callback.
        if (ret == 7) {
            isOnReconnect = false;
            if (loginCallback != null) {
                loginCallback.onFinish(this.userId);
                loginCallback = null;
            }
        } else if (ret != 0) {
            mCallback.onLogin(userId, ret);
        }
    }

    /**
     * Cancels any pending retry synchronously, before queuing the logout, so a timer that has not
     * yet fired cannot log in again. It always returns 0, because the real logout runs later in
     * doLogout.
     */
    public int logout() {
        if (this.reconnectCountDownTimer != null) {
            reconnectCountDownTimer.cancel();
            reconnectCountDownTimer = null;
        }
        Message msg = new Message();
        msg.what = MSG_LOGOUT;
        imServiceHandler.sendMessage(msg);
        return 0;
    }
    private int doLogout() {
        int ret = 0;
        // Runs only if doLogin has run since the last logout. isOnReconnect is cleared before the
        // SDK call so that onLogout does not log in again.
        if (YIMService.getInstance() != null && isCallLogin) {
            isCallLogin = false;
            isOnReconnect = false;
            ret = YIMService.getInstance().logout();
            Log.d("---getDebug", "ImService logout ret: "+ret);
        }
        return ret;
    }

    public void onPause() {
        YIMService.getInstance().onPause();
    }

    public void onResume() {
        YIMService.getInstance().onResume();
    }

    /**
     * Sets the peer used by every send and by queryMessageList. The three-argument overload also
     * replaces the user's own avatar that was stored at login.
     */
    public void startSession(String targetId, String tavatar) {
        this.targetId = targetId;
        this.tavatar = tavatar;
    }
    public void startSession(String targetId, String tavatar, String avatar) {
        this.targetId = targetId;
        this.tavatar = tavatar;
        this.avatar = avatar;
    }
    /**
     * Does nothing. targetId and tavatar keep their values until the next startSession.
     */
    public void stopSession() {

    }

    interface ImServiceMsgListCallback {
        public void onFinish(List<YIMHistoryMessageBody> msgList);
    }
    /**
     * Shared one-shot slot filled by OnQueryHistoryMessage.
     */
    private static ImServiceMsgListCallback queryHistoryCallback = null;
    public void setQueryHistoryCallback(ImServiceMsgListCallback callback) {
        // A callback that is still waiting is first called with null, so its caller is released
        // before the new callback replaces it.
        if (queryHistoryCallback != null) {
            queryHistoryCallback.onFinish(null);
        }
        queryHistoryCallback = callback;
    }
    public void queryMessageList(String startMsgIdStr, int count) {
        Log.e("---getDebug", "queryHistoryMessage: "+targetId);
        long startMsgID = 0;
        // An empty string gives 0, a numeric string parses directly (e.g. "123" gives 123), and a
        // non-numeric one like "abc" leaves -1.
        if (startMsgIdStr.length() > 0) {
            startMsgID = -1;
            try {
                startMsgID = Long.parseLong(startMsgIdStr);
            } catch (Exception ignored) {
            }
        }
        // Uses the current targetId and the same 1 that the send methods pass. The result arrives
        // later in OnQueryHistoryMessage; a nonzero return is only logged, so queryHistoryCallback
        // stays pending.
        int ret = YIMService.getInstance().queryHistoryMessage(targetId, 1, startMsgID, count, 0);
        if (ret != 0) {
            Log.e("---getDebug", "queryHistoryMessage failed: "+ret);
        }
    }

    interface ImServiceContactListCallback {
        public void onFinish(ArrayList<ContactsSessionInfo> contactsSessionInfoArrayList);
    }
    private static ImServiceContactListCallback contactListCallback = null;
    /**
     * Same release-then-replace rule as setQueryHistoryCallback.
     */
    public void setContactListCallback(ImServiceContactListCallback callback) {
        if (contactListCallback != null) {
            contactListCallback.onFinish(null);
        }
        contactListCallback = callback;
    }
    public void queryContactList() {
        Log.e("---getDebug", "queryContactList");
        // Results arrive asynchronously in onGetContact.
        int ret = YIMService.getInstance().getHistoryContact();
        if (ret != 0) {
            Log.e("---getDebug", "queryContactList failed: "+ret);
        }
    }

    interface ImServiceSessionHistoryMsgListCallback {
        public void onFinish(ArrayList<YIMMessage> yimMessageArrayList);
    }
    private static ImServiceSessionHistoryMsgListCallback sessionHistoryMsgCallBack = null;
    /**
     * Same release-then-replace rule, for OnQuerySessionHistoryMsgFromServer.
     */
    public void setQuerySessionHistoryCallBack(ImServiceSessionHistoryMsgListCallback callBack) {
        if (sessionHistoryMsgCallBack != null) {
            sessionHistoryMsgCallBack.onFinish(null);
        }
        sessionHistoryMsgCallBack = callBack;
    }
    public int querySessionHistoryMsgFromServer(String userID, long startTime, long endTime, int rollType, int maxSearchCount) {
        // Returns the SDK code so the caller can tell that, on failure, no callback will come and
        // its callback stays registered.
        int ret = YIMService.getInstance().QuerySessionHistoryMsgFromServer(userID, startTime, endTime, rollType, maxSearchCount);
        if (ret != 0) {
            Log.e("---getDebug", "querySessionHistoryMsgFromServer failed: "+ret);
        }
        return ret;
    }


    /**
     * Emits the outgoing message at once with the immediate send status. The final status for the
     * same request comes later through onSendMessageStatus.
     */
    public void sendTextMessage(String content) {
        YIMService.MessageSendStatus status = YIMService.getInstance().sendTextMessage(targetId, 1, content);
        Log.d("---getDebug", "sendTextMessage status: "+status.getMessageId()+" "+status.getErrorCode());
        List<MessageObject> msgList = new ArrayList<>(1);
        MessageObject msgObj = MessageObject.createGoingTextMsg(status, userId, avatar, targetId, content);
        msgList.add(msgObj);
        Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
        MessageObject.emit("observeMsgStatus", msgListArray);
    }
    public void sendImageMessage(String filePath, String displayName) {
        // The scaled file from ImageUtil is sent instead of the original path. displayName goes
        // only into the emitted object. The "image" ext param is the prefix that onRecvMessage and
        // onDownload check on the receiving side.
        ImageUtil.ImageInfo imgInfo = ImageUtil.getScaledImageFile(filePath);
        imgInfo.displayName = displayName;
        YIMService.MessageSendStatus status = YIMService.getInstance().sendFile(targetId, 1, imgInfo.filePath, "image", 2);
        Log.d("---getDebug", "sendImageMessage status: "+status.getMessageId()+" "+status.getErrorCode()+" "+imgInfo.filePath);
        List<MessageObject> msgList = new ArrayList<>(1);
        MessageObject msgObj = MessageObject.createGoingImageMsg(status, userId, avatar, targetId, imgInfo);
        msgList.add(msgObj);
        Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
        MessageObject.emit("observeMsgStatus", msgListArray);
    }

    public void sendAudioMessage(String filePath, String duration) {
        // The "voice" ext param matches the receiving-side prefix check. duration is passed only
        // to the emitted object, not to the SDK.
        YIMService.MessageSendStatus status = YIMService.getInstance().sendFile(targetId, 1, filePath, "voice", 1);
        Log.d("---getDebug", "sendAudioMessage status: "+status.getMessageId()+" "+status.getErrorCode()+" "+filePath);
        List<MessageObject> msgList = new ArrayList<>(1);
        MessageObject msgObj = MessageObject.createGoingAudioMsg(status, userId, avatar, targetId, filePath, duration);
        msgList.add(msgObj);
        Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
        MessageObject.emit("observeMsgStatus", msgListArray);
    }

    /**
     * The payload is JSON with a type of "game" plus url, name and icon. It is sent as custom
     * bytes in the platform default charset, and the length is the byte count, not the character
     * count; in UTF-8 a single CJK character counts as 3.
     */
    public void sendGameMessage(String gameUrl, String name, String icon) {
        JSONObject gameObj = new JSONObject();
        try {
            gameObj.put(MessageConstant.MESSAGE_KEY_MESSAGE_TYPE, "game");
            gameObj.put("url", gameUrl);
            gameObj.put("name", name);
            gameObj.put("icon", icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ret = gameObj.toString();
        Log.d("---getDebug", "sendGameMessage: "+ret);
        YIMService.MessageSendStatus status = YIMService.getInstance().sendCustomMessage(targetId, 1, ret.getBytes(), ret.getBytes().length);
        Log.d("---getDebug", "sendGameMessage status: "+ret);
        List<MessageObject> msgList = new ArrayList<>(1);
        MessageObject msgObj = MessageObject.createGoingGameMsg(status, userId, targetId, gameObj);
        msgList.add(msgObj);
        Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
        MessageObject.emit("observeMsgStatus", msgListArray);
    }
    /**
     * Same as sendGameMessage, but the type is "yuegame" and the emitted object comes from
     * createYueGameMsg.
     */
    public void sendYueGameMessage(String gameUrl, String name, String icon) {
        JSONObject gameObj = new JSONObject();
        try {
            gameObj.put(MessageConstant.MESSAGE_KEY_MESSAGE_TYPE, "yuegame");
            gameObj.put("url",gameUrl);
            gameObj.put("name",name);
            gameObj.put("icon",icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ret = gameObj.toString();
        Log.d("---getDebug", "sendGameMessage: "+ret);
        YIMService.MessageSendStatus status = YIMService.getInstance().sendCustomMessage(targetId, 1, ret.getBytes(), ret.getBytes().length);
        Log.d("---getDebug", "sendGameMessage status: "+ret);
        List<MessageObject> msgList = new ArrayList<>(1);
        MessageObject msgObj = MessageObject.createYueGameMsg(status, userId, targetId, gameObj);
        msgList.add(msgObj);
        Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
        MessageObject.emit("observeMsgStatus", msgListArray);
    }

    /**
     * Sends nothing through the SDK. It only builds a local event object tied to messageId and
     * emits it to "observeMsgStatus" observers.
     */
    public void sendEventToMessage(String messageId, String eventType, String eventData) {
        JSONObject eventObj = new JSONObject();
        try {
            eventObj.put(MessageConstant.MESSAGE_KEY_MESSAGE_TYPE, "yuegame");
            eventObj.put("eventType",eventType);
            eventObj.put("eventData",eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<MessageObject> msgList = new ArrayList<>(1);
        MessageObject msgObj = MessageObject.createReceiveEventMsg(messageId, userId, targetId, eventObj);
        msgList.add(msgObj);
        Object msgListArray = MessageObject.createMessageListFromMsgObjList(msgList);
        MessageObject.emit("observeMsgStatus", msgListArray);
    }

    public int deleteSpecifiedHistoryMessage(String strSession, int channelType) {
        // The keep list passed is empty, so no message ID is listed for keeping.
        long[] keepMessageIDs = new long[0];
        return YIMService.getInstance().deleteSpecifiedHistoryMessage(strSession, channelType, keepMessageIDs);
    }
    /**
     * These pass-throughs return the SDK's result code unchanged and do not touch this class's
     * state or emit events.
     */
    public int deleteHistoryMessageByID(long nMsgID) {
        return YIMService.getInstance().deleteHistoryMessageByID(nMsgID);
    }
    public int setAllMessageRead(String userID, boolean isPrivate) {
        return YIMService.getInstance().SetAllMessageRead(userID, isPrivate);
    }
    public int setMessageRead(long nMessageID, boolean isHasRead) {
        return YIMService.getInstance().SetMessageRead(nMessageID, isHasRead);
    }
    public int setVoicMsgPlayed(long nMsgID, boolean isPlayed) {
        return YIMService.getInstance().SetVoiceMsgPlayed(nMsgID, isPlayed);
    }
}
