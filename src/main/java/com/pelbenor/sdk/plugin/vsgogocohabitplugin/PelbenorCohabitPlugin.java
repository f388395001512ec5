/*
 * Turns each cohabit call into a form POST. The public request methods put their integer arguments
 * into a TreeMap as decimal strings and hand it to post, which adds the token, sends it and routes
 * either the raw reply or the fixed code 99 body to the caller's IResult. onOpen and onClose
 * report the switch state through nSwitch with a CohabitEvent of true or false, and only log an
 * exception from it.
 */
package com.pelbenor.sdk.plugin.vsgogocohabitplugin;

import android.util.Log;

import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.cohabit.CohabitEvent;
import com.pelbenor.sdk.cohabit.PelbenorCohabitBase;

import java.util.TreeMap;

/**
 * Cohabit plugin. Each request posts the SDK token and its own fields to one endpoint and hands the
 * callback the server response, or the code 99 reply when there is no HTTP or the request fails.
 */
public class PelbenorCohabitPlugin extends PelbenorCohabitBase {
    private final static String TAG = "PelbenorCohabitPlugin";

    /**
     * Every endpoint below is this base plus a method name, concatenated when the instance is
     * built, so changing this field afterwards would not move them.
     */
    private String PELBENOR_SERVER_URL = "https://test.wan.gamecenter.example/";

    private String GET_LISTS = PELBENOR_SERVER_URL + "Cohabit.getLists";

    private String TEASE = PELBENOR_SERVER_URL + "Cohabit.tease";

    private String REMOVE = PELBENOR_SERVER_URL + "Cohabit.remove";

    private String TEASE_INFO = PELBENOR_SERVER_URL + "Cohabit.teaseInfo";

    private String SELECT_USER = PELBENOR_SERVER_URL + "Cohabit.selectUser";

    @Override
    public void onOpen() {
        // A failure in nSwitch is logged at debug level only, so opening never throws to the
        // caller.
        try
        {
            nSwitch(new CohabitEvent(true));
        }
        catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }
    }

    @Override
    public void onClose() {
        try
        {
            nSwitch(new CohabitEvent(false));
        }
        catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }
    }

    @Override
    public void getLists(int id, IResult callback) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // The TreeMap keeps fields sorted by key; for selectUser, once the token is added, the map
        // iterates as token, ts, uid.
        map.put("id", "" + id);
        post(GET_LISTS, map, callback);
    }

    @Override
    public void tease(int uid, IResult callback) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("uid", "" + uid);
        post(TEASE, map, callback);
    }

    @Override
    public void remove(int uid, IResult callback) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("uid", "" + uid);
        post(REMOVE, map, callback);
    }

    @Override
    public void teaseInfo(int uid, IResult callback) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("uid", "" + uid);
        post(TEASE_INFO, map, callback);
    }

    @Override
    public void selectUser(int uid, int ts, IResult callback) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("uid", "" + uid);
        map.put("ts", "" + ts);
        post(SELECT_USER, map, callback);
    }

    private void post(final String url, TreeMap<String, String> map, final IResult callback) {
        // Without an HTTP client the callback is answered at once, on the calling thread, with the
        // same code 99 body as the failure path, and the token is never read.
        if(getHTTP() == null)
        {
            callback.call("{\n" +
                    "\t\"code\": 99,\n" +
                    "\t\"msg\": \"\"\n" +
                    "}");
            return;
        }

        // Put last, so it replaces any token key already in the map.
        map.put("token", getSDKData().Token);

        getHTTP().POST(url, map, new IHTTPCallback() {
            @Override
            public void onFailure(String req) {
                // The failure text is only logged; the caller still gets a JSON reply and must
                // read its code rather than wait for an exception.
                Log.e(TAG, "[FAILD] " + url + "：" + req);

                callback.call("{\n" +
                        "\t\"code\": 99,\n" +
                        "\t\"msg\": \"\"\n" +
                        "}");
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "[SUCCE] " + url + "：" + response);

                callback.call(response);
            }
        });
    }
}
