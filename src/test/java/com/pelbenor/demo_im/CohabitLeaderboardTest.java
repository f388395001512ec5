/*
 * Logs a demo user in and calls each cohabit method, the leaderboard's gift rank and the main
 * module's friend PK record, checking the request the server got and the answer JS got for each.
 */
package com.pelbenor.demo_im;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorCohabitModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLeaderboardModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Cohabit, leaderboard and the friend PK record through the demo, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class CohabitLeaderboardTest extends ServerCalls {
    @Test
    public void cohabitLeaderboardAndFriendPkRecordReachTheServerAndAnswerJs() throws Exception {
        logIn("13800002003");
        RNPelbenorCohabitModule cohabit = demo.module("RNPelbenorCohabit");
        Demo.Answer a;

        cohabit.getLists(2, a = new Demo.Answer());
        assertServed("Cohabit.getLists", "id=2", a);
        cohabit.tease(10077, a = new Demo.Answer());
        assertServed("Cohabit.tease", "uid=10077", a);
        cohabit.remove(10077, a = new Demo.Answer());
        assertServed("Cohabit.remove", "uid=10077", a);
        cohabit.teaseInfo(10077, a = new Demo.Answer());
        assertServed("Cohabit.teaseInfo", "uid=10077", a);
        // selectUser(3, 20) is listed as ts=20, uid=3, sorted by name.
        cohabit.selectUser(3, 20, a = new Demo.Answer());
        assertServed("Cohabit.selectUser", "ts=20, uid=3", a);

        // The leaderboard call takes no token.
        demo.<RNPelbenorLeaderboardModule>module("RNPelbenorLeaderboard").getAllUserGiftRank(a = new Demo.Answer());
        assertServed("User.getAllUserGiftRank", "", a);

        // The record is sent without the token.
        demo.<RNPelbenorModule>module("RNPelbenor").GetFriendPKRecord(uid, 10077, 1765900000, 1765990000, a = new Demo.Answer());
        // This answer is checked directly: code 0, and data equal to the parameters the server
        // received, which carry the uid from the login and the other three arguments under their
        // own names.
        JSONObject answered = json(a);
        assertEquals("{endTime=1765990000, startTime=1765900000, uid=" + uid + ", userId=10077}", sent("api/getMessage").toString());
        assertEquals(0, answered.getInt("code"));
        assertEquals(new JSONObject(sent("api/getMessage")).toString(), answered.getJSONObject("data").toString());
    }
}
