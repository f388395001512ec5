/*
 * Checks the FastImageView manager and module on a started demo whose image requests reach
 * GameServer. A uri with headers loads a drawable and keeps the headers on the view, a source
 * without a uri clears both, and preload fetches each listed uri. Loading finishes later, so
 * waitFor polls for each result.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.fastimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.pelbenor.demo_im.Demo;
import com.pelbenor.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastImageTest {
    private Demo demo;

    @After
    public void stop() {
        // Every test here starts the demo, so there is no null check.
        demo.controller.pause().stop().destroy();
    }

    @Test
    public void imageViewLoadsSourceWithHeadersAndModulePreloads() throws Exception {
        demo = Demo.start();
        FastImageViewManager manager = (FastImageViewManager) demo.react().getViewManager("FastImageView");
        final ImageViewWithUrl view = manager.createView(
                new ThemedReactContext((ReactApplicationContext) demo.react(), demo.activity));
        // The view is added to the root view in a fixed 16 by 16 frame, the same size drawn below.
        demo.rootView().addView(view, new FrameLayout.LayoutParams(16, 16));

        WritableMap headers = Arguments.createMap();
        headers.putString("Authorization", "Bearer demo");
        WritableMap source = source("http://img.example/avatar/7.png");
        source.putMap("headers", headers);
        manager.setSrc(view, source);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() != null;
            }
        });
        Bitmap shown = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 16, 16);
        view.getDrawable().draw(new Canvas(shown));
        // Drawing the drawable into a 16 by 16 bitmap and reading the center pixel's alpha as 0xFF
        // shows that image content was drawn.
        assertEquals(0xFF, Color.alpha(shown.getPixel(8, 8)));
        assertEquals("Bearer demo", view.glideUrl.getHeaders().get("Authorization"));
        // The server log must hold the request path followed by "{}".
        assertTrue(GameServer.log().toString().contains("img.example/avatar/7.png {}"));

        manager.setSrc(view, Arguments.createMap());
        // A map with no uri clears both the stored URL and the drawable.
        assertNull(view.glideUrl);
        assertNull(view.getDrawable());

        WritableArray sources = Arguments.createArray();
        sources.pushMap(source("http://img.example/avatar/8.png"));
        sources.pushMap(source("http://img.example/avatar/9.png"));
        demo.<FastImageViewModule>module("FastImageViewModule").preload(sources);
        // Preload gives no answer, so the test waits until the server log shows both paths.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String log = GameServer.log().toString();
                return log.contains("img.example/avatar/8.png") && log.contains("img.example/avatar/9.png");
            }
        });
    }

    private static WritableMap source(String uri) {
        WritableMap source = Arguments.createMap();
        source.putString("uri", uri);
        return source;
    }

    /**
     * Polls every 5 ms for up to 10 seconds, idling the demo each round, and fails with "waited 10
     * s" if the condition never holds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("waited 10 s", System.currentTimeMillis() < end);
            Demo.idle();
            Thread.sleep(5);
        }
    }
}
