/*
 * Fixes how leaderboard modules handle a switch request: only a LeaderboardEvent is accepted and
 * posted unchanged on the default EventBus, while any other object raises an exception.
 */
package com.pelbenor.sdk.leaderboard;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

public abstract class PelbenorLeaderboardBase extends PelbenorModuleBase implements IPelbenorLeaderboard {
    @Override
    protected final void nSwitch(Object param) throws Exception {
        if (!(param instanceof LeaderboardEvent)) {
            throw new Exception("Leaderboard Module nSwitch must set a LeaderboardEvent Object");
        }

        EventBus.getDefault().post(param);
    }
}
