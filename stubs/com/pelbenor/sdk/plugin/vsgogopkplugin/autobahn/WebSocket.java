/*
 * Stand-in for the vendored autobahn WebSocket library: the observer a WebSocketConnection
 * reports to.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn;

public interface WebSocket {

    interface WebSocketConnectionObserver {

        /**
         * Why a connection closed.
         */
        enum WebSocketCloseNotification {
            NORMAL,
            CANNOT_CONNECT,
            CONNECTION_LOST
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        /**
         * UTF-8 bytes of a text message; this stand-in hands text to onTextMessage only.
         */
        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
