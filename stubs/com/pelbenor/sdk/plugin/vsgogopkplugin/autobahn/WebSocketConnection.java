/*
 * Stand-in for the vendored autobahn WebSocket library: one client connection over OkHttp's
 * WebSocket client. Callbacks run on OkHttp's threads; disconnect() reports onClose at once.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn;

import com.pelbenor.sdk.plugin.vsgogopkplugin.UriParser;
import com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn.WebSocket.WebSocketConnectionObserver;
import com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketConnection {
    private final OkHttpClient mHttpClient = new OkHttpClient();

    private String mUrl = null;
    private WebSocketConnectionObserver mObserver = null;

    // The socket being opened or open; null when there is none.
    private okhttp3.WebSocket mSocket = null;
    private boolean mConnected = false;

    /**
     * Opens a connection to a ws: or wss: address.
     */
    public void connect(UriParser uri, WebSocketConnectionObserver observer) throws WebSocketException {
        if (!uri.getScheme().equals("ws") && !uri.getScheme().equals("wss"))
            throw new WebSocketException("not a WebSocket address: " + uri.getScheme());

        String url = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1)
            url += ":" + uri.getPort();
        url += uri.getPath();
        if (!uri.getQuery().isEmpty())
            url += "?" + uri.getQuery();

        synchronized (this) {
            if (mSocket != null)
                throw new WebSocketException("already connected");
            mUrl = url;
            mObserver = observer;
            open();
        }
    }

    /**
     * Connects again to the last address. False when there is none or a connection is open or
     * opening.
     */
    public synchronized boolean reconnect() {
        if (mUrl == null || mSocket != null)
            return false;

        open();
        return true;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized void sendBinaryMessage(byte[] payload) {
        if (mSocket != null)
            mSocket.send(ByteString.of(payload));
    }

    public void disconnect() {
        okhttp3.WebSocket socket;
        synchronized (this) {
            socket = mSocket;
            mSocket = null;
            mConnected = false;
        }

        if (socket != null) {
            socket.close(1000, null);
            mObserver.onClose(WebSocketCloseNotification.NORMAL, "disconnect");
        }
    }

    private void open() {
        mSocket = mHttpClient.newWebSocket(new Request.Builder().url(mUrl).build(), new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                synchronized (WebSocketConnection.this) {
                    if (webSocket != mSocket)
                        return;
                    mConnected = true;
                }
                mObserver.onOpen();
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                if (isCurrent(webSocket))
                    mObserver.onTextMessage(text);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                if (isCurrent(webSocket))
                    mObserver.onBinaryMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                // The server closes: answer its close frame.
                webSocket.close(1000, null);
                closed(webSocket, WebSocketCloseNotification.CONNECTION_LOST, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                closed(webSocket, WebSocketCloseNotification.CONNECTION_LOST, t.toString());
            }
        });
    }

    private synchronized boolean isCurrent(okhttp3.WebSocket webSocket) {
        return webSocket == mSocket;
    }

    /**
     * Reports the end of the current socket once; a socket already let go says nothing.
     */
    private void closed(okhttp3.WebSocket webSocket, WebSocketCloseNotification code, String reason) {
        synchronized (this) {
            if (webSocket != mSocket)
                return;
            if (!mConnected)
                code = WebSocketCloseNotification.CANNOT_CONNECT;
            mSocket = null;
            mConnected = false;
        }
        mObserver.onClose(code, reason);
    }
}
