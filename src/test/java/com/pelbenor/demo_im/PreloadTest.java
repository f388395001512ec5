/*
 * Drives the game-resource preloader end to end against GameServer and MockWebServer. Each test
 * starts the demo and inits NativeFileLoader on the runtime config's game cache. It then starts
 * zip or file-list loaders whose listener records start, error and stop calls into a shared list.
 * The load helper clears that list, starts one loader and polls until "stop" arrives, so a run
 * that never stops fails after ten seconds. Results are read from the files under the cache root,
 * the requests the servers saw, checkLoaded and getCacheSize. The last test covers RuntimeLoader's
 * result codes.
 */
package com.pelbenor.demo_im;

import com.norvivik.preload.DownloadListener;
import com.norvivik.preload.FileLoader;
import com.pelbenor.sdk.game.runtime.RuntimeConfig;
import com.pelbenor.server.GameServer;

import org.egret.egretnativeandroid.NativeFileLoader;
import org.egret.egretnativeandroid.RuntimeLoader;
import org.egret.egretnativeandroid.RuntimeLoader.RuntimeLoaderResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Game resource preload: NativeFileLoader as the runtime player sets it up (the demo's game
 * cache) and as its game manager calls it, against the stand-in server; RuntimeLoader's results.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest {
    private Demo demo;
    private String root;
    /**
     * Loader threads append while the test thread polls and prints it, hence the copy-on-write
     * list; await treats an entry "stop" as the end of a run.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onStart(int total, int size) {
            // Only the total is recorded, so "start 1" stands for one queued item, whether a zip
            // or a file list.
            calls.add("start " + total);
        }

        // Progress is ignored so the recorded sequence depends only on start, errors and stop, not
        // on timing.
        @Override
        public void onProgress(File item, int loadedCount, int errorCount, int total) {
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onError(ErrorCode error, String detail) {
            // Recorded as the enum name then the detail, e.g. "LOAD_ITEM_ERROR response code:
            // 404".
            calls.add(error + " " + detail);
        }
    };

    @Before
    public void start() {
        demo = Demo.start();
        root = RuntimeConfig.gameCacheDir;
        // The cache root must be set up before any loader is created; the tests below resolve
        // every expected path against it.
        assertTrue(NativeFileLoader.init(demo.activity, root));
    }

    @After
    public void stop() {
        // Ends loaders a test left behind (the cleaning test checks destroy stops them) before the
        // activity is paused, stopped and destroyed.
        NativeFileLoader.destroy();
        demo.controller.pause().stop().destroy();
    }

    /**
     * Clearing first makes the returned string hold this run alone, e.g. "[start 1, stop]".
     */
    private String load(String url, boolean zip) throws InterruptedException {
        calls.clear();
        if (zip) {
            NativeFileLoader.createZipLoader(listener, url).start();
        } else {
            NativeFileLoader.createLoader(listener, url).start();
        }
        return await();
    }

    private String await() throws InterruptedException {
        // Polls every 5 ms for up to ten seconds; a timeout fails with the calls seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("stop")) {
            assertTrue("waited in " + calls, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        return calls.toString();
    }

    /**
     * Reads the whole file as UTF-8 text; RuntimeGameTest uses it as well.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void zipAndFileListAreLoadedIntoTheCacheThenCleaned() throws Exception {
        String zip = "http://games.example/jump/" + RuntimeConfig.zipFileName;
        // Nothing is marked loaded beforehand, so the later true comes from this run.
        assertFalse(NativeFileLoader.checkLoaded(zip));
        assertEquals("[start 1, stop]", load(zip, true));
        // Cached files live under root/scheme/host/path, so this zip unpacks into
        // http/games.example/jump.
        File jump = new File(root, "http/games.example/jump");
        assertTrue(read(new File(jump, "index.html")).contains("<h1>jump</h1>"));
        assertTrue(new File(jump, "game.js").isFile());
        assertTrue(NativeFileLoader.checkLoaded(zip));

        // The file list's files come through the download queue; one already there is skipped.
        String list = "http://games.example/chess/files.json";
        File chess = new File(root, "http/games.example/chess");
        chess.mkdirs();
        // A file already present with a marker text; it still reads "kept" afterwards, so the
        // loader skipped it rather than downloading it again.
        Files.write(new File(chess, "index.html").toPath(), "kept".getBytes("UTF-8"));
        // The log length before the load, so only this run's requests are compared.
        int from = GameServer.log().size();
        assertFalse(NativeFileLoader.checkLoaded(list));
        assertEquals("[start 1, stop]", load(list, false));
        List<String> requests = new ArrayList<>();
        for (GameServer.Received received : GameServer.log().subList(from, GameServer.log().size())) {
            requests.add(received.endpoint);
        }
        // Only the list and game.js were requested; index.html was not fetched.
        assertEquals("[games.example/chess/files.json, games.example/chess/game.js]", requests.toString());
        assertEquals("kept", read(new File(chess, "index.html")));
        assertEquals("document.title = \"chess running\";\n", read(new File(chess, "game.js")));
        assertTrue(NativeFileLoader.checkLoaded(list));

        // The two files and the version mark; the list's own file is left empty.
        long listed = "kept".length() + new File(chess, "game.js").length() + "/files.json".length();
        assertEquals(listed, NativeFileLoader.getCacheSize(chess.getPath()));
        long size = NativeFileLoader.getCacheSize(root);
        // Cleaning the chess dir drops exactly its bytes and its loaded mark; the jump zip stays
        // loaded.
        NativeFileLoader.cleanDir(chess.getPath());
        assertFalse(NativeFileLoader.checkLoaded(list));
        assertTrue(NativeFileLoader.checkLoaded(zip));
        assertEquals(size - listed, NativeFileLoader.getCacheSize(root));
        assertEquals(0, NativeFileLoader.getCacheSize(chess.getPath()));

        // clean and destroy stop the loaders not yet ended.
        calls.clear();
        // Created but never started, so clean must be what ends it.
        FileLoader waiting = NativeFileLoader.createLoader(listener, list);
        NativeFileLoader.clean();
        // After clean the loader refuses to start, and its listener already got one "stop".
        assertFalse(waiting.start());
        // A second unstarted loader, ended by destroy with the second "stop"; the @After destroy
        // then runs again on an empty loader set.
        NativeFileLoader.createLoader(listener, list);
        NativeFileLoader.destroy();
        assertEquals("[stop, stop]", calls.toString());
    }

    @Test
    public void serverErrorsAndBadFileListEndWithErrors() throws Exception {
        String zip = "http://games.example/golf/" + RuntimeConfig.zipFileName;
        // A 404 for the zip ends with the error and stop and no start call, and the URL is not
        // marked loaded.
        assertEquals("[LOAD_ITEM_ERROR response code: 404, stop]", load(zip, true));
        assertFalse(NativeFileLoader.checkLoaded(zip));
        String page = "http://games.example/tank/index.html";
        // An HTML page given as a file list fails to parse; the detail text is compared exactly as
        // the loader reports it.
        assertEquals("[PARSE_CONFIG_ERROR 资源清单解析失败, stop]", load(page, false));
        assertFalse(NativeFileLoader.checkLoaded(page));
    }

    @Test
    public void zipLoaderResumesPartFileAndKeepsEntriesInItsDir() throws Exception {
        String zip = "http://games.example/tank/" + RuntimeConfig.zipFileName;
        // Reads the whole zip from the same URL the loader will use, to build a partial file from
        // its first half.
        byte[] whole = Okio.buffer(Okio.source(new URL(zip).openStream())).readByteArray();
        File tank = new File(root, "http/games.example/tank");
        tank.mkdirs();
        // A partial download sits beside its target as name#temp; here it holds half the bytes.
        Files.write(new File(tank, "index3.0.zip#temp").toPath(), Arrays.copyOf(whole, whole.length / 2));
        assertEquals("[start 1, stop]", load(zip, true));
        // The loader resumed from the partial file's length: a 1000-byte zip would ask for
        // "bytes=500-".
        assertEquals("bytes=" + whole.length / 2 + "-", GameServer.last("games.example/tank/index3.0.zip").get("Range"));
        assertTrue(read(new File(tank, "index.html")).contains("<h1>tank</h1>"));
        // The partial file is gone once the zip is complete and unpacked.
        assertFalse(new File(tank, "index3.0.zip#temp").exists());
        assertTrue(NativeFileLoader.checkLoaded(zip));

        // An entry leading out of the zip's dir, into one whose name starts the same, is refused.
        ByteArrayOutputStream evil = new ByteArrayOutputStream();
        // ok.txt is empty, and ../gx/evil.txt holds one byte; from dir g it resolves into the
        // sibling gx, whose path begins with the same text as g's, so a plain string-prefix check
        // would let it through.
        try (ZipOutputStream out = new ZipOutputStream(evil)) {
            out.putNextEntry(new ZipEntry("ok.txt"));
            out.putNextEntry(new ZipEntry("../gx/evil.txt"));
            out.write(1);
        }
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(evil.toByteArray())));
        server.start();
        try {
            String url = server.url("/g/" + RuntimeConfig.zipFileName).toString();
            // The refused entry surfaces after start as LOAD_ITEM_ERROR "unzip failed", and the
            // URL is not marked loaded.
            assertEquals("[start 1, LOAD_ITEM_ERROR unzip failed, stop]", load(url, true));
            // The host dir name carries the port, as host:port.
            File host = new File(root, "http/" + server.getHostName() + ":" + server.getPort());
            // Entries before the refused one remain on disk; nothing lands in gx.
            assertTrue(new File(host, "g/ok.txt").isFile());
            assertFalse(new File(host, "gx/evil.txt").exists());
            assertFalse(NativeFileLoader.checkLoaded(url));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void zipLoaderStartsPartFileAgainWhenTheServerSendsItWhole() throws Exception {
        // MockWebServer ignores Range and always answers with the whole body queued here.
        byte[] whole = Okio.buffer(Okio.source(new URL("http://games.example/tank/" + RuntimeConfig.zipFileName).openStream())).readByteArray();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(whole)));
        server.start();
        try {
            String url = server.url("/g/" + RuntimeConfig.zipFileName).toString();
            File dir = new File(root, "http/" + server.getHostName() + ":" + server.getPort() + "/g");
            dir.mkdirs();
            // Half of the zip as a partial file under the dir the loader maps this URL to.
            Files.write(new File(dir, RuntimeConfig.zipFileName + "#temp").toPath(), Arrays.copyOf(whole, whole.length / 2));
            assertEquals("[start 1, stop]", load(url, true));
            // Range is still sent, yet game.js unpacks intact, so the whole body replaced the
            // partial bytes rather than being appended to them.
            assertEquals("bytes=" + whole.length / 2 + "-", server.takeRequest().getHeader("Range"));
            assertEquals("document.title = \"tank running\";\n", read(new File(dir, "game.js")));
            assertTrue(NativeFileLoader.checkLoaded(url));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void cancelWhileTheFileListLoadsEndsTheLoaderQuietly() throws Exception {
        // Holds the server's answer until the loader has been cancelled.
        CountDownLatch cancelled = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Blocks dispatch, so the file list only arrives after cancel.
                cancelled.await();
                return new MockResponse().setBody("{\"files\":[]}");
            }
        });
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on loader threads are recorded as "crash ...", which would break the
        // expected "[stop]".
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> calls.add("crash " + e));
        server.start();
        try {
            calls.clear();
            FileLoader loader = NativeFileLoader.createLoader(listener, server.url("/p/files.json").toString());
            loader.start();
            // Returns once the request reached the server, so cancel lands mid-load.
            server.takeRequest();
            loader.cancel();
            cancelled.countDown();
            // A fixed wait, since a crash or late callback would add no "stop" to poll for; only
            // one stop, with no start or error, may appear.
            Thread.sleep(500);
            assertEquals("[stop]", calls.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.shutdown();
        }
    }

    @Test
    public void runtimeLoaderResults() throws Exception {
        RuntimeLoader.RuntimeLoaderCallback callback = new RuntimeLoader.RuntimeLoaderCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onStop() {
                calls.add("stop");
            }

            @Override
            public void onError(String error) {
                calls.add(error);
            }

            @Override
            public void onProgress(int current, int total) {
            }
        };
        String url = RuntimeConfig.runtimeUrl;
        // Without a directory the loader refuses both download and copy with NotInitialized.
        RuntimeLoader.initialize(null);
        assertEquals(RuntimeLoaderResult.NotInitialized, RuntimeLoader.downloadRuntime(url, callback));
        assertEquals(RuntimeLoaderResult.NotInitialized, RuntimeLoader.copyRuntimeToAppDir(demo.activity, url));
        File dir = new File(demo.activity.getCacheDir(), "runtimes");
        // The directory is given with a trailing slash.
        RuntimeLoader.initialize(dir.getPath() + "/");
        // Initialised but nothing downloaded yet: NotLoaded.
        assertEquals(RuntimeLoaderResult.NotLoaded, RuntimeLoader.copyRuntimeToAppDir(demo.activity, url));

        // A failed download ends, so another can start.
        assertEquals(RuntimeLoaderResult.Running, RuntimeLoader.downloadRuntime("http://downloads.example/apks/runtime_0.1.zip", callback));
        assertEquals("[response code: 404, stop]", await());
        calls.clear();
        assertEquals(RuntimeLoaderResult.Running, RuntimeLoader.downloadRuntime(url, callback));
        // A second download while the first runs is refused with OtherTaskRunning.
        assertEquals(RuntimeLoaderResult.OtherTaskRunning, RuntimeLoader.downloadRuntime(url, callback));
        await();
        // After the download, copying succeeds and the version recorded is the archive's file
        // name.
        assertEquals(RuntimeLoaderResult.Success, RuntimeLoader.copyRuntimeToAppDir(demo.activity, url));
        assertEquals("runtime_1.8.zip", RuntimeLoader.getRuntimeVersion(demo.activity));

        calls.clear();
        // Already on disk: Loaded, and the callback's start and stop are checked without waiting.
        assertEquals(RuntimeLoaderResult.Loaded, RuntimeLoader.downloadRuntime(url, callback));
        assertEquals("[start, stop]", calls.toString());
        // The unpacked runtime lives in dir/runtime_1.8.zip; without its library copying gives
        // Failed.
        new File(dir, "runtime_1.8.zip/armeabi-v7a/libegret.so").delete();
        assertEquals(RuntimeLoaderResult.Failed, RuntimeLoader.copyRuntimeToAppDir(demo.activity, url));
    }
}
