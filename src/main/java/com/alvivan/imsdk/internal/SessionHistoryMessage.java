/*
 * Gson-mapped history payload for one user, read from the JSON keys MessageList and UserID.
 */
package com.alvivan.imsdk.internal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionHistoryMessage {
    @SerializedName("MessageList")
    public ArrayList<RecvMessage> messageList;

    @SerializedName("UserID")
    public String userID;
}
