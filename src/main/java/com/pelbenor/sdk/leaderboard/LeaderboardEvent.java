package com.pelbenor.sdk.leaderboard;

//LeaderBoard Module change , use this Event
public class LeaderboardEvent {
    /**
     * Posted on EventBus by PelbenorLeaderboardBase.nSwitch. mIsOpen carries the requested switch
     * state.
     */
    private boolean mIsOpen = false;

    public LeaderboardEvent(boolean param) {
        mIsOpen = param;
    }

    public boolean getIsOpen() {
        return mIsOpen;
    }
}
