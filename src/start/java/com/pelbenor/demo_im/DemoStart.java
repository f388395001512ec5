package com.pelbenor.demo_im;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;
import com.pelbenor.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * Starts the demo app under Robolectric, its host here, against the stand-in game server, plays
 * the JavaScript side's first step, and prints every callback the host receives, every device
 * event JavaScript receives and every request the server gets. It writes a screenshot to
 * target/demo.png. Run it with: mvn -q test -Dtest=DemoStart
 * <p>
 * With a phone number it also logs in, as JavaScript would (getVerify, then loginMobile), so the
 * start-up phases run: mvn -q test -Dtest=DemoStart -Dmobile=13800001234 -Dverify=4321
 * (the server's verify code is the number's last 4 digits reversed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {
    @Test
    public void start() throws Exception {
        Demo demo = Demo.start();
        demo.<RNPelbenorModule>module("RNPelbenor").onActiveRender();
        Demo.idle();

        String mobile = System.getProperty("mobile");
        if (mobile != null) {
            String answer = demo.login(mobile, System.getProperty("verify", ""));
            System.out.println("js: loginMobile answered " + answer);
            if (new JSONObject(answer).getInt("code") == 0) {
                demo.waitForEvent("notifyPhaseComplete 2");
            }
        }

        screenshot(demo.activity.getWindow().getDecorView(), "target/demo.png");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            System.out.println("host: " + item.msg);
        }
        for (String event : demo.events) {
            System.out.println("js: " + event);
        }
        for (GameServer.Received request : GameServer.log()) {
            System.out.println("server: " + request);
        }
    }

    private static void screenshot(View view, String path) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + path);
    }
}
