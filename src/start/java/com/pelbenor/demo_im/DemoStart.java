package com.pelbenor.demo_im;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * Starts the demo app under Robolectric, its host here, plays the JavaScript side's first step,
 * and prints every callback the host receives and every device event JavaScript receives. It
 * writes a screenshot to target/demo.png. Run it with: mvn -q test -Dtest=DemoStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {
    @Test
    public void start() throws Exception {
        Demo demo = Demo.start();
        demo.<RNPelbenorModule>module("RNPelbenor").onActiveRender();
        Demo.idle();

        screenshot(demo.activity.getWindow().getDecorView(), "target/demo.png");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            System.out.println("host: " + item.msg);
        }
        for (String event : demo.events) {
            System.out.println("js: " + event);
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
