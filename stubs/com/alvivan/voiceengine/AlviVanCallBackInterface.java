/*
 * Stand-in for the YouMe voice engine: the callback the engine reports its events through
 * (set with api.SetCallback).
 */
package com.alvivan.voiceengine;

public interface AlviVanCallBackInterface {
    void onEvent(int eventType, int iErrorcode, String channelID, Object param1);

    void onMemberChange(String channelID, MemberChange[] changeList, boolean isUpdate);

    void onBroadcast(int broadcastType, String channelID, String param1, String param2, String content);

    void onRequestRestAPI(int requestID, int errorCode, String queryParam, String resultJsonStr);
}
