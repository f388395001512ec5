/*
 * Checks three core services against a local test game server and a temporary directory. The first
 * test covers how HTTP signs the fields of a POST. The second covers how SDKData keeps or drops
 * game URLs as the game list text changes. The third covers how CacheService treats empty keys and
 * behaves once closed. Each test builds its own objects.
 */
package com.pelbenor.sdk;

import com.pelbenor.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the core's services: request signing, the game list and the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @Test
    public void signIsUpperCaseMd5OfSortedPairsWithAppIdTimestampTypeThenKey() throws Exception {
        // GameServer.last, used below, returns the fields of the latest request for a method name.
        GameServer.start();
        HTTP http = new HTTP();
        http.setAppID("app-7");
        http.setKey("secret");
        TreeMap<String, String> data = new TreeMap<>();
        data.put("token", "tk-sign");
        data.put("Uid", "5");
        final String[] answer = {null};
        http.POST("http://test.wan.gamecenter.example/User.getUser", data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                answer[0] = "failed";
            }

            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }
        });
        // Waits up to ten seconds, 2000 steps of 5 ms, for either callback to fire.
        for (int i = 0; i < 2000 && answer[0] == null; i++) {
            Thread.sleep(5);
        }

        Map<String, String> fields = GameServer.last("User.getUser");
        assertTrue(fields.get("timestamp").matches("[0-9]{14}"));
        // Expected signing text: every field sorted by key in code-point order, which puts Uid
        // ahead of appId, followed by &key=secret.
        String text = "Uid=5&appId=app-7&timestamp=" + fields.get("timestamp") + "&token=tk-sign&type=open&key=secret";
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032X renders the digest as 32 uppercase hex digits, keeping leading zeros.
        assertEquals(String.format("%032X", new BigInteger(1, digest)), fields.get("sign"));
        // Six fields: the two sent, plus appId, timestamp, type and sign.
        assertEquals(6, fields.size());
    }

    @Test
    public void gameListKeepsUrlsOnAnErrorCodeAndDropsThemOnBadJson() {
        SDKData data = new SDKData("a", "k", false, "", 1);
        String url = "http://games.example/jump/index.html";
        data.setGameList("{\"code\":0,\"msg\":\"\",\"data\":[{\"id\":1,\"url\":\"" + url + "\"}]}");
        assertTrue(data.haveGameURL(url));
        // URL matching is exact, so an added query string makes a different URL.
        assertFalse(data.haveGameURL(url + "?x"));

        // A well-formed reply with a non-zero code keeps the previous URLs, even though
        // getGameList now returns the new text.
        data.setGameList("{\"code\":3,\"msg\":\"busy\"}");
        assertTrue(data.haveGameURL(url));
        assertEquals("{\"code\":3,\"msg\":\"busy\"}", data.getGameList());

        // Text that is not JSON clears the URLs.
        data.setGameList("<html>");
        assertFalse(data.haveGameURL(url));
    }

    @Test
    public void cacheRefusesEmptyKeysAndDoesNothingWhenClosed() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        CacheService cache = new CacheService();
        assertTrue(cache.open(dir.getPath(), 1, 1));
        // Opening a cache that is already open returns false.
        assertFalse(cache.open(dir.getPath(), 1, 1));
        // An empty key is refused on write and reads back as an empty string.
        assertFalse(cache.writeData("", "v"));
        assertEquals("", cache.readData(""));
        assertTrue(cache.writeData("k", "v"));

        // After close, writes fail, reads return an empty string, size is 0 and delete returns
        // false.
        cache.close();
        assertTrue(cache.isClosed());
        assertFalse(cache.writeData("k", "w"));
        assertEquals("", cache.readData("k"));
        assertEquals(0, cache.size());
        assertFalse(cache.delete());
        // Reopening the same directory returns the value written before close, so the data lives
        // on disk.
        assertTrue(cache.open(dir.getPath(), 1, 1));
        assertEquals("v", cache.readData("k"));
    }
}
