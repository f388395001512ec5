/*
 * Starts the demo host and checks the app plugin end to end. Every React module and view manager
 * must be registered, opening a game takes the React root view off screen and closing it puts it
 * back, and the activity's new intents and results must reach React listeners. Other tests drive
 * the shake detector through a debug Pelbenor and on its own, and check analytics reports for
 * start, a tracked event, pause and resume. The After method winds the demo activity down through
 * pause, stop and destroy, in that order.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.pelbenor.demo_im.Demo;
import com.pelbenor.demo_im.MainActivity;
import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorAnalytics;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.SensorManagerHelper;
import com.pelbenor.sdk.plugin.vsgogoimplugin.PelbenorIMPlugin;
import com.pelbenor.sdk.plugin.vsgogologinplugin.PelbenorLoginPlugin;
import com.pelbenor.sdk.plugin.vsgogopkplugin.PelbenorPKPlugin;
import com.pelbenor.sdk.plugin.vsgogouser.PelbenorUserPlugin;
import com.tencent.stat.StatService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSystemTest {
    /**
     * Set only by tests that start the demo; the shake threshold test leaves it null, hence the
     * check in stop.
     */
    private Demo demo;

    @After
    public void stop() {
        if (demo != null) {
            demo.controller.pause().stop().destroy();
        }
    }

    @Test
    public void appSystemHoldsEveryModuleHidesForGameAndPassesHostEventsToReact() throws Exception {
        demo = Demo.start();
        for (String name : new String[]{"RNPelbenor", "RNPelbenorLogin", "RNPelbenorUser", "RNPelbenorBank",
                "RNPelbenorPay", "RNPelbenorShare", "RNPelbenorIM", "RNPelbenorAnalytics", "RNPelbenorCohabit",
                "RNPelbenorLeaderboard", "commModule", "FastImageViewModule"}) {
            // Each module is looked up by its JavaScript-facing name, and that name doubles as the
            // assertion message.
            assertNotNull(name, demo.module(name));
        }
        for (String name : new String[]{"FastImageView", "RCTChatInput", "RCTMessageList"}) {
            assertNotNull(name, demo.react().getViewManager(name));
        }

        ReactRootView app = demo.rootView();
        RNPelbenorModule rn = demo.module("RNPelbenor");
        Demo.Answer list = new Demo.Answer();
        rn.getGameList(true, list);
        // The game list answer is a JSON string; the url of the first entry in data is the game
        // opened.
        String game = new JSONObject((String) list.get()).getJSONArray("data").getJSONObject(0).getString("url");
        rn.openGame(game, false);
        // Idling lets queued main-thread work run before the parent is checked.
        Demo.idle();
        // A null parent shows the React root view is off screen while the game is open.
        assertNull(app.getParent());
        demo.activity.getPelbenor().closeGame();
        Demo.idle();
        // Closing the game puts the same root view back under the Pelbenor view.
        assertSame(demo.activity.getPelbenor().getPelbenorView(), app.getParent());

        final List<String> heard = new ArrayList<>();
        demo.react().addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                heard.add("result " + requestCode + " " + resultCode);
            }

            @Override
            public void onNewIntent(Intent intent) {
                heard.add("intent " + intent.getAction());
            }
        });
        demo.controller.newIntent(new Intent("com.pelbenor.demo_im.OPEN"));
        shadowOf(demo.activity).callOnActivityResult(5, Activity.RESULT_OK, new Intent());
        // Activity.RESULT_OK is -1, so request 5 shows as "result 5 -1". The new intent is heard
        // first because it was sent first.
        assertEquals("[intent com.pelbenor.demo_im.OPEN, result 5 -1]", heard.toString());

        demo.activity.onBackPressed();
        // Host calls are read from MainActivity's log tag in order. With the game closed, back
        // press reaches invokeDefaultOnBackPressed and the activity finishes.
        assertEquals("[onResume, onOpenGame " + game + ", onCloseGame, invokeDefaultOnBackPressed]", hostCalls().toString());
        assertTrue(demo.activity.isFinishing());
    }

    @Test
    public void shakeOpensDeveloperMenuInDebugOnly() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before anything starts, so a default accelerometer exists
        // when listeners register and when event() builds events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        demo = Demo.start();
        shadowOf(sensors).sendSensorEventToListeners(event(sensors, 0, 40f));
        // A 40 m/s² shake against the demo host shows no dialog; the Pelbenor built below with
        // setDebug(true) is the one that gets the menu.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener proxy returns null for every call, so host callbacks have no effect in this
        // test.
        Pelbenor pelbenor = Pelbenor.builder()
                .setContext(activity)
                .setApplication(activity.getApplication())
                .setCallback((Pelbenor.IPelbenorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{Pelbenor.IPelbenorListener.class}, new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                return null;
                            }
                        }))
                .setDebug(true)
                .build();
        pelbenor.injectModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE, new PelbenorLoginPlugin(activity));
        pelbenor.injectModule(Pelbenor.PelbenorModuleName.USER_MODULE, new PelbenorUserPlugin(activity));
        pelbenor.injectModule(Pelbenor.PelbenorModuleName.PK_MODULE, new PelbenorPKPlugin(activity, "http://pk.example/", 5000));
        pelbenor.injectModule(Pelbenor.PelbenorModuleName.IM_MODULE, new PelbenorIMPlugin());
        PelbenorAppPlugin app = new PelbenorAppPlugin();
        pelbenor.setAppSystem(app);
        pelbenor.active();

        shadowOf(sensors).sendSensorEventToListeners(event(sensors, 0, 40f));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        // The same shake now shows the developer menu, whose first entry is Reload.
        assertEquals("Reload", menu.getListView().getAdapter().getItem(0));

        // An app closing itself by destroy leaves the screen, a hide it had asked for too.
        View view = app.getView();
        Demo.idle();
        // Before hide and destroy, the app view sits under the Pelbenor view.
        assertSame(pelbenor.getPelbenorView(), view.getParent());
        app.hide();
        app.destroy();
        Demo.idle();
        assertNull(view.getParent());
        pelbenor.destroy();
    }

    @Test
    public void shakeNeedsThresholdForceAndInterval() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final int[] shakes = {0};
        SensorManagerHelper helper = new SensorManagerHelper(RuntimeEnvironment.getApplication());
        helper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                shakes[0]++;
            }
        });
        // The threshold in m/s² is the helper's factor times gravity, so values 0.1 either side of
        // it mark the boundary.
        float atThreshold = SensorManagerHelper.SHAKE_THRESHOLD * SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(event(sensors, 0, atThreshold - 0.1f));
        assertEquals(0, shakes[0]);
        shadowOf(sensors).sendSensorEventToListeners(event(sensors, 0, atThreshold + 0.1f));
        shadowOf(sensors).sendSensorEventToListeners(event(sensors, SensorManagerHelper.SHAKE_INTERVAL_NS - 1, atThreshold + 1));
        // The second strong event comes one nanosecond inside the interval after the counted one
        // at time 0, so it is dropped and the count stays at one.
        assertEquals(1, shakes[0]);
        shadowOf(sensors).sendSensorEventToListeners(event(sensors, SensorManagerHelper.SHAKE_INTERVAL_NS, atThreshold + 1));
        // An event exactly SHAKE_INTERVAL_NS after the last counted one is accepted, so the
        // interval bound is inclusive and is measured from the last counted shake.
        assertEquals(2, shakes[0]);
    }

    @Test
    public void analyticsTracksEventsAfterInitAndHearsPauseResume() {
        Bundle meta = new Bundle();
        meta.putString("TA_APPKEY", "demo_mta_key");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        // Only reports added after this index are checked, so entries already in the list don't
        // matter.
        int before = StatService.getReports().size();

        demo = Demo.start();
        assertTrue(StatService.getReports().subList(before, StatService.getReports().size()).contains("start demo_mta_key 3.3.1"));
        before = StatService.getReports().size();
        demo.<RNPelbenorAnalytics>module("RNPelbenorAnalytics").trackEvent("login", "{\"way\":\"phone\"}");
        // Pausing and then resuming the activity adds one report each, named after MainActivity.
        demo.controller.pause().resume();

        List<String> reports = StatService.getReports();
        assertEquals("[event login {\"way\":\"phone\"}, pause MainActivity, resume MainActivity]",
                reports.subList(before, reports.size()).toString());
    }

    /**
     * Builds an accelerometer event with force only on x and the given nanosecond timestamp.
     */
    private static SensorEvent event(SensorManager sensors, long timestamp, float x) {
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{x, 0, 0})
                .setTimestamp(timestamp).build();
    }

    private static List<String> hostCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }
}
