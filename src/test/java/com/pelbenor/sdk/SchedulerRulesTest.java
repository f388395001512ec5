/*
 * Feeds login, user, PK and IM events straight into PelbenorScheduler's handlers and records what
 * SchedulerObserver reports to the app-system notifier. A successful login brings phase 1, and
 * each plugin event reports an open or a close. Phase 2 is reported only after PK opens to
 * complete the set with user and IM. A logout and the closes that follow let the next login start
 * the phases again.
 */
package com.pelbenor.sdk;

import com.pelbenor.sdk.app.IPelbenorAppSystem;
import com.pelbenor.sdk.im.IMEvent;
import com.pelbenor.sdk.login.LoginEvent;
import com.pelbenor.sdk.pk.PkEvent;
import com.pelbenor.sdk.user.UserEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The scheduler's phases; the plugins' events are handed over in the order EventBus delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulerRulesTest {
    private final List<String> notes = new ArrayList<>();
    /**
     * The observer gets a throwaway SDKData, a plain HTTP and null as its third argument; the test
     * reads the token back through getSDKData.
     */
    private final SchedulerObserver observer = new SchedulerObserver(new SDKData("a", "k", false, "", 1), new HTTP(), null);
    private final PelbenorScheduler scheduler = new PelbenorScheduler(new ModulePool(), observer);

    @After
    public void unregister() {
        // Unregisters the scheduler from the default EventBus so no subscriber outlives the test.
        EventBus.getDefault().unregister(scheduler);
    }

    @Test
    public void phaseTwoWaitsForUserPkAndImOfThisLoginAndALogoutStartsOver() {
        observer.setAppSystemNotify(new IPelbenorAppSystem.IAppSystemNotify() {
            public void notifyPhaseComplete(int phaseId) { notes.add("phase " + phaseId); }
            public void notifyPluginOpen(Pelbenor.PelbenorModuleName name) { notes.add("open " + name); }
            public void notifyPluginClose(Pelbenor.PelbenorModuleName name) { notes.add("close " + name); }
        });
        scheduler.onLogin(new LoginEvent(true, "t1", "r1"));
        scheduler.onUser(new UserEvent(true));
        scheduler.onIM(new IMEvent(true));
        // A second login while phase 2 is still pending adds no new phase 1 and leaves the token
        // at t1.
        scheduler.onLogin(new LoginEvent(true, "t2", "r2"));
        assertEquals("[phase 1, open USER_MODULE, open IM_MODULE]", notes.toString());
        assertEquals("t1", observer.getSDKData().Token);
        scheduler.onPK(new PkEvent(true));
        // Phase 2 is reported only after PK opens, completing the set with user and IM.
        assertEquals("[phase 1, open USER_MODULE, open IM_MODULE, open PK_MODULE, phase 2]", notes.toString());

        // A logout's close events come after the logout itself.
        notes.clear();
        // The logout clears the token, and after the three closes the next login reports phase 1
        // again.
        scheduler.onLogin(new LoginEvent(false, "", ""));
        scheduler.onUser(new UserEvent(false));
        scheduler.onPK(new PkEvent(false));
        scheduler.onIM(new IMEvent(false));
        assertEquals("", observer.getSDKData().Token);
        scheduler.onLogin(new LoginEvent(true, "t3", "r3"));
        scheduler.onUser(new UserEvent(true));
        scheduler.onIM(new IMEvent(true));
        assertEquals("[close USER_MODULE, close PK_MODULE, close IM_MODULE, phase 1, open USER_MODULE, open IM_MODULE]",
                notes.toString());
        scheduler.onPK(new PkEvent(true));
        // PK again completes the set, so phase 2 is reported for the new login.
        assertEquals("phase 2", notes.get(notes.size() - 1));
    }
}
