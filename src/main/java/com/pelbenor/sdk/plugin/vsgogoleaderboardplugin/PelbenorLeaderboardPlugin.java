/*
 * Exposes the gift-ranking leaderboard over HTTP: onOpen announces the leaderboard as open through
 * nSwitch, and getAllUserGiftRank posts the session token and hands either the server's raw reply
 * or a fixed failure JSON to the caller's IResult.
 */
package com.pelbenor.sdk.plugin.vsgogoleaderboardplugin;

import android.util.Log;

import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.leaderboard.LeaderboardEvent;
import com.pelbenor.sdk.leaderboard.PelbenorLeaderboardBase;

import java.util.TreeMap;

public class PelbenorLeaderboardPlugin extends PelbenorLeaderboardBase {
    private final static String TAG = "PelbenorLeaderboardPlugin";

    private String PELBENOR_SERVER_URL = "https://test.wan.gamecenter.example/";

    /**
     * 取得的送礼排行榜
     */
    private String GET_ALL_USER_GITFTRANK = PELBENOR_SERVER_URL + "User.getAllUserGiftRank";

    @Override
    public void onOpen() {
        try
        {
            // Any exception from sending the event is only logged, so opening never throws to the
            // caller.
            nSwitch(new LeaderboardEvent(true));
        }
        catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }
    }

    @Override
    public void getAllUserGiftRank(final IResult callback) {
        // Without an HTTP client the caller still gets an answer: the same failure JSON that a
        // failed request produces.
        if(getHTTP() == null)
        {
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap map = new TreeMap<String, String>();
        // The token comes from the shared SDK data, so the ranking request carries whatever
        // session that data currently holds.
        map.put("token", getSDKData().Token);

        getHTTP().POST(GET_ALL_USER_GITFTRANK, map, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getAllUserGiftRank：" + req);

                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getAllUserGiftRank：" + response);

                callback.call(response);
            }
        });
    }
}
