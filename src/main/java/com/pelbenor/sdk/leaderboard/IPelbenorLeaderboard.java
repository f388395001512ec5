package com.pelbenor.sdk.leaderboard;

import com.pelbenor.sdk.IResult;

/**
 * Implemented by PelbenorLeaderboardBase. The rank result is delivered only through the IResult
 * argument.
 */
public interface IPelbenorLeaderboard {
    /*
    * function: get rank
    * */
    void getAllUserGiftRank(IResult iCallBackExecutor);
}
