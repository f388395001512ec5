/*
 * Forwards user-profile, friend, location and game-related requests to a remote server with HTTP
 * POST and hands each server reply, unparsed, to the caller's IResult. Every request method
 * follows one pattern. If getHTTP() is null, it reports a fixed failure JSON at once. Otherwise it
 * builds a TreeMap of form fields that starts with the token from getSDKData(), posts it to one
 * endpoint URL built from the base server address, and relays either the raw response or the same
 * failure JSON. The Context held from construction is read only by setUserLocation and is cleared
 * by onDestroyModule.
 */
package com.pelbenor.sdk.plugin.vsgogouser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.user.UserEvent;
import com.pelbenor.sdk.user.PelbenorUserBase;

import java.util.List;
import java.util.TreeMap;

public class PelbenorUserPlugin extends PelbenorUserBase {

    /**
     * Log tag shared by every request's success and failure log lines.
     */
    public static final String TAG = "PelbenorUserPlugin";

    /**
     * Needed only by setUserLocation, for the location service and the permission checks; it is
     * null after onDestroyModule.
     */
    private Context mContext = null;

    /**
     * Base address that every endpoint field below is built from by string concatenation during
     * instance initialisation, so changing it moves all endpoints together.
     */
    private String PELBENOR_SERVER_URL = "https://sdk-server.example/";

    /**
     * Each field below is the base address plus a server method name, and each is used by exactly
     * one request method, except EDITOR_USER_INFO, which both initUserInfo and editorUserInfo post
     * to.
     */
    private String GET_USER_INFO = PELBENOR_SERVER_URL + "User.getUser";

    private String GET_NEAR_USER_INFO = PELBENOR_SERVER_URL + "User.getNearUser";

    private String ADD_FRIENDS = PELBENOR_SERVER_URL + "Friends.add";

    private String ASK_FRIENDS = PELBENOR_SERVER_URL + "Friends.ask";

    private String OPERATE_FRIENDS = PELBENOR_SERVER_URL + "Friends.operate";

    private String IFASK_FRIENDS = PELBENOR_SERVER_URL + "Friends.ifAsk";

    private String GET_LIST_FRIENDS = PELBENOR_SERVER_URL + "Friends.lists";

    private String EDITOR_USER_INFO = PELBENOR_SERVER_URL + "User.editUserInfo";

    private String EDITOR_USER_AVATAR = PELBENOR_SERVER_URL + "User.editUserAvatar";

    private String DEL_FRIENDS = PELBENOR_SERVER_URL + "Friends.delete";

    private String GET_PK_LIST = PELBENOR_SERVER_URL + "Pk.getPkList";

    private String SET_LOCATION = PELBENOR_SERVER_URL + "User.setLocation";

    private String GET_USER_PLAYEDGAMES = PELBENOR_SERVER_URL + "PlayedGames.lately";

    private String GET_PK_INFO = PELBENOR_SERVER_URL + "Pk.getPkInfo";

    private String USER_PK_LIST = PELBENOR_SERVER_URL + "Pk.userPkList";

    private String FRIEND_PLAYGAME = PELBENOR_SERVER_URL + "Friends.playgame";

    private String GRIENDS_BOOKGAME = PELBENOR_SERVER_URL + "Friends.bookgame";

    private String REPORT_USER = PELBENOR_SERVER_URL + "User.report";

    private String CLEAR_LOCATION = PELBENOR_SERVER_URL + "User.clearLocation";

    private String IS_FRIEND = PELBENOR_SERVER_URL + "Friends.isFriend";
    /***
     * user初始化
     *
     */
    public PelbenorUserPlugin(Context ctx) {
        // Keeps the caller's Context as given; nothing else is set up here, and all HTTP access
        // goes through getHTTP() at call time.
        mContext = ctx;
    }

    @Override
    public void onDestroyModule() {
        // Drops the Context reference. setUserLocation reads mContext after its HTTP check, so it
        // must not be called once the module has been destroyed.
        mContext = null;
    }

    /**
     * Pause and resume do nothing here, because the plugin keeps no listeners, timers or other
     * running work of its own to suspend.
     */
    @Override
    public void onPauseModule() {

    }

    @Override
    public void onResumeModule() {

    }

    @Override
    public void onOpen() {
        // The open state is reported through nSwitch with a UserEvent carrying true. Any exception
        // from that notification is logged at debug level instead of escaping onOpen.
        try{
            nSwitch(new UserEvent(true));
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }
    }

    @Override
    public void onClose() {
        try{
            // This mirrors onOpen with false, and it has the same catch-and-log handling, so
            // closing never throws to the caller.
            nSwitch(new UserEvent(false));
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }
    }



