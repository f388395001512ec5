// Stand-in for the YouMe IM SDK: the IM service, kept in memory from init to the next init.
// Each user's local history keeps its own read, played and deleted marks. Answers come through
// the registered listeners, posted to the main Looper. A send returns the new message id at
// once, then onSendMessageStatus tells its result. A message to the logged-in user itself then
// arrives through onRecvMessage; one to another user waits until that user logs in. Sent files
// are copied into the service's store (the upload); a download copies the stored file to the
// path asked for.
package com.alvivan.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvivan.imsdk.internal.UserStatusInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YIMService {
    // error codes; 7 is the one the app reads as "already logged in"
    private static final int SUCCESS = 0;
    private static final int ERR_PARAM = 1;
    private static final int ERR_NOT_LOGIN = 2;
    private static final int ERR_FILE = 3;
    private static final int ERR_PASSWORD = 4;
    private static final int ALREADY_LOGIN = 7;

    private static final int TYPE_TEXT = 1;
    private static final int TYPE_CUSTOM = 2;
    private static final int TYPE_FILE = 7;

    public interface LoginListener {
        void onLogin(String userID, Integer errorcode);

        void onLogout();
    }

    public interface MessageListener {
        void onRecvMessage(YIMMessage message);

        void onDownload(Integer errorcode, YIMMessage message, String savePath);

        void onDownloadByUrl(Integer errorcode, String url, String savePath);

        void OnStopAudioSpeechStatus(Integer errorcode, Long requestID, String text, Integer audioPath, Integer audioTime, String language, String sessionID);

        void onSendMessageStatus(Long requestID, Integer errorcode, Integer sendTime, Boolean isForbidRoom, Integer reasonType, Long forbidEndTime);

        void onSendAudioMessageStatus(Long requestID, Integer errorcode, String text, String audioPath, Integer audioTime, Integer sendTime, Boolean isForbidRoom, Integer reasonType, Long forbidEndTime);

        void onStartSendAudioMessage(Long requestID, Integer errorcode, String text, String audioPath, Integer audioTime);

        void OnQueryHistoryMessage(Integer errorcode, YIMHistoryMessage history);

        void OnQueryRoomHistoryMessageFromServer(Integer errorcode, String roomID, Integer remain, ArrayList<YIMMessage> messageList);

        void OnQuerySessionHistoryMsgFromServer(Integer errorcode, String userID, ArrayList<YIMMessage> messageList);

        void OnRecvNewMessage(Integer chatType, String targetID);

        void OnTranslateTextComplete(Integer errorcode, Long requestID, String text, Integer srcLanguage, Integer destLanguage);

        void onAccusationResultNotify(Integer result, String userID, Integer accusationTime);

        void OnGetForbiddenSpeakInfo(Integer errorcode, ArrayList<YIMForbiddenSpeakInfo> infos);

        void OnGetRecognizeSpeechText(Integer errorcode, Long requestID, String text);

        void OnBlockUser(Integer errorcode, String userID, Boolean block);

        void OnUnBlockAllUser(Integer errorcode);

        void OnGetBlockUsers(Integer errorcode, ArrayList<String> userList);

        void OnRecordVolume(Integer volume);
    }

    public interface ContactListener {
        void onGetContact(ArrayList<ContactsSessionInfo> contacts);

        void onGetUserInfo(Integer errorcode, YIMExtraUserInfo info);

        void onQueryUserStatus(Integer errorcode, UserStatusInfo status);
    }

    public interface ReconnectListener {
        void OnStartReconnect();

        void OnRecvReconnectResult(Integer result);
    }

    public static class MessageSendStatus {
        private final long messageId;
        private final int errorCode;

        MessageSendStatus(long messageId, int errorCode) {
            this.messageId = messageId;
            this.errorCode = errorCode;
        }

        public long getMessageId() {
            return messageId;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    // a message and what the service knows of it
    private static class Stored {
        final YIMMessage message;
        final String sentPath;// the sender's own file
        String downloadPath;// where the recipient downloaded it
        boolean delivered;
        final Set<String> readBy = new HashSet<>();
        final Set<String> playedBy = new HashSet<>();
        final Set<String> deletedBy = new HashSet<>();

        Stored(YIMMessage message, String sentPath) {
            this.message = message;
            this.sentPath = sentPath;
        }
    }

    private static final YIMService instance = new YIMService();

    private Handler handler;
    private File storeDir;
    private String userId;
    private long lastMessageId;
    private final List<Stored> messages = new ArrayList<>();// in sending order
    private final Map<String, String> passwords = new HashMap<>();// each user's first login's
    private LoginListener loginListener;
    private MessageListener messageListener;
    private ContactListener contactListener;

    public static YIMService getInstance() {
        return instance;
    }

    /**
     * Here appKey, secretKey and serverZone are ignored and 0 is always returned, whereas the
     * YouMe SDK uses them to connect to its service.
     */
    public int init(Context context, String appKey, String secretKey, int serverZone) {
        handler = new Handler(Looper.getMainLooper());
        storeDir = new File(context.getCacheDir(), "yim");
        userId = null;
        lastMessageId = 0;
        messages.clear();
        passwords.clear();
        return SUCCESS;
    }

    public void registerLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void registerMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void registerContactListener(ContactListener listener) {
        contactListener = listener;
    }

    public void registerReconnectListener(ReconnectListener listener) {
        // the connection here never drops, so there is nothing to tell it
    }

    // a user's first login sets its password; a later one with another is refused
    public int login(final String userID, String password, String token) {
        if (userID == null || userID.isEmpty()) {
            return ERR_PARAM;
        }
        if (userID.equals(userId)) {
            return ALREADY_LOGIN;
        }
        passwords.putIfAbsent(userID, String.valueOf(password));
        if (!passwords.get(userID).equals(String.valueOf(password))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginListener.onLogin(userID, ERR_PASSWORD);
                }
            });
            return SUCCESS;
        }
        userId = userID;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loginListener.onLogin(userID, SUCCESS);
            }
        });
        // then what was sent to this user meanwhile
        for (Stored stored : messages) {
            if (!stored.delivered && userID.equals(stored.message.getReceiveID())) {
                arrive(stored);
            }
        }
        return SUCCESS;
    }

    public int logout() {
        if (userId == null) {
            return ERR_NOT_LOGIN;
        }
        userId = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loginListener.onLogout();
            }
        });
        return SUCCESS;
    }

    public void onPause() {
        // nothing runs in the background here
    }

    public void onResume() {
    }

    public MessageSendStatus sendTextMessage(String recvID, int chatType, String text) {
        return send(++lastMessageId, check(recvID), recvID, chatType, TYPE_TEXT, new YIMMessageBodyText(text), null);
    }

    public MessageSendStatus sendCustomMessage(String recvID, int chatType, byte[] content, int size) {
        return send(++lastMessageId, check(recvID), recvID, chatType, TYPE_CUSTOM, new YIMMessageBodyCustom(Arrays.copyOf(content, size)), null);
    }

    // fileType is not read: the extra param tells the recipient what the file is
    public MessageSendStatus sendFile(String recvID, int chatType, String filePath, String extParam, int fileType) {
        long id = ++lastMessageId;
        File copy = new File(storeDir, id + "_" + new File(filePath).getName());
        int error = check(recvID);
        if (error == SUCCESS && !copyFile(new File(filePath), copy)) {
            error = ERR_FILE;
        }
        return send(id, error, recvID, chatType, TYPE_FILE, new YIMMessageBodyFile(copy.getAbsolutePath(), extParam), filePath);
    }

    public int downloadFile(long messageID, final String savePath) {
        final Stored stored = find(messageID);
        if (stored == null || !(stored.message.getMessageBody() instanceof YIMMessageBodyFile)) {
            return ERR_PARAM;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                YIMMessageBodyFile body = (YIMMessageBodyFile) stored.message.getMessageBody();
                int result = copyFile(new File(body.getFileName()), new File(savePath)) ? SUCCESS : ERR_FILE;
                if (result == SUCCESS) {
                    stored.downloadPath = savePath;
                }
                messageListener.onDownload(result, stored.message, savePath);
            }
        });
        return SUCCESS;
    }

    public int downloadAudioMessage(long messageID, String savePath) {
        return downloadFile(messageID, savePath);
    }

    // the start message and up to count - 1 older ones of the chat, oldest first; startMessageID 0
    // starts from the newest (direction is not read: backwards is the only way asked for)
    public int queryHistoryMessage(String targetID, int chatType, long startMessageID, int count, int direction) {
        if (userId == null) {
            return ERR_NOT_LOGIN;
        }
        ArrayList<YIMHistoryMessageBody> list = new ArrayList<>();
        for (Stored stored : messages) {
            YIMMessage message = stored.message;
            if (inHistory(stored) && message.chatType == chatType && peer(message).equals(targetID)
                    && (startMessageID == 0 || message.getMessageID() <= startMessageID)) {
                list.add(new YIMHistoryMessageBody(message, stored.readBy.contains(userId), stored.playedBy.contains(userId), localPath(stored)));
            }
        }
        final YIMHistoryMessage history = new YIMHistoryMessage(newest(list, count));
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageListener.OnQueryHistoryMessage(SUCCESS, history);
            }
        });
        return SUCCESS;
    }

    // everyone the user has chatted with, the latest chat first
    public int getHistoryContact() {
        if (userId == null) {
            return ERR_NOT_LOGIN;
        }
        Map<String, ContactsSessionInfo> contacts = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Stored stored = messages.get(i);
            if (!inHistory(stored)) {
                continue;
            }
            YIMMessage message = stored.message;
            ContactsSessionInfo contact = contacts.get(peer(message));
            if (contact == null) {
                contact = new ContactsSessionInfo();
                contact.strContactID = peer(message);
                contact.iMessageType = message.getMessageType();
                contact.strMessageContent = content(message);
                contact.iCreateTime = message.getCreateTime();
                contacts.put(contact.strContactID, contact);
            }
            if (!stored.readBy.contains(userId) && userId.equals(message.getReceiveID())) {
                contact.iNotReadMsgNum++;
            }
        }
        final ArrayList<ContactsSessionInfo> list = new ArrayList<>(contacts.values());
        handler.post(new Runnable() {
            @Override
            public void run() {
                contactListener.onGetContact(list);
            }
        });
        return SUCCESS;
    }

    // the server's copy of the chat, local deletes don't touch it: the newest maxSearchCount
    // messages created from startTime to endTime (seconds), oldest first; rollType is not read
    public int QuerySessionHistoryMsgFromServer(final String userID, long startTime, long endTime, int rollType, int maxSearchCount) {
        if (userId == null) {
            return ERR_NOT_LOGIN;
        }
        ArrayList<YIMMessage> list = new ArrayList<>();
        for (Stored stored : messages) {
            YIMMessage message = stored.message;
            if (isMine(message) && peer(message).equals(userID)
                    && message.getCreateTime() >= startTime && message.getCreateTime() <= endTime) {
                list.add(message);
            }
        }
        final ArrayList<YIMMessage> result = newest(list, maxSearchCount);
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageListener.OnQuerySessionHistoryMsgFromServer(SUCCESS, userID, result);
            }
        });
        return SUCCESS;
    }

    // removes the chat from the local history, but for the messages kept
    public int deleteSpecifiedHistoryMessage(String targetID, int chatType, long[] keepMessageIDs) {
        if (userId == null) {
            return ERR_NOT_LOGIN;
        }
        Arrays.sort(keepMessageIDs);
        for (Stored stored : messages) {
            YIMMessage message = stored.message;
            if (inHistory(stored) && message.chatType == chatType && peer(message).equals(targetID)
                    && Arrays.binarySearch(keepMessageIDs, message.getMessageID()) < 0) {
                stored.deletedBy.add(userId);
            }
        }
        return SUCCESS;
    }

    public int deleteHistoryMessageByID(long messageID) {
        Stored stored = find(messageID);
        if (stored == null) {
            return ERR_PARAM;
        }
        stored.deletedBy.add(userId);
        return SUCCESS;
    }

    // marks what userID sent to the logged-in user
    public int SetAllMessageRead(String userID, boolean read) {
        if (userId == null) {
            return ERR_NOT_LOGIN;
        }
        for (Stored stored : messages) {
            if (inHistory(stored) && stored.message.getSenderID().equals(userID)
                    && stored.message.getReceiveID().equals(userId)) {
                mark(stored.readBy, read);
            }
        }
        return SUCCESS;
    }

    public int SetMessageRead(long messageID, boolean read) {
        Stored stored = find(messageID);
        if (stored == null) {
            return ERR_PARAM;
        }
        mark(stored.readBy, read);
        return SUCCESS;
    }

    public int SetVoiceMsgPlayed(long messageID, boolean played) {
        Stored stored = find(messageID);
        if (stored == null) {
            return ERR_PARAM;
        }
        mark(stored.playedBy, played);
        return SUCCESS;
    }

    private void mark(Set<String> users, boolean on) {
        if (on) {
            users.add(userId);
        } else {
            users.remove(userId);
        }
    }

    private int check(String recvID) {
        if (userId == null) {
            return ERR_NOT_LOGIN;
        }
        return recvID == null || recvID.isEmpty() ? ERR_PARAM : SUCCESS;
    }

    private MessageSendStatus send(final long id, final int error, String recvID, int chatType, int type, YIMMessageBody body, String sentPath) {
        final YIMMessage message = new YIMMessage(id, type, chatType, userId, recvID, body);
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageListener.onSendMessageStatus(id, error, message.getCreateTime(), false, 0, 0L);
            }
        });
        if (error == SUCCESS) {
            Stored stored = new Stored(message, sentPath);
            messages.add(stored);
            if (recvID.equals(userId)) {
                arrive(stored);
            }
        }
        return new MessageSendStatus(id, error);
    }

    private void arrive(final Stored stored) {
        stored.delivered = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageListener.onRecvMessage(stored.message);
            }
        });
    }

    private boolean isMine(YIMMessage message) {
        return message.getSenderID().equals(userId) || message.getReceiveID().equals(userId);
    }

    // in the logged-in user's local history: sent by them, or received and not deleted
    private boolean inHistory(Stored stored) {
        return !stored.deletedBy.contains(userId) && (stored.message.getSenderID().equals(userId)
                || stored.delivered && stored.message.getReceiveID().equals(userId));
    }

    private Stored find(long messageID) {
        for (Stored stored : messages) {
            if (stored.message.getMessageID() == messageID && inHistory(stored)) {
                return stored;
            }
        }
        return null;
    }

    // the other one in a chat of the logged-in user
    private String peer(YIMMessage message) {
        return message.getSenderID().equals(userId) ? message.getReceiveID() : message.getSenderID();
    }

    private String localPath(Stored stored) {
        if (stored.downloadPath != null && stored.message.getReceiveID().equals(userId)) {
            return stored.downloadPath;
        }
        return stored.message.getSenderID().equals(userId) ? stored.sentPath : null;
    }

    private static String content(YIMMessage message) {
        YIMMessageBody body = message.getMessageBody();
        if (body instanceof YIMMessageBodyText) {
            return ((YIMMessageBodyText) body).getMessageContent();
        } else if (body instanceof YIMMessageBodyCustom) {
            return new String(((YIMMessageBodyCustom) body).getMessageContent());
        }
        return new File(((YIMMessageBodyFile) body).getFileName()).getName();
    }

    private static <T> ArrayList<T> newest(List<T> list, int count) {
        return new ArrayList<>(list.subList(Math.max(0, list.size() - count), list.size()));
    }

    private static boolean copyFile(File from, File to) {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
