/*
 * Holds the SDK's shared state: app identity and settings fixed by the constructor, plus mutable
 * session data such as the token, user and room. setGameList stores the raw game-list JSON text
 * and copies each game's url into an array that haveGameURL searches. Token, LoginRandom and the
 * game-result fields are public and written directly, for example by SchedulerObserver.setToken.
 */
package com.pelbenor.sdk;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK全局数据
 *
 */
public class SDKData {
    private String mGameList = "";
    /**
     * Null until a list parses successfully, and null again after a parse error.
     */
    private String[] mGameURLList = null;

    public String Token = "";
    public String LoginRandom = "";
    public String gameResultData = "";
    public boolean gameResultNetStat = false;
    public boolean gameResultJSStat = false;

    private String mAPPID = "";
    private String mAPPKey = "";
    private int mAppVersion = 0;
    private String mCachePath = "";

    private boolean mIsDebug = false;
    /**
     * Stays -1 until setUID is called.
     */
    private int mUID = -1;
    private String mUserName = "";
    private String mAvatar = "";
    private String mRoomID = "";

    public SDKData(String appID, String appKey, boolean isDebug,String cachePath,int appVersion) {
        mAPPID = appID;
        mAPPKey = appKey;
        mIsDebug = isDebug;
        mCachePath = cachePath;
        mAppVersion = appVersion;
    }

    public void setGameList(String value)
    {
        mGameList = value;
        try {
            JSONObject json = new JSONObject(mGameList);
            int code = json.getInt("code");

            // A non-zero code leaves the previous url array untouched, even though mGameList
            // already holds the new text.
            if (code == 0) {
                JSONArray data = json.getJSONArray("data");
                // The array is reused when the count matches; for example, 3 games followed by 3
                // games reuses it, and every slot is overwritten.
                if (null == mGameURLList || mGameURLList.length != data.length()) {
                    mGameURLList = new String[data.length()];
                }
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject gameInfo = data.getJSONObject(i);
                    mGameURLList[i] = gameInfo.getString("url");
                }
            }
        }catch (JSONException e){
            // Any parse error, even one partway through the loop, drops the whole url list, so
            // later haveGameURL calls return false.
            mGameURLList = null;
        }
    }

    public boolean haveGameURL(String gameURL)
    {
        // An exact, case-sensitive match against the parsed urls; with no parsed list the result
        // is false.
        return null != mGameURLList && (Arrays.asList(mGameURLList).contains(gameURL));
    }

    public String getGameList()
    {
        return mGameList;
    }

    public void setUID(int uid) {
        mUID = uid;
    }

    public int getUID() {
        return mUID;
    }

    public void setUserName(String name) {
        mUserName = name;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getAvatat() {
        return mAvatar;
    }

    public void setRoomID(String id) {
        mRoomID = id;
    }

    public String getRoomID() {
        return mRoomID;
    }

    public String getAppID() {
        return mAPPID;
    }

    public String getAppKey() {
        return mAPPKey;
    }

    public boolean getDebug() {
        return mIsDebug;
    }
    public String getCachePath()
    {
        return mCachePath;
    }
    public int getAppVersion()
    {
        return mAppVersion;
    }
}