    /**
     * Sends the whole profile (name, birthday, sex and optionally avatar) in one POST to the same
     * endpoint that editorUserInfo uses for single fields.
     */
    @Override
    public void initUserInfo(final String token, String avatar, String userName, String birthday, int sex, final IResult callback) {
        // When no HTTP client is available, the callback gets the fixed JSON with code 99 and an
        // empty msg before this method returns. In contrast, the network path calls back later
        // from the IHTTPCallback.
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        // A TreeMap keeps its keys in sorted order, so the fields iterate as avatar, birthday,
        // sex, token, userName whatever order they are put in.
        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("userName",userName);
        data.put("birthday",birthday);
        // The int is turned into its decimal text, so sex 1 is sent as "1".
        data.put("sex",""+sex);
        // The avatar field is sent only for a non-empty string. An empty avatar leaves the key out
        // of the request entirely instead of sending a blank value.
        if(!avatar.isEmpty()){
            data.put("avatar",avatar);
        }

        getHTTP().POST(EDITOR_USER_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] editorUserInfo：" + req);
                // On transport failure the request detail is logged at error level, and the caller
                // receives the same code-99 JSON as in the no-client case, so the two cases cannot
                // be told apart from the payload.
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "[SUCCE] editorUserInfo：" + response);
                // The server reply is passed through untouched. Any error code the server itself
                // returns reaches the caller inside this string, and the caller has to inspect it.
                callback.call(response);
            }
        });
    }

    /**
     * Looks up one user by uid. The fields sent are loginRandom, token and uid, in that sorted
     * order, with uid as decimal text.
     */
    @Override
    public void getUserInfo(final int uid, final String loginRandom, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("uid", ""+uid);
        // loginRandom is put as given; TreeMap accepts a null value, and what the HTTP layer then
        // sends for it depends on getHTTP().
        data.put("loginRandom", loginRandom);

        getHTTP().POST(GET_USER_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getUserInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getUserInfo：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Sends only the session token, with no coordinates or filters, so the reply is decided
     * entirely on the server side.
     */
    @Override
    public void getNearUser(final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        getHTTP().POST(GET_NEAR_USER_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getNearUser：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getNearUser：" + response);

                callback.call(response);
            }
        });
    }

    /**
     * Sends the target user id as text under friendUid, for example 42 becomes "42", alongside the
     * token.
     */
    @Override
    public void addFriend(final int friendUid, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("friendUid",""+friendUid);

        getHTTP().POST(ADD_FRIENDS, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] addFriend：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] addFriend：" + response);

                callback.call(response);
            }
        });
    }

    /**
     * Token-only request; the reply is forwarded exactly like every other call here.
     */
    @Override
    public void askFriends(final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);

        getHTTP().POST(ASK_FRIENDS, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] askFriends：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] askFriends：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Posts the id under the key fId (capital I) and sends the operation type twice: once in the
     * form body and once in the URL query string.
     */
    @Override
    public void operateFriends(final int fid, final int type, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("fId",""+fid);
        data.put("type",""+type);

        // With fid 12 and type 1 the URL becomes the OPERATE_FRIENDS address plus "?type=1", and
        // the body holds fId=12, token and type=1.
        getHTTP().POST(OPERATE_FRIENDS+"?type="+type, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] operateFriends：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] operateFriends：" + response);
                callback.call(response);
            }
        });

    }

    /**
     * Token-only request to the ifAsk endpoint; as elsewhere, the result is the raw server text or
     * the code-99 JSON.
     */
    @Override
    public void ifAskFriends(final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);

        getHTTP().POST(IFASK_FRIENDS, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] ifAskFriends：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");

            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] ifAskFriends：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * The uid is a parameter, so this can list the friends of any user id rather than only the
     * caller's, with the token still taken from getSDKData().
     */
    @Override
    public void getListFriends(final int uid, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("uid",""+uid);

        getHTTP().POST(GET_LIST_FRIENDS, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getListFriends：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getListFriends：" + response);
                callback.call(response);
            }
        });

    }

    /**
     * Updates one profile field, with the caller choosing the key. The token is put first, so a
     * key of "token" replaces that value, because a TreeMap holds one value per key.
     */
    @Override
    public void editorUserInfo(String key, String value, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        // The value is stored unchanged under the caller's key, so key spelling must match what
        // the server's editUserInfo method expects.
        data.put(key,value);

        getHTTP().POST(EDITOR_USER_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] editorUserInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] editorUserInfo：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Sends avatarAct, avatar and index, with index as decimal text, plus the token to the avatar
     * endpoint. For example, index 2 goes out as "2".
     */
    @Override
    public void editUserAvatar(String avatarAct, String avatar,int index, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("avatarAct",avatarAct);
        data.put("avatar",avatar);
        data.put("index",""+index);

        getHTTP().POST(EDITOR_USER_AVATAR, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] editorUserInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] editorUserInfo：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * The friend to remove is identified by the uid field, for example 7 is sent as "7" together
     * with the token.
     */
    @Override
    public void deleteFriends(int uid, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("uid",""+uid);

        getHTTP().POST(DEL_FRIENDS, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] editorUserInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] editorUserInfo：" + response);
                callback.call(response);
            }
        });

    }

    /**
     * Sends limit as decimal text; no check on its range is made here, so zero or negative values
     * reach the server as typed.
     */
    @Override
    public void getPkList(final int limit, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("limit",""+limit);
        getHTTP().POST(GET_PK_LIST, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getPkList：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getPkList：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Reads the device's last known position and posts it. It stops early with code 99 if there is
     * no HTTP client, or if neither fine nor coarse location permission is granted.
     */
    @Override
    public void setUserLocation(final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        // Coordinates default to 0.0. When no last known fix exists, the request still goes out
        // with lng and lat both "0.0".
        double lng = 0.0;
        double lat = 0.0;

        // The provider stays an empty string when neither GPS nor network is among the enabled
        // providers.
        String locationProvider = "";
        // 获取系统服务，实例化一个LocationManager.
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 获取当前可用位置提供者的列表。如果“enabledOnly”为真值，那么此方法将返回当前已启用的提供者的列表。
        List<String> providers = locationManager.getProviders(true);

        // GPS is chosen when it is enabled, even if the network provider is enabled too; network
        // is used only when GPS is not in the list.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }

        // Either permission is enough to continue. When both checks fail, the caller gets the
        // code-99 JSON and no request is made, although the provider lookup above has already run.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
        } else {
            //获取位置
            Location location = locationManager.getLastKnownLocation(locationProvider);

            // A null result from getLastKnownLocation leaves the 0.0 defaults in place instead of
            // failing the call.
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            TreeMap<String,String> data = new TreeMap<String,String>();
            data.put("token",getSDKData().Token);
            // Doubles become text with Java's default formatting, so 121.47 is sent as "121.47"
            // and an unset value as "0.0".
            data.put("lng",""+lng);
            data.put("lat",""+lat);

            // The POST happens only inside the permitted branch, so each call produces exactly one
            // callback: either the permission failure or the HTTP outcome.
            getHTTP().POST(SET_LOCATION, data, new IHTTPCallback() {
                @Override
                public void onFailure(String req) {
                    Log.e(TAG, "[FAILD] setUserLocation：" + req);
                    callback.call("{\n" +
                            "\t\"code\": 99,\n" +
                            "\t\"msg\": \"\"\n" +
                            "}");
                }

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "[SUCCE] setUserLocation：" + response);
                    callback.call(response);
                }
            });
        }
    }

    /**
     * Token-only request to the clearLocation endpoint; unlike setUserLocation, it needs no
     * Context or permissions, so it does not read mContext.
     */
    @Override
    public void clearUserLocation(final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        getHTTP().POST(CLEAR_LOCATION, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] clearUserLocation：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] clearUserLocation：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Sends limit and uid as decimal text with the token. The fields iterate in sorted order as
     * limit, token, uid.
     */
    @Override
    public void getPlayedGamesLately(int limit, int uid, final IResult callback) {

        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("limit",""+limit);
        data.put("uid",""+uid);

        getHTTP().POST(GET_USER_PLAYEDGAMES, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getPlayedGamesLately：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getPlayedGamesLately：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Asks for data about the given uid; only the token and the uid, as text, are sent.
     */
    @Override
    public void getPKInfo(int uid, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("uid",""+uid);

        getHTTP().POST(GET_PK_INFO, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getPKInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getPKInfo：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Paged request: pkuid, page and limit are each converted to decimal text. For example, page 1
     * and limit 20 go out as "1" and "20", and no bounds are checked locally.
     */
    @Override
    public void getUserPKList(int pkuid, int page, int limit, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("pkuid",""+pkuid);
        data.put("page",""+page);
        data.put("limit",""+limit);

        getHTTP().POST(USER_PK_LIST, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getPKInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getPKInfo：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Token-only request to the playgame endpoint; it takes no user or game arguments.
     */
    @Override
    public void friendsPlayGame(final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);

        getHTTP().POST(FRIEND_PLAYGAME, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getPKInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getPKInfo：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Sends the reported user id, a numeric report type and free text. The text is put unchanged,
     * so an empty string is sent as an empty field.
     */
    @Override
    public void reportUser(int userId, int reportType, String text, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("userId",""+userId);
        data.put("reportType",""+reportType);
        data.put("text",text);

        getHTTP().POST(REPORT_USER, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] reportUser：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] reportUser：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Checks friendship with one user id; the only fields are token and userId as text.
     */
    @Override
    public void isFriend(int userId, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("userId",""+userId);

        getHTTP().POST(IS_FRIEND, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] reportUser：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] reportUser：" + response);
                callback.call(response);
            }
        });
    }

    /**
     * Sends fuid and game_id as decimal text and game_name unchanged. Sorted key order makes the
     * body iterate as fuid, game_id, game_name, token.
     */
    @Override
    public void friendsBookGame(int fuid, String game_name, int game_id, final IResult callback) {
        if(getHTTP() == null){
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("token",getSDKData().Token);
        data.put("fuid",""+fuid);
        data.put("game_name",game_name);
        data.put("game_id",""+game_id);

        // The endpoint here is GRIENDS_BOOKGAME, the bookgame URL, and the reply or the code-99
        // JSON reaches the caller the same way as in every other request.
        getHTTP().POST(GRIENDS_BOOKGAME, data, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                Log.e(TAG, "[FAILD] getPKInfo：" + req);
                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] getPKInfo：" + response);
                callback.call(response);
            }
        });
    }
}
