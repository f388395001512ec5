/*
 * Builds flat, string-only message records for a chat plugin from YIM SDK messages, history
 * entries and local send events, and passes them to a registered IReactCache that turns lists into
 * its own objects and emits events. A message being sent is kept in a static id map from its
 * create...Msg call until createSuccedMsg builds its final record and removes it. Received and
 * history messages are mapped by their numeric SDK type: text, custom JSON, image, voice or
 * generic file. setReactCache must be called before any list, contact or emit method, because
 * those methods call the static cache directly and it starts out null.
 */
package com.pelbenor.sdk.plugin.vsgogoimplugin;

import android.util.Log;

import com.pelbenor.sdk.plugin.vsgogoimplugin.util.FileUtil;
import com.pelbenor.sdk.plugin.vsgogoimplugin.util.ImageUtil;
import com.alvivan.imsdk.ContactsSessionInfo;
import com.alvivan.imsdk.YIMHistoryMessageBody;
import com.alvivan.imsdk.YIMMessage;
import com.alvivan.imsdk.YIMMessageBodyCustom;
import com.alvivan.imsdk.YIMMessageBodyFile;
import com.alvivan.imsdk.YIMMessageBodyText;
import com.alvivan.imsdk.YIMService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageObject {
    public String msgId;
    public String msgType;// text/image/voice/game/yuegame/receive_event/unknown_file
    public String fromUser;
    public String targetUser;
    public String status;// send_going/send_failed/send_succed/receive_event
    public String timeString;
    public String content;
    /**
     * Set to "0" when the current user sent the message and "1" when someone else did; the
     * send-side factories always use "0" and the received-message factories always use "1".
     */
    public String isOutGoing;// 1/0
    /**
     * Only createMessageList reads the SDK read flag; every other factory leaves this default of
     * "0".
     */
    public String isRead = "0";// 1/0
    public String avatar;
    /**
     * Type-specific string attributes such as duration, path, url or image size; null for text
     * messages, and some keys are present with null values.
     */
    public Map<String, String> extend;

    /**
     * Messages created on the send path, keyed by their SDK message id as a string, held until
     * createSuccedMsg consumes them; entries whose result never arrives stay in the map.
     */
    private static Map<String,MessageObject> idMsgObjMap=new HashMap<String,MessageObject>(20);

    /**
     * Receiver for every list conversion and emitted event in this class; it is null until
     * setReactCache is called.
     */
    private  static IReactCache reactCache;
    public static void setReactCache(IReactCache cache){
        reactCache = cache;
    }

    /**
     * Records a game message the local user has just started sending, with url, name and icon
     * copied from the JSON payload, and registers it so createSuccedMsg can complete it later.
     */
    public static MessageObject createGoingGameMsg(YIMService.MessageSendStatus messageSendStatus, String userId, String targetUserId,JSONObject data) {
        MessageObject messageObj = new MessageObject();

        messageObj.msgId = "" + messageSendStatus.getMessageId();
        messageObj.msgType = "game";
        messageObj.fromUser = userId;
        messageObj.targetUser = targetUserId;
        messageObj.status = "send_going";// send message status
        messageObj.timeString = ""+System.currentTimeMillis();
        messageObj.content = "";
        messageObj.isOutGoing="0";

        messageObj.extend = new HashMap<String, String>(7);
        // The three keys are read in order; if one is missing, the JSONException is only printed,
        // so keys read before it stay in extend and later ones are absent.
        try {
            messageObj.extend.put("url", data.getString("url"));
            messageObj.extend.put("name", data.getString("name"));
            messageObj.extend.put("icon", data.getString("icon"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Without this registration createSuccedMsg would return null for this id.
        idMsgObjMap.put(messageObj.msgId,messageObj);
        return messageObj;
    }

    /**
     * Same as createGoingGameMsg, including the partial fill on a missing key, but tagged
     * "yuegame".
     */
    public static MessageObject createYueGameMsg(YIMService.MessageSendStatus messageSendStatus, String userId, String targetUserId, JSONObject data) {
        MessageObject messageObj = new MessageObject();

        messageObj.msgId = "" + messageSendStatus.getMessageId();
        messageObj.msgType = "yuegame";
        messageObj.fromUser = userId;
        messageObj.targetUser = targetUserId;
        messageObj.status = "send_going";// send message status
        messageObj.timeString = ""+System.currentTimeMillis();
        messageObj.content = "";
        messageObj.isOutGoing="0";

        messageObj.extend = new HashMap<String, String>(7);
        try {
            messageObj.extend.put("url", data.getString("url"));
            messageObj.extend.put("name", data.getString("name"));
            messageObj.extend.put("icon", data.getString("icon"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        idMsgObjMap.put(messageObj.msgId,messageObj);
        return messageObj;
    }

    /**
     * Wraps an incoming event payload as a message whose type and status are both "receive_event",
     * keeping eventType and eventData in extend.
     */
    public static MessageObject createReceiveEventMsg(String msgId, String fromUser, String targetUser, JSONObject data) {
        MessageObject messageObj = new MessageObject();

        // String concatenation turns a null msgId into the text "null" instead of throwing.
        messageObj.msgId = "" + msgId;
        messageObj.msgType = "receive_event";
        messageObj.fromUser = fromUser;
        messageObj.targetUser = targetUser;
        messageObj.status = "receive_event";
        messageObj.timeString = ""+System.currentTimeMillis();
        messageObj.content = "";
        messageObj.isOutGoing="0";

        messageObj.extend = new HashMap<String, String>(7);
        try {
            messageObj.extend.put("eventType", data.getString("eventType"));
            messageObj.extend.put("eventData", data.getString("eventData"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Event messages are not put in the pending map, so createSuccedMsg returns null for their
        // ids.
        return messageObj;
    }

    /**
     * Records an outgoing voice message; duration and the local recording path are stored as
     * given, and url and thumbPath stay null.
     */
    public static MessageObject createGoingAudioMsg(YIMService.MessageSendStatus messageSendStatus, String userId, String Avatar, String targetUserId, String localPath, String duration) {
        MessageObject messageObj = new MessageObject();

        messageObj.msgId = "" + messageSendStatus.getMessageId();
        messageObj.msgType = "voice";
        messageObj.fromUser = userId;
        messageObj.targetUser = targetUserId;
        messageObj.status = "send_going";// send message status
        messageObj.timeString = ""+System.currentTimeMillis();
        messageObj.content = "";
        messageObj.isOutGoing="0";
        messageObj.avatar = Avatar;

        messageObj.extend = new HashMap<String, String>(4);
        messageObj.extend.put("duration", duration);
        messageObj.extend.put("path", localPath);
        messageObj.extend.put("thumbPath", null);
        messageObj.extend.put("url", null);
        idMsgObjMap.put(messageObj.msgId,messageObj);
        return messageObj;
    }

    /**
     * Records an outgoing image using the ImageInfo supplied by the caller; the same file path
     * fills both path and thumbPath, and url stays null until a later step sets it.
     */
    public static MessageObject createGoingImageMsg(YIMService.MessageSendStatus messageSendStatus, String userId, String Avatar, String targetUserId, ImageUtil.ImageInfo imageInfo) {
        MessageObject messageObj = new MessageObject();

        messageObj.msgId = "" + messageSendStatus.getMessageId();
        messageObj.msgType = "image";
        messageObj.fromUser = userId;
        messageObj.targetUser = targetUserId;
        messageObj.status = "send_going";
        messageObj.timeString = ""+System.currentTimeMillis();
        messageObj.content = "";
        messageObj.isOutGoing="0";
        messageObj.avatar = Avatar;

        messageObj.extend = new HashMap<String, String>(7);
        messageObj.extend.put("imageWidth", "" + imageInfo.width);
        messageObj.extend.put("imageHeight", "" + imageInfo.height);
        messageObj.extend.put("displayName", imageInfo.displayName);
        messageObj.extend.put("url", null);
        messageObj.extend.put("path", imageInfo.filePath);
        messageObj.extend.put("thumbPath", imageInfo.filePath);
        idMsgObjMap.put(messageObj.msgId,messageObj);
        return messageObj;
    }

    /**
     * Turns a pending outgoing message into its final record once the SDK reports a result:
     * errorNo 0 gives "send_succed", anything else gives "send_failed". For example, id 42 created
     * by createGoingTextMsg and reported with errorNo 0 comes back as a text record with status
     * "send_succed".
     */
    public static MessageObject createSuccedMsg(long messageId,int errorNo) {
        String iniMsgId = ""+messageId;
        MessageObject messageObj = new MessageObject();
        // Unknown ids, or ids already completed, yield null, so callers must check the result.
        if(idMsgObjMap.containsKey(iniMsgId)){
            MessageObject iniMsgObj = idMsgObjMap.get(iniMsgId);
            messageObj.msgId =iniMsgObj.msgId;
            messageObj.msgType =iniMsgObj.msgType;
            messageObj.fromUser =iniMsgObj.fromUser;
            messageObj.targetUser =iniMsgObj.targetUser;
            if(errorNo==0) {
                messageObj.status = "send_succed";
            }else{
                messageObj.status = "send_failed";
            }
            // The original local send time is kept rather than the time of the result; avatar is
            // not copied, so it is null on the returned record.
            messageObj.timeString =iniMsgObj.timeString;
            messageObj.content =iniMsgObj.content;
            messageObj.isOutGoing="0";

            // The extend map is shared by reference with the pending record, not copied.
            messageObj.extend =iniMsgObj.extend;
            // Removing the entry makes a second result for the same id return null.
            idMsgObjMap.remove(iniMsgId);
        }else{
            messageObj = null;
        }
        return messageObj;
    }

    /**
     * Builds a record for a received voice message whose audio file is already at localPath.
     */
    public static MessageObject createRevicedVoiceMsg(YIMMessage message, String localPath, String Avatar) {
        MessageObject messageObj = new MessageObject();

        messageObj.msgId = "" + message.getMessageID();
        messageObj.fromUser = message.getSenderID();
        messageObj.targetUser = message.getReceiveID();
        messageObj.status = "send_succed";// send message status
        messageObj.timeString = ""+message.getCreateTime();
        messageObj.isOutGoing="1";
        messageObj.msgType = "voice";
        messageObj.content = "";
        messageObj.avatar = Avatar;

        messageObj.extend = new HashMap<String, String>(4);
        // Any exception thrown by FileUtil.getAudioDuration is not caught here and propagates to
        // the caller.
        messageObj.extend.put("duration", ""+FileUtil.getAudioDuration(localPath));
        messageObj.extend.put("path", localPath);
        messageObj.extend.put("thumbPath", null);
        messageObj.extend.put("url", null);
        return messageObj;
    }

    /**
     * Builds a received image record from the ImageInfo that ImageUtil.getScaledImageFile returns
     * for the downloaded file, with that file path used for both path and thumbPath.
     */
    public static MessageObject createRevicedImageMsg(YIMMessage message, String localPath, String Avatar) {
        MessageObject messageObj = new MessageObject();

        messageObj.msgId = "" + message.getMessageID();
        messageObj.fromUser = message.getSenderID();
        messageObj.targetUser = message.getReceiveID();
        messageObj.status = "send_succed";// send message status
        messageObj.timeString = ""+message.getCreateTime();
        messageObj.isOutGoing="1";
        messageObj.msgType = "image";
        messageObj.content = "";
        messageObj.avatar = Avatar;

        ImageUtil.ImageInfo imageInfo = ImageUtil.getScaledImageFile(localPath);

        messageObj.extend = new HashMap<String, String>(7);
        messageObj.extend.put("imageWidth", "" + imageInfo.width);
        messageObj.extend.put("imageHeight", "" + imageInfo.height);
        messageObj.extend.put("displayName", imageInfo.displayName);
        messageObj.extend.put("url", null);
        messageObj.extend.put("path", imageInfo.filePath);
        messageObj.extend.put("thumbPath", imageInfo.filePath);

        return messageObj;
    }

    /**
     * Converts a live received message. SDK type 1 becomes a text record; type 2 carries a JSON
     * object whose keys are spread into msgType and extend.
     */
    public static MessageObject createRevicedMsg(YIMMessage message,String Avatar) {

        MessageObject mo = new MessageObject();

        mo.msgId = "" + message.getMessageID();
        mo.fromUser = message.getSenderID();
        mo.targetUser = message.getReceiveID();
        mo.status = "send_succed";// send message status
        mo.timeString = ""+message.getCreateTime();
        mo.isOutGoing="1";
        mo.avatar = Avatar;

        // Types other than 1 and 2 fall through both branches and leave msgType, content and
        // extend null.
        int msgType = message.getMessageType();

        if (msgType == 1) {
            mo.msgType = "text";
            YIMMessageBodyText messageBodyText = (YIMMessageBodyText) message
                    .getMessageBody();

            mo.content = messageBodyText.getMessageContent();
            mo.extend = null;

        } else if (msgType == 2) {
            mo.content = "";

            YIMMessageBodyCustom customMessage = (YIMMessageBodyCustom) message.getMessageBody();
            // The custom body bytes are decoded with the platform default charset before parsing.
            String jsonStr = new String(customMessage.getMessageContent());
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // For example, a body holding the type key set to "game" and "url" set to "u"
                // gives msgType "game" and extend {url=u}; if the type key is absent, msgType
                // stays null.
                mo.extend = new HashMap<String, String>(jsonObj.length());
                Iterator<String> keys = jsonObj.keys();
                // the message type key sets msgType, every other key goes into extend
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObj.getString(key);
                    if (key.equals(MessageConstant.MESSAGE_KEY_MESSAGE_TYPE)) {
                        mo.msgType = value;
                    } else {
                        mo.extend.put(key, value);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                // Invalid JSON makes the whole conversion return null instead of a partly filled
                // record.
                mo=null;
            }
        }
        return mo;
    }

    /**
     * Placeholder for a voice entry with no local file: duration "0" and every path-like key null,
     * so the entry is still listed.
     */
    private static void mapNullPathVoiceMessageObj(MessageObject messageObj) {
        messageObj.content = "";
        messageObj.msgType = "voice";
        messageObj.extend = new HashMap<String, String>(4);
        messageObj.extend.put("duration", "0");
        messageObj.extend.put("path", null);
        messageObj.extend.put("thumbPath", null);
        messageObj.extend.put("url", null);
    }

    /**
     * Placeholder for an image entry with no usable file: size 0 by 0 and every name and path key
     * null.
     */
    private static void mapNullPathImageMessageObject(MessageObject messageObj){
        messageObj.content = "";
        messageObj.msgType = "image";
        messageObj.extend = new HashMap<String, String>(7);
        messageObj.extend.put("imageWidth", "" + 0);
        messageObj.extend.put("imageHeight", "" + 0);
        messageObj.extend.put("displayName", null);
        messageObj.extend.put("url", null);
        messageObj.extend.put("path", null);
        messageObj.extend.put("thumbPath", null);
    }

    // returns true when the voice file could not be read
    private static boolean mapVoiceMessageObj(MessageObject messageObj, boolean isPlayed, String path) {
        // Starts as unhandled so that a failed duration read reports true to the caller and leaves
        // the record's type, content and extend untouched.
        long audioDuration = 0;
        boolean unhandled = true;

        // A null or empty path is not treated as a failure; it produces the null-path placeholder
        // and reports false.
        if(path!=null && !path.isEmpty()){
            try {
                audioDuration = FileUtil.getAudioDuration(path);
                unhandled = false;
            } catch (Exception e) {
                unhandled = true;
            }
            if(!unhandled) {
                messageObj.content = "";
                messageObj.msgType = "voice";
                messageObj.extend = new HashMap<String, String>(4);
                messageObj.extend.put("duration", "" + audioDuration);
                messageObj.extend.put("path", path);
                messageObj.extend.put("thumbPath", null);
                messageObj.extend.put("url", null);
                // The isplayed flag is only written when the file was read, so the null-path
                // placeholder has no such key.
                messageObj.extend.put("isplayed", isPlayed ? "1" : "0");
            }
        }else{
            mapNullPathVoiceMessageObj(messageObj);
            unhandled = false;
        }

        return unhandled;
    }

    /**
     * Converts stored history entries into records and hands the kept ones to reactCache. Custom
     * (type 2) entries are dropped; text, image, voice and file entries are mapped; any entry
     * still unhandled after mapping is logged and left out of the result.
     */
    public static Object createMessageList(String targetUserId, List<YIMHistoryMessageBody> messagebodylist) {
        boolean unhandled = true;

        int msgCount = messagebodylist.size();
        List<MessageObject> messageObjs = new ArrayList<MessageObject>(msgCount);

        for (int i = 0; i < msgCount; i++) {
            YIMHistoryMessageBody message = messagebodylist.get(i);
            String msgId = "" + message.getMessageID();
            // An entry whose message id, written as a string, equals targetUserId is left out of
            // the result.
            if(msgId.equals(targetUserId)){
                continue;
            }

            int msgType = message.getMessageType();

            if(msgType==2){
                continue;
            }

            MessageObject messageObj = new MessageObject();
            messageObj.msgId = "" + message.getMessageID();
            messageObj.fromUser = message.getSenderID();
            messageObj.targetUser = message.getReceiveID();
            messageObj.status = "send_succed";// send message status
            messageObj.timeString = ""+message.getCreateTime();
            // Only this history path copies the SDK read state; the other factories keep "0".
            messageObj.isRead =message.getIsRead()?"1":"0";

            if(messageObj.fromUser.equals(ImService.getInstance().getUserId())){
                messageObj.isOutGoing="0";
            }else{
                messageObj.isOutGoing="1";
            }

            // Reset for each entry so a previous entry's outcome cannot decide whether this one is
            // kept.
            unhandled = true;

            // file messages whose param names image or voice are handled as that type
            if(msgType==7){
                // This remap must come before the type checks below: an entry moved to 4 or 5 is
                // then mapped as an image or voice and skips the generic file branch, while any
                // other param keeps type 7.
                String param = message.getParam();
                if(param.equals("image")){
                    msgType = 4;
                }else if(param.equals("voice")){
                    msgType = 5;
                }
            }

            if (msgType == 1) {
                messageObj.content = message.getText();
                messageObj.msgType = "text";
                unhandled = false;
            }

            // With a non-null path the image is built from ImageInfo and unhandled is cleared, so
            // the following check only fires for a null path and writes the placeholder.
            if(msgType == 4){
                String path = message.getLocalPath();
                if(path!=null){
                    unhandled = false;
                    messageObj.content = "";
                    messageObj.msgType = "image";
                    ImageUtil.ImageInfo imageInfo = ImageUtil.getScaledImageFile(path);
                    messageObj.extend = new HashMap<String, String>(7);
                    messageObj.extend.put("imageWidth", "" + imageInfo.width);
                    messageObj.extend.put("imageHeight", "" + imageInfo.height);
                    messageObj.extend.put("displayName", imageInfo.displayName);
                    messageObj.extend.put("url", null);
                    messageObj.extend.put("path", imageInfo.filePath);
                    messageObj.extend.put("thumbPath", imageInfo.filePath);
                }
                if(path==null ||unhandled){
                    unhandled = false;
                    mapNullPathImageMessageObject(messageObj);
                }
            }

            // Only type 7 entries whose param was neither "image" nor "voice" reach here; they
            // become "unknown_file" records holding just the local path, which may be null.
            if(msgType == 7) {
                unhandled = true;
                String path = message.getLocalPath();
                unhandled = false;
                messageObj.content = "";
                messageObj.msgType = "unknown_file";
                messageObj.extend = new HashMap<String, String>(1);
                messageObj.extend.put("path", path);
            }

            // The stored played flag is passed through, and the helper's result decides whether
            // the entry is kept: an unreadable file drops it, while a missing path keeps a
            // placeholder.
            if(msgType == 5){
                String path = message.getLocalPath();
                unhandled = mapVoiceMessageObj(messageObj,message.getIsPlayed(),path);
            }

            // Types other than 1, 4, 5 and 7, and voice files whose duration could not be read,
            // end up here and are logged instead of returned.
            if(unhandled){
                Log.e("--getDebug HistoryMsg","unhandle type: "+msgType);
            }else {
                messageObjs.add(messageObj);
            }
        }

        // The list may be empty when every entry was skipped or dropped.
        return reactCache.createMessageList(messageObjs);
    }

    /**
     * Same mapping as createMessageList for live session messages, except that the file path comes
     * from the file body's name and a type 7 file is classified by FileUtil.isImageFile instead of
     * a param. isRead is not read and stays "0".
     */
    public static Object createSessionHistoryMessageList(String userID, ArrayList<YIMMessage> messagebodylist) {
        int msgCount = messagebodylist.size();
        List<MessageObject> messageObjs = new ArrayList<MessageObject>(msgCount);

        for (int i = 0; i < msgCount; i++) {
            YIMMessage message = messagebodylist.get(i);

            boolean unhandled = true;
            int msgType = message.getMessageType();

            // Custom (type 2) messages are skipped, as in createMessageList.
            if(msgType==2){
                continue;
            }

            MessageObject messageObj = new MessageObject();
            messageObj.msgId = "" + message.getMessageID();
            messageObj.fromUser = message.getSenderID();
            messageObj.targetUser= message.getReceiveID();
            messageObj.status = "send_succed";// send message status
            messageObj.timeString = "" +message.getCreateTime();

            if(messageObj.fromUser.equals(ImService.getInstance().getUserId())){
                messageObj.isOutGoing="0";
            }else{
                messageObj.isOutGoing="1";
            }

            unhandled = true;

            if (msgType == 1) {
                YIMMessageBodyText messageBodyText = (YIMMessageBodyText) message.getMessageBody();
                messageObj.content = messageBodyText.getMessageContent();
                messageObj.msgType = "text";
                unhandled = false;
            }

            if(msgType == 4){
               YIMMessageBodyFile fileBody = (YIMMessageBodyFile)message.getMessageBody();
               // The file body's name is used as the local file path for the image.
               String path = fileBody.getFileName();
               if(path!=null){
                   unhandled  = false;
                   messageObj.content = "";
                   messageObj.msgType = "image";
                   ImageUtil.ImageInfo imageInfo = ImageUtil.getScaledImageFile(path);
                   messageObj.extend = new HashMap<String, String>(7);
                   messageObj.extend.put("imageWidth", "" + imageInfo.width);
                   messageObj.extend.put("imageHeight", "" + imageInfo.height);
                   messageObj.extend.put("displayName", imageInfo.displayName);
                   messageObj.extend.put("url", null);
                   messageObj.extend.put("path", imageInfo.filePath);
                   messageObj.extend.put("thumbPath", imageInfo.filePath);
               }
               if(path==null ||unhandled){
                   unhandled = false;
                   mapNullPathImageMessageObject(messageObj);
               }
            }

            // A generic file with no name gets the image placeholder; with a name it is mapped as
            // an image when FileUtil.isImageFile accepts it and otherwise as voice.
            if(msgType == 7) {
                YIMMessageBodyFile fileBody = (YIMMessageBodyFile)message.getMessageBody();
                String path = fileBody.getFileName();
                if(path==null) {
                    unhandled = false;
                    mapNullPathImageMessageObject(messageObj);
                }else {
                    if (FileUtil.isImageFile(path)) {
                        unhandled = false;
                        messageObj.content = "";
                        messageObj.msgType = "image";
                        ImageUtil.ImageInfo imageInfo = ImageUtil.getScaledImageFile(path);
                        messageObj.extend = new HashMap<String, String>(7);
                        messageObj.extend.put("imageWidth", "" + imageInfo.width);
                        messageObj.extend.put("imageHeight", "" + imageInfo.height);
                        messageObj.extend.put("displayName", imageInfo.displayName);
                        messageObj.extend.put("url", null);
                        messageObj.extend.put("path", imageInfo.filePath);
                        messageObj.extend.put("thumbPath", imageInfo.filePath);
                    } else {
                        // Every non-image file is handed to the voice mapper with isPlayed false,
                        // so a file whose duration cannot be read is logged and dropped.
                        unhandled = mapVoiceMessageObj(messageObj,false,path);
                    }
                }
            }

            // The played state is always passed as false on this path, so isplayed is "0" for
            // every mapped voice record.
            if(msgType == 5){
                YIMMessageBodyFile fileBody = (YIMMessageBodyFile)message.getMessageBody();
                String path = fileBody.getFileName();
                unhandled = mapVoiceMessageObj(messageObj,false,path);
            }

            if(unhandled){
                Log.e("--getDebug","sessionHistory unhandle type: "+msgType);
            }else {
                messageObjs.add(messageObj);
            }
        }

        // Results go through the same cache conversion as createMessageList.
        return reactCache.createMessageList(messageObjs);
    }

    /**
     * Lets callers that already hold records use the same cache conversion; it needs setReactCache
     * first.
     */
    public static Object createMessageListFromMsgObjList(List<MessageObject> messageObjs) {
        return reactCache.createMessageList(messageObjs);
    }

    /**
     * Passes SDK contact sessions straight to the cache, with no mapping in this class.
     */
    public static Object createContactList(ArrayList<ContactsSessionInfo> contactslist) {
        return reactCache.createContactList(contactslist);
    }

    /**
     * Records an outgoing text message with no extend map and registers it so createSuccedMsg can
     * later copy its content and mark the result.
     */
    public static MessageObject createGoingTextMsg(YIMService.MessageSendStatus messageSendStatus, String userId, String Avatar, String targetUserId, String content) {
        MessageObject messageObj = new MessageObject();

        messageObj.msgId = "" + messageSendStatus.getMessageId();
        messageObj.msgType = "text";
        messageObj.fromUser = userId;
        messageObj.targetUser = targetUserId;
        messageObj.status = "send_going";
        messageObj.timeString = ""+System.currentTimeMillis();
        messageObj.content = content;
        messageObj.isOutGoing = "0";
        messageObj.extend = null;
        messageObj.avatar = Avatar;
        // A second create call with the same message id replaces the earlier pending record.
        idMsgObjMap.put(messageObj.msgId,messageObj);
        return  messageObj;
    }

    /**
     * Forwards an event key and payload to the registered cache; it throws NullPointerException if
     * setReactCache was never called.
     */
    public static void emit(String key, Object data) {
        reactCache.emit(key,data);
    }
}
