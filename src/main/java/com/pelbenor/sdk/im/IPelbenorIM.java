package com.pelbenor.sdk.im;

import com.pelbenor.sdk.IResult;

/**
 * Implemented by PelbenorIMBase. Results come back only through the IResult argument. Methods
 * without one, such as startSession and the send calls, return nothing to the caller. In
 * startSessionEx, option is passed as a String even though its doc describes true and false. The
 * start and end message IDs only apply when option is true. The start ID is included and the end
 * ID is excluded.
 */
public interface IPelbenorIM {
    /*
    * function:IM module login api
    * parameter:
    *   userID: user unique identity
    *   sig   : user sign
    *   iCallBackExecutor: deal param
    * */
    void login(String appID,String userID, String sig, IResult iCallBackExecutor);

    /*
    *  function:IM module Logout callback
    *  parameter:
    *       iCallBackExecutor: deal param
    * */
    void logout(IResult iCallBackExecutor);

    /*
    * function: start session
    * parameter:
    *       sessionName: session name
    *       startMsgID: 起始消息(包含) 在续拉消息时可用到
    *       EndMsgID:   结束消息ID(不包含) 在续拉消息时可用到
    * */
    void startSession(String sessionName,String startMsgID,String endMsgID);

    /*
    *function :start session module
    * parameter:
    *   sessionName: session name
    *   startMsgID: 起始消息(包含) 在续拉消息时可用到
    *   EndMsgID:   结束消息ID(不包含) 在续拉消息时可用到
    *   option:     false-session不默认拉取历史消息  true-session默认拉取历史消息
    *   startMsgID和endMsgID只在option=true时候生效
    * */
    void startSessionEx(String sessionName,String startMsgID,String endMsgID,String option);

    /*
    * function: stop session
    * */
    void stopSession();

    /*
    * function: send text message
    * parameter: text
    * */
    void sendTextMessage(String text);

    /*
    * function:send image
    * parameter:filePath: image path
    *           respData:extra data
    * */
    void sendImageMessage(String filePath, String respData);

    /*
    * function:send audio message
    * parameter:filePath: audio path
    *           duration: audio duration
    * */
    void sendAudioMessage(String filePath, String duration);

    /*
    * function: send game message
    * parameter:
    *      sessionName : session id
    *      type :type message type yue'-event small addon
    *      content: value
    * */
    void sendGameMessage(String sessionName,String type,String content);

    /*
    * function :send yuegame message
    * sessionName :session id
    * type  event：game_invite;game_accept;game_refuse;game_finish;
    * content {"gameId":"...","anchorId":"...","supplier":"hibo"}
    * */
    void sendYueGameMessage(String sessionName,String type,String content);

    /*
    * function:clear message data
    * parameter: type: clear type
    * */
    void clearMsgDetail(int type, IResult iCallBackExecutor);

    /*
    * function:send event message
    * parameter:
    *       sessionName: session name
    *       type :event
    *       content : value
    * */
    void sendEventToMessage(String sessionName, String type, String content);

    /*
    * function:set message  read
    * parameter:
    *       messageID: message id
    *       isReport:  server whether is report
    * */
    void setMessageRead(String messageID,boolean isReport,IResult iCallBackExecutor);


    /*
    * function:delete history message
    * parameter: groupID
    * */
    void deleteHistoryMessageByID(String groupID);

    /*
     * function:delete specified history message
     * parameter: sessionName and callback
     * */
    void deleteSpecifiedHistoryMessage(String sessionName, IResult iCallBackExecutor);

    /*
    * function:query Session History Message From Server
    * parameter: sessionName: session name  befor falg : time  history_message_id_min: history msg ID
    *           history_message_id_max
    * */
    void querySessionHistoryMsgFromServer(String history_message_session_id, String history_message_time, String history_message_id_min, int history_message_id_max, int num, IResult iCallBackExecutor);

    /*
    * function: query message list
    * parameter:history_message_groupID
    * */
    void queryMessageListEx(String history_message_groupID, int history_message_index, IResult iCallBackExecutor);


    /*
    * function: get new message contact list
    *
    * */
    void queryContactList(IResult iCallBackExecutor);


    /*
    * function:voice message have listened finish
    * parameter: messageID, readStatus and callback
    * */
    void setVoicMsgPlayed(String messageID,boolean read,IResult iCallBackExecutor);

    /*
    * function:setAllMessageReaded
    * parameter: groupID, isReport and callback
    * */
    void setAllMessageRead(String groupID,boolean isReport,IResult iCallBackExecutor);
}
