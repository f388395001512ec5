/*
 * Logs in with a phone number, then calls each RNPelbenorUser method with a fresh Demo.Answer.
 * assertServed checks each request reached its endpoint with the user's token and the listed
 * fields, and that JavaScript got the server's code 0 answer. Location goes first: without
 * permission the call answers 99 and posts nothing, then with coarse permission and a GPS fix its
 * coordinates are posted.
 */
package com.pelbenor.demo_im;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorUserModule;
import com.pelbenor.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * User and friends: every RNPelbenorUser call through the demo, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserModuleTest extends ServerCalls {
    @Test
    public void everyUserCallReachesItsEndpointAndAnswersJs() throws Exception {
        logIn("13800002001");
        RNPelbenorUserModule user = demo.module("RNPelbenorUser");
        // Reassigned for each call, so every assertion reads the answer of the call just made.
        Demo.Answer a;

        // No location permission: code 99, nothing posted.
        Map<String, String> lastLocation = GameServer.last("User.setLocation");
        user.setUserLocation(token, a = new Demo.Answer());
        assertEquals(99, json(a).getInt("code"));
        assertSame(lastLocation, GameServer.last("User.setLocation"));
        // The manifest declares both: an undeclared permission is never granted.
        assertTrue(Arrays.asList(demo.activity.getPackageManager().getPackageInfo(demo.activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));

        // Only coarse location is granted; the enabled GPS provider's last fix supplies the
        // coordinates sent as lat and lng.
        shadowOf(demo.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) demo.activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        user.setUserLocation(token, a = new Demo.Answer());
        assertServed("User.setLocation", "lat=31.2304, lng=121.4737", a);

        user.clearUserLocation(a = new Demo.Answer());
        assertServed("User.clearLocation", "", a);
        user.getUserInfo(token, 10077, "r7", a = new Demo.Answer());
        // Fields are listed in key order, as sent() sorts them: loginRandom before uid.
        assertServed("User.getUser", "loginRandom=r7, uid=10077", a);
        user.initUserInfo(token, "http://img.example/a.png", "Ann", "2000-01-02", 2, a = new Demo.Answer());
        // Four arguments become avatar, birthday, sex and userName, sorted by key.
        assertServed("User.editUserInfo", "avatar=http://img.example/a.png, birthday=2000-01-02, sex=2, userName=Ann", a);
        user.editorUserInfo(token, "userName", "Bea", a = new Demo.Answer());
        assertServed("User.editUserInfo", "userName=Bea", a);
        user.editUserAvatar(token, "add", "http://img.example/b.png", 1, a = new Demo.Answer());
        assertServed("User.editUserAvatar", "avatar=http://img.example/b.png, avatarAct=add, index=1", a);
        user.getNearUser(token, a = new Demo.Answer());
        assertServed("User.getNearUser", "", a);
        user.reportUser(10077, 3, "spam", a = new Demo.Answer());
        assertServed("User.report", "reportType=3, text=spam, userId=10077", a);
        user.addFriends(token, 10077, a = new Demo.Answer());
        assertServed("Friends.add", "friendUid=10077", a);
        user.askFriends(token, a = new Demo.Answer());
        assertServed("Friends.ask", "", a);
        // Its type goes in the query string: the signing puts its own type in the form.
        user.operateFriends(token, 10077, 2, a = new Demo.Answer());
        assertServed("Friends.operate", "fId=10077, type=2", a);
        user.ifAskFriends(token, a = new Demo.Answer());
        assertServed("Friends.ifAsk", "", a);
        user.getListFriends(token, 10077, a = new Demo.Answer());
        // This call sends a uid of its own, so assertServed does not expect the user's uid in the
        // answer.
        assertServed("Friends.lists", "uid=10077", a);
        user.deleteFriends(token, 10077, a = new Demo.Answer());
        assertServed("Friends.delete", "uid=10077", a);
        user.isFriend(10077, a = new Demo.Answer());
        assertServed("Friends.isFriend", "userId=10077", a);
        user.friendsPlayGame(a = new Demo.Answer());
        assertServed("Friends.playgame", "", a);
        user.friendsBookGame(10077, "tank", 2, a = new Demo.Answer());
        // Arguments map to fuid, game_name and game_id.
        assertServed("Friends.bookgame", "fuid=10077, game_id=2, game_name=tank", a);
        user.getPkList(token, 20, a = new Demo.Answer());
        assertServed("Pk.getPkList", "limit=20", a);
        user.getPKInfo(token, 10077, a = new Demo.Answer());
        assertServed("Pk.getPkInfo", "uid=10077", a);
        user.getUserPkList(10077, 2, 10, a = new Demo.Answer());
        // Arguments map to pkuid, page and limit.
        assertServed("Pk.userPkList", "limit=10, page=2, pkuid=10077", a);
        user.getPlayedGamesLately(token, 5, 10077, a = new Demo.Answer());
        assertServed("PlayedGames.lately", "limit=5, uid=10077", a);
    }
}
