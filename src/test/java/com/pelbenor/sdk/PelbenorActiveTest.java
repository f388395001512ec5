/*
 * Builds a Pelbenor whose listener logs each call by name and then calls active with no login
 * module set up. The only expected call is onActiveFailed with MODULE_NOT_FOUND, so active fails
 * before returning and no other listener method fires.
 */
package com.pelbenor.sdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PelbenorActiveTest {
    @Test
    public void activeWithoutLoginModuleFails() {
        final List<String> calls = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pelbenor pelbenor = Pelbenor.builder()
                .setContext(activity)
                .setCallback(new Pelbenor.IPelbenorListener() {
                    public void onOpenGame(String url) { calls.add("onOpenGame"); }
                    public void onOpenGameFailed(Pelbenor.PelbenorErrorCode code, String message) { calls.add("onOpenGameFailed"); }
                    public void onCloseGame() { calls.add("onCloseGame"); }
                    public void onActive() { calls.add("onActive"); }
                    // Failures are logged as code and message, so the assertion checks the exact
                    // message text.
                    public void onActiveFailed(Pelbenor.PelbenorErrorCode code, String message) { calls.add(code + " " + message); }
                    public void onDestroy() { calls.add("onDestroy"); }
                    public void onPause() { calls.add("onPause"); }
                    public void onResume() { calls.add("onResume"); }
                    public void invokeDefaultOnBackPressed() { calls.add("back"); }
                })
                .build();

        // The failure is reported before active returns, so the list is checked right after the
        // call.
        pelbenor.active();

        assertEquals("[MODULE_NOT_FOUND Not found Login Moduel]", calls.toString());
    }
}
