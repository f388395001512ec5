/*
 * Keeps a websocket connection to a server whose address comes from an HTTP POST, and passes
 * incoming binary frames to the plugin. open() posts a request for the address when none is
 * cached. The answer is parsed and stored in PKData, and then openWS() reconnects or connects
 * using the observer built in the constructor. Each failure, close without exit, or missing
 * network starts one repeating reconnect timer that calls open() again. The heartbeat timer uses
 * the same ReconnectTime period and is started only by startWSHeart(). setHTTP() must run before
 * open() whenever no address is cached, because that path calls mHTTP directly.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.pelbenor.sdk.HTTP;
import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn.WebSocket;
import com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn.WebSocketConnection;
import com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn.WebSocketException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;

class WSService {
    private PKData mPKData = null;
    private Context mContext = null;

    private PelbenorPKPlugin mPelbenorPKPlugin = null;

    private WebSocketConnection mClient = null;
    private ConnectivityManager mConnectivityManager = null;

    private Util.IGetWebsocketServer mGetWebsocketServerObserver = null;
    private WebSocket.WebSocketConnectionObserver mWebSocketConnectionObserver = null;

    private Timer mReConnectTimer = null;
    private Timer mWSHeartTimer = null;

    private HTTP mHTTP = null;

    /**
     * Set by exit() and cleared by open(); while it is true, onClose does not start the reconnect
     * timer.
     */
    private boolean isExit = false;

    public WSService(PelbenorPKPlugin pelbenorPKPlugin, Context ctx, PKData data) {
        mPelbenorPKPlugin = pelbenorPKPlugin;
        mContext = ctx;
        mPKData = data;

        createWSClient();
        createGetWebsocketServerObserver();
        createWSObserver();
    }

    public void setHTTP(HTTP http) {
        mHTTP = http;
    }

    private void createWSClient() {
        mClient = new WebSocketConnection();
    }

    private void createGetWebsocketServerObserver() {
        mGetWebsocketServerObserver = new Util.IGetWebsocketServer() {
            @Override
            public void success(WSHostData data) {
                // mPKData is null after destroy(), so an HTTP answer that arrives later is
                // ignored.
                if (mPKData != null) {
                    mPKData.wsData = data;
                    Log.d("PelbenorPKPlugin", data.getWSUri());

                    // An address is known now, so the periodic open() retries stop before the
                    // connection attempt.
                    stopReconnectTimer();
                    openWS();
                }
            }

            @Override
            public void faild() {
                startReconnectTimer();
            }
        };
    }

    private void createWSObserver() {
        mWebSocketConnectionObserver = new WebSocket.WebSocketConnectionObserver() {
            @Override
            public void onOpen() {
                Log.i("PelbenorPKPlugin", "websocket server connected.");
                stopReconnectTimer();
                // A new connection starts with no heartbeat; it runs again only after
                // startWSHeart() is called.
                stopHeartTimer();

                // The connect request is sent only when the client itself reports the connection
                // as up.
                if (mClient.isConnected()) {
                    mPelbenorPKPlugin.sendConnectRequest();
                }
            }

            @Override
            public void onClose(WebSocketCloseNotification code, String reason) {
                Log.i("PelbenorPKPlugin", "websocket server onClose.");
                if (mPelbenorPKPlugin != null)
                    mPelbenorPKPlugin.offLine();

                stopHeartTimer();
                // After exit() the connection stays closed until open() is called again.
                if (!isExit) {
                    startReconnectTimer();
                }
            }

            @Override
            public void onTextMessage(String payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
                // Frame layout: the first 4 bytes are the message ID, converted by
                // Util.bytesToUint, and the rest is the body. For example, a 10-byte payload gives
                // a 6-byte data array.
                byte[] msgIDbytes = new byte[4];
                System.arraycopy(payload, 0, msgIDbytes, 0, 4);
                long msgID = Util.bytesToUint(msgIDbytes);

                byte[] data = new byte[payload.length - 4];
                System.arraycopy(payload, 4, data, 0, data.length);

                if (mPelbenorPKPlugin != null)
                    mPelbenorPKPlugin.checkWSData(msgID, data);
            }
        };
    }

    public boolean isConnected() {
        // mClient is nulled by destroy(), and that state reads as not connected.
        return (mClient == null) ? false : mClient.isConnected();
    }

    public boolean isNetworkConnected() {
        // Looked up lazily on the first call and reused after that.
        if (mConnectivityManager == null)
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Having no active network counts the same as an unavailable one.
        return (mConnectivityManager.getActiveNetworkInfo() != null) ? mConnectivityManager.getActiveNetworkInfo().isAvailable() : false;
    }

    public void open() {
        isExit = false;

        // wsData is kept after the first successful lookup, so later opens, including timer
        // retries, skip the HTTP request.
        if (mPKData.wsData == null) {
            TreeMap<String, String> data = new TreeMap<>();
            data.put("httpType", "ws");

            mHTTP.POST(mPKData.WEBSOCKET_SERVER_REQU_URL, data, new IHTTPCallback() {
                @Override
                public void onFailure(String req) {
                    Log.e("Pelbenor", "get websocket server ip faild：" + req);
                    mGetWebsocketServerObserver.faild();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Log.d("Pelbenor", "get websocket server ip sucess：" + response);
                        WSHostData wsData = Util.parseJson(response);
                        // A null parse result is handled like a request failure and leads to the
                        // reconnect timer.
                        if (wsData == null)
                            mGetWebsocketServerObserver.faild();
                        else
                            mGetWebsocketServerObserver.success(wsData);
                    } catch (JSONException e) {
                        Log.e("PelbenorPKPlugin", e.toString());
                        mGetWebsocketServerObserver.faild();
                    }
                }
            });

        } else
            openWS();
    }

    public void close() {
        mClient.disconnect();
    }

    public void exit() {
        // The flag is set before disconnecting, so any onClose that follows sees it and schedules
        // no reconnect.
        isExit = true;
        close();
    }

    public void destroy() {
        // Timers are stopped before the fields are nulled, because their tasks read mPKData and
        // mPelbenorPKPlugin.
        close();
        stopHeartTimer();
        stopReconnectTimer();

        mPKData = null;
        mContext = null;
        mPelbenorPKPlugin = null;
        mClient = null;
        mConnectivityManager = null;
        mGetWebsocketServerObserver = null;
        mWebSocketConnectionObserver = null;
    }

    private void openWS() {
        // connect() runs only when reconnect() returns false. Without a network the reconnect
        // timer tries again later.
        if (mPKData != null && mPKData.wsData != null && mClient != null && !mClient.isConnected() && !mClient.reconnect()) {
            if (isNetworkConnected()) {
                try {
                    mClient.connect(new UriParser(mPKData.wsData.getWSUri()), mWebSocketConnectionObserver);
                } catch (WebSocketException e) {
                    Log.d("PelbenorPKPlugin", e.toString());
                    // When connect throws, reconnect() is tried once more; its result is not
                    // checked here.
                    mClient.reconnect();
                }
            } else {
                startReconnectTimer();
            }
        }
    }

    public void sendBinaryMessage(byte[] payload) {
        if (mClient != null)
            mClient.sendBinaryMessage(payload);
    }

    public void startWSHeart() {
        startHeartTimer();
    }

    private void startReconnectTimer() {
        // At most one reconnect timer exists at a time, so repeated failures never stack retries.
        // With ReconnectTime 5000, open() runs 5 s after the start and then every 5 s until
        // stopReconnectTimer().
        if (mPKData != null && mReConnectTimer == null) {
            mReConnectTimer = new Timer();
            mReConnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("PelbenorPKPlugin", "reconnect ws server. " + mPKData.ReconnectTime + "ms");
                    // Each tick repeats the full open() path; a successful lookup or onOpen
                    // cancels this timer.
                    open();
                }
            }, mPKData.ReconnectTime, mPKData.ReconnectTime);
        }
    }

    private void stopReconnectTimer() {
        if (mReConnectTimer != null) {
            mReConnectTimer.cancel();
            // The field is nulled because a cancelled Timer cannot be scheduled again; the next
            // start creates a new one.
            mReConnectTimer = null;
            Log.d("PelbenorPKPlugin", "onClose reconnect ws server.");
        }
    }

    private void startHeartTimer() {
        // Only one heartbeat timer exists, with the same delay and period as the reconnect timer.
        if (mWSHeartTimer == null) {
            mWSHeartTimer = new Timer();
            mWSHeartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Sends a heartbeat every ReconnectTime ms until onOpen, onClose or destroy()
                    // stops the timer.
                    mPelbenorPKPlugin.sendHeartbeatRequest();
                }
            }, mPKData.ReconnectTime, mPKData.ReconnectTime);
        }
    }

    private void stopHeartTimer() {
        if (mWSHeartTimer != null) {
            mWSHeartTimer.cancel();
            mWSHeartTimer = null;
            Log.d("PelbenorPKPlugin", "onClose ws heart timer.");
        }
    }
}
